package com.bn.nook.util;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import app.resources4.ViewIds;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.sync.LibrarySyncTest;
import com.bn.nook.cloud.sync.SyncManager;
import com.bn.nook.downloads.admin.DownloadJobTest;
import com.bn.nook.widget.NookJsInterface;
import com.bn.nook.widget.NookWebView;
import com.lorvoro.lib.search.SearchActivity;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.filterbar.ResultsV2ActivityTest;
import com.lorvoro.lib.shop.receiver.ShopReceiver;

import contracts.SearchCacheContract;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Work that the app queues to its job services as a user's job goes on, run as the platform's job
 * scheduler runs it: each queued item handed to a new instance of the service it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJobTest.Jobs.class)
public class QueuedWorkTest {

    @Before
    public void clearJobs() {
        DownloadJobTest.Jobs.work.clear();
    }

    /**
     * Runs, in turn, each item queued to the service, once at least one is queued and the broadcasts
     * sent so far (which queue them) are delivered.
     */
    static void runQueued(Class<? extends JobIntentService> service) throws Exception {
        Intent named = new Intent(RuntimeEnvironment.getApplication(), service);
        await(() -> DownloadJobTest.Jobs.work.stream().anyMatch(w -> named.filterEquals(w)));
        shadowOf(Looper.getMainLooper()).idle();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent work : DownloadJobTest.Jobs.work) {
            if (named.filterEquals(work)) {
                DownloadJobTest.Jobs.work.remove(work);
                onHandleWork.invoke(Robolectric.buildService(service).create().get(), work);
            }
        }
    }

    @Test
    public void aBookThatALibrarySyncBringsIsInTheLockerThatTheShopsPageAsksAbout() throws Exception {
        ShopAccount account = new ShopAccount();
        SyncManager manager = LibrarySyncTest.startSyncManager(account.app);
        try {
            NookJsInterface page = (NookJsInterface) shadowOf(new NookWebView(account.app, null)).getJavascriptInterface("Nook");
            assertFalse(page.isProductInLocker("9780000000501"));
            // the account's other device syncs a book; this one's library sync fetches it
            assertFalse(account.post("sync", 5, SyncGPB.SyncRequestV1.newBuilder()
                    .addItems(LibrarySyncTest.book("9780000000501", 501, "Winter Tales", "Young")).build().toByteString()).hasError());
            manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());

            // the sync's end queues the locker cache's refresh
            LibrarySyncTest.awaitSyncDone(manager);
            runQueued(LockerEanCache.LockerEanCacheService.class);
            await(() -> page.isProductInLocker("9780000000501"));
        } finally {
            LibrarySyncTest.awaitSyncDone(manager);
            account.stop();
        }
    }

    /** The clear button of the search screen's list of recent searches, once it lists them. */
    private static View clearRecentSearches(SearchActivity search) throws Exception {
        AtomicReference<View> clear = new AtomicReference<>();
        await(() -> {
            ExpandableListView list = search.findViewById(ViewIds.suggestion_list);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1800);
            for (int i = 0; i < list.getChildCount(); i++) {
                View group = list.getChildAt(i);
                if (group.findViewById(ViewIds.group_label) != null && group.findViewById(ViewIds.clear_btn) != null) {
                    clear.set(group.findViewById(ViewIds.clear_btn));
                }
            }
            return clear.get() != null;
        });
        return clear.get();
    }

    private static int cachedSearchResults(ShopAccount account) {
        try (Cursor c = account.app.getContentResolver().query(SearchCacheContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void clearingTheRecentSearchesDropsTheShopsRememberedResults() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000601").addTitles("The Quiet Shore")
                    .setProductTypeValue(1).setIsCompatible(true).build(), null);
            RecyclerView found = ResultsV2ActivityTest.search(account, "shore").findViewById(ViewIds.recycler_view);
            await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() > 0);
            assertTrue(cachedSearchResults(account) > 0);

            // the search screen lists the search among the recent ones; its clear button clears them
            clearRecentSearches(Robolectric.buildActivity(SearchActivity.class).setup().get()).performClick();
            runQueued(ShopReceiver.MyIntentService.class);
            assertEquals(0, cachedSearchResults(account));
        } finally {
            account.stop();
        }
    }
}
