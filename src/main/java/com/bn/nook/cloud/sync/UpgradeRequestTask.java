/*
 * Queued task with no data of its own; when run, it logs and calls callMakeUpgradeRequest with the
 * fixed arguments 0L and false.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;

class UpgradeRequestTask extends SyncManager.RetryTask {
    final SyncManager syncManager;

    UpgradeRequestTask(SyncManager syncmanager, int priority) {
        syncmanager.super(priority);
        syncManager = syncmanager;
    }

    @Override
    public void execute() {
        Log.d("SyncManager", "doUpgradeRequest: starting thread to make upgrade request");
        SyncManager.callMakeUpgradeRequest(syncManager, 0L, false);
    }
}
