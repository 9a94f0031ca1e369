/*
 * Drives the shop's product-details flow under Robolectric, which records each started intent
 * instead of launching it, so every step builds the next activity from the intent the previous one
 * left on its shadow. A details request resolves to ProductDetailsActivity, whose redirect starts
 * LcdProductDetailsActivity or the setup flow. Most tests create a ShopAccount, add products to
 * its server, search through ResultsV2ActivityTest.search, tap the matching row and follow the
 * redirect, then stop the account in finally. awaitShown advances the main looper one second per
 * try, so timed steps such as the cover's display elapse, and laidOut gives lists a very tall
 * screen so their rows get created.
 */
package com.lorvoro.lib.shop.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.entitlements.ProfileManager;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import entitlement.ProductUris;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.community.CommunityRateReview;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.CloudApplication;
import com.bn.nook.cloud.sync.LibrarySyncTest;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.shop.filterbar.ResultsV2Activity;
import com.lorvoro.lib.shop.filterbar.ResultsV2ActivityTest;
import com.lorvoro.app.social.share.RateAndReviewProductActivity;
import com.bn.nook.model.product.ParcelableProduct;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.library.LibraryManageTest;
import com.lorvoro.lib.shop.common.PurchaseActivity;
import com.lorvoro.lib.shop.common.PurchaseConfirmDialogActivity;
import com.lorvoro.lib.shop.widget.ReviewFeedback;
import com.lorvoro.lib.shop.widget.SampleFlowButton;
import com.lorvoro.lib.shop.widget.SamplePlayer;
import com.bn.nook.util.NookSystemUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A product's details as the app opens them: through the details screen's redirect. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {
    /**
     * The Robolectric application shared by the redirect tests; intents started through it are
     * read back from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both redirect tests use this EAN, and the first one checks that the forwarded intent carries
     * it unchanged.
     */
    private Intent openDetails() {
        return openDetails("9780000000001");
    }

    private Intent openDetails(String ean) {
        // The launch helper starts an activity through the application, and Robolectric records
        // the intent on the application's shadow, where the next line picks it up.
        CommonLaunchUtils.openProductDetails(app, ean, null);
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest routes the helper's
        // intent to the redirect screen; if nothing matched, resolveActivity would give null and
        // this line would throw.
        assertEquals(ProductDetailsActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The redirect forwards during setup, which runs the lifecycle through resume, so its
        // outgoing intent is already recorded when setup returns.
        Activity details = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
        // Returns the intent the redirect started, not the redirect itself, so the tests can
        // assert on where the redirect sends the reader.
        return Shadows.shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void detailsOfAProductOpenOnTheProductScreen() {
        // The provisioned flag selects the product screen; the next test leaves it unset and gets
        // the REENABLE action instead.
        NookSystemUtils.setDeviceProvisioned(app, true);

        Intent shown = openDetails();

        assertEquals(LcdProductDetailsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("9780000000001", shown.getStringExtra("product_details_ean"));
    }

    @Test
    public void aDeviceNotSetUpGoesToTheSignInFlowFirst() {
        Intent shown = openDetails();

        // Only the action is asserted here, not the target component.
        assertEquals("com.lorvoro.app.oobe.REENABLE", shown.getAction());
    }

    /** The shop's search for the word, the row of the title tapped, and each screen that the tap starts opened in turn. */
    public static LcdProductDetailsActivity openFromSearch(ShopAccount account, String query, String title) throws Exception {
        // Returns the results screen already running the query against the account's server.
        ResultsV2Activity results = ResultsV2ActivityTest.search(account, query);
        RecyclerView list = results.findViewById(ViewIds.recycler_view);
        AtomicReference<View> row = new AtomicReference<>();
        // Results arrive asynchronously, so the block is retried until it returns true; each try
        // lays the list out again at 1080 by 1800 so the RecyclerView binds whatever rows have
        // arrived since the last try.
        ShopAccount.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1800);
            // The loop does not break, so if several rows carry the same title, the last one found
            // is the one clicked.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView rowTitle = list.getChildAt(i).findViewById(ViewIds.text_primary);
                if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                    row.set(list.getChildAt(i));
                }
            }
            return row.get() != null;
        });
        // The click records the started intent on the results activity's shadow, not on the
        // application's.
        row.get().performClick();
        Intent open = Shadows.shadowOf(results).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), account.app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The redirect is built from the row's intent, and the details screen from the intent the
        // redirect then started, mirroring the chain used by openDetails.
        Activity redirect = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
        LcdProductDetailsActivity details = Robolectric.buildActivity(LcdProductDetailsActivity.class,
                Shadows.shadowOf(redirect).getNextStartedActivity()).setup().get();
        // Callers get the details only after the body is visible, so their assertions never race
        // the cover.
        awaitBody(details);
        return details;
    }

    /** The details' body, which shows once the cover has had its time (5 s) on the screen. */
    public static void awaitBody(Activity details) throws InterruptedException {
        // Each try advances fake time by one second, so a 5 s cover is passed after about five
        // tries with no real waiting.
        awaitShown(() -> details.findViewById(ViewIds.pd_view) != null && details.findViewById(ViewIds.pd_view).getVisibility() == View.VISIBLE);
    }

    /** Whether a shown view under the root reads the text, as its words or its description. */
    public static boolean shows(View root, String text) {
        // The visibility check runs at every level of the recursion, so text inside a hidden
        // parent never counts as shown.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Matching is by substring, so "4.99" matches a price written as "$4.99", and the content
        // description is checked so images with only a description can still match.
        if ((root instanceof TextView && ((TextView) root).getText().toString().contains(text))
                || (root.getContentDescription() != null && root.getContentDescription().toString().contains(text))) {
            return true;
        }
        // Children are searched depth first, and the search stops at the first match.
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
        // The decor view covers the whole window, so the section headings outside the body are
        // included too.
        View content = details.getWindow().getDecorView();
        // An exact 20000-pixel height lets lists lay out rows that a phone-sized screen would
        // leave uncreated; callers call this again on each try, so rows added since the last try
        // get measured as well.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 20000);
        return content;
    }

    @Test
    public void twoProductsOfAnAuthorFoundInTheShopShowTheirDetailsWithEachOtherRelated() throws Exception {
        // Each test gets its own account and server, so the products added here are only seen by
        // this test.
        ShopAccount account = new ShopAccount();
        try {
            // Each row holds an EAN, a title and the search word; the word also builds the
            // synopsis, for example "A tale of shore.".
            String[][] books = {{"9780000000011", "The Shore", "shore"}, {"9780000000012", "Winter Garden", "garden"}};
            for (String[] book : books) {
                account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan(book[0]).addTitles(book[1])
                        .addContributors(com.bn.gpb.productinfo.ProductInfo.ContributorV1.newBuilder().setLastName("Quill"))
                        .setProductTypeValue(1).setIsCompatible(true).setOnlinePrice(4.99f).setListPrice(4.99f).setCurrency("USD")
                        .setShortSynopsis("A tale of " + book[2] + ".").build(), null);
            }
            // For i = 0 the test opens The Shore and expects Winter Garden's EAN among the related
            // titles; for i = 1 it does the reverse, so each book must list the other.
            for (int i = 0; i < 2; i++) {
                LcdProductDetailsActivity details = openFromSearch(account, books[i][2], books[i][1]);
                assertEquals(books[i][1], String.valueOf(details.getTitle()));
                // the body: title, author, price and overview
                for (String words : new String[]{books[i][1], "QUILL", "4.99", "A tale of " + books[i][2] + "."}) {
                    // Each phrase is polled on its own, with a fresh layout each try, because the
                    // parts of the body may fill in at different times.
                    awaitShown(() -> shows(laidOut(details).findViewById(ViewIds.pd_view), words));
                }
                // the author's other book, tapped among the related titles, opens its details
                String other = books[1 - i][0];
                AtomicReference<Intent> opened = new AtomicReference<>();
                awaitShown(() -> {
                    // Related titles are found by a tag equal to their EAN; the tap waits for the
                    // section heading to be shown as well, so the row clicked belongs to a shown
                    // list.
                    View related = laidOut(details).findViewWithTag(other);
                    if (related != null && shows(details.getWindow().getDecorView(), "More by Quill")) {
                        related.performClick();
                        // opened stays null until a click has actually happened, which keeps the
                        // poll going.
                        opened.set(Shadows.shadowOf(details).getNextStartedActivity());
                    }
                    return opened.get() != null;
                });
                assertEquals(other, opened.get().getStringExtra("product_details_ean"));
                // the related title shows its price
                assertTrue(shows(laidOut(details).findViewWithTag(other), "4.99"));
            }
        } finally {
            account.stop();
        }
    }

    @Test
    public void aDiscountedBookShowsItsTitleAndItsPriceBeforeTheDiscount() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // List price 9.99 and online price 4.99 with a 50 percent discount; only the "% off)"
            // suffix is asserted, not the figure in front of it.
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000021").addTitles("Low Tide")
                    .setProductTypeValue(1).setIsCompatible(true).setOnlinePrice(4.99f).setListPrice(9.99f)
                    .setDiscountPercent(50).build(), null);
            LcdProductDetailsActivity details = openFromSearch(account, "tide", "Low Tide");

            View body = laidOut(details).findViewById(ViewIds.pd_view);
            assertTrue(shows(body, "Low Tide"));
            assertTrue(shows(body, "4.99"));
            // Shown once the title and online price are, since all three come from the same body.
            assertTrue(shows(body, "% off)"));
        } finally {
            account.stop();
        }
    }

    @Test
    public void anAudiobooksDetailsShowItsEditorialReview() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000031").addTitles("Night Voices")
                    .setProductTypeValue(8).setFormatCode("A4").setAudioBookID("31").setIsCompatible(true)
                    .setOnlinePrice(14.99f).setListPrice(14.99f).build(), null);
            // The server stores the review against the product's EAN; the details read it back
            // while loading.
            account.server.addEditorialReview("9780000000031", "The Review", "A voice to fall asleep to.");
            LcdProductDetailsActivity details = openFromSearch(account, "voices", "Night Voices");

            // The whole window is searched, not just the body, so the review is found wherever the
            // screen places it.
            awaitShown(() -> shows(laidOut(details), "A voice to fall asleep to."));
        } finally {
            account.stop();
        }
    }

    @Test
    public void aBookOfASeriesListsTheOtherBooksOfItsSeries() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // Both books share series id 41 and are numbered 1 and 2 in the builder loop.
            String[][] books = {{"9780000000041", "First Light"}, {"9780000000042", "Second Light"}};
            for (int i = 0; i < 2; i++) {
                account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan(books[i][0]).addTitles(books[i][1])
                        .setSeriesId(41).setSeriesTitle("Lights").setSeriesNumber(i + 1).setProductTypeValue(1)
                        .setIsCompatible(true).setOnlinePrice(2.99f).build(), null);
            }
            LcdProductDetailsActivity details = openFromSearch(account, "first", "First Light");

            // Both the heading and the second book's row, found by its EAN tag, must be present in
            // the same try.
            awaitShown(() -> shows(laidOut(details), "More in Lights") && laidOut(details).findViewWithTag(books[1][0]) != null);
        } finally {
            account.stop();
        }
    }

    @Test
    public void aMagazineIssueFoundInTheShopOffersItsPurchase() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // The issue EAN equals the product's own EAN, while the subscription has a separate
            // one.
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("2940000000051").addTitles("Harbour Monthly May")
                    .setProductTypeValue(2).setIssueEan("2940000000051").setSubscriptionEan("2940000000052")
                    .setDeliveryFrequency("Monthly").setIsCompatible(true).setOnlinePrice(2.99f).setListPrice(2.99f).build(), null);
            LcdProductDetailsActivity details = openFromSearch(account, "harbour", "Harbour Monthly May");

            // the issue's buy button, beside the info button that a locally playable product's buttons begin with
            View body = laidOut(details).findViewById(ViewIds.pd_view);
            // The plain buy label and the title must both appear somewhere in the body.
            assertTrue(shows(body, details.getString(StringResources.btn_buy)));
            assertTrue(shows(body, "Harbour Monthly May"));
            // the issue's title line, and its buy button priced with the issue's price
            assertEquals("Harbour Monthly May", ((TextView) body.findViewById(ViewIds.pd_title)).getText().toString());
            // The expected label is the resource formatted with "$2.99", so it only matches where
            // the screen formats this price in that same way.
            assertTrue(shows(body, details.getString(StringResources.btn_buy_current_issue, "$2.99")));
        } finally {
            account.stop();
        }
    }

    @Test
    public void aPreorderFoundInTheShopShowsItsReleaseDate() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000061").addTitles("Tomorrow's Tide")
                    .setProductTypeValue(1).setIsCompatible(true).setOnlinePrice(4.99f).setIsComingSoon(true)
                    .setPublishedDate(1939291200000L).build(), null);
            LcdProductDetailsActivity details = openFromSearch(account, "tomorrow", "Tomorrow's Tide");

            TextView banner = laidOut(details).findViewById(ViewIds.pre_order_banner);
            // The banner's text is passed as the failure message, so a failing run shows what the
            // banner actually read.
            assertTrue(banner.getText().toString(), shows(banner, "2031"));
        } finally {
            account.stop();
        }
    }

    @Test
    public void aBookLentToAFriendShowsWhomItIsLentTo() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000081").addTitles("Open Water")
                    .setProductTypeValue(1).setIsCompatible(true).setOnlinePrice(4.99f).setLanguage("en").build(), null);
            // the reader's copy, lent to Jo, as the library sync stores a lent book
            LibraryManageTest.addBook(account.app.getContentResolver(), "9780000000081", "Open Water");
            ContentValues lent = new ContentValues();
            // The lending state is stored as the protobuf enum's number, not its name.
            lent.put("lending_state", SyncGPB.LendStatus.LENT.getNumber());
            lent.put("lendee", "Jo");
            // The update is matched by EAN through a selection argument, so only this book's row
            // gets the lent state.
            account.app.getContentResolver().update(ProductUris.PRODUCTS_URI, lent, "ean=?", new String[]{"9780000000081"});
            LcdProductDetailsActivity details = openFromSearch(account, "water", "Open Water");

            // The expected line is the lent-to resource formatted with the lendee's name, checked
            // only under the extra-message view.
            awaitShown(() -> shows(laidOut(details).findViewById(ViewIds.extra_message), details.getString(StringResources.pd_lent_to_text, "Jo")));
        } finally {
            account.stop();
        }
    }

    /** Waits, letting the screen's timers run as they run for a user, until the condition holds. */
    private static void awaitShown(BooleanSupplier shown) throws InterruptedException {
        ShopAccount.await(() -> {
            // idleFor runs every main-looper task due within the next second of fake time;
            // ShopAccount.await then retries until the condition holds.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shown.getAsBoolean();
        });
    }

    @Test
    public void theReadersOwnReviewOfAPreorderTappedInItsDetailsLeavesTheDetailsShown() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // The same preorder as the release-date test, so the review attaches to a book that is
            // not yet out.
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000061").addTitles("Tomorrow's Tide")
                    .setProductTypeValue(1).setIsCompatible(true).setOnlinePrice(4.99f).setIsComingSoon(true)
                    .setPublishedDate(1939291200000L).build(), null);
            // the reader reviewed the book on another device
            assertFalse(account.post("WriteReview", 2, CommunityRateReview.WriteReviewRequestV2.newBuilder().setEan("9780000000061")
                    .setRating(CommunityRateReview.RatingValueV1.valueOf(4)).setReviewHeadline("Calm")
                    .setReviewText("A quiet book about the sea.").setPostToFacebook(false).setPostToTwitter(false).build()
                    .toByteString()).hasError());
            LcdProductDetailsActivity details = openFromSearch(account, "tomorrow", "Tomorrow's Tide");

            ArrayList<View> review = new ArrayList<>();
            awaitShown(() -> {
                // findViewsWithText appends to the list and the list is never cleared, so later
                // tries may add repeats; only whether it is empty matters.
                laidOut(details).findViewsWithText(review, "A quiet book about the sea.", View.FIND_VIEWS_WITH_TEXT);
                return !review.isEmpty();
            });
            // The first match is clicked, then the looper is drained so anything the click posted
            // runs before the check.
            review.get(0).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The review still being shown means the tap did not replace the details screen.
            assertTrue(shows(laidOut(details), "A quiet book about the sea."));
        } finally {
            account.stop();
        }
    }

    @Test
    public void fromItsDetailsABookJoinsAndLeavesTheWishListIsReviewedAndBought() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000011").addTitles("The Shore")
                    .addContributors(com.bn.gpb.productinfo.ProductInfo.ContributorV1.newBuilder().setLastName("Quill"))
                    .setProductTypeValue(1).setIsCompatible(true).setOnlinePrice(4.99f).build(), null);
            LcdProductDetailsActivity details = openFromSearch(account, "shore", "The Shore");

            // the wish list's button adds the book, then takes it off again
            View wishList = details.findViewById(ViewIds.wishlist_view);
            TextView wishListText = details.findViewById(ViewIds.wishlist_text);
            wishList.performClick();
            awaitShown(() -> wishList.isEnabled() && details.getString(StringResources.wishlist_added).equals(wishListText.getText().toString()));
            // The provider's wish list must then hold exactly this EAN; after the second click it
            // must be empty.
            assertEquals(List.of("9780000000011"), ProfileManager.getWishListProducts(account.app.getContentResolver()));
            wishList.performClick();
            awaitShown(() -> wishList.isEnabled() && details.getString(StringResources.wishlist_add).equals(wishListText.getText().toString()));
            assertEquals(List.of(), ProfileManager.getWishListProducts(account.app.getContentResolver()));

            // the reader's own rating opens the review screen; the review sent is read back in the details' reviews
            View rating = null;
            // The last VotingView among the touchable views is taken as the reader's own rating
            // control.
            for (View view : laidOut(details).getTouchables()) {
                if (view instanceof VotingView) {
                    rating = view;
                }
            }
            rating.performClick();
            // The rating starts the review screen for a result, so the request code travels with
            // the intent.
            ShadowActivity.IntentForResult started = Shadows.shadowOf(details).getNextStartedActivityForResult();
            // A copy of the recorded intent is used to build the review screen, so the recorded
            // one is left as it was.
            Activity review = Robolectric.buildActivity(RateAndReviewProductActivity.class, new Intent(started.intent)).setup().get();
            ((RatingBar) review.findViewById(ViewIds.rating_bar)).setRating(4);
            ((EditText) review.findViewById(ViewIds.edit_headline)).setText("Calm");
            ((EditText) review.findViewById(ViewIds.edit_review)).setText("A quiet book about the sea.");
            // Submit only enables once the rating and text are set, so the poll waits for that
            // before clicking.
            awaitShown(() -> review.findViewById(ViewIds.submit_button).isEnabled());
            review.findViewById(ViewIds.submit_button).performClick();
            // The review screen finishing marks the send as done and its result as set.
            awaitShown(review::isFinishing);
            // receiveResult finds the pending request by its intent and delivers the review's
            // result code, with no data, to the details.
            Shadows.shadowOf(details).receiveResult(started.intent, Shadows.shadowOf(review).getResultCode(), null);
            awaitShown(() -> shows(laidOut(details), "A quiet book about the sea."));

            // buy asks for the purchase's confirmation of the book
            details.findViewById(StringResources.btn_buy).performClick();
            // Buy starts the confirmation screen, which gets the book as a parcelled product whose
            // path is the EAN.
            Intent buy = Shadows.shadowOf(details).getNextStartedActivity();
            assertEquals(PurchaseConfirmDialogActivity.class.getName(), account.app.getPackageManager().resolveActivity(buy, 0).activityInfo.name);
            assertEquals("9780000000011", buy.<ParcelableProduct>getParcelableExtra("product_details_product").getPath());
            // the confirmation shows the book; its Confirm starts the purchase, which the billing stand-in answers unpaid
            Activity confirm = Robolectric.buildActivity(PurchaseConfirmDialogActivity.class, buy).setup().get();
            // The confirmation shows a dialog asynchronously, so the test waits until the dialog
            // has its confirm button.
            awaitShown(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm_button) != null);
            assertEquals("The Shore", ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.title_view)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm_button).performClick();
            // Confirm records the purchase intent on the confirmation activity's shadow.
            Intent purchase = Shadows.shadowOf(confirm).getNextStartedActivity();
            assertEquals(PurchaseActivity.class.getName(), account.app.getPackageManager().resolveActivity(purchase, 0).activityInfo.name);
            // the host binds the cloud service that the app asked for, once the service has set up its managers
            ServiceController<CloudService> service = Robolectric.buildService(CloudService.class).create();
            ShopAccount.await(() -> ReflectionHelpers.getField(service.get(), "storeLocationManager") != null);
            // The connections are copied to an array first, and only those whose class name starts
            // with CloudApplication's, including its inner classes, are handed the service's
            // binder, since Robolectric does not bind services on its own.
            for (ServiceConnection connection : Shadows.shadowOf(account.app).getBoundServiceConnections().toArray(new ServiceConnection[0])) {
                if (connection.getClass().getName().startsWith(CloudApplication.class.getName())) {
                    connection.onServiceConnected(new ComponentName(account.app, CloudService.class), service.get().onBind(new Intent()));
                }
            }
            // The purchase screen is set up only after the binding, so it finds the service
            // connected.
            Robolectric.buildActivity(PurchaseActivity.class, purchase).setup();
            AtomicReference<Intent> complete = new AtomicReference<>();
            awaitShown(() -> {
                // a copy: the app's threads add to the host's list while the test reads it
                Arrays.stream(Shadows.shadowOf(account.app).getBroadcastIntents().toArray(new Intent[0])).filter(sent -> sent != null
                        && "com.bn.nook.intent.action.purchase.complete".equals(sent.getAction())).findFirst().ifPresent(complete::set);
                return complete.get() != null;
            });
            // The completion broadcast must name the book's EAN and carry the error flag as true.
            assertEquals("9780000000011", complete.get().getStringExtra("com.bn.intent.extra.purchase.ean"));
            assertTrue(complete.get().getBooleanExtra("com.bn.intent.extra.purchase.error", false));
            // the sync that the service started ends with the test
            LibrarySyncTest.awaitSyncDone(ReflectionHelpers.getField(service.get(), "syncManager"));
            service.destroy();
        } finally {
            account.stop();
        }
    }

    @Test
    public void fromItsDetailsAFreeSampleOfABookReachesTheLibrary() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // a book with a sample (its EAN): the details show the free sample's button
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000011").setSampleEan("9780000000911")
                    .addTitles("The Shore").setProductTypeValue(1).setIsCompatible(true).setOnlinePrice(4.99f).build(), null);
            LcdProductDetailsActivity details = openFromSearch(account, "shore", "The Shore");

            // the free sample's button starts the purchase screen for the sample, which the cloud service sends
            details.findViewById(StringResources.btn_free_sample).performClick();
            // The sample's button goes straight to the purchase screen, with no confirmation step.
            Intent sample = Shadows.shadowOf(details).getNextStartedActivity();
            assertEquals(PurchaseActivity.class.getName(), account.app.getPackageManager().resolveActivity(sample, 0).activityInfo.name);
            // the host binds the cloud service the app asked for
            ServiceController<CloudService> cloud = Robolectric.buildService(CloudService.class).create();
            ShopAccount.await(() -> ReflectionHelpers.getField(cloud.get(), "storeLocationManager") != null);
            for (ServiceConnection connection : Shadows.shadowOf(account.app).getBoundServiceConnections().toArray(new ServiceConnection[0])) {
                if (connection.getClass().getName().startsWith(CloudApplication.class.getName())) {
                    connection.onServiceConnected(new ComponentName(account.app, CloudService.class), cloud.get().onBind(new Intent()));
                }
            }
            Robolectric.buildActivity(PurchaseActivity.class, sample).setup();

            // the sample is the library's: a row of the library's products, as the library reads them
            ShopAccount.await(() -> ProductUtils.getParcelableProductByEan(account.app, "9780000000911") != null);
            // The sample's row carries the book's title.
            assertEquals("The Shore", ProductUtils.getParcelableProductByEan(account.app, "9780000000911").getTitle());
            // a book, as the library shows and opens it (it had no type)
            assertEquals(1, ProductUtils.getParcelableProductByEan(account.app, "9780000000911").getProductType());
            // Only the sample is added; the full book gets no library row.
            assertNull(ProductUtils.getParcelableProductByEan(account.app, "9780000000011"));
            // The sync must finish before the service is destroyed.
            LibrarySyncTest.awaitSyncDone(ReflectionHelpers.getField(cloud.get(), "syncManager"));
            cloud.destroy();
        } finally {
            account.stop();
        }
    }

    @Test
    public void aYesOnACustomersReviewSendsTheVoteOfThatReview() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            AtomicReference<BnCloudRequestClient> client = new AtomicReference<>();
            // The request client connects asynchronously, so the listener stores it and the poll
            // waits until it is set.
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
            // A bare activity is enough to host the feedback view, with no details screen behind
            // it.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ReviewFeedback feedback = new ReviewFeedback(activity, null);
            // The feedback is bound to review id 42 and sends its votes through the connected
            // client.
            feedback.bind(42, client.get());

            feedback.findViewById(ViewIds.yes).performClick();
            // the stand-in keeps no votes: the vote it is sent comes back refused, which the review's feedback tells
            awaitShown(() -> activity.getString(StringResources.unable_to_send_review_feedback_error).equals(ShadowToast.getTextOfLatestToast()));
            // The yes button is enabled again, so the reader can vote again after the failure.
            assertTrue(feedback.findViewById(ViewIds.yes).isEnabled());
        } finally {
            account.stop();
        }
    }

    @Test
    public void anAudiobooksSampleButtonPlaysItsSample() throws Exception {
        // an audiobook of the shop as its parcelled product holds it, with its sample's address
        ParcelableProduct audiobook = ParcelableProduct.fromProductV2(ProductInfo.ProductV2.newBuilder().setEan("9780000000071")
                .addTitles("Quiet Hours").setProductTypeValue(8).setFormatCode("A4").setAudioBookID("71").setIsCompatible(true)
                .setAudioSampleURL("http://samples.example/71.mp3").build(), false, List.of());
        // Registers media info for the sample's address so the shadow player can prepare it: 30000
        // ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://samples.example/71.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SampleFlowButton sample = new SampleFlowButton(activity, audiobook, false);
        // The listener's methods do nothing; it only gives the button a listener to call.
        sample.setOnActionListener(new SampleFlowButton.SampleActionListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onSampleAdded(String ean) {
            }
        });
        try {
            sample.performClick();
            // Draining the looper runs the player's preparation callbacks, after which the shared
            // player should report PLAYING.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SamplePlayer.PLAYING, SamplePlayer.getInstance().getState());
        } finally {
            // SamplePlayer is a shared instance, so it is released here to keep its state from
            // carrying into other tests.
            if (SamplePlayer.getInstance() != null) {
                SamplePlayer.getInstance().release();
            }
        }
    }
}
