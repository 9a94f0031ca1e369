/*
 * Hands each collection-binding request a new CurrentlyReadingRemoteViewsFactory built from that
 * request's intent.
 */
package com.lorvoro.home.widget.currently;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class CurrentlyReadingWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new CurrentlyReadingRemoteViewsFactory(intent);
	}
}
