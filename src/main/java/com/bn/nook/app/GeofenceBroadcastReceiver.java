/*
 * Handles geofencing broadcasts from Google Play location services. Error events are logged and
 * dropped. An enter transition shows a welcome notification and a toast, an exit shows a toast,
 * and any other value is only logged.
 */
package com.bn.nook.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.InStoreUtils;
import com.lorvoro.view.SafeToast;

import java.util.List;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GeofenceBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "GeofenceBroadcastReceiver : onReceive()");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // On an error, the status code is turned into readable text for the log and the method
        // returns without showing anything.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        Log.d(TAG, " Transition Mode: "+ geofenceTransition);
        // 1 is an enter transition, 2 an exit transition
        if (geofenceTransition == 1) {
            // The triggering geofences are only logged. The same welcome notification is shown
            // whichever geofence was entered.
            List triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            InStoreUtils.showWelcomeNotification(context);
            // SafeToast is used here because the toast is raised from a receiver context.
            SafeToast.makeText(context, "BN Store Geofence Transition Enter", Toast.LENGTH_LONG).show();
            Log.d(TAG, "triggeringGeofences : "+ triggeringGeofences);
        } else if (geofenceTransition == 2) {
            // An exit transition shows only a toast, with no notification.
            SafeToast.makeText(context, "BN Store Geofence Transition Exit", Toast.LENGTH_LONG).show();
            Log.d(TAG, "Geofence Transition Exit");
        } else {
            Log.d(TAG, "Didn't receive correct transition");
        }
    }
}
