/*
 * Robolectric tests of the entitlement and last-reading providers through the application's
 * ContentResolver. The first test seeds an entitlement and a reading point that share ean, luid
 * and profileId 0. It then runs the last-accessed update and reads the entitlement back with the
 * point's page and its timestamp in seconds. The second test checks that a reading point deleted
 * through the client URI is not brought back by a later client update. The two tests share only
 * the resolver, so each uses its own ean.
 */
package com.bn.nook.cloud.iface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import entitlement.ClientEntitlementUris;
import nook.data.LastReadingContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A single-table synced provider answers its bare authority with its rows: the start's one-time copy
 * of the reading points into the library's entitlements (their last access, page and read mark)
 * reads them so.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncedContentProviderTest {

    @Test
    public void aBooksLastReadingPointDatesItsEntitlement() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", 0L);
        entitlement.put("ean", "9780000000011");
        entitlement.put("product_type", 1);
        entitlement.put("isEntitled", 1);
        entitlement.put("luid", "1");
        // Inserted through the sync-in URI, as a row received from the cloud; the reading point
        // below repeats its ean, luid and profileId.
        resolver.insert(ClientEntitlementUris.SYNC_IN_URI, entitlement);
        ContentValues point = new ContentValues();
        point.put("ean", "9780000000011");
        point.put("luid", "1");
        point.put("profileId", 0L);
        point.put("pagenumber", 12);
        point.put("lastupdated", 1700000000000L);
        resolver.insert(LastReadingContract.CLIENT_URI, point);

        // The update carries no values and no selection, so the provider works out the change
        // itself; it reports one changed row, the single entitlement seeded above.
        assertEquals(1, resolver.update(ClientEntitlementUris.UPDATE_LAST_ACCESSED_URI, new ContentValues(), null, null));
        try (Cursor c = resolver.query(ClientEntitlementUris.EXTERNAL_CONTENT_URI, null, "ean=?",
                new String[]{"9780000000011"}, null)) {
            assertTrue(c.moveToFirst());
            // lastupdated was stored as 1700000000000 ms and the entitlement keeps 1700000000, the
            // same instant divided by 1000.
            assertEquals(1700000000L, c.getLong(c.getColumnIndexOrThrow("last_accessed_date")));
            assertEquals(12, c.getInt(c.getColumnIndexOrThrow("pagenumber")));
        }
    }

    @Test
    public void aReadingPointDeletedOnTheDeviceStaysDeletedWhenItsBookIsUpdated() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues point = new ContentValues();
        point.put("ean", "9780000000028");
        point.put("luid", "2");
        point.put("profileId", 0L);
        point.put("pagenumber", 3);
        // Seeded through the sync-in URI as if received from the cloud, then deleted through the
        // client URI as the device would delete it.
        resolver.insert(LastReadingContract.SYNC_IN_URI, point);
        resolver.delete(LastReadingContract.CLIENT_URI, "ean=?", new String[]{"9780000000028"});

        ContentValues page = new ContentValues();
        page.put("pagenumber", 4);
        resolver.update(LastReadingContract.CLIENT_URI, page, "ean=?", new String[]{"9780000000028"});
        try (Cursor c = resolver.query(LastReadingContract.CLIENT_URI, null, "ean=?",
                new String[]{"9780000000028"}, null)) {
            // An update whose selection matches the deleted row must not revive it: the client
            // query still returns no row for this ean.
            assertEquals(0, c.getCount());
        }
    }
}
