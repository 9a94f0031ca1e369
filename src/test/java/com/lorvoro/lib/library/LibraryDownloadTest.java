/*
 * Exercises the library screen under Robolectric to check that a synced book with no local file
 * gets downloaded, either by a tap on its row or through its long-press menu. It also checks that
 * a product the server holds no file for ends in an activity started with the download-error
 * message. start() posts two books to the account and syncs them, then binds the download service
 * and the cloud service connections by hand. It also creates the download admin service, whose
 * jobs run only when a test calls DownloadJobTest.runJobs. Tests locate a book's row by walking
 * the view tree, read its badge tag to follow the download state, and query the provider's _data
 * column for the stored file. The last test opens both downloaded books in the reader and waits
 * for the Recent tab to list them.
 */
package com.lorvoro.lib.library;

import static app.resources4.ViewIds.tab_layout;
import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.library.recent.LibraryRecentViewModel;

import app.resources4.StringResources;
import app.resources5.ViewIds;
import com.bn.gpb.productinfo.v2.ProductInfo.ProductV2;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.CloudApplication;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.cloud.sync.LibrarySyncTest;
import com.bn.nook.cloud.sync.SyncManager;
import com.bn.nook.downloads.admin.DownloadAdminService;
import com.bn.nook.downloads.admin.DownloadJobTest;
import com.bn.nook.downloads.provider.DownloadService;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.activities.ReaderActivityTest;
import com.bn.nook.widget.NookTabLayout;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.productview.BadgeType;
import com.lorvoro.productview.ProductView2;
import entitlement.ProductUris;
import library.adapter.LibraryProductAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A book of the account that isn't on the device, fetched from the library screen: a tap on it, or
 * its menu's Download, fetches its file from the cloud stand-in; the host binds the services the
 * app asks for and runs the download admin's jobs. The device is a phone's size, on which the
 * library's list has room to show the book's row (as the shown rows do, it follows the download's state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJobTest.Jobs.class, qualifiers = "w411dp-h891dp")
public class LibraryDownloadTest {

    /**
     * Both books come from the same sync; the helpers without an EAN argument act on EAN.
     */
    private static final String EAN = "9780000000401";
    private static final String SECOND = "9780000000402";

    /**
     * Each test gets fresh instances from start(), and stop() releases those that were created.
     */
    private ShopAccount account;
    private Application app;
    private SyncManager manager;
    private ServiceController<CloudService> cloudService;
    private DownloadAdminService admin;
    private MainActivity library;

    /** The account's book, synced from the cloud, in the library screen as the app starts it. */
    @Before
    public void start() throws Exception {
        account = new ShopAccount();
        app = account.app;
        // Both books are posted to the account before the sync manager starts, so the first sync
        // delivers them together.
        account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder()
                .addItems(LibrarySyncTest.book(EAN, 401, "Winter Tales", "Young"))
                .addItems(LibrarySyncTest.book(SECOND, 402, "Summer Tales", "Young")).build().toByteString());
        manager = LibrarySyncTest.startSyncManager(app);
        manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        await(() -> libraryFile() != null); // the book's row, its file still to come
        // The job list is a static field shared by every test, so it is emptied to keep earlier
        // tests' jobs from running here.
        DownloadJobTest.Jobs.work.clear();
        // Registers 100000 total, free and available blocks for the data directory with the StatFs
        // shadow.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        DownloadService downloads = Robolectric.buildService(DownloadService.class).create().get();
        Intent bind = new Intent(app, DownloadService.class);
        // Robolectric does not start services on bindService; this maps the DownloadService intent
        // to the created service's binder so the app's bind to it connects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloads.onBind(bind));
        library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        cloudService = Robolectric.buildService(CloudService.class).create();
        // Matching by class-name prefix also catches inner and anonymous classes of
        // CloudApplication, which is how its connections are recognised.
        await(() -> Arrays.stream(shadowOf(app).getBoundServiceConnections().toArray(new ServiceConnection[0]))
                .anyMatch(c -> c.getClass().getName().startsWith(CloudApplication.class.getName())));
        // Robolectric does not deliver these connections itself, so each one is handed the
        // CloudService binder directly.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections().toArray(new ServiceConnection[0])) {
            if (connection.getClass().getName().startsWith(CloudApplication.class.getName())) {
                connection.onServiceConnected(new ComponentName(app, CloudService.class), cloudService.get().onBind(new Intent()));
            }
        }
        // The admin's jobs are not run here; each test runs them explicitly after starting a
        // download.
        admin = Robolectric.buildService(DownloadAdminService.class).create().get();
        await(() -> row(library.getWindow().getDecorView()) != null);
        // A DOWNLOAD badge on the row confirms the book starts out with no file on the device.
        assertEquals(BadgeType.DOWNLOAD, badge());
    }

    @After
    public void stop() throws Exception {
        // Each field may still be null if start() failed partway, so every step checks its field
        // first.
        if (cloudService != null) {
            cloudService.destroy();
        }
        if (manager != null) {
            // Waits for the sync to finish so it cannot run on into the next test.
            LibrarySyncTest.awaitSyncDone(manager);
        }
        if (account != null) {
            account.stop();
        }
    }

    @Test
    public void aTapOnABookNotOnTheDeviceFetchesItsFile() throws Exception {
        byte[] file = "PK winter".getBytes();
        // The server now answers this EAN with these bytes, which the assertion below compares
        // against the stored file.
        account.server.addProduct(ProductV2.newBuilder().setEan(EAN).build(), file);
        tap(row(library.getWindow().getDecorView()));
        // The tap only queues the download; running the admin's jobs for this EAN performs it.
        DownloadJobTest.runJobs(admin, EAN);
        assertArrayEquals(file, Files.readAllBytes(new File(libraryFile()).toPath()));
        // The badge hides (badge() returns null) once the row reflects the finished download.
        await(() -> badge() == null);
    }

    @Test
    public void theMenusDownloadFetchesTheBooksFile() throws Exception {
        byte[] file = "PK winter".getBytes();
        account.server.addProduct(ProductV2.newBuilder().setEan(EAN).build(), file);
        // Long-presses the row to open its menu, then picks the entry labelled with the download
        // string.
        LibraryManageTest.choose(LibraryManageTest.longPress(row(library.getWindow().getDecorView())), StringResources.btn_download);
        DownloadJobTest.runJobs(admin, EAN);
        assertArrayEquals(file, Files.readAllBytes(new File(libraryFile()).toPath()));
        await(() -> badge() == null);
    }

    @Test
    public void aFileTheCloudLacksEndsInTheFailureMessage() throws Exception {
        // A null file makes the server know the product but have no content for it.
        account.server.addProduct(ProductV2.newBuilder().setEan(EAN).build(), null);
        tap(row(library.getWindow().getDecorView()));
        DownloadJobTest.runJobs(admin, EAN);
        // Started activities without a "message" extra are skipped; if none has one, dialog stays
        // null and the assertion fails against the expected text.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        while (dialog != null && !dialog.hasExtra("message")) {
            dialog = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(app.getString(StringResources.dialog_error_download_msg), dialog == null ? null : dialog.getStringExtra("message"));
    }

    @Test
    public void twoBooksDownloadedFromTheirRowsLandInTheAppsStorageOpenFromTheirRowsAndShowInRecent() throws Exception {
        for (String ean : new String[] {EAN, SECOND}) {
            // Builds a readable book in the cache dir with ReaderActivityTest.book, so the reader
            // can later open what is downloaded.
            File book = new File(app.getCacheDir(), ean);
            ReaderActivityTest.book(book, false);
            account.server.addProduct(ProductV2.newBuilder().setEan(ean).build(), Files.readAllBytes(book.toPath()));
            // The second book's row may not be bound yet, so the test waits for it before tapping.
            await(() -> row(library.getWindow().getDecorView(), ean) != null);
            tap(row(library.getWindow().getDecorView(), ean));
            DownloadJobTest.runJobs(admin, ean);
            // The stored path must lie under the app's files directory; the path itself is the
            // failure message.
            assertTrue(libraryFile(ean), libraryFile(ean).startsWith(app.getFilesDir().getPath() + "/"));
            assertTrue(new File(libraryFile(ean)).exists());
        }
        for (String ean : new String[] {EAN, SECOND}) {
            await(() -> badge(ean) == null);
            // the row takes a tap 3 s after the last that opened a book
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            tap(row(library.getWindow().getDecorView(), ean));
            Intent reader = null;
            // Polls for up to 30 s of wall time. Each empty poll advances the main looper 200 ms
            // and sleeps 100 ms so background work can progress. Activities other than the reader
            // are skipped.
            for (long end = System.nanoTime() + 30_000_000_000L; reader == null && System.nanoTime() < end; ) {
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                    Thread.sleep(100);
                } else if (started.getComponent() != null && ReaderActivity.class.getName().equals(started.getComponent().getClassName())) {
                    reader = started;
                }
            }
            assertNotNull(ean, reader);
            ActivityController<ReaderActivity> open = Robolectric.buildActivity(ReaderActivity.class, reader).setup();
            // The reader counts as open once it shows the first location of the built book.
            ReaderActivityTest.waitUntil(() -> "OPS/one.xhtml#0".equals(ReaderActivityTest.locationOnScreen(open.get())));
            // Tears the reader down before the next book is opened.
            open.pause().stop().destroy();
        }
        // the Recent tab lists both
        ((NookTabLayout) library.findViewById(tab_layout)).getTabAt(0).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, so "f0" is
        // the Recent tab's fragment.
        LibraryRecentViewModel recent = new ViewModelProvider(library.getSupportFragmentManager().findFragmentByTag("f0"))
                .get(LibraryRecentViewModel.class);
        // Only the first list of the Recent products is checked, and it must hold both EANs.
        await(() -> recent.getProducts().getValue() != null && recent.getProducts().getValue().get(0).stream()
                .map(ProductModel::getEan).collect(Collectors.toList()).containsAll(List.of(EAN, SECOND)));
    }

    /** The badge that the book's row shows on its cover, if any. */
    private Object badge() {
        return badge(EAN);
    }

    private Object badge(String ean) {
        View badge = row(library.getWindow().getDecorView(), ean).findViewById(ViewIds.action_badge);
        // The tag holds the BadgeType, as start() asserts, but only while the badge is visible; a
        // hidden badge counts as none.
        return badge.getVisibility() == View.VISIBLE ? badge.getTag() : null;
    }

    /** The book's file as the library holds it ("null" before it has one), or null while it holds no row of it. */
    private String libraryFile() {
        return libraryFile(EAN);
    }

    private String libraryFile(String ean) {
        try (Cursor c = app.getContentResolver().query(ProductUris.PRODUCTS_URI, new String[]{"_data"}, "ean=?",
                new String[]{ean}, null)) {
            // String.valueOf turns a null column into the text "null", so a row without a file
            // ("null") stays distinct from no row at all (null).
            return c.moveToFirst() ? String.valueOf(c.getString(0)) : null;
        }
    }

    /** A tap, as a finger lifts at once; the tap is confirmed once no second one follows. */
    static void tap(View row) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (5, 5), 50 ms apart, reach the row directly without going through the
        // window.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // A second of virtual time on the main looper lets the wait for a second tap run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The book's row, as the library's titles list shows it. */
    private static View row(View v) {
        return row(v, EAN);
    }

    /**
     * Depth-first search over the view tree for a bound ProductView2 whose product has this EAN.
     * Only the RecyclerView backed by LibraryProductAdapter is searched, and only its attached
     * children, so a row that is not laid out yields null. The phone-sized qualifier leaves room
     * for both rows.
     */
    private static View row(View v, String ean) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof LibraryProductAdapter) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = ((ViewGroup) v).getChildAt(i);
                if (row instanceof ProductView2 && ((ProductView2) row).getProduct() != null
                        && ean.equals(((ProductView2) row).getProduct().getEan())) {
                    return row;
                }
            }
        }
        // Other views, including the RecyclerView itself, are searched child by child, and the
        // first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), ean);
            if (found != null) return found;
        }
        return null;
    }
}
