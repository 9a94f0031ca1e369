/*
 * Adds an item to the wish list and removes it again through WishListUpdateTask, checking what
 * ProfileManager reads back after each step. The test first writes a profile row. Each update then
 * waits for the task's onWishListUpdated callback before asserting.
 */
package app.cloud.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The shop's wish list button: the item joins or leaves the list that the wish list screen loads. */
@RunWith(RobolectricTestRunner.class)
public class WishListUpdateTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void update(String ean, boolean add) throws InterruptedException {
        // Uses an array so the anonymous task can set the flag that this method reads.
        final boolean[] updated = new boolean[1];
        new WishListUpdateTask(app, null, ean, add) {
            @Override
            protected void onWishListUpdated() {
                updated[0] = true;
            }
        }.execute();
        // Polls for up to 30 seconds, idling the Robolectric main looper every 50 ms so that
        // anything the task posts to the main thread gets to run.
        for (long end = System.currentTimeMillis() + 30000; !updated[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the callback never arrived within the wait.
        assertTrue(updated[0]);
    }

    @Test
    public void itemAddedToTheWishListIsListedUntilRemoved() throws Exception {
        ContentValues profile = new ContentValues();
        profile.put("luid", "1");
        profile.put("profileId", 1);
        profile.put("type", 1);
        profile.put("userid", 0);
        app.getContentResolver().insert(ProfileUris.CLIENT_URI, profile);

        update("9780000000001", true);
        assertEquals(Collections.singletonList("9780000000001"), ProfileManager.getWishListProducts(app.getContentResolver()));

        update("9780000000001", false);
        assertEquals(Collections.emptyList(), ProfileManager.getWishListProducts(app.getContentResolver()));
    }
}
