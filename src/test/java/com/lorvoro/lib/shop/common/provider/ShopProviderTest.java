/*
 * Tests the shop content provider's product cache against a fresh provider per test. Product rows
 * come in through search_products and user_list_products inserts, which link them to a search hash
 * or to "History". The tests check that deleting a search drops only the products no other search
 * still links, and that a delete by id ignores other rows matched by its selection. They also
 * check that user list rows come back with a category, and that
 * ShopProviderHelper.storeSearchResultsSorted stores the total result count and the subscription
 * price.
 */
package com.lorvoro.lib.shop.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.cursor.ShopProviderHelper;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.search.GpbSearch;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopProviderTest {
    private static final String BASE = "content://com.lorvoro.app.lib.providers.shop/";

    private ShopProvider provider;

    @Before
    public void setUp() {
        // Registers the provider under its authority, so resolver calls made through the
        // application, as in the last test, also reach this instance.
        provider = Robolectric.setupContentProvider(ShopProvider.class, "com.lorvoro.app.lib.providers.shop");
    }

    private void addSearch(String hashId) {
        ContentValues search = new ContentValues();
        search.put("hash_id", hashId);
        search.put("keyword", "cats");
        provider.insert(Uri.parse(BASE + "search"), search);
    }

    /**
     * Inserting into search_products links the product (child_id, here also its _id) to the search
     * given as parent_id and caches it, which is what cachedProducts() counts.
     */
    private void addResult(String hashId, String ean) {
        ContentValues product = new ContentValues();
        product.put("parent_id", hashId);
        product.put("child_id", ean);
        product.put("_id", ean);
        product.put("title", "Cats");
        product.put("mainAuthorLastName", "Smith");
        product.put("mainNarratorLastName", "");
        provider.insert(Uri.parse(BASE + "search_products"), product);
    }

    private int cachedProducts() {
        // Counts every cached product row, whatever search links it; try-with-resources closes the
        // cursor.
        try (Cursor c = provider.query(Uri.parse(BASE + "products"), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void searchResultsAreCachedUntilTheirSearchIsDeleted() {
        addSearch("h1");
        addResult("h1", "9780000000001");
        assertEquals(1, cachedProducts());

        // Deleting search h1 also removes the product row that only h1 linked, so the count falls
        // from 1 to 0.
        provider.delete(Uri.parse(BASE + "search"), "hash_id=?", new String[] {"h1"});

        assertEquals(0, cachedProducts());
    }

    @Test
    public void aProductStaysWhileAnotherSearchStillHoldsIt() {
        addSearch("h1");
        addSearch("h2");
        addResult("h1", "9780000000001");
        // The same EAN is linked from both searches; after h1 is deleted, the link from h2 keeps
        // the product.
        addResult("h2", "9780000000001");

        provider.delete(Uri.parse(BASE + "search"), "hash_id=?", new String[] {"h1"});

        assertEquals(1, cachedProducts());
    }

    @Test
    public void aDeleteByIdWithAnEitherOrClauseRemovesThatProductAlone() {
        addSearch("h1");
        addResult("h1", "9780000000001");
        addResult("h1", "9780000000002");

        // The selection "title=Cats OR title=Dogs" matches both cached rows, but the id in the
        // path limits the delete to ...001. This leaves 1 row, where the selection alone would
        // leave 0.
        provider.delete(Uri.parse(BASE + "products/9780000000001"), "title=? OR title=?", new String[] {"Cats", "Dogs"});

        assertEquals(1, cachedProducts());
    }

    @Test
    public void aHistoryProductComesWithItsListsCategory() {
        ContentValues product = new ContentValues();
        // A parent_id of "History" in user_list_products is expected to come back with category
        // "USERLIST".
        product.put("parent_id", "History");
        product.put("child_id", "9780000000001");
        product.put("_id", "9780000000001");
        product.put("title", "Cats");
        product.put("mainAuthorLastName", "Smith");
        product.put("mainNarratorLastName", "");
        provider.insert(Uri.parse(BASE + "user_list_products"), product);

        try (Cursor c = provider.query(Uri.parse(BASE + "user_list_products"), new String[] {"title", "category"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Cats", c.getString(0));
            assertEquals("USERLIST", c.getString(1));
        }
    }

    @Test
    public void aStoredSearchKeepsItsTotalAndTheSubscriptionPrice() {
        ProductInfo.ProductV2 product = ProductInfo.ProductV2.newBuilder().setEan("9780000000001").addTitles("Cats")
                .setOnlinePrice(9.99f).setSubscriptionPrice(4.99f).build();
        // The list holds one product but 40 is passed and expected in result_count, so the stored
        // total is the given count, not the list's size.
        ShopProviderHelper.storeSearchResultsSorted(RuntimeEnvironment.getApplication().getContentResolver(),
                Collections.singletonList(product), "h1", 40, 0L, "cats", GpbSearch.SortOrder.RELEVANCE, -1, -1, null);

        try (Cursor c = provider.query(Uri.parse(BASE + "search"), new String[] {"result_count"}, "hash_id=?", new String[] {"h1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(40, c.getInt(0));
        }
        try (Cursor c = provider.query(Uri.parse(BASE + "products"), new String[] {"subscription_price"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Floats are compared within 0.001, since 4.99 has no exact float form.
            assertEquals(4.99f, c.getFloat(0), 0.001f);
        }
    }
}
