package com.bn.nook.util;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Sets up crash reporting once per process: the Firebase app that CrashTracker reports through.
 */
public final class CrashTrackerManager {

    private CrashTrackerManager() {
    }

    public static synchronized void init(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }
}
