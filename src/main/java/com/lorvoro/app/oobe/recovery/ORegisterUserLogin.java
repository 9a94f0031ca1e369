package com.lorvoro.app.oobe.recovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.cloud2.DialogHelper;
import app.resources4.StringResources;
import auth.AuthResponse;
import auth.AuthenticationManager;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeValidator;
import com.lorvoro.app.oobe.RegisterUserInputActivity;
import style.NookStyle;

/**
 * The sign-in screen of the OOBE flow: an existing account's email and password. OobeManager
 * starts it with the email to prefill under "credentialsPrepopulate"; a successful sign-in goes
 * back to OobeManager as a login to an existing account.
 */
public class ORegisterUserLogin extends RegisterUserInputActivity {
    private EditText emailEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        emailEdit = new EditText(this);
        emailEdit.setHint(StringResources.field_hint_login_username);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEdit.setText(getIntent().getStringExtra("credentialsPrepopulate"));
        passwordEdit = new EditText(this);
        passwordEdit.setHint(StringResources.field_hint_login_password);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(this);
        signIn.setText(StringResources.nook_globalnav_title_item_sign_in);
        signIn.setOnClickListener(v -> startLoginFlow());
        Button forgotPassword = new Button(this);
        forgotPassword.setText(StringResources.forgot_password_title);
        forgotPassword.setOnClickListener(v -> startActivity(new Intent(this, OForgotPasswordOptions.class)));
        form.addView(emailEdit);
        form.addView(passwordEdit);
        form.addView(signIn);
        form.addView(forgotPassword);
        setContentView(form);
    }

    /** The first field that fails its check gets the focus; null when both are valid. */
    @Override
    protected String getPendingMessage() {
        String message = OobeValidator.validateLoginEmail(this, emailEdit.getText().toString());
        if (message != null) {
            emailEdit.requestFocus();
            return message;
        }
        message = OobeValidator.validateLoginPassword(this, passwordEdit.getText().toString());
        if (message != null) {
            passwordEdit.requestFocus();
        }
        return message;
    }

    /**
     * Sends the account name and password to the cloud's authentication request (the auth
     * manager's resetPassword call, which runs AuthenticateRequest with them). The answer comes
     * back through onLoginResult.
     */
    @Override
    protected boolean isRegistrationPending() {
        AuthenticationManager.create(this).resetPassword(new ResultRetryListener(),
                emailEdit.getText().toString().trim(), passwordEdit.getText().toString());
        return true;
    }

    @Override
    protected void onLoginResult(AuthResponse response) {
        if (response.isSuccess()) {
            showOobeResult(OobeManager.RegistrationResult.SUCCESS_LOGGED_IN_TO_EXISTING_ACCOUNT);
        } else {
            DialogHelper.showErrorMessage(this, response.getMessage());
            onLoginFailed();
        }
    }
}
