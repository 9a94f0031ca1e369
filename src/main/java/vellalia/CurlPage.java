/*
 * Checks for newer sign-in pages and installs them through two chained background downloads.
 * checkEpdLogin fetches the manifest. Its onResult takes the "current" object and, only when
 * isNewerThanInstalled accepts that version, starts download with the same entry's filename and
 * checksum. download fetches the bundle into a temp folder in the cache, and its own onResult
 * replaces the login folder with the unpacked bundle. A failure at any step is logged and leaves
 * the installed pages as they are.
 */
package vellalia;

import android.content.Context;

import app.cloud2.DownloadUtils;
import app.support.FileUtils;
import app.support.FileUtils2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.FormatUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The e-paper sign-in pages (the EpdLogin folder beside the shop bundle): fetches their remote
 * manifest and, when it names a version newer than the installed .env, downloads the bundle,
 * checks its checksum and unpacks it over the folder, as the shop bundle is updated.
 */
public final class CurlPage {
    private static final String TAG = "CurlPage";
    private static final String LOGIN_FOLDER = "EpdLogin";

    private CurlPage() {
    }

    public static void checkEpdLogin(Context context) {
        new DownloadUtils.JsonDownloadTask(TAG, DeviceUtils.buildRemoteEpdLoginManifestUrl(context)) {
            @Override
            protected void onResult(JSONObject json) {
                try {
                    JSONObject current = json.getJSONObject("current");
                    if (isNewerThanInstalled(current.getString("version"))) {
                        download(current.getString("filename"), current.getString("checksum"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Exception while parsing login manifest json file", e);
                }
            }

            @Override
            protected void onError(Exception e) {
                Log.e(TAG, "Error downloading login manifest: ", e);
            }
        }.execute();
    }

    private static boolean isNewerThanInstalled(String version) {
        try {
            String installed = FileUtils2.readFirstLine(NookApplication.getMainFilePath() + "/" + LOGIN_FOLDER + "/.env");
            // The first line of .env is split at "=" and the part after it is trimmed, so "version
            // = 1.2" gives "1.2". A missing file or a line without "=" throws, which counts as not
            // newer, so nothing is downloaded.
            return FormatUtils.compareVersions(version, installed.split("=")[1].trim()) > 0;
        } catch (Exception e) {
            Log.d(TAG, "Exception while reading login .env file", e);
            return false;
        }
    }

    private static void download(String fileName, final String checksum) {
        File location = new File(NookApplication.getCacheDirPath() + "/temp");
        // Clears whatever an earlier download left in the temp folder before this one writes to
        // it.
        FileUtils2.deleteDirectory(location);
        new DownloadUtils.FileDownloadTask(TAG, DeviceUtils.buildRemoteEpdLoginContentUrl(fileName), location) {
            @Override
            protected void onResult(File result) {
                if (FileUtils.verifyChecksum(result, checksum)) {
                    // The old folder is removed only after the checksum passes, so a damaged
                    // download never costs the installed pages.
                    FileUtils2.deleteDirectory(new File(NookApplication.getMainFilePath() + "/" + LOGIN_FOLDER));
                    FileUtils2.unzipFile(result.getAbsolutePath(), null, NookApplication.getMainFilePath());
                } else {
                    Log.d(TAG, "Login bundle checksum failure");
                }
            }

            @Override
            protected void onError(Exception e) {
                Log.e(TAG, "Error downloading login bundle: ", e);
            }
        }.execute();
    }
}
