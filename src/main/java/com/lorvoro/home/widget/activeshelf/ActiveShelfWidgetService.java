/*
 * Hands each collection-binding request a new ActiveShelfRemoteViewsFactory built from that
 * request's intent.
 */
package com.lorvoro.home.widget.activeshelf;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.bn.nook.cloud.iface.Log;

public class ActiveShelfWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.d("ActiveShelfWidgetService", "onGetViewFactory");
		return new ActiveShelfRemoteViewsFactory(intent);
	}
}
