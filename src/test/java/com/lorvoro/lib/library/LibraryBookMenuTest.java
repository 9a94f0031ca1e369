package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.ContextualMenuDialog;
import com.lorvoro.lib.shop.productdetails.ProductDetailsActivityTest;

import app.resources4.StringResources;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A library book's cover, and its menu as a long press on the cover opens it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBookMenuTest {

    @Test
    public void viewDetailsFromABooksMenuOpensItsDetails() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ListView items = menu(application, "9780000000361", 1);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItemId(i) == StringResources.menu_view_details) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, StringResources.menu_view_details);
            }
        }
        Intent details = shadowOf(application).getNextStartedActivity();
        assertEquals("com.lorvoro.lib.shop.action.show.details", details.getAction());
        assertEquals("9780000000361", details.getStringExtra("product_details_ean"));
    }

    @Test
    public void anAudiobooksMenuOpens() throws Exception {
        ListView items = menu(RuntimeEnvironment.getApplication(), "9780000000371", 8);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            ids.add(items.getAdapter().getItemId(i));
        }
        assertTrue(ids.contains((long) StringResources.menu_view_details));
    }

    @Test
    public void anAppsMenuOpens() throws Exception {
        ListView items = menu(RuntimeEnvironment.getApplication(), "9780000000372", 4);
        assertTrue(items.getAdapter().getCount() > 0);
    }

    @Test
    public void anAudiobookInTheLibraryShowsAsOne() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        View cover = LibraryManageTest.cover(library(application, "9780000000381", 8).getWindow().getDecorView(), "9780000000381");
        assertTrue(ProductDetailsActivityTest.shows(cover, application.getString(StringResources.audiobook_label)));
    }

    @Test
    public void aBorrowedBooksCoverShowsItsDaysLeftAndItsMenuOpens() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(application, true);
        LibraryManageTest.addBook(application.getContentResolver(), "9780000000391", "Borrowed");
        ContentValues loan = new ContentValues();
        loan.put("lending_state", SyncGPB.LendStatus.BORROWED.getNumber());
        loan.put("lend_ends", System.currentTimeMillis() / 1000 + 5 * 86400 + 3600);
        application.getContentResolver().update(ProductUris.PRODUCTS_URI, loan, "ean=?", new String[]{"9780000000391"});
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(application, MainActivity.class)).setup().get();
        LibraryManageTest.await(() -> LibraryManageTest.cover(library.getWindow().getDecorView(), "9780000000391") != null);
        View cover = LibraryManageTest.cover(library.getWindow().getDecorView(), "9780000000391");
        assertTrue(ProductDetailsActivityTest.shows(cover, application.getString(StringResources.badge_multi_days_left, 5)));
        assertTrue(LibraryManageTest.longPress(cover).isShowing());
    }

    @Test
    public void aMagazinesCoverShowsItsSubscriptionsTitle() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(application, true);
        LibraryManageTest.addBook(application.getContentResolver(), "9780000000393", "May issue");
        ContentValues issue = new ContentValues();
        issue.put("product_type", 2);
        issue.put("subscription_ean", "2940000000393");
        issue.put("subscriptionTitle", "Monthly Gardener");
        application.getContentResolver().update(ProductUris.PRODUCTS_URI, issue, "ean=?", new String[]{"9780000000393"});
        ContentValues type = new ContentValues();
        type.put("product_type", 2);
        application.getContentResolver().update(ClientEntitlementUris.CLIENT_URI, type, "ean=?", new String[]{"9780000000393"});
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(application, MainActivity.class)).setup().get();
        LibraryManageTest.await(() -> LibraryManageTest.cover(library.getWindow().getDecorView(), "9780000000393") != null);
        assertTrue(ProductDetailsActivityTest.shows(LibraryManageTest.cover(library.getWindow().getDecorView(), "9780000000393"),
                "Monthly Gardener"));
    }

    @Test
    public void aDownloadedBookMovedToTheSdCardFromItsMenuHasItsFileThere() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(application, true);
        File book = new File(application.getFilesDir(), "9780000000394.epub");
        Files.write(book.toPath(), "PK moved".getBytes());
        LibraryManageTest.addBook(application.getContentResolver(), "9780000000394", "Moved");
        ContentValues file = new ContentValues();
        file.put("_data", book.getPath());
        file.put("_size", book.length());
        application.getContentResolver().update(ProductUris.PRODUCTS_URI, file, "ean=?", new String[]{"9780000000394"});
        String sdCard = LaunchUtils.getExternalStoragePath(application);
        ShadowStatFs.registerStats(sdCard, 100000, 100000, 100000);
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(application, MainActivity.class)).setup().get();
        LibraryManageTest.await(() -> LibraryManageTest.cover(library.getWindow().getDecorView(), "9780000000394") != null);
        LibraryManageTest.choose(LibraryManageTest.longPress(LibraryManageTest.cover(library.getWindow().getDecorView(), "9780000000394")),
                StringResources.move_to_sd_card);
        File moved = new File(sdCard, book.getName());
        LibraryManageTest.await(() -> !book.exists() && moved.exists());
        try (Cursor c = application.getContentResolver().query(ProductUris.PRODUCTS_URI, new String[]{"_data"}, "ean=?",
                new String[]{"9780000000394"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(moved.getPath(), c.getString(0));
        }
    }

    /** The library with a book of the product type. */
    private static MainActivity library(Application application, String ean, int productType) throws Exception {
        NookSystemUtils.setDeviceProvisioned(application, true);
        LibraryManageTest.addBook(application.getContentResolver(), ean, "Held");
        ContentValues type = new ContentValues();
        type.put("product_type", productType);
        application.getContentResolver().update(ProductUris.PRODUCTS_URI, type, "ean=?", new String[]{ean});
        application.getContentResolver().update(ClientEntitlementUris.CLIENT_URI, type, "ean=?", new String[]{ean});
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(application, MainActivity.class)).setup().get();
        LibraryManageTest.await(() -> LibraryManageTest.cover(library.getWindow().getDecorView(), ean) != null);
        return library;
    }

    /** The menu's items of the book, as a long press on its cover in the library opens it. */
    private static ListView menu(Application application, String ean, int productType) throws Exception {
        ContextualMenuDialog menu = LibraryManageTest.longPress(
                LibraryManageTest.cover(library(application, ean, productType).getWindow().getDecorView(), ean));
        assertTrue(menu.isShowing());
        return menu.findViewById(app.resources5.ViewIds.list);
    }
}
