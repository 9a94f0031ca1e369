/*
 * Opens the review screen the way a product page does and drives it to a sent review, then reads
 * the review back from the account's server. Each test repeats the same setup: add the product,
 * call startShareReview from a bare activity, and build RateAndReviewProductActivity from the
 * recorded intent. The first test checks that submit follows whether the text holds more than
 * blanks, and that exactly one review is kept. The second checks that the blank line between two
 * paragraphs survives the round trip.
 */
package com.lorvoro.app.social.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.resources4.ViewIds;

import com.bn.gpb.productinfo.ProductInfo;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.shop.ShopAccount;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A review written from a product's page, as the page starts the review screen. */
@RunWith(RobolectricTestRunner.class)
public class RateAndReviewProductActivityTest {

    @Test
    public void aReviewCanBeSentOnlyWithItsTextAndIsKept() throws Exception {
        // Each test makes and stops its own account, so reviews from one test are not counted in
        // the other.
        ShopAccount account = new ShopAccount();
        try {
            // The product's ean is used both to start the review and to look reviews up
            // afterwards.
            account.addProduct("9780000000011", "The Shore");
            Activity details = Robolectric.buildActivity(Activity.class).setup().get();
            // The review screen is started for a result; the shadow records that intent instead of
            // running it.
            CommonLaunchUtils.startShareReview(details, "9780000000011", "The Shore", 4, "Calm", "", 5);
            Intent review = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
            // Resolving through the package manager shows that the intent reaches the review
            // activity, not just that it carries the extras.
            assertEquals(RateAndReviewProductActivity.class.getName(),
                    account.app.getPackageManager().resolveActivity(review, 0).activityInfo.name);

            Activity shown = Robolectric.buildActivity(RateAndReviewProductActivity.class, review).setup().get();
            // The title comes from the intent that the product page built.
            assertEquals("The Shore", ((TextView) shown.findViewById(ViewIds.title_textview)).getText().toString());
            EditText text = shown.findViewById(ViewIds.edit_review);
            text.setText("A quiet book about the sea.");
            // Polled with await rather than asserted at once, since enabling follows the text
            // change.
            ShopAccount.await(() -> shown.findViewById(ViewIds.submit_button).isEnabled());

            // Three spaces count as no text, so the button goes back to disabled.
            text.setText("   ");
            assertFalse(shown.findViewById(ViewIds.submit_button).isEnabled());

            // sent, the review is kept by the store, which lists it for the product
            text.setText("A quiet book about the sea.");
            shown.findViewById(ViewIds.submit_button).performClick();
            // Each poll advances the main looper by half a second so that the posted send and
            // close work runs; the wait ends once the activity is finishing.
            ShopAccount.await(() -> {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return shown.isFinishing();
            });
            // The same ean is asked for through the account's CustomerReviews call; the reply's
            // payload is parsed as the review response.
            ProductInfo.CustomerReviewResponseV2 kept = ProductInfo.CustomerReviewResponseV2.parseFrom(account.post("CustomerReviews", 2,
                    ProductInfo.CustomerReviewRequestV1.newBuilder().setEan("9780000000011").build().toByteString()).getPayload());
            // One review in total: only the single submit reached the store.
            assertEquals(1, kept.getTotal());
            // The kept text is the one submitted, not the blank text typed earlier.
            assertEquals("A quiet book about the sea.", kept.getReviews().getReviews(0).getText());
        } finally {
            account.stop();
        }
    }

    @Test
    public void aReviewOfSeveralParagraphsKeepsItsLineBreaks() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            account.addProduct("9780000000011", "The Shore");
            Activity details = Robolectric.buildActivity(Activity.class).setup().get();
            CommonLaunchUtils.startShareReview(details, "9780000000011", "The Shore", 4, "Calm", "", 5);
            Intent review = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
            Activity shown = Robolectric.buildActivity(RateAndReviewProductActivity.class, review).setup().get();
            EditText text = shown.findViewById(ViewIds.edit_review);
            // Two line breaks between the paragraphs, the case that trimming or collapsing
            // whitespace would lose.
            text.setText("A quiet book.\n\nAbout the sea.");
            ShopAccount.await(() -> shown.findViewById(ViewIds.submit_button).isEnabled());

            shown.findViewById(ViewIds.submit_button).performClick();
            ShopAccount.await(() -> {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return shown.isFinishing();
            });
            ProductInfo.CustomerReviewResponseV2 kept = ProductInfo.CustomerReviewResponseV2.parseFrom(account.post("CustomerReviews", 2,
                    ProductInfo.CustomerReviewRequestV1.newBuilder().setEan("9780000000011").build().toByteString()).getPayload());
            // Kept exactly as typed, including "\n\n".
            assertEquals("A quiet book.\n\nAbout the sea.", kept.getReviews().getReviews(0).getText());
        } finally {
            account.stop();
        }
    }
}
