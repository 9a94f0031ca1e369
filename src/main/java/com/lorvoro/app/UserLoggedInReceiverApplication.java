/*
 * Listens, while the application runs, for the provisioned broadcast and then calls
 * GlowLightUtils.requestCtmDownload. onCreate registers the receiver on the Application and
 * onDestroy unregisters it from the same one.
 */
package com.lorvoro.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.IntentUtils;

import app.display.GlowLightUtils;

public class UserLoggedInReceiverApplication implements NookApplication.SubApp {
	private static final String TAG = "UserLoggedInReceiverApplication";

	private Application mApp;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive action = " + action);
			// Any other action is only logged, so the single action in the filter is the only one
			// that starts the download.
			if ("com.lorvoro.action.PROVISIONED".equals(action)) {
				onProvisioned(context);
			}
		}
	};

	private void onProvisioned(Context context) {
		getCtmData(context);
	}

	private void getCtmData(Context context) {
		GlowLightUtils.requestCtmDownload(context);
	}

	private void registerReceiver(Application app) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvoro.action.PROVISIONED");
		IntentUtils.registerReceiver(app, mReceiver, filter);
	}

	@Override
	public void onCreate(Application app) {
		mApp = app;
		registerReceiver(app);
	}

	@Override
	public void onDestroy() {
		mApp.unregisterReceiver(mReceiver);
	}
}
