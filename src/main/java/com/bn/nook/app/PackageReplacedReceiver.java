/*
 * Refreshes app data through DeviceUtils whenever one of its registered broadcasts arrives, then
 * removes the broadcast if it was the sticky OTA_UPDATED one.
 */
package com.bn.nook.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;

/**
 * Receive this broadcast when an APK is replaced and updates any app
 * specific information.
 *
 */
public class PackageReplacedReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageReplacedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "OnReceive -> intent action: " + intent.getAction());

        // This runs for every action received, not only the OTA one.
        DeviceUtils.updateDataAfterAppUpgrade(context);

        if ("com.lorvoro.partner.OTA_UPDATED".equals(intent.getAction())) {
            // Removing the sticky broadcast stops it from being delivered again to receivers
            // registered later.
            context.removeStickyBroadcast(intent);
        }
    }

}
