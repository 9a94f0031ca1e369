/*
 * Queued task that carries only the manager and its priority. When run, it logs if debug logging
 * is enabled and hands the whole job to the SyncManager's
 * callMakeAddReadPositionForSideloadRequest.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;
import debug.DebugConfig;

class AddReadPositionForSideloadTask extends SyncManager.RetryTask {
   final SyncManager syncManager;

   AddReadPositionForSideloadTask(SyncManager syncmanager, int priority) {
      syncmanager.super(priority);
      this.syncManager = syncmanager;
   }

   @Override
   public void execute() {
      if(DebugConfig.enabled) {
         Log.d("SyncManager", "doAddReadPositionForSideload called");
      }

      SyncManager.callMakeAddReadPositionForSideloadRequest(syncManager);
   }
}
