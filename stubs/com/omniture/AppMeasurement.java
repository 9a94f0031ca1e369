package com.omniture;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Omniture (Adobe) AppMeasurement SDK, which no package registry serves. It
 * sends nothing outside the app: each tracked hit is counted and written to the log.
 */
public class AppMeasurement extends AppMeasurement_Variables {

    private static final String TAG = "AppMeasurement";

    private final Application application;
    private boolean offline;
    private int trackedHits;

    public AppMeasurement(Application application) {
        this.application = application;
    }

    public void track() {
        trackedHits++;
        if (debugTracking) {
            Log.d(TAG, "track pageName=" + pageName + " events=" + events + (offline ? " (offline)" : ""));
        }
    }

    public void forceOffline() {
        offline = true;
    }

    public void forceOnline() {
        offline = false;
    }

    public int getTrackedHits() {
        return trackedHits;
    }
}
