/*
 * End-to-end Robolectric tests of the library sync. Before each test a ShopAccount supplies a
 * signed-up, provisioned device and the cloud server it talks to. startSyncManager connects the
 * app's cloud request client and builds the SyncManager, and the tests post sync requests as
 * another device of the account before running doSync. They poll the providers until the
 * entitlements arrive, then drive the library activity, the home-screen widgets, the archive and a
 * download over that data. stop drains the sync executor before stopping the account;
 * startSyncManager is also used by the sign-up profile test.
 */
package com.bn.nook.cloud.sync;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.devicecontent.EntitlementSyncAdapter;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.envelope.Envelope;
import com.bn.gpb.productinfo.ProductInfo.ContributorV1;
import com.bn.gpb.productinfo.v2.ProductInfo.LibraryProductV2;
import com.bn.gpb.productinfo.v2.ProductInfo.ProductV2;
import com.bn.gpb.sync.SyncGPB;
import com.bn.gpb.sync.v2.SyncGPB.LibraryItemStateV2;
import com.bn.gpb.sync.v2.SyncGPB.LibraryItemV2;
import com.bn.gpb.sync.v2.SyncGPB.LibraryV2;
import com.bn.nook.cloud.CloudApplication;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.downloads.admin.DownloadAdminService;
import com.bn.nook.downloads.admin.DownloadJobTest;
import com.bn.nook.downloads.provider.DownloadService;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.home.widget.ActiveShelfWidgetProvider;
import com.lorvoro.home.widget.ResultRemoteViewsFactory;
import com.lorvoro.home.widget.activeshelf.ActiveShelfWidgetService;
import com.lorvoro.home.widget.currently.CurrentlyReadingWidgetProvider;
import com.lorvoro.home.widget.purchase.RecentPurchaseWidgetProvider;
import com.lorvoro.home.widget.purchase.RecentPurchaseWidgetService;
import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;
import library.adapter.LibraryProductAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Books of the account reach the library through the device's sync, as the cloud service starts it
 * (SyncManager.createSyncManager, doSync), against the cloud stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJobTest.Jobs.class)
public class LibrarySyncTest {

    /**
     * The eans of the two books the tests sync; entitlements() counts rows for only these two.
     */
    static final String FIRST = "9780000000201";
    static final String SECOND = "9780000000202";

    /**
     * Created in start and stopped in stop; it gives the tests the app, the cloud server
     * (addProduct) and post for requests as the account's other devices.
     */
    private ShopAccount account;
    private Application app;
    /**
     * Built for each test by startSyncManager; stop waits for its executor to drain before the
     * account is stopped.
     */
    private SyncManager manager;
    /**
     * Set only when a test binds services for a download; stop destroys it then, and it stays null
     * in the other tests.
     */
    private ServiceController<CloudService> cloudService;

    /** A registered, signed-up, provisioned device with its primary profile, and its sync manager. */
    @Before
    public void start() throws Exception {
        account = new ShopAccount();
        app = account.app;
        // startSyncManager returns only after both the client connection and the manager exist, so
        // a test can call doSync at once.
        manager = startSyncManager(app);
    }

    @After
    public void stop() throws Exception {
        // The service goes first, then the sync is drained, and only then is the account stopped,
        // so no queued sync request runs against a stopped account.
        if (cloudService != null) {
            cloudService.destroy();
        }
        if (manager != null) {
            awaitSyncDone(manager);
        }
        if (account != null) {
            account.stop();
        }
    }

    /** Waits until the sync manager has run every request it was given (a sync left running writes to the next test's databases). */
    public static void awaitSyncDone(SyncManager manager) throws InterruptedException {
        // The cast requires the manager's executor to be a ThreadPoolExecutor; any other executor
        // type makes this throw ClassCastException.
        ThreadPoolExecutor sync = (ThreadPoolExecutor) manager.executor;
        // Idle means no thread is running a task and nothing is queued; checking only the active
        // count would pass in the gap before a queued request starts.
        await(() -> sync.getActiveCount() == 0 && sync.getQueue().isEmpty());
    }

    /** The app's sync manager over its connection to the cloud request service, as the cloud service makes it. */
    public static SyncManager startSyncManager(Application app) throws Exception {
        // The listener receives the client in a callback, and this atomic reference carries it
        // back to the polling thread.
        AtomicReference<BnCloudRequestClient> client = new AtomicReference<>();
        BnCloudRequestClient.connect(app, new BnCloudRequestClient.ServiceListener() {
            @Override
            public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient connected) {
                client.set(connected);
            }

            @Override
            public void onServiceDisconnectedBnCloudRequestSvc() {
            }
        });
        // Polls until the connection callback has stored the client, which createSyncManager
        // needs.
        await(() -> client.get() != null);
        AtomicReference<SyncManager> made = new AtomicReference<>();
        // createSyncManager runs on a separate thread while the test thread, which Robolectric
        // treats as the main thread, only polls for its result.
        new Thread(() -> made.set(SyncManager.createSyncManager(app, client.get()))).start();
        await(() -> made.get() != null);
        return made.get();
    }

    /** A book of the account, as the shop's purchase puts it in the account's library. */
    public static SyncGPB.SyncItem book(String ean, long deliveryId, String title, String author) {
        // The product carries what the library and the widgets show: one title, an Author
        // contributor, a publisher, and product type 1 with its format and subtype codes.
        LibraryProductV2 product = LibraryProductV2.newBuilder().setEan(ean).setProductTypeValue(1)
                .setFormatCode("EP").setProductSubTypeCode("E1").addTitles(title).setPublisher("Publisher")
                .addContributors(ContributorV1.newBuilder().setFirstName("A.").setLastName(author).setRole("Author"))
                .build();
        // Profile 1 is set as the library's default and again on the sync item below, which
        // matches the profileId=1 filter in entitlements().
        LibraryV2 library = LibraryV2.newBuilder().setDefaultProfileId(1)
                .setLibrary(LibraryItemV2.newBuilder().setProductEan(ean).setDeliveryId(deliveryId)
                        .setDateAdded(System.currentTimeMillis()).setItem(product))
                .setState(LibraryItemStateV2.newBuilder().setEan(ean).setDeliveryId(deliveryId)
                        .setIsDownloadable(true).setStatus(SyncGPB.DisplaytStatus.ACTIVE))
                .build();
        // The luid is the ean itself and the action is ADD in the LIBRARYOBJECT category; the
        // library message travels serialized in the item's data, which cloudStatus parses back.
        return SyncGPB.SyncItem.newBuilder().setLuid(ean).setAction(SyncGPB.SyncAction.ADD)
                .setCategoryType(SyncGPB.SyncCategoryType.LIBRARYOBJECT).setProfileId(1)
                .setData(library.toByteString()).build();
    }

    /**
     * Counts entitlement rows for FIRST and SECOND under profile 1, so the result ranges from 0 to
     * 2; tests poll it to tell that a sync has written them.
     */
    private int entitlements() {
        try (Cursor c = app.getContentResolver().query(ClientEntitlementUris.EXTERNAL_CONTENT_URI, null,
                "ean IN (?,?) AND profileId=1", new String[]{FIRST, SECOND}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void twoBooksOfTheAccountReachTheLibraryAndStay() throws Exception {
        // the account's other device syncs two books
        assertFalse(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder().addItems(book(FIRST, 201, "Winter Tales", "Young"))
                .addItems(book(SECOND, 202, "Autumn Songs", "Zimmer")).build().toByteString()).hasError());
        // Category and sync type are passed as their protobuf numbers; the test does not rely on
        // doSync finishing and polls the provider until both entitlements are written.
        manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        await(() -> entitlements() == 2);

        com.lorvoro.lib.library.MainActivity library = Robolectric.buildActivity(com.lorvoro.lib.library.MainActivity.class,
                new android.content.Intent(app, com.lorvoro.lib.library.MainActivity.class)).setup().get();
        // The library's pages are set up on the main thread once its lists are loaded in the background.
        for (long end = System.currentTimeMillis() + 30000; titles(library.getWindow().getDecorView()) != 2 && System.currentTimeMillis() < end; ) {
            // Each round runs main-looper tasks due within 200 ms, then sleeps so background loads
            // can post; after 30 s the loop gives up and the assertion below reports the count it
            // reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // titles returns -1 until a library list adapter exists, so this fails both when no list
        // shows and when the list shows another count.
        assertEquals(2, titles(library.getWindow().getDecorView()));
        // Opening the library leaves both synced entitlements in place.
        assertEquals(2, entitlements());

        // The home-screen widgets, placed as a launcher places them: the recent purchases and the
        // active shelf list both books (the host asks each widget's service for its items) and the
        // reading widget counts them.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The platform drops a widget update for the invalid id 0, which the flipper widgets send
        // as they handle an update; the shadow looks every id up.
        widgets.putWidgetInfo(0, new AppWidgetProviderInfo());
        // createWidget returns the new widget's id, and the factory below is tied to it through
        // EXTRA_APPWIDGET_ID.
        int purchases = widgets.createWidget(RecentPurchaseWidgetProvider.class, LayoutRes2.recent_purchase);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(RecentPurchaseWidgetService.class)
                .create().get().onGetViewFactory(new android.content.Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, purchases));
        // onCreate and then onDataSetChanged, the order in which a widget host calls them; the
        // items load asynchronously, hence the await on getItems.
        factory.onCreate();
        factory.onDataSetChanged();
        await(() -> ((ResultRemoteViewsFactory<?>) factory).getItems() != null && ((ResultRemoteViewsFactory<?>) factory).getItems().size() == 2);
        // The first page of the purchases view holds both books as image0 and image1; comparing
        // sets makes their order irrelevant.
        View page = factory.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals(Set.of("Winter Tales", "Autumn Songs"), Set.of(page.findViewById(ViewIds.image0).getContentDescription().toString(),
                page.findViewById(ViewIds.image1).getContentDescription().toString()));
        int shelf = widgets.createWidget(ActiveShelfWidgetProvider.class, LayoutRes2.activeshelf_layout);
        // Right after creation the active-shelf widget's own view shows its welcome text.
        assertEquals(View.VISIBLE, widgets.getViewFor(shelf).findViewById(ViewIds.welcome_text).getVisibility());
        // This factory reads the widget id from the literal "appWidgetId" extra, which is the
        // string value of EXTRA_APPWIDGET_ID used above.
        RemoteViewsService.RemoteViewsFactory shelfItems = Robolectric.buildService(ActiveShelfWidgetService.class)
                .create().get().onGetViewFactory(new android.content.Intent().putExtra("appWidgetId", shelf));
        shelfItems.onCreate();
        shelfItems.onDataSetChanged();
        await(() -> shelfItems.getCount() == 2);
        int reading = widgets.createWidget(CurrentlyReadingWidgetProvider.class, LayoutRes2.currently_reading);
        assertEquals("2 Titles", ((TextView) widgets.getViewFor(reading).findViewById(ViewIds.entitlement_count_text_view))
                .getText().toString());

        // The library's Download action (the book's menu item, for a book not on the device) fetches
        // its file; the host binds the services the app asks for and runs the download admin's jobs.
        byte[] file = "PK winter".getBytes();
        // The cloud server now serves these bytes as FIRST's file; the final assertion compares
        // the downloaded file with them byte for byte.
        account.server.addProduct(ProductV2.newBuilder().setEan(FIRST).build(), file);
        // ShadowStatFs reports 100000 total, free and available blocks for the data directory to
        // any StatFs query during the download.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The cloud and download services are bound before the Download action asks for them.
        DownloadAdminService admin = bindServices();
        // For a book whose file is not on the device, this open starts its download; runJobs then
        // runs the download admin's jobs for FIRST.
        library.getLibraryActions().openProductTitled(ProductUtils.getProductByEan(library, FIRST), null, true);
        DownloadJobTest.runJobs(admin, FIRST);
        try (Cursor c = app.getContentResolver().query(ProductUris.PRODUCTS_URI, new String[]{"_data"}, "ean=?",
                new String[]{FIRST}, null)) {
            assertTrue(c.moveToFirst());
            // The _data column holds the local path of the downloaded file, whose bytes must equal
            // those given to the server.
            assertArrayEquals(file, Files.readAllBytes(new File(c.getString(0)).toPath()));
        }
    }

    @Test
    public void twoDevicesOfTheAccountBothSyncAfterBothSignedIn() throws Exception {
        // the account's second device signs in after this one and syncs a book
        GpbAccount.RegisterAccountDeviceResponseV1 second = GpbAccount.RegisterAccountDeviceResponseV1.parseFrom(
                account.post("EndpointRegisterAccount", 1, GpbAccount.RegisterAccountDeviceRequestV1.newBuilder()
                        .setAccount(GpbCommons.AccountV1.newBuilder().setEmail("reader@example.org")).setPassword("secret1A")
                        .setDevice(GpbCommons.DeviceV1.newBuilder().setSerialNum("second")).build().toByteString()).getPayload());
        // The second device's auth envelope is built from its registration response: the first
        // partner token, the account id and token, and profile 1. Posting with it makes the
        // request come from that device.
        Envelope.AuthRequestV1 secondAuth = Envelope.AuthRequestV1.newBuilder()
                .setDeviceCheck(Envelope.DeviceCheckV1.newBuilder().setDeviceId("second").setToken(second.getPartnerToken(0).getToken()))
                .setAccountCheck(Envelope.AccountCheckV1.newBuilder().setAccountId(second.getAccount().getAccountid())
                        .setToken(second.getAccountToken().getToken()).setProfileId(1)).build();
        // The second device adds FIRST under its own auth after this device has signed in.
        assertFalse(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder().addItems(book(FIRST, 201, "Winter Tales", "Young"))
                .build().toByteString(), secondAuth).hasError());

        // this device, signed in first, still syncs and receives it; the second syncs again
        manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        // This device, which signed in first, still receives the book the other device synced.
        await(() -> entitlements() == 1);
        // An empty sync from the second device must still succeed, so both devices can sync while
        // both are signed in.
        assertFalse(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder().build().toByteString(), secondAuth).hasError());
    }

    @Test
    public void anEntitlementDeleteLeavesTheBookWhoseDeliveryIdItBegins() throws Exception {
        // Delivery ids 12 and 123 share the prefix 12, so the delete of delivery 12 below must
        // match only FIRST.
        assertFalse(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder().addItems(book(FIRST, 12, "Winter Tales", "Young"))
                .addItems(book(SECOND, 123, "Autumn Songs", "Zimmer")).build().toByteString()).hasError());
        manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        await(() -> entitlements() == 2);
        // Draining the executor first keeps a running sync from writing entitlements after the
        // delete.
        awaitSyncDone(manager);

        // the cloud's delete of delivery 12 reaches the entitlements
        ((EntitlementSyncAdapter) manager.getAdapter(SyncGPB.SyncCategoryType.ENTITLEMENT)).dispatchItems(3,
                List.of(SyncGPB.SyncItem.newBuilder().setLuid("12").setAction(SyncGPB.SyncAction.DELETE)
                        .setCategoryType(SyncGPB.SyncCategoryType.ENTITLEMENT).setProfileId(1).build()), false);
        // Exactly one remains: delivery 12's entitlement is gone and delivery 123's is kept. The
        // count is read without polling, so dispatchItems has finished its write before it
        // returns.
        assertEquals(1, entitlements());
    }

    /** The display status of the account's book at the stand-in, as the account's other device syncs it. */
    private SyncGPB.DisplaytStatus cloudStatus(String ean) throws Exception {
        // Lists the account's LIBRARYOBJECT items as another device would, with a sync request
        // that names the category and sends no items.
        SyncGPB.SyncResponseV1 listed = SyncGPB.SyncResponseV1.parseFrom(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder()
                .addCategory(SyncGPB.SyncCategory.newBuilder().setCategoryType(SyncGPB.SyncCategoryType.LIBRARYOBJECT))
                .build().toByteString()).getPayload());
        for (SyncGPB.SyncItem item : listed.getItemsList()) {
            // The luid is the ean, as book() sets it; the status is read from the LibraryV2
            // serialized in the item's data.
            if (ean.equals(item.getLuid())) {
                return LibraryV2.parseFrom(item.getData()).getState().getStatus();
            }
        }
        // null when the cloud lists no item for the ean; awaitCloudStatus then keeps polling.
        return null;
    }

    private int lockerStatus(String ean) {
        try (Cursor c = app.getContentResolver().query(ProductUris.PRODUCTS_URI, new String[]{"locker_status"}, "ean=?",
                new String[]{ean}, null)) {
            // -1 when no product row has the ean; otherwise the locker_status number, which the
            // tests compare with a display status value.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void aBookArchivedFromTheLibraryIsArchivedAtTheCloudListedAloneInTheArchiveAndBackAfterUnarchive() throws Exception {
        assertFalse(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder().addItems(book(FIRST, 201, "Winter Tales", "Young"))
                .addItems(book(SECOND, 202, "Autumn Songs", "Zimmer")).build().toByteString()).hasError());
        manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        await(() -> entitlements() == 2);
        com.lorvoro.lib.library.MainActivity library = Robolectric.buildActivity(com.lorvoro.lib.library.MainActivity.class,
                new android.content.Intent(app, com.lorvoro.lib.library.MainActivity.class)).setup().get();

        // archived as the book's Archive asks, then synced
        library.getLibraryActions().confirmArchive(ProductUtils.getProductByEan(library, FIRST));
        // Runs the main looper so that the confirmation dialog from confirmArchive is showing
        // before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((NookAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button confirms the archive here; the product's locker_status then becomes
        // the ARCHIVED number.
        await(() -> lockerStatus(FIRST) == SyncGPB.DisplaytStatus.ARCHIVED_VALUE);
        // A second doSync sends the local change to the cloud; the first one only brought the
        // books in.
        manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        awaitCloudStatus(FIRST, SyncGPB.DisplaytStatus.ARCHIVED);
        // Only FIRST changes: SECOND stays ACTIVE at the cloud.
        assertEquals(SyncGPB.DisplaytStatus.ACTIVE, cloudStatus(SECOND));

        // the archive lists it alone
        library.openArchive();
        // archived returns -1 until the archive page has a view with a list; 1 means FIRST is
        // listed alone.
        await(() -> archived(library) == 1);

        // unarchived from there, and synced
        library.getLibraryActions().unarchiveProduct(ProductUtils.getProductByEan(library, FIRST), null, false);
        // Unarchiving puts the locker status back to ACTIVE on the device, and the next sync
        // carries that to the cloud.
        await(() -> lockerStatus(FIRST) == SyncGPB.DisplaytStatus.ACTIVE_VALUE);
        manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        awaitCloudStatus(FIRST, SyncGPB.DisplaytStatus.ACTIVE);
    }

    private void awaitCloudStatus(String ean, SyncGPB.DisplaytStatus status) throws Exception {
        // The condition passed to await cannot throw checked exceptions, so a failed post or parse
        // is rethrown unchecked and ends the wait with an error.
        await(() -> {
            try {
                return cloudStatus(ean) == status;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The count of the archive's titles list, once it shows. */
    private static int archived(com.lorvoro.lib.library.MainActivity library) {
        // Looks among the activity's fragments for the archive page, and skips it while its view
        // does not yet exist.
        for (androidx.fragment.app.Fragment page : library.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.lorvoro.lib.library.stack.LibraryArchiveFragment && page.getView() != null) {
                return titles(page.getView());
            }
        }
        // -1 while no archive page with a view exists, so the await keeps polling.
        return -1;
    }

    /** The host binds the cloud and download services that the app asks for. */
    private DownloadAdminService bindServices() throws Exception {
        // Creating the cloud service lets the app bind to it; Robolectric records those binds, and
        // the loop below completes them by hand.
        cloudService = Robolectric.buildService(CloudService.class).create();
        CloudService cloud = cloudService.get();
        // Waits until the app has asked to bind at least one service.
        await(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        // The loop iterates over a copy of the recorded connections.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections().toArray(new ServiceConnection[0])) {
            // Only connections whose class names start with CloudApplication's name, as its nested
            // and anonymous classes' names do, receive the cloud service's binder.
            if (connection.getClass().getName().startsWith(CloudApplication.class.getName())) {
                connection.onServiceConnected(new ComponentName(app, CloudService.class), cloud.onBind(new android.content.Intent()));
            }
        }
        // The download service is created directly and its binder registered for this intent, so a
        // later bindService for DownloadService receives this binder.
        DownloadService downloads = Robolectric.buildService(DownloadService.class).create().get();
        Intent bind = new Intent(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloads.onBind(bind));
        // The admin service is created last and handed to runJobs by the download test.
        return Robolectric.buildService(DownloadAdminService.class).create().get();
    }

    /** The count of the library's titles list, once it shows. */
    private static int titles(View v) {
        // A RecyclerView backed by LibraryProductAdapter is the titles list, and its data item
        // count is the result.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof LibraryProductAdapter) {
            return ((LibraryProductAdapter) ((RecyclerView) v).getAdapter()).getDataItemCount();
        }
        // Walks the children depth-first; for a view that is not a ViewGroup, the loop condition
        // fails at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            int count = titles(((ViewGroup) v).getChildAt(i));
            // The first list found decides, so a count of 0 is a real answer; only -1 means that
            // no list was found.
            if (count >= 0) return count;
        }
        return -1;
    }
}
