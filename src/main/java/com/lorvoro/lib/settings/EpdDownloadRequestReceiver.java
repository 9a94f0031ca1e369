/*
 * Tracks an over-the-air update download and reports it with toasts. The constructor registers the
 * instance for four broadcast actions, so it receives them as soon as it is built. onReceive keeps
 * the latest OTA percentage in mOtaProgress, which stays -1 until a download request or
 * downloading broadcast arrives. onClicked reads that field to decide whether to announce a new
 * check. At 100 percent, isAllowOta's battery test picks the completion text.
 */
package com.lorvoro.lib.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.view.SafeToast;

import app.resources4.StringResources;

public class EpdDownloadRequestReceiver extends BroadcastReceiver {

    private static final String TAG = "EpdDownloadRequestReceiver";

    /**
     * -1 means no OTA download has been seen yet; otherwise it holds the latest percentage from a
     * progress broadcast for the "ota" item.
     */
    private int mOtaProgress = -1;

    /**
     * Battery percentage that must be exceeded; it is also inserted into the pending message, so
     * the number shown matches the check.
     */
    final int BAT_THRESHOLD = 50;

    public EpdDownloadRequestReceiver(Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bn.nook.download.DOWNLOAD_REQUEST");
        filter.addAction("com.bn.nook.download.broadcast_progress");
        filter.addAction("com.lorvoro.partner.otamanager.action.OTA_DOWNLOADING");
        filter.addAction("com.lorvoro.partner.otamanager.action.OTA_ERROR");
        IntentUtils.registerReceiver(activity, EpdDownloadRequestReceiver.this, filter);
    }

    /**
     * get the download complete message, according to the battery status
     */
    private String getDLCompleteMsg(Context context) {
        // When installing is allowed, the plain available message is shown; otherwise the pending
        // title and the pending text carrying the threshold are joined with "; ".
        return isAllowOta(context) ?
                context.getString(StringResources.ota_available_message) :
                context.getString(StringResources.title_nook_pending_ota)
                + "; "
                + context.getString(StringResources.msg_nook_pending_ota,
                BAT_THRESHOLD);
    }

    private boolean isAllowOta(Context context) {
        BatteryManager battMgr = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int batLv = battMgr.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        int plugType = battMgr.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        boolean isCharging = (plugType == BatteryManager.BATTERY_STATUS_CHARGING ||
                plugType == BatteryManager.BATTERY_STATUS_FULL);

        Log.d(TAG, "isAllowOta: bat-lv = " + batLv + " / isCharging = " + isCharging);
        // True only when the level is above the threshold and the battery reports charging or
        // full. At 60 percent while charging it is true, at 50 percent it is false because 50 >=
        // 50, and at 90 percent unplugged it is false.
        return !(BAT_THRESHOLD >= batLv || !isCharging);
    }

    public void onClicked(Activity activity) {
        //trigger OTA-Mgr to check for updates
        Intent intentOta = new Intent("com.lorvoro.partner.otamanager.action.CHECK_OTA");
        intentOta.putExtra("com.lorvoro.partner.otamanager.extra.CHECK_OTA_OPTION",
                0xffffffff);
        intentOta.setComponent(new ComponentName(
                "com.lorvoro.partner",
                "com.lorvoro.partner.otamanager.OtaIntentService"));
        IntentUtils.startService(activity, intentOta);

        // The checking toast appears only while no download has been seen; once progress is
        // tracked, a click just re-triggers the check without a toast.
        if (mOtaProgress == -1) {
            SafeToast.makeText(activity, StringResources.ota_check_message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);
        if (action.equals("com.bn.nook.download.DOWNLOAD_REQUEST")
                || action.equals("com.lorvoro.partner.otamanager.action.OTA_DOWNLOADING")) {
            int productType = intent.getIntExtra("com.bn.nook.download.req_product_type", -1);

            if (mOtaProgress == -1)
            {
                // Moves from -1 to 0 so a later click no longer shows the checking toast; a
                // percentage already stored is kept.
                mOtaProgress = 0;
            }
            Log.d(TAG, "onReceive: productType = " + productType);
            if (action.equals("com.lorvoro.partner.otamanager.action.OTA_DOWNLOADING") ||
                    productType == 3000) {
                // The download counts as complete if either the stored progress or this intent's
                // own percent extra is 100. Otherwise the toast shows mOtaProgress, which is still
                // 0 if no progress broadcast has arrived.
                boolean dlComplete = mOtaProgress == 100 || intent.getIntExtra("com.bn.nook.download.downloading_percent", 0) == 100;
                SafeToast.makeText(context, dlComplete ?
                                getDLCompleteMsg(context) :
                                String.format(context.getString(StringResources.ota_downloading_message), mOtaProgress),
                        Toast.LENGTH_LONG).show();
            }
        } else if (action.equals("com.lorvoro.partner.otamanager.action.OTA_ERROR")) {
            int errorCode = intent.getIntExtra("com.lorvoro.partner.otamanager.extra.OTA_ERROR_CODE", 0);
            Log.d(TAG, "onReceive: errorCode = " + errorCode);
            // Only positive codes produce a toast; a missing extra defaults to 0 and is ignored.
            // Code 0x1f8 gets the no-update text, and any other positive code gets the generic
            // error text.
            if (errorCode > 0) {
                int errorMsg = StringResources.ota_error_message;
                if (errorCode == 0x1f8) {
                    errorMsg = StringResources.ota_no_available_update_message;
                }
                SafeToast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        } else {
            if ("com.bn.nook.download.broadcast_progress".equals(action)) {
                String ean = intent.getStringExtra("com.bn.nook.download.downloading_ean");
                // Only progress for the item named "ota" updates mOtaProgress; progress of other
                // downloads is ignored.
                if ("ota".equals(ean)) {
                    mOtaProgress = intent.getIntExtra("com.bn.nook.download.downloading_percent", 0);
                    Log.d(TAG, "mOtaProgress = " + mOtaProgress);
                    if (mOtaProgress == 100) {
                        SafeToast.makeText(context, getDLCompleteMsg(context), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

}
