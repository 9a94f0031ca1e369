/*
 * Runs the account-creation screen: it collects name, email, password, confirmation, a security
 * question and an answer, then submits them through AuthenticationManager. When the layout has a
 * ViewFlipper the form is split into two steps, with Next gating step one and Submit gating step
 * two; otherwise one page and Submit gates everything. TextWatchers and focus listeners keep
 * button states and inline error hints current as the user types. Submitting first requires
 * accepting a terms dialog once. Server failures are matched to ServerErrorKind constants, which
 * pick the message and the field to refocus, and anything unmatched goes to the generic
 * registration error handling.
 */
package com.lorvoro.app.oobe.recovery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.LegalTerm;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvoro.app.oobe.CloudSourceAdapter;
import com.lorvoro.app.oobe.MessageDialogFragment;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.app.oobe.OobeValidator;
import com.lorvoro.app.oobe.RegisterUserInputActivity;
import com.lorvoro.app.oobe.RegistrationError;
import com.lorvoro.app.oobe.SecurityQuestion;
import com.lorvoro.app.oobe.util.SecurityQuestionPicker;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;

import app.display.DisplayDimens;
import app.input.ViewUtils;
import app.cloud2.DialogHelper;
import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.StyleResources;
import app.resources4.ViewIds;
import app.support.AndroidBug5497Workaround;
import app.support.DismissFocusListener;
import auth.AuthResponse;
import auth.AuthenticationManager;
import hooks.ActivityHooks;
import style.NookStyle;

import java.util.ArrayList;

/**
 * Registers itself as the focus listener of the confirmation field in every mode, and of the
 * email, password and answer fields only when EpdUtils.isEnabled() is false.
 */
public class ORegisterUserCreate extends RegisterUserInputActivity implements View.OnFocusChangeListener {
    /**
     * The first-name, last-name and answer layouts are looked up only in onResume when EpdUtils is
     * off; emailLayout and passwordLayout only in initViews when EpdUtils is off;
     * passwordConfirmLayout in every mode. Any of the first five may be null in EPD mode.
     */
    TextInputLayout firstNameLayout;
    TextInputLayout lastNameLayout;
    TextInputLayout securityAnswerLayout;
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;
    TextInputLayout passwordConfirmLayout;
    /**
     * Social sign-in buttons, looked up and wired only when EpdUtils is off.
     */
    FrameLayout facebookButton;
    FrameLayout googleButton;
    FrameLayout appleButton;
    /**
     * Built lazily on the first showTermsDialog call and reused for every later show.
     */
    private NookAlertDialog legalDialog;
    /**
     * Stays null when the layout has no btnNext; refreshSubmitButtonState then also checks the
     * first-step fields.
     */
    private View nextButton;
    private ScrollView scrollView;
    private View submitButton;
    private ViewFlipper viewFlipper;
    /**
     * Created only when a ViewFlipper exists, so without one the DismissFocusListeners receive
     * null runnables.
     */
    private Runnable firstStepRunnable;
    private Runnable secondStepRunnable;
    /**
     * Non-null exactly when the ViewFlipper exists; initViews uses this to choose between two-step
     * and single-page wiring.
     */
    private TextWatcher nextButtonWatcher;
    private TextWatcher submitButtonWatcher;
    private SecurityQuestionSelectionListener questionSelectionListener;
    /**
     * Becomes true once Accept is tapped in the terms dialog, so later submits skip the dialog.
     */
    private boolean termsAccepted;
    /**
     * From the OOBE_FAKE_SUBMIT extra; when true, isRegistrationPending returns false without
     * creating an account.
     */
    private boolean fakeSubmit;
    /**
     * From the OOBE_DONT_VALIDATE extra; when true, getPendingMessage reports no problems.
     */
    private boolean dontValidate;
    /**
     * Window focus listener held only while the activity is resumed; onPause releases it and
     * onResume recreates it.
     */
    private EpdUtils.WindowFocusListener creditCardDialog;
    /**
     * Set to "O" in initViews and passed to onAccountCreated on success.
     */
    private String pendingAccountId;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText passwordField;
    private EditText passwordConfirmField;
    private EditText emailField;
    private EditText securityAnswerField;
    /**
     * Exactly one of the picker and the spinner is assigned, the picker when EpdUtils.isEnabled()
     * and the spinner otherwise.
     */
    private SecurityQuestionPicker securityQuestionPicker;
    private Spinner securityQuestionSpinner;

    /**
     * Bundle key that holds the selected question position across recreation.
     */
    private final String securityQuestionKey = "EXTRA__SECURITY_QUESTION_ITEM";

    /**
     * Set when onPause drops creditCardDialog, so onResume recreates it only in that case.
     */
    private boolean dialogReleasedOnPause = false;

    /**
     * Maps a failed AuthResponse to a user-facing reaction. identifyFromArs returns the first
     * constant, in declaration order, whose identify matches a substring of the error code. A
     * constant either builds a complete dialog (EMAIL_IN_USE) or supplies a message plus a dismiss
     * listener that returns the user to the step and field to correct.
     */
    protected enum ServerErrorKind {
        EMAIL_IN_USE {
            @Override
            public NookAlertDialog getAlertDialogOrNull(ORegisterUserCreate create, String customerMessage) {
                String message;
                if (!TextUtils.isEmpty(customerMessage)) {
                    message = customerMessage;
                } else {
                    message = create.getString(StringResources.error__create_account__ad1142__email_in_use, create.getEmailText());
                }
                NookAlertDialog alertDialog = new NookAlertDialog.Builder(create).setTitle5(StringResources.podcast_generic_error_title).setMessage2(message).setNegativeButton(StringResources.ok, (dialog2, which) -> dialog2.dismiss()).create();
                // Dismissing flips back to the first step and focuses the email field.
                alertDialog.setOnDismissListener(new DismissFocusListener(create.emailField, create.firstStepRunnable));
                return alertDialog;
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1142");
            }
        },
        EMAIL_BAD {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return create.getString(StringResources.error__create_account__ad1101__email_bad, create.getEmailText());
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.emailField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1101");
            }
        },
        EMAIL_TOO_LONG {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                // Passes the server's message through unchanged.
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.emailField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1143");
            }
        },
        FIRST_NAME_BAD {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                // Builds a local message from the first-name text rather than using the server's
                // message.
                return create.getString(StringResources.error__create_account__ad1110__first_name_bad, create.getFirstNameText());
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                // Returns the user to the first step with the first-name field focused.
                return new DismissFocusListener(create.firstNameField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1110");
            }
        },
        FIRST_NAME_TOO_LONG {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.firstNameField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1098");
            }
        },
        LAST_NAME_BAD {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                // Builds a local message from the last-name text.
                return create.getString(StringResources.error__create_account__ad1111__last_name_bad, create.getLastNameText());
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.lastNameField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1111");
            }
        },
        LAST_NAME_TOO_LONG {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.lastNameField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1099");
            }
        },
        PASSWORD_BAD {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                // Returns to the first step with the password field focused.
                return new DismissFocusListener(create.passwordField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1102");
            }
        },
        PASSWORD_LENGTH {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.securityAnswerField, create.secondStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1112");
            }
        },
        /**
         * This and the next three constants use the server's message and return to the second step
         * with the security answer focused.
         */
        SECURITY_ANSWER_LENGTH {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.securityAnswerField, create.secondStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1113");
            }
        },
        SECURITY_CHALLENGE_INCORRECT {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.securityAnswerField, create.secondStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1106");
            }
        },
        SECURITY_BAD_ACCOUNT {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.securityAnswerField, create.secondStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1006");
            }
        },
        SECURITY_SYSTEM__UNKNOWN {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.securityAnswerField, create.secondStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("ESYS_UNKNOWN");
            }
        },
        /**
         * This constant and PASSWORD_SAME_AS_EMAIL use the server message and run the first-step
         * runnable with the password field focused.
         */
        PASSWORD_TOO_COMMON {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse authResponse) {
                return authResponse.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.passwordField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1174");
            }
        },
        PASSWORD_SAME_AS_EMAIL {
            @Override
            public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse response) {
                return response.getMessage();
            }

            @Override
            public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
                return new DismissFocusListener(create.passwordField, create.firstStepRunnable);
            }

            @Override
            protected boolean identify(AuthResponse response) {
                return response.getErrorCode().contains("AD1175");
            }
        };

        /**
         * True when this constant's code substring occurs in the response's error code.
         */
        protected abstract boolean identify(AuthResponse authResponse);

        /**
         * Linear scan over values(); returns null when nothing matches, which sends
         * reportCreateError to handleUnexpectedError.
         */
        public static ServerErrorKind identifyFromArs(AuthResponse response) {
            for (ServerErrorKind kind : values()) {
                if (kind.identify(response)) {
                    return kind;
                }
            }
            return null;
        }

        /**
         * Defaults returning null; each constant overrides either this method or the message and
         * dismiss-listener pair.
         */
        public NookAlertDialog getAlertDialogOrNull(ORegisterUserCreate create, String customerMessage) {
            return null;
        }

        public String getCustomerMessageOrNull(ORegisterUserCreate create, AuthResponse response) {
            return null;
        }

        public DialogInterface.OnDismissListener getDismissListenerOrNull(ORegisterUserCreate create) {
            return null;
        }
    }

    /**
     * Shows flipper child 0 and forces a full EPD refresh across the page width. Without a flipper
     * only the Next state is recomputed, which returns early when there is no Next button.
     */
    private void showFirstStep() {
        if (viewFlipper != null) {
            viewFlipper.setDisplayedChild(0);
            EpdUtils.fullRefreshAfter(viewFlipper, true, DisplayDimens.getPageWidth());
        }
        refreshNextButtonState();
    }

    /**
     * Shows flipper child 1, then recomputes Submit, because its rules cover the second-step
     * fields.
     */
    private void showSecondStep() {
        if (viewFlipper != null) {
            viewFlipper.setDisplayedChild(1);
            EpdUtils.fullRefreshAfter(viewFlipper, true, DisplayDimens.getPageWidth());
        }
        refreshSubmitButtonState();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == ViewIds.idCreateAccountEmail) {
            validateUserNameField(hasFocus, emailField, emailLayout);
        } else if (id == ViewIds.idCreateAccountPassword) {
            validatePasswordField(hasFocus, passwordField, passwordLayout);
        } else if (id == ViewIds.idCreateAccountPasswordConfirm) {
            validatePasswordConfirm(hasFocus, passwordField, passwordConfirmField, passwordConfirmLayout);
        }

        // Scrolling needs the scroll view; layouts without one skip it.
        if (hasFocus && scrollView != null) {
            scrollToField(v.getId());
        }
    }

    /**
     * hasFocus is not consulted; the password is checked on every call, and when invalid the error
     * text is the label from OobeManager's restrictions.
     */
    private void validatePasswordField(boolean hasFocus, TextView passwordField, TextInputLayout passwordLayout) {
        String pwd = passwordField.getText().toString();
        if (!OobeValidator.isValidPassword(pwd)) {
            passwordLayout.setError(OobeManager.getInstance().getRestrictions().label);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setErrorTextAppearance(StyleResources.EditTextErrorStyle);
        } else {
            passwordLayout.setErrorEnabled(false);
        }
    }

    /**
     * For example, password "abc12" and confirmation "abc1": while the confirmation has focus no
     * error shows; once focus leaves, the mismatch hint appears. When the two strings are equal
     * the error clears in either case.
     */
    private void validatePasswordConfirm(boolean hasFocus, TextView passwordField, TextView passwordConfirmField, TextInputLayout passwordConfirmLayout) {
        String pwd = passwordField.getText().toString();
        String pwdConfirm = passwordConfirmField.getText().toString();
        if (hasFocus || pwd.equals(pwdConfirm)) {
            passwordConfirmLayout.setError(null);
            passwordConfirmLayout.setErrorEnabled(false);
        } else {
            passwordConfirmLayout.setError(getResources().getString(StringResources.password_note_hint2));
            passwordConfirmLayout.setErrorEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tags the new-account screen for analytics each time the activity becomes visible.
        AnalyticsManager.getInstance().tagScreen(this, AnalyticsTypes.ScreenType.NEW_ACCOUNT);
    }

    /**
     * Scrolls so the chosen view's top sits 5 pixels below the viewport top. For the answer field
     * it targets the question picker or spinner, so the question stays visible above the answer.
     * Other ids map to no view and do nothing.
     */
    private void scrollToField(final int id) {
        View view = null;
        if (id == ViewIds.idCreateAccountEmail) {
            view = emailLayout;
        } else if (id == ViewIds.idCreateAccountPassword) {
            view = emailLayout;
        } else if (id == ViewIds.idCreateAccountPasswordConfirm) {
            view = passwordLayout;
        } else if (id == ViewIds.security_answer) {
            if (EpdUtils.isEnabled()) {
                view = securityQuestionPicker;
            } else {
                view = securityQuestionSpinner;
            }
        }
        if (view != null) {
            scrollView.smoothScrollTo(0, (int) view.getY() - 5);
        }
    }

    /**
     * Receives oldScrollY from the listener set in initViews, so it acts only when that value is
     * 0. It then re-scrolls to the confirmation or answer field if either has focus.
     */
    private void onScrollStateChanged(final int scrollState) {
        if (scrollState == 0) {
            int focusedResId = 0;
            if (passwordConfirmField.hasFocus()) {
                focusedResId = passwordConfirmField.getId();
            } else if (securityAnswerField.hasFocus()) {
                focusedResId = securityAnswerField.getId();
            }
            if (focusedResId != 0) {
                scrollToField(focusedResId);
            }
        }
    }

    @Override
    protected void onPause() {
        if (EpdUtils.isEnabled()) {
            if (creditCardDialog != null) {
                EpdUtils.removeWindowFocusListener(this, creditCardDialog);
                creditCardDialog = null;
                dialogReleasedOnPause = true;
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // In EPD mode the open terms dialog gets a full refresh and a focus listener released in
        // onPause is recreated. Otherwise every layout's placeholder text is cleared, with three
        // of the layouts looked up again on each resume.
        super.onResume();

        if (EpdUtils.isEnabled()) {
            if (isTermsDialogShowing()) {
                EpdUtils.fullRefreshAfter(getWindow().getDecorView(), true, DisplayDimens.getPageWidth());
            }
            if (dialogReleasedOnPause && creditCardDialog == null) {
                creditCardDialog = EpdUtils.createWindowFocusListener(this);
                dialogReleasedOnPause = false;
            }
        } else {

            firstNameLayout = findViewById(ViewIds.idCreateAccountFirstNameLayout);
            if (firstNameLayout.getPlaceholderText() != null) {
                firstNameLayout.setPlaceholderText(null);
            }

            lastNameLayout = findViewById(ViewIds.idCreateAccountLastNameLayout);
            if (lastNameLayout.getPlaceholderText() != null) {
                lastNameLayout.setPlaceholderText(null);
            }

            securityAnswerLayout = findViewById(ViewIds.idCreateAccountSecurityAnswerLayout);
            if (securityAnswerLayout.getPlaceholderText() != null) {
                securityAnswerLayout.setPlaceholderText(null);
            }

            if (emailLayout.getPlaceholderText() != null) {
                emailLayout.setPlaceholderText(null);
            }

            if (passwordLayout.getPlaceholderText() != null) {
                passwordLayout.setPlaceholderText(null);
            }

            if (passwordConfirmLayout.getPlaceholderText() != null) {
                passwordConfirmLayout.setPlaceholderText(null);
            }
        }
    }

    /**
     * Next is enabled only when both names and the email are non-empty and the email passes
     * OobeValidator.
     */
    private void refreshNextButtonState() {
        if (nextButton == null) {
            return;
        }
        boolean enabled;
        enabled = !isFirstStepInvalid();
        nextButton.setEnabled(enabled);
    }

    /**
     * In single-page mode (no Next button) the first-step rules are checked too, then the
     * second-step rules. For example, empty first name with no Next button gives false, and the
     * second step is not evaluated.
     */
    private void refreshSubmitButtonState() {
        if (submitButton == null) {
            return;
        }

        boolean enabled = true;
        if (nextButton == null) {
            enabled = !isFirstStepInvalid();
        }
        if (enabled) {
            enabled = !isSecondStepInvalid();
        }

        // Hints are refreshed only when everything already passes and EpdUtils is off, since the
        // password layouts exist only in that mode.
        if ((!EpdUtils.isEnabled()) && enabled) {
            // refresh the password error hints
            validatePasswordField(false, passwordField, passwordLayout);
            validatePasswordConfirm(false, passwordField, passwordConfirmField, passwordConfirmLayout);
        }
        submitButton.setEnabled(enabled);
    }

    private String getPasswordConfirm() {
        return passwordConfirmField.getText().toString();
    }

    private String getFirstNameText() {
        return firstNameField.getText().toString();
    }

    private String getLastNameText() {
        return lastNameField.getText().toString();
    }

    private String getPassword() {
        return passwordField.getText().toString();
    }

    private String getSecurityAnswer() {
        return securityAnswerField.getText().toString();
    }

    /**
     * In EPD mode the picker returns -1 for no selection. Otherwise the spinner position indexes
     * OobeManager's selected items, so the adapter order must match that array.
     */
    private int getSelectedQuestionId() {
        if (EpdUtils.isEnabled()) {
            return securityQuestionPicker.getSelectedSecurityQuestionIdOrMinus1();
        } else {
            int itemPosition = securityQuestionSpinner.getSelectedItemPosition();
            return OobeManager.getInstance().getSelectedItems()[itemPosition].id;
        }
    }

    /**
     * The email is trimmed, unlike the other getters, so validation and submission ignore
     * surrounding spaces.
     */
    private String getEmailText() {
        return emailField.getText().toString().trim();
    }

    /**
     * The help dialog tags itself "need_help_dialog"; its "View FAQs" button reaches onDeclined
     * with that tag.
     */
    private void showHelpDialogContent() {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", getResources().getString(StringResources.need_help_title));
        args.putString("message", getResources().getString(StringResources.create_account_help_message));
        args.putString("pos_cta_button", "OK");
        args.putString("neg_cta_button", "View FAQs");
        args.putString("calledFrom", "need_help_dialog");
        fragment.setArguments(args);
        fragment.setCancelable(false);
        fragment.show(getFragmentManager(), "AlertDialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(EpdUtils.isEnabled()) {
            final int flipperChild = getFlipperChild();
            if (flipperChild == 1) {
                showFirstStep();
            } else {
                OobeManager.getInstance().resumeLogin(this);
            }
        } else {
            new NookAlertDialog.Builder(this).setTitle5(StringResources.cancel_create_title).setMessageResource(StringResources.cancel_create_message).setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ORegisterUserCreate.super.onBackPressed();
                }
            }).setPositiveButton(android.R.string.no, (DialogInterface.OnClickListener) null).create().show();
        }
    }

    @Override
    protected boolean isRegistrationPending() {
        String first_name = getFirstNameText();
        String last_name = getLastNameText();
        String email = getEmailText();
        String password = getPassword();
        int questionId = getSelectedQuestionId();
        String answer = getSecurityAnswer();

        if (!fakeSubmit) {
            ResultRetryListener retryListener = new ResultRetryListener();
            createAccount(retryListener, first_name, last_name, email, password, questionId, answer);
            AnalyticsManager.getSigninData().signupAttempts++;
            return true;
        }
        return false;
    }

    /**
     * Creates an AuthenticationManager bound to this activity and hands it every sign-up field
     * through login.
     */
    protected void createAccount(ResultRetryListener retryListener, String firstName, String lastName, String email, String password, int questionId, String answer) {
        AuthenticationManager authManager = AuthenticationManager.create(this);
        authManager.login(new ResultRetryListener(), firstName, lastName, email, password, questionId, answer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);

        if (OobeManager.isPortraitOnly(this)) {
            IntentUtils.setScreenMode(this, 7);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        } else {
            IntentUtils.setScreenMode(this, 14);
        }

        // non e-ink: draw the layout behind a colored status bar
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !EpdUtils.isEnabled()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.color_login_background));
        }

        // e-ink: keep the soft keyboard visible without resizing the layout
        if (EpdUtils.isEnabled()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // With no security questions the form cannot be completed, so the activity finishes before
        // setContentView and initViews.
        if (!hasSecurityQuestions()) {
            finish();
            return;
        }

        // Setup AppBar
        ActionBar appBar = getSupportActionBar();
        if (appBar != null) {
            appBar.setDisplayShowHomeEnabled(true);
            appBar.setDisplayHomeAsUpEnabled(true);
            appBar.setDisplayShowTitleEnabled(true);
            appBar.setTitle(StringResources.register_user_create_title);
        }

        setContentView(LayoutRes2.o_register_user_create);

        if (!EpdUtils.isEnabled()) {
            AndroidBug5497Workaround.install(this);
        }

        ActivityHooks.attach(this);
        // initViews looks up the fields and loads the questions; onLoginFailed then prepares the
        // EPD refresh listener that onBeforeLogin later uses.
        initViews();
        onLoginFailed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SecurityQuestionPicker picker = this.securityQuestionPicker;
        if (picker != null) {
            outState.putInt(securityQuestionKey, picker.getSelectedSecurityQuestionPosition());
        } else {
            outState.putInt(securityQuestionKey, securityQuestionSpinner.getSelectedItemPosition());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        SecurityQuestionPicker picker = this.securityQuestionPicker;
        if (picker != null) {
            picker.setSelectedSecurityQuestionPosition(state.getInt(securityQuestionKey, -1));
        } else {
            this.securityQuestionSpinner.setSelection(state.getInt(securityQuestionKey, -1));
        }

        super.onRestoreInstanceState(state);

        if (EpdUtils.isEnabled()) {
            return;
        }

        // re-validate the fields after the state is restored
        if (state != null) {
            validateUserNameField(emailField.hasFocus(), emailField, emailLayout);
            validatePasswordField(passwordField.hasFocus(), passwordField, passwordLayout);
            validatePasswordConfirm(passwordConfirmField.hasFocus(), passwordField, passwordConfirmField, passwordConfirmLayout);
        }
    }

    /**
     * -1 means no flipper, that is, single-page mode.
     */
    protected int getFlipperChild() {
        if (viewFlipper != null) {
            return viewFlipper.getDisplayedChild();
        }
        return -1;
    }

    /**
     * The OOBE_MOCK_QUESTIONS extra swaps in the fixed list below; otherwise OobeManager's
     * selected questions are used.
     */
    protected void loadSecurityQuestions() {
        // mock questions when requested by the intent
        boolean useMockups = getIntent().getBooleanExtra("OOBE_MOCK_QUESTIONS", false);
        SecurityQuestion[] questions = useMockups ? getMockSecurityQuestions() : OobeManager.getInstance().getSelectedItems();

        setupSecurityQuestions(questions);
    }

    /**
     * Eight fixed questions with ids 10 to 17, used only when the intent requests mocks.
     */
    private SecurityQuestion[] getMockSecurityQuestions() {
        return new SecurityQuestion[]{

                new SecurityQuestion(10, "Must they always know everything?"),
                new SecurityQuestion(11, "Have you told anyone at headquarters about this?"),
                new SecurityQuestion(12, "Is this your first time doing this?"),
                new SecurityQuestion(13, "How long before they find out?"),
                new SecurityQuestion(14, "Will he arrive before the trap is set?"),
                new SecurityQuestion(15, "What is the likelihood of this entire thing going wrong?"),
                new SecurityQuestion(16, "Who ordered them to give the greenlight?"),
                new SecurityQuestion(17, "Can we go back to the way things were?")
        };
    }

    /**
     * False for both a null and an empty array, so onCreate finishes in either case.
     */
    protected boolean hasSecurityQuestions() {
        SecurityQuestion[] questions = OobeManager.getInstance().getSelectedItems();
        return questions != null && questions.length != 0;
    }

    /**
     * TextUtils.equals treats two empty strings as equal, so emptiness is checked separately in
     * isSecondStepInvalid.
     */
    private boolean passwordsMatch() {
        return TextUtils.equals(getPassword(), getPasswordConfirm());
    }

    private boolean isPasswordValid() {
        String password = getPassword();
        return OobeValidator.isValidPassword(password);
    }

    private boolean isEmailInvalid() {
        String email = getEmailText();
        return OobeValidator.isInvalidEmail(email);
    }

    /**
     * Short-circuits in order; for example, first "Ann", last "Lee" and email "ann@" are invalid
     * only if OobeValidator.isInvalidEmail rejects "ann@".
     */
    private boolean isFirstStepInvalid() {
        return TextUtils.isEmpty(getFirstNameText())
                || TextUtils.isEmpty(getLastNameText())
                || TextUtils.isEmpty(getEmailText())
                || isEmailInvalid();
    }

    /**
     * Any empty password, confirmation or answer, an invalid or mismatched password, or question
     * id -1 (none chosen in the picker) makes step two invalid.
     */
    private boolean isSecondStepInvalid() {
        return TextUtils.isEmpty(getPassword())
                || TextUtils.isEmpty(getPasswordConfirm())
                || !isPasswordValid()
                || TextUtils.isEmpty(getSecurityAnswer())
                || !passwordsMatch()
                || getSelectedQuestionId() == -1;
    }

    /**
     * The trimmed email text is checked here. Dismissing the hint dialog refocuses the email
     * field on the first step.
     */
    private void onNextClicked(View view) {
        if (OobeValidator.isInvalidEmail(getEmailText())) {
            DialogHelper.showTitledMessage(this, null, this.getResources().getString(StringResources.user_name_note_hint), new DismissFocusListener(emailField, firstStepRunnable));
        } else {
            // With a valid email the form moves on; names are not re-checked here because Next is
            // disabled while they are empty.
            showSecondStep();
        }
    }

    /**
     * The terms dialog stands between Submit and the request until it has been accepted once.
     */
    private void onSubmitRequested() {
        if (!termsAccepted) {
            showTermsDialog();
        } else {
            startLoginFlow();
        }
    }

    /**
     * The dialog view, linked legal text and buttons are built once; later calls only show it and
     * reapply the width from the dimension resource.
     */
    private void showTermsDialog() {
        if (legalDialog == null) {
            View view = LayoutInflater.from(this).inflate(LayoutRes2.o_register_user_create_legal, null);
            TextView messageView = (TextView) view.findViewById(android.R.id.message);

            // Both buttons share this listener; only Accept sets termsAccepted, so Cancel leaves
            // the next Submit showing the dialog again.
            DialogInterface.OnClickListener buttonClick = (dialog, which) -> onTermsDialogResult(dialog, which);

            final NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this);
            // neutral highlight color for the tapped links
            messageView.setHighlightColor(ContextCompat.getColor(this, android.R.color.white));
            LegalTerm.configureTextViewWithLinks(this, messageView, StringResources.legal_blurb_template_create, OobeManager.getTermsList());
            builder.setTitle5(StringResources.terms_of_service_title);
            builder.setNegativeButton(StringResources.accept, buttonClick);
            builder.setPositiveButton(StringResources.cancel_label, buttonClick);
            builder.setCancelable(false);
            builder.setView2(view);
            legalDialog = builder.create();
            // keep the soft keyboard visible while the dialog is shown
            legalDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        legalDialog.show();

        OobeUtils.setDialogWidth(legalDialog, getResources().getDimensionPixelSize(DimensionIds.oobe_register_create_legal_dialog_width));
    }

    /**
     * On Accept the flag is stored before starting login, so a later resubmit skips the dialog.
     */
    private void onTermsDialogResult(DialogInterface dialog, int result) {

        // Accept sits in the negative slot, as the app's dialogs place their confirming action.
        if (result == DialogInterface.BUTTON_NEGATIVE) {
            termsAccepted = true;
            startLoginFlow();
        }
    }

    @Override
    public void onDeclined(String calledFragment) {
        if ("need_help_dialog".equals(calledFragment)) {
            LegalTerm.launchLegalTerms(this, LegalTerm.FAQ);
        }
    }

    /**
     * False before the dialog has ever been built.
     */
    protected boolean isTermsDialogShowing() {
        if (legalDialog == null) {
            return false;
        }
        return legalDialog.isShowing();
    }

    @Override
    protected void onLoginResult(AuthResponse response) {
        if (response.isSuccess()) {
            onAccountCreated(pendingAccountId);
        } else {
            reportCreateError(response);
        }
    }

    @Override
    protected void onLoginFailed() {
        creditCardDialog = OobeUtils.prepareEpdRefresh(this, creditCardDialog);
    }

    @Override
    protected void onBeforeLogin() {
        creditCardDialog = OobeUtils.applyEpdRefresh(this, this.getString(StringResources.title_credit_card_A), creditCardDialog);
    }

    /**
     * Marks the login status as failed when the identity provider is one of the two social
     * providers, otherwise the sign-up status. For example, code "AD1142" maps to EMAIL_IN_USE and
     * shows its own dialog, while "AD1101" maps to EMAIL_BAD and goes through DialogHelper with a
     * local message and email refocus. Unmatched codes fall through to handleUnexpectedError.
     */
    protected void reportCreateError(AuthResponse response) {
        if (LaunchUtils.getIdentityProvider(NookApplication.getContext()).equals("Facebook") || LaunchUtils.getIdentityProvider(NookApplication.getContext()).equals("Google")) {
            AnalyticsManager.getSigninData().loginStatus = "FAILED";
        } else {
            AnalyticsManager.getSigninData().signupStatus = "FAILED";
        }


        ServerErrorKind kind = ServerErrorKind.identifyFromArs(response);
        if (kind != null) {
            String customMessage = response.getMessage();
            NookAlertDialog gsonDialog = kind.getAlertDialogOrNull(this, customMessage);
            // getCustomerMessageOrNull is called here for the log and again for the dialog, so it
            // must return the same text both times.
            Log.d("Oobe", "reportErrorResult: Account creation error, " + response.getErrorCode() + ", " + kind.getCustomerMessageOrNull(this, response));
            if (gsonDialog != null) {
                ViewUtils.showDialog(this, gsonDialog);
            } else {
                DialogHelper.showErrorDialog(this, null, kind.getCustomerMessageOrNull(this, response), response.getErrorCode(), kind.getDismissListenerOrNull(this));
            }
            // Re-arms the EPD refresh after a known error, so a corrected resubmit works as the
            // first attempt did.
            onLoginFailed();
            return;
        }
        handleUnexpectedError(response);
    }

    /**
     * Wraps the response as a remote account-creation problem. Recoverable errors open an
     * error-dialog activity with request code 1000, which requires the error code to parse as an
     * int. Others mark sign-up as failed and go to OobeManager.handleError.
     */
    private void handleUnexpectedError(AuthResponse response) {
        RegistrationError error = new RegistrationError(RegistrationError.RegistrationErrorCode.USER_REGISTRATION__ACCOUNT_CREATE_REMOTE_PROBLEM, new CloudSourceAdapter(response));

        if (error.isRecoverable()) {
            Log.d("Oobe", "ORegisterUserCreate: Account creation failed due to network problem");
            int errorCode = Integer.parseInt(response.getErrorCode());
            Intent intent = LaunchUtils.createErrorDialogIntent(null, null, errorCode, response.getErrorCode(), null);
            OobeUtils.startIntentActivityForResult(this, false, intent, 1000);
        } else {
            Log.d("Oobe", "ORegisterUserCreate: Account creation failed due to unexpected problem");
            AnalyticsManager.getSigninData().signupStatus = "FAILED";
            OobeManager.getInstance().handleError(this, error);
        }
    }

    /**
     * A social identity provider means the user was signed in to an existing account; otherwise
     * analytics record a new account and OobeManager receives identityProviderName before showing
     * the created result.
     */
    protected void onAccountCreated(String identityProviderName) {
        if (LaunchUtils.getIdentityProvider(NookApplication.getContext()).equals("Facebook") || LaunchUtils.getIdentityProvider(NookApplication.getContext()).equals("Google")) {
            showOobeResult(OobeManager.RegistrationResult.SUCCESS_LOGGED_IN_TO_EXISTING_ACCOUNT);
        } else {
            AnalyticsManager.getSigninData().signupStatus = "SUCCESS";
            AnalyticsManager.reportSignin();
            OobeManager.getInstance().setGender(identityProviderName);
            showOobeResult(OobeManager.RegistrationResult.SUCCESS_ACCOUNT_CREATED);
        }
    }

    @Override
    protected String getPendingMessage() {
        String result;

        if (dontValidate) {
            return null;
        }

        result = OobeValidator.validateFirstName(this, getFirstNameText());
        if (result != null) {
            showFirstStep();
            firstNameField.requestFocus();
            return result;
        }

        result = OobeValidator.validateLastName(this, getLastNameText());
        if (result != null) {
            showFirstStep();
            lastNameField.requestFocus();
            return result;
        }

        result = OobeValidator.validateCreateEmailAndPassword(this, getEmailText(), getPassword());
        if (result != null) {
            showFirstStep();
            emailField.requestFocus();
            return result;
        }
        result = OobeValidator.validateConfirmPassword(this, getPassword(), getPasswordConfirm());

        if (result != null) {
            showSecondStep();
            passwordField.requestFocus();
            return result;
        }

        result = OobeValidator.validateSecurityQuestion(this, getSelectedQuestionId());
        if (result != null) {
            showSecondStep();
            securityAnswerField.requestFocus();
            return result;
        }
        result = OobeValidator.validateSecurityAnswer(this, getSecurityAnswer());
        if (result != null) {
            showSecondStep();
            securityAnswerField.requestFocus();
            return result;
        }
        return null;
    }

    /**
     * Must run after the text fields are found in initViews, because it computes the initial Next
     * and Submit states from their contents. EPD mode uses the picker, whose selection callback
     * refreshes Submit; otherwise a spinner is filled with the question texts in array order.
     */
    protected void setupSecurityQuestions(SecurityQuestion[] list) {
        securityAnswerField = findViewById(ViewIds.security_answer);
        if (EpdUtils.isEnabled()) {
            securityQuestionPicker = findViewById(ViewIds.spinner_security_question);
            securityQuestionPicker.setOnClickListener(v -> securityAnswerField.requestFocus());
            securityQuestionPicker.setModel(list);
            securityQuestionPicker.setOnSecurityQuestionSelectedListener(enabled -> refreshSubmitButtonState());
        } else {
            securityQuestionSpinner = findViewById(ViewIds.spinner_security_question);
            ArrayList<String> menuList = new ArrayList();
            for (int i = 0; i < list.length; i++) {
                menuList.add(list[i].question);
            }
            // Dropdown rows always use the focus color; in the closed spinner, position 0 keeps
            // the layout's own color and later positions switch to the focus color.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, LayoutRes2.security_question_spinner_item, menuList) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    Log.e("####", "getDropDownView ");
                    ((TextView) v).setTextColor(ContextCompat.getColor(ORegisterUserCreate.this, ColorRes.color_text_focus));
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    Log.e("####", "getView ");
                    if (position > 0) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(ORegisterUserCreate.this, ColorRes.color_text_focus));
                    }
                    return v;
                }

            };
            securityQuestionSpinner.setAdapter(dataAdapter);
            securityQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(ORegisterUserCreate.this, ColorRes.color_text_focus));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
            // Set after the anonymous listener above, so this one ends up receiving selection
            // events.
            questionSelectionListener = new SecurityQuestionSelectionListener();
            securityQuestionSpinner.setOnItemSelectedListener(questionSelectionListener);
        }

        // Next and Submit are optional in the layout; their initial enabled state is computed as
        // they are found.
        View btnNext = findViewById(ViewIds.btnNext);
        if (btnNext != null) {
            nextButton = btnNext;
            refreshNextButtonState();
            btnNext.setOnClickListener(view -> onNextClicked(view));
        }

        View btnSubmit = findViewById(ViewIds.btnSubmit);
        if (btnSubmit != null) {
            submitButton = btnSubmit;
            refreshSubmitButtonState();
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubmitRequested();
                }
            });
        }

        // Cancel follows the back path, including the confirmation dialog outside EPD mode.
        View btnCancel = this.findViewById(ViewIds.btnCancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }

            });
        }
    }

    /**
     * Choosing any entry past position 0 moves focus to the answer field; position 0 leaves focus
     * where it is.
     */
    public class SecurityQuestionSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
                securityAnswerField.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * The presence of the ViewFlipper decides the mode: the step runnables and the Next watcher
     * exist only in two-step mode, while the Submit watcher is always created. Fields are found
     * before loadSecurityQuestions, which reads them when it sets the button states.
     */
    private void initViews() {
        if ((viewFlipper = this.findViewById(ViewIds.view_flipper)) != null) {
            firstStepRunnable = new Runnable() {
                @Override
                public void run() {
                    showFirstStep();
                }
            };
            secondStepRunnable = new Runnable() {
                @Override
                public void run() {
                    showSecondStep();
                }
            };
            nextButtonWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    refreshNextButtonState();
                }
            };

        }
        submitButtonWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshSubmitButtonState();
            }
        };
        // Later passed to onAccountCreated when the login result succeeds.
        pendingAccountId = "O";
        emailField = findViewById(ViewIds.idCreateAccountEmail);
        firstNameField = findViewById(ViewIds.idCreateAccountFirstName);
        lastNameField = findViewById(ViewIds.idCreateAccountLastName);
        passwordField = findViewById(ViewIds.idCreateAccountPassword);
        passwordConfirmField = findViewById(ViewIds.idCreateAccountPasswordConfirm);
        scrollView = findViewById(ViewIds.scroll_view);
        // The scroll view takes initial focus instead of a text field, and its scroll listener
        // drives onScrollStateChanged.
        if (scrollView != null) {
            scrollView.requestFocus();
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    onScrollStateChanged(oldScrollY);
                }
            });
        }

        // Intent extras used for testing the flow: skip the network call, or skip client-side
        // validation.
        fakeSubmit = getIntent().getBooleanExtra("OOBE_FAKE_SUBMIT", false);
        dontValidate = getIntent().getBooleanExtra("OOBE_DONT_VALIDATE", false);

        loadSecurityQuestions();

        // Outside EPD mode the inline-validation layouts and focus listeners are wired up, along
        // with the social sign-in and help controls.
        if (!EpdUtils.isEnabled()) {
            emailLayout = findViewById(ViewIds.idCreateAccountEmailLayout);
            passwordLayout = findViewById(ViewIds.idCreateAccountPasswordLayout);
            passwordConfirmLayout = findViewById(ViewIds.idCreateAccountPasswordConfirmLayout);
            emailField.setOnFocusChangeListener(this);
            passwordField.setOnFocusChangeListener(this);
            passwordConfirmField.setOnFocusChangeListener(this);
            securityAnswerField.setOnFocusChangeListener(this);

            facebookButton = findViewById(ViewIds.facebook_text_view);
            googleButton = findViewById(ViewIds.google_text_view);
            appleButton = findViewById(ViewIds.apple_text_view);
            final View needHelpLink = findViewById(ViewIds.need_help_link);
            final View socialLoginDisabledLink = findViewById(ViewIds.social_login_disabled_link);

            // With feature 52 present the social buttons and help link get click handlers; without
            // it they are hidden along with the social-login-disabled link.
            if (NookApplication.hasFeature(52)) {
                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFacebookLogin();
                    }
                });

                googleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGooglePlusLogin();
                    }
                });

                appleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAppleLogin();
                    }
                });

                needHelpLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelpDialogContent();
                    }
                });

            } else {
                facebookButton.setVisibility(View.GONE);
                googleButton.setVisibility(View.GONE);
                appleButton.setVisibility(View.GONE);
                needHelpLink.setVisibility(View.GONE);
                socialLoginDisabledLink.setVisibility(View.GONE);
                socialLoginDisabledLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProvidersUnavailable();
                    }
                });
            }
        }

        // Looked up in every mode because the confirmation field's focus listener is set in every
        // mode, and validatePasswordConfirm writes to this layout.
        passwordConfirmLayout = findViewById(ViewIds.idCreateAccountPasswordConfirmLayout);
        passwordConfirmField.setOnFocusChangeListener(this);
        // IME Next on the confirmation field opens the question picker or spinner; returning false
        // lets the default Next handling run as well.
        passwordConfirmField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (EpdUtils.isEnabled()) {
                        securityQuestionPicker.performClick();
                    } else {
                        securityQuestionSpinner.performClick();
                    }
                }
                return false;
            }
        });


        // Each first-step field gets exactly one watcher, chosen by mode.
        if (nextButtonWatcher != null) {
            // two-step flipper mode
            emailField.addTextChangedListener(nextButtonWatcher);
            firstNameField.addTextChangedListener(nextButtonWatcher);
            lastNameField.addTextChangedListener(nextButtonWatcher);
        } else {
            // single page mode
            emailField.addTextChangedListener(submitButtonWatcher);
            firstNameField.addTextChangedListener(submitButtonWatcher);
            lastNameField.addTextChangedListener(submitButtonWatcher);
        }

        // Second-step fields always refresh Submit, in both modes.
        passwordField.addTextChangedListener(submitButtonWatcher);
        passwordConfirmField.addTextChangedListener(submitButtonWatcher);
        securityAnswerField.addTextChangedListener(submitButtonWatcher);
    }
}
