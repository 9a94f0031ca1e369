/*
 * Drives the shortcut widget's setup activity as a launcher starts it, with the configure action
 * and widget id 7. The library rows are written straight into the content providers before the
 * setup is built. One test taps an issue of type 2 and expects a dialog whose first choice names
 * its subscription's latest issue. Another checks that a type 5 row with a video row stays out of
 * the list while an earlier book shows. The third holds back the list's AsyncTask load, cancels
 * the picker meanwhile, and checks that the setup stays open and later lists the book.
 */
package com.lorvoro.home.widget.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.NookSystemUtils;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The shortcut widget's setup, as the launcher starts it when the reader places the widget. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutWidgetConfigureTest {

    /** The library holding the item, its product row holding the values and its entitlement their product type. */
    private static void add(Application application, String ean, ContentValues product) {
        // addBook creates the library row first; the update below then overwrites the given
        // columns, so any value put in product wins over what addBook wrote.
        LibraryManageTest.addBook(application.getContentResolver(), ean, "Held");
        application.getContentResolver().update(ProductUris.PRODUCTS_URI, product, "ean=?", new String[]{ean});
        // Only product_type is copied to the entitlement row, so callers must put it in the
        // values.
        ContentValues type = new ContentValues();
        type.put("product_type", product.getAsInteger("product_type"));
        application.getContentResolver().update(ClientEntitlementUris.CLIENT_URI, type, "ean=?", new String[]{ean});
    }

    /** The widget's setup, with its list of the library's recent items loaded. */
    private static HorizontalListView2 setup(Application application) throws Exception {
        NookSystemUtils.setDeviceProvisioned(application, true);
        // The intent names the setup class explicitly and passes the widget id under the
        // "appWidgetId" extra, as the configure action carries it.
        ShortcutWidgetConfigure setup = Robolectric.buildActivity(ShortcutWidgetConfigure.class,
                new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").setClass(application, ShortcutWidgetConfigure.class)
                        .putExtra("appWidgetId", 7)).setup().get();
        HorizontalListView2 list = setup.findViewById(ViewIds.items_list);
        // This waits only for the adapter to be set, not for its rows to be laid out; callers that
        // need child views wait on getChildCount.
        LibraryManageTest.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void aMagazinePickedForAShortcutOffersItsLatestIssue() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ContentValues issue = new ContentValues();
        // A type 2 row with a subscription ean and title; the title is what the dialog's first
        // choice is expected to include.
        issue.put("product_type", 2);
        issue.put("subscription_ean", "2940000000395");
        issue.put("subscriptionTitle", "Monthly Gardener");
        add(application, "9780000000395", issue);
        HorizontalListView2 list = setup(application);
        // One child is expected because this is the only item added.
        LibraryManageTest.await(() -> list.getChildCount() == 1);
        View magazine = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later, both 5 px inside the child's top-left corner, form a tap
        // on that child as the list receives touches.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, magazine.getLeft() + 5, magazine.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, magazine.getLeft() + 5, magazine.getTop() + 5, 0));
        LibraryManageTest.await(() -> ShadowDialog.getLatestDialog() instanceof NookAlertDialog);
        // The expected text is the string resource formatted with the subscription title, compared
        // with the first entry of the dialog's list.
        assertEquals(application.getString(StringResources.select_shortcut_latest_issue, "Monthly Gardener"),
                ((NookAlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void theSetupListsTheBooksAddedBeforeAVideo() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ContentValues book = new ContentValues();
        book.put("product_type", 1);
        // The book's date_added of 1000 is below the video's 2000, so the video is the item added
        // last.
        book.put("date_added", 1000L);
        add(application, "9780000000397", book);
        // a video, added last, with its video row as the video library's sync writes it
        ContentValues video = new ContentValues();
        video.put("product_type", 5);
        video.put("date_added", 2000L);
        add(application, "9780000000398", video);
        // The values are reused for the video row: clearing them drops the product columns, so
        // only ean and fulfillmentEAN are inserted.
        video.clear();
        video.put("ean", "9780000000398");
        video.put("fulfillmentEAN", "2940000000398");
        application.getContentResolver().insert(Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/nookvideos"), video);
        HorizontalListView2 list = setup(application);
        // A count of 1 means the newer type 5 item is left out and only the book is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("9780000000397", ((ProductModel) list.getAdapter().getItem(0)).getEan());
    }

    @Test
    public void cancellingThePickerBeforeTheListHasLoadedKeepsTheSetupOpen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ContentValues book = new ContentValues();
        book.put("product_type", 1);
        add(application, "9780000000399", book);
        NookSystemUtils.setDeviceProvisioned(application, true);
        // the list's load is held back until the reader has opened the picker and cancelled it
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask's work is routed into held, so nothing runs until it is drained; the
        // finally resets the executor even when a step fails, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ShortcutWidgetConfigure setup;
        try {
            setup = Robolectric.buildActivity(ShortcutWidgetConfigure.class,
                    new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").setClass(application, ShortcutWidgetConfigure.class)
                            .putExtra("appWidgetId", 7)).setup().get();
            setup.findViewById(ViewIds.more_button).performClick();
            // The started-for-result record carries the picker intent, which receiveResult needs
            // to deliver the cancel back to this setup.
            Intent picker = Shadows.shadowOf(setup).getNextStartedActivityForResult().intent;
            Shadows.shadowOf(setup).receiveResult(picker, Activity.RESULT_CANCELED, null);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The cancel arrived while the list was still empty, and the setup must not finish on it.
        assertFalse(setup.isFinishing());
        // the load then ends, and the setup lists the library's book
        new Thread(() -> held.forEach(Runnable::run)).start();
        HorizontalListView2 list = setup.findViewById(ViewIds.items_list);
        LibraryManageTest.await(() -> list.getAdapter() != null);
        assertEquals("9780000000399", ((ProductModel) list.getAdapter().getItem(0)).getEan());
    }
}
