/*
 * Keeps shortcut widgets up to date; each one is bound to a key saved by ShortcutWidgetConfigure.
 * A key can be empty (unconfigured), "S-:" plus a subscription ean, "LASTREAD:", or a plain
 * product ean. Every redraw request goes through updateWidgetAsync onto one static single-thread
 * executor. There, updateWidgetContent resolves the key through LibraryDao, or draws a placeholder
 * whose tap opens configuration, first-run setup, or the last-read tip. A resolved product is
 * handed to WidgetLoadTask, which builds the cover and click intent in the background and then
 * posts the final views. productDao and productCache belong to the provider instance and are
 * reused across lookups made through it.
 */
package com.lorvoro.home.widget.shortcut;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.home.widget.NookHomeWidgetService;
import com.lorvoro.home.widget.ProductViewBitmapUtil;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.usage.AnalyticsManager;

import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import packages.AppPackages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NookShortcutWidgetProvider extends AppWidgetProvider {
    /**
     * Static and single-threaded, so redraws from every provider instance run one at a time in the
     * order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final ProductViewBitmapUtil productViewConfig = new ProductViewBitmapUtil(ProductView2.ProductMix.MIXED, 13, false);
    public LibraryDao productDao = null;
    /**
     * Maps a plain ean key to its looked-up product so repeat redraws skip the query; subscription
     * and last-read keys are never stored here, and the shown code never evicts entries.
     */
    private final HashMap productCache = new HashMap();
    /**
     * Set only after startService returns without throwing, so a failed start is retried on the
     * next call through this instance.
     */
    private boolean serviceStarted = false;

    static ProductViewBitmapUtil getProductViewConfig() {
        return productViewConfig;
    }

    /**
     * Runs on the executor thread, never on the caller's thread.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String shortcutKey) {
        updateWidgetContent(context, appWidgetManager, appWidgetId, shortcutKey);
    }

    private void refreshAll(Context context) {
        refreshWidgets(context, false);
    }

    // With subscriptionsOnly set, only unconfigured and subscription ("S-:") widgets are refreshed.
    private void refreshWidgets(Context context, boolean subscriptionsOnly) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Only ids for this exact class are listed; the last-read subclass's instances register
        // under their own component name and are not refreshed here.
        for (int i : widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NookShortcutWidgetProvider.class.getName()))) {
            String shortcutKey = ShortcutWidgetConfigure.loadShortcut(context, i);
            if (!subscriptionsOnly || TextUtils.isEmpty(shortcutKey) || shortcutKey.startsWith("S-:")) {
                updateWidgetAsync(context, widgetManager, i, shortcutKey);
            }
        }
    }

    /**
     * A null profileInfo returns the bare layout with the progress view left as the layout defines
     * it. Profile id 0 is treated as no profile, so a tap starts the first-run setup intent,
     * limited to this package; any other id makes a tap open the configure screen for this widget.
     */
    private RemoteViews buildRemoteViews(Context context, ProfileManager.ProfileInfo profileInfo, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes2.shortcut_widget);
        if (profileInfo != null) {
            remoteViews.setViewVisibility(ViewIds.load_progress, View.GONE);
            if (profileInfo.getProfileId() == 0) {
                Log.d("NookShortcutWidgetProvider", "No Profile case");
                Intent oobeIntent = NookSystemUtils.getOobeIntent();
                oobeIntent.setPackage(context.getPackageName());
                // Using the widget id as the request code gives each widget its own PendingIntent;
                // intents that differ only in extras would otherwise resolve to the same one.
                remoteViews.setOnClickPendingIntent(ViewIds.cover, PendingIntent.getActivity(context, appWidgetId, oobeIntent, IntentUtils.getPendingIntentFlags()));
            } else {
                Intent intent = new Intent(context, ShortcutWidgetConfigure.class);
                // "appWidgetId" is the same key as AppWidgetManager.EXTRA_APPWIDGET_ID.
                intent.putExtra("appWidgetId", appWidgetId);
                remoteViews.setOnClickPendingIntent(ViewIds.cover, PendingIntent.getActivity(context, appWidgetId, intent, IntentUtils.getPendingIntentFlags()));
            }
            remoteViews.setImageViewResource(ViewIds.cover, DrawableRes2.nook_shortcut_large);
            remoteViews.setContentDescription(ViewIds.cover, context.getString(StringResources.shortcut_widget_name));
        }
        return remoteViews;
    }

    private void updateWidgetContent(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String shortcutKey) {
        Intent intent;
        PendingIntent pendingIntent;
        LimitedCursor cursor = null;
        Log.d("NookShortcutWidgetProvider", "updateAppWidget appWidgetId=" + appWidgetId + " ean=" + shortcutKey);
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
        if (!TextUtils.isEmpty(shortcutKey)) {
            // With no profile, no product lookup is attempted and the no-profile placeholder is
            // drawn instead.
            if (profileInfo.getProfileId() == 0) {
                appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, profileInfo, appWidgetId));
                return;
            }
            ShortcutTarget shortcutTarget = null;
            // These views are only used on the placeholder path; a found product gets fresh views
            // from WidgetLoadTask.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes2.shortcut_widget);
            boolean lastRead = false;
            try {
                if (shortcutKey.startsWith("S-:")) {
                    // Subscription shortcut: show the most recent issue
                    String subscriptionEan = shortcutKey.substring(3);
                    Log.d("NookShortcutWidgetProvider", "Got subscription ean:" + subscriptionEan);
                    LibraryDao dao = getProductDao(context);
                    // The query is sorted MOST_RECENT, and only its first row is read, as the
                    // latest issue.
                    cursor = dao.querySubscriptionIssues(LibraryDao.MediaType.ISSUES, 1, subscriptionEan, LibraryDao.SortOrder.MOST_RECENT, 1);
                    if (cursor != null && cursor.getCount() > 0) {
                        Log.d("NookShortcutWidgetProvider", "Got latest subscription product");
                        ParcelableProduct latestIssue = ProductUtils.parcelableProductAt(cursor, 0);
                        shortcutTarget = new ShortcutTarget(latestIssue, "SHORTCUT");
                    }
                } else if (shortcutKey.startsWith("LASTREAD:")) {
                    lastRead = true;
                    ProductModel recentProduct = ProductUtils.findMostRecentProduct(getProductDao(context), profileInfo.getProfileId());
                    if (recentProduct == null) {
                        // Falls back to a second lookup when no most-recent product is found for
                        // the profile.
                        recentProduct = ProductUtils.getProductIfVisible(context, getProductDao(context), profileInfo.getProfileId());
                    }
                    if (recentProduct != null) {
                        shortcutTarget = new ShortcutTarget(recentProduct, "CURRENT_READ");
                    } else {
                        Log.d("NookShortcutWidgetProvider", "No last read product");
                    }
                } else {
                    // The cache is checked before the database, so a product found once is not
                    // queried again for the same key.
                    ProductModel productModel = (ProductModel) this.productCache.get(shortcutKey);
                    if (productModel != null) {
                        shortcutTarget = new ShortcutTarget(productModel, "SHORTCUT");
                    } else {
                        LibraryDao dao = getProductDao(context);
                        ArrayList<String> eans = new ArrayList<>(Collections.singleton(shortcutKey));
                        // Queries the single ean with stacks excluded; only the first row is used.
                        cursor = dao.queryProducts(LibraryDao.MediaType.ALL, null, LibraryDao.StackFilter.WITHOUT_STACKS, 0, eans);
                        if (cursor.getCount() > 0) {
                            ParcelableProduct parcelableProductAt = ProductUtils.parcelableProductAt(cursor, 0);
                            shortcutTarget = new ShortcutTarget(parcelableProductAt, "SHORTCUT");
                            this.productCache.put(shortcutKey, parcelableProductAt);
                        }
                    }
                }
            } catch (Exception e) {
                // A failed lookup falls back to the placeholder views below
            } finally {
                // Runs on success, on an empty result, and after an exception, so the one cursor
                // opened above is always closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached when the lookup found nothing or threw.
            if (shortcutTarget == null) {
                if (lastRead) {
                    // The sync state is captured when the widget is drawn, not when it is tapped,
                    // so the tip shows whatever was true at the last redraw.
                    boolean isInitialSyncCompleted = NookSystemUtils.isInitialSyncCompleted(NookApplication.getMainContext());
                    // "current_read_from_bottom_bar_icon" is not set, so the tip activity takes
                    // its toast branch and closes immediately.
                    intent = new Intent(context, LastReadBookTipActivity.class);
                    intent.putExtra("init_sync_complete", isInitialSyncCompleted);
                    pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, IntentUtils.getPendingIntentFlags());
                    remoteViews.setOnClickPendingIntent(ViewIds.cover, pendingIntent);
                    remoteViews.setImageViewResource(ViewIds.cover, DrawableRes2.nook_shortcut_large);
                    remoteViews.setContentDescription(ViewIds.cover, context.getString(StringResources.lastread_widget_name));
                } else {
                    Intent configureIntent = new Intent(context, ShortcutWidgetConfigure.class);
                    configureIntent.putExtra("appWidgetId", appWidgetId);
                    PendingIntent activity = PendingIntent.getActivity(context, appWidgetId, configureIntent, IntentUtils.getPendingIntentFlags());
                    remoteViews.setOnClickPendingIntent(ViewIds.cover, activity);
                    remoteViews.setImageViewResource(ViewIds.cover, DrawableRes2.nook_shortcut_large);
                    remoteViews.setContentDescription(ViewIds.cover, context.getString(StringResources.shortcut_widget_name));
                }
                remoteViews.setViewVisibility(ViewIds.load_progress, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                return;
            }
            // Building the bitmap is left to the task; this thread only decides what to show.
            new WidgetLoadTask(context, appWidgetManager, appWidgetId).execute(new ShortcutTarget[]{shortcutTarget});
        } else {
            // An unconfigured widget gets the same placeholder logic used for the no-profile case.
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, profileInfo, appWidgetId));
        }
    }

    /**
     * Created lazily on first use and then reused for every later lookup made through this
     * provider instance.
     */
    public LibraryDao getProductDao(Context context) {
        if (this.productDao == null) {
            this.productDao = new LibraryDao(context, true);
        }
        return this.productDao;
    }

    /**
     * Turns the cell spans from the resize broadcast into minimum sizes at 74 per cell, e.g. spanX
     * 2 and spanY 3 give width 148 and height 222, and forwards them as an options change. The
     * keys match AppWidgetManager's min-width and min-height option names. Any missing or
     * non-positive value (extras default to 0) drops the broadcast.
     */
    protected void handleResize(Context context, Intent intent) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra("widgetId", 0);
        int spanX = intent.getIntExtra("widgetspanx", 0);
        int spanY = intent.getIntExtra("widgetspany", 0);
        Log.d("NookShortcutWidgetProvider", "Widget spanx=" + spanX + ", widgt spany=" + spanY);
        if (widgetId > 0 && spanX > 0 && spanY > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("appWidgetMinHeight", spanY * 74);
            bundle.putInt("appWidgetMinWidth", spanX * 74);
            onAppWidgetOptionsChanged(context, widgetManager, widgetId, bundle);
        }
    }

    protected void startWidgetService(Context context) {
        Log.d("NookShortcutWidgetProvider", "startService");
        if (!this.serviceStarted) {
            // Any failure to start the service is swallowed, and the flag stays false.
            try {
                Intent intent = new Intent(context, NookHomeWidgetService.class);
                intent.putExtra("refresh_shortcut", true);
                context.startService(intent);
                this.serviceStarted = true;
            } catch (Exception unused) {
            }
        }
    }

    public void updateWidgetAsync(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final String shortcutKey) {
        // Returns at once; the redraw runs later on the shared executor.
        executor.execute(() -> updateWidget(context, appWidgetManager, appWidgetId, shortcutKey));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("NookShortcutWidgetProvider", "onAppWidgetOptionsChanged");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        AnalyticsManager.reportWidgetResized("SHORTCUT", newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("NookShortcutWidgetProvider", "onDeleted");
        for (int i : appWidgetIds) {
            // Drops the saved key for each deleted id so no stale mapping remains.
            ShortcutWidgetConfigure.clearShortcut(context, i);
        }
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("NookShortcutWidgetProvider", "onDisable");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("NookShortcutWidgetProvider", "onEnable");
        super.onEnabled(context);
        // When the first instance is added, the service is started and every existing instance is
        // redrawn.
        startWidgetService(context);
        refreshAll(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NookShortcutWidgetProvider", "onReceive is called with intent " + intent);
        // The superclass dispatches standard widget broadcasts to onUpdate, onEnabled and the
        // other callbacks. An update broadcast therefore queues redraws both through onUpdate and
        // through refreshAll below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("android.appwidget.action.APPWIDGET_ENABLED".equals(action)) {
            Log.d("NookShortcutWidgetProvider", "Get ENABLE intent");
            AnalyticsManager.reportWidgetModified("SHORTCUT", "ADD");
        } else if ("android.appwidget.action.APPWIDGET_DISABLED".equals(action)) {
            Log.d("NookShortcutWidgetProvider", "Get DISABLE intent");
            AnalyticsManager.reportWidgetModified("SHORTCUT", "REMOVE");
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        if (widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NookShortcutWidgetProvider.class.getName())).length != 0) {
            startWidgetService(context);
            if ("android.appwidget.action.APPWIDGET_UPDATE".equals(action) || "com.bn.nook.filedownloadservice.ACTION_FILE_DOWNLOAD_SERVICE_READY".equals(action)) {
                refreshAll(context);
            } else if ("com.lorvoro.home.widget.shortcut.ACTION_UPDATE".equals(action)) {
                // The key is taken from the book ean extra, and the id defaults to 0 when absent.
                updateWidgetAsync(context, widgetManager, intent.getIntExtra("appwidgetId", 0), intent.getStringExtra("com.bn.intent.extra.book.ean"));
            } else if ("com.bn.nook.intent.action.synced.data".equals(action)) {
                if (intent.getBooleanExtra("com.bn.nook.intent.extra.synced.products", false)) {
                    Log.d("NookShortcutWidgetProvider", "New synced products, refresh all subscription issues");
                    // Only subscription and unconfigured widgets are redrawn, since newly synced
                    // products are what can change a subscription's latest issue.
                    refreshWidgets(context, true);
                }
            } else if ("com.bn.nook.intent.ACTION_PROFILE_SWITCHED".equals(action)) {
                // A profile switch can change both which products exist and whether any profile is
                // set, so every widget is redrawn.
                refreshAll(context);
            } else if ("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS".equals(action)) {
            } else {
                if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action)) {
                    handleResize(context, intent);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("NookShortcutWidgetProvider", "onUpdate is called");
        for (int i : appWidgetIds) {
            // Each id is redrawn with its own saved key, not with a key carried by the broadcast.
            updateWidgetAsync(context, appWidgetManager, i, ShortcutWidgetConfigure.loadShortcut(context, i));
        }
    }

    /**
     * Pairs the product to open with the type string sent as the "shortcut_type" extra ("SHORTCUT"
     * or "CURRENT_READ").
     */
    private static class ShortcutTarget {
        public ProductModel product;
        public String shortcutType;

        public ShortcutTarget(ProductModel productModel, String shortcutType) {
            this.product = productModel;
            this.shortcutType = shortcutType;
        }
    }

    /**
     * Holds the context weakly; if it has been collected, doInBackground returns null without
     * building views.
     */
    public static class WidgetLoadTask extends AsyncTask<ShortcutTarget, Void, RemoteViews> {
        int appWidgetId;
        WeakReference contextRef;
        AppWidgetManager widgetManager;

        public WidgetLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            this.contextRef = new WeakReference(context);
            this.widgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
        }

        @Override
        protected RemoteViews doInBackground(ShortcutTarget... shortcutTargetArr) {
            Context context = (Context) this.contextRef.get();
            if (context == null) {
                return null;
            }
            ShortcutTarget shortcutTarget = shortcutTargetArr[0];
            ProductModel productModel = shortcutTarget.product;
            String shortcutType = shortcutTarget.shortcutType;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes2.shortcut_widget);
            Intent intent = new Intent();
            // The tap opens a fixed activity in the app package, passing productModel.getPath() as
            // the ean extra together with the shortcut type.
            intent.setComponent(new ComponentName(AppPackages.appPackageName, "com.lorvoro.lib.library.ShortcutActivity"));
            intent.setAction("android.intent.action.VIEW");
            intent.putExtra("product_details_ean", productModel.getPath());
            intent.putExtra("shortcut_type", shortcutType);
            String localFilePath = productModel.getLocalFilePath();
            // The file path is attached as a Uri only when the product has a non-empty local path.
            if (!TextUtils.isEmpty(localFilePath)) {
                intent.putExtra("shortcut_file_path", Uri.parse(localFilePath));
            }
            Bitmap cover = NookShortcutWidgetProvider.getProductViewConfig().loadBitmap(context, productModel, null);
            // FLAG_UPDATE_CURRENT is ORed onto the shared pending-intent flags, and the widget id
            // again serves as the request code.
            remoteViews.setOnClickPendingIntent(ViewIds.cover, PendingIntent.getActivity(context, this.appWidgetId, intent, IntentUtils.getPendingIntentFlags() | PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setContentDescription(ViewIds.cover, productModel.getTitle());
            // When no bitmap loads, the cover keeps the layout's default image and the progress
            // view stays visible.
            if (cover != null) {
                remoteViews.setImageViewBitmap(ViewIds.cover, cover);
                remoteViews.setViewVisibility(ViewIds.load_progress, View.GONE);
            }
            return remoteViews;
        }

        @Override
        protected void onPostExecute(RemoteViews remoteViews) {
            // Runs on the main thread after doInBackground and pushes the finished views to the
            // widget id captured in the constructor.
            this.widgetManager.updateAppWidget(this.appWidgetId, remoteViews);
        }
    }
}
