/*
 * Drives the last-read widget by reusing the shortcut provider's queued update with the fixed key
 * "LASTREAD:", so each instance renders the most recently read product or a tip placeholder.
 * onReceive first records add/remove analytics under "CURRENT_READ". Only while at least one
 * instance of this provider exists does it start the widget service and route the broadcast: bulk
 * refresh actions redraw every instance, a targeted update redraws one id, and option or resize
 * broadcasts are turned into options-changed calls. onReceive does not call super.onReceive, so
 * the framework's default dispatch to onUpdate and the other callbacks does not run on that path;
 * the explicit branches below handle those actions instead.
 */
package com.lorvoro.home.widget.shortcut;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.usage.AnalyticsManager;

public class LastReadWidgetProvider extends NookShortcutWidgetProvider {
    private final String logTag = "LastReadWidgetProvider";

    /**
     * Looks up ids registered for this class only, so plain shortcut widgets from the base
     * provider are left alone. Each id is queued on the base class's single-thread executor, which
     * means the redraws run one after another rather than in parallel.
     */
    protected void refreshLastReadWidgets(Context context) {
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        for (int updateWidgetAsync : instance.getAppWidgetIds(new ComponentName(context.getPackageName(), LastReadWidgetProvider.class.getName()))) {
            updateWidgetAsync(context, instance, updateWidgetAsync, "LASTREAD:");
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        // The base call already reports under "SHORTCUT", so one options change here produces a
        // report under each name, "SHORTCUT" first.
        AnalyticsManager.reportWidgetResized("CURRENT_READ", bundle);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(logTag, "onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(logTag, "onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Analytics are sent before the instance-count check, because a disable broadcast arrives
        // when no instances remain and would otherwise be skipped.
        if (action.equals("android.appwidget.action.APPWIDGET_ENABLED")) {
            Log.d(logTag, "Get ENABLE intent");
            AnalyticsManager.reportWidgetModified("CURRENT_READ", "ADD");
        } else if (action.equals("android.appwidget.action.APPWIDGET_DISABLED")) {
            Log.d(logTag, "Get DISABLE intent");
            AnalyticsManager.reportWidgetModified("CURRENT_READ", "REMOVE");
        }
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        // With no placed instances, nothing is started or redrawn for any action.
        if (instance.getAppWidgetIds(new ComponentName(context.getPackageName(), LastReadWidgetProvider.class.getName())).length != 0) {
            startWidgetService(context);
            if (action.equals("android.appwidget.action.APPWIDGET_UPDATE") || action.equals("com.lorvoro.home.widget.ACTION_DATABASE_CHANGE") || action.equals("com.lorvoro.home.widget.ACTION_REFRESH") || action.equals("com.bn.nook.filedownloadservice.ACTION_FILE_DOWNLOAD_SERVICE_READY")) {
                refreshLastReadWidgets(context);
            } else if (action.equals("com.lorvoro.home.widget.shortcut.ACTION_UPDATE")) {
                // The target id comes from the "appwidgetId" extra and falls back to 0 when it is
                // absent.
                updateWidgetAsync(context, instance, intent.getIntExtra("appwidgetId", 0), "LASTREAD:");
            } else if (action.equals("com.bn.nook.intent.action.sync.event")) {
                refreshLastReadWidgets(context);
            } else if (action.equals("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS")) {
                Bundle extras = intent.getExtras();
                // Both the id and the options bundle must be present; a partial broadcast is
                // ignored rather than forwarded with defaults.
                if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID) && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS)) {
                    onAppWidgetOptionsChanged(context, instance, extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), extras.getBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS));
                }
            } else {
                if (action.contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
                    // The base handler converts the cell spans from the broadcast into minimum
                    // sizes before forwarding them as an options change.
                    handleResize(context, intent);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        for (int i : iArr) {
            updateWidgetAsync(context, appWidgetManager, i, "LASTREAD:");
        }
    }
}
