/*
 * Sends a password-reset email request for one address and reports the outcome to the user in
 * dialogs. The constructor counts an attempt, onStarted shows a working dialog and starts an
 * e-paper progress, and onFinished ends both. createRequest builds the protobuf payload and
 * parseResponse decodes the reply. handleResponse records EMAIL_SENT and shows a success alert.
 * handleError opens an error-dialog activity for recoverable failures, or records FAILED and shows
 * an alert. Both handlers do nothing once the activity is finishing.
 */
package com.lorvoro.app.oobe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.usage.AnalyticsManager;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import app.resources4.StringResources;

/**
 * The type argument is the decoded reply that parseResponse returns and handleResponse receives.
 */
public class ForgotPasswordRequest extends CloudRequestExecutor<GpbAccount.PasswordResetEmailResponseV1> {

    private Activity activity;
    private String email;
    /**
     * Set by showProgressDialog and cleared by dismissProgressDialog; it is null while no working
     * dialog is shown, so a second dismiss skips the dismiss step.
     */
    private LoadingDialog progressDialog;

    public ForgotPasswordRequest(final BnCloudRequestClient client, final Activity activity,
            final String email) {
        super(client);
        this.activity = activity;
        this.email = email;
        // The counter goes up when the object is built, not when the request is sent, so each
        // construction counts as one attempt.
        AnalyticsManager.getSigninData().forgotPasswdAttempt++;
    }

    private void dismissProgressDialog() {
        // Schedules the end of the e-paper progress before the dialog closes; the listener this
        // call returns is not kept.
        OobeUtils.prepareEpdRefresh(activity, null);
        if (progressDialog != null) {
            IntentUtils.dismissLoadingDialog(progressDialog);
            progressDialog = null;
        }
    }

    private String getErrorMessage(FailureResult result) {
        // Code AD1006 gets a localized invalid-account text. Any other code uses the server
        // description when the failure has detail, or else a fixed English fallback.
        if (result.getErrorCode().equals("AD1006")) {
            return activity.getString(StringResources.error__forgot_password__AD1006_invalid_account);
        } else if (result.hasDetail()) {
            return result.getErrorDesc();
        } else {
            return "Error resetting password";
        }
    }

    private void showAlertDialog(
            final String title,
            final String message,
            final String positiveButton,
            final String negativeButton,
            final String calledFrom) {
        // The title, texts, button labels and a calledFrom tag reach the fragment only through its
        // arguments bundle; a null negativeButton is stored as null under its key.
        final MessageDialogFragment dialog = new MessageDialogFragment();
        final Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("message", message);
        b.putString("pos_cta_button", positiveButton);
        b.putString("neg_cta_button", negativeButton);
        b.putString("calledFrom", calledFrom);
        dialog.setArguments(b);
        // Not cancelable, so the user has to press a button to close it.
        dialog.setCancelable(false);

        try {
            // Showing commits a fragment transaction, which throws IllegalStateException after the
            // activity has saved its state; in that case the dialog is dropped.
            dialog.show(activity.getFragmentManager(), "AlertDialog");
        } catch (IllegalStateException e) {
            // the dialog can't be shown in the current activity state; skip it
        }
    }

    private void showProgressDialog() {
        // Starts the e-paper progress with an empty description and no focus listener before the
        // working dialog appears.
        OobeUtils.applyEpdRefresh(activity, "", null);
        progressDialog = DialogHelper.createWorkingDialog(activity);
        progressDialog.show();
    }

    @Override
    protected BnCloudRequest createRequest() {
        final GpbAccount.PasswordResetEmailRequestV1 request =
                GpbAccount.PasswordResetEmailRequestV1.newBuilder()
                        .setEmail(email).build();
        // Wraps the serialized protobuf bytes as a GPB payload for the PasswordResetEmail
        // operation at HIGH priority.
        return new BnCloudRequest(
                BnCloudRequest.PayloadFormat.GPB,
                "PasswordResetEmail",
                1,
                request.toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);

    }

    @Override
    protected void onFinished() {
        dismissProgressDialog();
    }

    @Override
    protected void onStarted() {
        showProgressDialog();
    }

    @Override
    protected void handleError(final FailureResult result) {
        // A finishing activity can no longer host dialogs or start activities, so the result is
        // dropped.
        if (activity.isFinishing()) {
            return;
        }
        final String message = getErrorMessage(result);
        // Recoverable failures open the shared error-dialog activity and pass the error code both
        // as an int and as text; the message computed above is used only by the other branch.
        if (result.isRecoverable()) {
            final Intent intent = LaunchUtils.createErrorDialogIntent(null, null, Integer.parseInt(result.getErrorCode()), result.getErrorCode(), null);
            activity.startActivity(intent);
        } else {
            final String title = activity.getResources().getString(StringResources.error_title);
            // FAILED is recorded only for failures that are not recoverable.
            AnalyticsManager.getSigninData().forgotPasswordStatus = "FAILED";
            showAlertDialog(title, message, "OK", null, "ResetByEmail_ErrorResponse");
        }
    }

    @Override
    protected GpbAccount.PasswordResetEmailResponseV1 parseResponse(final byte[] bytes) throws InvalidProtocolBufferException {
        // Throws InvalidProtocolBufferException when the bytes are not a valid response message.
        return GpbAccount.PasswordResetEmailResponseV1.parseFrom(bytes);
    }

    @Override
    protected void handleResponse(final GpbAccount.PasswordResetEmailResponseV1 response) {
        if (activity.isFinishing()) {
            return;
        }
        final String title = activity.getResources().getString(StringResources.email_sent_title);
        final String message = activity.getResources().getString(StringResources.email_sent_message);
        final String buttonText = activity.getResources().getString(StringResources.cta_reset_password_success);
        AnalyticsManager.getSigninData().forgotPasswordStatus = "EMAIL_SENT";
        showAlertDialog(title, message, buttonText, null, "ResetByEmail_SuccessResponse");
    }
}
