/*
 * Gathers the static helpers the reader app calls from many places. They cover preference flags
 * kept in several SharedPreferences files and in system settings, and empty marker files under the
 * main file path that flag pending sideload and shelf work. They also cover network and data-saver
 * checks built on one cached ConnectivityManager, MD5 and stack-trace diagnostics, and the dialogs
 * and restart paths that send the user back into the setup flow. All state lives in static fields:
 * the cached ConnectivityManager, the cached stack offset, and one dialog slot shared by the
 * clock-warning and read-in-store dialogs, which their dismiss listeners set back to null.
 * Restarts go through finishAndRestart, which starts the intent from buildReenableIntent, then may
 * finish an activity and kill the process, in that order. Many checks return early unless
 * NookApplication.hasFeature reports a given numbered feature.
 */
package com.bn.nook.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bn.cloud.BnCloudUtils;
import com.bn.nook.app.InStoreNetworkManager;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.LocalyticsUtils;
import com.lorvoro.view.NookAlertDialog;

import app.entitlements.ProfileManager;
import app.resources5.ArrayIds;
import app.resources5.StringResources;
import app.settings.ConfigSettings;
import app.settings.SettingsAccessor;
import app.support.FileUtils2;

import hooks.ActivityHooks;

import packages.AppPackages;

import debug.DebugConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressLint("MissingPermission")
public abstract class NookSystemUtils {
    /**
     * Name of the SharedPreferences file that holds the profile-switch and accessibility-page
     * flags; it is always opened in private mode.
     */
    private static String readoutPreferences = "system_readout_preference";
    /**
     * Name of the SharedPreferences file that holds the provisioning and tutorial flags. It is
     * opened with MODE_MULTI_PROCESS, which asks Android to reload the file on each open so that
     * writes made by other processes are seen.
     */
    private static String systemPreferences = "system_preference";
    /**
     * Number of stack frames getCallerStack skips before the first caller; -1 means not yet
     * computed. Once set, it is reused by every later call.
     */
    private static int stackOffset = -1;
    /**
     * Single dialog slot shared by showClockWarningDialog and showReadInStoreMismatchDialog. Each
     * method builds a dialog only when the slot is null, and each dismiss listener sets it back to
     * null, so while one dialog is held the other method shows that held dialog.
     */
    private static NookAlertDialog dialog = null;
    /**
     * Intent extra key that checkTutorialAndLaunch reads to decide whether to report a module
     * launch to analytics.
     */
    public static String partnerRedirected = "partner_redirected";
    /**
     * Filled lazily by getConnectivityManager from the application context. Several methods call
     * getConnectivityManager only for this side effect and then read the field directly.
     */
    private static ConnectivityManager connectivityManager = null;

    public static String getFeedbackHeader(Context context) {
        return getFeedbackEmailSubject(context);
    }

    public static String getFeedbackEmailSubject(Context context) {
        String emailSubject;
        // The subject is the localized prefix, a space, the manifest version name and a trailing
        // space; for example, prefix "Feedback" and version 5.2 give "Feedback 5.2 ".
        emailSubject = context.getResources().getString(StringResources.feedback_email_subject) + " " + DeviceUtils.getVersionNameFromManifest(context) + " ";
        return emailSubject;
    }

    public static boolean isMigrateSideloadedPending() {
        // Each marker is an empty file named by a fixed key under the main file path. Only its
        // existence carries the flag, and its content is never read.
        File v555_pref_file = new File(NookApplication.getMainFilePath() +"migrate_sideloaded_pref_v555");
        return v555_pref_file.exists();
    }

    public static void createForceScanSideloadedMarker(){
        try {
            // createNewFile returns false without error when the file already exists, so repeated
            // calls leave one marker. An IOException or SecurityException is dropped, and the flag
            // then simply stays unset.
            new File(NookApplication.getMainFilePath() +"force_scan_sideloaded").createNewFile();
        } catch(Exception e) {
        }
    }

    /** True while the marker that createForceScanSideloadedMarker leaves is in place. */
    public static boolean isSideloadScanPending() {
        return new File(NookApplication.getMainFilePath() + "force_scan_sideloaded").exists();
    }

    public static void clearSideloadScanPending() {
        // This is the same file that hasForceScanSideloadedFile checks and
        // deleteForceScanSideloadedFile removes. delete returns false when the file is already
        // gone, and that result is ignored.
        new File(NookApplication.getMainFilePath() + "force_scan_sideloaded").delete();
    }

    public static String computeFileMd5(String fileName) {
        MessageDigest md5 = null;
        File inFile = new File(fileName);
        // Reading in 1 KB chunks hashes large files without loading them into memory whole.
        final byte[] buffer = new byte[1024];
        int count;

        try {
            md5 = MessageDigest.getInstance("MD5");
            try (FileInputStream fis = new FileInputStream(inFile)) {
                // read returns -1 at end of file. Only the count actually read goes into the
                // digest, so a short last chunk of 300 bytes adds 300 bytes, not 1024.
                while ((count = fis.read(buffer, 0, buffer.length)) != -1) {
                    md5.update(buffer, 0, count);
                }
            }
        } catch (Exception e) {
            // Failures are logged with the path and are not rethrown to the caller.
            Log.e("Nook", "generateMD5: For path '" + fileName + "', Exception: " + e);
        }

        // MD5 digests are 16 bytes, and toHexString writes two hex digits per byte, which gives 32
        // characters.
        String hashValue = toHexString(md5.digest());

        // Returns null instead of any hash string whose length is not 32.
        if (hashValue.length() != 32) {
            Log.e("Nook", "generateMD5: Wrong hash length:" + hashValue);
            return null;
        }

        return hashValue;
    }

    public static boolean hasContentUriNookFolder(Context context) {
        // Before Marshmallow the folder always counts as available. From Marshmallow on, it counts
        // once a non-empty URI string has been saved under the contentUriNookFolder setting; the
        // empty default means none was saved.
        if (!IntentUtils.isMarshmallowOrLater()) {
            return true;   // must have because no content Uri on pre-marshmallow
        } else {
            return !TextUtils.isEmpty(
                    SettingsAccessor.getStringSetting(context, "contentUriNookFolder", ""));
        }
    }

    public static void setImportDeferredSamples(Context context, boolean enable) {
        // apply writes in the background. isImportDeferredSamples reads the same key with a
        // default of false.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("import_deferred_samples", enable).apply();
    }

    public static String computeMd5 (byte[] inputBytes) {
        MessageDigest md5 = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
            // Hashes the whole array from offset 0.
            md5.update(inputBytes, 0, inputBytes.length);
        } catch (Exception e) {
            Log.e("Nook", "generateMD5: Exception: " + e);
        }

        // Uses the same hex conversion and 32-character check as computeFileMd5.
        String hashValue = toHexString(md5.digest());

        if (hashValue.length() != 32) {
            Log.e("Nook", "Wrong hash length:" + hashValue);
            return null;
        }
        return hashValue;
    }

    public static boolean hasSdCardNookFolderUri(Context context) {
        // Same test as hasContentUriNookFolder, but against the SD card folder key
        // contentUriNookFolderSDCard.
        if (!IntentUtils.isMarshmallowOrLater()) {
            return true;   // must have because no content Uri on pre-marshmallow
        } else {
            return !TextUtils.isEmpty(
                    SettingsAccessor.getStringSetting(context, "contentUriNookFolderSDCard", ""));
        }
    }

    public static boolean setInitialSyncCompleted2(Context context, boolean enable) {
        Log.i("Nook", "setInitialSyncCompleted(" + context + "," + enable +")");
        // Writes to the dedicated initial_sync file with commit, so the return value tells whether
        // the write reached disk. isInitialSyncCompleted also calls this to copy a flag it finds
        // in the default preferences.
        return context.getSharedPreferences("initial_sync", Activity.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean("initial_sync_completed", enable)
                .commit();
    }

    public static String getAbiDirectoryName(){
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the device's primary ABI.
        String abiName = Build.SUPPORTED_ABIS[0];   // use first or primary ABI
        if ( DebugConfig.enabled ) {
            // print all supported ABI's
            for ( int i = 0; i < Build.SUPPORTED_ABIS.length; i++ ) {
                Log.d("Nook", "getAbiDirectoryName: Build.SUPPORTED_ABIS[" + i +"] = " + Build.SUPPORTED_ABIS[i]);
            }
        }

        // Only two folder names come out. Any ABI containing x86, such as x86_64, maps to x86, and
        // every other ABI, such as arm64-v8a, maps to armeabi-v7a.
        if ( abiName.contains("x86") != true ) {
            abiName = "armeabi-v7a";   // arm is our default
        } else {
            abiName = "x86";
        }

        return abiName;
    }

    public static boolean isCellularDownloadRestricted(Context context){
        // Without feature 45, cellular downloads are never treated as restricted.
        if (!NookApplication.hasFeature(45)) {
            return false;
        }

        // Uses the legacy per-type NetworkInfo. A null result means the device has no mobile
        // network type, which counts as not connected.
        NetworkInfo cellularInfo = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean connectivity = cellularInfo != null && cellularInfo.isConnected();
        // In the foreground, background-data rules do not apply, so the result can be true only in
        // the background. Example: with the app in the background, cellular connected, the active
        // network metered and data saver enabled, allowBackground is false and the method returns
        // true.
        boolean allowBackground = NookApplication.isApplicationInForeground() ?
                true : isBackgroundDataAllowed();
        Log.d("Nook", "isNotAllowCellularNow has cellular: " + connectivity
                + ", allow background download: " + allowBackground);
        return connectivity && !allowBackground;
    }

    public static void createInsertSideloadedEntitlementFile(){
        try {
            new File(NookApplication.getMainFilePath() +"insert_sideloaded_entitlement").createNewFile();
        } catch(Exception e) {
        }
    }

    public static int getAndroidResourceId(Context context, String name) {
        // Looks up a framework id by its name at run time; getIdentifier returns 0 when no such id
        // exists.
        return context.getResources().getIdentifier(name, "id", "android");
    }

    public static boolean canSwitchProfile(Context context) {
        // Either feature 5 or the enable_switch_profile preference, which defaults to false,
        // allows a profile switch.
        return NookApplication.hasFeature(5) || isSwitchProfileEnabled(context);
    }

    public static void createManageShelfInfoFile(){
        try {
            new File(NookApplication.getMainFilePath() +"manage_shelf_info").createNewFile();
        } catch(Exception e) {
        }
    }

    public static String getAppInstallLocation(Context context) {
        // INTERNAL is also what comes back when feature 45 is off, without checking the install
        // path.
        String getAppInstallLocation = "INTERNAL";
        Log.d("Nook", "getAppInstallLocation");
        if(!NookApplication.hasFeature(45)){
            return getAppInstallLocation;
        }

        String dir = context.getApplicationInfo().sourceDir;
        // An APK whose source path starts with /data/ is reported as INTERNAL; any other source
        // path is reported as EXTERNAL.
        if (dir.startsWith("/data/")) {
            getAppInstallLocation = "INTERNAL";
        } else {
            getAppInstallLocation = "EXTERNAL";
        }
        return getAppInstallLocation;
    }

    public static boolean isDeviceProvisioningPending(Context context) {
        SharedPreferences sSharedPreferences = context.getSharedPreferences(systemPreferences, Activity.MODE_MULTI_PROCESS);
        // Provisioning is pending only when the key exists and holds false. A missing key is not
        // pending, so a fresh install reads false here and also false from isDeviceProvisioned;
        // hasDeviceProvisionedKey tells those two cases apart.
        return  sSharedPreferences.contains("device_provisioned") &&
                !sSharedPreferences.getBoolean("device_provisioned", false);
    }

    public static void createMigrateSideloadedFile(){
        try {
            new File(NookApplication.getMainFilePath() +"migrate_sideloaded_pref_v555").createNewFile();
        } catch(Exception e) {
        }
    }

    public static byte[] readAssetBytes(Context context, String assetName, boolean allowNotFound) {
        try {
            // AssetManager.open throws IOException for a missing asset. try-with-resources closes
            // the stream on both the normal and the failing path.
            try (InputStream is = context.getAssets().open(assetName)) {
                ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
                // Copies the whole asset into memory, so the returned array is as large as the
                // asset.
                FileUtils2.copyStream(is, outputBuffer);
                outputBuffer.close();
                return outputBuffer.toByteArray();
            }
        } catch (IOException e) {
            // Any IOException takes this path, not only a missing asset. With allowNotFound false,
            // it is rethrown unchecked, so callers need no throws clause.
            if (allowNotFound) {
                return null;
            }
            throw new RuntimeException(e);
        }
    }

    /** The reader's name for isDeviceProvisioned: a signed-in device, which gets no deferred sign-in offer. */
    public static boolean isRestrictedMode(Context context) {
        return isDeviceProvisioned(context);
    }

    public static boolean isDeviceProvisioned(Context context) {
        SharedPreferences sSharedPreferences = context.getSharedPreferences(systemPreferences, Activity.MODE_MULTI_PROCESS);
        // A missing key reads as false, so a device that never stored the flag counts as not
        // provisioned, and restartIfNotProvisioned will restart it.
        return  sSharedPreferences.getBoolean("device_provisioned", false) ;
    }

    public static boolean setProfileIdSwitched(Context context, boolean isSwitched) {
        // commit writes synchronously and returns whether the write succeeded.
        return context.getSharedPreferences(readoutPreferences, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_profile_id_switched", isSwitched)
                .commit();
    }

    public static String getNetworkStatusLabel(Context context) {
        // The results are labels, not booleans. Without feature 45 the result is N/A. A non-phone
        // with no connectivity service gets NoConn, and one with no mobile network type gets
        // NoMobileConn. Everything else gets the string "true".
        if(!NookApplication.hasFeature(45)){
            return "N/A";
        }

        // Phones skip both checks and get "true" directly.
        if(!DeviceUtils.isPhone()) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return "NoConn";
            }

            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo == null) {
                return "NoMobileConn";
            }
        }
        return String.valueOf(true);
    }

    public static boolean hasDeviceProvisionedKey(Context context) {
        // Separates "never stored" from "stored false", which isDeviceProvisioned cannot do.
        return context.getSharedPreferences(systemPreferences, Activity.MODE_MULTI_PROCESS).contains("device_provisioned");
    }

    public static void setDeviceProvisioned(Context context, boolean value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read in this process right afterwards already sees it.
        context.getSharedPreferences(systemPreferences, Activity.MODE_MULTI_PROCESS).edit()
                .putBoolean("device_provisioned", value)
                .apply();
        // The provisioned broadcast goes out only for true. The user-status broadcast below goes
        // out for both values, passing the same boolean as the logged-in state.
        if (value) {
            Intent provisionedIntent = new Intent("com.lorvoro.action.PROVISIONED");
            IntentUtils.sendIntent(context, provisionedIntent);
        }
        broadcastUserStatus(context, value);
    }

    public static long getCleanProductId(Context context, long defaultValue) {
        // Reads the value that setCleanProductId stores; the caller supplies the default used when
        // nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("com.lorvoro.lib.shop.clean.product", defaultValue);
    }

    public static boolean isReadInStoreEnabled(Context context) {
        // Feature 4 or e-paper hardware forces read-in-store on, whatever the stored preference
        // says.
        if (NookApplication.hasFeature(4) || DeviceUtils.isHardwareEpd()) {
            return true;
        }
        // Without feature 10, the setting is off and the preference is not read.
        if (!NookApplication.hasFeature(10)) {
            return false;
        }
        // Both parts of hasReadInStoreFeature are false at this point, so an unset preference
        // reads as false; only a stored true turns the setting on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("read_in_store", hasReadInStoreFeature());
    }

    public static void setReadInStore(Context context, boolean enable) {
        // With feature 4 the setting is fixed on and the write is skipped; otherwise commit stores
        // it synchronously.
        if (!NookApplication.hasFeature(4)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("read_in_store", enable).commit();
        }
    }

    private static ConnectivityManager getConnectivityManager() {
        // Uses the application context, so the static cache holds no activity.
        if ( connectivityManager == null ) {
            connectivityManager = (ConnectivityManager) NookApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static boolean hasReadInStorePreference(Context context) {
        // True once setReadInStore has saved any value, true or false.
        return PreferenceManager.getDefaultSharedPreferences(context).contains("read_in_store");
    }

    public static void createRequerySideloadInfoFile(){
        try {
            // Marker checked by hasRequerySideloadInfoFile and removed by
            // deleteRequerySideloadInfoFile; creation errors are dropped.
            new File(NookApplication.getMainFilePath() +"requery_sideload_info").createNewFile();
        } catch(Exception e) {
        }
    }

    public static String getCountry(Context context) {
        return DeviceUtils.getCountryOfResidence(context);
    }

    public static boolean hasRequerySideloadInfoFile(){
        File requerySideloadedFile = new File(NookApplication.getMainFilePath() +"requery_sideload_info");
        return requerySideloadedFile.exists();
    }

    public static boolean setEpubDownloadsEnabled(Context context, long profileId, String enable) {
        // Example key: profile 42 gives profile_id_42_pref_lib_enable_show_epub_downloads. The
        // value is written as a string into system settings. That store is separate from the
        // LibraryPreferences file that isEpubDownloadsEnabled reads.
        String epubDownloadsKey = getProfilePrefix(profileId) + "pref_lib_enable_show_epub_downloads";
        return ConfigSettings.setSystemSetting(context.getContentResolver(), epubDownloadsKey, enable);
    }

    public static String getCallerStack(int maxLevels)
    {
        // The array begins with the frames for getStackTrace and this method itself, which is why
        // an offset is skipped before the callers are reached.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        // Only do this once
        if ( stackOffset == -1 ) {
            stackOffset = 0;
            // Skip the frames up to and including the one named getCurrentMethodName
            for ( StackTraceElement element : elements ) {
                // The offset counts the frames up to and including the first one named
                // getCurrentMethodName. If no frame has that name, the loop runs to the end, the
                // offset equals the array length, and every later call returns an empty string.
                stackOffset++;
                if ( element.getMethodName().equals("getCurrentMethodName") ) {
                    // The stack offset automatically gets incremented at the end of the loop, so we'll start at the caller
                    break;
                }
            }
        }

        StringBuilder stack = new StringBuilder();

        // Levels past the end of the array are skipped silently, so asking for more levels than
        // exist gives a shorter list. Example: with offset 3 and maxLevels 2, elements[3] and
        // elements[4] are joined as class.method,class.method.
        for (int level = 0; level < maxLevels; ++level) {
            if (level + stackOffset < elements.length) {
                // The comma goes only between entries, never before the first one.
                if (level != 0)
                    stack.append(',');

                StackTraceElement caller = elements[level + stackOffset];
                stack.append(caller.getClassName());
                stack.append('.');
                stack.append(caller.getMethodName());
            }
        }

        return stack.toString();
    }

    /**
     * An unmetered active network always allows background data. A metered one allows it unless
     * the restriction status is ENABLED: DISABLED and WHITELISTED (the app is exempt from data
     * saver) both count as allowed. getRestrictBackgroundStatus needs API 24.
     */
    @TargetApi(24)
    public static boolean isBackgroundDataAllowed() {
        // Called only to fill the static field read on the next line.
        getConnectivityManager();
        // Short-circuit: on an unmetered network, the restriction status is never queried.
        return !connectivityManager.isActiveNetworkMetered() ||
                connectivityManager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /**
     * Sync runs in the background: while no screen of the app is in front, a network that allows
     * no background data (a metered one under data saver) blocks it, as it does downloads.
     */
    public static boolean isSyncBlocked(Context context) {
        // Both conditions must hold, so sync never counts as blocked while the app is in the
        // foreground.
        return !NookApplication.isApplicationInForeground() && !isBackgroundDataAllowed();
    }

    /**
     * After sync deletes a profile's data, the current profile may have changed: the e-paper
     * status bar names the current one again, as after a rename.
     */
    public static void onProfileDeleted() {
        // Runs only with feature 23. Status bar slot 0 is given the current profile's first name,
        // read from the content resolver.
        if (NookApplication.hasFeature(23)) {
            ProfileManager.ProfileInfo profileInfo =
                    ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().getContentResolver());
            EpdUtils.registerStatusBarName(0, profileInfo.getFirstName());
        }
    }

    public static boolean setPdfDownloadsEnabled(Context context, long profileId, String enable) {
        // Example key for profile 7: profile_id_7_pref_lib_enable_show_pdf_downloads. Like the
        // epub switch, it is written to system settings.
        String pdfDownloadsKey = getProfilePrefix(profileId) + "pref_lib_enable_show_pdf_downloads";
        return ConfigSettings.setSystemSetting(context.getContentResolver(), pdfDownloadsKey, enable);
    }

    public static int getMaxRowLimit(Context context, boolean isDTO) {
        SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // These are two independent limits, 10000 rows for DTO cursors and 1200 for all others
        // when none is stored. setMaxRowLimit writes the same two keys.
        if(isDTO) {
            return sSharedPreferences.getInt("com.lorvoro.cursor.dto.max.row.limit", 10000);
        } else {
            return sSharedPreferences.getInt("com.lorvoro.cursor.max.row.limit", 1200);
        }
    }

    public static boolean isSdCardNotWritable(Context context) {
        String path = LaunchUtils.getExternalStoragePath(context);
        File file = new File(path);
        if (!file.exists()) {
            // The folder is created first so that canWrite is asked of a directory that exists.
            // Whether mkdirs succeeded is not checked here.
            file.mkdirs();
        }
        // An empty path never counts as not writable. Only a non-empty path that cannot be written
        // returns true.
        if (!TextUtils.isEmpty(path) && !file.canWrite()) {
            return true;
        }
        return false;
    }

    public static boolean setSideloadPermissionEnabled(Context context, boolean enable) {
        Log.d("Nook", "setSideloadPermissionEnable  : " + enable);
        // Uses commit so the caller learns whether the write succeeded.
        // isSideloadPermissionEnabled defaults this key to true.
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("sideload_permission_enable", enable).commit();
    }

    public static Set<String> getDeferredSamplesEans(Context context) {
        // The set returned by SharedPreferences must not be modified, which is why
        // addDeferredSampleEan copies it before adding. With no stored set, a new empty set is
        // returned.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("deferred_samples_ean", new HashSet<String>());
    }

    public static boolean isShelfStacksEnabled(Context context) {
        // Off unless stored true, unlike the archive and library stack switches, which default to
        // on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_shelf_enable_stacks", false);
    }

    public static void setTutorialUpgradeViewed(String upgradeVer) {
        // Stores the version string that getUpgradeTutorialPageCount later compares with the
        // manifest version.
        NookApplication.getContext().getSharedPreferences(systemPreferences, Activity.MODE_MULTI_PROCESS)
                .edit()
                .putString("TUTORIAL_UPGRADE_VIEWED", upgradeVer)
                .apply();
    }

    public static String getDesktopModeName(Context context) {
        String desktopModeName = LocalyticsUtils.DESKTOP_MODE_NONE;
        // The two modes are checked in this order, so a device reporting both gets the first name.
        // With neither, the none constant stays.
        if (isDesktopModeEnabled(context)) {
            desktopModeName = LocalyticsUtils.DESKTOP_MODE_DEX;
        } else if (isAndroidDesktopMode(context)) {
            desktopModeName = LocalyticsUtils.DESKTOP_MODE_ANDROID;
        }
        return desktopModeName;
    }

    public static boolean isEpubDownloadsEnabled(Context context, long profileId) {
        // Reads the LibraryPreferences file, not the system setting that setEpubDownloadsEnabled
        // writes.
        SharedPreferences preferences = context.getSharedPreferences("LibraryPreferences", Context.MODE_PRIVATE);
        return isEpubDownloadsEnabledFor(preferences, profileId);
    }

    public static void setUpgradeTo40Flag(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Always stores true; nothing in this class clears the flag.
        sharedPreferences.edit().putBoolean("upgrade_to_40", true).apply();
    }

    public static View findAlertTitleView(NookAlertDialog alertDialog) {
        Context context = alertDialog.getContext();
        // The title view is found by the framework id named alertTitle, searched in the dialog
        // window's decor view.
        int alertTitleId = getAndroidResourceId(context, "alertTitle");
        Window window = alertDialog.getWindow();
        View view = window.getDecorView();
        return view.findViewById(alertTitleId);
    }

    public static boolean isEpubDownloadsEnabledFor(SharedPreferences preferences, long profileId) {
        String epubDownloadsKey = getProfilePrefix(profileId) + "pref_lib_enable_show_epub_downloads";
        // A missing key reads as true, so epub downloads show by default. The pdf counterpart
        // defaults to false.
        return preferences.getBoolean(epubDownloadsKey, true);
    }

    public static void showClockWarningDialog(final Context context)
    {
        Log.d("Nook", "showClockWarningDialog");
        // Logs the device's current date with day, month and four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String time = df.format(new Date());
        Log.e("Nook", "Current Device time: " + time);
        // A dialog still held in the shared slot is shown again instead of being rebuilt.
        // onClockWarningDismissed empties the slot, so the next call builds a fresh dialog with
        // the context passed then.
        if (dialog == null) {
            dialog = new NookAlertDialog.Builder(context)
                    .setTitle4(context.getString(StringResources.title_e_generic))
                    .setMessage2(context.getString(StringResources.dialog_error_clock_warning_message))
                    .setPositiveButton(context.getString(StringResources.ok), (dialog, which) -> onClockWarningOk(dialog, which))
                    .setNegativeButton("Settings", (dialog, which) -> onClockWarningSettings(context, dialog, which))
                    .setOnDismissListener(dialog -> onClockWarningDismissed(dialog))
                    .create();
        }
        dialog.show();
    }

    public static boolean isImportDeferredSamples(Context context) {
        // Defaults to false until setImportDeferredSamples stores true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_deferred_samples", false);
    }

    public static boolean isPdfDownloadsEnabled(Context context, long profileId) {
        SharedPreferences preferences = context.getSharedPreferences("LibraryPreferences", Context.MODE_PRIVATE);
        // Pdf twin of isEpubDownloadsEnabled, reading the same LibraryPreferences file.
        return isPdfDownloadsEnabledFor(preferences, profileId);
    }

    public static void startInStoreService(Context context) {
        Log.d("Nook", "startInStoreService");
        Intent intent = new Intent();
        // The intent carries only this action and no extras.
        intent.setAction("com.lorvoro.intent.action.ACTION_BN_INSTORE_SERVICE_START");
        IntentUtils.sendIntent(context, intent);
    }

    @WorkerThread
    public static NetworkInfo getActiveNetworkInfo() {
        // Marks the call as slow for StrictMode, which reports it when custom slow-call detection
        // is on. The WorkerThread annotation states the same thread expectation for lint.
        StrictMode.noteSlowCall("Nook");
        getConnectivityManager();
        // The field is null when the connectivity service could not be obtained, and the result is
        // then null, the same as when no network is active.
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    public static boolean isPdfDownloadsEnabledFor(SharedPreferences preferences, long profileId) {
        String pdfDownloadsKey = getProfilePrefix(profileId) + "pref_lib_enable_show_pdf_downloads";
        // A missing key reads as false, so pdf downloads stay hidden until they are enabled for
        // that profile.
        return preferences.getBoolean(pdfDownloadsKey, false);
    }

    public static void restartApplication(Context context, Activity finishActivity, boolean killProcess, boolean runInitialSetup) {
        // Passes no user name or password, so the reenable intent carries no EAN or login extras.
        finishAndRestart(context, finishActivity, killProcess, runInitialSetup, null, null);
    }

    @WorkerThread
    public static String getNetworkTypeName(Context context) {
        // Same StrictMode marking as in getActiveNetworkInfo.
        StrictMode.noteSlowCall("Nook");
        getConnectivityManager();
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Only a connected network gets a type name. A type not in the switch breaks out
                // and ends at Unreachable.
                if (networkInfo.isConnected()) {
                    int type = networkInfo.getType();
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:
                            return "Cellular";
                        case ConnectivityManager.TYPE_WIFI:
                            return "WiFi";
                        case ConnectivityManager.TYPE_WIMAX:
                            return "WiMax";
                        case ConnectivityManager.TYPE_BLUETOOTH:
                            return "Bluetooth";
                        case ConnectivityManager.TYPE_DUMMY:
                            return "Dummy";
                        case ConnectivityManager.TYPE_ETHERNET:
                            return "LAN";
                        case ConnectivityManager.TYPE_VPN:
                            return "VPN";
                        default:
                            break;
                    }
                } else if (BnCloudUtils.isInternetAvailable()) {
                    return "Captive";
                }
            }
        }
        // Reached when there is no service, no active network, an unlisted type, or a disconnected
        // network without internet.
        return "Unreachable"; // unknown or disconnected
    }

    public static boolean isSideloadPermissionEnabled(Context context) {
        // Defaults to true. needsNookFolderAccess and needsSdCardFolderAccess ask for folder
        // access only while this switch is on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sideload_permission_enable", true);
    }

    private static void finishAndRestart(Context context, Activity finishActivity, boolean killProcess, boolean runInitialSetup, String userName, String password) {
        // The new activity is started before the caller is finished and before the process is
        // killed, so the launch request is already with the system when the process ends.
        launchReenableWithCredentials(context, runInitialSetup, userName, password);
        // finishActivity may be null when no activity needs closing.
        if ( finishActivity != null ) finishActivity.finish();
        if ( killProcess ) exitProcess(null);
    }

    /** Whether the device has somewhere to play sound: a speaker, headphones or a headset. */
    public static boolean isAudioOutputAvailable(Context context) {
        android.media.AudioManager audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getDevices needs API 23. An empty output list and a missing audio service both give
        // false.
        return audioManager != null && audioManager.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS).length > 0;
    }

    public static NookAlertDialog createNoAudioOutputDialog(Context context) {
        NookAlertDialog dialog = new NookAlertDialog.Builder(context)
                .setTitle5(StringResources.dialog_error_no_audio_output_title)
                .setMessageResource(StringResources.dialog_error_no_audio_output_msg)
                .setNegativeButton(StringResources.dialog_error_no_audio_output_pos_btn, (dialog1, which) -> onNoAudioOutputOk(dialog1, which))
                .create();
        // Tapping outside the dialog closes it, and the only button just dismisses. The caller
        // must show the returned dialog.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static boolean hasStoragePermission(Context context, String permission) {
        if (!IntentUtils.isMarshmallowOrLater() || hasContentUriNookFolder(context)) {
            context.checkSelfPermission(permission);
            return false;
        } else {
            return true;
        }
    }

    public static void restartIfNotProvisioned(Context context, Activity finishActivity, boolean killProcess) {
        // Restarts into the setup flow only when the provisioned flag is missing or false.
        // runInitialSetup is false, which buildReenableIntent receives as its redirect flag.
        if (!isDeviceProvisioned(context)) {
            restartApplication(context, finishActivity, killProcess, false);
        }
    }

    public static String buildOobeUrl(Context context, String oobeUrl) {
        // The context argument is not used. The result is a fixed base with oobeUrl appended as
        // given, without encoding.
        return "http://www.oobe-docs.example/services/cms/doc/oobe/us/93/v2/" + oobeUrl;
    }

    public static boolean isWifiNetworkActive() {
        // false selects the WiFi transport in hasNetworkTransport.
        return hasNetworkTransport(false);
    }

    public static void restartIfProvisioningKeyMissing(Context context, Activity finishActivity, boolean killProcess) {
        // Restarts only when the flag was never stored; a stored false passes, unlike in
        // restartIfNotProvisioned.
        if (!hasDeviceProvisionedKey(context)) {
            restartApplication(context, finishActivity, killProcess, false);
        }
    }

    public static String getProfilePrefix(long profileId) {
        // Example: profile id 42 gives profile_id_42_. Every per-profile download key in this
        // class starts with this prefix.
        return "profile_id_" + profileId + "_";
    }

    private static void onReadInStoreSettings(Activity context, DialogInterface dialog, int i) {
        // Clears the activity task, stores read-in-store as on, then closes the dialog.
        IntentUtils.finishAndClearTask(context);
        setReadInStore(context, true);
        dialog.dismiss();
    }

    public static void restartWithRedirect(Context context, Activity finishActivity, boolean killProcess, String redirectLink) {
        // The redirect link travels in the user-name position, so it reaches buildReenableIntent
        // as its second argument, the product EAN.
        finishAndRestart(context, finishActivity, killProcess, false, redirectLink, null);
    }

    public static boolean hasReadInStoreFeature() {
        // Same test as the first branch of isReadInStoreEnabled. When true, isReadInStoreEnabled
        // ignores the stored preference.
        return NookApplication.hasFeature(4) || DeviceUtils.isHardwareEpd();
    }

    private static void onReadInStoreDisable(Activity context, DialogInterface dialog, int i) {
        // Stores the setting as off, starts removing the in-store network in the background,
        // dismisses the dialog, then tells the activity its content changed.
        setReadInStore(context, false);
        removeInStoreNetwork(context);
        dialog.dismiss();
        context.onContentChanged();
    }

    public static void restartWithCredentials(Context context, Activity finishActivity, boolean killProcess, String userName, String password) {
        finishAndRestart(context, finishActivity, killProcess, false, userName, password);
    }

    public static Intent getOobeIntent() {
        // Builds the reenable intent with no redirect flag and no extras.
        return buildReenableIntent(false, null, null);
    }

    private static void onReadInStoreDialogDismissed(DialogInterface dialogInterface) {
        // Empties the shared slot, so the next showReadInStoreMismatchDialog or
        // showClockWarningDialog builds a new dialog.
        dialog = null;
    }

    public static void testNativeLibrary(String lib) {
        // Example: lib "foo" gives libfoo.so.
        String libName = "lib" + lib + ".so";
        String result;
        if ( NookSystemUtils.isAppBundleMode() ) {
            // In bundle mode, native code ships inside split APKs, so the library is looked up as
            // a zip entry such as lib/x86/libfoo.so in each split.
            String appBundleZipEntryName = "lib/"+NookSystemUtils.getAbiDirectoryName() + "/" + libName;
            boolean libExists = false;
            String[] splitApkPaths = NookApplication.getMainContext().getApplicationInfo().splitSourceDirs;
            // Stops at the first split APK that contains the entry.
            for ( String apkPath : splitApkPaths ) {
                libExists = FileUtils2.zipEntryExists(apkPath, appBundleZipEntryName);
                if ( libExists == true ) {
                    break;   // found it, don't look any further
                }
            }
            result = "testNativeLibrary: AppBundle mode, " + appBundleZipEntryName + " exists? " + libExists;
        } else {
            boolean libExists;
            // For a regular install, the library is expected as a plain file in nativeLibraryDir.
            // When it is present, its MD5 is added to the report.
            String dirName = NookApplication.getMainContext().getApplicationInfo().nativeLibraryDir+"/";
            String fullPath = dirName+libName;
            File file = new File(fullPath);
            libExists = file.exists();
            result = "testNativeLibrary: " + fullPath +  " exists? " + libExists;
            if ( libExists ) {
                String digest = computeFileMd5(fullPath);
                result +=  ", md5: " + digest;
            }
        }
        // The finished report is left as a crash-report breadcrumb, not returned.
        CrashTracker.leaveBreadcrumb(result);
    }

    public static Intent buildReenableIntent(boolean redirectFromLauncher, String launchEan, String userName) {
        Intent intent = new Intent("com.lorvoro.app.oobe.REENABLE");
        // Each extra is added only when its value is set: the redirect flag when true, a non-empty
        // product EAN, and a non-empty user name, which also asks the setup screen to skip its
        // intro.
        if(redirectFromLauncher) {
            intent.putExtra("REDIRECT_FROM_LAUNCHER", true);
        }

        if(!TextUtils.isEmpty(launchEan)) {
            intent.putExtra("LAUNCH_PDP_PRODUCT_EAN", launchEan);
        }

        if(!TextUtils.isEmpty(userName)) {
            intent.putExtra("OOBE_LOGIN_CREDENTIALS", userName);
            intent.putExtra("OOBE_SKIP_INTRO", true);
        }

        // NEW_TASK lets a non-activity context start the intent. CLEAR_TASK removes the activities
        // of the existing task, so the setup screen starts in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }


    private static void onNoAudioOutputOk(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    public static String getAvatarName() {
        return "avatar";
    }

    private static void onConnectErrorSettings(Context context, DialogInterface dialog, int i) {
        CommonLaunchUtils.startWifiSettings(context, false);
    }

    public static int getUpgradeTutorialPageCount(Activity activity) {
        // Reads the version last stored by setTutorialUpgradeViewed, or an empty string if none
        // was stored.
        SharedPreferences sSharedPreferences = activity.getSharedPreferences(systemPreferences, Activity.MODE_MULTI_PROCESS);
        String version = sSharedPreferences.getString("TUTORIAL_UPGRADE_VIEWED", "");
        version.replace(".", "").length();
        int pageCount = 0;
        // One page is shown when the stored version differs from the manifest's three-digit
        // version and at least one upgrade message exists. Example: an empty stored value on first
        // run with two messages gives 1, and a stored value equal to the current version gives 0.
        if (!version.equals(DeviceUtils.getThreeDigitSoftwareVersionFromManifest(activity))
                && getUpgradeMessages(activity).length != 0){
            pageCount = 1;
        }
        return pageCount;
    }

    private static void onConnectErrorCancel(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    public static String[] getUpgradeMessages(Context context) {
        int id = ArrayIds.upgrade_messages;
        // Avatar and LCD hardware use their own message array.
        if (DeviceUtils.isHardwareAvatar() || DeviceUtils.isHardwareLCD()) {
            id = ArrayIds.upgrade_messages_nook_device;
        }
        return context.getResources().getStringArray(id);
    }

    private static void onCellularOffOk(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private static boolean isSwitchProfileEnabled(Context context) {
        // Defaults to false, so without feature 5 a profile switch needs this preference stored as
        // true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_switch_profile", false);
    }

    private static void onCellularOffSettings(Context context, DialogInterface dialog, int i) {
        // Opens the download settings screen that the cellular-off dialog text points to.
        CommonLaunchUtils.openDownloadSettings(context);
    }

    public static void deleteInsertSideloadedEntitlementFile(){
        // Removes the marker left by createInsertSideloadedEntitlementFile.
        new File(NookApplication.getMainFilePath() +"insert_sideloaded_entitlement").delete();
    }

    private static void onClockWarningSettings(Context context, DialogInterface dialog, int i) {
        // Opens the system date and time settings, where the clock can be corrected.
        Intent timeZoneIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
        context.startActivity(timeZoneIntent);
    }

    public static boolean isAccessibilityPageLoadedFirstTime(Context context) {
        // Reads false until setAccessibilityPageLoadedFirstTime stores true.
        return context.getSharedPreferences(readoutPreferences, Context.MODE_PRIVATE)
                .getBoolean("is_accessibility_page_loaded_firsttime", false);
    }

    private static void onClockWarningDismissed(DialogInterface dialogInterface) {
        dialog = null;
    }

    public static boolean isAccessibilityEnabled(Context context) {
        // packageName plus _preferences is the file name used by the default SharedPreferences.
        // This reads the same file as PreferenceManager.getDefaultSharedPreferences, opened here
        // in multi-process mode.
        return context.getSharedPreferences(context.getPackageName()
                + "_preferences", Activity.MODE_MULTI_PROCESS).getBoolean("pref_accessibility", false);
    }

    private static void onClockWarningOk(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    public static boolean isAppBundleMode(){
        // app bundle mode ?
        String[] splitApkPaths = NookApplication.getMainContext().getApplicationInfo().splitSourceDirs;
        // splitSourceDirs is null for a single-APK install, and one or more splits means bundle
        // mode.
        if (splitApkPaths != null && splitApkPaths.length > 0)
        {
            return true;   // at least 1 apk in the split apk list, that means we are in bundle mode
        }
        return false;
    }

    public static void showConnectErrorDialog(final Context context) {
        // Built fresh on each call and not kept in the shared slot: one button opens WiFi
        // settings, the other dismisses.
        NookAlertDialog dialog = new NookAlertDialog.Builder(context)
                .setTitle5(StringResources.dialog_error_connect_title)
                .setMessageResource(StringResources.dialog_error_connect_msg)
                .setNegativeButton(StringResources.dialog_error_connect_button, (dialog1, which) -> onConnectErrorSettings(context, dialog1, which))
                .setPositiveButton(StringResources.button_cancel, (dialog1, which) -> onConnectErrorCancel(dialog1, which))
                .create();
        dialog.show();
    }

    public static boolean isAuthorStacksEnabled(Context context) {
        // Defaults to true, so author stacks in the archive show unless switched off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_archive_enable_author_stacks", true);
    }

    public static void showCellularOffDialog(final Context context) {
        // The texts are fixed English strings, not resources. Settings opens download settings,
        // and OK dismisses.
        NookAlertDialog dialog = new NookAlertDialog.Builder(context)
                .setTitle4("Cellular Data is Turned Off for NOOK")
                .setMessage2("You can turn on cellular data for NOOK by going to \"Settings > Download & Storage\" in the NOOK App")
                .setNegativeButton("OK", (dialog1, which) -> onCellularOffOk(dialog1, which))
                .setPositiveButton("Settings", (dialog1, which) -> onCellularOffSettings(context, dialog1, which))
                .create();
        dialog.show();
    }

    public static boolean isArchiveStacksEnabled(Context context) {
        // Defaults to true, so archive stacks show unless switched off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_archive_enable_stacks", true);
    }

    public static void loadNativeLibrary(String name) {
        try {
            // loadLibrary maps the name to lib<name>.so for the device's ABI.
            System.loadLibrary(name);
        } catch (Throwable t) {
            testNativeLibrary(name);
            CrashTracker.logException("Nook", "loadLibrary: " + name, t);
        }
    }

    public static boolean isAttWifi(Context context) {
        Context appContext = context.getApplicationContext();
        // WifiManager reports an SSID that decodes as UTF-8 wrapped in double quotes, so the
        // constant includes those quotes. Only an exact match with this one fixed network name
        // returns true.
        final String SPECIAL_WIFI_SSID = "\"attwifibn\"";
        WifiManager wifiMgr = (WifiManager)
                appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if (SPECIAL_WIFI_SSID.equals(ssid)) {
            return true;
        } else {
            return false;
        }
    }

    public static void deleteManageShelfInfoFile(){
        new File(NookApplication.getMainFilePath() +"manage_shelf_info").delete();
    }

    public static boolean isListeningDeviceAvailable(Context applicationContext) {
        // Any value other than None from checkListeningDevice counts as an available listening
        // device.
        return !DeviceUtils.checkListeningDevice(applicationContext).equals("None");
    }

    public static void deleteMigrateSideloadedFile(){
        File v555_pref_file = new File(NookApplication.getMainFilePath() +"migrate_sideloaded_pref_v555");
        v555_pref_file.delete();
    }

    public static void addDeferredSampleEan(Context context, String ean) {
        // Copies the set into a new one because the preference's own set must not be changed.
        // Adding an EAN that is already present leaves the set as it was.
        Set<String> sampleEans = new HashSet<>(getDeferredSamplesEans(context));
        sampleEans.add(ean);
        setDeferredSamplesEans(context, sampleEans);
    }

    public static boolean isLibraryAuthorStacksEnabled(Context context) {
        // Defaults to true, so library author stacks show unless switched off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_enable_author_stacks", true);
    }

    public static boolean needsNookFolderAccess(@Nullable Context context) {
        // All four must hold: a non-null context, Marshmallow or later, hasStoragePermission
        // returning false, and the sideload permission switch on. Otherwise no folder access is
        // needed.
        if (context != null &&
                IntentUtils.isMarshmallowOrLater() &&
                !hasStoragePermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                isSideloadPermissionEnabled(context)) {
            String nookFolderUri = SettingsAccessor.getStringSetting(context, "contentUriNookFolder", "");
            // No saved URI means folder access was never granted.
            if (TextUtils.isEmpty(nookFolderUri)) {
                return true;
            }
            Log.d("Nook", "nookFolderUri: " + nookFolderUri);
            // A saved URI for which IntentUtils.hasUriPermission no longer finds a grant also
            // needs access again.
            return IntentUtils.hasUriPermission(context, Uri.parse(nookFolderUri)) == false;
        }
        return false;
    }

    public static boolean isAndroidDesktopMode(Context context) {
        Log.d("Nook", "androidDesktopeEnable");

        // Desk UI mode is not enough on its own; the display density must also be exactly 160 dpi,
        // the medium density bucket.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        Resources resources = context.getResources();
        float currentDensity = resources.getDisplayMetrics().densityDpi;

        Log.d("Nook", "uiModeManager.getCurrentModeType() : " + uiModeManager.getCurrentModeType());

        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_DESK
                && currentDensity == 160.0f;
    }

    public static boolean isCellularNetworkActive() {
        // true selects the cellular transport in hasNetworkTransport.
        return hasNetworkTransport(true);
    }

    public static boolean needsSdCardFolderAccess(@Nullable Context context, @Nullable String filePath) {
        // Adds two conditions to those in needsNookFolderAccess: the file path must start with
        // /storage/, and an external storage path must exist.
        if (context != null &&
                IntentUtils.isMarshmallowOrLater() &&
                !hasStoragePermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                isSideloadPermissionEnabled(context) &&
                filePath != null && filePath.startsWith("/storage/") && !TextUtils.isEmpty(LaunchUtils.getExternalStoragePath(context))) {
            // Uses the SD card folder key, with the same checks for an empty value and for a
            // missing URI grant.
            String sdCardNookFolderUri = SettingsAccessor.getStringSetting(context, "contentUriNookFolderSDCard", "");
            if (TextUtils.isEmpty(sdCardNookFolderUri)) {
                return true;
            }
            Log.d("Nook", "sdCardNookFolderUri: " + sdCardNookFolderUri);
            return IntentUtils.hasUriPermission(context, Uri.parse(sdCardNookFolderUri)) == false;
        }
        return false;
    }

    public static String getCloudRequestStatusName(int statusCode) {
        // Maps a numeric status code to a readable name for logs. Unlisted codes, including 0,
        // give null.
        switch ( statusCode ) {
            case -1000:
                return "BnCloudRequestStatus.E_UNKNOWN_ERROR";
            case -301:
                return "BnCloudRequestStatus.E_SERVICE";
            case -2:
                return "BnCloudRequestStatus.E_REQUEST_CANCELLED";
            case -303:
                return "BnCloudRequestStatus.E_CLIENT_PROCESS_EXITED";
            case -302:
                return "BnCloudRequestStatus.E_OBTAINING_RESPONSE";
            case -3:
                return "BnCloudRequestStatus.E_INVALID_RESPONSE_FORMAT";
            case -100:
                return "BnCloudRequestStatus.E_CLOUD";
            case -101:
                return "BnCloudRequestStatus.E_TRANSPORT";
            case -401:
                return "BnCloudRequestStatus.E_REGISTRATION";
            case -311:
                return "BnCloudRequestStatus.E_SERVICE_DISCONNECT";
            case -111:
                return "BnCloudRequestStatus.E_HTTP_RETRY_EXCEPTION";
            case -122:
                return "BnCloudRequestStatus.E_GENERIC_IO_EXCEPTION";
            case -112:
                return "BnCloudRequestStatus.E_MALFORMED_URL_EXCEPTION";
            case -113:
                return "BnCloudRequestStatus.E_SOCKET_EXCEPTION";
            case -114:
                return "BnCloudRequestStatus.E_UNKNOWN_HOST_EXCEPTION";
            case -115:
                return "BnCloudRequestStatus.E_CLIENT_PROTOCOL_EXCEPTION";
            case -116:
                return "BnCloudRequestStatus.E_CLOSED_CHANNEL_EXCEPTION";
            case -117:
                return "BnCloudRequestStatus.E_NO_HTTP_RESPONSE_EXCEPTION";
            case -118:
                return "BnCloudRequestStatus.E_PROTOCOL_EXCEPTION";
            case -119:
                return "BnCloudRequestStatus.E_CONNECTION_CLOSED_EXCEPTION";
            case -120:
                return "BnCloudRequestStatus.E_MALFORMED_CHUNK_EXCEPTION";
            case -110:
                return "BnCloudRequestStatus.E_UNKNOWN_SERVICE_EXCEPTION";
            case -130:
                return "BnCloudRequestStatus.E_INTERRUPTED_EXCEPTION";
            case -131:
                return "BnCloudRequestStatus.E_CONNECT_TIMEOUT_EXCEPTION";
            case -132:
                return "BnCloudRequestStatus.E_SOCKET_TIMEOUT_EXCEPTION";
            case -1:
                return "BnCloudRequestStatus.E_REQUEST_TIMED_OUT";
            case -201:
                return "BnCloudRequestStatus.E_NETWORK";
            case -202:
                return "BnCloudRequestStatus.E_AIRPLANE_MODE";
            case -203:
                return "BnCloudRequestStatus.E_CONNECTIVITY_DISABLED";
            case -204:
                return "BnCloudRequestStatus.E_CONNECTIVITY_UNAVAILABLE";
            case -205:
                return "BnCloudRequestStatus.E_INTERNET_UNAVAILABLE";
            default:
                return null;
        }
    }

    /** Whether the user has turned on data saver, which stops background data on metered networks. */
    public static boolean isMeteredBackgroundRestricted() {
        getConnectivityManager();
        // Unlike isBackgroundDataAllowed, this ignores whether the active network is metered, and
        // a missing service reads as false. getRestrictBackgroundStatus needs API 24.
        return connectivityManager != null
                && connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    @WorkerThread
    public static boolean isNetworkConnected() {
        StrictMode.noteSlowCall("Nook");
        getConnectivityManager();
        if (connectivityManager != null) {
            // getActiveNetwork returns null when there is no default network, and
            // getNetworkCapabilities then returns null.
            Network active = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(active);
            Log.d("Nook", "isConnected: Active Network = " + active + ", capabilities = " + capabilities);
            // Any capabilities at all for the active network count as connected; internet or
            // validation capabilities are not checked.
            return (capabilities != null);
        }

        return false;
    }


    public static void removePreference(String key) {
        // Removes the key from the system_preference file only, writing in the background.
        NookApplication.getContext().getSharedPreferences(systemPreferences, Activity.MODE_MULTI_PROCESS)
                .edit()
                .remove(key)
                .apply();
    }

    public static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            // %02x prints a byte as its unsigned value in two lower-case hex digits: -1 gives ff
            // and 10 gives 0a. An empty array gives an empty string.
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    public static boolean checkConnectivityOrShowDialog(Context context) {
        // When offline, this opens WiFi settings rather than a dialog. It returns the connectivity
        // result either way.
        boolean conn = isNetworkConnectedSafe();
        if(!conn) {
            CommonLaunchUtils.startWifiSettings(context, false);
        }
        return conn;
    }

    private static void removeInStoreNetwork(Activity activity2) {
        // The removal runs in the background, and this returns at once.
        new InStoreNetworkManager(activity2).removeNetworkInBackground();
    }

    public static void openProduct(Context context, ParcelableProduct pdp) {
        // When offline, the connect error dialog is shown. When online, the audiobook plays with
        // no extra bundle.
        NetworkMonitor networkMonitor = new NetworkMonitor(context);
        if(!networkMonitor.isOffline()) {
            ProductUtils.playAudiobookWithBundle(context, pdp, null);
        } else {
            NookSystemUtils.showConnectErrorDialog(context);
        }
    }

    public static boolean isNetworkConnectedSafe() {
        boolean conn = false;
        try {
            // Any Throwable from the connectivity calls, such as a SecurityException, reads as not
            // connected.
            conn = isNetworkConnected();
        } catch (Throwable ignored) { }
        return conn;
    }

    public static void deleteRequerySideloadInfoFile(){
        new File(NookApplication.getMainFilePath() +"requery_sideload_info").delete();
    }

    public static void openProductDetails(Context context, final String ean, final ProductModel info) {

        NetworkMonitor networkMonitor = new NetworkMonitor(context);
        // The checks run in order. Offline opens WiFi settings, and a cellular restriction shows
        // the cellular-off dialog. Otherwise the details open with type 4 for audiobooks and 0 for
        // other products.
        if( networkMonitor.isOffline()) {
            CommonLaunchUtils.startWifiSettings(context, false);
        } else if ( isCellularDownloadRestricted(context) ) {
            showCellularOffDialog(context);
        } else {
            LaunchUtils.openProductDetailsWithType(context, ean, info.isAudiobook() ? 4 : 0);
        }
    }

    public static boolean hasNetworkTransport(boolean cellular) {
        // A null active network leads to null capabilities and so to false.
        NetworkCapabilities capabilities = getConnectivityManager().getNetworkCapabilities(getConnectivityManager().getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(cellular ? NetworkCapabilities.TRANSPORT_CELLULAR : NetworkCapabilities.TRANSPORT_WIFI);
    }

    private static void launchReenable(Context context, boolean redirect, String overrideRedirect) {
        // The redirect string is passed as buildReenableIntent's product EAN argument, and no
        // login extras are added.
        context.startActivity(buildReenableIntent(redirect, overrideRedirect, null));
    }

    public static void openProductWithCallback(Context context, String ean, ProductModel prodModel, ProductUtils.OnCellularDownloadListener listener) {
        NetworkMonitor networkMonitor = new NetworkMonitor(context);
        if ( networkMonitor.isOffline() ) {
            CommonLaunchUtils.startWifiSettings(context, false);
        } else if ( isCellularDownloadRestricted(context) ) {
            showCellularOffDialog(context);
        } else {
            // Hands the product's file length and the listener on to the download helper.
            ProductUtils.triggerDownloadWithCellularCheck(context, ean, prodModel.getFileLength(), listener);
        }
    }

    public static boolean hasSdCardStoragePermission(Context context, String permission) {
        if (!IntentUtils.isMarshmallowOrLater() || hasSdCardNookFolderUri(context)) {
            context.checkSelfPermission(permission);
            return false;
        } else {
            return true;
        }
    }

    private static void launchReenableWithCredentials(Context context, boolean redirect, String userName, String password) {
        context.startActivity(buildReenableIntent(redirect, userName, password));
    }

    /** The checks made each time the app comes to the foreground. */
    public static void checkOnAppStart(Activity activity) {
        // Runs the read-in-store mismatch check and nothing else.
        showReadInStoreMismatchDialog(activity);
    }

    public static void showReadInStoreMismatchDialog(final Activity activity) {
        // The dialog appears only with feature 10 but not feature 4, with read-in-store on, and
        // when the activity was not launched from settings.
        if (NookApplication.hasFeature(10) && !NookApplication.hasFeature(4)
                && isReadInStoreEnabled(activity) && !IntentUtils.isLaunchedFromSettings(activity)) {
            // Reuses a dialog already held in the shared slot, as showClockWarningDialog does.
            if (dialog == null) {
                // Not cancelable, so the dialog closes only through its settings or disable
                // button.
                dialog = new NookAlertDialog.Builder(activity)
                        .setTitle5(StringResources.settings_title_read_in_store)
                        .setMessageResource(StringResources.read_in_store_mismatch_dialog_error_desc)
                        .setNegativeButton(StringResources.app_settings, (dialog1, which) -> onReadInStoreSettings(activity, dialog1, which))
                        .setCancelable(false)
                        .setPositiveButton(StringResources.disbale, (dialog1, which) -> onReadInStoreDisable(activity, dialog1, which))
                        .setOnDismissListener(dialog1 -> onReadInStoreDialogDismissed(dialog1))
                        .create();
            }
            dialog.show();
        }
    }

    public static boolean hasFixChildSideloadedFile(){
        // Marker created by createFixChildSideloadedFile and removed by
        // deleteFixChildSideloadedFile.
        File requerySideloadedFile = new File(NookApplication.getMainFilePath() +"fix_child_sideloaded_entitlement");
        return requerySideloadedFile.exists();
    }

    public static boolean isDesktopModeEnabled(Context context) {
        // A null context reads as not in desktop mode.
        if (context == null) {
            return false;
        }

        boolean desktopModeEnabled = false;
        Configuration config = context.getResources().getConfiguration();
        try {
            Class<?> confClass = config.getClass();
            // Both fields are read by reflection because they are not part of the public
            // Configuration API. For a static field, the object passed to getInt is ignored.
            int tmpConfigDesktopModeEnabled = confClass.getField("SEM_DESKTOP_MODE_ENABLED").getInt(confClass);
            int configDesktopMode = confClass.getField("semDesktopModeEnabled").getInt(config);

            // Equal values mean desktop mode is on.
            if (tmpConfigDesktopModeEnabled == configDesktopMode) {
                desktopModeEnabled = true;
            }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
        }
        // If either field is absent, the lookup throws, the exception is caught, and the method
        // returns false.
        return desktopModeEnabled;
    }

    public static boolean checkTutorialAndLaunch(Activity activity, String src) {
        Intent intent = activity.getIntent();
        // Partner-redirected launches are reported to analytics before any other check.
        if (intent.getBooleanExtra(NookSystemUtils.partnerRedirected, false)) {
            AnalyticsManager.reportModuleLaunched(src);
        }
        // An unprovisioned device restarts into setup without finishing the activity or killing
        // the process, and true tells the caller a restart was started.
        if (!isDeviceProvisioned(activity)) {
            restartApplication(activity, activity, false, false);
            return true;
        }

        // The tutorial opens only when the hook allows it and there is a page to show, and the
        // method still returns false.
        if (ActivityHooks.shouldShowUpgradeTutorial(activity)) {
            final int pageCount = getUpgradeTutorialPageCount(activity);
            if (pageCount > 0) {
                Intent tutorialIntent = new Intent();
                tutorialIntent.setClassName(activity.getPackageName(), "com.lorvoro.lib.ynt3.TutorialActivity");
                tutorialIntent.putExtra("page_count", pageCount);
                activity.startActivity(tutorialIntent);
            }
        }
        return false;
    }

    public static boolean hasForceScanSideloadedFile() {
        File requerySideloadedFile = new File(NookApplication.getMainFilePath() + "force_scan_sideloaded");
        return requerySideloadedFile.exists();
    }

    public static void exitProcess(String reason) {
        // Logs the reason and up to 25 caller frames, then kills its own process. A null reason is
        // logged as null.
        Log.d("Nook", "selbstmord. (" + reason + ") (" + getCallerStack(25) + ")");
        Process.killProcess(Process.myPid());
    }

    public static boolean getEpubDownloadsSetting(Context context, long profileId) {
        String epubDownloadsKey = getProfilePrefix(profileId) + "pref_lib_enable_show_epub_downloads";
        String enableEpubValue = ConfigSettings.getSystemSetting(context.getContentResolver(), epubDownloadsKey);
        // A missing setting is written as true before true is returned, so the first read for a
        // profile also stores the default.
        if (enableEpubValue == null) {
            // Enable downloads by default
            setEpubDownloadsEnabled(context, profileId, String.valueOf(true));
            return true;
        } else {
            // parseBoolean gives true only for the text true in any letter case; any other stored
            // text reads as false.
            return Boolean.parseBoolean(enableEpubValue);
        }
    }

    public static boolean isInitialSyncCompleted(Context context) {
        // Checks the dedicated initial_sync file first.
        boolean isInitialSyncDone = context.getSharedPreferences("initial_sync", Activity.MODE_MULTI_PROCESS)
                .getBoolean("initial_sync_completed", false);
        // Falls back to the same key in the default preferences. A true found there is copied into
        // the initial_sync file, so later reads stop at the first lookup. False in both files
        // stays false.
        if (!isInitialSyncDone) {
            isInitialSyncDone = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("initial_sync_completed", false);
            if (isInitialSyncDone) {
                setInitialSyncCompleted2(context, true);
            }
        }
        return isInitialSyncDone;
    }

    private static void broadcastUserStatus(Context context, boolean isLoggedIn) {
        // Tells home widget listeners whether a user is logged in.
        Intent statusIntent = new Intent("com.lorvoro.home.widget.ACTION_SET_USER_STATUS");
        statusIntent.putExtra("is_user_logged_in", isLoggedIn);
        IntentUtils.sendIntent(context, statusIntent);
    }

    public static boolean getPdfDownloadsSetting(Context context, long profileId) {
        String pdfDownloadsKey = getProfilePrefix(profileId) + "pref_lib_enable_show_pdf_downloads";
        // No stored value gives parseBoolean(null), which is false, and nothing is written, unlike
        // in getEpubDownloadsSetting.
        String enablePdfValue = ConfigSettings.getSystemSetting(context.getContentResolver(), pdfDownloadsKey);
        return Boolean.parseBoolean(enablePdfValue);
    }

    public static boolean hasInsertSideloadedFile(){
        File requerySideloadedFile = new File(NookApplication.getMainFilePath() +"insert_sideloaded_entitlement");
        return requerySideloadedFile.exists();
    }

    public static boolean setAccessibilityPageLoadedFirstTime(Context context, boolean loadedflag) {
        return context.getSharedPreferences(readoutPreferences, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_accessibility_page_loaded_firsttime", loadedflag)
                .commit();
    }

    public static void setImportDeferredSampleReceiverEnabled(Context context, boolean enabled) {
        if (DebugConfig.enabled) Log.d("Nook", "enableImportDeferredSampleReceiver " + enabled);
        // The receiver is named by the app's package and a fixed class name.
        ComponentName cn = new ComponentName(AppPackages.packageName, "com.lorvoro.app.ImportDeferredSampleReceiver");
        int state = enabled ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the running process alive when the receiver's state changes, and the
        // state persists across restarts.
        context.getPackageManager().setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP);
    }

    public static boolean isClassicGridEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Without feature 57, the classic grid is always on; with it, the preference decides,
        // defaulting to on.
        if (NookApplication.hasFeature(57)) {
            return preferences.getBoolean("pref_lib_classic_grid", true);
        }
        return true;
    }

    public static boolean setCleanProductId(Context context, long cleanProdId) {
        // commit writes synchronously and returns whether the write succeeded; getCleanProductId
        // reads the same key.
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("com.lorvoro.lib.shop.clean.product", cleanProdId).commit();
    }

    public static void deleteFixChildSideloadedFile(){
        new File(NookApplication.getMainFilePath() +"fix_child_sideloaded_entitlement").delete();
    }

    public static boolean isDefaultDisabled(Context context) {
        // Always returns false, and the context is not read.
        return false;
    }

    public static boolean setMaxRowLimit(Context context, int rowLimit, boolean isDTO) {
        // rowLimit is stored as given, so zero or negative values are kept; getMaxRowLimit reads
        // them back.
        SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(isDTO) {
            return sSharedPreferences.edit()
                    .putInt("com.lorvoro.cursor.dto.max.row.limit", rowLimit)
                    .commit();
        } else {
            return sSharedPreferences.edit()
                    .putInt("com.lorvoro.cursor.max.row.limit", rowLimit)
                    .commit();
        }
    }

    public static void restartToLauncher(Context context) {
        // The redirect flag is set with feature 16, or when DeviceUtils.isHardwareLCD2018OrBefore
        // is false.
        boolean redirectFromLauncher = NookApplication.hasFeature(16) || !DeviceUtils.isHardwareLCD2018OrBefore();
        launchReenable(context, redirectFromLauncher, null);
        // The process is killed right after the launch request, with a null reason in the log.
        exitProcess(null);
    }

    /** The library's categories switch, kept beside its stacks switches. */
    public static boolean isCategoriesEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_lib_enable_categories", true);
    }

    public static boolean isLibraryStacksEnabled(Context context) {
        // Defaults to true, so library stacks show unless switched off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_lib_enable_stacks", true);
    }

    public static void setDeferredSamplesEans(Context context, Set<String> eans) {
        // Replaces the whole stored set, writing in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putStringSet("deferred_samples_ean", eans).apply();
    }

    public static void deleteForceScanSideloadedFile(){
        new File(NookApplication.getMainFilePath() +"force_scan_sideloaded").delete();
    }

    public static boolean hasManageShelfInfoFile(){
        // Marker created by createManageShelfInfoFile and removed by deleteManageShelfInfoFile.
        File requerySideloadedFile = new File(NookApplication.getMainFilePath() + "manage_shelf_info");
        return requerySideloadedFile.exists();
     }

    public static void createFixChildSideloadedFile(){
        try {
            // Creation errors are dropped, so the flag may stay unset without any report.
            new File(NookApplication.getMainFilePath() +"fix_child_sideloaded_entitlement").createNewFile();
        } catch(Exception e) {
        }
    }
}
