/*
 * Turns system and app broadcasts into calls on the LrpSyncController. A connectivity change
 * starts a read-position sync only when it reports Wi-Fi as connected and the ReaderHost does not
 * say the feature is disabled. Three custom actions hand their result to the controller: a
 * finished fetch passes the whole intent, a successful migration passes its JSON string extra, and
 * a failed migration passes the device model extra for a dialog. Other actions are ignored.
 */
package com.bn.nook.reader.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bn.nook.cloud.iface.Log;

import app.reader.listener.ReaderHost;

import reader.annotation.LrpSyncController;

public class ReceiverForLRP extends BroadcastReceiver
{
    private ReaderHost stateHolder;
    private LrpSyncController readPositionHandler;
    public ReceiverForLRP(ReaderHost stateHolder, LrpSyncController readPositionHandler) {
        this.stateHolder = stateHolder;
        this.readPositionHandler = readPositionHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // A missing type extra gives -1, which never equals TYPE_WIFI, so the event is
            // dropped.
            int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
            Log.d("ReceiverForLRP", "onReceive: CONNECTIVITY_ACTION. networkType = " + networkType);
            if (ConnectivityManager.TYPE_WIFI == networkType) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Without the NetworkInfo extra nothing happens, even on Wi-Fi.
                if (info != null) {
                    if (info.isConnected()
                            && !stateHolder.isLrpDisabled()) {
                        readPositionHandler.kickOffLrp();
                    }
                }
            }

        } else if ("com.bn.nook.intent.action.do.get.readposition.done".equals(action)) {
            Log.d("ReceiverForLRP", "onReceive: ACTION_BN_GET_READ_POSITION_DONE");
            readPositionHandler.onLrpReceived(intent);
        } else if ("com.bn.nook.intent.action.migrate.lrp.success".equals(action)) {
            Log.d("ReceiverForLRP", "onReceive: ACTION_BN_MIGRATE_LRP_SUCCESS");
            // The extra is passed on as read, so it is null when the sender left it out.
            String jsonStr = intent.getStringExtra("com.bn.intent.extra.getreadposition.value");
            readPositionHandler.scheduleLrpCheck(jsonStr);
        } else if ("com.bn.nook.intent.action.migrate.lrp.failed".equals(action)) {
            Log.d("ReceiverForLRP", "onReceive: ACTION_BN_MIGRATE_LRP_FAILED");
            String deviceModel = intent.getStringExtra("com.bn.intent.extra.getreadposition.device.model");
            readPositionHandler.showLowerVersionDialog(deviceModel);
        }
    }

}
