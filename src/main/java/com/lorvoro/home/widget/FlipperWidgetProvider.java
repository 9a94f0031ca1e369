/*
 * Runs a home-screen flipper widget. Each broadcast is handed to a background thread through
 * goAsync and dispatched there. The dispatch picks a WidgetAction from an extra or from the
 * intent's action string and applies it to this provider. createRemoteViews chooses one of three
 * layouts that subclasses build, based on provisioning, initial sync and whether items exist. For
 * the loaded layout it attaches a remote adapter from the subclass's service, and it wires the
 * previous, next, library and per-item clicks as broadcasts back to the same concrete provider
 * class.
 */
package com.lorvoro.home.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import app.resources4.StringResources;
import app.resources4.ViewIds;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;

public abstract class FlipperWidgetProvider extends AppWidgetProvider implements RemoteViewsCreator {
    /**
     * Set only after startService succeeds; a thrown exception is swallowed and leaves it false,
     * so this instance retries on the next call.
     */
    private boolean serviceStarted = false;
    /**
     * Null means the current broadcast carried no extra_widget_has_items; createRemoteViews then
     * falls back to defaultHasItems().
     */
    Boolean hasItems = null;

    private void startWidgetService(Context context) {
        if (!serviceStarted) {
            try {
                context.startService(new Intent(context, NookHomeWidgetService.class));
                serviceStarted = true;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A non-null result keeps the broadcast open after onReceive returns, so the work moves to
        // a new thread; when it is null the dispatch runs inline.
        PendingResult pr = goAsync();
        if (pr != null) {
            new Thread(() -> this.handleReceiveAsync(context, intent, pr)).start();
            return;
        }
        dispatchIntent(context, intent);
    }

    private void handleReceiveAsync(Context context, Intent intent, PendingResult pr) {
        dispatchIntent(context, intent);
        // Finishing only after dispatch keeps the broadcast alive until the action has run.
        pr.finish();
    }

    private void dispatchIntent(Context context, Intent intent) {
        // For an update broadcast this runs onUpdate before hasItems is reset below, so onUpdate
        // sees the value left by an earlier dispatch on this instance, or null.
        super.onReceive(context, intent);
        float density = context.getResources().getDisplayMetrics().density;
        Log.d("DPI", "" + density);
        startWidgetService(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The widget id stays 0 when the extra is missing or reading it throws, and the action
        // then receives 0.
        int appWidgetId = 0;
        try {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        } catch (Exception e) {
            com.bn.nook.cloud.iface.Log.e("FlipperWidgetProvider", "getIntExtra failed: " + e.getMessage());
        }
        intent.putExtra("extra_provider_name", this.getClass().getName());
        WidgetAction actionType;
        // An explicit action extra wins over the action string; for example, the next button's
        // intent carries SHOW_NEXT directly.
        if (intent.getSerializableExtra("extra_widget_action") != null) {
            actionType = (WidgetAction) intent.getSerializableExtra("extra_widget_action");
        } else {
            actionType = WidgetAction.getAction(intent.getAction());
        }
        // Reset on every broadcast so that a flag from an earlier one does not carry over.
        hasItems = null;
        if (intent.hasExtra("extra_widget_has_items")) {
            hasItems = intent.getBooleanExtra("extra_widget_has_items", false);
        }
        if (actionType != null) {
            // An unknown action does nothing beyond super.onReceive.
            actionType.action(appWidgetManager, appWidgetId, this, intent);
        }
    }

    private void setClickTemplate(Context context, int appWidgetId, RemoteViews views, Intent serviceIntent) {
        final Intent widgetActionI = new Intent(context, this.getClass());
        widgetActionI.setAction("com.lorvoro.home.widget.activeshelf.CLICK_BOOK");
        widgetActionI.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        widgetActionI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        serviceIntent.setData(Uri.parse( serviceIntent.toUri( Intent.URI_INTENT_SCHEME )));
        // Mutable: the host fills each item's fill-in (its ean) into it, which an immutable one drops.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, widgetActionI,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(ViewIds.flipper, pendingIntent);
    }

    private void bindLibraryButton(Context context, int appWidgetId, RemoteViews views) {
        final Intent entryI = new Intent(context, this.getClass());
        entryI.setAction("com.lorvoro.home.widget.activeshelf.ENTRY");
        entryI.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        entryI.putExtra("com.lorvoro.home.widget.activeshelf.entry", "entry_library");
        entryI.putExtra("extra_widget_action", WidgetAction.GO_TO_LIBRARY);

        // The widget id is the request code, which keeps different widgets' intents apart; within
        // one widget the action strings keep library, previous and next distinct.
        PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, entryI, IntentUtils.getPendingIntentFlags());

        views.setOnClickPendingIntent(ViewIds.go_to_library, pi);
        views.setContentDescription(ViewIds.go_to_library, context.getResources().getString(StringResources.accessibility_go_to_library));
    }

    private void bindNavigationButtons(Context context, int appWidgetId, RemoteViews views) {
        final Intent previousI = new Intent(context, this.getClass());
        previousI.setAction("action_show_previous");
        previousI.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        previousI.putExtra("extra_widget_action", WidgetAction.SHOW_PREVIOUS);

        PendingIntent previousPi = PendingIntent.getBroadcast(context, appWidgetId, previousI, IntentUtils.getPendingIntentFlags());

        views.setOnClickPendingIntent(ViewIds.previous, previousPi);
        views.setContentDescription(ViewIds.previous, context.getResources().getString(StringResources.show_previous));

        final Intent nextI = new Intent(context, this.getClass());
        nextI.setAction("action_show_next");
        nextI.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        nextI.putExtra("extra_widget_action", WidgetAction.SHOW_NEXT);

        PendingIntent nextPi = PendingIntent.getBroadcast(context, appWidgetId, nextI, IntentUtils.getPendingIntentFlags());

        views.setOnClickPendingIntent(ViewIds.next, nextPi);
        views.setContentDescription(ViewIds.next, context.getResources().getString(StringResources.show_next));
    }

    @Override
    public RemoteViews createRemoteViews(int appWidgetId, Context context) {
        RemoteViews views;
        // For example, a broadcast without the extra leaves hasItems null, and this base class's
        // default of false leads to the unavailable or fallback layout.
        boolean hasApps = hasItems != null ? hasItems : defaultHasItems();
        // device provisioned and has items
        if(NookSystemUtils.isDeviceProvisioned(context) && hasApps) {
            views = createLoadedViews(context);

            final Intent serviceIntent = new Intent(context, this.getRemoteServiceClass());
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI into its data makes service intents for different
            // widget ids compare as different, so each widget gets its own adapter.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(ViewIds.flipper, serviceIntent);

            bindNavigationButtons(context, appWidgetId, views);
            // Item clicks in the flipper use this template, filled in per item by the host, rather
            // than a click handler on each view.
            setClickTemplate(context, appWidgetId, views, serviceIntent);
            bindLibraryButton(context, appWidgetId, views);
        } else
        // device provisioned but initial sync not completed
        if(NookSystemUtils.isDeviceProvisioned(context) && !NookSystemUtils.isInitialSyncCompleted(context)) {
            // Reached when the device is provisioned and has no items but initial sync is pending;
            // any other case falls through to the fallback layout.
            views = createUnavailableViews(context);
        } else {
            views = createFallbackViews(context);
        }
        return views;
    }

    public abstract RemoteViews createFallbackViews(Context context);

    public abstract RemoteViews createUnavailableViews(Context context);

    public abstract RemoteViews createLoadedViews(Context context);

    protected abstract Class getRemoteServiceClass();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        startWidgetService(context);
        // Each listed widget gets a fully rebuilt view tree, and the service start is attempted
        // first.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(appWidgetId, context));
        }
    }

    /**
     * Used only when the broadcast gives no item flag; subclasses can return true to show the
     * loaded layout by default.
     */
    protected boolean defaultHasItems() {
        return false;
    }
}
