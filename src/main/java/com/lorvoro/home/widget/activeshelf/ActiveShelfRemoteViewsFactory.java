/*
 * Supplies one RemoteViews per cover for the active shelf collection widget. Items come from
 * ActiveShelfItemManager.refresh for this widget id. They load on a background thread at creation
 * and synchronously on each data-set change. The list field is volatile and replaced whole, and
 * readers take one snapshot of it. Covers come from a ProductViewBitmapUtil made in onCreate; on a
 * SecurityException the factory falls back to a cached bitmap and starts the cover generator
 * service. A MOVE_PRODUCT receiver, registered in onCreate and removed in onDestroy, drops the
 * cached bitmap of a moved product.
 */
package com.lorvoro.home.widget.activeshelf;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.WorkerThread;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import app.shelf.ActiveShelfItemManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.home.widget.ProductViewBitmapGeneratorService;
import com.lorvoro.home.widget.ProductViewBitmapUtil;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;

import java.util.ArrayList;

class ActiveShelfRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Replaced wholesale by loadItems, possibly from another thread, and never mutated in place,
	 * so readers copy the reference once and work on that copy.
	 */
	protected volatile ArrayList<ProductModel> items = new ArrayList<ProductModel>();

	private ActiveShelfItemManager bookRepository;

	private ProductViewBitmapUtil coverLoader;
	private int appWidgetId;
	private MoveProductReceiver moveReceiver;

	public ActiveShelfRemoteViewsFactory(Intent intent) {
		Log.d("ActiveShelfRemoteViewsFactory", "ActiveShelfRemoteViewsFactory");
		// INVALID_APPWIDGET_ID when the binding intent carries no widget id.
		this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		bookRepository = ActiveShelfItemManager.getInstance(NookApplication.getContext());
	}

	static ProductViewBitmapUtil getCoverLoader(ActiveShelfRemoteViewsFactory factory) {
		return factory.coverLoader;
	}


	class MoveProductReceiver extends BroadcastReceiver {
		public MoveProductReceiver() {
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lorvoro.lib.library.action.MOVE_PRODUCT")) {
				String ean = intent.getStringExtra("com.lorvoro.lib.library.action.move.product.ean");
				if (ean != null) {
					getCoverLoader(ActiveShelfRemoteViewsFactory.this);
					// Removes the bitmap cached under the moved product's ean.
					ProductViewBitmapUtil.removeBitmap(ean);
				}
			}
		}
	}

	/**
	 * Returns the bare item layout when the position is past the snapshot's end, for example when
	 * the list shrank between getCount and getViewAt.
	 */
	private RemoteViews buildRemoteViews(int appWidgetId, int position) {
		final ArrayList<ProductModel> items = this.items;
		// construct the RemoteViews object
		RemoteViews views = new RemoteViews(NookApplication.getContext().getPackageName(), LayoutRes2.active_shelf_item);
		if (items==null || position >= items.size()) {
			return views;
		}
		Bitmap bmp = null;
		try {
			// coverLoader is set in initialize, so this relies on onCreate having run first.
			bmp = coverLoader.loadBitmap(NookApplication.getContext(), items.get(position), null);
		} catch (SecurityException e) {
			Log.d("ActiveShelfRemoteViewsFactory", "Got security exception:" + e);
			try {
				BadgeInfo badge = coverLoader.createRequest(items.get(position));
				// Fallback path: look for a previously generated bitmap for this product's badge
				// request, and if there is none ask the service to generate covers. Any failure
				// here is swallowed and the cover is set with a null bitmap.
				bmp = ProductViewBitmapGeneratorService.loadCachedBitmap(NookApplication.getContext(), badge);
				if (bmp == null) {
					startCoverService();
				}
			} catch (Exception ee) {
			}
		}

		try {
			views.setImageViewBitmap(ViewIds.active_shelf_item_cover, bmp);
			ProductModel p = items.get(position);
			if (p != null) {
				views.setContentDescription(ViewIds.active_shelf_item_cover, p.getTitle());
			} else {
				views.setContentDescription(ViewIds.active_shelf_item_cover, "");
			}

			// The fill-in intent is merged into the widget's click template; its action gets the
			// position as a suffix, for example CLICK_BOOK3 for position 3.
			Intent fillInIntent = new Intent();
			fillInIntent.setPackage(NookApplication.getContext().getPackageName());
			fillInIntent.setAction("com.lorvoro.home.widget.activeshelf.CLICK_BOOK" + position);
			fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// If p is null, getPath throws, and the catch returns the views with cover and
			// description but no click intent.
			fillInIntent.putExtra("com.lorvoro.home.widget.activeshelf.ean", p.getPath());
			fillInIntent.putExtra("com.lorvoro.home.widget.activeshelf.bookid", position);
			views.setOnClickFillInIntent(ViewIds.active_shelf_item_cover, fillInIntent);
		} catch (Exception e) {
		}
		return views;
	}


	private void initialize() {
		Log.d("ActiveShelfRemoteViewsFactory", "init");
		// The constructor creates an empty list, so the first initialize always starts a
		// background load.
		if(items ==null || items.size()==0){
			new Thread(this::loadItems).start();
		}
		coverLoader = new ProductViewBitmapUtil(ProductView2.ProductMix.MIXED, 11, true);
	}

	@WorkerThread
	private void loadItems() {
		try {
			// On failure the previous list is kept, so the widget keeps showing the last loaded
			// items.
			this.items = bookRepository.refresh(true, appWidgetId);
		} catch (Exception e) {
			Log.e("ActiveShelfRemoteViewsFactory", "load recent fail. Db may not be created");
		}
	}

	private void startCoverService() {
		Intent service = new Intent(NookApplication.getContext(), ProductViewBitmapGeneratorService.class);
		ArrayList<String> eans = new ArrayList<String>();
		// The service is given the eans of all current items, not only the one whose cover was
		// missing.
		for (ProductModel i : items) {
			eans.add(i.getPath());
		}
		service.putStringArrayListExtra("eans", eans);
		Log.d("ActiveShelfRemoteViewsFactory", "Start service, item count:" + eans.size());
		try {
			NookApplication.getContext().startService(service);
		} catch (Exception e) {
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getCount()
	 */

	@Override
	public int getCount() {
		final ArrayList<ProductModel> list = items;
		return list !=null? list.size():0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, which hasStableIds below reports as stable.
		return  position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getLoadingView()
	 */
	@Override
	public RemoteViews getLoadingView() {
		// Returning null makes the host use its default loading view.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.RemoteViewsService.RemoteViewsFactory#getViewAt(int)
	 */
	@Override
	public RemoteViews getViewAt(int position) {
		return buildRemoteViews(appWidgetId, position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#onCreate()
	 */
	@Override
	public void onCreate() {
		// initialize must run before the receiver is registered, because the receiver and
		// getViewAt both read coverLoader.
		initialize();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvoro.lib.library.action.MOVE_PRODUCT");
		moveReceiver = new MoveProductReceiver();
		IntentUtils.registerReceiver(NookApplication.getContext(), moveReceiver, filter);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#onDataSetChanged()
	 */
	@Override
	public void onDataSetChanged() {
		Log.d("ActiveShelfRemoteViewsFactory", "onDataSetChanged");
		// The load runs synchronously here, so the new list is in place before the host queries
		// getCount and getViewAt again.
		loadItems();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.RemoteViewsService.RemoteViewsFactory#onDestroy()
	 */
	@Override
	public void onDestroy() {
		NookApplication.tryUnregisterReceiver(moveReceiver);
	}
}
