/*
 * Static helpers for connectivity checks and for a dummy-data mode used in cloud testing. The mode
 * is ENABLE_DUMMY_DATA whenever a dummy.db file exists in the first external files directory;
 * otherwise it comes from a stored property, also cached in a static field. setMode writes that
 * property but refuses ENABLE_DUMMY_DATA, so the file is the only way to turn it on.
 * isDummyDataEnabled reads a separate shared-preferences flag.
 */
package com.bn.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;

import com.lorvoro.app.NookPropertiesStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BnCloudUtils {

    private static String testModePrefs = "cloud_test_mode";
    private static String testModeKey = "cloud_test_mode";
    private static String dummyDataKey = "bn.cloud.dummydata";
    /**
     * Null until the first read; afterwards the cached value is returned even if the preference
     * changes.
     */
    private static Boolean dummyDataEnabled = null;
    /**
     * Last mode read or set; getMode returns it when no property is stored.
     */
    private static DummyDataMode mode = DummyDataMode.DISABLED;

    public static void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }

        try {
            is.close();
        } catch (IOException e) {
            Log.d("BnCloudUtils", "Error closing stream: " + e);
        }
    }

    public static String getDummyDbPath(Context context) {
        // An empty path means no external files directory was available, and hasDummyDb treats
        // that as no file.
        String filePath = "";
        File[] files = context.getApplicationContext().
        getExternalFilesDirs(null);
        if (null != files && files.length > 0 && null != files[0]) {
            filePath = files[0].getPath() + "/dummy.db";
        }

        return filePath;
    }

    public static DummyDataMode getMode(Context ctx) {
        if ( hasDummyDb(ctx)) {
            return DummyDataMode.ENABLE_DUMMY_DATA;
        }
        String modeString  = NookPropertiesStore.getProperty(ctx, dummyDataKey);
        if(null != modeString ) {
            // A stored name that is not a DummyDataMode constant makes valueOf throw
            // IllegalArgumentException.
            mode = DummyDataMode.valueOf(modeString);
        }
        return mode;
    }

    public static boolean isInternetAvailable() {
        boolean isEnabled = false;
        HttpURLConnection urlc = null;

        DeviceUtils.throwIfNotWorkerThread();
        try {
            // Connected only if the generate_204 url answers HTTP 204 with no content
            URL url = new URL("https://clients3.google.com/generate_204");
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Android");
            urlc.setRequestProperty("Connection", "close");
            // Only the connect timeout is set, to 1500 ms; reads keep the default timeout.
            urlc.setConnectTimeout(1500);
            urlc.connect();
            // A captive portal usually answers with a redirect or a page instead, so both the 204
            // code and an empty body are required.
            if (urlc.getResponseCode() == 204 && urlc.getContentLength() == 0) {
                // Connected to internet
                isEnabled = true;
            }
        } catch (IOException e) {
            Log.d("BnCloudUtils", "Error checking internet connection", e);
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }

        return isEnabled;
    }

    private static boolean hasDummyDb(Context ctx) {
        String path = getDummyDbPath(ctx);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }
    public static boolean isAirplaneModeOn(Context context) {
        // Settings.System is queried with a Settings.Global key name; a missing value defaults to
        // 0, meaning off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isDummyDataEnabled(Context context) {
        if (dummyDataEnabled == null) {
            dummyDataEnabled = context.getSharedPreferences(testModePrefs,
                Context.MODE_PRIVATE).getBoolean(testModeKey, false);
        }
        return dummyDataEnabled.booleanValue();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as connected, whether or not it reaches the internet;
        // isInternetAvailable does the actual probe.
        return manager.getActiveNetworkInfo() != null;
    }

    public static boolean isWifiOn(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.WIFI_ON, 0) != 0;
    }
    /**
     * The delete result is only logged, and the stored mode is reset to DISABLED either way.
     */
    public static void deleteDummyDb(Context ctx) {
        String filePath = getDummyDbPath(ctx);
        File  dummyDb = new File(filePath);

        Log.d("BnCloudUtils", "try to remove " + dummyDb.getPath());
        boolean result = dummyDb.delete();
        Log.d("BnCloudUtils", "remove result = " + result);
        setMode(ctx, DummyDataMode.DISABLED);
    }

    public static boolean contains(String []list, String item) {
        for (String listItem : list) {
            // A null element in list throws NullPointerException here, while a null item simply
            // never matches.
            if(listItem.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static void setMode(Context ctx, DummyDataMode newMode) {
        if(DummyDataMode.ENABLE_DUMMY_DATA == newMode) {
            Log.w("BnCloudUtils", "There different way to set " + newMode + "; set to Disable instead");
            newMode = DummyDataMode.DISABLED;
        }
        mode = newMode;
        NookPropertiesStore.setProperty(ctx, dummyDataKey, mode.name());
    }

    public enum DummyDataMode {
        DISABLED,
        RECORDING,
        ENABLE_DUMMY_DATA;
    }
}
