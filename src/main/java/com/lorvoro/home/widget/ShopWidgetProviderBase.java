/*
 * Base app-widget provider for the shop widgets. It lazily builds a layout generator and a
 * ShopWidgetController, forwards lifecycle callbacks to the controller, and pushes RemoteViews to
 * AppWidgetManager. RemoteViews are held per widget id in a static cache that each callback clears
 * first, so every broadcast starts from fresh shop_widget views. AppWidgetProvider.onReceive
 * dispatches to onUpdate, onDeleted, onEnabled, onDisabled and onAppWidgetOptionsChanged, so the
 * ensureInitialized call in onReceive runs before any of them.
 */
package com.lorvoro.home.widget;

import android.view.View;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.home.widget.discovery.ShopWidgetController;
import com.lorvoro.home.widget.discovery.ShopWidgetPhoneLayoutGenerator;
import com.lorvoro.home.widget.discovery.WidgetViewFactory;

public abstract class ShopWidgetProviderBase extends AppWidgetProvider {
    /**
     * Static, so it is shared by every provider instance and subclass in the process; widget ids
     * of different provider classes share one map.
     */
    private static SparseArray remoteViewsCache = new SparseArray();
    protected ShopWidgetController discoveryController;
    protected WidgetViewFactory dataProvider;

    /**
     * Returns the cached views for the id, creating an empty shop_widget layout on first use;
     * later calls for the same id get the same object until a callback clears the cache.
     */
    public RemoteViews getRemoteViews(Context context, int appWidgetId) {
        Log.d("ShopWidgetProviderBase", "getRemoteViewInstanceIfNeed");
        if (remoteViewsCache != null && remoteViewsCache.get(appWidgetId) == null) {
            Log.d("ShopWidgetProviderBase", "newView");
            remoteViewsCache.put(appWidgetId, new RemoteViews(context.getPackageName(), R.layout.shop_widget));
        }
        return (RemoteViews) remoteViewsCache.get(appWidgetId);
    }

    /**
     * Lazy, so each provider instance builds its helpers only once; subclasses override it to
     * choose a different layout shape.
     */
    protected void ensureInitialized(Context context) {
        if (this.dataProvider == null) {
            this.dataProvider = new ShopWidgetPhoneLayoutGenerator(context, this);
        }
        if (this.discoveryController == null) {
            this.discoveryController = new ShopWidgetController(this, getClass(), this.dataProvider);
        }
    }

    public void refreshAllWidgets(Context context) {
        Log.d("ShopWidgetProviderBase", "refreshAllWidgets");
        ComponentName widgets = new ComponentName(context.getPackageName(), getClass().getName());
        // Only widgets registered for this concrete class are refreshed, so one subclass does not
        // touch another's instances.
        int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgets);
        for (int widgetId : widgetIds) {
            updateWidget(context, widgetId);
        }
    }

    public void updateRemoteViews(Context packageContext, int widgetId, RemoteViews remoteViews) {
        if (remoteViews == null) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(packageContext);
        // The progress bar is hidden before the views are pushed.
        remoteViews.setViewVisibility(R.id.default_progress_bar, View.INVISIBLE);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        Log.d("ShopWidgetProviderBase", "updateRemoteViews, appWidgetId:" + widgetId);
    }

    /**
     * The controller refreshes first, then the cached views for the id are pushed; if nothing has
     * cached them yet, a bare shop_widget layout is pushed. Needs ensureInitialized to have run.
     */
    public void updateWidget(Context packageContext, int widgetId) {
        Log.d("ShopWidgetProviderBase", "updateWidget, widgetID:" + widgetId);
        this.discoveryController.refreshWidget(packageContext, widgetId);
        AppWidgetManager.getInstance(packageContext).updateAppWidget(widgetId, getRemoteViews(packageContext, widgetId));
        Log.d("ShopWidgetProviderBase", "updateWidget end");
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("ShopWidgetProviderBase", "onAppWidgetOptionsChanged with appWidgetId:" + appWidgetId);
        remoteViewsCache.clear();
        ensureInitialized(context);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetId);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("ShopWidgetProviderBase", "onDeleted with appWidgetIds:" + appWidgetIds + ", instance:" + hashCode());
        remoteViewsCache.clear();
        // Precondition: discoveryController is already set, which onReceive ensures before
        // AppWidgetProvider dispatches here.
        this.discoveryController.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onDisabled(Context context) {
        Log.d("ShopWidgetProviderBase", "onDisabled");
        remoteViewsCache.clear();
        this.discoveryController.onDisabled(context);
        super.onDisabled(context);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onEnabled(Context context) {
        Log.d("ShopWidgetProviderBase", "onEnable");
        remoteViewsCache.clear();
        ensureInitialized(context);
        super.onEnabled(context);
        // After super, every existing widget of this class is refreshed and pushed.
        refreshAllWidgets(context);
    }

    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Log.d("ShopWidgetProviderBase", "onReceive with intent:" + intent + ", instance:" + hashCode());
        // The cache is cleared and the helpers are initialized before the controller sees the
        // intent and before super dispatches to the lifecycle callbacks.
        remoteViewsCache.clear();
        ensureInitialized(context);
        Log.d("ShopWidgetProviderBase", "onReceive action = " + intent.getAction());
        this.discoveryController.onReceive(context, intent);
        super.onReceive(context, intent);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("ShopWidgetProviderBase", "onUpdate with appWidgetIds:" + appWidgetIds);
        remoteViewsCache.clear();
        ensureInitialized(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The controller runs after the framework's default onUpdate handling.
        this.discoveryController.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
