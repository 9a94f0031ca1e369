/*
 * Shows account payment areas in a bare activity and checks what they display. Without an account,
 * the credit-card and gift-card areas each offer an add button. With a gift card added on the
 * server and then posted to the account, the gift-card area lists it with its number and balance.
 */
package com.lorvoro.app.oobe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.resources4.ViewIds;

import com.bn.gpb.account.GpbPurchase;
import com.lorvoro.lib.settings.AccountPaymentFragment;
import com.lorvoro.lib.shop.ShopAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account page's payment areas: the credit card's and the gift card's. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsTest {

    /**
     * commitNow adds the fragment synchronously, so its view can be inspected as soon as this
     * returns.
     */
    private static Fragment show(Fragment area) {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, area).commitNow();
        return area;
    }

    @Test
    public void theCardAreasOfferToAddACard() {
        Fragment credit = show(new CreditCardManageFragment());
        assertTrue(credit.getView().findViewById(ViewIds.creditcard_absent_layout).findViewById(ViewIds.change_credit_card) instanceof Button);

        Fragment gift = show(new GiftCardManageFragment());
        assertTrue(gift.getView().findViewById(ViewIds.giftcard_absent_layout).findViewById(ViewIds.add_gift_card) instanceof Button);
    }

    @Test
    public void aGiftCardOfTheAccountIsListedWithItsBalance() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // The server is given a card holding 25.5, which the AddGiftCard request then attaches
            // to the account by number and PIN.
            account.server.addGiftCard("6006491234567890", "1234", 25.5f);
            assertFalse(account.post("AddGiftCard", 1, GpbPurchase.AddGiftCardRequestV1.newBuilder().setPaymentType(
                    GpbPurchase.GCPaymentTypeV1.newBuilder().setGiftCardNumber("6006491234567890").setSecurityPin("1234"))
                    .build().toByteString()).hasError());

            // Argument 1 yields the gift-card area, whose present layout appears once the server
            // returns the card.
            Fragment gift = show(AccountPaymentFragment.createPaymentFragment(1, null));
            ShopAccount.await(() -> gift.getView().findViewById(ViewIds.giftcard_present_layout).getVisibility() == View.VISIBLE);
            ListView cards = gift.getView().findViewById(ViewIds.list);
            View row = cards.getAdapter().getView(0, null, cards);
            // Only the number's ending is checked, the last nine digits of 6006491234567890.
            assertTrue(((TextView) row.findViewById(ViewIds.giftCardNumber)).getText().toString().endsWith("234567890"));
            // A balance of 25.5 shows with two decimals and a dollar sign, as "$25.50".
            assertTrue(((TextView) row.findViewById(ViewIds.giftCardValue)).getText().toString().endsWith("$25.50"));
        } finally {
            account.stop();
        }
    }
}
