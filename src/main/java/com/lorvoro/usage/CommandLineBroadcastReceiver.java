/*
 * Dispatches broadcast intents by action. A shutdown is only logged; SET_TEST_ID shows a toast and
 * persists the given test ID through AnalyticsManager; the shell-command action hands the whole
 * intent to ShellCommand's queue.
 */
package com.lorvoro.usage;

import android.widget.Toast;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.ShellCommand;
import com.lorvoro.view.SafeToast;

/**
 * Receives debugging commands sent as broadcast intents from the shell.
 */
public class CommandLineBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "CommandLineBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_SHUTDOWN)) {
            Log.d(TAG, "action:" + action);

        } else if (action.equals("SET_TEST_ID")) {
            // Use 'adb shell am broadcast -a SET_TEST_ID --es TEST_ID 55'
            String TEST_ID = intent.getStringExtra("TEST_ID");
            SafeToast.makeText(context, "Setting TEST_ID to: " + TEST_ID, Toast.LENGTH_LONG).show();
            Log.d(TAG, "Setting TEST_ID to: " + TEST_ID);
            // A missing TEST_ID extra arrives here as null and is passed on unchanged.
            AnalyticsManager.setPropertyTestIdAndPersist(context, TEST_ID);

        } else if (action.equals("com.lorvoro.action.SHELL_COMMAND")) {
            // The intent is queued as received; no extras are read here.
            ShellCommand.enqueueCommand(intent);
        }
    }

}
