package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.widget.TriBox;
import com.lorvoro.lib.library.manage.ManageStorageActivity;

import app.entitlements.ProfileManager;
import app.resources4.ViewIds;

import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.lib.library.manage.ManageContentActivity;
import com.lorvoro.view.ButtonBar;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;
import library.adapter.LibraryProductAdapter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The library's own ways to manage its books: archive and unarchive, shelves. */
@RunWith(RobolectricTestRunner.class)
public class LibraryManageTest {

    static void addBook(ContentResolver resolver, String ean, String title) {
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        ContentValues product = new ContentValues();
        product.put("ean", ean);
        product.put("productEAN", ean);
        product.put("title", title);
        product.put("product_type", 1);
        product.put("mainAuthorLastName", "Author");
        product.put("isSample", 0);
        product.put("publisher", "Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("isDownloadable", 1);
        product.put("locker_status", 1);
        product.put("locker_delivery_id", 0L);
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", profileId);
        entitlement.put("ean", ean);
        entitlement.put("product_type", 1);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        assertEquals(true, done.getAsBoolean());
    }

    private static int lockerStatus(ContentResolver resolver, String ean) {
        try (Cursor c = resolver.query(ProductUris.PRODUCTS_URI, new String[]{"locker_status"}, "ean=?", new String[]{ean}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void aBookArchivedFromTheLibraryGoesToTheArchiveAndComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000301", "Kept");
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        library.getLibraryActions().confirmArchive(ProductUtils.getProductByEan(library, "9780000000301"));
        shadowOf(Looper.getMainLooper()).idle();
        ((com.lorvoro.view.NookAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> lockerStatus(app.getContentResolver(), "9780000000301") == 2);

        // and comes back from the archive
        library.getLibraryActions().unarchiveProduct(ProductUtils.getProductByEan(library, "9780000000301"), null, false);
        await(() -> lockerStatus(app.getContentResolver(), "9780000000301") == 1);
    }

    @Test
    public void theShelfAndStorageScreensOpenFromTheLibrarysActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000311", "Stored");
        assertEquals(ManageContentActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent("com.lorvoro.library.MANAGE_SHELF"), 0).activityInfo.name);
        Intent storage = new Intent("com.lorvoro.library.MANAGE_STORAGE");
        assertEquals(ManageStorageActivity.class.getName(),
                app.getPackageManager().resolveActivity(storage, 0).activityInfo.name);
        ManageStorageActivity screen = Robolectric.buildActivity(ManageStorageActivity.class,
                storage.setClass(app, ManageStorageActivity.class)).setup().get();
        // its pages show their select-all box and the button bar
        await(() -> find(screen.getWindow().getDecorView(), TriBox.class) != null);
        assertNotNull(find(screen.getWindow().getDecorView(), ButtonBar.class));
    }

    @Test
    public void aNewShelfListsTheBooksAndIsMadeUnderItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000321", "Shelved");
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        library.getLibraryActions().openShelves();
        Intent manage = shadowOf(library).getNextStartedActivity();
        ManageContentActivity screen = Robolectric.buildActivity(ManageContentActivity.class,
                manage.setClass(app, ManageContentActivity.class)).setup().get();
        // the book is offered for the shelf
        await(() -> books(screen.getWindow().getDecorView()) == 1);
        // Add asks the new shelf's name and Save makes it
        find(screen.getWindow().getDecorView(), ButtonBar.class).findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(ViewIds.shelf_name_input)).setText("Holiday reading");
        ((com.lorvoro.view.NookAlertDialog) named).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> shelves(app.getContentResolver(), "Holiday reading") == 1);
    }

    private static int shelves(ContentResolver resolver, String name) {
        try (Cursor c = resolver.query(ProductUris.buildUri("shelf"), null, "shelf_name=?", new String[]{name}, null)) {
            return c.getCount();
        }
    }

    private static int books(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() instanceof LibraryProductAdapter) {
            return ((LibraryProductAdapter) ((RecyclerView) v).getAdapter()).getDataItemCount();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            int n = books(((ViewGroup) v).getChildAt(i));
            if (n >= 0) return n;
        }
        return -1;
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && !(v instanceof RecyclerView) && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
