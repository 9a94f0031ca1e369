/*
 * Supplies the widget host with product items and their RemoteViews for a collection widget,
 * leaving the query, the item cap and the view building to subclasses. onCreate and
 * onDataSetChanged both reload by calling queryItems, capping the result at getMaxItems and
 * replacing the bitmap helper. getViewAt passes each position to buildRemoteViews, which can read
 * the items list and bitmap helper through the getters.
 */
package com.lorvoro.home.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.shelf.ActiveShelfItemManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.productview.ProductView2;

import java.util.ArrayList;
import java.util.List;

public abstract class ResultRemoteViewsFactory<E extends ProductModel> implements RemoteViewsService.RemoteViewsFactory {
	private int appWidgetId;
	
	private ProductViewBitmapUtil bitmapUtil;
	
	private volatile List<E> items = new ArrayList<E>();
	
	private ActiveShelfItemManager appSettings;
		
	public ResultRemoteViewsFactory(Intent intent) {
		// A missing extra leaves the id as INVALID_APPWIDGET_ID.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		appSettings = ActiveShelfItemManager.getInstance(NookApplication.getContext());
	}

	private List<E> limitItems(List<E> items) {
		if (items == null) {
			return new ArrayList<E>();
		}
		// Longer lists become a subList view of the first getMaxItems entries; for example, 15
		// items with a maximum of 10 keep items 0 to 9.
		if (items.size() > getMaxItems()) {
			items = items.subList(0, getMaxItems());
		}
		return items;
	}
	
	private void startLoading() {
		Log.d("ResultRemoteViewsFactory", "init");
		// Loads on the calling thread, so items is current when this returns.
		loadItems();
		// A new helper is built on every reload, with the prefetch count as its slot count.
		bitmapUtil = new ProductViewBitmapUtil(ProductView2.ProductMix.MIXED,
				getPrefetchCount(), false);
	}
	
	private void loadItems() {
		items = limitItems(queryItems());
	}
	
	protected abstract RemoteViews buildRemoteViews(int appWidgetId, int position);

	public List<E> getItems() {
		return items;
	}
	
	protected int getPrefetchCount() {
		return 11;
	}
	
	public ActiveShelfItemManager getAppSettings() {
		return appSettings;
	}

	protected abstract int getMaxItems();
	
	@Override
	public long getItemId(int position) {
		// Positions serve as ids, and hasStableIds reports false to match.
		return position;
	}

	@Override
	public android.widget.RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		return buildRemoteViews(appWidgetId, position);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public ProductViewBitmapUtil getBitmapUtil() {
		return bitmapUtil;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onCreate() {
		startLoading();
	}

	@Override
	public void onDataSetChanged() {
		startLoading();
	}

	@Override
	public void onDestroy() {
		
	}
	
	protected abstract List<E> queryItems();
	
	protected void startBitmapService() {
		final Intent intent = new Intent(NookApplication.getContext(), ProductViewBitmapGeneratorService.class);
		// Sends the paths of the currently loaded items as the eans extra.
		ArrayList<String> eans = new ArrayList<String>();
		for (ProductModel model : items) {
			eans.add(model.getPath());
		}
		intent.putStringArrayListExtra("eans", eans);
		Log.d("ResultRemoteViewsFactory", "Start service, item count:" + eans.size());
		try {
			// A failure to start the service is logged.
			NookApplication.getContext().startService(intent);
		} catch (Exception e) {
			Log.d("ResultRemoteViewsFactory", "Failed to start bitmap service: " + e);
		}
	}
}
