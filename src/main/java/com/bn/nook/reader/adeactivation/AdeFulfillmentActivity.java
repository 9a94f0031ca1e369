/*
 * Handles an opened ACSM link. After a feature check it asks the user to confirm, then broadcasts
 * an extract request for the link's path to a separate package and waits under a progress dialog.
 * extractReceiver, registered in onCreate and unregistered in onDestroy, turns a result path into
 * a background reader launch. It turns an error into reactivation, an account-mismatch dialog or a
 * generic error dialog. acsmUrl ties each request to its reply, and dialog holds the progress
 * dialog so it is neither stacked nor left open.
 */
package com.bn.nook.reader.adeactivation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.view.NookAlertDialog;
import packages.AppPackages;
import drm.SideLoadingUtils;
import app.support.ServiceException;
import app.resources3.LayoutRes2;
import app.resources3.StringResources2;

public class AdeFulfillmentActivity extends Activity {
	/**
	 * Holds the full data string of the launching intent. It stays null when the intent has no
	 * MIME type, and in that case startExtract just finishes.
	 */
	private String acsmUrl;
	/**
	 * Holds the progress dialog shown during extraction. It is cleared on the generic-error path
	 * and in onDestroy.
	 */
	private NookAlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any dialog or receiver is set up, which is why onDestroy must tolerate
		// unregistering a receiver that was never registered.
		if (!NookApplication.hasFeature(16) && !NookSystemUtils.isDeviceProvisioned(this)) {
			NookSystemUtils.restartApplication(this, this, false, false);
			return;
		}
		Intent intent = getIntent();
		if (intent.getType() != null) {
			acsmUrl = intent.getDataString();
		}
		// Both features 42 and 53 are needed to offer extraction. Otherwise only the not-supported
		// notice appears, and OK finishes the activity.
		if (NookApplication.hasFeature(42) && NookApplication.hasFeature(53)) {
			showConfirmDialog();
		} else {
			showNotSupportedDialog();
		}
		IntentFilter intentFilter = new IntentFilter("com.lorvoro.intent.ACTION_ADE_ACSM_EXTRACT_DONE");
		IntentUtils.registerReceiver(this, extractReceiver, intentFilter);
	}

	private BroadcastReceiver extractReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String str;
			Log.d("AdeFulfillmentActivity", "onReceive " + intent);
			// Replies that arrive while the activity is already closing are ignored.
			if (AdeFulfillmentActivity.this.isFinishing()) {
				return;
			}
			// Only handle results for the ACSM file this activity was started with
			if ("com.lorvoro.intent.ACTION_ADE_ACSM_EXTRACT_DONE".equals(intent.getAction())
					&& AdeFulfillmentActivity.this.acsmUrl
							.contains(intent.getStringExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_TARGET"))) {
				// A result extra means success. Its value is the extracted book path, from which
				// the EAN passed to the reader is derived.
				if (intent.hasExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_RESULT")) {
					str = intent.getStringExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_RESULT");
					String ean = SideLoadingUtils.getEanFromPath(str);
					Bundle bundle = new Bundle();
					bundle.putString("com.bn.intent.extra.book.ean", ean);
					ReaderUtils.launchReaderInBackground(AdeFulfillmentActivity.this.getApplicationContext(),
							null, str, bundle);
					finish();
				} else {
					str = intent.getStringExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_ERROR");
					// An activation-not-ready error clears the stored activation and restarts the
					// activation flow instead of showing an error.
					if (ServiceException.isActNotReady(str)) {
						ReaderActivity.getSettings().resetAdobeActivation();
						ReaderUtils.launchAdeActivation(AdeFulfillmentActivity.this, false);
					} else if (ServiceException.isLicenseAlreadyFulfilled(str)) {
						new NookAlertDialog.Builder(AdeFulfillmentActivity.this).setCancelable(false)
								.setTitle5(StringResources2.ade_fulfillment_err_title)
								.setMessageResource(StringResources2.ade_fulfillment_not_match_err_message)
								.setNegativeButton(StringResources2.ade_fulfillment_add_account_btn,
										(dialog, which) -> onAddAccountClick(dialog, which))
								.setPositiveButton(android.R.string.cancel,
										(dialog, which) -> onCancelMismatch(dialog, which))
								.show3();
					} else {
						// Only this generic path closes the progress dialog before the error
						// dialog. The error code is appended to the message exactly as received.
						if ((dialog != null) && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						String message = AdeFulfillmentActivity.this
								.getString(StringResources2.ade_fulfillment_err_message)
								+ "\n" + "error code: " + str;
						new NookAlertDialog.Builder(AdeFulfillmentActivity.this).setCancelable(false)
								.setTitle5(StringResources2.ade_fulfillment_err_title)
								.setMessage2(message)
								.setNegativeButton(android.R.string.ok, (dialogInterface, i) -> {
									onErrorOk(dialogInterface, i);
								}).show3();
					}
				}
			}
		}

		private void onAddAccountClick(DialogInterface dialog, int which) {
			ReaderActivity.getSettings().resetAdobeActivation();
			ReaderUtils.launchAdeActivation(AdeFulfillmentActivity.this, false);
		}

		private void onCancelMismatch(DialogInterface dialogInterface, int i) {
			AdeFulfillmentActivity.this.finish();
		}

		private void onErrorOk(DialogInterface dialogInterface, int i) {
			AdeFulfillmentActivity.this.finish();
		}

	};

	private void onConfirmClick(DialogInterface dialogInterface, int i) {
		startExtract();
	}

	private void onConfirmCancel(DialogInterface dialogInterface, int i) {
		finish();
	}

	private void startExtract() {
		if (acsmUrl == null) {
			finish();
			return;
		}
		Intent intent = new Intent("com.lorvoro.intent.ACTION_ADE_ACSM_EXTRACT");
		intent.putExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_TARGET", Uri.parse(acsmUrl).getPath());
		intent.setPackage(AppPackages.ACSM_EXTRACT_PACKAGE);
		IntentUtils.sendBroadcast(this, intent);
		View v = View.inflate(this, LayoutRes2.ade_fulfillment_layout, null);
		// Avoids a second progress dialog when one is already on screen, for example when
		// onActivityResult restarts extraction.
		if ((dialog == null) || (!dialog.isShowing())) {
			dialog = new NookAlertDialog.Builder(this).setCancelable(false).setView2(v).setPositiveButton(
					android.R.string.cancel, (dialogInterface, i) -> onProgressCancel(dialogInterface, i)).create();
			dialog.show();
		}
	}

	private void onProgressCancel(DialogInterface dialogInterface, int i) {
		finish();
	}

	private void onNotSupportedOk(DialogInterface dialogInterface, int i) {
		finish();
	}


	private void showConfirmDialog() {
		new NookAlertDialog.Builder(this).setMessageResource(StringResources2.ade_fulfillment_confirm_text)
				.setCancelable(false).setNegativeButton(android.R.string.ok,
						(dialogInterface, i) -> onConfirmClick(dialogInterface, i)).setPositiveButton(
								android.R.string.cancel, (dialogInterface, i) -> onConfirmCancel(dialogInterface, i)).show3();
	}

	private void showNotSupportedDialog() {
		new NookAlertDialog.Builder(this).setMessageResource(StringResources2.ade_fulfillment_not_support_text)
				.setCancelable(false).setPositiveButton(android.R.string.ok, (dialogInterface,
						i) -> onNotSupportedOk(dialogInterface, i)).show3();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1004 with RESULT_OK retries extraction for the same acsmUrl, and any other
		// result for that code closes the activity. Other request codes only reach the superclass.
		if (requestCode == 1004) {
			if (resultCode == RESULT_OK) {
				startExtract();
			} else {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// unregisterReceiver throws if the receiver was never registered, as after the early
		// return in onCreate, so that exception is swallowed here.
		try {
			unregisterReceiver(extractReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
