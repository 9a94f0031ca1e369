/*
 * Saves a read position for one book and asks the SyncManager to send it, but only when the
 * network is connected and cellular download is not restricted. Otherwise the task asks for a
 * retry through markForRetry and hands the result to the manager's executor. attempts limits how
 * often that happens.
 */
package com.bn.nook.cloud.sync;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import app.annotations.ReadingPointStorageImpl;
import debug.DebugConfig;

class SetReadPositionTask extends SyncManager.RetryTask {
    final SyncManager syncManager;
    int bookType;
    String ean;
    int pageOffset;
    String position;
    long readTime;
    long timeStamp;
    boolean markAsRead;
    int readingFlags;
    /**
     * Counts failed readiness checks on this object and is never reset.
     */
    private int attempts = 0;

    SetReadPositionTask(SyncManager syncmanager, int priority, String ean, int bookType, String position, int pageOffset,
            long readTime, long timeStamp, boolean markAsRead, int readingFlags) {
        syncmanager.super(priority);
        syncManager = syncmanager;
        this.ean = ean;
        this.bookType = bookType;
        this.position = position;
        this.pageOffset = pageOffset;
        this.readTime = readTime;
        this.timeStamp = timeStamp;
        this.markAsRead = markAsRead;
        this.readingFlags = readingFlags;
    }

    @Override
    public void execute() {
        if (NookSystemUtils.isNetworkConnectedSafe() && !NookSystemUtils.isCellularDownloadRestricted(syncManager.getContext())) {
            if (DebugConfig.enabled) {
                Log.d("SyncManager", "doSetReadPosition called");
            }
            // The position is stored locally, tagged with the device model name, before the
            // request is made. callMakeSetReadPositionRequest receives only the ean.
            ReadingPointStorageImpl.saveToSyncReadingPosition(
                syncManager.getContext(),
                ean, bookType,
                position, pageOffset,
                readTime,
                timeStamp,
                markAsRead,
                readingFlags,
                DeviceUtils.getModelName()
            );
            SyncManager.callMakeSetReadPositionRequest(syncManager, ean);
            return;
        }
        // Not ready to sync yet: requeue, giving up after 10 attempts
        if (++attempts < 10) {
            syncManager.executor.execute(markForRetry());
        }
    }
}
