/*
 * Applies incoming sync items with sync enabled, then reports completion. completionType picks
 * which extra completion notice goes out: 2 calls sendCfuComplete, 3 sends a read-position
 * completion with completionArg, and 4 sends a profile-add completion with completionArg. Any
 * other value sends none.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;

import java.util.List;

class ProcessSyncItemsTask extends SyncManager.RetryTask {
   final SyncManager syncManager;
   int completionType;
   String completionArg;
   List syncItems;

   ProcessSyncItemsTask(SyncManager syncmanager, int priority, List items, int type, String arg) {
      syncmanager.super(priority);
      this.syncManager = syncmanager;
      this.syncItems = items;
      this.completionType = type;
      this.completionArg = arg;
   }

   @Override
   public void execute() {
      Log.debugFile(this.syncManager.getContext(), "SyncManager", "doProcessSyncItems starting");
      SyncManager.callInitiateSync(syncManager);
      SyncManager.setSyncEnabled(syncManager, true);

      try {
         this.syncManager.cloudClient.acquire();
         this.syncManager.prepareIncomingSyncItems(this.syncItems);
         this.syncManager.processIncomingSyncItems(false);
      } catch (Throwable throwable) {
         try {
            Log.d("SyncManager", "doProcessSyncItems: caught Throwable: ", throwable);
         } finally {
            this.syncManager.doSyncCompleteWithoutCategories(false, false);
            if(this.completionType == 2) {
               this.syncManager.sendCfuComplete(false);
            } else if(this.completionType == 3) {
               this.syncManager.sendGetReadPositionComplete(false, this.completionArg);
            } else if(this.completionType == 4) {
               SyncManager.callSendProfileAddComplete(syncManager, false, this.completionArg);
            }

            this.syncManager.cloudClient.release();
            Log.d("SyncManager", "doProcessSyncItems done");
         }

         return;
      }

      // On the success path, the sync completes without categories before the completion notice,
      // and the client is released after it.
      this.syncManager.doSyncCompleteWithoutCategories(false, false);
      if(this.completionType == 2) {
         this.syncManager.sendCfuComplete(true);
      } else if(this.completionType == 3) {
         this.syncManager.sendGetReadPositionComplete(true, this.completionArg);
      } else if(this.completionType == 4) {
         SyncManager.callSendProfileAddComplete(syncManager, true, this.completionArg);
      }

      this.syncManager.cloudClient.release();
      Log.d("SyncManager", "doProcessSyncItems done");
   }
}
