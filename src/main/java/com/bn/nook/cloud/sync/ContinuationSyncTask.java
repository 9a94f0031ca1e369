/*
 * Resumes a sync for one category with a sync type and a list of category states. After the
 * readiness check it starts sync bookkeeping on the SyncManager and records the anchor time,
 * category and type. It then feeds the states to processCategoryStates, sets the retry count,
 * enables sync and finally issues makeSyncRequest. The manager fields it writes are shared with
 * other tasks, and this order sets them before the request goes out.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;
import debug.DebugConfig;

import java.util.List;

class ContinuationSyncTask extends SyncManager.RetryTask {
    final SyncManager syncManager;
    List items;
    int category;
    int syncType;

    ContinuationSyncTask(
        SyncManager syncmanager,
        int priority,
        int category,
        int syncType,
        List items
    ) {
        syncmanager.super(priority);
        syncManager = syncmanager;
        this.category = category;
        this.syncType = syncType;
        this.items = items;
    }

    @Override
    public void execute() {
        // The check receives this task itself. When it returns true, nothing below runs and no
        // manager state changes.
        if (SyncManager.callNotReadyToSync(syncManager, category, syncType, this)) {
            return;
        }
        if (DebugConfig.enabled) {
            Log.d("SyncManager", (new StringBuilder()).append("doContinuationSync called: cat = ").append(category)
               .append(" syncTypeValue = ").append(syncType).toString());
        }
        SyncManager.callInitiateSync(syncManager);
        syncManager.lastAnchorTime = System.currentTimeMillis();
        syncManager.syncCategory = category;
        SyncManager.setSyncType(syncManager, syncType);
        syncManager.processCategoryStates(items);
        if (!syncManager.isUserInitiatedSync()) {
            int retryCount;
            // Automatic syncs get a pending count of 4 for category -1 and 3 for any other
            // category. A user-initiated sync gets 0 and clears retryAfter15Minutes.
            if (category == -1) {
                retryCount = 4;
            } else {
                retryCount = 3;
            }
            syncManager.pendingSyncCount = retryCount;
            if (DebugConfig.enabled) {
                Log.d("SyncManager", "Setting sync retry count to " + syncManager.pendingSyncCount);
            }
        } else {
            syncManager.retryAfter15Minutes = false;
            syncManager.pendingSyncCount = 0;
            Log.d("SyncManager", "No Sync retires since user initiated");
        }
        SyncManager.setSyncEnabled(syncManager, true);
        syncManager.makeSyncRequest(category, SyncPrefs.isInitialCloudSync(syncManager.getContext()));
    }
}
