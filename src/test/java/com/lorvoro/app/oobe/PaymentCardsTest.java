package com.lorvoro.app.oobe;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.resources4.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account page's payment areas: the credit card's and the gift card's. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsTest {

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
}
