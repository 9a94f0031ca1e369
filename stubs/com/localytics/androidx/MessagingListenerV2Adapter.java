package com.localytics.androidx;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for the Localytics SDK's messaging listener (no package registry serves the SDK):
 * a push notification that is about to show passes through it unchanged unless overridden.
 */
public class MessagingListenerV2Adapter {

    public NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder builder, PushCampaign campaign) {
        return builder;
    }
}
