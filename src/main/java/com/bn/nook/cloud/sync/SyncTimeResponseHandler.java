/*
 * Parses a notificationV1 message from the raw response bytes. When it has a description, that
 * text goes unparsed to the cloud service's setSyncTimes and then to scheduleNextAutoSync.
 * Exceptions from parsing or scheduling are logged, and the cloud client acquired at the start is
 * released in finally.
 */
package com.bn.nook.cloud.sync;

import com.bn.gpb.notification.Notification;
import com.bn.nook.cloud.iface.Log;
import debug.DebugConfig;

class SyncTimeResponseHandler extends SyncManager.RetryTask {
    final SyncManager syncManager;
    byte responseBytes[];

    SyncTimeResponseHandler(SyncManager syncmanager, int priority, byte bytes[]) {
        syncmanager.super(priority);
        syncManager = syncmanager;
        responseBytes = bytes;
    }

    @Override
    public void execute() {
        Log.d("SyncManager", "handleSyncTimeNotificationResponse");
        try {
            syncManager.cloudClient.acquire();
            Notification.notificationV1 notificationv1 =
                Notification.notificationV1.parseFrom(responseBytes);
            if (notificationv1.hasDescription()) {
                String syncTimeStr = notificationv1.getDescription();
                if (DebugConfig.enabled) {
                    Log.d("SyncManager", (new StringBuilder()).append("syncTimeStr = ").append(syncTimeStr).toString());
                }
                // The service receives the times before the next automatic sync is scheduled from
                // the same string.
                syncManager.cloudClient.getCloudService().setSyncTimes(syncTimeStr);
                syncManager.scheduleNextAutoSync(syncTimeStr);
            }
        } catch (Exception exception) {
            Log.d("SyncManager", "Cannot parse notificationV1 response", exception);
        } finally {
            syncManager.cloudClient.release();
        }
    }
}
