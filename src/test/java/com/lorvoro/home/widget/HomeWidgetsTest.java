package com.lorvoro.home.widget;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.entitlements.Entitlements;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.sync.LibrarySyncTest;
import com.bn.nook.cloud.sync.SyncManager;
import com.bn.nook.downloads.instant.InstantDownloadService;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReadingStatusStore;
import com.bn.nook.widget.HorizontalListView2;
import com.lorvoro.app.SideloadDocumentRedirectActivityTest;
import com.lorvoro.home.widget.currently.CurrentlyReadingWidgetProvider;
import com.lorvoro.home.widget.currently.CurrentlyReadingWidgetService;
import com.lorvoro.home.widget.shortcut.LastReadWidgetProvider;
import com.lorvoro.home.widget.shortcut.NookShortcutWidgetProvider;
import com.lorvoro.home.widget.shortcut.ShortcutWidgetConfigure;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.productdetails.ProductDetailsActivity;

import entitlement.ProductUris;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen's book and shop widgets, placed as a launcher places them, over the three
 * downloaded books of a signed-in reader; taps are delivered as the system delivers a widget's
 * pending intents.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopAccount account;
    private Application app;
    private ShadowAppWidgetManager widgets;
    private SyncManager manager;

    @Before
    public void start() throws Exception {
        account = new ShopAccount();
        app = account.app;
        // The account's three books reach the library by the device's sync (its first, which
        // completes the initial sync), and their files as their download leaves them.
        String[] titles = {"Winter Tales", "Autumn Songs", "Spring Notes"};
        SyncGPB.SyncRequestV1.Builder books = SyncGPB.SyncRequestV1.newBuilder();
        for (int i = 0; i < titles.length; i++) {
            books.addItems(LibrarySyncTest.book("978000000030" + i, 300 + i, titles[i], "Author"));
        }
        assertFalse(account.post("sync", 5, books.build().toByteString()).hasError());
        manager = LibrarySyncTest.startSyncManager(app);
        manager.doSync(SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        // The initial-sync flag is read once the sync has ended: a read of its multi-process
        // preferences before their file is written reloads them, and a reload that ends after the
        // sync's write drops that write.
        await(() -> Entitlements.countEntitlementProducts(app.getContentResolver(), "1") == 3);
        LibrarySyncTest.awaitSyncDone(manager);
        assertTrue(NookSystemUtils.isInitialSyncCompleted(app));
        for (int i = 0; i < titles.length; i++) {
            File file = new File(folder.getRoot(), "book" + i + ".epub");
            SideloadDocumentRedirectActivityTest.epub(file, titles[i]);
            ContentValues downloaded = new ContentValues();
            downloaded.put("_data", file.getPath());
            assertEquals(1, app.getContentResolver().update(ProductUris.PRODUCTS_URI, downloaded, "ean=?", new String[]{"978000000030" + i}));
        }
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The platform drops a widget update for the invalid id 0, which the flipper widgets send.
        widgets.putWidgetInfo(0, new AppWidgetProviderInfo());
    }

    @After
    public void stop() throws Exception {
        LibrarySyncTest.awaitSyncDone(manager);
        account.stop();
    }

    /** The next activity the app starts, as the system starts it, once it has asked. */
    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The book opened from the library, read a moment and closed: the reader keeps its place. */
    private void read(String ean) throws Exception {
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putBoolean("launch_from_library", true);
        assertTrue(LaunchUtils.launchProductInternal(library, ProductUtils.getProductByEan(library, ean), extras));
        Intent reader = shadowOf(library).getNextStartedActivity();
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, reader).setup();
        for (long end = System.currentTimeMillis() + 30000; controller.get().getReaderPresenter() == null
                || !controller.get().isHandleUserGestures(); ) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        controller.pause().stop().destroy();
        await(() -> ReadingStatusStore.isBookInLocalLibrary(app, 1, ean));
        // what the reader itself started (its tutorial) is left to it
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void currentlyReadingListsTheOpenedBooksAndATapOpensOne() throws Exception {
        read("9780000000300");
        read("9780000000301");
        int reading = widgets.createWidget(CurrentlyReadingWidgetProvider.class, LayoutRes2.currently_reading);
        View widget = widgets.getViewFor(reading);
        assertEquals("3 Titles", ((TextView) widget.findViewById(ViewIds.entitlement_count_text_view)).getText().toString());
        RemoteViewsService.RemoteViewsFactory items = Robolectric.buildService(CurrentlyReadingWidgetService.class)
                .create().get().onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, reading));
        items.onCreate();
        await(() -> ((ResultRemoteViewsFactory<?>) items).getItems().size() == 2);
        View page = items.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals(Set.of("Winter Tales", "Autumn Songs"), Set.of(((TextView) page.findViewById(ViewIds.title0)).getText().toString(),
                ((TextView) page.findViewById(ViewIds.title1)).getText().toString()));

        int shelf = widgets.createWidget(ActiveShelfWidgetProvider.class, LayoutRes2.activeshelf_layout);
        await(() -> "Ann's Nook library".equals(((TextView) widgets.getViewFor(shelf).findViewById(ViewIds.welcome_text)).getText().toString()));

        // The launcher delivers the tap: the widget's template filled in with the cover's intent.
        PendingIntent template = (PendingIntent) widget.findViewById(ViewIds.flipper).getTag();
        // (The host holds each item's fill-in intent as the click response of the item's cover.)
        Intent fillIn = null;
        for (Object action : (List<?>) ReflectionHelpers.getField(items.getViewAt(0), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse") && (int) ReflectionHelpers.getField(action, "mViewId") == ViewIds.image0) {
                fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        template.send(app, 0, fillIn);
        Intent wrapper = nextStarted();
        assertEquals(LaunchProductWrapperActivity.class.getName(), wrapper.getComponent().getClassName());
        Robolectric.buildActivity(LaunchProductWrapperActivity.class, wrapper).setup();
        Intent reader = nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(((TextView) page.findViewById(ViewIds.title0)).getText().toString(),
                ProductUtils.getProductByEan(app, reader.getStringExtra("product_details_ean")).getTitle());
    }

    /** How many times the cover service has told the widgets that its covers are ready. */
    private long coversReady() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> "com.lorvoro.home.widget.ACTION_PV2_BITMAP_READY".equals(sent.getAction())).count();
    }

    @Test
    public void theCoverServiceStillRendersAfterAStartWithoutItsList() throws Exception {
        ProductViewBitmapGeneratorService covers = Robolectric.buildService(ProductViewBitmapGeneratorService.class).create().get();
        covers.onStartCommand(new Intent(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        long ready = coversReady();
        covers.onStartCommand(new Intent().putStringArrayListExtra("eans", new ArrayList<>(List.of("9780000000300"))), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ready + 1, coversReady());
    }

    private void awaitCover(int id, String title) throws InterruptedException {
        // (Under the test host the search widget takes the shortcut's update broadcast too and
        // shows itself until the shortcut's own update lands.)
        await(() -> widgets.getViewFor(id).findViewById(ViewIds.cover) != null
                && title.equals(String.valueOf(widgets.getViewFor(id).findViewById(ViewIds.cover).getContentDescription())));
    }

    /** The reader's start that a tap on the widget's cover leads to, each screen on the way opened as the system opens it. */
    private Intent tapCover(View widget) throws Exception {
        widget.findViewById(ViewIds.cover).performClick();
        Intent shortcut = nextStarted();
        Robolectric.buildActivity(Class.forName(shortcut.getComponent().getClassName()).asSubclass(Activity.class), shortcut).setup();
        return nextStarted();
    }

    @Test
    public void lastReadShowsTheLastBookAndItsTapOpensIt() throws Exception {
        read("9780000000300");
        // the library keeps the time a book was opened in whole seconds of the wall clock
        Thread.sleep(1100);
        read("9780000000302");
        // the reader's progress, written as it closes, makes the second book the one read last
        await(() -> {
            ProductModel latest = ProductUtils.getLatestProduct(new LibraryDao(app, false));
            return latest != null && "9780000000302".equals(latest.getEan());
        });
        int lastRead = widgets.createWidget(LastReadWidgetProvider.class, LayoutRes2.shortcut_widget);
        awaitCover(lastRead, "Spring Notes");
        Intent reader = tapCover(widgets.getViewFor(lastRead));
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("9780000000302", reader.getStringExtra("product_details_ean"));
    }

    @Test
    public void aShortcutMadeForABookOpensIt() throws Exception {
        int shortcut = widgets.createWidget(NookShortcutWidgetProvider.class, LayoutRes2.shortcut_widget);
        // The launcher starts the widget's setup with its id; the reader picks the second book.
        ShortcutWidgetConfigure setup = Robolectric.buildActivity(ShortcutWidgetConfigure.class,
                new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").setClass(app, ShortcutWidgetConfigure.class)
                        .putExtra("appWidgetId", shortcut)).setup().get();
        HorizontalListView2 list = setup.findViewById(ViewIds.items_list);
        await(() -> list.getChildCount() == 3);
        View second = list.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, second.getLeft() + 5, second.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(setup.isFinishing());
        String title = ((ProductModel) list.getAdapter().getItem(1)).getTitle();
        awaitCover(shortcut, title);
        Intent reader = tapCover(widgets.getViewFor(shortcut));
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(title, ProductUtils.getProductByEan(app, reader.getStringExtra("product_details_ean")).getTitle());
    }

    @Test
    public void theShopWidgetShowsTheStandInsProducts() throws Exception {
        // The host binds the app's instant download service, in whose cache the covers are looked up.
        Intent download = new Intent("com.bn.nook.affiledownloadservice").setClassName(packages.AppPackages.PACKAGE_NAME, InstantDownloadService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(),
                Robolectric.buildService(InstantDownloadService.class, download).create().get().onBind(download));
        int shop = widgets.createWidget(ShopWidgetProvider.class, R.layout.shop_widget);
        // The host starts the home widget service that the widget starts.
        Intent[] service = new Intent[1];
        await(() -> {
            for (Intent started = service[0]; service[0] == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (NookHomeWidgetService.class.getName().equals(started.getComponent().getClassName())) {
                    service[0] = started;
                }
            }
            return service[0] != null;
        });
        Robolectric.buildService(NookHomeWidgetService.class, service[0]).create().startCommand(0, 1);
        await(() -> {
            TextView title = widgets.getViewFor(shop).findViewById(ViewIds.content_widget_title);
            return title != null && Set.of("Winter Tales", "Autumn Songs", "Spring Notes").contains(title.getText().toString());
        });

        // A tap on the shown book opens its details (the widget goes on to its next book meanwhile).
        View widget = widgets.getViewFor(shop);
        String shown = ((TextView) widget.findViewById(ViewIds.content_widget_title)).getText().toString();
        widget.findViewById(ViewIds.content_widget_root).performClick();
        Intent details = nextStarted();
        assertEquals(ProductDetailsActivity.class.getName(), app.getPackageManager().resolveActivity(details, 0).activityInfo.name);
        assertEquals(shown, ProductUtils.getProductByEan(app, details.getStringExtra("product_details_ean")).getTitle());
    }
}
