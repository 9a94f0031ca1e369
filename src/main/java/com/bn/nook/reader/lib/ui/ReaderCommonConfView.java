/*
 * Shows a confirmation dialog with a body text, a go button and a cancel button, where the error
 * type hides cancel. Both buttons share one listener, and callers tell them apart with
 * getOkButtonId and getCancelButtonId.
 */
package com.bn.nook.reader.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.LayoutRes2;
import app.resources2.ViewIds;

public class ReaderCommonConfView extends RelativeLayout {
  private TextView bodyText;

  private TextView cancelButton;
  private TextView goButton;
  /**
   * DEFAULT until setType is called; cancel visibility is only applied by setType, so before that
   * the layout's own setting stands.
   */
  private DialogType dialogType = DialogType.DEFAULT;

  public ReaderCommonConfView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public ReaderCommonConfView(Context context, String bodyText)
  {
    super(context);
    // init must run first, since setBodyText writes to a view that findViews looks up.
    init();
    setBodyText(bodyText);
  }

  private void findViews()
  {
    this.bodyText = ((TextView)findViewById(ViewIds.common_conf_body));
    this.cancelButton = ((TextView)findViewById(ViewIds.common_conf_button_cancel));
    this.goButton = ((TextView)findViewById(ViewIds.common_conf_button_go));
  }

  private void init()
  {
    ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes2.common_conf_dialog, this, true);
    findViews();
  }

  private void updateCancelVisibility()   {
    // ERR_DIALOG removes cancel so only the go button remains; every other type shows it.
    if (this.dialogType == DialogType.ERR_DIALOG)
      this.cancelButton.setVisibility(View.GONE);
    else
      cancelButton.setVisibility(View.VISIBLE);
  }

  public TextView getCancelButton()
  {
    return this.cancelButton;
  }

  public int getCancelButtonId()
  {
    return this.cancelButton.getId();
  }

  public TextView getGoButton()
  {
    return this.goButton;
  }

  public int getOkButtonId()
  {
    return this.goButton.getId();
  }

  public void setBodyText(String bodyText)
  {
    this.bodyText.setText(bodyText);
  }

  public void setButtonOnclickListener(View.OnClickListener listener)
  {
    this.cancelButton.setOnClickListener(listener);
    this.goButton.setOnClickListener(listener);
  }

  public void setType(DialogType dialogType)
  {
    this.dialogType = dialogType;
    updateCancelVisibility();
  }
  
  /**
   * Only ERR_DIALOG changes behaviour, through updateCancelVisibility.
   */
  public static enum DialogType
  {
	  DEFAULT, ERR_DIALOG;
  }

}
