/*
 * Dialog click handler that confirms the given JavaScript result whichever button is pressed,
 * ignoring the dialog and button.
 */
package com.telsator.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsResultConfirmListener implements DialogInterface.OnClickListener
{
	private JsResult result;
	
	JsResultConfirmListener(JsResult result)
	{
		this.result = result;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		result.confirm();
	}
}
