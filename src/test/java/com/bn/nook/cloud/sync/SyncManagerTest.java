package com.bn.nook.cloud.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import app.annotations.BookmarkStorage;
import app.entitlements.ProfileUris;
import app.provider.contract.BookmarksContract;
import auth.AuthResponse;
import auth.AuthenticationManager;
import cloudserver.CloudServer;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.envelope.Envelope;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.app.DeviceManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sync as the cloud service starts it (SyncManager.createSyncManager, doSync) for a registered,
 * signed-up device, against the cloud stand-in on this machine: the device's changes go out, the
 * account's other devices' changes come in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private static final String EAN = "9780000000099";

    private CloudServer server;
    private Application app;
    private SyncManager manager;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ShopAccount.startCloud(app);
    }

    @After
    public void stop() throws Exception {
        // the sync's last requests end with the test (they would read this app's registry after it)
        if (manager != null) {
            ThreadPoolExecutor sync = (ThreadPoolExecutor) manager.executor;
            await(() -> sync.getActiveCount() == 0 && sync.getQueue().isEmpty());
        }
        server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A registered, signed-up, provisioned device with its primary profile, and its sync manager. */
    private void readyDevice() throws Exception {
        AuthenticationManager auth = AuthenticationManager.create(app);
        auth.setEndpoint("US");
        AtomicReference<AuthResponse> registered = new AtomicReference<>();
        auth.register(registered::set);
        await(() -> registered.get() != null);
        assertTrue(registered.get().toString(), registered.get().isSuccess());
        AtomicReference<AuthResponse> created = new AtomicReference<>();
        auth.login(created::set, "Ann", "Lee", "ann@example.org", "secret", 1, "blue");
        await(() -> created.get() != null);
        assertTrue(created.get().isSuccess());
        NookSystemUtils.setDeviceProvisioned(app, true);
        ContentValues primary = new ContentValues();
        primary.put("luid", "1");
        primary.put("profileId", 1L);
        primary.put("type", 0);
        primary.put("firstName", "Ann");
        primary.put("userid", 0);
        app.getContentResolver().insert(ProfileUris.CLIENT_URI, primary);

        manager = LibrarySyncTest.startSyncManager(app);
    }

    private static void syncBookmarks(SyncManager manager) {
        manager.doSync(SyncGPB.SyncCategoryType.BOOKMARK.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
    }

    @Test
    public void aBookmarkMadeOnTheDeviceIsSentAndItsDeletionToo() throws Exception {
        readyDevice();
        new BookmarkStorage(app).updateChapter(EAN, "pos-a", "words", "4", 1, 2, "model");
        syncBookmarks(manager);
        await(() -> rows(" AND sync_status=0") == 1);

        new BookmarkStorage(app).deleteChapter(EAN, "pos-a");
        assertEquals(1, rows(" AND sync_status=3"));
        syncBookmarks(manager);
        await(() -> rows("") == 0);
    }

    @Test
    public void aBookmarkMadeOnAnotherDeviceOfTheAccountArrives() throws Exception {
        readyDevice();
        // the account's other device adds a bookmark (with the credentials this device holds)
        Envelope.AuthRequestV1 auth = Envelope.AuthRequestV1.newBuilder()
                .setDeviceCheck(Envelope.DeviceCheckV1.newBuilder().setDeviceId("other")
                        .setToken(DeviceManager.getAuthToken(app)))
                .setAccountCheck(Envelope.AccountCheckV1.newBuilder().setProfileId(1)
                        .setAccountId(Long.parseLong(DeviceManager.getValue(app, "com.bn.authentication.acctmgr.user.accountid")))
                        .setToken(DeviceManager.getUserAuthToken(app))).build();
        SyncGPB.SyncItem bookmark = SyncGPB.SyncItem.newBuilder().setLuid("9").setAction(SyncGPB.SyncAction.ADD)
                .setCategoryType(SyncGPB.SyncCategoryType.BOOKMARK).setProfileId(1)
                .setData(SyncGPB.BookMarkV1.newBuilder().setEan(EAN).setStartAbsRmsdk("pos-other")
                        .setSnippet("from the tablet").setPageNumber("12").build().toByteString()).build();
        byte[] body = Envelope.EnvelopeRequestV1.newBuilder().setCommand("sync").setVersion(5).setAuth(auth)
                .setPayload(SyncGPB.SyncRequestV1.newBuilder().addItems(bookmark).build().toByteString())
                .build().toByteArray();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        assertFalse(Envelope.EnvelopeResponseV1.parseFrom(connection.getInputStream()).hasError());

        syncBookmarks(manager);
        BookmarkStorage store = new BookmarkStorage(app);
        await(() -> store.getChapters(EAN).size() == 1);
        assertEquals("pos-other", store.getChapters(EAN).get(0).getPosition());
        assertEquals("from the tablet", store.getChapters(EAN).get(0).getTitle());
    }

    /** The book's bookmark rows in any sync state, or in the one the condition names. */
    private int rows(String condition) {
        try (Cursor c = app.getContentResolver().query(BookmarksContract.syncInUri, null, "ean=?" + condition,
                new String[]{EAN}, null)) {
            return c.getCount();
        }
    }
}
