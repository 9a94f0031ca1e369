/*
 * Checks that the subscription confirmation screens show a monthly magazine's title, its yearly
 * price per month and a subscriber discount. Before each test, the magazine and its two purchase
 * options are added to the account's server. The cloud request client is then connected, the
 * product is fetched through it on a separate thread, and a plain host activity is built. Each
 * test calls a launch method on that host, and open() takes the intent it started and builds the
 * screen from it. discountedMagazine() writes price and discount columns into the stored product
 * row and reads the product back before launching.
 */
package com.lorvoro.lib.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.resources4.ViewIds;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A monthly magazine's subscription screens, opened as their launch methods start them. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionConfirmationTest {
    private ShopAccount account;
    private ProductModel magazine;
    /**
     * Host the launch methods start from; Robolectric records each intent it starts, and open()
     * takes them in order.
     */
    private Activity shop;

    @Before
    public void start() throws Exception {
        account = new ShopAccount();
        // Two purchase options: 4.99 for 30 days and 47.88 for 365 days. The upgrade test expects
        // 47.88 / 12 = 3.99 per month from the yearly one.
        account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("2940000000021").addTitles("Harbour Monthly")
                .setProductTypeValue(2).setIsSubscription(true).setDeliveryFrequency("Monthly").setSubscriptionPrice(4.99f)
                .addPurchaseOption(ProductInfo.PurchaseOption.newBuilder().setEan("2940000000022").setPrice(4.99f).setAvailableDays(30))
                .addPurchaseOption(ProductInfo.PurchaseOption.newBuilder().setEan("2940000000023").setPrice(47.88f).setAvailableDays(365))
                .build(), null);
        // fetched as the details screen fetches a product: through the cloud request service
        AtomicReference<BnCloudRequestClient> client = new AtomicReference<>();
        // connect reports the client through the listener callback rather than returning it, so
        // the callback stores it and the await below polls until it is set.
        BnCloudRequestClient.connect(account.app, new BnCloudRequestClient.ServiceListener() {
            @Override
            public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient connected) {
                client.set(connected);
            }

            @Override
            public void onServiceDisconnectedBnCloudRequestSvc() {
            }
        });
        ShopAccount.await(() -> client.get() != null);
        AtomicReference<ProductModel> fetched = new AtomicReference<>();
        // The fetch runs on its own thread and fills the reference, while the test thread waits in
        // ShopAccount.await for a non-null result.
        new Thread(() -> fetched.set(ProductUtils.getStoreProductWithObserver(account.app, "2940000000021", client.get(), null))).start();
        ShopAccount.await(() -> fetched.get() != null);
        magazine = fetched.get();
        shop = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        account.stop();
    }

    private Activity open(Class<? extends Activity> screen) {
        // Takes the oldest started intent not yet taken; if the launch method started nothing this
        // is null and the next line fails on getComponent.
        Intent started = Shadows.shadowOf(shop).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the recorded intent hands the screen the extras the launch method put on
        // it.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The magazine as the shop stores it with a price and a 25 percent subscriber discount ("P"). */
    private ProductModel discountedMagazine() {
        // Price 4.99 with discount type "P" and value 25; the screens are expected to show this as
        // "25%".
        ContentValues discount = new ContentValues();
        discount.put("onlineprice", 4.99f);
        discount.put("subauthdisc_type", "P");
        discount.put("subauthdisc_value", 25f);
        // The row is addressed by the magazine's EAN under the shop provider's products path, so
        // the getStoreProduct call below reads back the updated columns.
        account.app.getContentResolver().update(Uri.parse("content://com.lorvoro.app.lib.providers.shop/products/2940000000021"),
                discount, null, null);
        return ProductUtils.getStoreProduct(account.app, "2940000000021");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theSubscriptionScreenOffersTheYearAndTheMonth() {
        SubscriptionConfirmationActivity2.launchFreeTrial(shop, magazine);
        Activity screen = open(SubscriptionConfirmationActivity2.class);

        assertEquals("Harbour Monthly", text(screen, ViewIds.title_textview));
        // Only checks that the second explanation has some text, not its wording.
        assertTrue(text(screen, ViewIds.explanation_2nd).length() > 0);
    }

    @Test
    public void theUpgradeScreenShowsTheYearsMonthlyPrice() {
        UpgradeSubscriptionConfirmationActivity.launch(shop, magazine);
        Activity screen = open(UpgradeSubscriptionConfirmationActivity.class);

        assertEquals("Harbour Monthly", text(screen, ViewIds.title));
        // The assertion message is the shown text itself, so a failure reports what the discount
        // view held instead of 3.99.
        assertTrue(text(screen, ViewIds.discount), text(screen, ViewIds.discount).contains("3.99"));
    }

    @Test
    public void theSubscriptionScreenShowsTheSubscribersDiscount() {
        SubscriptionConfirmationActivity2.launch(shop, discountedMagazine());
        Activity screen = open(SubscriptionConfirmationActivity2.class);

        assertTrue(text(screen, ViewIds.active_print_subscribers_notes), text(screen, ViewIds.active_print_subscribers_notes).contains("25%"));
    }

    @Test
    public void theSingleSubscriptionScreenShowsTheSubscribersDiscount() {
        // This screen is built directly from an intent carrying the parcelled product under
        // "product_details_product", with no launch method and no host.
        Intent intent = new Intent(shop, SubscriptionConfirmationActivity.class)
                .putExtra("product_details_product", ProductUtils.toParcelable(discountedMagazine()));
        Activity screen = Robolectric.buildActivity(SubscriptionConfirmationActivity.class, intent).setup().get();

        assertTrue(text(screen, ViewIds.subscription_explanation_2), text(screen, ViewIds.subscription_explanation_2).contains("25%"));
    }
}
