/*
 * Queued task with no data of its own; when run, it logs and leaves the whole update check to the
 * SyncManager's callMakeCheckForUpdatesRequest.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;

class CheckForUpdatesTask extends SyncManager.RetryTask {
    final SyncManager syncManager;

    CheckForUpdatesTask(SyncManager syncmanager, int priority) {
        syncmanager.super(priority);
        syncManager = syncmanager;
    }

    @Override
    public void execute() {
        Log.d("SyncManager", "doCheckForUpdates");
        SyncManager.callMakeCheckForUpdatesRequest(syncManager);
    }
}
