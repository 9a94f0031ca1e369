package com.lorvoro.lib.shop.productdetails;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources4.ViewIds;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.shop.filterbar.ResultsV2Activity;
import com.lorvoro.lib.shop.filterbar.ResultsV2ActivityTest;
import com.lorvoro.lib.shop.ShopAccount;
import com.bn.nook.util.NookSystemUtils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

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

    /** The shop's search for the word, the row of the title tapped, and each screen that the tap starts opened in turn. */
    public static LcdProductDetailsActivity openFromSearch(ShopAccount account, String query, String title) throws Exception {
        ResultsV2Activity results = ResultsV2ActivityTest.search(account, query);
        RecyclerView list = results.findViewById(ViewIds.recycler_view);
        AtomicReference<View> row = new AtomicReference<>();
        ShopAccount.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1800);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView rowTitle = list.getChildAt(i).findViewById(ViewIds.text_primary);
                if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                    row.set(list.getChildAt(i));
                }
            }
            return row.get() != null;
        });
        row.get().performClick();
        Intent open = Shadows.shadowOf(results).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), account.app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Activity redirect = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
        LcdProductDetailsActivity details = Robolectric.buildActivity(LcdProductDetailsActivity.class,
                Shadows.shadowOf(redirect).getNextStartedActivity()).setup().get();
        awaitBody(details);
        return details;
    }

    /** The details' body, which shows once the cover has had its time (5 s) on the screen. */
    public static void awaitBody(Activity details) throws InterruptedException {
        ShopAccount.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return details.findViewById(ViewIds.pd_view) != null && details.findViewById(ViewIds.pd_view).getVisibility() == View.VISIBLE;
        });
    }

    /** Whether a shown view under the root reads the text, as its words or its description. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if ((root instanceof TextView && ((TextView) root).getText().toString().contains(text))
                || (root.getContentDescription() != null && root.getContentDescription().toString().contains(text))) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The details laid out on a screen as tall as their content, so that each list shows its items. */
    public static View laidOut(Activity details) {
        View content = details.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 20000);
        return content;
    }

    @Test
    public void twoProductsOfAnAuthorFoundInTheShopShowTheirDetailsWithEachOtherRelated() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            String[][] books = {{"9780000000011", "The Shore", "shore"}, {"9780000000012", "Winter Garden", "garden"}};
            for (String[] book : books) {
                account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan(book[0]).addTitles(book[1])
                        .addContributors(com.bn.gpb.productinfo.ProductInfo.ContributorV1.newBuilder().setLastName("Quill"))
                        .setProductTypeValue(1).setIsCompatible(true).build(), null);
            }
            for (int i = 0; i < 2; i++) {
                LcdProductDetailsActivity details = openFromSearch(account, books[i][2], books[i][1]);
                assertEquals(books[i][1], String.valueOf(details.getTitle()));
                // the author's other book, tapped among the related titles, opens its details
                String other = books[1 - i][0];
                AtomicReference<Intent> opened = new AtomicReference<>();
                ShopAccount.await(() -> {
                    View related = laidOut(details).findViewWithTag(other);
                    if (related != null && shows(details.getWindow().getDecorView(), "More by Quill")) {
                        related.performClick();
                        opened.set(Shadows.shadowOf(details).getNextStartedActivity());
                    }
                    return opened.get() != null;
                });
                assertEquals(other, opened.get().getStringExtra("product_details_ean"));
            }
        } finally {
            account.stop();
        }
    }
}
