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

/**
 * Static accessors for sync state kept in the "SyncManagerPrefs" file. Auto-download settings live
 * in the default shared preferences instead, or go through AudiobooksBridge for audiobooks.
 */
public abstract class SyncPrefs {
  private static final String AUTO_DOWNLOAD_ENABLED_KEY_PREFIX = "auto_download_";
  private static final String AUTO_DOWNLOAD_BOOKS_ENABLED_KEY = "auto_download_books";
  private static final String AUTO_DOWNLOAD_MAGAZINES_ENABLED_KEY = "auto_download_magazines";
  private static final String AUTO_DOWNLOAD_NEWSPAPERS_ENABLED_KEY = "auto_download_newspapers";
  private static final String AUTO_DOWNLOAD_AUDIOBOOKS_ENABLED_KEY = "auto_download_audiobooks";

  private static SharedPreferences getPrefs(Context ctx) {
    // Mode 0 is MODE_PRIVATE.
    return ctx.getSharedPreferences("SyncManagerPrefs", 0);
  }

  static boolean isCfuNeededAfterSync(Context ctx) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isCFUNeededAfterSync  " + getPrefs(ctx).getBoolean("cfuAfterSync", false));
    return getPrefs(ctx).getBoolean("cfuAfterSync", false);
  }

  public static boolean isInitialCloudSync(Context ctx) {
    // Initial-sync flags are stored as ints, 1 for true and 0 for false. A missing key reads as 1,
    // so a fresh install counts as still needing its initial sync.
    boolean bool = (getPrefs(ctx).getInt("initialCloudSync", 1) == 1);
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isInitialCloudSync " + bool + " Process Id: " + Process.myPid());
    return bool;
  }

  public static boolean isInitialLOCloudSync(Context ctx) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isInitialLOCloudSync " + (getPrefs(ctx).getInt("initialLOCloudSync", 1) == 1));
    return (getPrefs(ctx).getInt("initialLOCloudSync", 1) == 1);
  }

  static boolean isInitialVideoCloudSync(Context ctx) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isInitialVideoCloudSync " + (getPrefs(ctx).getInt("initialVideoCloudSync", 1) == 1));
    return (getPrefs(ctx).getInt("initialVideoCloudSync", 1) == 1);
  }

  static boolean isManualSyncNeededAfterInitialSync(Context ctx) {
    Log.d("SyncPrefs", "isManualSyncNeededAfterInitialSync " + getPrefs(ctx).getBoolean("manualSyncRequestNeededAfterInitialSync", false));
    return getPrefs(ctx).getBoolean("manualSyncRequestNeededAfterInitialSync", false);
  }

  static boolean isUpgradeRequestNeededAfterSync(Context ctx) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "isUpgradeRequestNeededAfterSync " + getPrefs(ctx).getBoolean("upgradeAfterSync", false));
    return getPrefs(ctx).getBoolean("upgradeAfterSync", false);
  }

  static void setCfuAfterSync(Context ctx, boolean paramBoolean) {
    getPrefs(ctx).edit().putBoolean("cfuAfterSync", paramBoolean).apply();
  }

  public static void setInitialLOCloudSync(Context ctx, boolean paramBoolean) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "setInitialLOCloudSync  " + paramBoolean);
    getPrefs(ctx).edit().putInt("initialLOCloudSync", paramBoolean ? 1 : 0).apply();
  }

  static void setInitialVideoCloudSync(Context ctx, boolean paramBoolean) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "setInitialVideoCloudSync  " + paramBoolean);
    getPrefs(ctx).edit().putInt("initialVideoCloudSync", paramBoolean ? 1 : 0).apply();
  }

  static void setManualSyncNeededAfterInitialSync(Context ctx, boolean paramBoolean) {
    Log.d("SyncPrefs", "setManualSyncNeededAfterInitialSync " + paramBoolean);
    getPrefs(ctx).edit().putBoolean("manualSyncRequestNeededAfterInitialSync", paramBoolean).apply();
  }

  static void setUpgradeRequestNeededAfterSync(Context ctx, boolean paramBoolean) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "setUpgradeRequestNeededAfterSync " + paramBoolean);
    getPrefs(ctx).edit().putBoolean("upgradeAfterSync", paramBoolean).apply();
  }

  static long getAutoSyncFrequency(Context ctx) {
    // The default is 259200000 ms, which is 72 hours or three days.
    return getPrefs(ctx).getLong("dcAutoSyncFrequencyMilliseconds", 259200000L);
  }

  /** Automatic sync runs while its frequency is above zero. */
  static boolean isAutoSyncEnabled(Context ctx) {
    return getAutoSyncFrequency(ctx) > 0;
  }

  static void setAutoSyncFrequency(Context ctx, long paramLong) {
    getPrefs(ctx).edit().putLong("dcAutoSyncFrequencyMilliseconds", paramLong).apply();
  }

  public static void setInitialCloudSync(Context ctx, boolean paramBoolean) {
    if (DebugConfig.enabled) Log.d("SyncPrefs", "setInitialCloudSync " + paramBoolean + " Process Id: " + Process.myPid());

    // The system flag takes the inverse value, so clearing the initial-sync flag marks initial
    // sync as completed. The completion broadcast goes out only in that case, and before the local
    // int is written.
    NookSystemUtils.setInitialSyncCompleted2(ctx, !paramBoolean);
    if (!paramBoolean)
      IntentUtils.sendBroadcast(ctx, new Intent("com.bn.nook.intent.action.initial_sync_completed"));

    getPrefs(ctx).edit().putInt("initialCloudSync", paramBoolean ? 1 : 0).apply();
  }

  // Builds the preference key for a content type; cellular keys carry a "_using_cellular" suffix.
  private static String getAutoDownloadKey(int contentType, boolean usingWifi) {
    // Unknown content types keep the bare prefix "auto_download_" with no cellular suffix. Type 8
    // over cellular gives "auto_download_audiobooks_using_cellular".
    String str = AUTO_DOWNLOAD_ENABLED_KEY_PREFIX;
    if (contentType == 1) {
      str = AUTO_DOWNLOAD_BOOKS_ENABLED_KEY;
      if (!usingWifi)
        str = str + "_using_cellular";
    } else if (contentType == 2) {
      str = AUTO_DOWNLOAD_MAGAZINES_ENABLED_KEY;
      if (!usingWifi)
        str = str + "_using_cellular";
    } else if (contentType == 3) {
      str = AUTO_DOWNLOAD_NEWSPAPERS_ENABLED_KEY;
      if (!usingWifi)
        str = str + "_using_cellular";
    } else if (contentType == 8) {
      str = AUTO_DOWNLOAD_AUDIOBOOKS_ENABLED_KEY;
      if (!usingWifi)
        str = str + "_using_cellular";
    }
    return str;
  }

  public static boolean isAutoDownloadEnabled(Context paramContext, int paramInt) {
      boolean bForceNetworkAvailable = NookSystemUtils.isMeteredBackgroundRestricted();
      if (bForceNetworkAvailable) {
          return false;
      }

    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
    ConnectivityManager connector = (ConnectivityManager)paramContext.getSystemService("connectivity");
    // Network type 1 is ConnectivityManager.TYPE_WIFI. With no connectivity service or no Wi-Fi
    // info, the device counts as not on Wi-Fi.
    NetworkInfo networkInfo = (connector == null) ? null : connector.getNetworkInfo(1);
    boolean isWifiConnected = ((networkInfo != null) && (networkInfo.isConnected()));
    if (paramInt == 8) {
        String key = getAutoDownloadKey(paramInt,isWifiConnected);
        return AudiobooksBridge.setBookFlag(NookApplication.getContext(), key, false);
    } else {

        // A missing key defaults to the Wi-Fi state, so with no stored choice auto download is on
        // over Wi-Fi and off over cellular.
        return sharedPrefs.getBoolean(getAutoDownloadKey(paramInt, isWifiConnected), isWifiConnected);
    }
  }
}
