/*
 * Shows a permission-denied alert over the social_restricted layout and ends the activity however
 * that alert goes away: its OK button, a dismiss, a touch outside, or the back key.
 */
package com.lorvoro.app.social.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import com.lorvoro.view.NookAlertDialog;

public class SocialRestricted extends Activity {

  private void onConfirm(DialogInterface dialog, int which) {
    finish();
  }

  private void onDialogDismissed(DialogInterface dialog) {
    finish();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes2.social_restricted);

    NookAlertDialog dialog = new NookAlertDialog.Builder(this)
        .setTitle5(StringResources.message_tab_permission_denied_title)
        .setMessageResource(StringResources.review_msg_adult_profile)
        .setNegativeButton(android.R.string.ok, (dialogInterface, which) -> this.onConfirm(dialogInterface, which))
        .create();

    dialog.setOnDismissListener((dialogInterface) -> this.onDialogDismissed(dialogInterface));
    // A touch outside cancels the dialog, which also dismisses it, so the dismiss listener set
    // above still finishes the activity.
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }
}
