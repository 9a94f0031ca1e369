/*
 * Checks the stack results screen. It inflates a StackResultsView, and for a series it lists the
 * books most recently read first. The series test stores three books of series "S16" for the
 * current profile, each with a locker product row and an entitlement row holding its last read
 * time. It loads the library, picks the key whose stack selector is "S16", and fetches that
 * stack's product from ProductCache. The product is handed to the screen through the static
 * StackResultsActivity.pendingProduct, which is cleared in finally so later tests don't see it.
 */
package com.lorvoro.lib.shop.filterbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.entitlements.ProfileManager;
import app.product.cursor.ProductCache;

import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibraryProductRepository;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.widget.StackResultsView;
import com.lorvoro.productview.ProductView2;
import com.peldavex.entity.ProductDTOKey;

import app.resources4.ViewIds;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The stack results screen, started as the search results start it, shows its results view. */
@RunWith(RobolectricTestRunner.class)
public class StackResultsActivityTest {

    @Test
    public void theStackResultsScreenOpensOnItsResultsView() {
        // An intent with no extras and no pending product is enough for the screen to inflate its
        // results view.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StackResultsActivity.class);
        StackResultsActivity stack = Robolectric.buildActivity(StackResultsActivity.class, open).setup().get();
        assertTrue(stack.findViewById(ViewIds.results_stack) instanceof StackResultsView);
    }

    /** A book of the series in the library of the profile, last read at the time given. */
    private static void addSeriesBook(ContentResolver resolver, long profileId, String ean, String title, long lastRead) {
        // Each book needs a locker product row (series id "S16", title "Tides") and an entitlement
        // row for the profile; last_accessed_date in that second row is the read time the order
        // depends on.
        ContentValues product = new ContentValues();
        product.put("ean", ean);
        product.put("title", title);
        product.put("product_type", 1);
        product.put("mainAuthorLastName", "Author");
        product.put("isSample", 0);
        product.put("publisher", "Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("locker_delivery_id", 0L);
        product.put("seriesId", "S16");
        product.put("seriesTitle", "Tides");
        product.put("locker_status", 1);
        // insert returns null when a row is rejected, so a failed insert stops the test here and
        // not at a later, less clear assertion.
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", profileId);
        entitlement.put("ean", ean);
        entitlement.put("product_type", 1);
        entitlement.put("last_accessed_date", lastRead);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));
    }

    @Test
    public void aSeriesOpensWithItsMostRecentlyReadBookFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        // The books are stored for the current profile's id, the profile the library and the stack
        // are then loaded for.
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        // Read times 2000, 1000 and 3000 give the order Slack, Ebb, Flow (...163, ...161, ...162),
        // unlike the title order Ebb, Flow, Slack.
        addSeriesBook(resolver, profileId, "9780000000161", "Ebb", 2000L);
        addSeriesBook(resolver, profileId, "9780000000162", "Flow", 1000L);
        addSeriesBook(resolver, profileId, "9780000000163", "Slack", 3000L);
        // the series' stack, as the library lists it
        AtomicReference<LibraryProductRepository.SortedProductResult> library = new AtomicReference<>();
        // get() on the future blocks for up to 30 seconds for the library load; idling the main
        // looper then runs anything the load posted to the main thread.
        LibraryProductRepository.INSTANCE.loadLibrary(activity, SortOrder.TITLE, false).thenFunction(r -> {
            library.set(r);
            return kotlin.Unit.INSTANCE;
        }).getFuture().get(30, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ProductDTOKey series = null;
        // The loop keeps the last key whose stack selector is "S16"; series stays null if the
        // library holds none.
        for (ProductDTOKey key : library.get().getKeysForMediaType(LibrarySection.BOOKS)) {
            if ("S16".equals(key.getStackSelector())) {
                series = key;
            }
        }
        AtomicReference<ProductModel> stack = new AtomicReference<>();
        // The stack's product arrives through the callback, so the test polls until the reference
        // is set.
        ProductCache.INSTANCE.fetchAsync(activity, series, profileId, true).thenFunction(p -> {
            stack.set(p);
            return kotlin.Unit.INSTANCE;
        });
        ShopAccount.await(() -> stack.get() != null);

        // The screen reads this static field when it is created, so it must be set before
        // buildActivity.
        StackResultsActivity.pendingProduct = stack.get();
        try {
            // opened and shown: its rows are laid out and bound, each with the cover of its book
            StackResultsActivity screen = Robolectric.buildActivity(StackResultsActivity.class,
                    new Intent(activity, StackResultsActivity.class)).setup().get();
            RecyclerView list = screen.findViewById(ViewIds.recycler_view);
            // Polls until the last three adapter positions each hold a bound ProductView2 with a
            // laid-out cover box. With 3 items these are positions 0 to 2, and with 5 they are
            // positions 2 to 4.
            ShopAccount.await(() -> {
                for (int i = 0; i < 3; i++) {
                    RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 3 + i);
                    ProductView2 book = row == null ? null : (ProductView2) row.itemView;
                    if (book == null || book.getProduct() == null || book.getBoundingBoxView().getWidth() == 0) {
                        return false;
                    }
                }
                return true;
            });
            // the list in the screen's default order, most recent
            List<String> shown = new ArrayList<>();
            // The adapter's private "keys" field is read by reflection to get the order it holds.
            for (ProductDTOKey key : ReflectionHelpers.<List<ProductDTOKey>>getField(list.getAdapter(), "keys")) {
                shown.add(key.getEan());
            }
            // Ordered by last read time, newest first: 3000, 2000, 1000.
            assertEquals(List.of("9780000000163", "9780000000161", "9780000000162"), shown);
        } finally {
            StackResultsActivity.pendingProduct = null;
        }
    }
}
