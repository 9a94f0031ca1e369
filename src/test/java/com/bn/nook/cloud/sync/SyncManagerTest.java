/*
 * Runs bookmark and read-position sync end to end under Robolectric. Each test builds a fresh
 * account and app through ShopAccount, starts a sync manager for it, calls doSync or another
 * manager method directly, and checks the outcome in the bookmarks provider or in the app's
 * broadcasts. Network state is switched through Robolectric shadows, and the sync database is
 * rebuilt in an older layout to exercise its upgrade. Teardown waits until the manager's executor
 * is drained before stopping the account, so no queued sync work runs against a stopped app.
 */
package com.bn.nook.cloud.sync;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import app.annotations.BookmarkStorage;
import app.annotations.ReadingPointStorageImpl;
import app.provider.contract.BookmarksContract;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.ShopAccount;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sync as the cloud service starts it (SyncManager.createSyncManager, doSync) for a registered,
 * signed-up device, against the cloud stand-in on this machine: the device's changes go out, the
 * account's other devices' changes come in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /**
     * The one book every test here acts on; rows filters the bookmark provider by it.
     */
    private static final String EAN = "9780000000099";

    private ShopAccount account;
    private Application app;
    private SyncManager manager;

    /** A registered, signed-up, provisioned device with its primary profile, and its sync manager. */
    @Before
    public void start() throws Exception {
        account = new ShopAccount();
        app = account.app;
        // startSyncManager in LibrarySyncTest builds the manager for this app, and the tests drive
        // it by calling its methods rather than through broadcasts.
        manager = LibrarySyncTest.startSyncManager(app);
    }

    @After
    public void stop() throws Exception {
        // the sync's last requests end with the test (they would read this app's registry after it)
        if (manager != null) {
            // The cast relies on the manager's executor being a ThreadPoolExecutor; requiring both
            // no active thread and an empty queue also covers a task that is queued but not yet
            // picked up.
            ThreadPoolExecutor sync = (ThreadPoolExecutor) manager.executor;
            await(() -> sync.getActiveCount() == 0 && sync.getQueue().isEmpty());
        }
        if (account != null) {
            account.stop();
        }
    }

    private static void syncBookmarks(SyncManager manager) {
        // Both arguments are the protobuf enums' numbers, the form doSync takes; every call in
        // this class syncs the bookmark category as a user-initiated sync.
        manager.doSync(SyncGPB.SyncCategoryType.BOOKMARK.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
    }

    @Test
    public void aBookmarkMadeOnTheDeviceIsSentAndItsDeletionToo() throws Exception {
        // A local bookmark at position pos-a; after the sync its row must read sync_status 0.
        new BookmarkStorage(app).updateChapter(EAN, "pos-a", "words", "4", 1, 2, "model");
        syncBookmarks(manager);
        // The wait is needed because doSync returns before the executor has done the sync's work.
        await(() -> rows(" AND sync_status=0") == 1);

        // Deleting locally keeps the row, now with sync_status 3, so a sync can still send the
        // deletion; only that sync removes the row, which the final wait for zero rows checks.
        new BookmarkStorage(app).deleteChapter(EAN, "pos-a");
        assertEquals(1, rows(" AND sync_status=3"));
        syncBookmarks(manager);
        await(() -> rows("") == 0);
    }

    @Test
    public void aBookmarkMadeOnAnotherDeviceOfTheAccountArrives() throws Exception {
        // the account's other device adds a bookmark
        SyncGPB.SyncItem bookmark = SyncGPB.SyncItem.newBuilder().setLuid("9").setAction(SyncGPB.SyncAction.ADD)
                .setCategoryType(SyncGPB.SyncCategoryType.BOOKMARK).setProfileId(1)
                .setData(SyncGPB.BookMarkV1.newBuilder().setEan(EAN).setStartAbsRmsdk("pos-other")
                        .setSnippet("from the tablet").setPageNumber("12").build().toByteString()).build();
        // Posts a sync request as another device of the same account, an ADD with luid 9 for
        // profile 1, so this device's next sync has a server-side change to pull.
        assertFalse(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder().addItems(bookmark).build().toByteString())
                .hasError());

        syncBookmarks(manager);
        BookmarkStorage store = new BookmarkStorage(app);
        // The pulled bookmark lands in local storage asynchronously; its start position comes back
        // as getPosition and its snippet as getTitle.
        await(() -> store.getChapters(EAN).size() == 1);
        assertEquals("pos-other", store.getChapters(EAN).get(0).getPosition());
        assertEquals("from the tablet", store.getChapters(EAN).get(0).getTitle());
    }

    @Test
    public void aFinishedSyncNoLongerCountsAsRunning() throws Exception {
        new BookmarkStorage(app).updateChapter(EAN, "pos-a", "words", "4", 1, 2, "model");
        syncBookmarks(manager);
        await(() -> rows(" AND sync_status=0") == 1);
        // Checked after the row has synced, so isSyncing must drop back to false once the work
        // ends rather than stay set.
        await(() -> !manager.isSyncing());
    }

    @Test
    public void aReplaceOfTheAbcCategoryLeavesLaterSyncsWorking() throws Exception {
        // the category that the replace-category broadcast names by default
        manager.doReplaceCategory(SyncGPB.SyncCategoryType.ABC);
        // After the category replace, an ordinary bookmark sync must still send and mark a new
        // bookmark.
        new BookmarkStorage(app).updateChapter(EAN, "pos-a", "words", "4", 1, 2, "model");
        syncBookmarks(manager);
        await(() -> rows(" AND sync_status=0") == 1);
    }

    @Test
    public void aSyncRunsOnAMeteredNetworkWhenTheAppIsExemptFromDataSaver() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network becomes a connected mobile one, and the next line marks the app as
        // whitelisted from background data restriction, so the sync must still go ahead on this
        // link.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
        new BookmarkStorage(app).updateChapter(EAN, "pos-a", "words", "4", 1, 2, "model");
        syncBookmarks(manager);
        await(() -> rows(" AND sync_status=0") == 1);
    }

    @Test
    public void booksThatASyncBringsDownloadOnTheirOwnOverWifi() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Only the preference is checked here: with Wi-Fi connected, auto-download reads as
        // enabled for profile id 1.
        assertTrue(SyncPrefs.isAutoDownloadEnabled(app, 1));
    }

    @Test
    public void aSyncDatabaseOfAnOlderVersionTakesProfilesOnceUpgraded() throws Exception {
        // The first sync must finish before its database is closed and replaced underneath it.
        LibrarySyncTest.awaitSyncDone(manager);
        manager.dbAdapter.close();
        File file = com.bn.nook.app.NookApplication.getMainContext().getDatabasePath("syncDB.db");
        // Removes the current sync database so the next open finds the file built below instead.
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The older layout has categoryinfo and eight per-category tables, and no profile table.
        old.execSQL("create table categoryinfo (_id integer primary key autoincrement, catid integer unique, anchor long)");
        for (String table : new String[] {"product", "bookmark", "readposition", "annotation", "recommend", "socialfeed", "lendrequest", "contact"}) {
            old.execSQL("create table " + table + " (_id integer primary key autoincrement, luid text not null, guid text not null, modtime long)");
        }
        // The stored version 5 is what the adapter sees on open, so it treats the file as an
        // existing older database rather than a new one.
        old.setVersion(5);
        old.close();
        // Reopening the adapter is what brings the file up to date; the upsert into USERPROFILES
        // below succeeds only if that step created the profile table.
        manager.dbAdapter.open();
        // The profile table was made for a new file only (no such table).
        assertTrue(manager.dbAdapter.upsertItem(SyncGPB.SyncCategoryType.USERPROFILES, "1", "g1", 1L));
    }

    @Test
    public void aReadPositionAskedForOfflineFailsForItsBook() throws Exception {
        // A stored read position for the book, so doGetReadPosition has a book to ask about.
        ReadingPointStorageImpl.saveToSyncReadingPosition(app, EAN, 0, "pos-a", 10, 1L, 1, false, 1, "model");
        // Called so that NookSystemUtils holds its static connectivityManager, which the next line
        // reads by reflection.
        NookSystemUtils.isNetworkConnected();
        ConnectivityManager connectivity = ReflectionHelpers.getStaticField(NookSystemUtils.class, "connectivityManager");
        // The current capabilities are saved so the finally block can restore them.
        NetworkCapabilities online = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        // With null capabilities the active network appears offline to code that checks them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        String done = "com.bn.nook.intent.action.do.get.readposition.done";
        try {
            manager.doGetReadPosition(EAN, 0, 0);
            // The done broadcast is sent for the failed request too, and its arrival marks the end
            // of the request.
            await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> done.equals(sent.getAction())));
        } finally {
            // the cached manager outlives this test
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
            // The manager and this static retry queue carry over into later tests, so requests
            // left for retry are dropped here.
            SyncManager.RetryWorker.requestQueue.clear();
        }
        // The done broadcast names the book whose request failed in its ean extra.
        assertEquals(EAN, shadowOf(app).getBroadcastIntents().stream().filter(sent -> done.equals(sent.getAction())).findFirst()
                .get().getStringExtra("com.bn.intent.extra.getreadposition.ean"));
        // and its request's entry is gone
        assertFalse(manager.requestInfoMap.values().stream().anyMatch(info -> EAN.equals(((SyncManager.RequestInfo) info).ean)));
    }

    /** The book's bookmark rows in any sync state, or in the one the condition names. */
    private int rows(String condition) {
        // The condition is appended straight after ean=?, so it must be empty or start with AND;
        // with an empty condition every row of the book counts.
        try (Cursor c = app.getContentResolver().query(BookmarksContract.syncInUri, null, "ean=?" + condition,
                new String[]{EAN}, null)) {
            return c.getCount();
        }
    }
}
