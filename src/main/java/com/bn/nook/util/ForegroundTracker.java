package com.bn.nook.util;

import android.content.Context;

import app.settings.ConfigSettings;

/**
 * Each time the app comes to the foreground a new session of the signed-in user begins; the
 * app-rating prompt reads the count.
 */
public final class ForegroundTracker {

    private ForegroundTracker() {
    }

    public static void onForeground(Context context) {
        ConfigSettings.incrementSessions(context);
    }
}
