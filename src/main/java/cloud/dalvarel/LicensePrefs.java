/*
 * Persists licensing data per item in Android SharedPreferences, keyed by an ean string. The
 * license, its MD5, the key MD5, the file MD5 and an integer file version each live in their own
 * preferences file. Getters return null, or 0 for the version, when nothing is stored. Download
 * info is turned into JSON with Gson and kept in the file-version store under a prefixed key, so
 * storeDownloadUrls and getDownloadUrls must use the same store and prefix.
 */
package cloud.dalvarel;

import android.content.Context;
import android.content.SharedPreferences;

import app.download.DownloadManager;

import com.bn.nook.cloud.iface.Log;
import com.google.gson.Gson;

public abstract class LicensePrefs {
    /**
     * Mode 0 is Context.MODE_PRIVATE, the same mode every store in this class uses.
     */
    private static SharedPreferences getLicensePrefs(Context context) {
        return context.getSharedPreferences("LocalCSHandlerPrefs", 0);
    }

    /**
     * Reads the JSON that storeDownloadUrls writes, from the same store and key; ean "123" maps to
     * key "DownloadUrlRequestResponse123". Gson returns null for a missing string, and malformed
     * JSON is logged and also gives null.
     */
    public static DownloadManager.DownloadInfo getDownloadUrls(Context ctx, String ean) {
        Log.d("LicensePrefs", "getDownloadUrlsRequestAndResponse for ean = " + ean);
        Gson gson = new Gson();
        SharedPreferences prefs = getFileVersionPrefs(ctx);
        String str = "DownloadUrlRequestResponse" + ean;
        String res = prefs.getString(str, null);
        try {
            return gson.fromJson(res, DownloadManager.DownloadInfo.class);
        } catch (Exception ex) {
            Log.e("LicensePrefs", "getDownloadUrlsRequestAndResponse: ", ex);
            return null;
        }
    }

    public static String getFileMd5(Context context, String ean) {
        Log.d("LicensePrefs", "getFileMD5 for ean = " + ean);
        return getFileMd5Prefs(context).getString(ean, null);
    }

    private static SharedPreferences getFileMd5Prefs(Context context) {
        return context.getSharedPreferences("LocalCSFileMD5HandlerPrefs", 0);
    }

    public static int getFileVersion(Context ctx, String ean) {
        Log.d("LicensePrefs", "getFileVersion for ean = " + ean);
        // 0 is returned when no version has been recorded for this ean.
        return getFileVersionPrefs(ctx).getInt(ean, 0);
    }

    private static SharedPreferences getFileVersionPrefs(Context context) {
        return context.getSharedPreferences("LocalCSFileVersionHandlerPrefs", 0);
    }

    public static String getKeyMd5(Context context, String ean) {
        Log.d("LicensePrefs", "getKeyMD5 for ean = " + ean);
        return getKeyMd5Prefs(context).getString(ean, null);
    }

    private static SharedPreferences getKeyMd5Prefs(Context context) {
        return context.getSharedPreferences("LocalCSKeyMD5HandlerPrefs", 0);
    }

    public static String getLicense(Context context, String ean) {
        Log.d("LicensePrefs", "getLicense for ean = " + ean);
        return getLicensePrefs(context).getString(ean, null);
    }

    public static String getLicenseMd5(Context context, String ean) {
        Log.d("LicensePrefs", "getLicenseMD5 for ean = " + ean);
        return getLicenseMd5Prefs(context).getString(ean, null);
    }

    private static SharedPreferences getLicenseMd5Prefs(Context context) {
        return context.getSharedPreferences("LocalCSLicenseMD5HandlerPrefs", 0);
    }

    public static void removeFileMd5(Context context, String ean) {
        Log.d("LicensePrefs", "removeFileMD5 for ean = " + ean);
        // commit writes synchronously and blocks until the write finishes, unlike the file-version
        // methods, which use apply.
        getFileMd5Prefs(context).edit().remove(ean).commit();
    }

    public static void removeFileVersion(Context ctx, String ean) {
        Log.d("LicensePrefs", "removeFileVersion for ean = " + ean);
        // apply updates memory at once and writes to disk later, so a getFileVersion right after
        // this in the same process already sees the removal.
        getFileVersionPrefs(ctx).edit().remove(ean).apply();
    }

    public static void removeKeyMd5(Context context, String ean) {
        Log.d("LicensePrefs", "removeKeyMD5 for ean = " + ean);
        getKeyMd5Prefs(context).edit().remove(ean).commit();
    }

    public static void removeLicense(Context context, String ean) {
        Log.d("LicensePrefs", "removeLicense for ean = " + ean);
        getLicensePrefs(context).edit().remove(ean).commit();
    }

    public static void removeLicenseMd5(Context context, String ean) {
        Log.d("LicensePrefs", "removeLicenseMD5 for ean = " + ean);
        getLicenseMd5Prefs(context).edit().remove(ean).commit();
    }

    public static void setFileMd5(Context context, String ean, String value) {
        Log.d("LicensePrefs", "setFileMD5 for ean = " + ean);
        // In SharedPreferences, putString with a null value removes the key, so a null value acts
        // like removeFileMd5.
        getFileMd5Prefs(context).edit().putString(ean, value).commit();
    }

    public static void setFileVersion(Context ctx, String ean, int value) {
        Log.d("LicensePrefs", "setFileVersion for ean = " + ean + " file Version " + value);
        getFileVersionPrefs(ctx).edit().putInt(ean, value).apply();
    }

    public static void setKeyMd5(Context context, String ean, String value) {
        Log.d("LicensePrefs", "setKeyMD5 for ean = " + ean);
        getKeyMd5Prefs(context).edit().putString(ean, value).commit();
    }

    public static void setLicense(Context context, String ean, String value) {
        Log.d("LicensePrefs", "setLicense for ean = " + ean);
        getLicensePrefs(context).edit().putString(ean, value).commit();
    }

    public static void setLicenseMd5(Context context, String ean, String value) {
        Log.d("LicensePrefs", "setLicenseMD5 for ean = " + ean);
        getLicenseMd5Prefs(context).edit().putString(ean, value).commit();
    }

    /**
     * downloadInfo must not be null, since its ean builds the key; a later store for the same ean
     * replaces the earlier JSON.
     */
    public static void storeDownloadUrls(Context ctx, DownloadManager.DownloadInfo downloadInfo) {
        Log.d("LicensePrefs", "storeDownloadUrlsRequestAndResponse");
        SharedPreferences prefs = getFileVersionPrefs(ctx);
        String str = "DownloadUrlRequestResponse" + downloadInfo.ean;
        String res = new Gson().toJson(downloadInfo);
        prefs.edit().putString(str, res).apply();
    }
}
