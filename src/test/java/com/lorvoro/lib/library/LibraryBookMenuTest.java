/*
 * Sets up the library's MainActivity on a provisioned device with one book, whose product and
 * entitlement rows are written through the content providers, and waits until its cover shows. The
 * tests check the view-details item's intent, that menus open for product types 8 and 4, and
 * covers showing the audiobook label, a loan's days left and a subscription's title. One test
 * moves a downloaded file to the SD card path from the menu. The library helper builds each case,
 * menu adds the long press, and type makes the product-type values.
 */
package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.ContextualMenuDialog;
import com.lorvoro.lib.shop.productdetails.ProductDetailsActivityTest;

import app.resources4.StringResources;

import java.io.File;
import java.nio.file.Files;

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
        // A type 1 book; choosing the details item must start the shop's show-details action with
        // the book's ean.
        LibraryManageTest.choose(menu(application, "9780000000361", 1), StringResources.menu_view_details);
        Intent details = shadowOf(application).getNextStartedActivity();
        assertEquals("com.lorvoro.lib.shop.action.show.details", details.getAction());
        assertEquals("9780000000361", details.getStringExtra("product_details_ean"));
    }

    @Test
    public void anAudiobooksMenuOpens() throws Exception {
        ContextualMenuDialog menu = menu(RuntimeEnvironment.getApplication(), "9780000000371", 8);
        // items yields the menu's item ids as longs, so the resource id is cast to long for
        // contains to match.
        assertTrue(LibraryManageTest.items(menu).contains((long) StringResources.menu_view_details));
    }

    @Test
    public void anAppsMenuOpens() throws Exception {
        ContextualMenuDialog menu = menu(RuntimeEnvironment.getApplication(), "9780000000372", 4);
        // Only checks that the menu has at least one entry.
        assertTrue(LibraryManageTest.items(menu).size() > 0);
    }

    @Test
    public void anAudiobookInTheLibraryShowsAsOne() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        View cover = LibraryManageTest.cover(library(application, "9780000000381", type(8)).getWindow().getDecorView(), "9780000000381");
        assertTrue(ProductDetailsActivityTest.shows(cover, application.getString(StringResources.audiobook_label)));
    }

    @Test
    public void aBorrowedBooksCoverShowsItsDaysLeftAndItsMenuOpens() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ContentValues loan = new ContentValues();
        loan.put("lending_state", SyncGPB.LendStatus.BORROWED.getNumber());
        // lend_ends is in seconds: now in seconds, plus 5 × 86400 for five days, plus 3600. The
        // extra hour keeps the whole days left at 5 while the test runs, matching the badge's
        // expected count of 5.
        loan.put("lend_ends", System.currentTimeMillis() / 1000 + 5 * 86400 + 3600);
        View cover = LibraryManageTest.cover(library(application, "9780000000391", loan).getWindow().getDecorView(), "9780000000391");
        assertTrue(ProductDetailsActivityTest.shows(cover, application.getString(StringResources.badge_multi_days_left, 5)));
        // longPress returns the menu it opened.
        assertTrue(LibraryManageTest.longPress(cover).isShowing());
    }

    @Test
    public void aMagazinesCoverShowsItsSubscriptionsTitle() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // A type 2 row with a subscription ean and title; the title is the text the cover is
        // expected to show.
        ContentValues issue = type(2);
        issue.put("subscription_ean", "2940000000393");
        issue.put("subscriptionTitle", "Monthly Gardener");
        MainActivity library = library(application, "9780000000393", issue);
        assertTrue(ProductDetailsActivityTest.shows(LibraryManageTest.cover(library.getWindow().getDecorView(), "9780000000393"),
                "Monthly Gardener"));
    }

    @Test
    public void aDownloadedBookMovedToTheSdCardFromItsMenuHasItsFileThere() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File book = new File(application.getFilesDir(), "9780000000394.epub");
        Files.write(book.toPath(), "PK moved".getBytes());
        ContentValues file = new ContentValues();
        file.put("_data", book.getPath());
        // _size is taken from the written file, so the product row matches the file that is moved.
        file.put("_size", book.length());
        String sdCard = LaunchUtils.getExternalStoragePath(application);
        // ShadowStatFs reports 100000 total, free and available blocks for the SD card path, which
        // is otherwise unknown to the shadow.
        ShadowStatFs.registerStats(sdCard, 100000, 100000, 100000);
        MainActivity library = library(application, "9780000000394", file);
        LibraryManageTest.choose(LibraryManageTest.longPress(LibraryManageTest.cover(library.getWindow().getDecorView(), "9780000000394")),
                StringResources.move_to_sd_card);
        File moved = new File(sdCard, book.getName());
        // The move does not finish within choose, so the test polls until the old file is gone and
        // the new one exists.
        LibraryManageTest.await(() -> !book.exists() && moved.exists());
        try (Cursor c = application.getContentResolver().query(ProductUris.PRODUCTS_URI, new String[]{"_data"}, "ean=?",
                new String[]{"9780000000394"}, null)) {
            assertTrue(c.moveToFirst());
            // The product row's _data must now hold the path on the SD card.
            assertEquals(moved.getPath(), c.getString(0));
        }
    }

    /** A book's row values of the product type. */
    private static ContentValues type(int productType) {
        ContentValues type = new ContentValues();
        type.put("product_type", productType);
        return type;
    }

    /** The library with a book whose product row holds the values (its entitlement, their product type). */
    private static MainActivity library(Application application, String ean, ContentValues product) throws Exception {
        NookSystemUtils.setDeviceProvisioned(application, true);
        LibraryManageTest.addBook(application.getContentResolver(), ean, "Held");
        // The update overwrites only the given columns of the row addBook wrote.
        application.getContentResolver().update(ProductUris.PRODUCTS_URI, product, "ean=?", new String[]{ean});
        // The entitlement's type is changed only when the values carry one, so a loan's values
        // leave the type addBook set.
        if (product.containsKey("product_type")) {
            application.getContentResolver().update(ClientEntitlementUris.CLIENT_URI, type(product.getAsInteger("product_type")),
                    "ean=?", new String[]{ean});
        }
        // The activity is built only after all rows are written, so its first load already sees
        // them.
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(application, MainActivity.class)).setup().get();
        // The cover is polled for, since it appears only after the library's load.
        LibraryManageTest.await(() -> LibraryManageTest.cover(library.getWindow().getDecorView(), ean) != null);
        return library;
    }

    /** The book's menu, as a long press on its cover in the library opens it. */
    private static ContextualMenuDialog menu(Application application, String ean, int productType) throws Exception {
        // Fails at the assertion below if the long press did not show the menu.
        ContextualMenuDialog menu = LibraryManageTest.longPress(
                LibraryManageTest.cover(library(application, ean, type(productType)).getWindow().getDecorView(), ean));
        assertTrue(menu.isShowing());
        return menu;
    }
}
