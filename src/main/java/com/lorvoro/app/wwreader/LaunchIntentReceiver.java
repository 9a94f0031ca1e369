/*
 * Receives a broadcast carrying an issue path, id, title and analytics string, and relays those
 * four extras unchanged in a new start of WWReaderActivity. A broadcast without the path extra is
 * logged and dropped. The other three extras may be null and are passed on as null.
 */
package com.lorvoro.app.wwreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import debug.DebugConfig;

public class LaunchIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DebugConfig.enabled) Log.d("WWReader_LaunchIntentReceiver", "Received " + intent);
		
		
		String issuePath = intent.getStringExtra("com.bn.nook.intent.extra.wwreader.issue.path");
		String issueId = intent.getStringExtra("com.bn.nook.intent.extra.wwreader.issue.id");
		String issueTitle = intent.getStringExtra("com.bn.nook.intent.extra.wwreader.issue.title");
		String analytics = intent.getStringExtra("com.bn.nook.intent.extra.wwreader.analytics");

		// The path is the only required extra, and the activity also finishes itself when it is
		// missing.
		if (issuePath == null) {
			Log.w("WWReader_LaunchIntentReceiver", "Ignoring intent to launch WWReader as issuePath is null");
			return;
		}

		if (DebugConfig.enabled) Log.d("WWReader_LaunchIntentReceiver", "Launching WWReader with issuePath = " + issuePath +
                " issueId = " + issueId + " title = " + issueTitle + " analytics = " + analytics);

		Intent newIntent = new Intent(context.getApplicationContext(), WWReaderActivity.class);
		newIntent.putExtra("com.bn.nook.intent.extra.wwreader.issue.path", issuePath);
		newIntent.putExtra("com.bn.nook.intent.extra.wwreader.issue.id", issueId);
		newIntent.putExtra("com.bn.nook.intent.extra.wwreader.issue.title", issueTitle);
		newIntent.putExtra("com.bn.nook.intent.extra.wwreader.analytics", analytics);
		// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP removes
		// activities stacked above an existing reader instance in the task.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(newIntent);
	}
}
