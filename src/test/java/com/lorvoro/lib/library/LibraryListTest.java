package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;

import app.entitlements.ProfileManager;
import app.product.cursor.ProductCache;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.peldavex.entity.ProductDTOKey;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The library screen's list: the locker's items of the current profile, as the library's sections
 * ask for them through the library DAO, filtered to a section and sorted as the screen asks.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryListTest {

    private static void addItem(ContentResolver resolver, long profileId, String ean, int type, String title,
                                String author, int isSample, String... columns) {
        ContentValues product = new ContentValues();
        product.put("ean", ean);
        product.put("title", title);
        product.put("product_type", type);
        product.put("mainAuthorLastName", author);
        product.put("isSample", isSample);
        product.put("publisher", "Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("locker_delivery_id", 0L);
        for (int i = 0; i < columns.length; i += 2) {
            product.put(columns[i], columns[i + 1]);
        }
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", profileId);
        entitlement.put("ean", ean);
        entitlement.put("product_type", type);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));
    }

    static LibraryProductRepository.ProductQueryResult query(Activity activity, LibrarySection section,
            SortOrder sort, boolean samples, boolean downloaded, boolean archived, ProductModel stack) throws Exception {
        LibraryProductRepository.QueryProductsParams params = new LibraryProductRepository.QueryProductsParams(
                new LibraryDao(activity, false), section, sort, sort, downloaded, false, false, samples, false, true,
                false, archived, false, stack, null);
        AtomicReference<LibraryProductRepository.ProductQueryResult> result = new AtomicReference<>();
        LibraryProductRepository.INSTANCE.queryProducts2(activity, params).thenFunction(r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        }).getFuture().get(20, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    private static List<String> eans(Activity activity, LibrarySection section, SortOrder sort, boolean samples,
                                     boolean downloaded, boolean archived, ProductModel stack, String prefix)
            throws Exception {
        List<String> eans = new ArrayList<>();
        for (ProductDTOKey key : query(activity, section, sort, samples, downloaded, archived, stack)
                .getKeysForMediaType(section)) {
            // The data provider outlives a test: only this test's items count.
            if (key.getEan().startsWith(prefix)) {
                eans.add(key.getEan());
            }
        }
        return eans;
    }

    @Test
    public void aSectionListsItsItemsInTheAskedOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        addItem(resolver, profileId, "9780000000101", 1, "beta", "Zed", 0);
        addItem(resolver, profileId, "9780000000102", 1, "Alpha", "Young", 0);
        addItem(resolver, profileId, "9780000000103", 2, "A Magazine", "Ex", 0);
        addItem(resolver, profileId, "9780000000104", 1, "Gamma", "Able", 1);
        // Another profile's book is not this profile's to list.
        addItem(resolver, profileId + 1000, "9780000000105", 1, "Aardvark", "Aaron", 0);

        assertEquals(List.of("9780000000102", "9780000000101", "9780000000104"),
                eans(activity, LibrarySection.BOOKS, SortOrder.TITLE, true, false, false, null, "978000000010"));
        assertEquals(List.of("9780000000104", "9780000000102", "9780000000101"),
                eans(activity, LibrarySection.BOOKS, SortOrder.AUTHOR, true, false, false, null, "978000000010"));
        assertEquals(List.of("9780000000102", "9780000000101"),
                eans(activity, LibrarySection.BOOKS, SortOrder.TITLE, false, false, false, null, "978000000010"));
    }

    @Test
    public void aBookPutOnAShelfIsListedOnTheShelf() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        addItem(resolver, profileId, "9780000000111", 1, "Shelved", "Author", 0);
        addItem(resolver, profileId, "9780000000112", 1, "Not shelved", "Author", 0);
        ProductUtils.addBookToShelf(activity, "9780000000111", null, "Holiday reading");

        ProductDTOKey shelf = null;
        LibraryProductRepository.ProductQueryResult shelves = query(activity, LibrarySection.MY_SHELVES,
                SortOrder.SHELF_NAME, true, false, false, null);
        for (ProductDTOKey key : shelves.getKeysForMediaType(LibrarySection.MY_SHELVES)) {
            if ("Holiday reading".equals(key.getShelfName())) {
                shelf = key;
            }
        }
        assertNotNull(shelf);
        assertEquals(1, shelf.getStackItemCount());
        // The shelf's tile opens the shelf: its items, as the library's stack view asks for them.
        ProductModel tile = ProductCache.INSTANCE.getCached(shelf, profileId, true);
        assertEquals(List.of("9780000000111"), eans(activity, LibrarySection.MY_SHELVES, SortOrder.TITLE, true, false, false, tile, "978000000011"));
    }

    @Test
    public void aSeriesAndAMagazinesIssuesStackOnTheHighlightsLibraryList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        addItem(resolver, profileId, "9780000000121", 1, "Part one", "Author", 0, "seriesId", "S12", "seriesTitle", "Saga");
        addItem(resolver, profileId, "9780000000122", 1, "Part two", "Author", 0, "seriesId", "S12", "seriesTitle", "Saga");
        addItem(resolver, profileId, "9780000000123", 1, "Alone", "Author", 0);
        addItem(resolver, profileId, "9780000000124", 2, "May issue", "Ed", 0, "subscription_ean", "2940000000120");

        AtomicReference<LibraryProductRepository.SortedProductResult> result = new AtomicReference<>();
        LibraryProductRepository.INSTANCE.loadLibrary(activity, SortOrder.TITLE, false).thenFunction(r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        }).getFuture().get(20, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> books = new ArrayList<>();
        for (ProductDTOKey key : result.get().getKeysForMediaType(LibrarySection.BOOKS)) {
            if (key.getEan().startsWith("978000000012")) {
                books.add(key.getEan() + "x" + key.getStackItemCount());
            }
        }
        assertEquals(books.toString(), 2, books.size());
        assertTrue(books.toString(), books.contains("9780000000123x0"));
        assertTrue(books.toString(), books.contains("9780000000121x2"));
        ProductDTOKey issues = null;
        for (ProductDTOKey key : result.get().getKeysForMediaType(LibrarySection.MAGAZINES)) {
            if ("2940000000120".equals(key.getStackSelector())) {
                issues = key;
            }
        }
        assertNotNull(issues);
        assertTrue(issues.isStack());
    }

    @Test
    public void anArchivedBookLeavesTheDeviceForTheArchive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        File book = new File(activity.getFilesDir(), "9780000000131.epub");
        assertTrue(book.createNewFile());
        addItem(resolver, profileId, "9780000000131", 1, "Downloaded", "Author", 0, "_data", book.getPath());
        addItem(resolver, profileId, "9780000000132", 1, "In the cloud", "Author", 0);
        assertEquals(List.of("9780000000131"),
                eans(activity, LibrarySection.ALL, SortOrder.TITLE, true, true, false, null, "978000000013"));

        assertTrue(ProductUtils.updateArchiveStatus(activity, "9780000000131", true));
        assertEquals(List.of(), eans(activity, LibrarySection.ALL, SortOrder.TITLE, true, true, false, null, "978000000013"));
        assertEquals(List.of("9780000000131"),
                eans(activity, LibrarySection.ALL, SortOrder.TITLE, true, false, true, null, "978000000013"));
    }
}
