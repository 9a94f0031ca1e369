/*
 * Keeps an in-store connection as static state (active flag, store id and network type).
 * connectInstore sets it, and resetInStore or disconnectInstore clears it; disconnectInstore also
 * broadcasts a disconnected action. The active flag feeds isLockerItemInStore, and a welcome
 * notification can be posted that opens this app's shop screen.
 */
package com.bn.nook.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;

import app.resources5.ColorRes;
import app.resources5.DrawableRes2;
import app.resources5.StringResources;

public abstract class InStoreUtils {
    private static boolean inStoreActive;
    /**
     * -1 means no store, and resetInStore restores that value. The type starts at 0, but a reset
     * sets it to -1.
     */
    private static long inStoreId = -1;
    private static int inStoreType;

    public static void disconnectInstore(Context context) {
        Log.d("InStoreUtils", "disconnectInstore");
        resetInStore();
        Intent disconnectedIntent = new Intent();
        disconnectedIntent.setAction("com.lorvoro.lib.shop.action.instore.disconnected");
        IntentUtils.sendBroadcast(context, disconnectedIntent);
    }

    public static long getInStoreId() {
        return inStoreId;
    }

    public static int getInStoreType() {
        return inStoreType;
    }

    private static NotificationCompat.Builder buildWelcomeNotification(Context context) {
        Intent shopsIntent = new Intent("com.encore.intent.action.shop");
        // Restricting the intent to this package makes the shop action resolve only inside this
        // app.
        shopsIntent.setPackage(context.getPackageName());
        PendingIntent shopPendingIntent = PendingIntent.getActivity(context, 0, shopsIntent, IntentUtils.getPendingIntentFlags());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.lorvoro.bnaudiobooksdk.notifications.read.in.store").setContentIntent(shopPendingIntent).setContentText(context.getString(StringResources.read_in_store_welcome_notification)).setStyle(new NotificationCompat.BigTextStyle()).setOnlyAlertOnce(true).setAutoCancel(true);
        builder.setSmallIcon(DrawableRes2.bn_ic_ab_nook);
        builder.setColor(context.getResources().getColor(ColorRes.nook_v5_primary_color));
        builder.setPriority(4);
        return builder;
    }

    public static boolean isInStoreActive() {
        return inStoreActive;
    }

    /**
     * True for a part item, or for one that ProductInfoUtils reports as available for use; the
     * in-store state is not consulted.
     */
    public static boolean isReadInStore(ProductModel item) {
        return item.isPart() || ProductInfoUtils.isAvailableForUse(item);
    }

    public static boolean isLockerItemInStore(ProductModel item) {
        // All five conditions must hold: a connection is active, the item is not standalone, its
        // playback ean is purchasable per the locker cache, it is not free, and it has copies.
        return isInStoreActive() && !item.isStandalone() && LockerEanCache.getInstance().isPurchasable(item.getPlaybackEan()) && !item.isFree() && item.hasCopies();
    }

    public static void showWelcomeNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // The channel is created only once and later calls reuse it.
            if (nm.getNotificationChannel("com.lorvoro.bnaudiobooksdk.notifications.read.in.store") == null) {
                NotificationChannel chan = new NotificationChannel("com.lorvoro.bnaudiobooksdk.notifications.read.in.store", "Read in store", NotificationManager.IMPORTANCE_HIGH);
                chan.setDescription("Read in store");
                chan.setShowBadge(true);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                nm.createNotificationChannel(chan);
            }
            // The notification id is fixed, so each call replaces the earlier welcome notification
            // instead of adding another.
            nm.notify(1884203503, buildWelcomeNotification(context).build());
        }
    }

    public static void connectInstore(long storeId, int networkType) {
        inStoreId = storeId;
        inStoreType = networkType;
        inStoreActive = true;
    }

    public static void resetInStore() {
        inStoreId = -1;
        inStoreType = -1;
        inStoreActive = false;
    }
}
