/*
 * Tests the shop search from the search screen's query to ResultsV2Activity. search() submits a
 * query, checks that the started intent resolves to the results screen, and builds that screen
 * from it; other tests reuse it. The tests cover listing a matching product or showing the empty
 * state, a subscription row's monthly price, and a store search link with a percent-encoded
 * keyword. They also cover the scan action's camera permission flow: asking, the settings dialog
 * after a lasting refusal, and the scanner once granted. Each test makes its own ShopAccount and
 * stops it in finally, even when an assertion fails.
 */
package com.lorvoro.lib.shop.filterbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.search.SearchActivity;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.productdetails.BarcodeCaptureActivity;
import com.lorvoro.lib.shop.productdetails.ProductDetailsActivityTest;
import com.lorvoro.view.NookAlertDialog;

import app.resources4.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A shop search, from the search screen's query to the results screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ResultsV2ActivityTest {

    public static ResultsV2Activity search(ShopAccount account, String query) {
        SearchActivity searchScreen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchScreen.submitQuery(query);
        Intent results = Shadows.shadowOf(searchScreen).getNextStartedActivity();
        // The check goes through package manager resolution, so it holds whether the intent names
        // the component or only describes it.
        assertEquals(ResultsV2Activity.class.getName(),
                account.app.getPackageManager().resolveActivity(results, 0).activityInfo.name);
        return Robolectric.buildActivity(ResultsV2Activity.class, results).setup().get();
    }

    @Test
    public void aSearchListsTheProductsThatHoldItsWordAndShowsTheEmptyStateForNone() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000401").addTitles("The Quiet Shore")
                    .setProductTypeValue(1).setIsCompatible(true).build(), null);

            ResultsV2Activity found = search(account, "shore");
            RecyclerView list = found.findViewById(ViewIds.recycler_view);
            // The adapter is filled asynchronously after the screen is set up, so the test polls
            // until it has at least one item.
            ShopAccount.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            // The list has no child rows until it is measured and laid out. An exact 1080 by 1800
            // size gives room for both the product row and the footer counted below.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1800);
            // the product's row, then the list's footer
            assertEquals(2, list.getChildCount());
            assertEquals("The Quiet Shore", ((TextView) list.getChildAt(0).findViewById(ViewIds.text_primary)).getText().toString());
            // With results present, the filter bar is expected to be visible.
            assertEquals(View.VISIBLE, found.findViewById(ViewIds.filter_view).getVisibility());

            // No added product holds "zebra". The empty state view only turns visible once the
            // search has finished, hence the await.
            ResultsV2Activity none = search(account, "zebra");
            ShopAccount.await(() -> none.findViewById(ViewIds.empty_state_view).getVisibility() == View.VISIBLE);
        } finally {
            account.stop();
        }
    }

    @Test
    public void aSearchListingASubscriptionShowsItsRowWithItsMonthlyPrice() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // Product type 2, delivered weekly, with an online price of 3.99. Its row is expected
            // to read "$3.99/mo".
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("2940000000412").addTitles("Harbour Weekly")
                    .setProductTypeValue(2).setIsSubscription(true).setDeliveryFrequency("Weekly")
                    .setIsCompatible(true).setOnlinePrice(3.99f).build(), null);

            ResultsV2Activity found = search(account, "harbour");
            RecyclerView list = found.findViewById(ViewIds.recycler_view);
            ShopAccount.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1800);
            assertEquals("Harbour Weekly", ((TextView) list.getChildAt(0).findViewById(ViewIds.text_primary)).getText().toString());
            assertTrue(ProductDetailsActivityTest.shows(list.getChildAt(0), "$3.99/mo"));
        } finally {
            account.stop();
        }
    }

    @Test
    public void aStoreSearchLinkWhoseKeywordHoldsAPercentSignOpensTheResultsForThatKeyword() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // "%25" decodes to "%" and "%20" to a space, so the keyword should arrive as "100%
            // cotton". Decoding it a second time would fail on the bare "%" or change the text.
            assertTrue(CommonLaunchUtils.handleDeepLinkSimple(account.app,
                    "http://www.bookstore.example/app/store/search?params=100%25%20cotton"));
            // The link is handled from the application context, so the started intent is recorded
            // on the application's shadow, not on an activity's.
            Intent results = Shadows.shadowOf(account.app).getNextStartedActivity();
            assertEquals(ResultsV2Activity.class.getName(),
                    account.app.getPackageManager().resolveActivity(results, 0).activityInfo.name);
            assertEquals("100% cotton", results.getStringExtra("user_query"));
        } finally {
            account.stop();
        }
    }

    @Test
    public void theScanActionAsksANewInstallForTheCameraOffersSettingsOnceRefusedForGoodAndOpensTheScannerOnceGranted() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            ResultsV2Activity results = search(account, "shore");
            ShadowActivity screen = Shadows.shadowOf(results);
            String[] camera = {Manifest.permission.CAMERA};

            // A new install: the first tap asks for the camera and shows no dialog.
            assertTrue(screen.clickMenuItem(ViewIds.action_barcode_scan));
            // The request is recorded with its code, which is reused below to deliver the refusal
            // for this same request.
            ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
            assertArrayEquals(camera, asked.requestedPermissions);
            assertNull(ShadowDialog.getLatestDialog());

            // Refused for good (denied, with no rationale left to show): the next tap asks no more and
            // shows the dialog that leads to the app's settings.
            results.onRequestPermissionsResult(asked.requestCode, camera, new int[] {PackageManager.PERMISSION_DENIED});
            screen.clickMenuItem(ViewIds.action_barcode_scan);
            // assertSame shows no new permission request was made by the second tap; the last
            // recorded one is still the first.
            assertSame(asked, screen.getLastRequestedPermission());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ProductDetailsActivityTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "App settings"));

            // Granted there: the next tap opens the scanner.
            Shadows.shadowOf(account.app).grantPermissions(camera);
            screen.clickMenuItem(ViewIds.action_barcode_scan);
            // With the permission granted, the tap starts BarcodeCaptureActivity instead of asking
            // again or showing the dialog.
            assertEquals(BarcodeCaptureActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        } finally {
            account.stop();
        }
    }

    @Test
    public void theCameraDialogsAppSettingsButtonOpensTheAppsSettingsScreen() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            ResultsV2Activity results = search(account, "shore");
            ShadowActivity screen = Shadows.shadowOf(results);
            String[] camera = {Manifest.permission.CAMERA};
            // Same refusal path as the previous test: ask, deny with the request's code, and tap
            // again to bring up the dialog.
            screen.clickMenuItem(ViewIds.action_barcode_scan);
            results.onRequestPermissionsResult(screen.getLastRequestedPermission().requestCode, camera,
                    new int[] {PackageManager.PERMISSION_DENIED});
            screen.clickMenuItem(ViewIds.action_barcode_scan);

            ((NookAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Intent settings = screen.getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // The settings screen is addressed by the "package:" scheme plus this app's package
            // name.
            assertEquals("package:" + account.app.getPackageName(), settings.getDataString());
        } finally {
            account.stop();
        }
    }
}
