/*
 * Asks for a password before a purchase and then hands the purchase to PurchaseActivity. onCreate
 * records whether the current profile is a child profile and copies the purchase parameters from
 * the intent extras. Once the inherited cloud connection is ready, the base class calls
 * continuePurchase. That either shows the password dialog, whose verdict arrives in
 * onPasswordVerified, or starts the purchase directly and finishes. The result is RESULT_OK only
 * after a verified password, and RESULT_CANCELED on failure or when there is no intent.
 */
package com.lorvoro.lib.shop;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.shop.common.PurchaseActivity;
import com.lorvoro.lib.widget.PasswordPurchaseDialogFragment;

import app.entitlements.ProfileManager;

import resources.DrawableResources;

import style.NookStyle;

public class PasswordPurchaseActivity extends ShopCloudRequestActivity {
    /**
     * These purchase parameters are copied from the extras in onCreate and passed unchanged to
     * PurchaseActivity.startPurchase.
     */
    private float price;
    private String productEan;
    private int rentalDays;
    private long[] entitledProfileIds;
    private String subscriptionEan;
    private int subscriptionType;
    /**
     * True when the current profile is a child profile, read once in onCreate.
     */
    private boolean passwordRequired;
    /**
     * Set true only when the extras hold a product EAN. Otherwise a verified password sets the
     * result and no purchase starts.
     */
    private boolean hasPurchaseExtras = false;
    private boolean creditPurchase;

    /**
     * Callback from the password dialog. A true verdict sets RESULT_OK and starts the purchase if
     * extras were read; false sets RESULT_CANCELED. The activity finishes either way.
     */
    private void onPasswordVerified(Boolean verified) {
        if (verified) {
            setResult(RESULT_OK);
            if (hasPurchaseExtras) {
                PurchaseActivity.startPurchase(
                        this,
                        productEan,
                        entitledProfileIds,
                        rentalDays,
                        price, subscriptionEan, subscriptionType,
                        creditPurchase);
            }
            finish();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        if (EpdUtils.isEnabled()) {
            Window window = getWindow();
            window.setBackgroundDrawableResource(DrawableResources.dialog_full_holo_light);
        }
        // The profile is read before the intent is examined, so passwordRequired is set even when
        // onCreate returns early below.
        passwordRequired = ProfileManager.getCurrentProfileInfo2(getContentResolver()).isChild();
        if (getIntent() != null) {
            if ("com.lorvoro.lib.shop.action.password".equals(getIntent().getAction())) {
               // For the password action this leaves hasPurchaseExtras false, but the extras check
               // below still sets it true if the bundle carries a product EAN.
               hasPurchaseExtras = false;
            }
            if (getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                // Without a product EAN none of the other purchase fields are read, and
                // hasPurchaseExtras stays false.
                if (!extras.containsKey("product_details_ean")) {
                    return;
                }
                productEan = extras.getString("product_details_ean");
                creditPurchase = extras.getBoolean("extra_is_credit_purchase", false);
                // Missing rental days and price default to -1, and a missing subscription type
                // defaults to 0.
                rentalDays = extras.getInt("com.bn.intent.extra.do.purchase.rental.days", -1);
                entitledProfileIds = extras.getLongArray("product_details_entitled_profile_ids");
                price = extras.getFloat("com.bn.intent.extra.do.purchase.price", -1.0f);
                subscriptionEan = extras.getString("com.bn.intent.extra.do.purchase.subscription.ean");
                subscriptionType = extras.getInt("com.bn.intent.extra.do.purchase.subscription.type", 0);
                hasPurchaseExtras = true;
            }
            return;
        }
        // With no intent at all, the activity cancels and closes straight away.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is emptied, so none of the shop action-bar items inflated by ShopCommonActivity
        // appear here.
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void continuePurchase() {
        // The passwordProtectPurchase permission is looked up for the current profile's id each
        // time this runs.
        boolean purchaseProtected = ProfileManager.loadPermissionsAndPreferences(this,
                ProfileManager.getCurrentProfileInfo2(getContentResolver()).profileId)
                .hasPermission("passwordProtectPurchase");
        // The purchase starts without the dialog only when all three hold: a child profile,
        // purchase extras present, and no passwordProtectPurchase permission. For example, an
        // adult profile (passwordRequired false) always sees the dialog.
        if (!passwordRequired || !hasPurchaseExtras || purchaseProtected) {
            PasswordPurchaseDialogFragment.DialogLauncher.launch(this,
                    getCloudRequestService()).thenCallback(verified -> {
                onPasswordVerified(verified);
            });
            return;
        }
        PurchaseActivity.startPurchase(this, productEan, entitledProfileIds, rentalDays,
                price, subscriptionEan, subscriptionType, creditPurchase);
        finish();
    }
}
