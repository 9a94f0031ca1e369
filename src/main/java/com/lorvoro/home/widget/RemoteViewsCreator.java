/*
 * Single-method contract for building the RemoteViews of one widget instance, given its id and a
 * context.
 */
package com.lorvoro.home.widget;

import android.content.Context;
import android.widget.RemoteViews;

public interface RemoteViewsCreator {
    RemoteViews createRemoteViews(int appWidgetId, Context context);
}
