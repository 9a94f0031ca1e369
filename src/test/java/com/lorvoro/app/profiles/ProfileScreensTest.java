package com.lorvoro.app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.cloud.CloudApplication;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.filterbar.ShopResultsGridFragment;
import com.lorvoro.lib.shop.filterbar.WishListFragment;
import com.lorvoro.view.NookAlertDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The profile screen's tabs, signed in to an account at the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileScreensTest {
    private ShopAccount account;
    private Activity profiles;

    @Before
    public void openTheProfileScreen() throws Exception {
        account = new ShopAccount();
        // the cloud service, bound by the application as it started
        CloudService cloud = Robolectric.setupService(CloudService.class);
        for (ServiceConnection connection : Shadows.shadowOf(account.app).getBoundServiceConnections().toArray(new ServiceConnection[0])) {
            if (connection.getClass().getName().startsWith(CloudApplication.class.getName())) {
                connection.onServiceConnected(new ComponentName(account.app, CloudService.class), cloud.onBind(new Intent()));
            }
        }
        profiles = Robolectric.buildActivity(ProfileV5Activity.class).setup().get();
        idle(2);
    }

    @After
    public void stop() {
        account.stop();
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Runs after the other test (names in order), so in a process where an earlier app showed the
     * profile screen: the account is still read with this app's cipher key.
     */
    @Test
    public void theAccountTabShowsTheAccountsNameEachTimeItFollowsManageProfiles() throws Exception {
        assertEquals("Ann's profile", ((TextView) profiles.findViewById(ViewIds.profile_title)).getText().toString());
        for (int i = 0; i < 3; i++) {
            tap(StringResources.manage_profiles);
            tap(StringResources.account_account_title);
            assertEquals("Ann Lee", ((TextView) profiles.findViewById(ViewIds.owner_content)).getText().toString());
        }
    }

    @Test
    public void thePaymentEntryLeadsToTheCreditCardPage() throws Exception {
        tap(StringResources.payment);
        tap(StringResources.settings_title_manage_credit_card);
        // the account has no card: the page offers to add one
        ShopAccount.await(() -> profiles.findViewById(ViewIds.creditcard_absent_layout).isShown());
    }

    @Test
    public void theGiftCardCreditShownOnTheAccountScreenOpensTheShop() throws Exception {
        account.server.addGiftCard("6006491234567890", "1234", 25.5f);
        assertFalse(account.post("AddGiftCard", 1, GpbPurchase.AddGiftCardRequestV1.newBuilder().setPaymentType(
                GpbPurchase.GCPaymentTypeV1.newBuilder().setGiftCardNumber("6006491234567890").setSecurityPin("1234"))
                .build().toByteString()).hasError());
        Activity screen = Robolectric.buildActivity(ProfileV5Activity.class).setup().get();
        TextView credit = screen.findViewById(ViewIds.redeem_text);
        ShopAccount.await(() -> credit.isShown() && credit.length() > 0);
        // a finger put down and lifted on the credit's words
        int[] at = new int[2];
        credit.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
        idle(1);
        Intent started;
        do {
            started = Shadows.shadowOf(account.app).getNextStartedActivity();
        } while (started != null && !"com.encore.intent.action.shop".equals(started.getAction()));
        assertTrue(started != null);
    }

    /** Taps the entry that shows the given word, as a user does (the screen takes no second tap within half a second). */
    private void tap(int word) throws InterruptedException {
        View entry = find(profiles.getWindow().getDecorView(), profiles.getString(word));
        assertTrue(entry != null && entry.isShown());
        entry.performClick();
        idle(1);
        Thread.sleep(500);
    }

    /** The screen sets its title in the toolbar of its layout, which stands in for the window's action bar. */
    @Test
    public void theScreenShowsItsTitleInItsToolbar() {
        assertEquals(profiles.getString(StringResources.app_label_account),
                ((TextView) profiles.findViewById(ViewIds.toolbar_title)).getText().toString());
    }

    @Test
    public void aChildProfileOfSevenIsMadeAfterItsLegalTip() throws Exception {
        // the device has synced once, as profiles are added only after that
        NookSystemUtils.setInitialSyncCompleted2(profiles, true);
        profiles.findViewById(ViewIds.manage_profiles_area).performClick();
        idle(2);
        profiles.findViewById(ViewIds.add_another_profile).performClick();
        idle(2);
        ((EditText) profiles.findViewById(ViewIds.name_input)).setText("Cy");
        profiles.findViewById(ViewIds.checkbox_type).performClick();
        profiles.findViewById(ViewIds.namethree).performClick();
        idle(2);
        NookAlertDialog picker = (NookAlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(ViewIds.year)).setValue(Calendar.getInstance().get(Calendar.YEAR) - 7);
        ((NumberPicker) picker.findViewById(ViewIds.month)).setValue(0);
        picker.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(2);
        // the tip over the privacy link of the agreement, whose four terms are links
        String tip = profiles.getString(StringResources.kids_legal_msg);
        ShadowWindowManagerImpl windows = Shadow.extract(profiles.getWindowManager());
        assertTrue(windows.getViews().stream().anyMatch(root -> find(root, tip) != null));

        profiles.findViewById(ViewIds.checkbox_agree).performClick();
        profiles.findViewById(ViewIds.middle_button).performClick();
        for (long end = System.currentTimeMillis() + 30000; ProfileManager.countProfiles(profiles) < 2 && System.currentTimeMillis() < end; ) {
            idle(1);
        }
        try (Cursor child = profiles.getContentResolver().query(ProfileUris.CLIENT_URI, new String[] {"type"},
                "firstName=?", new String[] {"Cy"}, null)) {
            assertTrue(child.moveToFirst());
            assertEquals(2, child.getInt(0));
        }
    }

    /** A new intent that names a tab opens it also after the screen was made again, as on a rotation. */
    @Test
    public void aTabNamedByANewIntentOpensAfterTheScreenIsRecreated() throws Exception {
        ActivityController<ProfileV5Activity> screen = Robolectric.buildActivity(ProfileV5Activity.class).setup();
        idle(2);
        screen.recreate();
        idle(2);
        assertTrue(screen.get().findViewById(ViewIds.owner_content) == null);
        // the account tab
        screen.newIntent(new Intent().putExtra("selected_tab", 2));
        idle(2);
        View owner = screen.get().findViewById(ViewIds.owner_content);
        assertTrue(owner != null && owner.isShown());
    }

    @Test
    public void theWishListShowsOneListOfItsProductsAfterItsScreenIsRecreated() throws Exception {
        // the wish list's tab as a single-pane device opens it
        Intent open = new Intent(account.app, ProfileV5SinglePaneActivity.class).putExtra("fragment_type", 4);
        ActivityController<ProfileV5SinglePaneActivity> screen = Robolectric.buildActivity(ProfileV5SinglePaneActivity.class, open).setup();
        ShopAccount.await(() -> lists(screen.get()) > 0);
        screen.recreate();
        idle(4);
        ShopAccount.await(() -> lists(screen.get()) > 0);
        assertEquals(1, lists(screen.get()));
    }

    /** The wish list's lists of products (its results fragments). */
    private static int lists(ProfileV5SinglePaneActivity screen) {
        WishListFragment wishList = (WishListFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        return (int) wishList.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof ShopResultsGridFragment).count();
    }

    /** The view that shows the text, a tappable one first. */
    private static View find(View view, String text) {
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text);
                if (child != null && (found == null || !found.isClickable() && child.isClickable())) {
                    found = child;
                }
            }
        }
        return found;
    }
}
