package com.telsator.util;

import android.app.AlertDialog;
import android.content.Context;

import com.telsator.digimagsolution.R;

/**
 * Error message popup.
 */
public final class ErrorDialog
{
	/** Current context */
	private Context context;

	/** Error Dialog box */
	private AlertDialog dialog;

	/**
	 * Constructor with context
	 * @param context Actual context
	 */
	public ErrorDialog(Context context)
	{
		this.context = context;

		// create Alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is built once; each showError call resets title, message and button on this
		// same instance.
		dialog = builder.create();
	}

	/**
	 * Shows the dialog with the given error message and an OK button.
	 * @param message Error message
	 */
	public final void showError(String message)
	{
		final String DIALOG_TITLE_ERROR = this.context.getString(R.string.error);
		dialog.setTitle(DIALOG_TITLE_ERROR);
		dialog.setMessage(message);
		// The listener does nothing itself; pressing the button still dismisses the dialog.
		dialog.setButton(this.context.getString(R.string.ok), new DismissListener());
		dialog.show();
	}
}
