/*
 * Routes shop-related broadcasts to activities or to queued background work. A completed purchase
 * queues work that, for credit purchases, removes the product's audiobook retail EAN from the
 * wishlist. A shop-launch broadcast brings an existing storefront task forward or starts a fresh
 * one. A locale change or cache-clear request marks every shop section's preference flag, and a
 * search-history clear queues deletion of cached search results. Queued work reaches
 * MyIntentService through an "action" extra that holds the name of an Action constant.
 */
package com.lorvoro.lib.shop.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWrapper;

import app.cursor.ProductQueryHelper;
import app.cursor.ShopProviderHelper;
import app.entitlements.ProfileManager;
import app.shop.product.InStoreSessionHelper;
import app.shop.product.ShopPreferences;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.util.CrashTracker;
import com.lorvoro.lib.shop.InStoreSessionExpiredActivity;
import com.lorvoro.lib.shop.WebStorefrontActivity;
import com.lorvoro.usage.AnalyticsManager;

import packages.AppPackages;

public class ShopReceiver extends BroadcastReceiver {
    /**
     * Package compared against running tasks and used to start the storefront activity.
     */
    private static final String ownPackage;
    private ActivityManager activityManager;
    /**
     * Set only in the static initializer, to false, so the session-state check in onReceive
     * depends on the action alone.
     */
    private static boolean inStoreSessionEnabled;

    /**
     * Looks at up to 30 running tasks for one rooted at WebStorefrontActivity whose top activity
     * is still in this package, and reopens that top activity so the user returns to where they
     * left off.
     */
    private void launchShop(Context context) {
        boolean wasFound = false;
        // Cached per receiver instance after the first lookup.
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(30);
        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            String pkgName = taskInfo.baseActivity.getPackageName();
            if (pkgName.equals(ownPackage) &&
                    taskInfo.baseActivity.getClassName().equals(WebStorefrontActivity.class.getName()) &&
                    taskInfo.topActivity.getPackageName().equals(ownPackage)) {
                wasFound = true;
                Log.d("ShopReceiver", "handleLaunchShop: Found topActivity = " + taskInfo.topActivity.getClassName() + ", baseActivity = " + taskInfo.baseActivity.getClassName());

                Intent intent = new Intent();
                intent.setComponent(taskInfo.topActivity);
                // Reusing topActivity as the component brings the existing task forward with its
                // current screen instead of starting a new storefront.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                context.startActivity(intent);

                break;
            }
        }

        if (!wasFound) {
            Log.d("ShopReceiver", "handleLaunchShop: Not found defaulting to main activity");
            Intent intent = new Intent();
            intent.setClassName(ownPackage, WebStorefrontActivity.class.getName());
            // CLEAR_TASK with NEW_TASK removes any leftover task for the storefront so it opens on
            // a fresh stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    private void clearCaches(Context context) {
        for (ShopPreferences.ShopSection section :  ShopPreferences.ShopSection.values()) {
            // Each section is flagged true for every value of ShopSection, and the cache-clearing
            // work is then queued.
            ShopPreferences.setPreferenceFlag(context, section, true);
        }

        Intent intent = new Intent(context, MyIntentService.class);
        intent.putExtra("action", MyIntentService.Action.ClearCache.name());
        MyIntentService.enqueueWork(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("ShopReceiver", "onReceive: " + action);

        if ("com.bn.nook.intent.action.purchase.complete".equals(action)) {
            String ean = intent.getStringExtra("com.bn.intent.extra.purchase.ean");
            boolean isError = intent.getBooleanExtra("com.bn.intent.extra.purchase.error", false);
            boolean isCreditPurchase = intent.getBooleanExtra("extra_is_credit_purchase", false);
            Log.d("ShopReceiver", "Purchase completes, isError = " + isError);

            // Failed purchases queue no work; the EAN and credit flag are copied into the work
            // intent because onHandleWork reads them from there.
            if (!isError) {
                Intent newIntent = new Intent(context, MyIntentService.class);
                newIntent.putExtra("action", MyIntentService.Action.Purchase.name());
                newIntent.putExtra("com.bn.intent.extra.purchase.ean", ean);
                newIntent.putExtra("extra_is_credit_purchase", isCreditPurchase);
                MyIntentService.enqueueWork(context, newIntent);
            }
        } else if ("com.lorvoro.lib.shop.action.show.instore.timedout.dialog".equals(action)) {
            Intent newIntent = new Intent(context, InStoreSessionExpiredActivity.class);
            // All incoming extras are forwarded so the expired-session screen receives the same
            // data the broadcast carried.
            newIntent.putExtras(intent.getExtras());
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        } else if ("com.encore.intent.action.shop".equals(action)) {
            this.launchShop(context);
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            Log.d("ShopReceiver", "Locale changes: " + context.getResources().getConfiguration().locale.getDisplayName());
            this.clearCaches(context);
        } else if ("com.lorvoro.lib.shop.clear.cache".equals(action)) {
            this.clearCaches(context);
        } else if ("com.lorvoro.action.ACTION_SEARCH_HISTORY_CLEARED".equals(action)) {
            Intent newIntent = new Intent(context, MyIntentService.class);
            newIntent.putExtra("action", MyIntentService.Action.SearchHistory.name());
            MyIntentService.enqueueWork(context, newIntent);
        }

        // This runs after the action chain above, independently of which branch matched.
        if (!inStoreSessionEnabled && "com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE".equals(action)) {
            InStoreSessionHelper.onSessionStateChanged(context, intent);
        }
    }

    public static class MyIntentService extends JobIntentServiceWrapper {
        /**
         * Every enqueue goes through here so a breadcrumb is recorded before the job is queued.
         */
        static void enqueueWork(Context context, Intent work) {
            CrashTracker.leaveBreadcrumb("ShopReceiver enqueueWork");
            // The application context is used because the receiver's context is short-lived;
            // JobIntentService expects the same job id, 30000, on every enqueue for this class.
            JobIntentService.enqueueWork(context.getApplicationContext(), MyIntentService.class, 30000, work);
        }

        @Override
        protected void onHandleWork(Intent intent) {
            CrashTracker.leaveBreadcrumb("ShopReceiver onHandleWork");
            // valueOf throws if the extra is missing or unknown; each enqueue in this file sets it
            // from an Action name.
            Action action = Action.valueOf(intent.getStringExtra("action"));
            boolean isCreditPurchase = intent.getBooleanExtra("extra_is_credit_purchase", false);
            Log.d("ShopReceiver", "MyIntentService.onHandleWork: " + action.name());

            switch (action) {
                case Purchase:
                    String ean = intent.getStringExtra("com.bn.intent.extra.purchase.ean");
                    Log.d("ShopReceiver", "MyIntentService.onHandleWork: Delete from wishlist...");

                    // For a credit purchase, delete from wishlist if there is an associated audiobook retail ean
                    if( isCreditPurchase ){
                        Log.d("ShopReceiver", "MyIntentService.onHandleWork: Credit Purchase Completed");

                        // Looks up the purchased product by its EAN so its audiobook retail EAN
                        // can be read; a null cursor skips the wishlist step.
                        ProductCursor productCursor = ProductQueryHelper.queryShopProviderForEan(getApplicationContext(), ean);
                        if (productCursor != null) {
                            String audioBookRetailEan = productCursor.readString(ProductCursor.ProductColumn.audio_retail_ean);
                            Log.d("ShopReceiver", "MyIntentService.onHandleWork: Delete Wishlist if there is any associated Audiobook retail ean");

                            if (!TextUtils.isEmpty(audioBookRetailEan)) {
                                // The analytics event is sent only when at least one wishlist
                                // entry was removed, and it reports the purchased EAN rather than
                                // the audiobook one.
                                if (ProfileManager.removeFromWishList(getApplicationContext(), audioBookRetailEan) > 0) {
                                    AnalyticsManager.reportWishListEvent("PURCHASE_LOCAL", null, ean);
                                }
                            }
                            productCursor.close();
                        }
                    }

                    break;
                case SearchHistory:
                    // Runs on the worker thread, so deleting cached search results does not block
                    // the receiver.
                    ShopProviderHelper.deleteCachedSearchResults(this);
                    break;
            }
        }

        static enum Action {
            Purchase,
            SearchHistory,
            ClearCache;
        }
    }

    static {
        ownPackage = AppPackages.SHOP;
        inStoreSessionEnabled = false;
    }
}
