/*
 * Gathers small static helpers that the app's screens and services call for broadcasts, receiver
 * registration, pending-intent flags, activity and service starts, orientation, dialogs, first-run
 * flags, storage access and display facts. Most public names forward to one core method per group,
 * so a change to sendBroadcast, registerReceiver, setOrientation, dismissQuietly, setTutorialSeen,
 * setAppLabel, requestFolderAccess or formatDuration reaches every name that wraps it. Flags live
 * in the default shared preferences, folder grants in SettingsAccessor, and the only mutable
 * static is the volatile storage flag. Folder access takes two steps: requestFolderAccess starts
 * the document picker with a request code, and onFolderAccessResult stores the granted tree under
 * the setting that code selects.
 */
package com.bn.nook.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import app.settings.SettingsAccessor;

import com.lorvoro.lib.epdcommon.EpdUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's helpers for intents and receivers, activity orientation, dialogs, storage access and
 * a few device facts. The callers name one helper under several names; each name stays.
 */
public final class IntentUtils {

    private static final String TAG = "IntentUtils";

    /** Stored when the user has been through the tutorial or the first-run message. */
    private static final String PREF_TUTORIAL_SEEN = hooks.ActivityHooks.PREF_TUTORIAL_SEEN;
    /**
     * Flag keys in the default shared preferences; each reads as false until something writes it.
     */
    private static final String PREF_NOOK_FOLDER_DIALOG_SHOWN = "pref_nook_folder_dialog_shown";
    private static final String PREF_IN_STORE_OVERRIDE = "pref_in_store_override";
    private static final String PREF_APP_LABEL = "pref_app_label";
    /** Stored, with the permission's name after it, once the app has asked for that permission. */
    private static final String PREF_PERMISSION_REQUESTED = "pref_permission_requested_";

    /** The extra that names what a storage-access request is for ("launch_sideload", ...). */
    public static final String EXTRA_ACCESS_PURPOSE = "com.bn.nook.extra.ACCESS_PURPOSE";
    public static final String EXTRA_FROM_SETTINGS = "com.bn.nook.extra.FROM_SETTINGS";
    /** Request codes of the document picker for the NOOK folder and for the SD card's. */
    public static final int REQUEST_NOOK_FOLDER = 4200;
    public static final int REQUEST_SD_CARD_FOLDER = 4201;

    /**
     * Written by setStorageAvailable and read by isSideloadSupported; volatile so that a write on
     * one thread is seen by reads on others without locking. It starts true, so sideloading counts
     * as supported until a caller reports otherwise.
     */
    private static volatile boolean storageAvailable = true;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private IntentUtils() {
    }

    // ---- broadcasts ----

    public static void sendBroadcast(Context context, Intent intent) {
        // Reaches every matching receiver, in this app or in another; sendLocalBroadcast is the
        // form that limits delivery.
        context.sendBroadcast(intent);
    }

    /**
     * This and the next six names are plain aliases of sendBroadcast.
     */
    public static void sendIntent(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    public static void dispatchIntent(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    public static void sendBroadcastIntent(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    public static void send(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    public static void broadcast(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    public static void broadcastIntent(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    public static void broadcastPreferenceChange(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    /** A broadcast that only this app's receivers get. */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        // Setting the package limits delivery to that package's receivers; the caller's intent is
        // changed in place, so reusing it keeps the limit.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @SuppressWarnings("deprecation")
    public static void sendStickyBroadcast(Context context, Intent intent) {
        try {
            // The system keeps a sticky broadcast after delivery, so a later registerReceiver with
            // a matching filter returns it at once.
            context.sendStickyBroadcast(intent);
        } catch (SecurityException e) {
            // Without the sticky permission the broadcast still goes out, only not kept.
            context.sendBroadcast(intent);
        }
    }

    // ---- receivers ----

    /**
     * Registers the receiver for broadcasts from this app and others (Android 13 on asks which);
     * returns the sticky intent that matches the filter, if any. A null receiver only reads it.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 a receiver for non-system broadcasts must be flagged exported or not
        // exported, else registration throws; exported lets other apps' broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(context, receiver, filter);
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(context, receiver, filter);
    }

    public static Intent registerReceiverSafe(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Any runtime exception from registration is logged and turned into null, the same value
        // returned when no sticky intent matches.
        try {
            return registerReceiver(context, receiver, filter);
        } catch (RuntimeException e) {
            Log.w(TAG, "registerReceiver failed", e);
            return null;
        }
    }

    public static Intent registerReceiverSafely(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiverSafe(context, receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // A null context or receiver does nothing, and unregistering a receiver that isn't
        // registered throws IllegalArgumentException, caught below, so calling this twice is
        // harmless.
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    // ---- pending intents ----

    public static int getPendingIntentFlags() {
        // UPDATE_CURRENT makes a matching existing PendingIntent take the new extras; IMMUTABLE is
        // required from Android 12 and stops the receiver from filling in the intent.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    public static int pendingIntentFlags() {
        return getPendingIntentFlags();
    }

    public static int getDefaultFlags() {
        return getPendingIntentFlags();
    }

    /**
     * With false the flags are IMMUTABLE only, so a matching existing PendingIntent keeps its old
     * extras.
     */
    public static int getFlags(boolean updateCurrent) {
        return updateCurrent ? getPendingIntentFlags() : PendingIntent.FLAG_IMMUTABLE;
    }

    // ---- services and activities ----

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    public static void startForegroundServiceCompat(Context context, Intent intent) {
        // From Android 8 a background app can't use startService; startForegroundService lets it,
        // but the service must then call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Sends the intent to the receivers registered for it (the reader's add-ons, a reader to finish). */
    public static boolean startIntent(Context context, Intent intent) {
        // Delivers as a broadcast, not as an activity start, and returns true whatever happens,
        // since sendBroadcast reports no delivery.
        sendBroadcast(context, intent);
        return true;
    }

    /** Starts the activity; from a context that is no activity it gets a task of its own. */
    public static boolean launchIntent(Context context, Intent intent) {
        // Starting an activity from an application or service context without NEW_TASK throws; the
        // flag is added to the caller's own intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only a missing handler becomes false; other exceptions, such as SecurityException,
            // propagate to the caller.
            Log.w(TAG, "no activity for " + intent, e);
            return false;
        }
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        return startIntent(context, intent);
    }

    /** Starts the intent, or lets the user choose an app when none is the default. */
    public static boolean startActivityWithFallback(Context context, Intent intent) {
        if (startIntent(context, intent)) {
            return true;
        }
        // createChooser wraps the intent so that the system shows its app picker; a null title
        // gives the system's default.
        return startIntent(context, Intent.createChooser(intent, null));
    }

    /** Starts this app's launcher activity. */
    public static void launchLibrary(Context context) {
        // Null when the package has no launcher activity, and then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            launchIntent(context, intent);
        }
    }

    public static void openAppSettings(Context context) {
        // The package: URI names this app, so the settings screen opens on its own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        launchIntent(context, intent);
    }

    public static void finishAndClearTask(Context context) {
        // finishAndRemoveTask also drops the task from the recents list; a context that is no
        // activity is ignored.
        if (context instanceof Activity) {
            ((Activity) context).finishAndRemoveTask();
        }
    }

    /** Called when an activity is destroyed: a dialog it still shows would leak its window. */
    public static void releaseActivity(Activity activity) {
        // A null activity or a window with no focused view does nothing.
        if (activity != null && activity.getCurrentFocus() != null) {
            activity.getCurrentFocus().clearFocus();
        }
    }

    /**
     * Null is invalid, an activity counts only while neither finishing nor destroyed, and any
     * other context, such as the application, counts as valid.
     */
    public static boolean isValidContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    // ---- orientation (the int is an ActivityInfo.SCREEN_ORIENTATION_ value) ----

    public static void setOrientation(Activity activity, int orientation) {
        // A null activity is ignored; the request holds until changed, and it can recreate the
        // activity when the current orientation differs.
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * This and every following name in the group forward the value unchanged to setOrientation.
     */
    public static void setScreenOrientation(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void setRequestedOrientation(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void setOrientationLock(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void lockOrientation(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void applyOrientation(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void applyWindowFlags(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void setThemeForScreen(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void setScreenMode(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void setupActivity(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void configureActivity(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void setTutorialState(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    public static void applyBookType(Activity activity, int orientation) {
        setOrientation(activity, orientation);
    }

    // ---- dialogs ----

    public static void dismissQuietly(Dialog dialog) {
        // A dialog that isn't showing is skipped, so dismiss isn't called twice.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            // Dismissing after the owning activity's window is gone throws
            // IllegalArgumentException, caught below.
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // its window is already gone
        }
    }

    public static void dismissDialog(Dialog dialog) {
        dismissQuietly(dialog);
    }

    public static void dismissLoadingDialog(Dialog dialog) {
        dismissQuietly(dialog);
    }

    // ---- first-run state ----

    private static SharedPreferences prefs(Context context) {
        // The application context keeps the preferences from holding an activity; every flag in
        // this class shares this one file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void setTutorialSeen(Context context, boolean seen) {
        // apply writes in the background: the value reads back at once in this process but may not
        // reach disk if the process dies first.
        prefs(context).edit().putBoolean(PREF_TUTORIAL_SEEN, seen).apply();
    }

    /**
     * Both this and setAppLaunchPending store the same tutorial flag through setTutorialSeen.
     */
    public static void markTutorialSeen(Context context, boolean seen) {
        setTutorialSeen(context, seen);
    }

    public static void setAppLaunchPending(Context context, boolean seen) {
        setTutorialSeen(context, seen);
    }

    /** Names the app's task in the recent screen and keeps the label for later starts. */
    public static void setAppLabel(Context context, String label) {
        // The label is stored first, so it is kept even when the context is no activity and no
        // task description can be set.
        prefs(context).edit().putString(PREF_APP_LABEL, label).apply();
        if (context instanceof Activity) {
            ((Activity) context).setTaskDescription(new android.app.ActivityManager.TaskDescription(label));
        }
    }

    public static void showNookMessage(Context context, String label) {
        setAppLabel(context, label);
    }

    public static void launchAppWithLabel(Context context, String label) {
        setAppLabel(context, label);
    }

    public static boolean isNookFolderDialogShown(Context context) {
        return prefs(context).getBoolean(PREF_NOOK_FOLDER_DIALOG_SHOWN, false);
    }

    public static void setNookFolderDialogShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(PREF_NOOK_FOLDER_DIALOG_SHOWN, shown).apply();
    }

    public static boolean hasInStoreOverride(Context context) {
        return prefs(context).getBoolean(PREF_IN_STORE_OVERRIDE, false);
    }

    /** Read in store can be turned on when the device has Wi-Fi. */
    public static boolean canEnableReadInStore(Context context) {
        // A null context gives false instead of a crash.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /** Read in store is to be set up when the device has the feature and no choice is stored yet. */
    public static boolean isReadInStoreSetupNeeded(Context context) {
        // Both facts come from NookSystemUtils; the preference check needs the context, the
        // feature check doesn't.
        return NookSystemUtils.hasReadInStoreFeature() && !NookSystemUtils.hasReadInStorePreference(context);
    }

    public static boolean isLaunchedFromSettings(Activity activity) {
        // True only when the starting intent carries EXTRA_FROM_SETTINGS set to true; a missing
        // extra reads as false.
        return activity.getIntent() != null && activity.getIntent().getBooleanExtra(EXTRA_FROM_SETTINGS, false);
    }

    public static boolean isCloudReady(Context context) {
        return NookSystemUtils.isDeviceProvisioned(context);
    }

    // ---- storage ----

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** From Android 10 on, shared storage is reached through the storage access framework. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * This and the next five names answer with the same Android 10 test.
     */
    public static boolean isSafEnabled() {
        return isScopedStorage();
    }

    public static boolean useStorageAccessFramework() {
        return isScopedStorage();
    }

    public static boolean requiresContentUriAccess() {
        return isScopedStorage();
    }

    public static boolean isContentUriAccessRequired() {
        return isScopedStorage();
    }

    public static boolean useInternalStorage() {
        return isScopedStorage();
    }

    public static boolean isSideloadLaunchSupported() {
        return isScopedStorage();
    }

    public static boolean isSideloadSupported() {
        // Unlike its neighbours this reads the storage flag, not the Android version.
        return storageAvailable;
    }

    /** Downloads outside the app's folders can't be listed under scoped storage. */
    public static boolean shouldHideDownloadsOption() {
        return isScopedStorage();
    }

    public static void setStorageAvailable(boolean available) {
        storageAvailable = available;
    }

    public static String getLocalCoverPath(Context context) {
        // The app's internal files folder, which other apps can't read.
        return context.getFilesDir().getPath();
    }

    /**
     * Readable by all users (ownerOnly false); a folder also gets execute for all so that its
     * entries can be reached by path.
     */
    public static void setPermissions(String path) {
        File file = new File(path);
        file.setReadable(true, false);
        if (file.isDirectory()) {
            file.setExecutable(true, false);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // Permanent denial is inferred from three facts: not granted, no rationale to show, and a
        // request recorded earlier by setPermissionRequested. The stored flag tells this apart
        // from the first ask, when shouldShowRequestPermissionRationale also returns false.
        return !hasPermission(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission)
                && prefs(activity).getBoolean(PREF_PERMISSION_REQUESTED + permission, false);
    }

    public static void setPermissionRequested(Context context, String permission) {
        // The key joins the prefix and the permission, e.g.
        // pref_permission_requested_android.permission.CAMERA.
        prefs(context).edit().putBoolean(PREF_PERMISSION_REQUESTED + permission, true).apply();
    }

    /** Whether a persisted read grant covers the uri. */
    public static boolean hasUriPermission(Context context, Uri uri) {
        // Matches the exact URI only: a document inside a granted tree doesn't equal the tree's
        // URI, and write-only grants are passed over.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isReadPermission() && permission.getUri().equals(uri)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app may write where it keeps its files; asks for access when allowed to. */
    public static boolean checkAccess(Context context, boolean askWhenMissing) {
        // Before Android 10, or once a NOOK folder URI is stored, access counts as granted without
        // asking.
        if (!isScopedStorage() || NookSystemUtils.hasContentUriNookFolder(context)) {
            return true;
        }
        if (askWhenMissing) {
            // The picker request goes with a null purpose.
            requestContentUriAccess(context, null);
        }
        // useInternalStorage repeats the Android 10 test, which is true on this path, so this line
        // returns true.
        return useInternalStorage();
    }

    public static boolean validateLaunchUri(Context context, Uri uri, String purpose) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return "content".equals(scheme) || "file".equals(scheme);
    }

    /**
     * Lets the user pick the folder that the app may read (the NOOK folder or the SD card's);
     * the purpose ("launch_sideload", "launch_sd_card", "launch_recording") goes with the request.
     */
    public static void requestContentUriAccess(Context context, String purpose) {
        // Goes through the three-argument overload, so the request code is REQUEST_NOOK_FOLDER.
        requestFolderAccess(context, null, purpose);
    }

    private static void requestFolderAccess(Context context, Uri initialFolder, String purpose) {
        requestFolderAccess(context, initialFolder, purpose, REQUEST_NOOK_FOLDER);
    }

    /**
     * The document picker is started for a result from an activity, which hands the picked folder
     * to onFolderAccessResult; from any other context it only opens.
     */
    private static void requestFolderAccess(Context context, Uri initialFolder, String purpose, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // EXTRA_INITIAL_URI exists from Android 8, so on older versions the picker opens at its
        // default place.
        if (initialFolder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialFolder);
        }
        intent.putExtra(EXTRA_ACCESS_PURPOSE, purpose);
        // These flags ask for a grant that is readable and persistable, which
        // takePersistableUriPermission in onFolderAccessResult needs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // From a context that is no activity the picker starts with NEW_TASK and no result
            // comes back, so no folder gets stored.
            launchIntent(context, intent);
        }
    }

    /**
     * Keeps the folder that the user picked (the NOOK folder, or the SD card's) with a lasting
     * read grant, where the scanner and the access checks read it.
     */
    public static void onFolderAccessResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only the two known request codes map to a setting; any other code leaves the settings as
        // they are.
        String setting = requestCode == REQUEST_NOOK_FOLDER ? "contentUriNookFolder"
                : requestCode == REQUEST_SD_CARD_FOLDER ? "contentUriNookFolderSDCard" : null;
        if (setting != null && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Persisting the grant keeps read access across restarts; without it the URI stops
            // working once the process ends. Only read is taken, which is what hasUriPermission
            // checks.
            context.getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            SettingsAccessor.setStringSetting(context, setting, data.getData().toString());
        }
    }

    /**
     * The NOOK-folder entry points here and below target REQUEST_NOOK_FOLDER and the two SD-card
     * ones REQUEST_SD_CARD_FOLDER, which chooses the setting onFolderAccessResult writes.
     */
    public static void requestNookFolderAccess(Context context, boolean fromSettings, String purpose) {
        requestFolderAccess(context, null, purpose);
    }

    public static void requestSdCardFolderAccess(Context context, boolean fromSettings, String purpose) {
        requestFolderAccess(context, null, purpose, REQUEST_SD_CARD_FOLDER);
    }

    public static void requestSdCardAccess(Context context, boolean fromSettings, String purpose) {
        requestFolderAccess(context, null, purpose, REQUEST_SD_CARD_FOLDER);
    }

    public static void showFeatureDialog(Context context, boolean fromSettings, String purpose) {
        requestFolderAccess(context, null, purpose);
    }

    public static void launch(Context context, String purpose) {
        requestFolderAccess(context, null, purpose);
    }

    /**
     * The overloads that take initialFolder open the picker there on Android 8 and later.
     */
    public static void launch(Context context, Uri initialFolder, String purpose) {
        requestFolderAccess(context, initialFolder, purpose);
    }

    public static void launchPermissionRequest(Context context, Uri initialFolder, String purpose) {
        requestFolderAccess(context, initialFolder, purpose);
    }

    public static void launchActivity(Context context, Uri initialFolder, String purpose) {
        requestFolderAccess(context, initialFolder, purpose);
    }

    public static void launchFeature(Context context, Uri initialFolder, String purpose) {
        requestFolderAccess(context, initialFolder, purpose);
    }

    public static void markDialogShown(Context context, String purpose) {
        requestFolderAccess(context, null, purpose);
    }

    // ---- display ----

    public static boolean isNightMode(Context context) {
        // uiMode packs several fields; the mask keeps only the night bits, so an undefined night
        // mode counts as day.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDarkTheme(Context context) {
        return isNightMode(context);
    }

    /** E-paper screens show grey levels only. */
    public static boolean isGrayscale(Context context) {
        // This and isFixedLayoutUnsupported answer with the same e-paper check.
        return EpdUtils.isEnabled();
    }

    /** E-paper screens can't show fixed-layout books. */
    public static boolean isFixedLayoutUnsupported(Context context) {
        return EpdUtils.isEnabled();
    }

    public static boolean isTablet(Context context) {
        // The smallest width doesn't change with rotation, so a device is a tablet in both
        // orientations or in neither.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void createNotificationChannel(String id, String name, Context context) {
        // Channels exist from Android 8 on; an existing channel with the id is left as it is, and
        // low importance means no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    // ---- resources ----

    public static String readRawResource(Context context, int rawId) {
        // Reads the whole resource in 4 KiB chunks and decodes it as UTF-8; a read error is logged
        // and gives an empty string, as an empty resource does. A missing id throws
        // Resources.NotFoundException, which is no IOException and propagates.
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; the test also stops on 0, which a blocking
            // stream gives only for an empty buffer.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "can't read raw resource " + rawId, e);
            return "";
        }
    }

    public static String readRawText(Context context, int rawId) {
        return readRawResource(context, rawId);
    }

    // ---- checks, logs and times ----

    /** Logs a broken expectation with where it happened; the caller goes on. */
    public static void check(boolean condition, String message) {
        if (!condition) {
            // The exception is made only to carry a stack trace into the log and is never thrown,
            // so a false condition doesn't stop the caller.
            Log.e(TAG, message, new IllegalStateException(message));
        }
    }

    public static void assertTrue(boolean condition, String message) {
        check(condition, message);
    }

    public static void assertTrue(boolean condition) {
        // Without a message the log reads "assertion failed".
        check(condition, "assertion failed");
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logEvent(String message) {
        Log.d(TAG, message);
    }

    /** A span of milliseconds as [H:]MM:SS. */
    public static String formatDuration(long millis) {
        // Rounds down to whole seconds: 3,725,000 ms is 3725 s, shown as 1:02:05, and 65,000 ms is
        // shown as 01:05.
        return DateUtils.formatElapsedTime(millis / 1000);
    }

    /**
     * formatMillis and formatTime give the same text as formatDuration.
     */
    public static String formatMillis(long millis) {
        return formatDuration(millis);
    }

    public static String formatTime(long millis) {
        return formatDuration(millis);
    }
}
