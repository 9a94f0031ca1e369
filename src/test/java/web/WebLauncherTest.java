/*
 * Checks that opening a shop purchase URL from an activity starts the purchase confirmation for a
 * result, with the product's EAN and the page's callback bundle as extras.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebLauncherTest {

    @Test
    public void aWebShopPurchaseOpensTheConfirmationWithThePagesCallback() {
        // A plain activity built by Robolectric, whose shadow records the activities it starts.
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle callback = new Bundle();
        callback.putString("callback_function", "onPurchaseDone");
        // The callback's parameter joins the EAN and -1 with a comma.
        callback.putString("callback_parameter", "9781234567890,-1");

        WebLauncher.openUrl(shop, "9781234567890", "https://shop.invalid/buy", "token", callback);

        // The activity started for a result by openUrl, with its request code and intent.
        ShadowActivity.IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(7562, started.requestCode);
        assertEquals("com.lorvoro.lib.shop.action.purchase.confirm", started.intent.getAction());
        assertEquals("9781234567890", started.intent.getStringExtra("product_details_ean"));
        // The page's callback comes back with a cancelled purchase (ShopUICommonActivity).
        assertEquals("onPurchaseDone", started.intent.getBundleExtra("result_data.purchase").getString("callback_function"));
    }
}
