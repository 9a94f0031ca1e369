/*
 * Applies incoming sync items, then starts the downloads that came with them and reports the
 * outcome to a callback. Download infos are added to the manager's download list before processing
 * but are triggered only after processing succeeds. A null item list counts as success, so its
 * downloads still run. Nested finally blocks run the callback, the result broadcast flag, sync
 * completion and the client release after a failure too. Each step is guarded, so an error in the
 * callback does not skip the later steps.
 */
package com.bn.nook.cloud.sync;

import android.content.Context;

import com.bn.nook.cloud.iface.Log;

import java.util.List;

class ProcessSyncItemsAndDownloadTask extends SyncManager.RetryTask {
    final SyncManager syncManager;
    List downloadInfos;
    SyncManager.SyncCallback callback;
    List syncItems;
    ProcessSyncItemsAndDownloadTask( SyncManager syncmanager, int priority, List items,
            List downloads, SyncManager.SyncCallback synccallback ) {
        syncmanager.super(priority);
        syncManager = syncmanager;
        syncItems = items;
        downloadInfos = downloads;
        callback = synccallback;
    }

    @Override
    public void execute() {
        Context context = syncManager.getContext();
        List list = syncItems;
        // Null lists count as size 0 here and only feed the log line.
        int downloadCount = 0;
        int itemCount;
        if (list != null) {
            itemCount = list.size();
        } else {
            itemCount = 0;
        }
        List downloads = downloadInfos;
        if (downloads != null) {
            downloadCount = downloads.size();
        }
        Log.debugFile(
            context,
            "SyncManager",
            (new StringBuilder())
                .append("doProcessSyncItemsAndDownload itemList size = ")
                .append(itemCount).append(" DownloadInfoList size = ")
                .append(downloadCount).toString()
        );
        SyncManager.callInitiateSync(syncManager);
        if (downloadInfos != null) {
            SyncManager.callAddToDownloadList(syncManager, downloadInfos);
        }
        // Unlike ProcessSyncItemsTask, this task switches sync off for its pass.
        SyncManager.setSyncEnabled(syncManager, false);
        // processed stays false if processing throws; a null item list counts as success.
        boolean processed = false;
        try {
            syncManager.cloudClient.acquire();
            if (syncItems != null) {
                syncManager.prepareIncomingSyncItems(syncItems);
                processed = syncManager.processIncomingSyncItems(false);
            } else {
                processed = true;
            }
        }
        catch (Throwable throwable) {
            Log.debugFile(
                syncManager.getContext(),
                "SyncManager",
                (new StringBuilder())
                    .append("doProcessSyncItemsAndDownload: caught Throwable: ")
                    .append(throwable).toString()
            );
        }
        finally {
            // An exception from the callback or from triggering downloads, including one from a
            // null callback, is caught by the inner catch. If the callback throws, the downloads
            // are not triggered.
            try {
                // The callback gets whether the processing failed
                callback.onComplete(!processed);
                // For example, items processed successfully with two download infos trigger those
                // two. If processIncomingSyncItems returns false, they were added to the list at
                // the start but are not triggered here.
                if (processed && downloadInfos != null) {
                    Log.debugFile(
                        syncManager.getContext(),
                        "SyncManager",
                        "doProcessSyncItemsAndDownload SUCCESS, will triggerRequestedDownloads()"
                    );
                    SyncManager.callTriggerRequestedDownloads(syncManager, downloadInfos);
                }
            }
            catch (Throwable throwable) {
                Log.debugFile(
                    syncManager.getContext(),
                    "SyncManager",
                    (new StringBuilder())
                        .append("doProcessSyncItemsAndDownload: finally caught Throwable: ")
                        .append(throwable).toString()
                );
            }
            finally {
                // The flag is set before doSyncCompleteWithoutCategories runs, and the release
                // comes last.
                syncManager.needsResultBroadcast = true;
                syncManager.doSyncCompleteWithoutCategories(false, false);
                syncManager.cloudClient.release();
            }
        }
    }
}
