package com.lorvoro.home.widget.shortcut;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.widget.HorizontalListView2;
import com.lorvoro.lib.library.LibraryManageTest;
import com.lorvoro.view.NookAlertDialog;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shortcut widget's setup, as the launcher starts it when the reader places the widget. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutWidgetConfigureTest {

    @Test
    public void aMagazinePickedForAShortcutOffersItsLatestIssue() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        LibraryManageTest.addBook(application.getContentResolver(), "9780000000395", "Held");
        ContentValues issue = new ContentValues();
        issue.put("product_type", 2);
        issue.put("subscription_ean", "2940000000395");
        issue.put("subscriptionTitle", "Monthly Gardener");
        application.getContentResolver().update(ProductUris.PRODUCTS_URI, issue, "ean=?", new String[]{"9780000000395"});
        issue.clear();
        issue.put("product_type", 2);
        application.getContentResolver().update(ClientEntitlementUris.CLIENT_URI, issue, "ean=?", new String[]{"9780000000395"});
        ShortcutWidgetConfigure setup = Robolectric.buildActivity(ShortcutWidgetConfigure.class,
                new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").setClass(application, ShortcutWidgetConfigure.class)
                        .putExtra("appWidgetId", 7)).setup().get();
        HorizontalListView2 list = setup.findViewById(ViewIds.items_list);
        LibraryManageTest.await(() -> list.getChildCount() == 1);
        View magazine = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, magazine.getLeft() + 5, magazine.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, magazine.getLeft() + 5, magazine.getTop() + 5, 0));
        LibraryManageTest.await(() -> ShadowDialog.getLatestDialog() instanceof NookAlertDialog);
        assertEquals(application.getString(StringResources.select_shortcut_latest_issue, "Monthly Gardener"),
                ((NookAlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());
    }
}
