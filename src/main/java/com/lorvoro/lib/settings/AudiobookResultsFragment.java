/*
 * Shows the audiobook subscription screens for four destinations read from the fragment arguments:
 * the start or resubscribe result, the cancel confirmation, the cancel result, and the plan-change
 * result. onCreateView reads the arguments, and onViewCreated binds the views, picks a setup
 * routine by destination and then connects to the cloud request service. When that service
 * connects, it may fetch credit subscription options to fill in the downgrade panel. Resubscribing
 * opens a confirmation activity, and its result starts a purchase, either on the web or through a
 * purchase command. A successful purchase saves the new subscription details and asks the host
 * listener to move on. Errors open an error activity, and closing it sends the user back.
 */
package com.lorvoro.lib.settings;

import android.graphics.Typeface;
import android.text.Spanned;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.MainActivity;
import com.lorvoro.lib.widget.BulletSpan;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import app.cloud2.FailureResult;
import app.credit.CreditSubscriptionOptionsCommand;
import app.credit.PurchaseCreditSubscriptionCommand;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;

/**
 * The fragment is its own listener for the cloud service connection, the purchase command and the
 * options command, so all three kinds of callback land on the shared view fields below. The host
 * activity must implement AudiobookFragmentListener, which is how this fragment asks to go to
 * another destination.
 */
public class AudiobookResultsFragment extends Fragment implements BnCloudRequestClient.ServiceListener, PurchaseCreditSubscriptionCommand.PurchaseCreditSubscriptionListener, CreditSubscriptionOptionsCommand.SubscriptionOptionsListener {
    private static final String TAG = AudiobookResultsFragment.class.getName();
    /**
     * Set in onAttach and cleared in onDetach. Callbacks that arrive later are stopped by their
     * isAdded checks before they reach it.
     */
    private AudiobookFragmentListener mListener;
    /**
     * The arguments bundle. Every setup method reads its keys, such as credits, price, renew date
     * and available credits, from here.
     */
    private Bundle mDisplayInfo;
    private String mDestination;
    private String mSubscriptionEan;
    private ViewGroup mCancellationLayout;
    private ViewGroup mChangeSubscriptionLayout;
    private ViewGroup mResultsLayout;
    /**
     * Stays null until onServiceConnectedBnCloudRequestSvc runs. It is released and nulled again
     * in onDetach.
     */
    private BnCloudRequestClient mBnCloudRequestSvcManager;
    /**
     * Comes from the show_downgrade_option argument, and the cancel result page clears it. When
     * true, the service connection fetches subscription options and the cancel button also
     * disables the change button.
     */
    private boolean mShowDowngradeSubscription;
    private ProgressBar mCancelIndeterminateBar;
    private ProgressBar mChangeIndeterminateBar;
    private Button mChangeSubscription;
    /**
     * The caller code from the arguments. Values 1 and 4 choose different titles, texts and
     * buttons in the setup methods.
     */
    private int mCaller;
    private SubscriptionDetails mUserSubscription;
    /**
     * Cached from the confirmation dialog result so that the purchase response handler can save
     * the same price into the stored subscription details.
     */
    private float mPriceOfSubscription;
    private int mNumOfCredits;
    private TextView mTitle;
    private TextView mDialog;
    private TextView mExplanation;
    private TextView mNewPlan;
    private Button mRedirect;
    /**
     * Static, so the last attached instance sets it for all of them. It is read from resources on
     * every attach.
     */
    private static boolean mDualPanel;
    private Context mContext;
    private Button mRedirectElsewhere;
    private ProgressBar mResubscribeIndeterminateBar;
    private boolean mIsHorizontalConfirmBtn;
    private ImageView mResultsImage;
    /**
     * These values match the literal codes passed to showErrorDialogPopup: 1 for connection
     * failure, 2 for cancel, 3 for purchase and 4 for options.
     */
    private static final int CLOUD_ERROR = 1;
    private static final int CANCEL_ERROR = 2;
    private static final int PURCHASE_ERROR = 3;
    private static final int OPTIONS_ERROR = 4;

    public AudiobookResultsFragment() {
    }

    /**
     * Builds the title from the destination and, for audiobook_subscription, from the caller,
     * where caller 1 gives the trial header. The cancel result destination and any unknown
     * destination leave the title null.
     */
    public String getFragmentTitle() {
        String retVal = null;
        String str = this.mDestination;
        switch(str) {
            case "audiobook_subscription":
                if(this.mCaller == 1) {
                    retVal = this.getString(R.string.audiobook_trial_header);
                } else {
                    retVal = this.getString(R.string.audiobook_settings_header);
                }
                break;
            case "cancel_subscription":
                retVal = this.getString(R.string.audiobook_cancel_header);
                break;
            case "change_subscription":
                retVal = this.getString(R.string.audiobook_change_subscription_header);
        }

        return retVal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here rather than in onViewCreated so that onResume and the cancel view can use it.
        // It is stored in the static field.
        mDualPanel = getResources().getBoolean(R.bool.settings_dual_panel);
        this.mContext = context;
        if (context instanceof AudiobookFragmentListener) {
            this.mListener = (AudiobookFragmentListener)context;
        } else {
            // Attaching to a host without the listener fails at once, so later code can call
            // mListener without a type check.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mResultsLayout != null && mResultsLayout.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams param;
            // Landscape uses a centred 400dp column and portrait fills the width. This runs only
            // while the results layout is visible.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                param = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.size_400dp), RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.mResultsLayout.setLayoutParams(param);
            } else {
                param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.mResultsLayout.setLayoutParams(param);
            }

        }

    }

    /**
     * Only reads the arguments and inflates the layout. Every view lookup and branch waits for
     * onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(this.getArguments() != null) {
            this.mDisplayInfo = this.getArguments();
            this.mDestination = this.mDisplayInfo.getString("destination");
            this.mSubscriptionEan = this.mDisplayInfo.getString("subscription_ean");
            this.mCaller = this.mDisplayInfo.getInt("com.lorvoro.lib.settings.extra.caller");
        }

        // This reads mDisplayInfo outside the arguments check, so it depends on the arguments
        // having been supplied.
        this.mShowDowngradeSubscription = this.mDisplayInfo.getBoolean("show_downgrade_option", false);
        return inflater.inflate(R.layout.audiobook_results, container, false);
    }

    /**
     * Hides all three panels when the view is torn down, so the layout starts hidden if the view
     * is built again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mCancellationLayout.setVisibility(View.GONE);
        this.mChangeSubscriptionLayout.setVisibility(View.GONE);
        this.mResultsLayout.setVisibility(View.GONE);
    }

    /**
     * Releasing the cloud client here ends its binding when the fragment leaves its host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
        release();
    }

    /**
     * A single-panel layout puts the title in the activity title bar, while a dual-panel layout
     * leaves the activity title alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!mDualPanel && getActivity() != null) {

            getActivity().setTitle(this.getFragmentTitle());
        }

        // The redirect button shows the resubscribe label only on the cancel result page, so this
        // hides resubscribe there when purchasing is disabled on the device.
        if((this.mRedirect != null) && (this.mRedirect.getText().equals(getString(R.string.btn_resubscribe))) && (DeviceUtils.purchaseDisabled())) {
            this.mRedirect.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Any exception from release is logged rather than thrown. The finally block always nulls the
     * field, so a second call does nothing.
     */
    private void release() {
        if(this.mBnCloudRequestSvcManager != null) {
            try {
                this.mBnCloudRequestSvcManager.release();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            } finally {
                this.mBnCloudRequestSvcManager = null;
            }
        }

    }

    /**
     * Runs in three steps: bind the views, run one setup routine chosen by destination, then
     * connect to the cloud service. The setup routines must run before the connection, because the
     * connection callback reads mShowDowngradeSubscription, which the cancel result page clears.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mCancelIndeterminateBar = (ProgressBar)view.findViewById(R.id.cancel_indeterminate_bar);
        this.mChangeIndeterminateBar = (ProgressBar)view.findViewById(R.id.change_indeterminate_bar);
        this.mResubscribeIndeterminateBar = (ProgressBar)view.findViewById(R.id.resubscribe_indeterminate_bar);
        this.mCancellationLayout = (ViewGroup)view.findViewById(R.id.idCancellationLayout);
        this.mChangeSubscriptionLayout = (ViewGroup)view.findViewById(R.id.idChangeSubscriptionLayout);
        this.mResultsLayout = (ViewGroup)view.findViewById(R.id.idResultsLayout);
        this.mIsHorizontalConfirmBtn = this.getResources().getBoolean(R.bool.audiobook_confirm_btn_horizontal);
        this.mResultsImage = (ImageView)this.mResultsLayout.findViewById(R.id.img_results_icon);
        if(!this.mIsHorizontalConfirmBtn) {
            // On layouts with vertical buttons, the results image is sized to a third of the
            // screen height. For example, a 1200 px tall screen gives a 400 px image.
            this.mResultsImage.getLayoutParams().height = DeviceUtils.getScreenHeight(this.getActivity()) / 3;
            this.mResultsImage.requestLayout();
        }

        this.mChangeSubscription = (Button)this.mChangeSubscriptionLayout.findViewById(R.id.btn_change_subscription);
        this.mTitle = (TextView)this.mResultsLayout.findViewById(R.id.results_title);
        this.mDialog = (TextView)this.mResultsLayout.findViewById(R.id.results_dialog);
        this.mExplanation = (TextView)this.mResultsLayout.findViewById(R.id.results_explanation);
        this.mNewPlan = (TextView)this.mResultsLayout.findViewById(R.id.new_plan);
        this.mRedirect = (Button)this.mResultsLayout.findViewById(R.id.btn_redirect);
        this.mRedirectElsewhere = (Button)this.mResultsLayout.findViewById(R.id.btn_redirect_elsewhere);
        // The destination is first turned into a small code, and the second switch acts on that
        // code. An unknown destination keeps -1, so no setup routine runs and the panels stay as
        // inflated.
        byte prereq = -1;
        switch(this.mDestination) {
            case "audiobook_subscription":
                prereq = 3;
                break;
            case "cancel_subscription":
                prereq = 2;
                break;
            case "cancel_subscription_result":
                prereq = 1;
                break;
            case "change_subscription":
                prereq = 0;
        }

        switch(prereq) {
            case 0:
                this.mCancellationLayout.setVisibility(View.GONE);
                this.mChangeSubscriptionLayout.setVisibility(View.GONE);
                this.setupChangeSubscriptionView();
                break;
            case 1:
                this.showCancelSubscriptionResultsPage();
                break;
            case 2:
                this.mCancellationLayout.setVisibility(View.VISIBLE);
                this.mResultsLayout.setVisibility(View.GONE);
                this.setupCancelSubscriptionView();
                break;
            case 3:
                this.mCancellationLayout.setVisibility(View.GONE);
                this.mChangeSubscriptionLayout.setVisibility(View.GONE);
                this.handleStartSubscriptionView();
        }

        // If the connection throws, the error popup (code 1) shows, and closing it calls
        // onBackPressed through onActivityResult.
        try {
            BnCloudRequestClient.connect(this.getActivity(), this);
            Log.d(TAG, "onViewCreated: Made Request to BnCloudRequestSvcManager for handler");
        } catch (BnCloudServiceException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            this.showErrorDialogPopup(1);
        }

    }

    /**
     * E-paper devices use a separate layout for the start or resubscribe result. Everything else
     * uses the LCD version.
     */
    private void handleStartSubscriptionView() {
        if(EpdUtils.isEnabled()) {
            this.setupEpdStartSubscriptionView();
        } else {
            this.setupLcdStartSubscriptionView();
        }

    }

    /**
     * Caller 1 shows the trial title and text. Any other caller shows the resubscribe title and
     * explanation, moves the image down when the layout has a logo, and sets up the second
     * redirect button.
     */
    private void setupLcdStartSubscriptionView() {
        this.mNewPlan.setVisibility(View.GONE);
        this.mChangeSubscriptionLayout.setVisibility(View.GONE);
        this.mDialog.setText(R.string.audiobook_trial_results_dialog);
        if(this.mCaller == 1) {
            this.mTitle.setText(R.string.audiobook_trial_results_title);
            if(this.mIsHorizontalConfirmBtn) {
                // The credits extra defaults to 1 when it is missing. A value of 1 gives the
                // one-credit text, and any other value, such as 2 or 3, gives the two-credit text.
                String expirationDate = this.getString(this.mDisplayInfo.getInt("com.lorvoro.lib.settings.extra.number.of.credits", 1) == 1?R.string.one_credit:R.string.two_credits);
                this.mExplanation.setText(expirationDate);
            } else {
                this.mExplanation.setText(R.string.audiobook_trial_results_explanation);
            }

            this.setupConfirmBtn("audiobook_subscription", false);
        } else {
            if(this.mResultsLayout.findViewById(R.id.img_audiobook_logo) != null) {
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)this.mResultsImage.getLayoutParams();
                imageParams.topMargin = this.getResources().getDimensionPixelSize(R.dimen.audiobook_subscription_result_image_with_logo_margin_top);
                this.mResultsImage.setLayoutParams(imageParams);
                this.mResultsLayout.findViewById(R.id.img_audiobook_logo).setVisibility(View.VISIBLE);
            }

            this.mTitle.setText(R.string.audiobook_resubscribe_results_title);
            this.mExplanation.setText(R.string.audiobook_resubscribe_results_explanation);
            this.setupConfirmBtn("audiobook_subscription", true);
        }

    }

    /**
     * The credit text normally depends on the credits argument. For caller 4, the stored
     * subscription details replace it with a plural string built from their available credit
     * count, such as the one-credit plural form for 1.
     */
    private void setupEpdStartSubscriptionView() {
        this.mChangeSubscriptionLayout.setVisibility(View.GONE);
        this.mTitle.setText(R.string.audiobook_trial_results_title_epd);
        this.mDialog.setText(R.string.audiobook_trial_results_dialog);
        String creditsString = this.getString(this.mDisplayInfo.getInt("com.lorvoro.lib.settings.extra.number.of.credits", 1) == 1?R.string.one_credit:R.string.two_credits);
        if(this.mCaller == 4) {
            SubscriptionDetails creditDetails = SubscriptionUtil.getSubscriptionDetails(this.getContext());
            creditsString = this.getResources().getQuantityString(R.plurals.resubscribe_credit_number, creditDetails.getAvailableCredit(), new Object[]{Integer.valueOf(creditDetails.getAvailableCredit())});
        }

        TextView explanation = (TextView)this.mResultsLayout.findViewById(R.id.new_plan_credit_info);
        explanation.setText(creditsString);
        if(this.mCaller == 1) {
            this.setupConfirmBtn("audiobook_subscription", false);
        } else {
            this.setupConfirmBtn("audiobook_subscription", true);
        }

    }

    /**
     * Each view is null-checked, but mTitle and mDialog are not, so this needs onViewCreated to
     * have bound them. It shows only the results panel, with the second redirect button and no
     * new-plan line.
     */
    private void showCancelSubscriptionResultsPage() {
        if(this.mCancelIndeterminateBar != null) {
            this.mCancelIndeterminateBar.setVisibility(View.GONE);
        }

        if(this.mCancellationLayout != null) {
            this.mCancellationLayout.setVisibility(View.GONE);
        }

        if(this.mChangeSubscriptionLayout != null) {
            this.mChangeSubscriptionLayout.setVisibility(View.GONE);
        }

        if(this.mResultsLayout != null) {
            this.mResultsLayout.setVisibility(View.VISIBLE);
        }

        if(this.mRedirectElsewhere != null) {
            this.mRedirectElsewhere.setVisibility(View.VISIBLE);
        }

        if(this.mNewPlan != null) {
            this.mNewPlan.setVisibility(View.GONE);
        }

        // Clearing the flag stops the later service connection from fetching subscription options,
        // which this page doesn't show.
        this.mShowDowngradeSubscription = false;
        this.mTitle.setText(R.string.audiobook_cancel_results_title);
        // When purchasing is disabled, the dialog keeps the text from the layout instead of the
        // cancel result text.
        if(!DeviceUtils.purchaseDisabled()) {
            this.mDialog.setText(R.string.audiobook_cancel_results_dialog);
        }

        if(this.mExplanation != null) {
            this.mExplanation.setVisibility(View.GONE);
        }

        this.setupConfirmBtn("cancel_subscription", true);
    }

    /**
     * Fills the cancellation panel. The text is bulleted and depends on whether credits remain,
     * and the cancel button leads to the cancel reasons destination through the listener.
     */
    private void setupCancelSubscriptionView() {
        AnalyticsManager.getInstance().tagScreen(this.getActivity(), AnalyticsTypes.ScreenType.CANCEL);
        // Missing from the arguments, this reads as 0, which takes the no-credits branch below.
        int availableCredits = this.mDisplayInfo.getInt("available_credits");
        boolean showKeepSubscriptionButton = this.getResources().getBoolean(R.bool.show_keep_audiobook_subscription);
        if(this.mShowDowngradeSubscription) {
            TextView cancellationTitle = (TextView)this.mCancellationLayout.findViewById(R.id.cancellation_title);
            String stillWantTitle = this.getString(R.string.still_want_to_cancel);
            String audioBooksTitle = this.getString(R.string.audiobook_cancel_results_title);
            cancellationTitle.setText(stillWantTitle + audioBooksTitle);
        }

        TextView creditsExpire = (TextView)this.mCancellationLayout.findViewById(R.id.credits_expire_explanation);
        TextView creditsTip = (TextView)this.mCancellationLayout.findViewById(R.id.credits_tip);
        final Button cancelButton = (Button)this.mCancellationLayout.findViewById(R.id.cancel_subscription);
        final Button keepButton = (Button)this.mCancellationLayout.findViewById(R.id.keep_subscription);
        // This listener is replaced below whenever the downgrade option is off. So it only stays
        // in use when downgrade is shown and the resource enables the keep button.
        if(showKeepSubscriptionButton) {
            keepButton.setOnClickListener(view -> {
                this.getActivity().onBackPressed();
            });
        }

        // The bullet's leading margin is 4 in dual-panel layouts and 8 otherwise. It is passed to
        // each BulletSpan with the shared padding and colour.
        byte leadingMargin;
        if(this.mDualPanel) {
            leadingMargin = 4;
        } else {
            leadingMargin = 8;
        }

        int color = this.getResources().getColor(R.color.point_color);
        int padding = this.getResources().getDimensionPixelSize(R.dimen.audiobook_point_padding);
        Object points;
        SpannableString explanation;
        // Each bullet span covers one point of the explanation text at fixed offsets
        if(availableCredits > 0) {
            // Digit count of the credit number, used to shift every bullet offset after it. For
            // example, 5 credits gives 1, and 100 gives 3.
            int length = String.valueOf(availableCredits).length();
            explanation = new SpannableString(this.getString(R.string.audiobook_cancel_credits_expire, new Object[]{Integer.valueOf(availableCredits)}));
            points = new BulletSpan(padding, leadingMargin, color);
            // The bullet offsets are fixed character positions in the formatted string, so they
            // only line up with the current wording of R.string.audiobook_cancel_credits_expire.
            // Every offset after the credit count shifts by the number of digits in that count.
            // For example, 12 credits gives length 2, so the first bullet covers 41 to 92 and the
            // second starts at 92.
            explanation.setSpan(points, 41, 90 + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            points = new BulletSpan(padding, leadingMargin, color);
            explanation.setSpan(points, 90 + length, 122 + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            points = new BulletSpan(padding, leadingMargin, color);
            explanation.setSpan(points, 122 + length, 181 + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            points = new BulletSpan(padding, leadingMargin, color);
            explanation.setSpan(points, 181 + length, explanation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            creditsTip.setText(this.getString(R.string.audiobook_use_credits_tip));
        } else {
            // With no credits left, a different string with three bullets is used, and the hint
            // panel about using credits is hidden.
            explanation = new SpannableString(this.getString(R.string.audiobook_choosing_to_cancel));
            points = new BulletSpan(padding, leadingMargin, color);
            // These offsets are fixed positions in this string's wording. Characters 71 to 73 fall
            // outside every bullet.
            explanation.setSpan(points, 41, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            points = new BulletSpan(padding, leadingMargin, color);
            explanation.setSpan(points, 73, 132, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            points = new BulletSpan(padding, leadingMargin, color);
            explanation.setSpan(points, 132, explanation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            LinearLayout hintWrapper = (LinearLayout)this.mCancellationLayout.findViewById(R.id.idHintWrapper);
            hintWrapper.setVisibility(View.GONE);
        }

        creditsExpire.setText(explanation);
        // Both the cancel button and, when present, the change button stop taking clicks before
        // the listener is asked to show the cancel reasons destination, so later taps do nothing.
        cancelButton.setOnClickListener((v) -> {
            cancelButton.setClickable(false);
            if(this.mShowDowngradeSubscription) {
                this.mChangeSubscription.setClickable(false);
            }

            Bundle displayInfo = new Bundle();
            displayInfo.putString("destination", "cancel_reasons_fragment");
            mListener.onSubscriptionChanged(displayInfo);
        });
        // Without the downgrade panel, the divider and keep button are shown, and keep goes back
        // only while an activity is still attached.
        if(!this.mShowDowngradeSubscription) {
            if(this.mCancellationLayout.findViewById(R.id.divider) != null) {
                View divider = this.mCancellationLayout.findViewById(R.id.divider);
                divider.setVisibility(View.VISIBLE);
            }

            keepButton.setVisibility(View.VISIBLE);
            keepButton.setOnClickListener((v) -> {
                if(this.getActivity() != null) {
                    this.getActivity().onBackPressed();
                }

            });
        }

    }

    /**
     * Builds the plan-change result. The summary is formatted from the credits string, the price
     * float and the renew date string, and the opening phrase and the credits phrase are bolded,
     * with the credits also coloured.
     */
    private void setupChangeSubscriptionView() {
        TextView newPlanSummary = (TextView)this.mResultsLayout.findViewById(R.id.new_plan_summary);
        StyleSpan highlightTextStyle = new StyleSpan(Typeface.BOLD);
        StyleSpan highlightCreditsStyle = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan boldText = new ForegroundColorSpan(this.getResources().getColor(R.color.highlight_color));
        // The one-credit branch is taken only when the credits argument is exactly equal to the
        // one-credit resource string. A missing value or any other text uses the multi-credit
        // offsets.
        if(this.getString(R.string.one_credit).equals(this.mDisplayInfo.getString("com.lorvoro.lib.settings.extra.number.of.credits"))) {
            SpannableString summary = new SpannableString(this.getString(R.string.audiobook_new_plan_results_v1, new Object[]{this.mDisplayInfo.getString("com.lorvoro.lib.settings.extra.number.of.credits"), Float.valueOf(this.mDisplayInfo.getFloat("com.lorvoro.lib.settings.extra.subscription.price")), this.mDisplayInfo.getString("subscription_renew_date")}));
            // The spans sit at fixed offsets in the formatted summary and depend on the resource
            // wording. The multi-credit branch below places each span one character later.
            summary.setSpan(highlightTextStyle, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            summary.setSpan(highlightCreditsStyle, 16, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            summary.setSpan(boldText, 16, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            newPlanSummary.setText(summary);
        } else {
            SpannableString summary = new SpannableString(this.getString(R.string.audiobook_new_plan_results_v1, new Object[]{this.mDisplayInfo.getString("com.lorvoro.lib.settings.extra.number.of.credits"), Float.valueOf(this.mDisplayInfo.getFloat("com.lorvoro.lib.settings.extra.subscription.price")), this.mDisplayInfo.getString("subscription_renew_date")}));
            summary.setSpan(highlightTextStyle, 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            summary.setSpan(highlightCreditsStyle, 17, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            summary.setSpan(boldText, 17, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            newPlanSummary.setText(summary);
        }

        this.mTitle.setText(R.string.audiobook_change_results_title);
        this.mDialog.setText(R.string.audiobook_change_results_dialog);
        this.setupConfirmBtn("change_subscription", false);
    }

    /**
     * Sets the redirect buttons for a destination. The boolean matters only for
     * audiobook_subscription, where true adds a plan summary button next to browse.
     */
    private void setupConfirmBtn(String destination, boolean isCaller4) {
        switch(destination) {
            case "change_subscription":
                this.mRedirect.setText(R.string.btn_browse_audiobooks);
                this.mRedirect.setOnClickListener((view) -> {
                    this.launchAudioBookShop(view);
                });
                break;
            case "cancel_subscription":
                this.mRedirectElsewhere.setVisibility(View.VISIBLE);
                this.mRedirect.setText(R.string.btn_resubscribe);
                this.mRedirectElsewhere.setText(R.string.btn_return_to_library);
                this.mRedirect.setOnClickListener((view) -> {
                    this.showNewSubscriberPopup();
                });
                this.mRedirectElsewhere.setOnClickListener((ignored) -> {
                    this.startActivity(new Intent(this.getActivity(), MainActivity.class));
                });
                break;
            case "audiobook_subscription":
                if(isCaller4) {
                    this.mRedirectElsewhere.setVisibility(View.VISIBLE);
                    this.mRedirect.setText(R.string.btn_browse_audiobooks);
                    this.mRedirect.setOnClickListener((view) -> {
                        this.launchAudioBookShop(view);
                    });
                    this.mRedirectElsewhere.setText(R.string.btn_plan_summary);
                    this.mRedirectElsewhere.setOnClickListener((view) -> {
                        // Opens subscription settings and then finishes this activity, so going
                        // back does not return to this result screen.
                        CommonLaunchUtils.openAudiobookSubscriptionSettings(this.getActivity());
                        if(this.getActivity() != null) {
                            this.getActivity().finish();
                        }

                    });
                } else {
                    this.mRedirect.setText(R.string.btn_browse_audiobooks);
                    this.mRedirect.setOnClickListener((view) -> {
                        this.launchAudioBookShop(view);
                    });
                }
        }

    }

    /**
     * The view argument is ignored, and the shop opens with a null second argument.
     */
    private void launchAudioBookShop(View view) {
        CommonLaunchUtils.openAudiobooks(this.getContext(), null);
    }

    /**
     * Caller 4 is passed to the confirmation activity. Its result comes back to onActivityResult
     * under request code 1560.
     */
    private void showNewSubscriberPopup() {
        Bundle purchasingInfo = new Bundle();
        purchasingInfo.putInt("com.lorvoro.lib.settings.extra.caller", 4);
        Intent showPopup = new Intent(this.mContext, AudiobookConfirmationDialogActivity.class);
        showPopup.putExtra("com.lorvoro.lib.settings.extra.purchasing.info", purchasingInfo);
        startActivityForResult(showPopup, 1560);
    }

    /**
     * Does nothing when the fragment is not added, because getString and startActivityForResult
     * need an attached host. Any code outside 1 to 4 keeps the empty message.
     */
    private void showErrorDialogPopup(int error) {
        if(!this.isAdded()) {
            return;
        }

        String errorMessage = "";
        switch(error) {
            case 1:
                errorMessage = this.getString(R.string.bn_cloud_request_error);
                break;
            case 2:
                errorMessage = this.getString(R.string.cancel_credit_subscription_error);
                break;
            case 3:
                errorMessage = this.getString(R.string.purchase_credit_subscription_error);
                break;
            case 4:
                errorMessage = this.getString(R.string.credit_subscription_options_error);
            default:
                break;
        }

        // The result comes back under request code 1520, and onActivityResult then goes back
        // whatever the result was.
        Intent showPopup = new Intent(this.mContext, AudiobookErrorDialogActivity.class);
        showPopup.putExtra("title", this.getString(R.string.audiobook_subscription_error_title)).putExtra("message", errorMessage);
        this.startActivityForResult(showPopup, 1520);
    }

    /**
     * Handles the two activity results this fragment starts. Code 1560 with RESULT_OK (-1)
     * confirms a resubscribe, and code 1520 means the error popup closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both redirect buttons stop taking clicks and the progress bar shows before the purchase
        // starts, so the user can't confirm twice. The chosen plan's ean, price and credits come
        // from the bundle returned by the confirmation activity.
        if(requestCode == 1560 && resultCode == -1) {
            this.mRedirect.setClickable(false);
            this.mRedirectElsewhere.setClickable(false);
            Bundle result = data.getBundleExtra("com.lorvoro.lib.settings.extra.purchasing.info");
            String ean = result.getString("com.lorvoro.lib.settings.extra.ean");
            this.mPriceOfSubscription = result.getFloat("com.lorvoro.lib.settings.extra.subscription.price");
            this.mNumOfCredits = result.getInt("com.lorvoro.lib.settings.extra.number.of.credits");
            this.mResubscribeIndeterminateBar.setVisibility(View.VISIBLE);
            AnalyticsManager.getInstance().purchaseData.price = Float.toString(this.mPriceOfSubscription);
            AnalyticsManager.getInstance().purchaseData.ean = ean;
            // A device that buys on the web opens the web purchase flow. Otherwise, the purchase
            // command runs through the cloud client, and its result arrives in the handlers below.
            if(DeviceUtils.isPurchaseEnableViaWeb()) {
                LaunchUtils.launchAudiobookSubscriptionPurchase(getActivity(), false);
            } else {
                (new PurchaseCreditSubscriptionCommand(this.mBnCloudRequestSvcManager, this, ean, this.mPriceOfSubscription, 4, true)).execute5();
            }
        } else if(requestCode == 1520 && this.getActivity() != null) {
            this.getActivity().onBackPressed();
        }

    }

    /**
     * Keeps the client for the purchase command. It starts the options request only when the
     * downgrade panel is wanted, showing a progress bar until the response or error arrives.
     */
    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestSvcManager) {
        Log.d(TAG, "onServiceConnectedBnCloudRequestSvc: Successful call; handler received");
        this.mBnCloudRequestSvcManager = bnCloudRequestSvcManager;
        if(this.mShowDowngradeSubscription) {
            this.mChangeIndeterminateBar.setVisibility(View.VISIBLE);
            (new CreditSubscriptionOptionsCommand(this.mBnCloudRequestSvcManager, this)).execute5();
        }

    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        Log.w(TAG, "onServiceDisconnectedBnCloudRequestSvc: Service disconnected");
    }

    /**
     * Responses that arrive after the fragment has left its host are ignored. The downgrade panel
     * is shown only when exactly two plan details come back, and any other count is only logged.
     */
    @Override
    public void handleSubscriptionOptionsResponse(GpbAccount.CreditSubscriptionOptionsResponseV1 response) {
        Log.d(TAG, "handleSubscriptionOptionsResponse: Successful call");
        if(!this.isAdded()) {
            return;
        }

        this.mChangeIndeterminateBar.setVisibility(View.GONE);
        if(response.getMasterDetailsList().size() != 2) {
            Log.e(TAG, "Can not show Downgrade option as subscription options response did not have 2 credit details");
        } else {
            this.mChangeSubscriptionLayout.setVisibility(View.VISIBLE);
            float price = 0.0F;
            float originalPrice = 0.0F;
            StyleSpan boldText;
            // Takes the price of whichever entry has one credit, and uses the other entry as the
            // original price. For example, with [2 credits, 1 credit] the price comes from index 1
            // and the original price from index 0.
            if((response.getMasterDetailsList().get(0)).getNumberOfCredits() == 1) {
                price = (response.getMasterDetailsList().get(0)).getOnlinePrice();
                originalPrice = (response.getMasterDetailsList().get(1)).getOnlinePrice();
            } else {
                price = (response.getMasterDetailsList().get(1)).getOnlinePrice();
                originalPrice = (response.getMasterDetailsList().get(0)).getOnlinePrice();
            }

            TextView cancelDowngradeTip = (TextView)this.mChangeSubscriptionLayout.findViewById(R.id.cancel_downgrade_tip);
            TextView currentSubscription = (TextView)this.mChangeSubscriptionLayout.findViewById(R.id.current_subscription);
            SpannableString cancelUpgradeMessage = new SpannableString(this.getString(R.string.downgrade_subscription_message, new Object[]{Float.valueOf(price)}));
            boldText = new StyleSpan(Typeface.BOLD);
            // Bolds fixed character positions 41 to 74 in the formatted message, so the range
            // depends on this resource's wording and the length of the price.
            cancelUpgradeMessage.setSpan(boldText, 41, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String messageString = this.getString(R.string.audiobook_credit_for_price_tax_v2, new Object[]{this.getString(R.string.two_credits), Float.valueOf(originalPrice)});
            cancelDowngradeTip.setText(cancelUpgradeMessage);
            currentSubscription.setText(messageString);
            // Asks the listener for the change destination, passing on the renew date read as a
            // long and marking the user as not upgrade-eligible.
            this.mChangeSubscription.setOnClickListener(stringBuilder -> {
                Bundle displayInfo = new Bundle();
                displayInfo.putString("destination", "change_fragment");
                displayInfo.putLong("subscription_renew_date", this.mDisplayInfo.getLong("subscription_renew_date"));
                displayInfo.putBoolean("is_upgrade_eligible", false);
                this.mListener.onSubscriptionChanged(displayInfo);
            });
        }

    }

    /**
     * Ignored once detached. Otherwise it shows the options error popup, which calls onBackPressed
     * when closed.
     */
    @Override
    public void handleSubscriptionOptionsError(FailureResult error) {
        if(!this.isAdded()) {
            return;
        }

        Log.e(TAG, "handleSubscriptionOptionsError: " + error);
        this.showErrorDialogPopup(4);
    }

    /**
     * Ignored once detached. On success, it saves the subscription as ACTIVE, reports analytics,
     * and asks the listener for the audiobook_subscription destination with caller 4.
     */
    @Override
    public void handlePurchaseCreditSubscriptionResponse(GpbPurchase.PurchaseCreditSubscriptionResponseV1 response) {
        Log.d(TAG, "handlePurchaseCreditSubscriptionResponse: Successful call");
        if(!this.isAdded()) {
            return;
        }

        this.mResubscribeIndeterminateBar.setVisibility(View.GONE);
        this.mUserSubscription = SubscriptionUtil.getSubscriptionDetails(this.mContext);
        // The price is the one cached from the confirmation dialog, while the ean, credits and
        // renew date come from the response, and the update time is now.
        this.mUserSubscription.updateFull(response.getEan(), "ACTIVE", this.mPriceOfSubscription, response.getTotalAvailableCredit(), response.getNextRenewDate(), System.currentTimeMillis());
        SubscriptionUtil.setSubscriptionDetails(this.mContext, this.mUserSubscription);
        AnalyticsManager.reportSubscriptionViewed(TAG, "Renew", "NA");
        AnalyticsManager.reportPurchase(response.getEan(), false);
        AnalyticsManager.setPropertySubscriptionStatus("ACTIVE");
        Bundle displayInfo = new Bundle();
        displayInfo.putString("destination", "audiobook_subscription");
        displayInfo.putInt("com.lorvoro.lib.settings.extra.caller", 4);
        this.mListener.onSubscriptionChanged(displayInfo);
    }

    /**
     * Hides the progress bar, then lets LaunchUtils show its own message for errors it knows. Only
     * when it returns false does the generic purchase error popup (code 3) appear.
     */
    @Override
    public void handlePurchaseCreditSubscriptionError(FailureResult error) {
        if(!this.isAdded()) {
            return;
        }

        this.mResubscribeIndeterminateBar.setVisibility(View.GONE);
        Log.e(TAG, "handlePurchaseCreditSubscriptionError: " + error);
        error.getErrorCode();
        if(!LaunchUtils.showErrorIfKnown(this.getActivity(), error)) {
            this.showErrorDialogPopup(3);
        }

    }

    /**
     * Implemented by the host activity. Each call passes a bundle whose destination key names the
     * next screen, plus any extra values that screen reads.
     */
    public interface AudiobookFragmentListener {
        void onSubscriptionChanged(Bundle bundle);
    }
}
