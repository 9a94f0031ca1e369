package com.bn.cloud;

import android.content.Context;

/**
 * Whether the cloud traffic of this app is being recorded (app.cloudlog.CloudLogger writes each
 * request and its answer while the mode is RECORDING). The mode is kept in the app's preferences.
 */
public final class ConnectivityUtils {
    private static final String PREFS = "cloud_connectivity";
    private static final String KEY_MODE = "dummy_data_mode";

    public enum DummyDataMode {
        DISABLED,
        RECORDING
    }

    private ConnectivityUtils() {
    }

    public static void setMode(Context context, DummyDataMode mode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_MODE, mode.name()).apply();
    }

    public static DummyDataMode getMode(Context context) {
        String mode = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MODE, DummyDataMode.DISABLED.name());
        return DummyDataMode.valueOf(mode);
    }
}
