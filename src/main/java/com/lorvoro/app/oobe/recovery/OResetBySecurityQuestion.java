/*
 * Resets a password through a security question. onCreate shows the question and three fields and
 * starts binding to the cloud request service, whose client arrives later in
 * onServiceConnectedBnCloudRequestSvc. Submitting validates the fields and then runs a
 * PasswordResetRequest through that client. The request shows a working dialog while it runs,
 * reports a failure in an error dialog, and on a response hands the email and new password back to
 * the caller; onDestroy releases the client.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.app.oobe.OobeValidator;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import app.resources4.StringResources;
import style.NookStyle;

/**
 * Resets the password of the account named by the "email" extra once the user answers its
 * security question (the "security_question" extra) and gives a new password twice. On success it
 * returns RESULT_OK with "email" and "password" for the caller to sign in with; Back cancels.
 */
public class OResetBySecurityQuestion extends Activity implements BnCloudRequestClient.ServiceListener {

    private EditText answerEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private BnCloudRequestClient cloudRequestService;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        // Read once here; PasswordResetRequest reads this field when it builds the request.
        email = getIntent().getStringExtra("email");

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView question = new TextView(this);
        question.setText(getIntent().getStringExtra("security_question"));
        answerEdit = new EditText(this);
        answerEdit.setHint(StringResources.security_answer_hint);
        passwordEdit = new EditText(this);
        passwordEdit.setHint(StringResources.field_hint_create_password);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmEdit = new EditText(this);
        confirmEdit.setHint(StringResources.field_hint_create_password_confirm);
        confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button submit = new Button(this);
        submit.setText(StringResources.answer_security_question_button);
        submit.setOnClickListener(v -> submit());
        form.addView(question);
        form.addView(answerEdit);
        form.addView(passwordEdit);
        form.addView(confirmEdit);
        form.addView(submit);
        setContentView(form);

        try {
            // The client comes back through the listener callback, not from this call. If binding
            // fails, the form still shows but submitting sends nothing.
            BnCloudRequestClient.connect(this, this);
        } catch (BnCloudServiceException e) {
            Log.e("OResetBySecurityQuestion", "cloud service not bound", e);
        }
    }

    /** The first field that fails its check gets the message and the focus; nothing is sent then. */
    private void submit() {
        // The answer is trimmed both here and when sent, while the passwords are used exactly as
        // typed.
        String message = OobeValidator.validateSecurityAnswer(this, answerEdit.getText().toString().trim());
        EditText failed = answerEdit;
        if (message == null) {
            message = OobeValidator.validateConfirmPassword(this, passwordEdit.getText().toString(),
                    confirmEdit.getText().toString());
            // A failed password check, including a mismatch, marks the password field, not the
            // confirmation field.
            failed = passwordEdit;
        }
        if (message != null) {
            failed.setError(message);
            failed.requestFocus();
            return;
        }
        // Until the service connects, or after onDestroy released it, a valid submit sends nothing
        // and shows no message.
        if (cloudRequestService != null) {
            new PasswordResetRequest(cloudRequestService, answerEdit.getText().toString().trim(),
                    passwordEdit.getText().toString()).execute5();
        }
    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient client) {
        // Stored for submit and released in onDestroy.
        cloudRequestService = client;
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        // Only logged; cloudRequestService keeps the old client.
        Log.d("OResetBySecurityQuestion", "cloud service disconnected");
    }

    @Override
    protected void onDestroy() {
        // Releasing the client ends the binding made in onCreate; the null makes any later submit
        // skip sending.
        if (cloudRequestService != null) {
            cloudRequestService.release();
            cloudRequestService = null;
        }
        super.onDestroy();
    }

    /** The cloud's "PasswordReset" call: the account's email, the answer and the new password. */
    private class PasswordResetRequest extends CloudRequestExecutor<GpbAccount.PasswordResetResponseV1> {
        private final String answer;
        private final String password;
        /**
         * Created in onStarted and cleared in onFinished, so a second onFinished call dismisses
         * nothing.
         */
        private LoadingDialog progressDialog;

        PasswordResetRequest(BnCloudRequestClient client, String answer, String password) {
            super(client);
            this.answer = answer;
            this.password = password;
        }

        @Override
        protected BnCloudRequest createRequest() {
            GpbAccount.PasswordResetRequestV1 request = GpbAccount.PasswordResetRequestV1.newBuilder()
                    .setEmail(email).setSecurityAnswer(answer).setNewPassword(password).build();
            // A GPB payload for the "PasswordReset" call, sent at high priority.
            return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "PasswordReset", 1,
                    request.toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH);
        }

        @Override
        protected GpbAccount.PasswordResetResponseV1 parseResponse(byte[] bytes) throws InvalidProtocolBufferException {
            return GpbAccount.PasswordResetResponseV1.parseFrom(bytes);
        }

        @Override
        protected void onStarted() {
            progressDialog = DialogHelper.createWorkingDialog(OResetBySecurityQuestion.this);
            progressDialog.show();
        }

        @Override
        protected void onFinished() {
            if (progressDialog != null) {
                IntentUtils.dismissLoadingDialog(progressDialog);
                progressDialog = null;
            }
        }

        @Override
        protected void handleError(FailureResult result) {
            // No dialog is shown over an activity that is already finishing, such as after Back.
            if (!isFinishing()) {
                DialogHelper.showErrorDialog(OResetBySecurityQuestion.this,
                        getString(StringResources.error_title), result.getErrorDesc(), result.getErrorCode(), null);
            }
        }

        @Override
        protected void handleResponse(GpbAccount.PasswordResetResponseV1 response) {
            // The response's fields are not read: any parsed response counts as success, and the
            // password the user typed is returned so the caller can sign in with it.
            Intent ret = new Intent();
            ret.putExtra("email", email);
            ret.putExtra("password", password);
            setResult(RESULT_OK, ret);
            finish();
        }
    }
}
