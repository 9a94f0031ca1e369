/*
 * Places the store favourites widget on a provisioned device and checks the titles of two category
 * buttons. It then taps two buttons and follows each into the web storefront. Each tap must start
 * an activity that resolves to the storefront. The page its WebView loads must end with that
 * category's list route, which shows the button's category id reached the shop's address.
 */
package com.lorvoro.home.widget;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.WebStorefrontActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The store favourites widget: each category button is titled and opens the shop at its category. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreFavoritesWidgetProviderTest {

    @Test
    public void placedWidgetTitlesItsCategoriesAndOpensTheShopAtOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the given layout for the provider, and getViewFor hands back that
        // view, so clicks on its buttons fire the intents the widget attached to them.
        int widgetId = widgets.createWidget(BookStoreFavoritesWidgetProvider.class, LayoutRes2.bookstore_favorites_widget_layout);
        View widget = widgets.getViewFor(widgetId);

        assertEquals("NYT Bestsellers", ((TextView) widget.findViewById(ViewIds.nyt_bestseller_button)).getText().toString());
        assertEquals("Magazines", ((TextView) widget.findViewById(ViewIds.nook_magazine_button)).getText().toString());

        String freeBooks = shopPageOpenedBy(app, widget.findViewById(ViewIds.nook_free_books_button));
        // Only the suffix is compared: the part before the fragment is the storefront's base
        // address, which this test does not set.
        assertTrue(freeBooks, freeBooks.endsWith("#/android/home/categories/nkbk/10000014180/list"));
        String bestsellers = shopPageOpenedBy(app, widget.findViewById(ViewIds.nyt_bestseller_button));
        assertTrue(bestsellers, bestsellers.endsWith("#/android/home/categories/nkbk/10000000031/list"));
    }

    /** The page that the shop, started by a tap on the button, loads. */
    private static String shopPageOpenedBy(Application app, View button) throws Exception {
        button.performClick();
        // This is read at once with no wait, so the tap's start must already be recorded when
        // performClick returns.
        Intent shop = Shadows.shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager names the activity the intent would open, even if
        // the intent carries no explicit component.
        assertEquals(WebStorefrontActivity.class.getName(), app.getPackageManager().resolveActivity(shop, 0).activityInfo.name);
        Activity shown = Robolectric.buildActivity(WebStorefrontActivity.class, shop).setup().get();
        WebView page = shown.findViewById(ViewIds.webview);
        // The storefront may load its page after setup returns, so the test waits until the
        // WebView has recorded a loaded address and then returns the last one.
        await(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        return Shadows.shadowOf(page).getLastLoadedUrl();
    }
}
