/*
 * Starts a sync for one category and sync type. If the manager is ready, it records the anchor
 * time, category and type on the SyncManager and sets the retry count. It then enables sync and
 * issues makeSyncRequest, passing whether this is the initial cloud sync. Unlike
 * ContinuationSyncTask, it neither calls callInitiateSync nor processes category states.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;
import debug.DebugConfig;

class SyncTask extends SyncManager.RetryTask {
   final SyncManager syncManager;
   int category;
   int syncType;

   SyncTask(SyncManager syncmanager, int priority, int cat, int type) {
      syncmanager.super(priority);
      this.syncManager = syncmanager;
      this.category = cat;
      this.syncType = type;
   }

   @Override
   public void execute() {
      // callNotReadyToSync receives this task; when it returns true, the method ends without
      // touching manager state.
      if(!SyncManager.callNotReadyToSync(syncManager, this.category, this.syncType, this)) {
         if(DebugConfig.enabled) {
            Log.d("SyncManager", "doSync called: cat = " + this.category + " syncTypeValue = " + this.syncType);
         }

         this.syncManager.lastAnchorTime = System.currentTimeMillis();
         this.syncManager.syncCategory = this.category;
         SyncManager.setSyncType(syncManager, this.syncType);
         if(!this.syncManager.isUserInitiatedSync()) {
            int retryCount;
            // Automatic syncs get a pending count of 4 for category -1 and 3 otherwise. For a
            // user-initiated sync, pendingSyncCount is 0 and retryAfter15Minutes is cleared.
            if(this.category == -1) {
               retryCount = 4;
            } else {
               retryCount = 3;
            }

            this.syncManager.pendingSyncCount = retryCount;
            if(DebugConfig.enabled) {
               Log.d("SyncManager", "Setting sync retry count to " + this.syncManager.pendingSyncCount);
            }
         } else {
            this.syncManager.retryAfter15Minutes = false;
            this.syncManager.pendingSyncCount = 0;
            Log.d("SyncManager", "No Sync retires since user initiated");
         }

         SyncManager.setSyncEnabled(syncManager, true);
         this.syncManager.makeSyncRequest(this.category, SyncPrefs.isInitialCloudSync(this.syncManager.getContext()));
      }

   }
}
