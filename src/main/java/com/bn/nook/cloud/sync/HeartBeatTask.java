/*
 * Builds a heartbeat request through the SyncManager, then passes it to
 * callExecuteCloudRequestBlocking and ignores any result. The start is logged with Log.file
 * instead of Log.d.
 */
package com.bn.nook.cloud.sync;

import com.bn.cloud.BnCloudRequest;
import com.bn.nook.cloud.iface.Log;

class HeartBeatTask extends SyncManager.RetryTask {
    final SyncManager syncManager;

    HeartBeatTask(SyncManager syncmanager, int priority) {
        syncmanager.super(priority);
        syncManager = syncmanager;
    }

    @Override
    public void execute() {
        Log.file("SyncManager", "sendHeartBeatRequest");
        BnCloudRequest bncloudrequest = SyncManager.callCreateHeartBeatRequest(syncManager);
        SyncManager.callExecuteCloudRequestBlocking(syncManager, bncloudrequest);
    }
}
