package com.lorvoro.home.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;

import app.resources4.ArrayRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

public class BookStoreFavoritesWidgetProvider extends AppWidgetProvider
{

	private String getNytBestsellerLink(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000010143" : "10000000031";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private String getNewReleasesLink(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000010142" : "10000012523";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private String getComingSoonLink(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000010320" : "10000000945";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private String getRecommendsLink(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000010144" : "10000000033";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private String getUnder299Link(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000001368" : "10000000893";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private String getWhatsHappeningLink(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000010441" : "10000012449";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private String getFreeBooksLink(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000010391" : "10000014180";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private String getRomanceLink(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000010440" : "10000013916";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private String getMagazineLink(Context context)
	{
		String rId = LaunchUtils.isQaSocialConfiguration(context) ? "10000010442" : "10000000013";
		return context.getString(StringResources.shop_categories_link, rId);
	}

	private PendingIntent getExploreIntent(Context context, String shop_goto, int reqCode)
	{
		Intent intent = new Intent("com.encore.intent.action.shop");
		if (shop_goto != null)
		{
			intent.putExtra("shop_goto", shop_goto);
		}
		intent.setPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return PendingIntent.getActivity(context, reqCode, intent, IntentUtils.getPendingIntentFlags());
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{

		final int N = appWidgetIds.length;

		// Loop through all instances
		for (int i = 0; i < N; i++)
		{
			int appWidgetId = appWidgetIds[i];
			String[] gridItems = context.getResources().getStringArray(ArrayRes2.bookstore_favorites_grid_items);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes2.bookstore_favorites_widget_layout);
			// Create a pending intent to launch the bookstore home
			remoteViews.setOnClickPendingIntent(ViewIds.book_store_widget_title, buildShopIntent(context, null, 0));

			// Create an intent to go to the NYT Bestseller books category.
			int id = ViewIds.nyt_bestseller_button;
			remoteViews.setTextViewText(id, gridItems[0]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getNytBestsellerLink(context), 1));

			// Create an intent to go to the New Releases books category.
			id = ViewIds.new_releases_button;
			remoteViews.setTextViewText(id, gridItems[1]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getNewReleasesLink(context), 2));

			// Create an intent to go to the Coming Soon books category.
			id = ViewIds.coming_soon_button;
			remoteViews.setTextViewText(id, gridItems[2]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getComingSoonLink(context), 3));

			// Create an intent to go to the Nook Recommends books category.
			id = ViewIds.nook_recommends_button;
			remoteViews.setTextViewText(id, gridItems[3]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getRecommendsLink(context), 4));

			// Create an intent to go to the Under $2.99 books category.
			id = ViewIds.under_299_button;
			remoteViews.setTextViewText(id, gridItems[4]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getUnder299Link(context), 5));

			// Create an intent to go to the NOOK Channels books category.
			id = ViewIds.nook_channels_button;
			remoteViews.setTextViewText(id, gridItems[5]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, "#/android/channels/nkbk/affinity", 6));

			// Create an intent to go to the What's Happening books category.
			id = ViewIds.nook_whats_happening_button;
			remoteViews.setTextViewText(id, gridItems[6]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getWhatsHappeningLink(context), 9));

			// Create an intent to go to the Free Books books category.
			id = ViewIds.nook_free_books_button;
			remoteViews.setTextViewText(id, gridItems[7]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getFreeBooksLink(context), 7));

			// Create an intent to go to the Romance books category.
			id = ViewIds.nook_romance_button;
			remoteViews.setTextViewText(id, gridItems[8]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getRomanceLink(context), 8));

			// Create an intent to go to the Magazine books category.
			id = ViewIds.nook_magazine_button;
			remoteViews.setTextViewText(id, gridItems[9]);
			remoteViews.setOnClickPendingIntent(id, buildShopIntent(context, getMagazineLink(context), 10));

			// Create an intent to go to the Explore Categories books.
			remoteViews.setOnClickPendingIntent(ViewIds.explore_categories, getExploreIntent(context, "#/android/home/categories", 11));

			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	private PendingIntent buildShopIntent(Context context, String path, int reqCode)
	{
		Intent intent = new Intent("com.encore.intent.action.shop");
		if (path != null)
		{
			intent.putExtra("shop_goto", path);
		}
		intent.setPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, reqCode, intent, IntentUtils.getPendingIntentFlags());
	}

}
