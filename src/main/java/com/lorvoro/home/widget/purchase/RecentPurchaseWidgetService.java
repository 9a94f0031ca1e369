/*
 * Creates a fresh RecentPurchaseRemoteViewsFactory for each list request, passing the request
 * intent through to it.
 */
package com.lorvoro.home.widget.purchase;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class RecentPurchaseWidgetService extends RemoteViewsService {
	@Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new RecentPurchaseRemoteViewsFactory(intent);
    }
}
