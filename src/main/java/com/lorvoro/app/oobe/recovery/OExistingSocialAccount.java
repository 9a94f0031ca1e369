/*
 * Shows the social sign-in providers already linked to an email and returns the one tapped as the
 * "conflicting_provider" extra with RESULT_OK. The intent gives one or two provider names; they
 * choose the description text and which of the Google, Facebook and Apple buttons stay visible. A
 * hidden button is never given a click listener, so only the shown buttons can end the activity.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;

import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.social.ImageLoadTask;
import style.NookStyle;

public class OExistingSocialAccount extends Activity {
   private FrameLayout appleButton;
   private FrameLayout facebookButton;
   private FrameLayout googleButton;
   private TextView socialDescView;
   private TextView emailView;
   private ImageView userIconView;
   private TextView userNameView;
   /**
    * Sets the chosen provider id as the result and closes the screen; the caller reads it from the
    * result data.
    */
   private void finishWithProvider(String providerId) {
      Intent data = new Intent();
      data.putExtra("conflicting_provider", providerId);
      setResult(RESULT_OK, data);
      finish();
   }
   private void hideAppleButton() {
      // Hidden buttons take no space in the layout.
      this.appleButton.setVisibility(View.GONE);
   }

   private void hideFacebookButton() {
      this.facebookButton.setVisibility(View.GONE);
   }

   private void hideGoogleButton() {
      this.googleButton.setVisibility(View.GONE);
   }

   /**
    * Each click handler passes a fixed provider id: "apple", "facebook" or "googleplus".
    */
   private void onAppleClicked(View view) {
      this.finishWithProvider("apple");
   }

   private void onFacebookClicked(View view) {
      this.finishWithProvider("facebook");
   }

   private void onGoogleClicked(View view) {
      this.finishWithProvider("googleplus");
   }

   /**
    * Each bind method wires one button to its click handler; the buttons were looked up in
    * onCreate before any bind call.
    */
   private void bindAppleButton() {
      this.appleButton.setOnClickListener((View view) -> {
         OExistingSocialAccount.this.onAppleClicked(view);
      });
   }

   private void bindFacebookButton() {
      this.facebookButton.setOnClickListener((View view) -> {
         OExistingSocialAccount.this.onFacebookClicked(view);
      });
   }

   private void bindGoogleButton() {
      this.googleButton.setOnClickListener((View view) -> {
         OExistingSocialAccount.this.onGoogleClicked(view);
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      NookStyle.applyOobeStyle(this);
      super.onCreate(savedInstanceState);
      setContentView(LayoutRes2.existing_social_account_layout);
      if (OobeManager.isPortraitOnly(this)) {
         IntentUtils.setOrientation(this, 7);
      }

      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
         getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.color_login_background));
      }

      String name = getIntent().getStringExtra("name");
      String imageUrl = getIntent().getStringExtra("image_url");
      // Two provider extras are read; when the second is absent the screen handles a single
      // provider.
      String email = getIntent().getStringExtra("conflicting_email");
      String provider1 = getIntent().getStringExtra("conflicting_provider1");
      String provider2 = getIntent().getStringExtra("conflicting_provider2");
      userNameView = (TextView) findViewById(ViewIds.user_name_text_view);
      userIconView = (ImageView) findViewById(ViewIds.user_icon_image);
      socialDescView = (TextView) findViewById(ViewIds.social_account_text_view);
      emailView = (TextView) findViewById(ViewIds.user_email_id_text);
      facebookButton = (FrameLayout) findViewById(ViewIds.existing_facebook_account_submit_button);
      googleButton = (FrameLayout) findViewById(ViewIds.existing_google_account_submit_button);
      appleButton = (FrameLayout) findViewById(ViewIds.existing_apple_account_submit_button);

      if (name != null) {
         userNameView.setText(getResources().getString(StringResources.hello_user, new Object[]{name}));
      }

      if (imageUrl != null) {
         (new ImageLoadTask(userIconView)).execute(new String[]{imageUrl});
      }

      // With one provider, its name fills both placeholders of the description; with two, a fixed
      // description is used.
      if (provider2 == null) {
         String provider = provider1;
         socialDescView.setText(getResources().getString(StringResources.existing_social_desc, provider, provider));
      } else {
         socialDescView.setText(getResources().getString(StringResources.existing_two_social_desc));
      }

      // The email line is set only when the extra is present.
      if (email != null) {
         emailView.setText(getResources().getString(StringResources.existing_user_email, email));
      }

      // Single provider: a Google Plus name keeps only the Google button, a Facebook name keeps
      // only Facebook, and any other value keeps only Apple.
      if (provider2 == null) {
         if (OobeUtils.isGooglePlus(provider1)) {
            this.hideFacebookButton();
            this.hideAppleButton();
            this.bindGoogleButton();
         } else if (OobeUtils.isFacebook(provider1)) {
            this.hideGoogleButton();
            this.hideAppleButton();
            this.bindFacebookButton();
         } else {
            this.hideGoogleButton();
            this.hideFacebookButton();
            this.bindAppleButton();
         }
      } else if (OobeUtils.isGooglePlusFacebookProviderPair(provider1, provider2)) {
         this.hideAppleButton();
         this.bindGoogleButton();
         this.bindFacebookButton();
      } else if (OobeUtils.isGooglePlusAppleProviderPair(provider1, provider2)) {
         this.hideFacebookButton();
         this.bindGoogleButton();
         this.bindAppleButton();
      } else {
         this.hideGoogleButton();
         this.bindFacebookButton();
         this.bindAppleButton();
      }
   }
}
