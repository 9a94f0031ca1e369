/*
 * Checks that opening a library book whose stored path names a file that does not exist ends in a
 * toast that shows the missing-file message with the book's title. The test inserts a locker
 * product row for the current profile and a matching client entitlement through the content
 * resolver. It reads the item back through LibraryDao as the library does, turns it into a
 * ParcelableProduct and launches the reader with the library flag set. It then idles the main
 * looper so posted work runs before it reads the latest toast.
 */
package com.bn.nook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.os.Looper;

import app.entitlements.ProfileManager;
import app.resources.StringResources;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.app.BuildConstants;
import com.lorvoro.library.common.dao.LibraryDao;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MissingBookFileTest {

    @Test
    public void aLibraryBookWhoseFileIsGoneShowsTheMissingFileMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The storage-path check below looks for the package name, so this first confirms that the
        // test runtime reports the same name as BuildConstants.
        assertEquals(BuildConstants.PACKAGE_NAME, activity.getPackageName());
        // A sideloaded book kept in the app's files, whose file has since been deleted; the app's
        // storage on the SD card (named with the package) is looked at for it too.
        assertTrue(LaunchUtils.getExternalStoragePath(activity).contains(BuildConstants.PACKAGE_NAME));
        // Only the path is used and the file is never created; the next assertion makes sure no
        // leftover file at that path could make the book openable.
        File gone = new File(activity.getFilesDir(), "Tale.epub");
        assertFalse(gone.exists());
        ContentResolver resolver = activity.getContentResolver();
        // The same profile id goes into the entitlement row and into the DAO below, so all of them
        // refer to one profile.
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        ContentValues book = new ContentValues();
        book.put("ean", "9780000000031");
        book.put("title", "Tale");
        book.put("product_type", 1);
        book.put("mainAuthorLastName", "Author");
        book.put("isSample", 0);
        book.put("publisher", "Publisher");
        book.put("date_published", 0L);
        book.put("date_added", 0L);
        book.put("locker_delivery_id", 0L);
        book.put("locker_status", 0);
        // _data carries the file path that the reader launch will look for, and here it names the
        // absent file.
        book.put("_data", gone.getPath());
        // A non-null Uri from insert shows that the provider accepted the row.
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, book));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", profileId);
        entitlement.put("ean", "9780000000031");
        entitlement.put("product_type", 1);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));

        // The library's item, opened as the library opens a sideloaded book.
        LibraryDao dao = new LibraryDao(activity, false);
        dao.setProfile(profileId, ProfileManager.getCurrentProfileInfo2(resolver).getType());
        CursorWrapper cursor = dao.queryByEan("9780000000031");
        // moveToFirst returning true shows the inserted book is visible through the library's own
        // query; the cursor and DAO are closed once the product has been copied out of them.
        assertTrue(cursor.moveToFirst());
        ParcelableProduct product = ParcelableProduct.fromProduct(ProductUtils.productFromCursor(cursor));
        cursor.close();
        dao.close();
        Bundle extras = new Bundle();
        extras.putBoolean("launch_from_library", true);
        ReaderUtils.launchReaderWithBundle(activity, product, extras);
        // Idling runs the main looper's pending tasks, so a toast posted during the launch has
        // been shown before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The expected text is the missing-file string resource formatted with the title, so a
        // change to that resource's format argument changes this check too.
        assertEquals(String.format(activity.getString(StringResources.reader_utils_missing_file_url_error), "Tale"),
                ShadowToast.getTextOfLatestToast());
    }
}
