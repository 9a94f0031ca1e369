package com.lorvoro.lib.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import app.entitlements.ProfileManager;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The library's main screen, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    /** Whether a text view under v shows text matching the pattern. */
    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().matches(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theLibraryScreenStartsAndCountsABookInTheLibrary() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        ContentValues product = new ContentValues();
        product.put("ean", "9780000000201");
        product.put("title", "Screen Book");
        product.put("product_type", 1);
        product.put("mainAuthorLastName", "Author");
        product.put("isSample", 0);
        product.put("publisher", "Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("locker_delivery_id", 0L);
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", profileId);
        entitlement.put("ean", "9780000000201");
        entitlement.put("product_type", 1);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));

        MainActivity library = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The library's lists load on background threads and are shown back on the main thread:
        // the all-titles page's filter bar counts the book.
        for (int i = 0; i < 100 && !shows(library.getWindow().getDecorView(), "\\((\\d+)\\)"); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(shows(library.getWindow().getDecorView(), "\\([1-9]\\d*\\)"));
    }
}
