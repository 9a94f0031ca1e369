/*
 * Tests two parts of the product cache: the order in which queued background prefetches run, and
 * reading an entitlement row from a cursor that lacks some columns. The ordering test blocks the
 * cache's background thread with a key list whose size call waits on a latch. It then queues two
 * more prefetches, releases the latch and records which callback runs first.
 */
package app.product.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.os.Looper;

import com.peldavex.entity.EntitlementDTO;
import com.peldavex.entity.ProductDTOKey;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache's background prefetches: queued ones run newest first; the rows it reads. */
@RunWith(RobolectricTestRunner.class)
public class ProductCacheTest {

    @Test
    public void queuedPrefetchesRunNewestFirst() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // a key list that holds the single background thread until released
        List<ProductDTOKey> blocking = new AbstractList<ProductDTOKey>() {
            @Override public int size() {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            @Override public ProductDTOKey get(int index) {
                throw new IndexOutOfBoundsException();
            }
        };
        List<String> order = new ArrayList<>();
        ProductCache.INSTANCE.prefetchAsync(RuntimeEnvironment.getApplication(), blocking, 0, 1, 0L);
        // Waits until the first prefetch is running, so the next two are queued behind it rather
        // than started.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        ProductCache.INSTANCE.prefetchAsync(null, null, 0, 1, 0L).thenFunction(u -> { order.add("older"); return kotlin.Unit.INSTANCE; });
        // Spaces the two queued calls apart so that one is clearly newer than the other.
        Thread.sleep(5);
        ProductCache.INSTANCE.prefetchAsync(null, null, 0, 1, 0L).thenFunction(u -> { order.add("newer"); return kotlin.Unit.INSTANCE; });
        release.countDown();

        // Up to 500 rounds of 10 ms each, draining the main looper so the callbacks posted there
        // run and fill order.
        for (int i = 0; i < 500 && order.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("newer", "older"), order);
    }

    @Test
    public void aRowWithoutSomeOfTheColumnsIsReadWithThoseLeftEmpty() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "profileId", "ean"});
        cursor.addRow(new Object[] {1L, 7L, "9781234567890"});
        cursor.moveToFirst();

        // The cursor has no page number column, among others; the read still succeeds and leaves
        // that field null.
        EntitlementDTO entitlement = EntitlementDTO.Companion.from(cursor);

        assertEquals("9781234567890", entitlement.getEan());
        assertEquals(Long.valueOf(7L), entitlement.getProfileId());
        assertNull(entitlement.getPageNumber());
    }
}
