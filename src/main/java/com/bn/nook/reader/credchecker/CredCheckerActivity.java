/*
 * Collects a user name and card number through a CredCheckerView and returns them to the caller as
 * an activity result. The view's single button listener compares the clicked view's ID with the
 * unlock and cancel IDs from ReaderHelper, sets the result and finishes on any click.
 */
package com.bn.nook.reader.credchecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bn.nook.reader.lib.ui.CredCheckerView;
import com.bn.nook.reader.util.ReaderHelper;

public class CredCheckerActivity extends Activity {
	private CredCheckerView mCredCheckerView;
	private Intent resultIntent;
	private String creditCardNumber;
	private String userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCredCheckerView = new CredCheckerView(this);
		setContentView(mCredCheckerView);

		resultIntent = new Intent();
		// get ID of credentials unlock button
		final int credentialsUnlockButtonId = ReaderHelper
				.getCredentialsUnlockButtonId();
		// get ID of credentials cancel button
		final int credentialsCancelButtonId = ReaderHelper
				.getCredentialsCancelButtonId();

		mCredCheckerView.setButtonOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Unlock puts both fields in the intent under user_name and credit_card with
				// RESULT_OK, and cancel returns the intent without them. Any other ID finishes
				// without setResult, which leaves the platform's default RESULT_CANCELED.
				if (id == credentialsUnlockButtonId) {
					userName = mCredCheckerView.getUserName();
					creditCardNumber = mCredCheckerView.getCreditCardNumber();
					resultIntent.putExtra("user_name",
							userName);
					resultIntent.putExtra("credit_card",
							creditCardNumber);
					setResult(Activity.RESULT_OK, resultIntent);
				} else if (id == credentialsCancelButtonId) {
					setResult(Activity.RESULT_CANCELED, resultIntent);
				}
				finish();
			}
		});
		mCredCheckerView.clearFields();
		mCredCheckerView.setPasswordMode(false);
		mCredCheckerView.focusInput(false);

	}

	@Override
	protected void onPause() {
		// Hides the keyboard before the activity leaves the foreground.
		mCredCheckerView.hideKeyboard(false);
		super.onPause();
	}
}
