/*
 * Runs book downloads through the download admin service against a local CloudServer. A
 * DOWNLOAD_REQUEST broadcast carries the server's file URL, the admin enqueues job work, and the
 * Jobs shadow records each enqueued intent so runJobs can hand the request, then the completion,
 * to onHandleWork itself. The download service is built and bound through Robolectric so the
 * admin's calls reach it. The tests check the file and library path after success, the failure
 * broadcast, dialog and empty path after a 404, release of a binding dropped before the service
 * answers, and zip extraction with temporary names.
 */
package com.bn.nook.downloads.admin;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;

import app.download.DownloadRequestHandler;
import app.resources4.StringResources;
import cloudserver.CloudServer;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.downloads.provider.DownloadService;
import entitlement.ProductUris;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * A download request, as the cloud service broadcasts it with the stand-in's delivery URL, runs
 * through the download admin's jobs (which this test runs as the platform's job scheduler would)
 * and the download service to the file on disk, or to the failure when the server has no file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJobTest.Jobs.class)
public class DownloadJobTest {

    /** The platform's job scheduler, keeping each queued job's work for the test to run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and copy-on-write because enqueue may run on other threads while the test's wait
         * reads the list; start clears it for each test.
         */
        public static final List<Intent> work = new CopyOnWriteArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded before the real enqueue, so the test can find every queued
            // job's work.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private CloudServer server;
    private Application app;
    private DownloadAdminService admin;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take a free port; url() then gives the address the requests use.
        server = new CloudServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        Jobs.work.clear();
        admin = Robolectric.buildService(DownloadAdminService.class).create().get();
        DownloadService downloads = Robolectric.buildService(DownloadService.class).create().get();
        Intent bind = new Intent(app, DownloadService.class);
        // Binding to DownloadService hands back the binder of the service built here, so the
        // admin's requests reach it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloads.onBind(bind));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Requests the book's file as the cloud service does, and runs the jobs that follow. */
    private Intent requestAndRunJobs(String ean) throws Exception {
        // The base URL is /files/ followed by the EAN, resolved against the server's root.
        app.sendBroadcast(new Intent("com.bn.nook.download.DOWNLOAD_REQUEST").setPackage(app.getPackageName())
                .putExtra("com.bn.nook.download.req_base_url", new URL(new URL(server.url()), "/files/" + ean).toString())
                .putExtra("com.bn.nook.download.req_ean", ean).putExtra("com.bn.nook.download.req_product_type", 1));
        return runJobs(admin, ean);
    }

    /** Runs the download admin's jobs as the platform would: the request, then the finished download's. */
    public static Intent runJobs(DownloadAdminService admin, String ean) throws InterruptedException {
        // The first job is the request itself, matched by its action and EAN.
        admin.onHandleWork(job(i -> "com.bn.nook.download.DOWNLOAD_REQUEST".equals(i.getAction())
                && ean.equals(i.getStringExtra("com.bn.nook.download.req_ean"))));
        // The second job is the finished download, recognised by its status extra; its enqueue
        // follows the first job's download.
        Intent completed = job(i -> i.hasExtra("com.bn.nook.download.downloading_status")
                && ean.equals(i.getStringExtra("com.bn.nook.download.downloaded_ean")));
        admin.onHandleWork(completed);
        return completed;
    }

    private static Intent job(Predicate<Intent> which) throws InterruptedException {
        await(() -> Jobs.work.stream().anyMatch(which));
        // await holds until a match is recorded, and the earliest recorded match is returned.
        return Jobs.work.stream().filter(which).findFirst().get();
    }

    /** The book's row in the library, as the account's sync leaves it before its file is fetched. */
    private void bookInTheLibrary(String ean) {
        // The product row must exist before the request so the finished download can record its
        // path there.
        ContentValues book = new ContentValues();
        book.put("ean", ean);
        book.put("title", "Winter Tales");
        book.put("product_type", 1);
        book.put("mainAuthorLastName", "Young");
        book.put("isSample", 0);
        book.put("publisher", "Publisher");
        book.put("date_published", 0L);
        book.put("date_added", 0L);
        book.put("locker_delivery_id", 0L);
        book.put("locker_status", 0);
        assertNotNull(app.getContentResolver().insert(ProductUris.LOCKER_PRODUCTS_URI, book));
    }

    private String libraryFile(String ean) {
        try (Cursor c = app.getContentResolver().query(ProductUris.PRODUCTS_URI, new String[]{"_data"}, "ean=?",
                new String[]{ean}, null)) {
            // Fails the test if the book has no library row.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void aBooksFileIsFetchedToDiskAndTheLibraryMarksIt() throws Exception {
        byte[] book = "PK book".getBytes();
        server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000301").build(), book);
        bookInTheLibrary("9780000000301");
        Intent completed = requestAndRunJobs("9780000000301");
        // The status is the HTTP code the server answered with.
        assertEquals(200, completed.getIntExtra("com.bn.nook.download.downloading_status", 0));
        String path = completed.getStringExtra("com.bn.nook.download.downloaded_file_path");
        assertArrayEquals(book, Files.readAllBytes(new File(path).toPath()));
        // The library's _data column holds the same path the completion intent reports.
        assertEquals(path, libraryFile("9780000000301"));
    }

    @Test
    public void aFileTheServerLacksEndsInTheFailureMessage() throws Exception {
        // With a null file the server answers 404 for this EAN.
        server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000302").build(), null);
        bookInTheLibrary("9780000000302");
        requestAndRunJobs("9780000000302");
        Intent failed = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.bn.nook.download.FAILED_DOWNLOAD".equals(i.getAction())).findFirst().get();
        assertEquals(404, failed.getIntExtra("com.bn.nook.download.FAILED_STATUS", 0));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(StringResources.dialog_error_download_msg), dialog.getStringExtra("message"));
        // A failed download records no file, so _data stays empty.
        assertEquals("", libraryFile("9780000000302"));
    }

    @Test
    public void anUnbindBeforeTheServiceAnswersReleasesTheBinding() throws Exception {
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // The list is copied on each check because bindings change on other threads while it is
        // read; a match is any connection class nested in DownloadRequestHandler.
        BooleanSupplier downloadsBound = () -> List.copyOf(bound).stream()
                .anyMatch(c -> c.getClass().getEnclosingClass() == DownloadRequestHandler.class);
        DownloadRequestHandler.getInstance().bindService2();
        // the service's answer waits on the main thread, which this test doesn't run
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds for the binding to appear.
        while (!downloadsBound.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(downloadsBound.getAsBoolean());
        // The unbind comes while the service's answer still waits on the main thread.
        DownloadRequestHandler.getInstance().unbindService2();
        end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds for the binding to be released.
        while (downloadsBound.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(downloadsBound.getAsBoolean());
    }

    @Test
    public void aCloudAssetUnpackedWithTempNamesGivesEveryFileItsName() throws Exception {
        File dir = Files.createTempDirectory("asset").toFile();
        File zip = new File(dir, "asset.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"guide.html", "style.css"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        // With the flag set, extraction goes through temporary names; each entry must still end up
        // under its own name with its own bytes.
        String unpacked = DownloadUtility.extractFolioBook(zip.getPath(), new File(dir, "out").getPath(), true);
        assertArrayEquals("guide.html".getBytes(), Files.readAllBytes(new File(unpacked, "guide.html").toPath()));
        assertArrayEquals("style.css".getBytes(), Files.readAllBytes(new File(unpacked, "style.css").toPath()));
    }
}
