/*
 * Keeps a home-screen search widget wired to SearchRedirectActivity by giving each widget's
 * RemoteViews a click PendingIntent on the search text. Updates arrive by three paths: the
 * framework's update broadcast through onUpdate, a custom update action that carries one widget
 * id, and a resize broadcast whose cell spans are turned into an options bundle. The enable,
 * disable and delete callbacks only log.
 */
package com.lorvoro.home.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.IntentUtils
import com.lorvoro.lib.search.SearchRedirectActivity
import app.resources4.LayoutRes2
import app.resources4.ViewIds

class SearchWidgetProvider : AppWidgetProvider() {
    private val TAG = "SearchWidgetProvider"

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        Log.d(TAG, "onDeleted")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(TAG, "onDisabled")
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.d(TAG, "onEnable")
    }

    /**
     * super.onReceive still dispatches the standard widget broadcasts to onUpdate and the other
     * callbacks. The two custom actions are checked afterwards, and any other action is ignored
     * here.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent != null) {
            if (intent.action == "com.lorvoro.home.widget.shortcut.ACTION_UPDATE") {
                val appWidget = intent.getIntExtra("appwidgetId", 0)
                val appWidgetManager = AppWidgetManager.getInstance(context)
                updateWidget(context, appWidgetManager, appWidget)
            } else if (intent.action == "com.sec.android.widgetapp.APPWIDGET_RESIZE") {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                resizeWidget(context, appWidgetManager, intent)
            }
        }
    }

    private fun resizeWidget(context: Context, appWidgetManager: AppWidgetManager, intent: Intent) {
        val appWidgetId: Int = intent.getIntExtra("widgetId", 0)
        val spanX: Int = intent.getIntExtra("widgetspanx", 0)
        val spanY: Int = intent.getIntExtra("widgetspany", 0)
        Log.d(TAG, "handleTouchWizResize: spanX = $spanX, spanY = $spanY")
        // Missing extras read as 0, so the options are forwarded only when the broadcast carries a
        // positive id and both spans.
        if (appWidgetId > 0 && spanX > 0 && spanY > 0) {
            val bundle = Bundle()
            // Each span is scaled by 74, so a widget 4 cells wide and 1 high gives a min width of
            // 296 and a min height of 74.
            bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, spanY * 74)
            bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, spanX * 74)
            onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d(TAG, "onUpdate")
        // A null id array updates nothing.
        appWidgetIds?.forEach {
            updateWidget(context, appWidgetManager, it)
        }
    }

    private fun updateWidget(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidget: Int
    ) {
        val searchIntent = Intent(context, SearchRedirectActivity::class.java)
        // The widget id doubles as the request code, so each widget gets its own PendingIntent
        // instead of sharing one built from an equal intent.
        val pendingIntent =
            PendingIntent.getActivity(context, appWidget, searchIntent, IntentUtils.pendingIntentFlags())
        val remoteViews = RemoteViews(context?.packageName, LayoutRes2.search_widget)
        remoteViews.setOnClickPendingIntent(ViewIds.start_search_text, pendingIntent)
        appWidgetManager?.updateAppWidget(appWidget, remoteViews)
    }
}
