package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
                                String author, int isSample) {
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
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", profileId);
        entitlement.put("ean", ean);
        entitlement.put("product_type", type);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));
    }

    private static LibraryProductRepository.ProductQueryResult query(Activity activity, LibrarySection section,
            SortOrder sort, boolean samples, ProductModel stack) throws Exception {
        LibraryProductRepository.QueryProductsParams params = new LibraryProductRepository.QueryProductsParams(
                new LibraryDao(activity, false), section, sort, sort, false, false, false, samples, false, true,
                false, false, false, stack, null);
        AtomicReference<LibraryProductRepository.ProductQueryResult> result = new AtomicReference<>();
        LibraryProductRepository.INSTANCE.queryProducts2(activity, params).thenFunction(r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        }).getFuture().get(20, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    private static List<String> eans(Activity activity, LibrarySection section, SortOrder sort, boolean samples,
                                     ProductModel stack, String prefix) throws Exception {
        List<String> eans = new ArrayList<>();
        for (ProductDTOKey key : query(activity, section, sort, samples, stack).getKeysForMediaType(section)) {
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

        assertEquals(List.of("9780000000102", "9780000000101", "9780000000104"),
                eans(activity, LibrarySection.BOOKS, SortOrder.TITLE, true, null, "978000000010"));
        assertEquals(List.of("9780000000104", "9780000000102", "9780000000101"),
                eans(activity, LibrarySection.BOOKS, SortOrder.AUTHOR, true, null, "978000000010"));
        assertEquals(List.of("9780000000102", "9780000000101"),
                eans(activity, LibrarySection.BOOKS, SortOrder.TITLE, false, null, "978000000010"));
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
                SortOrder.SHELF_NAME, true, null);
        for (ProductDTOKey key : shelves.getKeysForMediaType(LibrarySection.MY_SHELVES)) {
            if ("Holiday reading".equals(key.getShelfName())) {
                shelf = key;
            }
        }
        assertNotNull(shelf);
        assertEquals(1, shelf.getStackItemCount());
        // The shelf's tile opens the shelf: its items, as the library's stack view asks for them.
        ProductModel tile = ProductCache.INSTANCE.getCached(shelf, profileId, true);
        assertEquals(List.of("9780000000111"), eans(activity, LibrarySection.MY_SHELVES, SortOrder.TITLE, true, tile, "978000000011"));
    }
}
