/*
 * Shows an unexpected OOBE failure with an error code, a support message and one button. The error
 * comes from OobeManager's last error, or else is rebuilt from the intent's source and code
 * extras. Whatever its label, the button resets OOBE and finishes through OobeManager.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.oobe.MessageError;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.app.oobe.RegistrationError;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.support2.SupportMessages;
import hooks.ActivityHooks;
import style.NookStyle;

public class OErrorUnexpected extends Activity {
   /**
    * Static bridge used by the button's click listener.
    */
   static void handleContinueClick(OErrorUnexpected owner) {
      owner.leaveOobe();
   }

   private void leaveOobe() {
      OobeManager.getInstance().resetAndFinish(this);
   }

   private void setupViews() {
      this.setContentView(LayoutRes2.o_error_unexpected);
      TextView errorCodeView = (TextView)this.findViewById(ViewIds.error_code);
      RegistrationError error = OobeManager.getInstance().getLastError();
      if (error == null) {
         String source = this.getIntent().getStringExtra("oobe_error_source");
         String errorCode = this.getIntent().getStringExtra("oobe_error_code");
         // leaveOobe is called here, but setupViews does not return, so the views below are still
         // set up.
         if (this.getIntent().getBooleanExtra("oobe_error_hideFromUser", false)) {
            this.leaveOobe();
         }

         try {
            // The error code extra is used only when the source names a RegistrationErrorCode.
            RegistrationError.RegistrationErrorCode code = RegistrationError.RegistrationErrorCode.valueOf(source);
            error = new RegistrationError(code, new MessageError(errorCode));
         } catch (Exception ignored) {
            // missing or unknown source: no error code is shown
         }
      }

      // With no error, the code view keeps its text from the layout.
      if (error != null) {
         errorCodeView.setText(error.getMessage());
      }

      ((TextView)this.findViewById(ViewIds.message)).setText(SupportMessages.getMessageWithSupport(this, StringResources.error_unexpected_message));
      Button continueButton = (Button)this.findViewById(ViewIds.continue_button);
      continueButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            OErrorUnexpected.handleContinueClick(OErrorUnexpected.this);
         }
      });
      // The label is try-again on EPD devices, skip when feature 4 is present, and the layout
      // default otherwise; the click action is the same in every case.
      if (EpdUtils.isEnabled()) {
         continueButton.setText(StringResources.btn_try_again);
      } else if (NookApplication.hasFeature(4)) {
         continueButton.setText(StringResources.skip);
      }

   }

   /**
    * Empty body: the back key is ignored.
    */
   @Override
   public void onBackPressed() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      NookStyle.applyOobeStyle(this);
      super.onCreate(savedInstanceState);
      if (OobeManager.isPortraitOnly(this)) {
         IntentUtils.setOrientation(this, 7);
      }

      this.setupViews();
      ActivityHooks.attach(this);
   }

   @Override
   public void onPostResume() {
      super.onPostResume();
      // Called with no earlier handle; the returned handle is not kept.
      OobeUtils.prepareEpdRefresh(this, null);
   }
}
