package com.lorvoro.home.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.lorvoro.lib.shop.WebStorefrontActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The store favourites widget: each category button is titled and opens the shop at its category. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreFavoritesWidgetProviderTest {

    @Test
    public void placedWidgetTitlesItsCategoriesAndOpensTheShopAtOne() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(BookStoreFavoritesWidgetProvider.class, LayoutRes2.bookstore_favorites_widget_layout);
        View widget = widgets.getViewFor(widgetId);

        assertEquals("NYT Bestsellers", ((TextView) widget.findViewById(ViewIds.nyt_bestseller_button)).getText().toString());
        assertEquals("Magazines", ((TextView) widget.findViewById(ViewIds.nook_magazine_button)).getText().toString());

        widget.findViewById(ViewIds.nook_free_books_button).performClick();
        Intent shop = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.encore.intent.action.shop", shop.getAction());
        assertTrue(shop.getStringExtra("shop_goto").length() > 0);
        assertEquals(WebStorefrontActivity.class.getName(), app.getPackageManager().resolveActivity(shop, 0).activityInfo.name);
    }
}
