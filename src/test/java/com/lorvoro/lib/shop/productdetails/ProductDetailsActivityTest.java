package com.lorvoro.lib.shop.productdetails;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.shop.ShopAccount;
import com.bn.nook.util.NookSystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A product's details as the app opens them: through the details screen's redirect. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent openDetails() {
        return openDetails("9780000000001");
    }

    private Intent openDetails(String ean) {
        CommonLaunchUtils.openProductDetails(app, ean, null);
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Activity details = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
        return Shadows.shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void detailsOfAProductOpenOnTheProductScreen() {
        NookSystemUtils.setDeviceProvisioned(app, true);

        Intent shown = openDetails();

        assertEquals(LcdProductDetailsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("9780000000001", shown.getStringExtra("product_details_ean"));
    }

    @Test
    public void aDeviceNotSetUpGoesToTheSignInFlowFirst() {
        Intent shown = openDetails();

        assertEquals("com.lorvoro.app.oobe.REENABLE", shown.getAction());
    }

    @Test
    public void twoProductsOfTheShopShowTheirTitles() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.addProduct("9780000000011", "The Shore");
            account.addProduct("9780000000012", "Winter Garden");

            for (String[] product : new String[][]{{"9780000000011", "The Shore"}, {"9780000000012", "Winter Garden"}}) {
                Activity shown = Robolectric.buildActivity(LcdProductDetailsActivity.class, openDetails(product[0])).setup().get();
                ShopAccount.await(() -> product[1].equals(String.valueOf(shown.getTitle())));
            }
        } finally {
            account.stop();
        }
    }
}
