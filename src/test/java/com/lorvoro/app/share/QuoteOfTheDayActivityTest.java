/*
 * Shares a quote from a book in the synced library and checks what reaches the share target. It
 * posts a library item to the account, syncs until the product is readable by its ean, and
 * registers another package's activity that accepts image sends. Then it starts the quote screen
 * from a bare reader activity and taps done. The chooser's inner send intent must carry a
 * file-provider URI to a non-empty image in the cache's quoteImages folder and the book's link as
 * its text.
 */
package com.lorvoro.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import app.resources4.ViewIds;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.sync.LibrarySyncTest;
import com.bn.nook.cloud.sync.SyncManager;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.usage.AnalyticsUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** A quote shared from the reader as an image, through the app's file provider, with the book's link. */
@RunWith(RobolectricTestRunner.class)
public class QuoteOfTheDayActivityTest {

    @Test
    public void aQuoteIsSharedAsAnImageWithTheBooksLink() throws Exception {
        // Stopped in the finally block, so the account is shut down even when an assertion fails.
        ShopAccount account = new ShopAccount();
        Application app = account.app;
        try {
            // the book being read, in the reader's library
            assertFalse(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder()
                    .addItems(LibrarySyncTest.book("9780000000011", 201, "The Shore", "Lee")).build().toByteString()).hasError());
            // The posted item only reaches the local library through this sync manager's run.
            SyncManager sync = LibrarySyncTest.startSyncManager(app);
            // A user-initiated sync of the library-object category, the category of the posted
            // item.
            sync.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
            // await polls until the lambda returns true; each pass reads the product by ean, takes
            // isRentable as the in-library sign and calls activate() on it.
            ShopAccount.await(() -> {
                ProductModel book = ProductUtils.getProductByEan(app, "9780000000011");
                boolean inLibrary = book.isRentable();
                book.activate();
                return inLibrary;
            });
            // Waits for the whole sync to end, so the quote screen reads a settled library.
            LibrarySyncTest.awaitSyncDone(sync);
            // Another app on the device takes shared images.
            ComponentName target = new ComponentName("org.example.share", "org.example.share.Share");
            ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
            // The activity must be registered before an intent filter can be attached to it.
            packages.addActivityIfNotPresent(target);
            IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
            images.addCategory(Intent.CATEGORY_DEFAULT);
            images.addDataType("image/*");
            // The filter matches ACTION_SEND of any image type in the default category, which an
            // image share resolves against.
            packages.addIntentFilterForActivity(target, images);
            // A bare activity is enough as the reader: openQuoteOfTheDay only needs something to
            // start the next screen from, and the shadow records that start.
            Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
            CommonLaunchUtils.openQuoteOfTheDay(reader, "9780000000011", "The Shore", "Ann Lee", "The sea was calm.",
                    AnalyticsUtils.ShareScreenType.READER);
            // Built from the exact intent the reader started, so the quote screen gets the ean,
            // title, author and quote text as extras.
            Activity quote = Robolectric.buildActivity(QuoteOfTheDayActivity.class,
                    Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();

            // The done menu item starts the share.
            Shadows.shadowOf(quote).clickMenuItem(ViewIds.action_done);

            // The started intent wraps the send intent in its EXTRA_INTENT extra.
            Intent chooser = Shadows.shadowOf(quote).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // The image is handed out through the app's file provider authority, not as a file
            // URI.
            assertEquals("com.lorvoro.fileprovider", image.getAuthority());
            // The URI's last segment names the file under cacheDir/quoteImages; a length above
            // zero shows that the image was written.
            File file = new File(new File(app.getCacheDir(), "quoteImages"), image.getLastPathSegment());
            assertTrue(file.length() > 0);
            // The text is the store link built from the book's ean.
            assertEquals("http://www.bookstore.example/s/9780000000011", share.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            account.stop();
        }
    }
}
