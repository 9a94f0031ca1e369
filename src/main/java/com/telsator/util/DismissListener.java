package com.telsator.util;

import android.content.DialogInterface;

/**
 * Click listener for the OK button of the error dialog; does nothing.
 */
final class DismissListener implements DialogInterface.OnClickListener
{
	/**
	 * OnClick listener
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
