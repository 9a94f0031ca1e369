/*
 * Answers any broadcast it receives by broadcasting the running-and-signed-in action, with
 * FLAG_INCLUDE_STOPPED_PACKAGES so packages in the stopped state receive it too.
 */
package com.lorvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.util.IntentUtils;

public class UserRegistrationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Announce that the app is running and signed in.
		Intent runningIntent = new Intent("com.lorvoro.action.RUNNING_AND_SIGNEDIN");
		runningIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		IntentUtils.sendBroadcast(context, runningIntent);
	}
}
