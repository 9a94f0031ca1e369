/*
 * Applies a list of acknowledgements. It starts sync bookkeeping, then, while holding the cloud
 * client, runs processAcks on the given list followed by processAllAcks. Any Throwable is only
 * logged. The finally block still completes the sync without categories and releases the client,
 * so both also happen after a failed ack pass.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;

import java.util.List;

class ProcessSyncAcksTask extends SyncManager.RetryTask {
    final SyncManager syncManager;
    List acks;

    ProcessSyncAcksTask(SyncManager syncmanager, int priority, List acks) {
        syncmanager.super(priority);
        syncManager = syncmanager;
        this.acks = acks;
    }

    @Override
    public void execute() {
        Log.debugFile(syncManager.getContext(), "SyncManager", "doProcessSyncAcks starting");
        SyncManager.callInitiateSync(syncManager);
        try {
            syncManager.cloudClient.acquire();
            syncManager.processAcks(acks);
            syncManager.processAllAcks();
        } catch (Throwable throwable) {
            Log.d("SyncManager", "doProcessSyncAcks: caught Throwable: ", throwable);
        } finally {
            syncManager.doSyncCompleteWithoutCategories(false, false);
            syncManager.cloudClient.release();
        }
    }
}
