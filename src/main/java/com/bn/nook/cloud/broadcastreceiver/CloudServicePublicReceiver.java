/*
 * Forwards app authorization check broadcasts to CloudService. When the action matches, it copies
 * the EAN, package and class extras into a new intent aimed explicitly at CloudService in this
 * app's package and starts that service. If any of the three extras is missing, it logs an error
 * and starts nothing.
 */
package com.bn.nook.cloud.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import debug.DebugConfig;
import packages.AppPackages;

public class CloudServicePublicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The match ignores case, so a differently cased action still triggers the check; every
		// other action falls through and does nothing.
		if (action.equalsIgnoreCase("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST")) {
			String ean = intent.getStringExtra("com.bn.nook.intent.extra.APP_EAN");
			String packageStr = intent.getStringExtra("com.bn.nook.intent.extra.APP_PACKAGE");
			String classStr = intent.getStringExtra("com.bn.nook.intent.extra.APP_CLASS");

			// All three extras are required because each one is copied onto the service intent.
			if (ean != null && packageStr != null && classStr != null) {
			
				if (DebugConfig.enabled) {
					Log.d(TAG, "onReceive : kicking off cloud service to do authorization check request for ean = " + ean+" for class = "+classStr);
				}
				Intent actionIntent = new Intent("com.bn.nook.intent.action.do_app_auth_check_request");
				// Setting the class name makes the intent explicit, so only CloudService in this
				// package receives it.
				actionIntent.setClassName(AppPackages.packageName, "com.bn.nook.cloud.service.CloudService");
				actionIntent.putExtra("com.bn.nook.intent.extra.APP_EAN", ean);
				actionIntent.putExtra("com.bn.nook.intent.extra.APP_PACKAGE", packageStr);
				actionIntent.putExtra("com.bn.nook.intent.extra.APP_CLASS", classStr);
				
				IntentUtils.startService(context, actionIntent);
			}
			else {
				Log.e(TAG, "onReceive : IGNORING Purchase check request because ean ("+ean+") OR package ("+packageStr+") OR classStr ("+classStr+") is NULL !!!!!!!!!!");
			}
		}
	}

	private static final String TAG = "CloudServicePublicReceiver";

}
