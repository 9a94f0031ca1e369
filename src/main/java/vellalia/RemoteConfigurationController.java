/*
 * Fetches a JSON document from a device-specific URL and saves its productDeviceId value through
 * DeviceManager, recording the outcome in a static status. start launches the download task; its
 * result callback parses the JSON, and its error callback only records a download failure.
 */
package vellalia;

import android.content.Context;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.app.DeviceManager;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud2.DownloadUtils;

/**
 * This is responsible for :
 * - Downloading the product device id json file
 * - Storing the product device id it contains
 */
public abstract class RemoteConfigurationController {
    // ---------------------------------------------------------------------------------------------
    // Constants:
    private static final String TAG = "RemoteConfigurationController";
    // ---------------------------------------------------------------------------------------------
    private static ConfigStatus currentStatus;
    private static LinkedHashMap entries = new LinkedHashMap<>();

    private enum ConfigStatus {
        INITIAL,
        DOWNLOADING_JSON,
        DONE__FAILURE_JASON_DOWNLOAD,
        DONE__FAILURE_JASON_PROCESSING,
        DONE
    }

    /**
     * Package-visible setter; the download error path uses it, while parsing writes currentStatus
     * directly.
     */
    static void setStatus(ConfigStatus newStatus) {
        currentStatus = newStatus;
    }

    static void onJsonReceived(Context context, JSONObject json) {
        parseJsonObject(context, json);
    }

    private static void download(final Context context) {
        // The URL is built from the context, and the task's two callbacks lead to parsing or to a
        // failure status.
        DownloadUtils.JsonDownloadTask jsDownloadTask = new DownloadUtils.JsonDownloadTask(TAG, DeviceUtils.buildRemoteProductDeviceIdUrl(context)) {
            @Override
            protected void onResult(JSONObject json) {
                Log.d(TAG, "main_resolutionSuccess : " + json.toString());
                onJsonReceived(context, json);
            }

            @Override
            protected void onError(Exception ex) {
                setStatus(ConfigStatus.DONE__FAILURE_JASON_DOWNLOAD);
            }
        };

        jsDownloadTask.execute();
    }

    public static void start(final Context context) {
        download(context);
    }

    private static void parseJsonObject(Context context, JSONObject json) {
        Log.d(TAG, "parseJsonObject :  " + json.toString());
        try {
            // A missing productDeviceId raises JSONException before anything is stored, leaving
            // the processing-failure status.
            DeviceManager.setValue(context, "com.bn.authentication.acctmgr.device.product_deviceid", json.getString("productDeviceId"));
            currentStatus = ConfigStatus.DONE;
        } catch (JSONException ex) {
            currentStatus = ConfigStatus.DONE__FAILURE_JASON_PROCESSING;
            Log.e(TAG, "Exception while parsing product deviceId json file", ex);
        }
    }
}
