/*
 * Maps widget intent actions to handlers that update the widget's RemoteViews and may start
 * activities or broadcasts. getAction picks a constant from the intent action string. action then
 * builds fresh RemoteViews through the creator, applies doAction, pushes the result with
 * updateAppWidget and finally runs afterAction. Constants whose shouldFullRefresh returns true
 * repeat this for every widget of the provider named in the extra_provider_name extra, instead of
 * only the given id.
 */
package com.lorvoro.home.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import app.resources4.ViewIds;
import app.shelf.ActiveShelfItemManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

public enum WidgetAction {
	SHOW_NEXT {
		@Override
		protected RemoteViews doAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
			// Advances the flipper to its next child; SHOW_PREVIOUS steps back the same way.
			remoteViews.showNext(ViewIds.flipper);
			return remoteViews;
		}
	},
	SHOW_PREVIOUS {
		@Override
		protected RemoteViews doAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
			remoteViews.showPrevious(ViewIds.flipper);
			return remoteViews;
		}
	},
	DATABASE_CHANGE {
		@Override
		protected void afterAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
			// Runs after updateAppWidget, so the collection is told to reload its data once the
			// reset views are in place.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, ViewIds.flipper);
		}

		@Override
		protected boolean shouldFullRefresh() {
			return true;
		}

		@Override
		protected RemoteViews doAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
			// Calls setDisplayedChild on the flipper with 0, returning it to its first child.
			remoteViews.setInt(ViewIds.flipper,"setDisplayedChild",0);
			return remoteViews;
		}
	},
	ORIENTATION_CHANGE {
		@Override
		protected void afterAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, ViewIds.flipper);
		}

		@Override
		protected boolean shouldFullRefresh() {
			return true;
		}

		@Override
		protected RemoteViews doAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
			// Returns the freshly created views unchanged; the full refresh and the data
			// notification do the work.
			return remoteViews;
		}
	},
	GO_TO_LIBRARY {
		@Override
		protected RemoteViews doAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
		    CommonLaunchUtils.openLibraryDefault(NookApplication.getContext());
			return remoteViews;
		}
	},
	CLICK_BOOK {
		@Override
		protected RemoteViews doAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
			ActiveShelfItemManager itemManager = ActiveShelfItemManager.getInstance(NookApplication.getContext());
			ProductModel product = null;
			Log.d(TAG,"type = " + intent.getStringExtra("extra_widget_type"));
			String ean = intent.getStringExtra("com.lorvoro.home.widget.activeshelf.ean");
			// An ean of -1 means there is no item; the ean and extra_widget_type extras must be
			// present or equals throws.
			if(ean.equals("-1")) { //no data, recent list is null
				return remoteViews;
			}
			if(intent.getStringExtra("extra_widget_type").equals("type_recently_purchase") ||
					intent.getStringExtra("extra_widget_type").equals("type_currently_reading")) {
				LibraryDao libraryDao = new LibraryDao(NookApplication.getContext(),true);
				// Looks the product up by ean among all media, without stacks, limited to one row,
				// and closes the cursor after reading it.
				LimitedCursor c = libraryDao.query(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.MOST_RECENT, LibraryDao.StackFilter.WITHOUT_STACKS, 1, new ArrayList<String>(Collections.singleton(ean)));
			    product = (c!= null && c.getCount() > 0) ? ProductUtils.parcelableProductAt(c, 0)  : null;
			    if(c!= null) {
			        c.close();
			    }
			} else {
			    // Other widget types search the manager's recent list instead; a null list ends
			    // the click without any action.
			    ArrayList<ProductModel> recentList = itemManager.getRecent(true);
			    if(recentList == null) {
			        return remoteViews;
				}
				product = getProductFromEan(recentList, ean);
			}
			if(product == null) {
				return remoteViews;
			}
            Log.d(TAG, "product = " + product);
			try {
                Log.d(TAG, "lockerEan = " + product.getLockerEan());
			} catch (NoSuchElementException e) {
				com.bn.nook.cloud.iface.Log.d("WidgetAction", "Maybe it is a recommend book", e);
			}
			// Products with the preview flag open their details page instead of launching.
			if (product.isPreviewFlagSet()) {
				LaunchUtils.openProductDetailsByUri(NookApplication.getContext(), product.getPath(), null);
			} else {
				launchProduct(product);
			}
			// Broadcasts an unknown-change action once the product has been opened.
			sendRefreshAction("com.lorvoro.home.widget.ACTION_UNKNOWN_CHANGE");
			return remoteViews;
		}

		protected void downloadProduct(ProductModel product){
			AnalyticsManager.reportDeviceHome("Download");
			AnalyticsManager.reportWidgetViewed("LIBRARY", "DOWNLOAD", product);
			final Intent intent = new Intent();
			intent.setClass(NookApplication.getContext(), DownloadProductActivity.class);
			intent.putExtra("widget.download.ean", product.getPath());
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(product instanceof ParcelableProduct ) {
				intent.putExtra("widget.download.product", (ParcelableProduct)product);
			}
			NookApplication.getContext().startActivity(intent);
		}

		protected  ProductModel getProductFromEan(List<ProductModel> list, String ean) {
			// Linear search that returns the first item whose path equals ean, or null if none
			// match.
			for(ProductModel item : list) {
				if(item.getPath().equals(ean)) {
					return item;
				}
			}
			return null;
		}

		protected void launchProduct(ProductModel product){
			AnalyticsManager.reportDeviceHome("LaunchProduct");
			AnalyticsManager.reportWidgetViewed("LIBRARY", "OPEN", product);
			Bundle extras = new Bundle();
			// Marks the launch as coming from the widget in the extras passed to
			// ProductWidgetLauncher.
			extras.putBoolean("launch_from_widget", true);
			ProductWidgetLauncher.launchProduct(NookApplication.getContext(), product, extras);
		}
	},
	ACTION_NONE {
		@Override
		protected RemoteViews doAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
			return remoteViews;
		}
	};

	public static final String TAG = "WidgetAction";
	public static final int UPDATE_DELAY = 500;
	
	public static WidgetAction getAction(String action) {
		// Only three action strings map to constants; any other string, including next and
		// previous flips, gives ACTION_NONE, and a null action throws.
		if(action.equals("com.lorvoro.home.widget.activeshelf.CLICK_BOOK")) {
			return CLICK_BOOK;
		}
		if(action.equals("com.lorvoro.home.widget.ACTION_ORIENTATION_CHANGE")) {
			return ORIENTATION_CHANGE;
		}
		if(action.equals("com.lorvoro.home.widget.ACTION_DATABASE_CHANGE")) {
			return DATABASE_CHANGE;
		}
		return ACTION_NONE;
	}
	
	public void action(final AppWidgetManager appWidgetManager, final int appWidgetId, final RemoteViewsCreator creator, final Intent intent) {
		if(shouldFullRefresh()) {
			ComponentName bookFlipperWidget = new ComponentName(NookApplication.getContext(), intent.getStringExtra("extra_provider_name"));
			int[] ids = appWidgetManager.getAppWidgetIds(bookFlipperWidget);
			for(int id : ids) {
				// Invalid ids in the provider's list are skipped.
				if(id == AppWidgetManager.INVALID_APPWIDGET_ID) {
					continue;
				}
				RemoteViews views = creator.createRemoteViews(id, NookApplication.getContext());
				// doAction runs before updateAppWidget and afterAction after it, so afterAction
				// sees the widget already updated.
				appWidgetManager.updateAppWidget(id, doAction(appWidgetManager, id, views, intent));
				afterAction(appWidgetManager, id, views, intent);
			}
		} else {
			RemoteViews views = creator.createRemoteViews(appWidgetId, NookApplication.getContext());
			appWidgetManager.updateAppWidget(appWidgetId, doAction(appWidgetManager, appWidgetId, views, intent));
			afterAction(appWidgetManager, appWidgetId, views, intent);
		}
	}
	
	protected abstract RemoteViews doAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent);
	
	/**
	 * Does nothing by default; DATABASE_CHANGE and ORIENTATION_CHANGE override it.
	 */
	protected void afterAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Intent intent) {
	}
	
	protected void sendRefreshAction(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		IntentUtils.sendBroadcast(NookApplication.getContext(), intent);
	}
	
	/**
	 * False by default, so only the id passed to action is updated.
	 */
	protected boolean shouldFullRefresh() {
		return false;
	}
}
