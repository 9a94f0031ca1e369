/*
 * On any broadcast it receives, sends a cloud heartbeat through CloudUtils, but only once the
 * device reports itself provisioned; before that the broadcast is dropped.
 */
package com.bn.nook.cloud.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.util.NookSystemUtils;

import app.cloud.CloudUtils;

public class UserSwitchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NookSystemUtils.isDeviceProvisioned(context)) return;
        CloudUtils.sendHeartBeat(context);
    }

}
