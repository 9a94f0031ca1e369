/*
 * Checks that a tap on a recent purchase's cover opens that book, with the host's part played by
 * hand. A book is added on a provisioned device, and the widget is bound under a fixed id and
 * updated by calling onUpdate directly. The click template comes from the flipper view's tag, and
 * the first list item comes from the widget's RemoteViewsService. The cover's fill-in intent is
 * pulled out of that item's actions by reflection. Sending the template with that fill-in must
 * start LaunchProductWrapperActivity carrying the added book as its product.
 */
package com.lorvoro.home.widget.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.resources4.ViewIds;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.home.widget.LaunchProductWrapperActivity;
import com.lorvoro.lib.library.LibraryManageTest;
import com.lorvoro.lib.shop.ShopAccount;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The recent purchases widget: a tap on a book's cover opens the book. */
@RunWith(RobolectricTestRunner.class)
public class RecentPurchaseWidgetProviderTest {

    @Test
    public void aTapOnARecentPurchaseOpensTheBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        LibraryManageTest.addBook(app.getContentResolver(), "9780000000361", "Bought");
        // The host's part: the placed widget bound and updated, its click template, its list's first
        // page from the widget's service, and the book cover's fill-in as the host applies a list item.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Any id works, as long as the same one is bound, updated and passed to the service, which
        // reads it from EXTRA_APPWIDGET_ID.
        int widgetId = 7;
        widgets.bindAppWidgetId(widgetId, new ComponentName(app, RecentPurchaseWidgetProvider.class));
        new RecentPurchaseWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId});
        // The update leaves a PendingIntent as the flipper's tag; the host fills each item's click
        // into this one template.
        PendingIntent template = (PendingIntent) widgets.getViewFor(widgetId).findViewById(ViewIds.flipper).getTag();
        RemoteViewsService.RemoteViewsFactory list = Robolectric.setupService(RecentPurchaseWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        list.onCreate();
        // The count is polled rather than read once, since the factory's items may not be loaded
        // when onCreate returns.
        ShopAccount.await(() -> list.getCount() > 0);
        Intent fillIn = null;
        // The scan looks in the item's private mActions list for the click response set on image0.
        // If several match, the last one wins; if none match, fillIn stays null.
        for (Object action : (List<?>) ReflectionHelpers.getField(list.getViewAt(0), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == com.lorvoro.home.widget.R.id.image0) {
                fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }

        template.send(app, 0, fillIn);
        // Peeking leaves the started activity queued, so the following getNextStartedActivity
        // still returns it.
        ShopAccount.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchProductWrapperActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9780000000361", open.<ParcelableProduct>getParcelableExtra("widget.product").getEan());
    }
}
