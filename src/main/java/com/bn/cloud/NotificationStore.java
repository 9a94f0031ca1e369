/*
 * Receives cloud notifications, rebroadcasts each one as an intent inside this app's package, and
 * acknowledges them back to the cloud. init creates a single instance that binds to the cloud
 * request service. serviceHandler is set when the service connects and cleared when it
 * disconnects, and acknowledgement is skipped while it is null. handleNotifications checks each
 * notification and keeps non-transient ones in a bounded pending list so that repeats are not
 * rebroadcast. It then sends one clearNotifications request for the batch.
 */
package com.bn.cloud;

import android.content.Context;
import android.content.Intent;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.notification.Notification;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class NotificationStore {
    /**
     * Holds notifications that were already broadcast, used for duplicate detection. The contains
     * and add steps also run under this instance's lock so they happen as one step.
     */
    private final List pendingNotifications = Collections.synchronizedList(new LinkedList());
    /**
     * Shared by every acknowledgement request; it only logs the count in the reply, or the
     * failure.
     */
    private static CloudApi.CloudRequestListener responseListener = new CloudApi.CloudRequestListener() {
        @Override
        public void onResponse(CloudApi.CloudResponse response, byte[] messageBuffer, byte[] error) {
            if (NotificationStore.checkResult(response, error)) {
                try {
                    Log.d("BnCloudRequest-Notif", "<--clearNotificationResponseV: count= " + Notification.clearNotificationResponseV1.parseFrom(messageBuffer).getCount());
                } catch (Exception ex) {
                    Log.d("BnCloudRequest-Notif", "Cannot parse response", ex);
                }
            } else {
                Log.d("BnCloudRequest-Notif", "Request execution failed");
            }
        }
    };
    private static NotificationStore instance;
    private Context context;
    private BnCloudRequestClient.ServiceListener serviceListener = new BnCloudRequestClient.ServiceListener() {
        @Override
        public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient handler) {
            NotificationStore.this.serviceHandler = handler;
        }

        @Override
        public void onServiceDisconnectedBnCloudRequestSvc() {
            NotificationStore.this.clearServiceHandle();
            Log.e("BnCloudRequest-Notif", "onServiceDisconnectedBnCloudRequestSvc");
            CrashTracker.leaveBreadcrumb("BnCloudRequest-Notif onServiceDisconnectedBnCloudRequestSvc");
        }
    };
    /**
     * volatile because it is written from the service callbacks and read when acknowledging.
     */
    volatile BnCloudRequestClient serviceHandler;

    private static class ClearNotificationRequest extends BnCloudRequest {
        public ClearNotificationRequest(Notification.clearNotificationRequestV1 request) {
            // Sent as command "clearNotifications", version "1", GPB payload, timeout 180, default
            // priority.
            super(BnCloudRequest.PayloadFormat.GPB, "clearNotifications", "1", request.toByteArray(), 180, BnCloudRequest.RequestPriority.DEFAULT);
        }
    }

    private NotificationStore(Context context) {
        this.context = context;
        bindService();
    }

    private static boolean checkResult(CloudApi.CloudResponse response, byte[] error) {
        return checkResponse(response, error);
    }

    /**
     * Does nothing when there is no handler or the list is empty. No request is sent if filtering
     * leaves nothing to clear. Exceptions are logged, not thrown.
     */
    private synchronized void acknowledgeNotifications(List<Notification.notificationV1> notifications) {
        if (this.serviceHandler == null) {
            Log.d("BnCloudRequest-Notif", "ATTN: Request handler is null. Not acknowledging. Continuing.");
        } else if (notifications.size() != 0) {
            try {
                Notification.clearNotificationRequestV1 options = buildClearRequest(notifications);
                if (options.getNotificationCount() > 0) {
                    this.serviceHandler.execute3(new ClearNotificationRequest(options), responseListener);
                }
            } catch (Exception ex) {
                Log.d("BnCloudRequest-Notif", "Unexpected", ex);
            }
        }
    }

    private void bindService() {
        try {
            // A connect failure is rethrown unchecked, so init fails and no instance is stored.
            BnCloudRequestClient.connect(this.context, this.serviceListener);
        } catch (CloudApi.BnCloudServiceException ex) {
            Log.d("BnCloudRequest-Notif", "Unexpected", ex);
            throw new RuntimeException(ex);
        }
    }

    private synchronized void clearServiceHandle() {
        this.serviceHandler = null;
    }

    /**
     * Drops index 0, the earliest added, since remember always appends at the end.
     */
    private synchronized void forgetOldestNotification() {
        if (this.pendingNotifications.size() > 0) {
            Log.d("BnCloudRequest-Notif", "forgetOldestNotification: " + describe((Notification.notificationV1) this.pendingNotifications.remove(0)));
        }
    }

    /**
     * Only the first call creates the instance; later calls and their contexts are ignored.
     * getInstance returns null until this has run.
     */
    public static synchronized void init(Context context) {
        synchronized (NotificationStore.class) {
            if (instance == null) {
                instance = new NotificationStore(context);
            }
        }
    }

    public static synchronized NotificationStore getInstance() {
        NotificationStore notificationStore;
        synchronized (NotificationStore.class) {
            notificationStore = instance;
        }
        return notificationStore;
    }

    private static boolean isValid(Notification.notificationV1 notificationv1) {
        if (notificationv1 == null) {
            return false;
        }
        boolean valid = true;
        // A notification needs both a time and a category; one missing either is logged and
        // skipped, but it is still part of the acknowledged batch.
        if (!notificationv1.hasTime() || !notificationv1.hasCategory()) {
            valid = false;
        }
        if (!valid) {
            Log.d("BnCloudRequest-Notif", "Invalid notification: " + describe(notificationv1) + ": required fields are missing");
        }
        return valid;
    }

    private static Notification.clearNotificationRequestV1 buildClearRequest(List<Notification.notificationV1> pending) {
        Notification.clearNotificationRequestV1.Builder options = Notification.clearNotificationRequestV1.newBuilder();
        for (Notification.notificationV1 item : pending) {
            // Leaves out SW and PROVISION notifications but keeps those without a category. For
            // example, a batch of SW, one other category and one without a category gives a
            // request with two notifications.
            if (!item.hasCategory() || !(item.getCategory() == Notification.NotificationCategory.SW || item.getCategory() == Notification.NotificationCategory.PROVISION)) {
                options.addNotification(item);
            }
        }
        return options.build();
    }

    private void remember(Notification.notificationV1 notification) {
        Log.d("BnCloudRequest-Notif", "remember: " + describe(notification));
        // The oldest entry is removed only once the size exceeds 100, so the list holds at most
        // 101 notifications.
        if (this.pendingNotifications.size() > 100) {
            forgetOldestNotification();
        }
        this.pendingNotifications.add(notification);
    }

    /**
     * Returns true only when the request succeeded and the cloud sent no error bytes. Every other
     * case, including an error that cannot be parsed, returns false.
     */
    private static boolean checkResponse(CloudApi.CloudResponse response, byte[] error) {
        Log.d("BnCloudRequest-Notif", "Received callback for request[id= " + response.getId() + "](comand=" + response.command + ")");
        if (!response.isSuccess()) {
            Log.d("BnCloudRequest-Notif", "Request execution failed, error code= " + response.getErrorCode());
            return false;
        } else if (error == null) {
            Log.d("BnCloudRequest-Notif", "Cloud reported no error.");
            return true;
        } else {
            try {
                try {
                    Log.d("BnCloudRequest-Notif", "Request executed, but cloud returned an error[" + GpbCommons.Error.parseFrom(error) + "]");
                    return false;
                } catch (Exception ex) {
                    Log.d("BnCloudRequest-Notif", "Cannot parse cloud error", ex);
                    return false;
                }
            } finally {
                return false;
            }
        }
    }

    private static String describe(Notification.notificationV1 notification) {
        return new StringBuffer().append("notificationV1").append(".category[" + notification.getCategory().toString() + "]").append(".description[" + notification.getDescription() + "]").append(".time[" + notification.getTime() + "]").append(".transient[" + notification.getTransient() + "]").toString();
    }

    public void handleNotifications(List<Notification.notificationV1> notifications) {
        Log.d("BnCloudRequest-Notif", "handle : " + notifications);
        for (Notification.notificationV1 notification : notifications) {
            Log.d("BnCloudRequest-Notif", describe(notification));
            if (!isValid(notification)) {
                Log.d("BnCloudRequest-Notif", "Ignored invalid notification");
            } else {
                boolean notificationTransient;
                if (notification.hasTransient() && notification.getTransient()) {
                    notificationTransient = true;
                } else {
                    notificationTransient = false;
                }
                boolean countAlreadyPending;
                synchronized (this) {
                    // Protobuf messages compare by value, so a repeat with identical fields counts
                    // as already pending.
                    countAlreadyPending = this.pendingNotifications.contains(notification);
                    if (!(countAlreadyPending || notificationTransient)) {
                        remember(notification);
                    }
                }
                boolean isNew = !countAlreadyPending;
                Log.d("BnCloudRequest-Notif", "isNew=" + isNew + ", isTransient=" + notificationTransient + " hasCategory() : " + notification.hasCategory());
                // A transient notification is broadcast every time and never remembered. A
                // non-transient one is broadcast the first time and ignored while it stays in the
                // pending list.
                if (countAlreadyPending && !notificationTransient || !notification.hasCategory()) {
                    Log.d("BnCloudRequest-Notif", "Notification handled already, ignored");
                } else {
                    Intent intent = new Intent(CloudApi.IntentActions.actionFor(notification.getCategory()));
                    intent.putExtra("notification", notification.toByteArray());
                    // Limits delivery to receivers in this app's own package.
                    intent.setPackage(this.context.getPackageName());
                    Log.d("BnCloudRequest-Notif", "intent : " + intent);
                    Log.d("BnCloudRequest-Notif", "{notificationV1" + notification + "}");
                    IntentUtils.send(this.context, intent);
                }
            }
        }
        // The whole incoming list is acknowledged, including invalid and repeated notifications;
        // buildClearRequest filters only by category.
        acknowledgeNotifications(notifications);
    }
}
