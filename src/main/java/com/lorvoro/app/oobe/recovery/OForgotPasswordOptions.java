/*
 * Lets a user recover a password by entering an email and choosing either a reset link by email or
 * a security-question flow. onCreate connects to the cloud request service. requestHelper is
 * created only when that connection arrives, so both request paths return early until then. A
 * security-question request runs through RequestCallback: on success it opens
 * OResetBySecurityQuestion, and on a RESULT_OK from that screen it passes the returned email and
 * password back to its own caller and finishes. Failures show error dialogs, and for code AD1607
 * the dialog's negative button sends a reset email instead. The service is released in onDestroy.
 */
package com.lorvoro.app.oobe.recovery;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.protobuf.GeneratedMessageLite;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.app.oobe.ForgotPasswordRequest;
import com.lorvoro.app.oobe.MessageDialogFragment;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.app.oobe.OobeValidator;
import com.lorvoro.app.profiles.ProfileViewModel;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import auth.UserData;
import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import style.NookStyle;
import app.support.AndroidBug5497Workaround;

import com.bn.cloud.CloudApi.BnCloudServiceException;

import requests.RequestHelper;

/**
 * Implements ServiceListener to receive the cloud client once it connects, and
 * MessageDialogListener to receive the button choice from dialogs shown by showAlertDialog,
 * matched by their calledFrom tag.
 */
public class OForgotPasswordOptions extends BaseAppCompatActivity implements BnCloudRequestClient.ServiceListener, MessageDialogFragment.MessageDialogListener {


    private EditText emailView;
    private TextInputLayout emailLayout;
    private Button resetByEmailButton;
    private Button answerSecurityQuestionButton;

    /**
     * Set in onServiceConnectedBnCloudRequestSvc and nulled by releaseCloudService; requestHelper
     * stays null until the connection arrives, which is what the early returns in the request
     * methods test.
     */
    private BnCloudRequestClient cloudRequestService;
    private RequestHelper requestHelper;

    /**
     * Request codes that pair each started activity with its branch in onActivityResult. The two
     * IBW_REQUEST codes go to checkDeviceRegistration, and a RESULT_OK under either one re-issues
     * the matching request.
     */
    private static final int IBW_REQUEST_RESET_BY_SECURITY_QUESTION = 1020;
    private static final int IBW_REQUEST_GET_SINGLE_SECURITY_QUESTION = 940;
    private static final int OOBE_PURCHASE_PASSWORD_REQUEST = 1010;
    private static final int IBW_RESET_BY_SECURITY_QUESTION = 1030;

    private boolean busy = false;
    /**
     * Created only when the caller passed extra_purchase_password; otherwise it stays null and no
     * profile data is observed.
     */
    private ProfileViewModel profileViewModel;


    /**
     * A new instance is made for each security-question request, so each request owns its own
     * progress dialog from onRequestStarted until dismiss.
     */
    private class RequestCallback implements RequestHelper.ResponseListener {

        LoadingDialog progressDialog;

        private RequestCallback() {
        }

        /**
         * The dialog argument is ignored; this only exists to fit the dismiss-listener shape that
         * DialogHelper.showErrorDialog expects.
         */
        private void clearEmailField(DialogInterface dialogInterface) {
            emailView.setText("");
        }

        @Override
        public void onFailure(FailureResult failureResult) {

            String errorCode = failureResult.getErrorCode();
            String errorMsg = getErrorMessage(failureResult);

            // Navigable failures are expected to carry a purely numeric error code, because
            // Integer.parseInt throws on any other text.
            if (failureResult.isNavigable()) {
                Intent errorIntent = LaunchUtils.createErrorDialogIntent(null, null, Integer.parseInt(failureResult.getErrorCode()), failureResult.getErrorCode(), null);
                startActivity(errorIntent);
            } else if (errorCode.equalsIgnoreCase("AD1607")) {
                showAlertDialog("Oops!", errorMsg, "OK", "EMAIL ME", "ResetBySecurityQuestion_ErrorResponse");

            } else {
                // All other failures get the generic error dialog, and the email field is emptied
                // when that dialog is dismissed.
                DialogHelper.showErrorDialog(OForgotPasswordOptions.this,
                        OForgotPasswordOptions.this.getResources().getString(StringResources.error_title),
                        errorMsg,
                        errorCode,
                        dialog -> clearEmailField(dialog));
            }
        }

        @Override
        public void onRequestStarted() {
            // Prepares the EPD refresh before the working dialog appears; dismiss runs
            // prepareEpdRefresh and removes the dialog.
            OobeUtils.applyEpdRefresh(OForgotPasswordOptions.this, "", null);
            progressDialog = DialogHelper.createWorkingDialog(OForgotPasswordOptions.this);
            progressDialog.show();
        }

        @Override
        public void onSuccess(GeneratedMessageLite result) {

            // The cast assumes getSecurityQuestion always answers with
            // MySecurityQuestionResponseV1; any other message type throws ClassCastException here.
            String securityQuestion = ((GpbAccount.MySecurityQuestionResponseV1) result).getQuestion();
            openSecurityQuestionReset(securityQuestion);
        }

        @Override
        public void dismiss() {
            OobeUtils.prepareEpdRefresh(OForgotPasswordOptions.this, null);
            // The null check plus reset make a second dismiss, or one without a prior
            // onRequestStarted, do nothing to the dialog.
            if (progressDialog != null) {
                IntentUtils.dismissDialog(progressDialog);
                progressDialog = null;
            }
        }
    }

    /**
     * The early exits run in order: no helper yet means the service is not connected. If
     * checkDeviceRegistration returns true, the request is retried later from onActivityResult
     * under IBW_REQUEST_GET_SINGLE_SECURITY_QUESTION. If routeIfNoRestrictions returns true, the
     * request is dropped.
     */
    private void requestSecurityQuestion() {
        if (requestHelper == null) {
            return;
        }
        if (OobeManager.getInstance().checkDeviceRegistration(this, IBW_REQUEST_GET_SINGLE_SECURITY_QUESTION)) {
            return;
        }
        if (OobeManager.getInstance().routeIfNoRestrictions(this)) {
            return;
        }
        String email = emailView.getText().toString().trim();

        requestHelper.getSecurityQuestion(cloudRequestService, email,
                new RequestCallback()).execute5();
    }

    private void requestResetByEmail() {
        if (requestHelper == null) {
            return;
        }
        // Sends only when checkDeviceRegistration returns false. When it returns true, the reset
        // resumes from onActivityResult once a RESULT_OK arrives under
        // IBW_REQUEST_RESET_BY_SECURITY_QUESTION.
        if (!OobeManager.getInstance().checkDeviceRegistration(this, IBW_REQUEST_RESET_BY_SECURITY_QUESTION)) {

            requestHelper.resetByEmail(cloudRequestService,
                    this, emailView.getText().toString().trim()).execute5();
        }
    }

    /**
     * The checks run in priority order. AD1006, compared case-insensitively, always gets the
     * invalid-account text, even when the failure is recoverable. Other recoverable failures show
     * the server's description, and everything else gets the default string.
     */
    private String getErrorMessage(FailureResult failureResult) {

        if ("AD1006".equalsIgnoreCase(failureResult.getErrorCode())) {
            return getString(StringResources.error__forgot_password__AD1006_invalid_account);

        } else if (failureResult.isRecoverable()) {
            return failureResult.getErrorDesc();
        } else {
            return getString(StringResources.error__forgort_password__default__error);
        }
    }

    /**
     * A null info is ignored. An email from the profile replaces whatever the field holds,
     * including an email passed in the intent.
     */
    private void applyPrefilledEmail(UserData info) {
        if (info == null) return;
        if(info.getEmail() != null) {
                emailView.setText(info.getEmail());
                emailView.clearFocus();
        } else {
                emailView.requestFocus();
        }
    }



    /**
     * The purchase-password extra is passed on as-is, including null when absent. The screen's
     * answer comes back to onActivityResult under IBW_RESET_BY_SECURITY_QUESTION.
     */
    private void openSecurityQuestionReset(String securityQuestion) {
        Intent intent = new Intent(OForgotPasswordOptions.this, OResetBySecurityQuestion.class);
        intent.putExtra("email", emailView.getText().toString());
        intent.putExtra("security_question", securityQuestion);

        intent.putExtra("extra_purchase_password", getIntent().getStringExtra("extra_purchase_password"));
        startActivityForResult(intent, IBW_RESET_BY_SECURITY_QUESTION);
    }

    /**
     * The finally block nulls the field even when release throws, so later calls skip the release.
     */
    private void releaseCloudService() {
        if (cloudRequestService != null) {
            try {
                cloudRequestService.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cloudRequestService = null;
            }
        }
    }

    /**
     * Display an alert dialog.
     *
     * @param title      Title to show
     * @param message    A message
     * @param pButton    Positive button
     * @param nButton    Negative button
     * @param calledFrom String to identify caller
     */
    private void showAlertDialog(String title, String message, String pButton, String nButton, String calledFrom) {
        MessageDialogFragment alertDialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("pos_cta_button", pButton);
        args.putString("neg_cta_button", nButton);
        args.putString("calledFrom", calledFrom);
        alertDialog.setArguments(args);
        // Not cancelable, so the dialog can only close through a button, and every close reports
        // its calledFrom tag to onConfirmed or onDeclined.
        alertDialog.setCancelable(false);
        try {
            alertDialog.show(getFragmentManager(), "AlertDialog");
        } catch (IllegalStateException e) {
            // the dialog cannot be shown once the state has been saved
        }

    }

    @Override
    public void onDeclined(String  calledFrom) {
        // Only the AD1607 tag acts here. It uses the field's untrimmed text and the connected
        // cloudRequestService.
        if(calledFrom.equals("ResetBySecurityQuestion_ErrorResponse")) {
            // user wants to send a reset by email
            new ForgotPasswordRequest(cloudRequestService, this, emailView.getText().toString()).execute5();
        }
    }

        /**
         * Empties the field and then hides any error, leaving the layout in its clean state.
         */
        public void clearEmailError() {
            emailView.setText("");
            updateEmailError(true);
        }

    protected void updateEmailError(boolean isValid) {
        if (isValid) {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        } else {
            // The typed text is erased before the hint error is shown, so an invalid entry is
            // never left in the field.
            emailView.setText("");
            emailLayout.setError(getResources().getString(StringResources.user_name_note_hint));
            emailLayout.setErrorEnabled(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A purchase-password result is handled the same way as a finished registration check: on
        // RESULT_OK the security-question request is re-run.
        if (requestCode == IBW_REQUEST_GET_SINGLE_SECURITY_QUESTION
                || requestCode == OOBE_PURCHASE_PASSWORD_REQUEST) {
            if (resultCode == RESULT_OK) {
                requestSecurityQuestion();
            }
        } else if (requestCode == IBW_REQUEST_RESET_BY_SECURITY_QUESTION) {
            if (resultCode == RESULT_OK) {
                // Re-issues the email reset after the registration check succeeded, without
                // passing through requestResetByEmail's checks again.
                requestHelper.resetByEmail(cloudRequestService,
                        this, emailView.getText().toString()).execute5();
            }

        } else if (requestCode ==IBW_RESET_BY_SECURITY_QUESTION) {
            // Forwards the email and password returned by OResetBySecurityQuestion to this
            // screen's caller.
            if (resultCode == RESULT_OK) {
                Intent ret = new Intent();
                ret.putExtra("email", data.getStringExtra("email"));
                ret.putExtra("password", data.getStringExtra("password"));
                setResult(RESULT_OK, ret);
                finish();
            } else {
                // Any non-OK result from the reset screen also cancels this screen, so the caller
                // sees RESULT_CANCELED.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so it takes effect before any views are
        // created.
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);

        if (OobeManager.isPortraitOnly(this)) {
            IntentUtils.setThemeForScreen(this, 7);
        } else {
            IntentUtils.setThemeForScreen(this, 14);
        }

        setContentView(LayoutRes2.forgot_password_layout);

        // The status-bar tint is applied only up to Android 14 (API 34).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.color_login_background));
        }

        // With EPD enabled, an up arrow is shown and handled in onOptionsItemSelected; otherwise
        // AndroidBug5497Workaround is installed instead.
        if (EpdUtils.isEnabled()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            AndroidBug5497Workaround.install(this);
        }

        String userName = getIntent().getStringExtra("email");

        emailView = findViewById(ViewIds.email_view);
        // A missing or empty email extra leaves the field empty and focused; a given email is
        // filled in and focus is cleared.
        if (userName != null && !userName.isEmpty()) {
            emailView.setText(userName);
            emailView.clearFocus();
        } else {
            emailView.requestFocus();
        }

        /*
         * Resetting the purchase password prefills the email from the profile
         */
        if (getIntent().getStringExtra("extra_purchase_password") != null) {
            // The observer can run after the intent email was filled in above, and
            // applyPrefilledEmail then overwrites it.
            profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
            profileViewModel.getAccountInfo().observe(this, info -> applyPrefilledEmail(info));
        }


        emailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Regaining focus hides any error left by a failed button press, which had also
                // emptied the field.
                if (hasFocus) {
                    updateEmailError(true);
                }
            }
        });

        Log.d("BondingBox", emailLayout + " OnCreate");
        // updateEmailError depends on this field, so it must be assigned before any button click
        // or later focus change calls that method.
        emailLayout = findViewById(ViewIds.email_view_layout);

        resetByEmailButton = findViewById(ViewIds.reset_by_email_button);

        // Both buttons validate the untrimmed text the same way. An invalid address empties the
        // field and shows the hint error instead of sending a request.
        resetByEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email = emailView.getText().toString();
                if (OobeValidator.isInvalidEmail(email)) {
                    updateEmailError(false);
                } else {
                    requestResetByEmail();
                }
            }
        });

        answerSecurityQuestionButton = findViewById(ViewIds.answer_security_question_button);

        answerSecurityQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email = emailView.getText().toString();
                if (OobeValidator.isInvalidEmail(email)) {
                    updateEmailError(false);
                } else {
                    requestSecurityQuestion();
                }
            }
        });

        try {
            // The client arrives asynchronously in onServiceConnectedBnCloudRequestSvc. If connect
            // throws, the failure is only logged, requestHelper stays null, and both request
            // buttons do nothing.
            BnCloudRequestClient.connect(this, this);
        } catch (BnCloudServiceException e) {
            e.printStackTrace();
        }
        AnalyticsManager.getInstance().tagScreen(this, AnalyticsTypes.ScreenType.FORGOT_PASSWORD);
        Log.d("BondingBox", "OnCreate");
    }

    @Override
    protected void onDestroy() {
        // Releases the cloud client before the activity is torn down, so no later callback uses a
        // released client.
        releaseCloudService();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled in EPD mode the same way as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any placeholder text on the email layout is removed each time the screen resumes.
        if (emailLayout.getPlaceholderText() != null) {
            emailLayout.setPlaceholderText(null);
        }
    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestClient) {
        Log.d("OForgotPasswordOptions", "onServiceConnectedBnCloudRequestSvc: " + bnCloudRequestClient);
        // Storing the client and creating the helper is what enables both request paths.
        cloudRequestService = bnCloudRequestClient;
        requestHelper = RequestHelper.Companion.create(this);
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        // A disconnect is only logged; cloudRequestService and requestHelper keep their previous
        // values.
        Log.d("OForgotPasswordOptions", "bnCloudRequestHandlerFailure");
    }

    /**
     * React to click from the alert dialog.
     *
     * @param calledFrom String to identify who called the dialog.
     */
    @Override
    public void onConfirmed(String calledFrom) {
        // The ResetByEmail tags come from dialogs that showAlertDialog is not called with in this
        // class. An error clears the field and its error, and a success closes the screen.
        if (calledFrom.equals("ResetByEmail_ErrorResponse"))
            clearEmailError();
        else if (calledFrom.equals("ResetByEmail_SuccessResponse"))
            finish();
    }
}
