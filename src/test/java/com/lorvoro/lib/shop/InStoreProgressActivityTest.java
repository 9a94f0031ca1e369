/*
 * Robolectric tests of the read-in-store progress dialog: each opens the dialog through the launch
 * helper from a plain host activity, then sends download broadcasts through the app's broadcast
 * helper and idles the main looper so receivers run before the dialog is checked.
 */
package com.lorvoro.lib.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The read-in-store download dialog, as the shop opens it for a book, told of downloads by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InStoreProgressActivityTest {
    private static final String EAN = "9780000000017";

    /**
     * A bare Activity acts as the shop screen, and JUnit's new instance per test gives each test
     * its own.
     */
    private final Activity shop = Robolectric.buildActivity(Activity.class).setup().get();

    private ActivityController<InStoreProgressActivity> open() {
        // The product carries only the EAN and a title, and the intent started for it is built
        // into the dialog.
        LaunchUtils.openReadInStoreTerms(shop, new ParcelableProduct.ProductBuilder().setEan(EAN).setTitle("Tale").build());
        return Robolectric.buildActivity(InStoreProgressActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
    }

    private void send(Intent intent) {
        IntentUtils.sendBroadcast(shop, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadThatEndsWhileTheScreenIsOffEnablesReading() {
        ActivityController<InStoreProgressActivity> dialog = open();
        // Pausing first makes the completion broadcast arrive while the dialog is not in the
        // foreground.
        dialog.pause();
        send(new Intent("com.bn.nook.download.DOWNLOAD_COMPLETED").putExtra("com.bn.nook.download.downloaded_ean", EAN));
        dialog.resume();

        // After resume, the enabled positive button shows the completion received while paused was
        // kept.
        assertTrue(dialog.get().findViewById(android.R.id.button1).isEnabled());
    }

    @Test
    public void anotherBooksFailedDownloadLeavesTheDialogOpen() {
        ActivityController<InStoreProgressActivity> dialog = open();
        // The failed EAN differs from EAN, so the dialog has to ignore this broadcast.
        send(new Intent("com.bn.nook.download.FAILED_DOWNLOAD").putExtra("com.bn.nook.download.FAILED_EAN", "9780000000024"));

        assertFalse(dialog.get().isFinishing());
    }
}
