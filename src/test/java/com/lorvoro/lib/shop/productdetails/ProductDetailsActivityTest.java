package com.lorvoro.lib.shop.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources4.ViewIds;

import com.bn.gpb.productinfo.ProductInfo.ContributorV1;
import com.bn.gpb.productinfo.v2.ProductInfo;

import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.library.LibraryManageTest;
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

    /** Whether a shown text of the screen holds the words. */
    private static boolean shows(View v, String words) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(words)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), words)) return true;
        }
        return false;
    }

    @Test
    public void aShopProductsDetailsShowItsTitleAuthorPriceAndOverview() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000013").addTitles("Tidewater")
                    .addContributors(ContributorV1.newBuilder().setFirstName("Mara").setLastName("Quill").setRole("Author"))
                    .setProductTypeValue(1).setFormatCode("NK").setOnlinePrice(4.99f).setCurrency("USD")
                    .setShortSynopsis("A tale of the turning sea.").setIsCompatible(true).setAvailableForSale(true).build(), null);

            Activity shown = Robolectric.buildActivity(LcdProductDetailsActivity.class, openDetails("9780000000013")).setup().get();
            LibraryManageTest.await(() -> shown.findViewById(ViewIds.pd_view) != null && shown.findViewById(ViewIds.pd_view).isShown()
                    && shows(shown.findViewById(ViewIds.pd_view), "A tale of the turning sea."));
            View body = shown.findViewById(ViewIds.pd_view);
            for (String words : new String[]{"Tidewater", "MARA QUILL", "4.99"}) {
                assertTrue(words, shows(body, words));
            }
        } finally {
            account.stop();
        }
    }
}
