/*
 * Asks the user to enter an email address twice, greeting them with a name and picture passed in
 * the intent, and returns the address as the "missing_email" result. One shared TextWatcher
 * re-runs a check on every edit of either field, and the submit button is enabled only while both
 * fields are non-empty, exactly equal and in valid email format. Inline errors appear when a field
 * loses focus, through listeners registered in onStart, and are recomputed after a state restore.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bn.nook.util.IntentUtils;
import com.google.android.material.textfield.TextInputLayout;

import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeValidator;

import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.social.ImageLoadTask;
import style.NookStyle;

public class OMissingDetailsActivity extends Activity implements View.OnFocusChangeListener {


    private TextView greetingView;
    private ImageView userIconView;
    private EditText emailEdit;
    private EditText confirmEmailEdit;
    private TextInputLayout emailLayout;
    private TextInputLayout confirmEmailLayout;
    private Button submitButton;

    /**
     * One watcher serves both fields, so an edit in either one re-runs the same submit check.
     */
    private TextWatcher textWatcher;




    private void validateConfirmEmail(boolean hasFocus, EditText emailEdit, EditText confirmEmailEdit, TextInputLayout confirmEmailLayout) {
        if (!hasFocus && !emailEdit.getText().toString().equals(confirmEmailEdit.getText().toString())) {
            confirmEmailLayout.setError(getResources().getString(StringResources.username_note_hint2));
            confirmEmailLayout.setErrorEnabled(true);
        } else {
            confirmEmailLayout.setError(null);
            confirmEmailLayout.setErrorEnabled(false);
        }
    }

    private boolean areEmailsValid() {
        // Presence, exact equality and format are checked here. Format uses the same rule as
        // validateEmail.
        return !TextUtils.isEmpty(emailEdit.getText().toString()) &&
               !TextUtils.isEmpty(confirmEmailEdit.getText().toString()) &&
               emailEdit.getText().toString().equals(confirmEmailEdit.getText().toString()) &&
               !OobeValidator.isInvalidEmail(emailEdit.getText().toString());
    }

    private void updateSubmitState() {
        // Guards against calls before submitButton is assigned in onCreate.
        if (submitButton == null) {
            return;
        }
        submitButton.setEnabled(areEmailsValid());
    }
    protected void validateEmail(boolean hasFocus, EditText emailEdit, TextInputLayout emailLayout) {

        String text = emailEdit.getText().toString();

        // An error shows only when the field loses focus with text that fails the format check;
        // focusing the field again hides it so the user can type without it.
        if (!hasFocus && OobeValidator.isInvalidEmail(text)) {
            emailLayout.setError(getResources().getString(StringResources.user_name_note_hint));
            emailLayout.setErrorEnabled(true);
        } else {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The OOBE style is applied before super.onCreate, so it is in place before the content
        // view is set.
        NookStyle.applyOobeStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.missing_details_layout);

        if (OobeManager.isPortraitOnly(this)) {
            IntentUtils.setThemeForScreen(this, 7);
        }

        // Tint the system status bar with the login background color
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.color_login_background));
        }

        // Both extras are optional: a null name skips the greeting and a null URL leaves the icon
        // view untouched.
        String name = getIntent().getStringExtra("name");
        String imageUrl = getIntent().getStringExtra("image_url");

        greetingView = findViewById(ViewIds.user_name_text_view);
        userIconView = findViewById(ViewIds.user_icon_image);

        if(name != null) {
            greetingView.setText(getResources().getString(StringResources.hello_user, name));
        }

        if(imageUrl!= null) {
            ImageLoadTask loadTask = new ImageLoadTask(userIconView);
            loadTask.execute(imageUrl);
        }

        // The back view may not exist in every layout variant, so it is checked for null before
        // its listener is set.
        if(findViewById(ViewIds.oobe_back) != null) {
            findViewById(ViewIds.oobe_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                }

        emailEdit = findViewById(ViewIds.missing_detail_email_edittext);
        emailLayout = findViewById(ViewIds.missing_detail_email_input_layout);
        confirmEmailEdit = findViewById(ViewIds.missing_detail_confirm_email_edittext);
        confirmEmailLayout = findViewById(ViewIds.missing_detail_confirm_email_layout);

        submitButton = findViewById(ViewIds.missing_detail_submit_button);
        // Called once before any typing so the button starts disabled while both fields are empty.
        updateSubmitState();

        submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is enabled only while areEmailsValid holds, so the returned
                        // text has passed presence, match and format checks.
                        Intent i = new Intent();
                        i.putExtra("missing_email", emailEdit.getText().toString());
                        setResult(RESULT_OK, i);
                        finish();
                    }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit of either field, so the button tracks the current
                // pair of texts.
                updateSubmitState();
            }
        };

        emailEdit.addTextChangedListener(textWatcher);
        confirmEmailEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Routes focus changes to the field's validator by view id; views with any other id are
        // ignored.
        int id = view.getId();
        if (id == ViewIds.missing_detail_email_edittext) {
            validateEmail(hasFocus, emailEdit, emailLayout);
        } else if (id == ViewIds.missing_detail_confirm_email_edittext) {
            validateConfirmEmail(hasFocus, emailEdit, confirmEmailEdit, confirmEmailLayout);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-runs both validators on the restored text using current focus, so an unfocused field
        // with invalid or mismatched text shows its error right away.
        if (savedInstanceState != null) {
            validateEmail(emailEdit.hasFocus(), emailEdit, emailLayout);
            validateConfirmEmail(confirmEmailEdit.hasFocus(), emailEdit, confirmEmailEdit, confirmEmailLayout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start; each call replaces the previous listener, so repeated starts do not
        // stack listeners.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                validateEmail(hasFocus, emailEdit, emailLayout);
            }
        });

        confirmEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                validateConfirmEmail(hasFocus, emailEdit, confirmEmailEdit, confirmEmailLayout);
            }
        });
    }
}
