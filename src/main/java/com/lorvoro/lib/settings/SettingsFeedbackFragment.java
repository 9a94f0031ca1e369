/*
 * Lets the user send app feedback from a preference screen by opening a confirmation dialog and
 * then either a feedback email dialog or a picker activity. onCreate loads the preference XML,
 * optionally opens one dialog chosen by a "feedbackType" argument, and then wires click listeners
 * through initFeedback. The book-problem and series flows start an activity for a result, and
 * onActivityResult reads its "BookData" extra and sends the diagnostic email. Three fields carry
 * state across these steps: mAction holds the feedback category, mBookData holds the selected item
 * data, and the request code picks the email text.
 */
package com.lorvoro.lib.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;

import app.resources4.StringResources;
import app.resources4.XmlIds;

public class SettingsFeedbackFragment extends BasePreferenceFragment {
    public static final String TAG = "SettingsFeedbackFragment";

    /**
     * Starts as null, is set to "" when a type argument is handled, and is replaced by the
     * picker's "BookData" extra in onActivityResult; it is passed into every email call.
     */
    private String mBookData;
    private boolean mIsCategoryProblem = false;
    /**
     * Request codes that onActivityResult uses to tell the two series flows apart; the single-item
     * flow uses 100, which falls through to the book-problem branch.
     */
    private final int REQUEST_CODE_SERIES_UNGROUP = 1;
    private final int REQUEST_CODE_SERIES_GROUP = 2;
    /**
     * Category tag sent with the email; each launcher or series button overwrites it just before
     * the email or picker step that reads it.
     */
    private String mAction = "NA";

    /**
     * Looks up each preference by its string-resource key and binds it to the dialog for that key:
     * questions, suggestions, book problems, bugs, series problems. A key missing from the loaded
     * XML yields null and is skipped.
     */
    private void initFeedback() {
        Preference feedbackBooks = findPreference(getString(StringResources.pref_feedback_questions));
        Preference feedbackBugs = findPreference(getString(StringResources.pref_feedback_suggestions));
        Preference feedbackQuestions = findPreference(getString(StringResources.pref_feedback_book_problems));
        Preference feedbackSuggestions = findPreference(getString(StringResources.pref_feedback_bugs));
        Preference feedbackSeries  = findPreference(getString(StringResources.pref_feedback_series_problems));

        if (feedbackBooks != null) {
            feedbackBooks.setOnPreferenceClickListener(preference -> {
                launchFeedbackQuestionDialog();
                // Returning false reports the click as not handled by this listener, so the
                // preference's default click handling still runs.
                return false;
            });
        }

        if (feedbackBugs != null) {
            feedbackBugs.setOnPreferenceClickListener(preference -> {
                launchFeedbackSuggestionsDialog();
                return false;
            });
        }
        if (feedbackQuestions != null) {
            feedbackQuestions.setOnPreferenceClickListener(preference -> {
                launchFeedbackBookProblemDialog();
                return false;
            });
        }
        if (feedbackSuggestions != null) {
            feedbackSuggestions.setOnPreferenceClickListener(preference -> {
                launchFeedbackBugsDialog();
                return false;
            });
        }
        if (feedbackSeries != null) {
            feedbackSeries.setOnPreferenceClickListener(preference -> {
                launchFeedbackSeriesDialog();
                return false;
            });
        }
    }

    /**
     * Maps the "feedbackType" argument to a launcher; an unknown string matches no case and opens
     * nothing.
     */
    private void launchAppropriateFeedbackTypeDialog(String feedbackType){
        // Clears any earlier item data so that a direct launch does not send a previous selection.
        mBookData = "";
        switch (feedbackType){
            case "feedbackBooks":
                launchFeedbackBookProblemDialog();
                break;
            case "feedbackBugs":
                launchFeedbackBugsDialog();
                break;
            case "feedbackQuestions":
                launchFeedbackQuestionDialog();
                break;
            case "feedbackSeries":
                launchFeedbackSeriesDialog();
                break;
            case "feedbackSuggestions":
                launchFeedbackSuggestionsDialog();
                break;
        }
    }

    private void launchFeedbackBookProblemDialog(){
        mIsCategoryProblem = true;
        showDialogForCategoryProblem(getString(StringResources.feedback_dialog_message_book_problems));
        // Set after the dialog is only queued, which is still before the user can press OK, so
        // onActivityResult sees "CONTENT".
        mAction = "CONTENT";
    }

    /**
     * Without a host activity there is no context for the email subject or the dialog, so the
     * method returns without changing mAction.
     */
    private void launchFeedbackBugsDialog(){
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mAction = "BUG";
        // The subject is the device-specific prefix from NookSystemUtils followed by the category
        // label.
        String emailSubject = NookSystemUtils.getFeedbackEmailSubject(activity) + getString(StringResources.nook_app_feedback_bugs);
        CommonLaunchUtils.showBugFeedbackDialog(activity, getString(StringResources.feedback_dialog_message_bugs),
                emailSubject, getString(StringResources.feedback_email_text_bugs),
                mBookData, null);
    }


    private void launchFeedbackQuestionDialog(){
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mAction = "QUESTION";
        String emailSubject = NookSystemUtils.getFeedbackEmailSubject(activity) + getString(StringResources.nook_app_feedback_questions);
        CommonLaunchUtils.showFeedbackEmailDialog(activity, getString(StringResources.feedback_dialog_message_questions),
                new String[] {getString(StringResources.nook_preference_feedback_questions)},
                emailSubject, getString(StringResources.feedback_email_text_questions), mAction, mBookData, null);
    }

    /**
     * mAction is not set here because the category depends on which button the user presses, group
     * or ungroup.
     */
    private void launchFeedbackSeriesDialog(){
        mIsCategoryProblem = true;
        showDialogForSeriesProblem(getString(StringResources.feedback_dialog_message_series_problems));
    }

    private void launchFeedbackSuggestionsDialog(){
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mAction = "SUGGESTION";
        String emailSubject = NookSystemUtils.getFeedbackEmailSubject(activity) + getString(StringResources.nook_app_feedback_suggestions);
        CommonLaunchUtils.showFeedbackEmailDialog(activity, getString(StringResources.feedback_dialog_message_suggestions),
                new String[] {getString(StringResources.nook_preference_feedback_suggestions)},
                emailSubject, getString(StringResources.feedback_email_text_suggestions), mAction, mBookData, null);
    }

    /**
     * Shows an OK-only dialog whose button starts the single-item picker with request code 100, so
     * the result reaches the else branch of onActivityResult.
     */
    private void showDialogForCategoryProblem(String message) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        BuilderDialogFragment.create(activity.getSupportFragmentManager(),
                "", (dialog) -> new NookAlertDialog.Builder(activity)
                          .setTitle4(getString(StringResources.nook_app_feedback_title))
                          .setMessage2(message)
                          .setNeutralButton(StringResources.ok,
                                  (dlg, which) -> {
                                      dlg.dismiss();
                                      // The dialog can outlive the fragment, so the host is
                                      // checked again when the button is pressed rather than when
                                      // the dialog was built.
                                      if (getActivity() == null) {
                                          return;
                                      }

                                      Intent intent = new Intent("com.lorvoro.library.FEEDBACK_PROBLEM_ITEM");
                                      // startActivityForResult on a fragment that is not attached
                                      // would throw, so the launch is skipped once the fragment is
                                      // detached.
                                      if (isAdded()) {
                                          startActivityForResult(intent, 100);
                                      }
                                  }).create());
    }

    /**
     * Shared second step of the series flow. isGroup travels to the picker as the "IS_GROUP"
     * extra, and requestCode comes back in onActivityResult to choose the email text.
     */
    private void showDialogForGroup(String message, int requestCode, boolean isGroup) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        BuilderDialogFragment.create(activity.getSupportFragmentManager(), "",
                (dialog) -> new NookAlertDialog.Builder(activity)
                                .setTitle4(getString(StringResources.nook_app_feedback_title))
                                .setMessage2(message)
                                .setNeutralButton(StringResources.ok,
                                        (dlg, which) -> {
                                            dlg.dismiss();
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            Intent intent = new Intent("com.lorvoro.library.FEEDBACK_PROBLEM_SERIES");
                                            intent.putExtra("IS_GROUP",isGroup);
                                            if (isAdded()) {
                                                startActivityForResult(intent, requestCode);
                                            }
                        }).create());
    }
    /**
     * Offers two choices. Ungroup sets "SERIES_UNGROUP" and continues with code 1 and IS_GROUP
     * false; group sets "SERIES_GROUP" and continues with code 2 and IS_GROUP true.
     */
    private void showDialogForSeriesProblem(String message) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        BuilderDialogFragment.create(activity.getSupportFragmentManager(), "",
                (dialog) -> new NookAlertDialog.Builder(activity)
                                  .setTitle4(getString(StringResources.nook_app_feedback_title))
                                  .setMessage2(message)

                                  .setNegativeButton(StringResources.feedback_dialog_button_ungroup,
                                          (dlg, which) -> {
                                              dlg.dismiss();
                                              if (getActivity() == null) {
                                                  return;
                                              }
                                              mAction = "SERIES_UNGROUP";
                                              showDialogForGroup(getString(StringResources.feedback_dialog_message_ungroup),REQUEST_CODE_SERIES_UNGROUP,false);
                                          })

                                .setPositiveButton(StringResources.feedback_dialog_button_group,
                                        (dlg, which) -> {
                                            dlg.dismiss();
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            mAction = "SERIES_GROUP";
                                            showDialogForGroup(getString(StringResources.feedback_dialog_message_group),REQUEST_CODE_SERIES_GROUP,true);
                                        }).create()
        );
    }


    private void updateControls() {
        initFeedback();
    }

    @Override
    public String getFragmentTitle() {
        return getString(StringResources.nook_app_feedback_title);
    }

    /**
     * Handles results from both picker flows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // This runs before the result code is checked, so a cancelled picker can still replace
        // mBookData. If data has no "BookData" extra, mBookData becomes null.
        if(data!=null) {
            mBookData = data.getStringExtra("BookData");
        }
        if(resultCode == Activity.RESULT_OK) {
            String emailText;
            String title;
            // Example: a result for request code 1 with RESULT_OK selects the ungroup series text
            // under the series title, while code 100 from the single-item flow gets the
            // book-problem text and title.
            if(requestCode == REQUEST_CODE_SERIES_UNGROUP) {
                emailText = getString(StringResources.feedback_email_text_series_problems_ungroup);
                title = getString(StringResources.nook_app_feedback_series_problems);
            }
            else if(requestCode == REQUEST_CODE_SERIES_GROUP) {
                emailText = getString(StringResources.feedback_email_text_series_problems_group);
                title = getString(StringResources.nook_app_feedback_series_problems);
            }
            else {
                emailText = getString(StringResources.feedback_email_text_book_problems);
                title = getString(StringResources.nook_app_feedback_book_problems);
            }
            String emailSubject = NookSystemUtils.getFeedbackEmailSubject(activity) + title;
            // The email is built by a background task, and the recipient list always uses the
            // book-problems preference string, whichever branch chose the text.
            new CommonLaunchUtils.DiagnosticEmailTask(activity,
                    new String[] {getString(StringResources.nook_preference_feedback_book_problems)},
                    emailSubject, emailText, mAction, mBookData, null).execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only at creation, so a dialog requested through "feedbackType" opens
        // once per fragment creation.
        Bundle bundle = this.getArguments();
        // The preferences must be loaded before updateControls, or findPreference in initFeedback
        // returns null and no listeners are bound.
        addPreferencesFromResource(XmlIds.feedback_settings);
        String feedbackType;
        if(bundle != null) {
            feedbackType = bundle.getString("feedbackType");
            if (feedbackType != null) {
                launchAppropriateFeedbackTypeDialog(feedbackType);
            }
        }
        updateControls();
    }

    /**
     * Left empty because the preferences are loaded in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is recorded again as a screen view.
        AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.SETTINGS_FEEDBACK);
    }

}
