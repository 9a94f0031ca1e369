/*
 * Widget provider for recent purchases: it supplies three layouts for the empty, loading and
 * loaded states, names RecentPurchaseWidgetService as the source of list rows, and reports whether
 * items exist by counting the shelf manager's recent purchases.
 */
package com.lorvoro.home.widget.purchase;

import android.content.Context;
import android.widget.RemoteViews;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.home.widget.FlipperWidgetProvider;

import app.shelf.ActiveShelfItemManager;

import app.resources4.LayoutRes2;

import java.util.List;

public class RecentPurchaseWidgetProvider extends FlipperWidgetProvider {
	/**
	 * Reads the list straight from ActiveShelfItemManager with no try/catch, so any exception
	 * thrown there reaches the caller.
	 */
	public static int countPurchases() {
		List<ProductModel> purchase = ActiveShelfItemManager.getInstance(NookApplication.getContext()).getRecentPurchased();
		return purchase.size();
	}

	@Override
	public RemoteViews createFallbackViews(Context context) {
		return new RemoteViews(context.getPackageName(), LayoutRes2.recent_purchase_empty);
	}

	@Override
	public RemoteViews createUnavailableViews(Context context) {
		return new RemoteViews(context.getPackageName(), LayoutRes2.recent_purchase_loading);
	}

	@Override
	public RemoteViews createLoadedViews(Context context) {
		return new RemoteViews(context.getPackageName(), LayoutRes2.recent_purchase);
	}

	@Override
	protected Class getRemoteServiceClass() {
		return RecentPurchaseWidgetService.class;
	}

	@Override
	protected boolean defaultHasItems() {
		// True for one or more purchases; zero gives false.
		return countPurchases() > 0;
	}
}
