/*
 * Shows a credential prompt in one of three forms and hands the typed text back to its caller.
 * initViews inflates the layout and caches every field, so each later method relies on those
 * views. setPasswordMode(true) shows only the password field and opens the keyboard on it,
 * setPasswordMode(false) shows name and card number, and setAdobeMode shows name and password.
 * Callers read the fields through the getters, clear them with clearFields, and receive both
 * button clicks through one listener. The keyboard helpers cast the context to Activity, so the
 * view must be created with an Activity context.
 */
package com.bn.nook.reader.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.ColorRes;
import app.resources2.DimenIds;
import app.resources2.LayoutRes2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class CredCheckerView extends RelativeLayout {

  private Button cancelButton;
  private LinearLayout credentialLayout;
  private RelativeLayout.LayoutParams credentialLayoutParams;
  private TextView credentialLabel;
  private EditText creditCardEdit;
  private EditText nameEdit;
  private EditText passwordEdit;
  private Button unlockButton;

public CredCheckerView(Context paramContext)
  {
    super(paramContext);
    initViews();
  }

  public CredCheckerView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initViews();
  }

  private void initViews()
  {
	  View.inflate(getContext(), LayoutRes2.user_credentials_layout, this);
    setBackgroundResource(ColorRes.white_no_transparent);
    this.credentialLayout = (LinearLayout)findViewById(ViewIds.user_credential_layout);
    this.nameEdit = ((EditText)findViewById(ViewIds.user_name_edit_text));
    this.creditCardEdit = ((EditText)findViewById(ViewIds.user_creditcard_edit_text));
    this.passwordEdit = ((EditText)findViewById(ViewIds.user_password_edit_text));
    this.credentialLabel = ((TextView)findViewById(ViewIds.user_credential_lbl_text));
    this.cancelButton = ((Button)findViewById(ViewIds.user_credentials_button_cancel));
    this.unlockButton = ((Button)findViewById(ViewIds.user_credentials_button_unlock));
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height of the content.
    setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
    this.credentialLayoutParams = ((RelativeLayout.LayoutParams)this.credentialLayout.getLayoutParams());
    // Rule 14 is RelativeLayout.CENTER_HORIZONTAL; these params are kept so onConfigurationChanged
    // can change their top margin later.
    this.credentialLayoutParams.addRule(14);
  }

  public void clearFields()
  {
    this.nameEdit.setText("");
    this.creditCardEdit.setText("");
    this.passwordEdit.setText("");
  }
  
  public void hideKeyboard(boolean isPwd)
  {
	  // Hides the keyboard through whichever field is expected to hold focus, with flags 0.
	  if (isPwd) {
	      ((InputMethodManager)((Activity)getContext()).getSystemService("input_method")).hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
	    }
	    else
	      ((InputMethodManager)((Activity)getContext()).getSystemService("input_method")).hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
  }

  public void focusInput(boolean isPwd)
  {
	  // Flag 2 is SHOW_FORCED; the field is focused first so the keyboard attaches to it.
	  if (isPwd) {
	      this.passwordEdit.requestFocus();
	      ((InputMethodManager)((Activity)getContext()).getSystemService("input_method")).showSoftInput(this.passwordEdit, 2);
	    }
	    else {
	      this.nameEdit.requestFocus();
	      ((InputMethodManager)((Activity)getContext()).getSystemService("input_method")).showSoftInput(this.nameEdit, 2);
	    }
  }

  public void setAdobeMode()
  {
    this.credentialLabel.setText(getContext().getString(StringIds.user_credentials_lbl_text_adobe));
    this.nameEdit.setVisibility(0);
    // Visibility 0 is VISIBLE and 8 is GONE. Adobe mode uses name and password and hides the card
    // field, and unlike setPasswordMode(true) it does not move focus or open the keyboard.
    this.creditCardEdit.setVisibility(8);
    this.passwordEdit.setVisibility(0);
    this.nameEdit.setHint(getContext().getString(StringIds.user_credentials_name_hint));
    this.passwordEdit.setHint("");
  }
  
  public void setPasswordMode(boolean isPwd)
  {
	  if (isPwd) {
	      this.passwordEdit.setVisibility(0);
	      this.credentialLabel.setText(getContext().getString(StringIds.user_credentials_lbl_text_pwd));
	      this.nameEdit.setVisibility(8);
	      this.creditCardEdit.setVisibility(8);
	      this.passwordEdit.setHint("");
	      focusInput(isPwd);
	    }
	    else {
	      // Card mode leaves the password field gone and gives both visible fields hints; it does
	      // not request focus itself.
	      this.credentialLabel.setText(getContext().getString(StringIds.user_credentials_lbl_text_cc));
	      this.nameEdit.setVisibility(0);
	      this.creditCardEdit.setVisibility(0);
	      this.passwordEdit.setVisibility(8);
	      this.nameEdit.setHint(getContext().getString(StringIds.user_credentials_name_hint));
	      this.creditCardEdit.setHint(getContext().getString(StringIds.user_credentials_cc_hint));
	    }
  }

  public String getCreditCardNumber()
  {
    return this.creditCardEdit.getText().toString();
  }

  public String getPasswordText()
  {
    return this.passwordEdit.getText().toString();
  }

  public String getUserName()
  {
    return this.nameEdit.getText().toString();
  }

  @Override
  protected void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    if (this.credentialLayoutParams != null)
    {
      RelativeLayout.LayoutParams localLayoutParams = this.credentialLayoutParams;
      // The margin is re-read on each configuration change so the current configuration's
      // dimension value applies, then the params are set back so the layout is requested again.
      localLayoutParams.topMargin = ((int)getContext().getResources().getDimension(DimenIds.cred_checker_view_top_margin));
      this.credentialLayout.setLayoutParams(this.credentialLayoutParams);
    }
  }

  @Override
  protected void onVisibilityChanged(View paramView, int paramInt)
  {
    // On becoming VISIBLE (0), focus and keyboard go to the name field when the card or name field
    // is showing, as in card and Adobe modes, and otherwise to the password field.
    if (paramInt == 0)
      if ((this.creditCardEdit.isShown()) || (this.nameEdit.isShown())) {
        this.nameEdit.requestFocus();
        ((InputMethodManager)((Activity)getContext()).getSystemService("input_method")).showSoftInput(this.nameEdit, 2);
       }
      else
      {      this.passwordEdit.requestFocus();
      ((InputMethodManager)((Activity)getContext()).getSystemService("input_method")).showSoftInput(this.passwordEdit, 2);
      }

    super.onVisibilityChanged(paramView, paramInt);
  }

  /**
   * One listener serves both buttons, so it must tell them apart, for example by the clicked
   * view's id.
   */
  public void setButtonOnclickListener(View.OnClickListener paramOnClickListener)
  {
    this.cancelButton.setOnClickListener(paramOnClickListener);
    this.unlockButton.setOnClickListener(paramOnClickListener);
  }
}
