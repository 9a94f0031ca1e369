/*
 * Lets the user resolve an email that already has other sign-in methods, either by typing a
 * password or by picking one of the conflicting social providers. onCreate reads the name,
 * picture, email and one or two provider names from the launching intent. It shows only the
 * provider buttons that match those names and enables submit only while the password field holds
 * text. Every choice ends the activity with RESULT_OK and an intent whose isBNChallenge flag tells
 * the caller whether to read a password or a provider name.
 */
package com.lorvoro.app.oobe.recovery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.usage.AnalyticsManager;

import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.social.ImageLoadTask;
import style.NookStyle;

public class OMultipleExistingAccounts extends AppCompatActivity {

    /**
     * Enabled only while passwordField is non-empty; updateSubmitEnabled keeps it in step with
     * each edit.
     */
    private Button submitButton;
    private EditText passwordField;
    /**
     * The three provider buttons are either hidden or given a click listener in onCreate,
     * depending on which providers the intent names; a hidden button never gets a listener.
     */
    private FrameLayout facebookButton;
    private FrameLayout googleButton;
    private FrameLayout appleButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it sets is in effect before
        // the layout is inflated.
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.existing_multiple_accounts);

        if (OobeManager.isPortraitOnly(this)) IntentUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The status bar tint is applied only up to API 34 (UPSIDE_DOWN_CAKE); newer releases skip
        // it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.color_login_background));
        }

        // Any of these extras may be absent: name, image and email are null-checked below, while
        // the provider values only steer which buttons are shown.
        String name = getIntent().getStringExtra("name");
        String imageUrl = getIntent().getStringExtra("image_url");
        String conflictingEmail = getIntent().getStringExtra("conflicting_email");
        String conflictingProvider1 = getIntent().getStringExtra("conflicting_provider1");
        String confiictingProvider2 = getIntent().getStringExtra("conflicting_provider2");
        TextView userTextView = findViewById(ViewIds.user_name_text_view);
        ImageView imageView = findViewById(ViewIds.user_icon_image);

        if (name != null) {
            userTextView.setText(getResources().getString(StringResources.hello_user, name));
        }

        if (imageUrl != null) {
            new ImageLoadTask(imageView).execute(imageUrl);
        }

        facebookButton = findViewById(ViewIds.existing_facebook_account_submit_button);
        googleButton = findViewById(ViewIds.existing_google_account_submit_button);
        appleButton = findViewById(ViewIds.existing_apple_account_submit_button);

        // With one provider, only its button is kept, and anything not recognised as Google or
        // Facebook falls to Apple. With two, the Google+Facebook and Google+Apple pairs are
        // tested, and any other pair shows Facebook and Apple; for example (apple, facebook) hides
        // Google.
        if (confiictingProvider2 == null) {
            if (OobeUtils.isGooglePlus(conflictingProvider1)) {
                hideFacebookButton();
                hideAppleButton();
                setupGoogleButton();
            } else if (OobeUtils.isFacebook(conflictingProvider1)) {
                hideGoogleButton();
                hideAppleButton();
                setupFacebookButton();
            } else {
                hideGoogleButton();
                hideFacebookButton();
                setupAppleButton();
            }
        } else if (OobeUtils.isGooglePlusFacebookProviderPair(
                conflictingProvider1, confiictingProvider2)) {
            hideAppleButton();
            setupGoogleButton();
            setupFacebookButton();
        } else if (OobeUtils.isGooglePlusAppleProviderPair(
                conflictingProvider1, confiictingProvider2)) {
            hideFacebookButton();
            setupGoogleButton();
            setupAppleButton();
        } else {
            hideGoogleButton();
            setupFacebookButton();
            setupAppleButton();
        }

        TextView emailText = findViewById(ViewIds.link_user_email_id_text);
        if (conflictingEmail != null) {
            emailText.setText(getResources().getString(StringResources.existing_user_email, conflictingEmail));
        }

        passwordField = findViewById(ViewIds.existing_user_password);

        TextView forgotPasswordText = findViewById(ViewIds.existing_account_forgot_password);
        // Both click listeners capture conflictingEmail, which is null when the extra was missing
        // and is passed on as such.
        forgotPasswordText.setOnClickListener(view -> onForgotPasswordClick(conflictingEmail, view));

        submitButton = findViewById(ViewIds.existing_account_submit_button);
        // Sets the starting state before the watcher is attached, so submit starts disabled unless
        // the field already holds text.
        updateSubmitEnabled();
        submitButton.setOnClickListener(view -> submitBnChallenge(conflictingEmail, view));

        // Only afterTextChanged acts, re-checking the field after every edit so the button follows
        // both typing and clearing.
        final TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        passwordField.addTextChangedListener(passwordWatcher);

    }


    private void hideFacebookButton() {
        facebookButton.setVisibility(View.GONE);
    }

    private void hideGoogleButton() {
        googleButton.setVisibility(View.GONE);
    }

    private void hideAppleButton() {
        appleButton.setVisibility(View.GONE);
    }

    private void onForgotPasswordClick(final String email, final View view) {
        // Handle forgot password button click
        AnalyticsManager.getSigninData().forgotPasswordStatus = "ABANDONED";
        final Intent intent = new Intent(this, OForgotPasswordOptions.class);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    /**
     * Returns the typed password and the conflicting email with isBNChallenge true. It is
     * reachable only while the password is non-empty, because the button is disabled otherwise.
     */
    private void submitBnChallenge(final String email, final View view) {
        final Intent intent = new Intent();
        intent.putExtra("isBNChallenge", true);
        intent.putExtra("conflicting_email", email);
        intent.putExtra("password", passwordField.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onFacebookClick(final View view) {
        finishWithProvider("facebook");
    }

    private void onGoogleClick(final View view) {
        finishWithProvider("googleplus");
    }

    private void onAppleClick(final View view) {
        finishWithProvider("apple");
    }

    private void setupFacebookButton() {
        facebookButton.setOnClickListener(this::onFacebookClick);
    }

    private void setupGoogleButton() {
        googleButton.setOnClickListener(this::onGoogleClick);
    }

    private void setupAppleButton() {
        appleButton.setOnClickListener(this::onAppleClick);
    }

    /**
     * Shared result for the three provider buttons: isBNChallenge false plus the provider key,
     * which is one of facebook, googleplus or apple.
     */
    private void finishWithProvider(final String provider) {
        final Intent intent = new Intent();
        intent.putExtra("isBNChallenge", false);
        intent.putExtra("conflicting_provider", provider);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isPasswordFilled() {
        return !TextUtils.isEmpty(passwordField.getText().toString());
    }

    private void updateSubmitEnabled() {
        // Returns quietly if called before submitButton has been found in onCreate.
        if (submitButton == null) return;
        submitButton.setEnabled(isPasswordFilled());
    }
}
