/*
 * Drives a home-screen shelf widget: each platform callback clears a static per-widget RemoteViews
 * cache and hands its work to an ActiveShelfWidgetController built around this provider. A static
 * refreshing flag, set only for the install-shortcut broadcast and reset when onReceive ends,
 * makes getRemoteViews reuse cached views and makes updateRemoteViews skip pushing. While it is
 * set, refreshAllWidgets pushes each widget's view itself after the controller updates that
 * widget.
 */
package com.lorvoro.home.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.usage.AnalyticsManager;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import app.shelf.ActiveShelfWidgetController;

public class ActiveShelfWidgetProvider extends AppWidgetProvider
{
	/**
	 * Keyed by app widget id and static, so all provider instances share it; every callback clears
	 * it.
	 */
	private static SparseArray remoteViewsCache = new SparseArray();
	private static boolean refreshing = false;
	private ActiveShelfWidgetController widgetHelper = new ActiveShelfWidgetController(this, getClass());

	public RemoteViews getRemoteViews(Context context, int widgetId)
	{
		Log.d("ActiveShelfWidgetProvider", "getRemoteViewInstanceIfNeed");

		// Force to create new view.
		if ((remoteViewsCache != null && remoteViewsCache.get(widgetId) == null) || !refreshing)
		{
			Log.d("ActiveShelfWidgetProvider", "newView");

			remoteViewsCache.put(widgetId, new RemoteViews(context.getPackageName(), LayoutRes2.activeshelf_layout));
		}

		return (RemoteViews) remoteViewsCache.get(widgetId);
	}

	/**
	 * The field initializer normally sets widgetHelper; this rebuilds it only if it is null.
	 */
	private void ensureHelper()
	{
		if (widgetHelper == null)
		{
			widgetHelper = new ActiveShelfWidgetController(this, getClass());
		}
	}

	private void refreshAllWidgets(Context context)
	{
		Log.d("ActiveShelfWidgetProvider", "refreshAllWidgets");

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Covers every placed instance of this provider class, not only the ids named in a
		// broadcast.
		int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));

		for (int id : widgetIds)
		{

			Log.d("ActiveShelfWidgetProvider", "updateWidget");

			widgetHelper.updateWidget(context, id);

			// While refreshing, this pushes the view cached for id if there is one; otherwise a
			// fresh layout is built and pushed.
			AppWidgetManager.getInstance(context).updateAppWidget(id, getRemoteViews(context, id));

			Log.d("ActiveShelfWidgetProvider", "updateWidget end");
		}
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
	{
		remoteViewsCache.clear();
		ensureHelper();
		widgetHelper.onAppWidgetOptionsChanged(context, appWidgetId, newOptions);
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		remoteViewsCache.clear();
		super.onDeleted(context, appWidgetIds);
		widgetHelper.onWidgetsDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		Log.d("ActiveShelfWidgetProvider", "onDisabled");

		remoteViewsCache.clear();
		widgetHelper.onEnabled(context);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		Log.d("ActiveShelfWidgetProvider", "onEnable");
		remoteViewsCache.clear();
		ensureHelper();
		widgetHelper.onRefresh(context);
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		remoteViewsCache.clear();
		ensureHelper();
		String action = intent.getAction();
		Log.d("ActiveShelfWidgetProvider", "onReceive action = " + action);
		if (action.equals("android.intent.action.BOOT_COMPLETED"))
		{
			refreshAllWidgets(context);
		}
		else if (action.equals("com.android.launcher.action.INSTALL_SHORTCUT"))
		{
			// Holds updateRemoteViews back during the refresh, so refreshAllWidgets does the
			// pushing.
			refreshing = true;
			refreshAllWidgets(context);
		}
		else if (action.equals("android.appwidget.action.APPWIDGET_ENABLED"))
		{
			AnalyticsManager.reportWidgetModified("LIBRARY", "ADD");
		}
		else if (action.equals("android.appwidget.action.APPWIDGET_DISABLED"))
		{
			AnalyticsManager.reportWidgetModified("LIBRARY", "REMOVE");
		}
		else
		{
			widgetHelper.onReceiveIntent(context, intent);
		}
		// The superclass dispatches standard widget actions to onUpdate, onEnabled and the other
		// callbacks, which still see refreshing as set above; it is reset only afterwards.
		super.onReceive(context, intent);
		refreshing = false;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		remoteViewsCache.clear();
		ensureHelper();
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		widgetHelper.onWidgetsUpdated(context, appWidgetIds);
	}

	public void updateRemoteViews(Context context, int appWidgetId, RemoteViews remoteViews)
	{
		if (!refreshing)
		{
			AppWidgetManager manager = AppWidgetManager.getInstance(context);

			manager.updateAppWidget(appWidgetId, remoteViews);
			// Also tells the collection bound to the grid view to reload its data.
			manager.notifyAppWidgetViewDataChanged(appWidgetId, ViewIds.grid);

			Log.d("ActiveShelfWidgetProvider", "updateRemoteViews");
		}
	}
}
