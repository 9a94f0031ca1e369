/*
 * Stores sync state flags, the auto-sync interval and per-content-type auto-download choices,
 * mostly in a private preferences file named SyncManagerPrefs. Each getter reads the preferences
 * again on every call. Each setter writes with apply(), which updates the in-memory preferences at
 * once, so a later read in the same process sees the new value. Initial-sync flags are stored as
 * ints, where 1 means still initial and a missing value counts as 1. Auto-download choices live in
 * the app's default preferences instead, with one key per content type and per network kind, and
 * are read against the current Wi-Fi state.
 */
package com.bn.nook.cloud.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import androidx.preference.PreferenceManager;

import app.library.model.AudiobooksBridge;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;

import debug.DebugConfig;

public abstract class SyncPrefs {
  private static final String AUTO_DOWNLOAD_ENABLED_KEY_PREFIX = "auto_download_";
  private static final String AUTO_DOWNLOAD_BOOKS_ENABLED_KEY = "auto_download_books";
  private static final String AUTO_DOWNLOAD_MAGAZINES_ENABLED_KEY = "auto_download_magazines";
  private static final String AUTO_DOWNLOAD_NEWSPAPERS_ENABLED_KEY = "auto_download_newspapers";
  private static final String AUTO_DOWNLOAD_AUDIOBOOKS_ENABLED_KEY = "auto_download_audiobooks";

  /**
   * All flags except auto-download share this one private file, and getSharedPreferences hands
   * back the same cached instance for a name within a process.
   */
  private static SharedPreferences getPrefs(Context ctx) {
    return ctx.getSharedPreferences("SyncManagerPrefs", Context.MODE_PRIVATE);
  }

  static boolean isCfuNeededAfterSync(Context ctx) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isCFUNeededAfterSync  " + getPrefs(ctx).getBoolean("cfuAfterSync", false));
    return getPrefs(ctx).getBoolean("cfuAfterSync", false);
  }

  /**
   * The flag is an int rather than a boolean, and a missing value defaults to 1, so a fresh
   * install reports an initial sync until setInitialCloudSync(ctx, false) runs.
   */
  public static boolean isInitialCloudSync(Context ctx) {
    boolean initial = (getPrefs(ctx).getInt("initialCloudSync", 1) == 1);
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isInitialCloudSync " + initial + " Process Id: " + Process.myPid());
    return initial;
  }

  public static boolean isInitialLOCloudSync(Context ctx) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isInitialLOCloudSync " + (getPrefs(ctx).getInt("initialLOCloudSync", 1) == 1));
    return (getPrefs(ctx).getInt("initialLOCloudSync", 1) == 1);
  }

  static boolean isInitialVideoCloudSync(Context ctx) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isInitialVideoCloudSync " + (getPrefs(ctx).getInt("initialVideoCloudSync", 1) == 1));
    return (getPrefs(ctx).getInt("initialVideoCloudSync", 1) == 1);
  }

  /**
   * Unlike the neighbouring getters, this getter and its setter log whether or not DebugConfig is
   * enabled.
   */
  static boolean isManualSyncNeededAfterInitialSync(Context ctx) {
    Log.d("SyncPrefs", "isManualSyncNeededAfterInitialSync " + getPrefs(ctx).getBoolean("manualSyncRequestNeededAfterInitialSync", false));
    return getPrefs(ctx).getBoolean("manualSyncRequestNeededAfterInitialSync", false);
  }

  static boolean isUpgradeRequestNeededAfterSync(Context ctx) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isUpgradeRequestNeededAfterSync " + getPrefs(ctx).getBoolean("upgradeAfterSync", false));
    return getPrefs(ctx).getBoolean("upgradeAfterSync", false);
  }

  static void setCfuAfterSync(Context ctx, boolean needed) {
    getPrefs(ctx).edit().putBoolean("cfuAfterSync", needed).apply();
  }

  public static void setInitialLOCloudSync(Context ctx, boolean initial) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "setInitialLOCloudSync  " + initial);
    getPrefs(ctx).edit().putInt("initialLOCloudSync", initial ? 1 : 0).apply();
  }

  static void setInitialVideoCloudSync(Context ctx, boolean initial) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "setInitialVideoCloudSync  " + initial);
    getPrefs(ctx).edit().putInt("initialVideoCloudSync", initial ? 1 : 0).apply();
  }

  static void setManualSyncNeededAfterInitialSync(Context ctx, boolean needed) {
    Log.d("SyncPrefs", "setManualSyncNeededAfterInitialSync " + needed);
    getPrefs(ctx).edit().putBoolean("manualSyncRequestNeededAfterInitialSync", needed).apply();
  }

  static void setUpgradeRequestNeededAfterSync(Context ctx, boolean needed) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "setUpgradeRequestNeededAfterSync " + needed);
    getPrefs(ctx).edit().putBoolean("upgradeAfterSync", needed).apply();
  }

  /**
   * The default is 259200000 ms, which is 3 days (3 × 24 × 3600 × 1000), and it applies until
   * setAutoSyncFrequency stores a value.
   */
  static long getAutoSyncFrequency(Context ctx) {
    return getPrefs(ctx).getLong("dcAutoSyncFrequencyMilliseconds", 259200000L);
  }

  /** Automatic sync runs while its frequency is above zero. */
  static boolean isAutoSyncEnabled(Context ctx) {
    // Storing 0 through setAutoSyncFrequency turns auto-sync off, while the 3-day default keeps it
    // on.
    return getAutoSyncFrequency(ctx) > 0;
  }

  static void setAutoSyncFrequency(Context ctx, long frequencyMillis) {
    getPrefs(ctx).edit().putLong("dcAutoSyncFrequencyMilliseconds", frequencyMillis).apply();
  }

  /**
   * The system-level flag is given the inverse, because completed means not initial. The
   * initial_sync_completed broadcast goes out only when the sync is marked done, and the local int
   * is written last. Passing true clears the system flag and sends no broadcast.
   */
  public static void setInitialCloudSync(Context ctx, boolean initial) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "setInitialCloudSync " + initial + " Process Id: " + Process.myPid());

    NookSystemUtils.setInitialSyncCompleted2(ctx, !initial);
    if (!initial)
      IntentUtils.sendBroadcast(ctx, new Intent("com.bn.nook.intent.action.initial_sync_completed"));

    getPrefs(ctx).edit().putInt("initialCloudSync", initial ? 1 : 0).apply();
  }

  // Builds the preference key for a content type; cellular keys carry a "_using_cellular" suffix.
  private static String getAutoDownloadKey(int contentType, boolean usingWifi) {
    // An unrecognised content type keeps the bare prefix and gets no cellular suffix. For example,
    // type 2 off Wi-Fi yields auto_download_magazines_using_cellular, and type 5 yields
    // auto_download_.
    String key = AUTO_DOWNLOAD_ENABLED_KEY_PREFIX;
    if (contentType == 1) {
      key = AUTO_DOWNLOAD_BOOKS_ENABLED_KEY;
      if (!usingWifi)
        key = key + "_using_cellular";
    } else if (contentType == 2) {
      key = AUTO_DOWNLOAD_MAGAZINES_ENABLED_KEY;
      if (!usingWifi)
        key = key + "_using_cellular";
    } else if (contentType == 3) {
      key = AUTO_DOWNLOAD_NEWSPAPERS_ENABLED_KEY;
      if (!usingWifi)
        key = key + "_using_cellular";
    } else if (contentType == 8) {
      key = AUTO_DOWNLOAD_AUDIOBOOKS_ENABLED_KEY;
      if (!usingWifi)
        key = key + "_using_cellular";
    }
    return key;
  }

  public static boolean isAutoDownloadEnabled(Context context, int contentType) {
      // While metered background data is restricted, every content type answers false before any
      // preference or network lookup.
      boolean bForceNetworkAvailable = NookSystemUtils.isMeteredBackgroundRestricted();
      if (bForceNetworkAvailable) {
          return false;
      }

    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    ConnectivityManager connector = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no connectivity service or no Wi-Fi info, the device counts as not on Wi-Fi.
    NetworkInfo networkInfo = (connector == null) ? null : connector.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    boolean isWifiConnected = ((networkInfo != null) && (networkInfo.isConnected()));
    // Type 8 is answered through AudiobooksBridge, using the same key and false as the last
    // argument, instead of through the default preferences.
    if (contentType == 8) {
        String key = getAutoDownloadKey(contentType,isWifiConnected);
        return AudiobooksBridge.setBookFlag(NookApplication.getContext(), key, false);
    } else {

        // An unset key defaults to the Wi-Fi state: on Wi-Fi, auto-download is on unless turned
        // off, and on cellular it is off unless turned on.
        return sharedPrefs.getBoolean(getAutoDownloadKey(contentType, isWifiConnected), isWifiConnected);
    }
  }
}
