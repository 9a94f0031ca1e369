/*
 * Discovery shop widget provider that uses the long phone layout and reports add, remove and
 * resize events to analytics; all other behaviour comes from ShopWidgetProviderBase.
 */
package com.lorvoro.home.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import com.lorvoro.home.widget.discovery.ShopWidgetController;
import com.lorvoro.home.widget.discovery.ShopWidgetPhoneLayoutGenerator;
import com.lorvoro.usage.AnalyticsManager;

public class ShopWidgetProvider extends ShopWidgetProviderBase {
    @Override // com.lorvoro.home.widget.ShopWidgetProviderBase
    protected void ensureInitialized(Context context) {
        if (this.dataProvider == null) {
            this.dataProvider = new ShopWidgetPhoneLayoutGenerator(context, this, ShopWidgetPhoneLayoutGenerator.LayoutShape.LONG);
        }
        if (this.discoveryController == null) {
            this.discoveryController = new ShopWidgetController(this, getClass(), this.dataProvider);
        }
    }

    @Override // com.lorvoro.home.widget.ShopWidgetProviderBase
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        ensureInitialized(context);
        this.discoveryController.refreshWidget(context, appWidgetId);
        AnalyticsManager.reportWidgetResized("DISCOVERY", newOptions);
    }

    @Override // com.lorvoro.home.widget.ShopWidgetProviderBase, android.appwidget.AppWidgetProvider
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Reported after the base has cleared the cache and notified the controller.
        AnalyticsManager.reportWidgetModified("DISCOVERY", "REMOVE");
    }

    @Override // com.lorvoro.home.widget.ShopWidgetProviderBase, android.appwidget.AppWidgetProvider
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AnalyticsManager.reportWidgetModified("DISCOVERY", "ADD");
    }
}
