/*
 * Collects a user name and credit card number from a credentials view and returns them to the
 * starting activity in the result intent; the activity finishes after any button click.
 */
package com.bn.nook.drpreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.resources6.ResourceIds;
import com.bn.nook.reader.lib.ui.CredCheckerView;
import com.bn.nook.util.IntentUtils;

public class CredCheckerActivity 
  extends Activity
{
  private CredCheckerView view;
  private Intent resultIntent;
  private String userName;
  private String creditCardNumber;

  private boolean isReadOnly() {
    return false; 
  } 

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    IntentUtils.configureActivity(this, 1);
    this.view = new CredCheckerView(this);
    setContentView(this.view);
    this.resultIntent = new Intent();
    // The ids are copied into final locals so the anonymous click listener can compare the clicked
    // view's id against them.
    final int unlockButtonId = ResourceIds.user_credentials_button_unlock;
    final int cancelButtonId = ResourceIds.user_credentials_button_cancel;

    this.view.setButtonOnclickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        int id = view.getId();
        if (id == unlockButtonId) {
          CredCheckerActivity.this.userName = CredCheckerActivity.this.view.getUserName();
          CredCheckerActivity.this.creditCardNumber = CredCheckerActivity.this.view.getCreditCardNumber();
          resultIntent.putExtra("user_name", userName);
          resultIntent.putExtra("credit_card", creditCardNumber);
          // -1 is Activity.RESULT_OK, which together with the two extras marks a successful
          // unlock.
          setResult(-1, resultIntent);
        } else if (id == cancelButtonId) {
          setResult(0, resultIntent);
        }
        // A click from any other id finishes without calling setResult, so the caller gets the
        // default canceled result.
        finish();
      }
    });
    this.view.clearFields();
    this.view.setPasswordMode(isReadOnly());
    this.view.focusInput(isReadOnly());
  }
}
