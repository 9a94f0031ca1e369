/*
 * Static helpers for push and in-app messaging. They map activity class names to screen names and
 * write the user's push setting, skipped when EpdUtils.isEnabled is true. They read saved custom
 * key-values, request the notification permission, and register in-app message receivers per
 * activity. The message queries return fixed empty results: no message by id, an empty list, zero
 * unread and in-app disabled. Receiver registration and removal share the static receivers map and
 * do nothing without feature 30, so each registerInAppMsgReceiver should be matched by an
 * unregister for the same activity instance.
 */
package com.lorvoro.app.inbox;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.entitlements.ProfileManager;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.Report;
import app.settings.SettingsAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PushNotificationUtils {
    private static final String IN_APP_CUSTOM_KEY_VALUES = "in_app_msg_custom_key_values";
    static final String TAG = "PushNotificationUtils";
    private static final String ACTION_IN_APP_MEESAGE_RECEIVED = "com.lorvoro.action.IN_APP_MEESAGE_RECEIVED";

    /**
     * Keyed by activity.toString(), so unregister finds a receiver only when given the same
     * activity. Registering twice under one key replaces the entry, and only the newest receiver
     * is then unregistered through the map.
     */
    private static HashMap<String, BroadcastReceiver> receivers = new HashMap<>();

    public static String getScreenName(Activity activity) {
        String myScreenName = null;
        String activityName = activity.getLocalClassName();
        // Keeps only the text after the last dot: "reader.ReaderActivity" becomes
        // "ReaderActivity". Without a dot, lastIndexOf gives -1, so the substring starts at 0 and
        // the whole name is kept.
        String className = activityName.substring(activityName.lastIndexOf('.') + 1).trim();
        Log.d(TAG, " Class Name: " + className);
        // The table is rebuilt on each call; a class name not listed leaves the result null.
        HashMap<String, String> activityScreenNameMap = new HashMap<>();
        activityScreenNameMap.put("LibraryActivity", "screen_library");
        activityScreenNameMap.put("MainActivity", "screen_library");
        activityScreenNameMap.put("OIntro", "screen_oobe");
        activityScreenNameMap.put("ORegisterUserLogin", "screen_oobe");
        activityScreenNameMap.put("ORegisterUserCreate", "screen_oobe");
        activityScreenNameMap.put("ReaderActivity", "screen_reader");
        activityScreenNameMap.put("DRPReaderActivity", "screen_reader");
        activityScreenNameMap.put("ProfileV5Activity", "screen_inbox");
        activityScreenNameMap.put("WebStorefrontActivity", "screen_shop");
        activityScreenNameMap.put("LcdProductDetailsActivity", "screen_pdp");
        activityScreenNameMap.put("SettingsActivity", "screen_setting");
        activityScreenNameMap.put("ManageContentActivity", "screen_contentmngment");

        if (activityScreenNameMap.containsKey(className))
            myScreenName = activityScreenNameMap.get(className);
        return myScreenName;
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    /**
     * Returns null for any id, so MessageActivity's indexOf lookup falls back to the first page.
     */
    public static UserAgentBase findMessageById(String id) {
        return null;
    }

    /**
     * A fresh, empty, modifiable list on each call, never null.
     */
    public static List<UserAgentBase> getMessages() {
        List<UserAgentBase> messages = new ArrayList<>();
        return messages;
    }


    public static int getUnreadCount() {
        return 0;
    }

    public static boolean isInAppEnabled() {
        return false;
    }

    /**
     * The screen name is computed but its result is discarded; only logging has an effect here.
     */
    public static void checkPendingInAppMessage(final Activity activity) {
        Log.d(TAG, " checkPendingInAppMsgToDisplay");
        Log.d(TAG, "Custom Key-Values: " + getCustomKeyValues());
        getScreenName(activity);
    }

    public static String getPendingMessageId() {
        return null;
    }

    public static void initialize(final Application application) {
        // Without feature 30 this returns early; with it, the method also ends without further
        // work.
        if (!NookApplication.hasFeature(30)) return;
    }

    public static void setupFeature(final Context context) {
        if (!NookApplication.hasFeature(30)) return;
    }

    /**
     * Writes the same pushEnabled setting as setPushEnabled but sends no analytics report.
     */
    public static void setUserNotificationEnabled(final Context context, final boolean enabled) {
        if (EpdUtils.isEnabled()) return;

        Log.d(TAG, "setUserNotificationEnabled : " + enabled);

        SettingsAccessor.setBooleanSetting(context, "pushEnabled", enabled);

    }

    /**
     * Stores the setting first, then reports the change to analytics; both are skipped when
     * EpdUtils.isEnabled is true.
     */
    public static void setPushEnabled(final Context context, final boolean enabled ) {
        if (EpdUtils.isEnabled()) return;
        SettingsAccessor.setBooleanSetting(context, "pushEnabled", enabled);
        AnalyticsManager.reportPushNotificationEnabledChange(enabled);
    }

    public static HashMap<String, Boolean> getCustomKeyValues() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        // The default is the serialized form of an empty map, so with nothing saved the
        // deserialization yields an empty map. The cast is unchecked and assumes whatever was
        // stored was a HashMap of String to Boolean.
        String savedMap = sharedPreferences.getString(IN_APP_CUSTOM_KEY_VALUES, Report.ObjectSerializer.serialize(new HashMap<String, Boolean>()));
        return (HashMap<String, Boolean>) Report.ObjectSerializer.deserialize(savedMap);
    }

    /**
     * Asks for the permission to post notifications where the system requires it (Android 13 on)
     * and it is not granted yet.
     */
    public static void requestPermissionIfNeeded(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is what the activity receives in onRequestPermissionsResult.
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
        }
    }

    public static void registerInAppMsgReceiver(final Activity activity) {
        if (!NookApplication.hasFeature(30)) {//no op
            return;
        }

        Log.i(TAG, "registerInAppMsgReceiver: " + activity.getLocalClassName());
        BroadcastReceiver inAppMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "OnReceive: " + intent);
                // Checks run only while the app is in the foreground. Broadcasts
                // arriving in the background are dropped, not queued.
                boolean isInBackground = !NookApplication.isApplicationInForeground();
                if (!isInBackground) {
                    checkPendingInAppMessage(activity);
                }
            }
        };
        // Stored before registering, so unregisterInAppMsgReceiver can find the receiver by the
        // same key.
        receivers.put(activity.toString(), inAppMsgReceiver);
        IntentUtils.registerReceiver(activity, inAppMsgReceiver, new IntentFilter(ACTION_IN_APP_MEESAGE_RECEIVED));
    }

    public static void unregisterInAppMsgReceiver(final Activity activity) {
        if (!NookApplication.hasFeature(30)) {
            return;
        }

        Log.i(TAG, "unRegisterInAppMsgReceiver: " + activity.getLocalClassName());
        // Without a stored receiver nothing is unregistered, so an unregister without a prior
        // register is a no-op. The entry is removed before unregisterReceiver is called.
        BroadcastReceiver inAppMsgReceiver = receivers.get(activity.toString());
        if (inAppMsgReceiver != null) {
            receivers.remove(activity.toString());
            activity.unregisterReceiver(inAppMsgReceiver);
        }
    }
}
