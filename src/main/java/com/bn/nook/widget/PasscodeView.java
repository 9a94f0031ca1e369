/*
 * Drives a four-digit passcode keypad for the child profile, reading and writing the passcode and
 * its on flag through SettingsAccessor. onFinishInflate must run before configure: it finds the
 * title, subtitle and bullet images and binds the digit, delete and cancel keys, and configure's
 * reset then updates those views. Each key press builds a new code from the current mode's stored
 * code and stores it back through handleCode. At four digits, verifyCode checks the code against
 * the saved one, moves from choosing to confirming, or saves a confirmed code. Callers learn the
 * outcome only through the success and cancel runnables.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import resources.DrawableResources;
import app.resources5.StringResources;
import app.resources5.ViewIds;
import app.settings.SettingsAccessor;
import com.lorvoro.view.NookAlertDialog;

public class PasscodeView extends LinearLayout {
   /**
    * There is one code per mode: enteredCode for mode 0 (checking the saved code), firstCode for
    * mode 1 (choosing) and confirmCode for mode 2 (repeating the choice); getPassCode and
    * handleCode pick among them by mode.
    */
   private String enteredCode;
   private String firstCode;
   private String confirmCode;
   private TextView titleView;
   private TextView subtitleView;
   private Drawable codeOnDrawable;
   private Drawable codeOffDrawable;
   private String bulletTag;
   private String keyTag;
   private ArrayList codeViews;
   private Context context;
   /**
    * Purpose 0 only checks the saved code, 1 sets a new one after checking any existing one, and 2
    * checks the code and then clears it; mode is the step within that flow.
    */
   private int purpose;
   private int mode;
   private Runnable onSuccess;
   private Runnable onCancel;

   public PasscodeView(Context context, AttributeSet attrs, int style) {
      super(context, attrs, style);
      this.codeViews = new ArrayList();
      this.enteredCode = "";
      this.firstCode = "";
      this.confirmCode = "";
      this.init(context);
   }

   public PasscodeView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.codeViews = new ArrayList();
      this.enteredCode = "";
      this.firstCode = "";
      this.confirmCode = "";
      this.init(context);
   }

   static Runnable getCancelAction(PasscodeView passcodeView) {
      return passcodeView.onCancel;
   }

   static String currentPassCode(PasscodeView passcodeView) {
      return passcodeView.getPassCode();
   }

   static String deleteDigit(PasscodeView passcodeView, String code) {
      return passcodeView.removeLastDigit(code);
   }

   static String addDigit(PasscodeView passcodeView, String digit, String code) {
      return passcodeView.appendDigit(digit, code);
   }

   static void applyEntry(PasscodeView passcodeView, String code) {
      passcodeView.handleCode(code);
   }

   /**
    * Turns every bullet off without touching the stored codes; it runs after a reset or a rejected
    * code.
    */
   private void updateCodeImages() {
      Iterator iterator = this.codeViews.iterator();

      while(iterator.hasNext()) {
         ImageView image = (ImageView)iterator.next();
         image.setImageDrawable(this.codeOffDrawable);
         image.invalidate();
      }

   }

   private void showErrorDialog(String title, String message) {
      NookAlertDialog.Builder dialog = new NookAlertDialog.Builder(this.getContext());
      dialog.setTitle4(title);
      dialog.setMessage2(message);
      dialog.setPositiveButton(this.context.getString(StringResources.ok), null);
      dialog.show3();
   }

   private String getInfo() {
      if (this.purpose == 2) {
         return this.context.getString(StringResources.turn_off_passcode_info);
      } else {
         // Only the setting steps, mode 1 or 2, show the child-protection text; an empty result
         // hides the subtitle.
         return this.mode != 1 && this.mode != 2 ? "" : this.context.getString(StringResources.passcode_to_prevent_your_children);
      }
   }

   private String getPassCode() {
      String passcode = this.enteredCode;
      if (this.mode == 1) {
         passcode = this.firstCode;
      } else if (this.mode == 2) {
         passcode = this.confirmCode;
      }

      return passcode;
   }

   private String getTitle() {
      int titleId = StringResources.enter_your_passcode;
      if (this.purpose == 2) {
         titleId = StringResources.disable_passcode;
      } else if (this.mode == 1) {
         titleId = StringResources.set_passcode;
      } else if (this.mode == 2) {
         titleId = StringResources.confirm_passcode;
      }

      return this.context.getString(titleId);
   }

   private void init(Context ctx) {
      this.context = ctx;
      this.keyTag = ctx.getString(StringResources.passcode_key);
      this.bulletTag = ctx.getString(StringResources.passcode_bullet);
      // codeOffDrawable is not loaded here; findCodeViews takes it from the first child of the
      // codes group.
      this.codeOnDrawable = this.getResources().getDrawable(DrawableResources.passcode_code_on);
   }

   private void findCodeViews() {
      ViewGroup codesView = (ViewGroup)this.findViewById(ViewIds.passcode_codes);
      if (codesView != null) {
         int count = codesView.getChildCount();

         for(int i = 0; i < count; ++i) {
            View child = codesView.getChildAt(i);
            // Only children tagged with the bullet string become code images, in layout order, and
            // that is the order in which the bullets light up.
            if (this.bulletTag.equals(child.getTag())) {
               this.codeViews.add((ImageView)child);
            }

            // The first child's drawable, tagged or not, serves as the off image for every bullet.
            if (i == 0) {
               this.codeOffDrawable = ((ImageView)child).getDrawable();
            }
         }
      }

   }

   /**
    * Walks the key layout recursively so that keys nested in table rows are found. Each child
    * tagged with the key string is treated as a Button, and its text is the digit that is
    * appended.
    */
   private void bindKeys(ViewGroup viewGroup) {
      if (viewGroup != null) {
         int count = viewGroup.getChildCount();

         for(int i = 0; i < count; ++i) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
               this.bindKeys((ViewGroup)child);
            } else if (this.keyTag.equals(child.getTag())) {
               child.setOnClickListener(new OnClickListener() {
                  public void onClick(View v) {
                     String code = PasscodeView.this.getPassCode();
                     code = PasscodeView.this.appendDigit(((Button)v).getText().toString(), code);
                     PasscodeView.this.handleCode(code);
                  }
               });
            }
         }
      }

   }

   private String removeLastDigit(String code) {
      // Deleting from an empty code leaves it empty.
      code = code.substring(0, code.length() == 0 ? 0 : code.length() - 1);
      this.updateCodeImages(code);
      return code;
   }

   private String appendDigit(String digit, String code) {
      // The code is capped at four digits. A press on a full code leaves it unchanged, so
      // handleCode sees length 4 again and verifyCode runs once more.
      if (code.length() < 4) {
         code = code + digit;
      }
      this.updateCodeImages(code);

      return code;
   }

   private void reset() {
      this.enteredCode = "";
      this.firstCode = "";
      this.confirmCode = "";
      this.updateViews();
   }

   private void updateViews() {
      this.titleView.setText(this.getTitle());
      this.subtitleView.setText(this.getInfo());
      // 8 and 0 are View.GONE and View.VISIBLE.
      this.subtitleView.setVisibility(TextUtils.isEmpty(this.getInfo()) ? 8 : 0);
      this.updateCodeImages();
   }

   private void updateCodeImages(String code) {
      int count = 0;
      Iterator iterator = this.codeViews.iterator();

      while(iterator.hasNext()) {
         ImageView image = (ImageView)iterator.next();
         // Example: the code "12" with four bullets lights the first two and leaves the other two
         // off.
         image.setImageDrawable(count < code.length() ? this.codeOnDrawable : this.codeOffDrawable);
         image.invalidate();
         ++count;
      }

   }

   private void handleCode(String code) {
      if (this.mode == 0) {
         this.enteredCode = code;
      } else if (this.mode == 1) {
         this.firstCode = code;
      } else if (this.mode == 2) {
         this.confirmCode = code;
      }

      // Verification starts only when exactly four digits are present; shorter codes, including
      // those left by the delete key, are only stored.
      if (code.length() == 4) {
         this.verifyCode();
      }

   }

   private void verifyCode() {
      String currentPasscode;
      if (this.mode == 0) {
         currentPasscode = SettingsAccessor.getStringSetting(this.context, "childProfilePasscode", "");
         if (this.enteredCode.equalsIgnoreCase(currentPasscode)) {
            // Purpose 1 with a correct existing code goes on to choosing a new code instead of
            // finishing.
            if (this.purpose == 1) {
               this.mode = 1;
               this.updateViews();
            } else {
               if (this.purpose == 2) {
                  // Disabling clears the stored code and turns the flag off before the success
                  // callback runs.
                  SettingsAccessor.setStringSetting(this.context, "childProfilePasscode", "");
                  SettingsAccessor.setBooleanSetting(this.context, "childPasscodeOn", false);
               }

               if (this.onSuccess != null) {
                  this.onSuccess.run();
               }
            }
         } else {
            // On a wrong code the bullets clear and only enteredCode resets, so the mode stays 0
            // for another try.
            this.showErrorDialog(this.context.getString(StringResources.enter_passcode), this.context.getString(StringResources.passcode_error));
            this.updateCodeImages();
            this.enteredCode = "";
         }
      } else if (this.mode == 1) {
         // Any four digits are accepted as the first choice, and the view moves on to
         // confirmation.
         this.mode = 2;
         this.updateViews();
      } else if (this.mode == 2) {
         // The choice is saved and the flag turned on only when both entries match. Otherwise only
         // confirmCode resets, so firstCode is kept and the user repeats the confirmation.
         if (this.firstCode.equalsIgnoreCase(this.confirmCode)) {
            SettingsAccessor.setStringSetting(this.context, "childProfilePasscode", this.firstCode);
            SettingsAccessor.setBooleanSetting(this.context, "childPasscodeOn", true);
            if (this.onSuccess != null) {
               this.onSuccess.run();
            }
         } else {
            this.showErrorDialog(this.context.getString(StringResources.set_passcode), this.context.getString(StringResources.passcode_validation_error));
            this.updateCodeImages();
            this.confirmCode = "";
         }
      }

   }

   public void configure(int purpose, Runnable onSuccess, Runnable onCancel) {
      this.purpose = purpose;
      this.onSuccess = onSuccess;
      this.onCancel = onCancel;
      // Setting a code first verifies the existing one when one is stored; otherwise it starts
      // directly at choosing.
      if (purpose == 1) {
         String passcode = SettingsAccessor.getStringSetting(this.context, "childProfilePasscode", "");
         this.mode = passcode.length() > 0 ? 0 : 1;
      } else if (purpose == 0 || purpose == 2) {
         this.mode = 0;
      }

      // reset clears all three codes and calls updateViews, which relies on the views found in
      // onFinishInflate.
      this.reset();
   }

   protected void onFinishInflate() {
      super.onFinishInflate();
      this.titleView = (TextView)this.findViewById(ViewIds.passcode_title);
      this.subtitleView = (TextView)this.findViewById(ViewIds.passcode_subtitle);
      TableLayout keysView = (TableLayout)this.findViewById(ViewIds.passcode_keys);
      this.bindKeys(keysView);
      this.findCodeViews();
      View delete = this.findViewById(ViewIds.passcode_delete);
      if (delete != null) {
         delete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               String code = PasscodeView.this.getPassCode();
               code = PasscodeView.this.removeLastDigit(code);
               PasscodeView.this.handleCode(code);
            }
         });
      }

      View cancel = this.findViewById(ViewIds.passcode_cancel);
      if (cancel != null) {
         cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               if (PasscodeView.this.onCancel != null) {
                  PasscodeView.this.onCancel.run();
               }

            }
         });
      }

      // Until configure runs, purpose and mode are both 0, so the view shows the plain
      // enter-passcode title.
      this.updateViews();
   }
}
