/*
 * Robolectric tests check that a lend offer and a friend's recommendation reach the home screen's
 * shelf widget and open from it. Before each test a ShopAccount signs the reader in, a friend's
 * account is created by a direct post, two books are added to the server's catalogue, and a sync
 * manager is started; after each test the server stops. openFromTheShelf syncs one category, waits
 * until the shelf holds the book, and creates the widget and its item factory. It then broadcasts
 * the click the launcher would send and opens each started activity in turn until the details
 * screen, keeping the first intent in tapped.
 */
package com.lorvoro.lib.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;

import app.entitlements.ProfileManager;
import app.home.HomeSettings;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shelf.ActiveShelfItemManager;
import app.shelf.ActiveShelfWidgetController;

import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.sync.LibrarySyncTest;
import com.bn.nook.cloud.sync.SyncManager;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.home.widget.ActiveShelfWidgetProvider;
import com.lorvoro.home.widget.activeshelf.ActiveShelfWidgetService;
import com.lorvoro.lib.shop.productdetails.LcdProductDetailsActivity;
import com.lorvoro.lib.shop.productdetails.ProductDetailsActivityTest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * A friend's lend offer and recommendation reach the signed-in reader through the device's sync and
 * open from the home screen's shelf, where the app lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRecommendationTest {
    /**
     * Holds the signed-in reader's application and the server; a new one is made before each test.
     */
    private ShopAccount account;
    /**
     * The sync manager running on the account's application; each test syncs one category through
     * it.
     */
    private SyncManager sync;
    /** What the shelf's tap started first. */
    private Intent tapped;

    @Before
    public void start() throws Exception {
        account = new ShopAccount();
        // The friend's account is created by a post as another device would send it, so the lend
        // and recommendation calls below have a sender other than the reader.
        GpbAccount.CreateAccountRequestV1 friend = GpbAccount.CreateAccountRequestV1.newBuilder()
                .setAccount(GpbCommons.AccountV1.newBuilder().setEmail("friend@example.org").setFirstName("Bo").setLastName("Park"))
                .setPassword("secret2B").setSecurityQuestionId(1).setSecurityAnswer("red")
                .setDevice(GpbCommons.DeviceV1.newBuilder().setSerialNum("friends-device")).build();
        // No error means the server took the new account before anything relies on it.
        assertFalse(account.post("EndpointCreateAccount", 1, friend.toByteString()).hasError());
        // Both books go into the catalogue before each test, though each test uses only one of
        // them.
        for (String[] book : new String[][]{{"9780000000031", "Lantern Street"}, {"9780000000032", "Harbour Lights"}}) {
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan(book[0]).addTitles(book[1])
                    .setProductTypeValue(1).setFormatCode("EP").build(), null);
        }
        sync = LibrarySyncTest.startSyncManager(account.app);
    }

    @After
    public void stop() {
        account.stop();
    }

    /**
     * The category synced as the cloud service syncs it, the book tapped on the home screen's shelf
     * widget once the widget lists it, and each screen the tap starts opened in turn: the details
     * of the book, with their body shown.
     */
    private Activity openFromTheShelf(SyncGPB.SyncCategoryType category, String ean, String title) throws Exception {
        // The category and sync type are passed as their enum numbers.
        sync.doSync(category.getNumber(), SyncGPB.SyncType.USER_INITIATED.getNumber());
        // the widget is placed once the shelf's list holds the book
        ShopAccount.await(() -> ActiveShelfItemManager.getInstance(account.app).getRecent(true).stream()
                .anyMatch(product -> ean.equals(product.getPath())));
        // putWidgetInfo gives the shadow manager provider info for id 0 before createWidget runs.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(account.app));
        widgets.putWidgetInfo(0, new AppWidgetProviderInfo());
        int shelf = widgets.createWidget(ActiveShelfWidgetProvider.class, LayoutRes2.activeshelf_layout);
        // The service is built and created by Robolectric, and its factory is asked for with the
        // widget id extra the launcher would pass.
        RemoteViewsService.RemoteViewsFactory items = Robolectric.buildService(ActiveShelfWidgetService.class)
                .create().get().onGetViewFactory(new Intent().putExtra("appWidgetId", shelf));
        items.onCreate();
        // Starts at -1 so the wait fails until the book is found; an AtomicReference is used
        // because the lambda cannot assign a local.
        AtomicReference<Integer> position = new AtomicReference<>(-1);
        ShopAccount.await(() -> {
            // Each poll refreshes the factory's data and then scans the controller's shared
            // product list; if the EAN appears twice, the last match wins.
            items.onDataSetChanged();
            for (int i = 0; i < ActiveShelfWidgetController.products.size(); i++) {
                if (ean.equals(((ProductModel) ActiveShelfWidgetController.products.get(i)).getPath())) {
                    position.set(i);
                }
            }
            // The factory's count must also reach past the position, so the row that getViewAt
            // asks for exists.
            return position.get() >= 0 && items.getCount() > position.get();
        });
        int at = position.get();
        // The cover's content description carries the title, which ties the found position to the
        // expected book.
        assertEquals(title, items.getViewAt(at).apply(account.app, new FrameLayout(account.app))
                .findViewById(ViewIds.active_shelf_item_cover).getContentDescription().toString());
        // the launcher sends the item's click: the widget's template filled in with the item's intent
        account.app.sendBroadcast(new Intent(account.app, ActiveShelfWidgetProvider.class)
                .setAction("com.lorvoro.home.widget.activeshelf.CLICK_BOOK" + at).putExtra("appWidgetId", shelf)
                .putExtra("com.lorvoro.home.widget.activeshelf.ean", ean)
                .putExtra("com.lorvoro.home.widget.activeshelf.bookid", at));
        // Starts from the application context; each pass waits for the next intent started from
        // the current screen and builds the activity it resolves to, so any screens before the
        // details are opened in turn.
        Activity shown = null;
        while (!(shown instanceof LcdProductDetailsActivity)) {
            Context from = shown != null ? shown : account.app;
            AtomicReference<Intent> started = new AtomicReference<>();
            ShopAccount.await(() -> {
                // Polling drains the queue, so only a non-null intent is kept, and the wait ends
                // once one is seen.
                Intent next = shadowOf((ContextWrapper) from).getNextStartedActivity();
                if (next != null) {
                    started.set(next);
                }
                return started.get() != null;
            });
            // The resolved activity name is loaded as a class so the intent can be built into
            // whatever screen it names.
            Class<? extends Activity> screen = Class.forName(account.app.getPackageManager()
                    .resolveActivity(started.get(), 0).activityInfo.name).asSubclass(Activity.class);
            // Only the intent started by the shelf's own click is kept in tapped.
            if (shown == null) {
                tapped = started.get();
            }
            shown = Robolectric.buildActivity(screen, started.get()).setup().get();
        }
        Activity details = shown;
        // The title arrives asynchronously, so waiting for it shows this book's details have
        // loaded before the body is awaited.
        ShopAccount.await(() -> title.equals(String.valueOf(details.getTitle())));
        ProductDetailsActivityTest.awaitBody(details);
        return details;
    }

    @Test
    public void aLendOfferOpensFromTheShelf() throws Exception {
        // The friend offers the book to the reader with a message, and the offer reaches the
        // device through the library-object sync below.
        account.server.lend("friend@example.org", "9780000000031", "reader@example.org", "Loved it");
        Activity details = openFromTheShelf(SyncGPB.SyncCategoryType.LIBRARYOBJECT, "9780000000031", "Lantern Street");

        // the shelf's tap opened the library's copy, an offer waiting for the reader's answer
        ParcelableProduct offer = tapped.getParcelableExtra("widget.product");
        // The product in the first intent is marked as a borrow still pending.
        assertTrue(offer.isBorrowPending());
        // its details tell of the offer, with the book's button (they read its type as unsupported, with no buttons)
        ShopAccount.await(() -> ProductDetailsActivityTest.shows(ProductDetailsActivityTest.laidOut(details),
                details.getString(StringResources.pd_lending_disable_description)));
        assertTrue(details.findViewById(StringResources.btn_buy).isShown());
    }

    @Test
    public void aRecommendationOpensFromTheShelf() throws Exception {
        // the reader shows recommendations on the home screen (home settings, the profile's own)
        account.app.getSharedPreferences(new HomeSettings(account.app,
                ProfileManager.getCurrentProfileInfo2(account.app.getContentResolver()).getProfileId()).getPrefsName(), 0).edit()
                .putBoolean("show_recommendations", true).commit();
        // Recommendations come through their own sync category, and this test only needs the shelf
        // to reach the book's details.
        account.server.recommend("friend@example.org", "9780000000032", "reader@example.org", "Read this");
        openFromTheShelf(SyncGPB.SyncCategoryType.RECOMMENDFROMFRIEND, "9780000000032", "Harbour Lights");
    }
}
