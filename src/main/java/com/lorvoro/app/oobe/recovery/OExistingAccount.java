/*
 * Asks for the password of an account whose email already exists. It shows the name, avatar and
 * email from intent extras and returns the email and typed password to the caller with RESULT_OK.
 * A TextWatcher keeps submit enabled only while the password field holds text. The forgot-password
 * link opens OForgotPasswordOptions with the same email.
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
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.usage.AnalyticsManager;
import app.social.ImageLoadTask;

import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import style.NookStyle;

public class OExistingAccount extends Activity {
   private Button submitButton;
   private ImageView userIconView;
   private TextView userNameView;
   private TextView existingUserView;
   private EditText passwordField;
   private TextView forgotPasswordView;
   /**
    * Kept in a field after being added to passwordField; afterTextChanged re-checks the submit
    * state on every edit.
    */
   private TextWatcher passwordWatcher;

   /**
    * Static accessor used by the submit listener to read the password.
    */
   static EditText getPasswordField(OExistingAccount owner) {
      return owner.passwordField;
   }

   static void onPasswordChanged(OExistingAccount owner) {
      owner.updateSubmitEnabled();
   }

   /**
    * Does nothing until the submit button has been looked up.
    */
   private void updateSubmitEnabled() {
      if (this.submitButton == null) {
         return;
      }
      this.submitButton.setEnabled(this.hasPassword());
   }

   /**
    * TextUtils.isEmpty only tests for null or zero length, so a single space counts as a password
    * and enables submit.
    */
   private boolean hasPassword() {
      String value = this.passwordField.getText().toString();
      return !TextUtils.isEmpty(value);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      NookStyle.applyOobeStyle(this);
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutRes2.existing_account_layout);
      if (OobeManager.isPortraitOnly(this)) {
         IntentUtils.setOrientation(this, 7);
      }

      // The status bar colour is set only on API levels up to UPSIDE_DOWN_CAKE.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
         this.getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.color_login_background));
      }

      // Final so the listeners can capture it; if the extra is absent, null goes into both the
      // forgot-password intent and the result.
      final String email = this.getIntent().getStringExtra("conflicting_email");
      String name = this.getIntent().getStringExtra("name");
      String imageUrl = this.getIntent().getStringExtra("image_url");
      this.userNameView = (TextView)this.findViewById(ViewIds.user_name_text_view);
      this.userIconView = (ImageView)this.findViewById(ViewIds.user_icon_image);
      this.existingUserView = (TextView)this.findViewById(ViewIds.existing_user_view);
      // Each optional extra fills its view only when present; otherwise the layout's content
      // stays.
      if (imageUrl != null) {
         (new ImageLoadTask(this.userIconView)).execute(new String[]{imageUrl});
      }

      if (name != null) {
         this.userNameView.setText(this.getResources().getString(StringResources.hello_user, name));
      }

      if (email != null) {
         this.existingUserView.setText(this.getResources().getString(StringResources.existing_user_email, email));
      }

      // The back control is optional in the layout; when present it acts like the system back key.
      if (this.findViewById(ViewIds.oobe_back) != null) {
         this.findViewById(ViewIds.oobe_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               OExistingAccount.this.onBackPressed();
            }
         });
      }

      this.passwordField = (EditText)this.findViewById(ViewIds.existing_user_password);
      this.forgotPasswordView = (TextView)this.findViewById(ViewIds.existing_account_forgot_password);
      this.forgotPasswordView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Tapping the link records the forgot-password status as ABANDONED before the options
            // screen opens.
            AnalyticsManager.getSigninData().forgotPasswordStatus = "ABANDONED";
            Intent intent = new Intent(OExistingAccount.this, OForgotPasswordOptions.class);
            intent.putExtra("email", email);
            OExistingAccount.this.startActivity(intent);
         }
      });
      this.submitButton = (Button)this.findViewById(ViewIds.existing_account_submit_button);
      // Sets the starting state from the field's current text, so submit starts disabled while the
      // field is empty.
      this.updateSubmitEnabled();
      this.submitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent result = new Intent();
            result.putExtra("conflicting_email", email);
            result.putExtra("password", OExistingAccount.getPasswordField(OExistingAccount.this).getText().toString());
            // The caller reads the email and password from the result extras.
            OExistingAccount.this.setResult(RESULT_OK, result);
            OExistingAccount.this.finish();
         }
      });
      this.passwordWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            OExistingAccount.onPasswordChanged(OExistingAccount.this);
         }

         @Override
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence text, int start, int before, int count) {
         }
      };
      this.passwordField.addTextChangedListener(this.passwordWatcher);
   }
}
