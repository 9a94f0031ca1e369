/*
 * Parses a notificationV1 message from the raw response bytes and, when it carries a description,
 * stores that value as the automatic sync frequency in SyncPrefs. The cloud client is held for the
 * parse and released in finally, so a parse error or a non-numeric description only gets logged.
 */
package com.bn.nook.cloud.sync;

import com.bn.gpb.notification.Notification;
import com.bn.nook.cloud.iface.Log;
import debug.DebugConfig;

class DcSyncTimeResponseHandler extends SyncManager.RetryTask {
    final SyncManager syncManager;
    byte responseBytes[];

    DcSyncTimeResponseHandler(SyncManager syncmanager, int priority, byte bytes[]) {
        syncmanager.super(priority);
        syncManager = syncmanager;
        responseBytes = bytes;
    }

    @Override
    public void execute() {
        Log.d("SyncManager", "handleDCSyncTimeNotificationResponse");
        try {
            syncManager.cloudClient.acquire();
            Notification.notificationV1 notificationv1 =
                Notification.notificationV1.parseFrom(responseBytes);
            if (notificationv1.hasDescription()) {
                String frequencyMinutes = notificationv1.getDescription();
                if (DebugConfig.enabled) {
                    Log.d("SyncManager", (new StringBuilder()).append("dcAutoSyncFrequencyMinutes = ").append(frequencyMinutes).toString());
                }
                // The description holds minutes; stored as milliseconds
                SyncPrefs.setAutoSyncFrequency(
                    syncManager.getContext(),
                    Long.parseLong(frequencyMinutes) * 60L * 1000L
                );
            }
        } catch (Exception exception) {
            Log.d("SyncManager", "Cannot parse notificationV1 response", exception);
        } finally {
            syncManager.cloudClient.release();
        }
    }
}
