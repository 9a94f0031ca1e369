/*
 * Builds an activation sign-in form from an inflated layout, with user name and password fields,
 * an error label and a button bar. The owner can read the entered text, clear it, show or hide an
 * error and open or close the soft keyboard. Each view reference is looked up once in initViews,
 * so the public methods need the layout to supply all five ids. Both buttons of the bar report to
 * one listener, which must tell them apart by the clicked view.
 */
package com.bn.nook.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.view.ButtonBar;

import reader.theme.DebugFlags;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;

public class AdeActivationView extends RelativeLayout {

    private LinearLayout   layoutContainer;
    private TextView       errorLabel;
    private RelativeLayout.LayoutParams layoutParams;
    
    private EditText       userNameEdit;
    private EditText       passwordEdit;

    private ButtonBar buttonBar;


    public AdeActivationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AdeActivationView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Both constructors run this. The layout is inflated into this view itself, so the
     * findViewById lookups below search its own children.
     */
    private void initViews() {
        inflate(getContext(), LayoutRes2.ade_activation_layout, this);

        layoutContainer = (LinearLayout) findViewById(ResourceIds.ade_activation_layout);
        errorLabel      = (TextView)     findViewById(ResourceIds.ade_activation_error_lbl);
        userNameEdit    = (EditText)     findViewById(ResourceIds.ade_user_name_edit_text);
        passwordEdit    = (EditText)     findViewById(ResourceIds.ade_user_password_edit_text);        
        buttonBar       = (ButtonBar)   findViewById(ResourceIds.button_bar);
                
    
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
        // The container's own params object receives the horizontal-centering rule and is then
        // also installed as this view's params.
        layoutParams = (RelativeLayout.LayoutParams)layoutContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(layoutParams);
        
    }//initViews

    public void clearInputs() {

        userNameEdit.setText("");
        passwordEdit.setText("");
    }

    public void hideError() {
        errorLabel.setVisibility(View.GONE);
    }

    public void hideSoftKeyboard() {

        if (DebugFlags.enabled) {
            Log.d("AdeActivationView", "AdeActivationView: hideSoftKeyboard called!!");
        }
        
        // The cast needs the view to have been created with an Activity context; any other context
        // throws ClassCastException here. The user name field's window token is used, which every
        // view in the same window shares.
        InputMethodManager imm = (InputMethodManager)((Activity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
        
    }

    /**
     * errorReason must be non-null. A reason containing the too-many-activations code gets its own
     * message; any other reason, such as a network failure text, shows the password error message.
     */
    public void showError(String errorReason) {
        
        if(errorReason.contains("E_ACT_TOO_MANY_ACTIVATIONS")) {
            errorLabel.setText(StringResources2.ade_activation_auth_error_too_many_lbl_text);
        } else {
            errorLabel.setText(StringResources2.ade_activation_auth_error_password_lbl_text);
        }
        errorLabel.setVisibility(View.VISIBLE);
    }

    public void showSoftKeyboard() {
        
        if (DebugFlags.enabled) {
            Log.d("AdeActivationView", "AdeActivationView: showSoftKeyboard called!!");
        }

        // Focus goes to the user name field first so the keyboard opens attached to it.
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as hideSoftKeyboard
        // does.
        userNameEdit.requestFocus();

        ((InputMethodManager)((Activity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(userNameEdit, InputMethodManager.SHOW_FORCED);

    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public String getUserName() {
        return userNameEdit.getText().toString();
    }
    
    /**
     * The same listener receives clicks from both the positive and the negative button.
     */
    public void setButtonOnclickListener(OnClickListener btnClicked) {
        buttonBar.setButtonNegativeOnClickListener(btnClicked);
        buttonBar.setButtonPositiveOnClickListener(btnClicked);
    }
    

}
