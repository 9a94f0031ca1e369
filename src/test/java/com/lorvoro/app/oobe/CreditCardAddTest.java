/*
 * Drives the account page's credit-card area inside a bare activity, with a ShopAccount server
 * answering its requests. The area first shows its no-card layout. Its change button opens the
 * card form in the same activity. Submitting the form raises a dialog, and dismissing the success
 * dialog closes the form, returning to the area, which then shows its card list. Each test stops
 * its server in a finally block, so the server ends even when an assertion fails.
 */
package com.lorvoro.app.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.resources4.ViewIds;

import com.lorvoro.lib.settings.AccountPaymentFragment;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.view.NookAlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The account page's credit-card area: a card added through its form, then listed. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardAddTest {

    @Test
    public void aCardAddedThroughTheFormIsListedAndAnEmptyNumberIsRefused() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            // The fragment is placed into a container given fragment_container's id, because that
            // id is the target of the replace call.
            FrameLayout container = new FrameLayout(page);
            container.setId(ViewIds.fragment_container);
            page.setContentView(container);
            Fragment area = AccountPaymentFragment.createPaymentFragment(2, null);
            // commitNow attaches the fragment synchronously, so its view exists for the wait
            // below.
            page.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, area).commitNow();
            // Argument 2 yields the credit-card area. It shows its no-card layout once the server
            // reports that the account has no card.
            ShopAccount.await(() -> area.getView().findViewById(ViewIds.creditcard_absent_layout).getVisibility() == View.VISIBLE);

            area.getView().findViewById(ViewIds.creditcard_absent_layout).findViewById(ViewIds.change_credit_card).performClick();
            // The form is looked up on the page, not on the area, because it opens as a separate
            // view of the same activity.
            ShopAccount.await(() -> page.findViewById(ViewIds.creditCardNumber) != null);
            ((EditText) page.findViewById(ViewIds.creditCardFirstName)).setText("Ann");
            ((EditText) page.findViewById(ViewIds.creditCardLastName)).setText("Lee");
            ((EditText) page.findViewById(ViewIds.creditCardAddress1)).setText("1 Shore Road");
            ((EditText) page.findViewById(ViewIds.creditCardCity)).setText("Portland");
            ((EditText) page.findViewById(ViewIds.creditCardZipCode)).setText("04101");
            // The card number is still empty, so this submit must be refused with a dialog.
            page.findViewById(ViewIds.btnSubmit).performClick();
            ShopAccount.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog refused = ShadowDialog.getLatestDialog();
            refused.dismiss();
            // The area stays paused because the form still covers it after the refusal.
            assertFalse(area.isResumed());

            ((EditText) page.findViewById(ViewIds.creditCardNumber)).setText("4111111111111111");
            ((Spinner) page.findViewById(ViewIds.creditCardYear)).setSelection(2);
            // Now the number and the third year entry are set. The other fields keep their earlier
            // values, so this submit should succeed.
            page.findViewById(ViewIds.btnSubmit).performClick();
            // the form's message that the card was added, whose dismissal returns to the area
            ShopAccount.await(() -> ShadowDialog.getLatestDialog() instanceof NookAlertDialog && ShadowDialog.getLatestDialog() != refused);
            ShadowDialog.getLatestDialog().dismiss();
            // the form hides the keyboard before it closes, giving it a second at most
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The area must be resumed again and show its card-present layout, proving the form
            // closed and the cards were reloaded.
            ShopAccount.await(() -> area.isResumed()
                    && area.getView().findViewById(ViewIds.creditcard_present_layout).getVisibility() == View.VISIBLE);
            ListView cards = area.getView().findViewById(ViewIds.list);
            // The adapter builds the first row directly, with no layout pass of the list needed.
            View row = cards.getAdapter().getView(0, null, cards);
            // Only the last four digits of 4111111111111111, "1111", stay visible behind the mask.
            assertEquals("********1111", ((TextView) row.findViewById(ViewIds.creditCardNumber)).getText().toString());
        } finally {
            account.stop();
        }
    }

    /**
     * Same set-up as above, but every field is filled before the single submit, with a German
     * billing address.
     */
    @Test
    public void aCardWithABillingAddressOutsideTheUnitedStatesIsAdded() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            FrameLayout container = new FrameLayout(page);
            container.setId(ViewIds.fragment_container);
            page.setContentView(container);
            Fragment area = AccountPaymentFragment.createPaymentFragment(2, null);
            page.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, area).commitNow();
            ShopAccount.await(() -> area.getView().findViewById(ViewIds.creditcard_absent_layout).getVisibility() == View.VISIBLE);
            area.getView().findViewById(ViewIds.creditcard_absent_layout).findViewById(ViewIds.change_credit_card).performClick();
            ShopAccount.await(() -> page.findViewById(ViewIds.creditCardNumber) != null);

            ((EditText) page.findViewById(ViewIds.creditCardFirstName)).setText("Ann");
            ((EditText) page.findViewById(ViewIds.creditCardLastName)).setText("Lee");
            ((EditText) page.findViewById(ViewIds.creditCardNumber)).setText("4111111111111111");
            ((Spinner) page.findViewById(ViewIds.creditCardYear)).setSelection(2);
            ((EditText) page.findViewById(ViewIds.creditCardAddress1)).setText("Uferweg 1");
            ((EditText) page.findViewById(ViewIds.creditCardCity)).setText("Berlin");
            Spinner country = page.findViewById(ViewIds.creditCardCountry);
            // The country is chosen by its visible label. If no entry reads "Germany", the spinner
            // keeps its default.
            for (int i = 0; i < country.getCount(); i++) {
                if ("Germany".equals(country.getItemAtPosition(i))) {
                    country.setSelection(i);
                }
            }
            // Spinner selection callbacks arrive through the main looper, so idling lets the form
            // react to the new country before the zip code is typed.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ((EditText) page.findViewById(ViewIds.creditCardZipCode)).setText("10115");
            page.findViewById(ViewIds.btnSubmit).performClick();
            // Any alert dialog ends this wait, since this test never triggers a refusal first.
            ShopAccount.await(() -> ShadowDialog.getLatestDialog() instanceof NookAlertDialog);
            ShadowDialog.getLatestDialog().dismiss();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ShopAccount.await(() -> area.isResumed()
                    && area.getView().findViewById(ViewIds.creditcard_present_layout).getVisibility() == View.VISIBLE);
        } finally {
            account.stop();
        }
    }
}
