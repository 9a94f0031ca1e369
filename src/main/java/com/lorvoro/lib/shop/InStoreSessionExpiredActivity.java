/*
 * Dialog shown when an in-store reading session has expired for a product that
 * AbstractProductBasedActivity loads by EAN. initViews sets up the dialog, removes the EAN from
 * LockerEanCache and wires OK to finish. onProductReady binds the title, author and cover, adds a
 * purchase button unless purchases are disabled, shows a rewards banner where it applies and
 * starts WishListStatusTask. That task sets the wish-list checkbox, and only then attaches the
 * listener that starts a WishListUpdateTask on each toggle. Any stop finishes the dialog.
 */
package com.lorvoro.lib.shop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.cloud.tasks.ProfileBackgroundTask;

import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import app.support.MembershipRewardsPrefs;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LockerEanCache;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.widget.purchase.PurchaseFlowButton;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.view.ButtonBar;
import com.lorvoro.view.NookAlertDialog;

public class InStoreSessionExpiredActivity extends AbstractProductBasedActivity implements View.OnClickListener {
    private CheckBox wishListCheckBox;
    private PurchaseFlowButton purchaseButton;
    /**
     * Only the latest update task is kept; a new toggle cancels the one still held here.
     */
    private WishListUpdateTask wishListTask;

    private void onPositiveClicked(View view) {
        finish();
    }

    private void bindProductViews() {
        TextView titleView = (TextView) findViewById(ViewIds.book_title);
        TextView authorView = (TextView) findViewById(ViewIds.book_author);
        ProductView2 coverView = (ProductView2) findViewById(ViewIds.product);

        titleView.setText(product.getTitle());
        titleView.setOnClickListener(this);
        authorView.setText(product.getBrand());
        authorView.setOnClickListener(this);
        coverView.setOnClickListener(this);

        coverView.bind(new BadgeInfo.BadgeInfoFactory()
                .setCancellable()
                .forProduct(product));

        // The checkbox stays disabled until WishListStatusTask returns.
        wishListCheckBox.setEnabled(false);
        if (!DeviceUtils.purchaseDisabled()) {
            LinearLayout btnLayout = (LinearLayout) findViewById(ViewIds.btn_layout);
            // On EPD hardware the button gets a fixed width from pd_single_button_width, otherwise
            // it wraps its content; the margins are 20 pixels on every side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DeviceUtils.isHardwareEpd() ? getResources().getDimensionPixelSize(DimensionIds.pd_single_button_width)
                            : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
            params.setMargins(20, 20, 20, 20);
            params.gravity = Gravity.CENTER;
            purchaseButton = new PurchaseFlowButton(this, product, null, false);
            purchaseButton.setLayoutParams(params);
            btnLayout.addView(purchaseButton);
        }
        // The banner appears only while rewards are enabled and the product is not owned locally.
        if (MembershipRewardsPrefs.isRewardsEnabled(this) && !product.isLocallyOwned()) {
            TextView rewardsBanner = (TextView) findViewById(ViewIds.rewards_banner);
            rewardsBanner.setText(MembershipRewardsPrefs.getRewardsBanner(this));
            rewardsBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An invalid product leaves the dialog exactly as initViews built it.
     */
    @Override
    protected void onProductInvalid() {
    }

    @Override
    protected void onProductReady() {
        bindProductViews();
        // The status lookup uses getEan(), while toggles use the product's playback EAN.
        new WishListStatusTask(this, getEan()).execute();
    }

    @Override
    public void onClick(View view) {
        // A click on the title, author or cover opens product details only for a loaded, rentable
        // product, and then closes this dialog.
        if (product == null || !product.isRentable()) {
            return;
        }

        LaunchUtils.openProductDetailsSimple(this, product.getPath());
        finish();
    }

    @Override
    protected void onDestroy() {
        if (product != null) {
            product.activate();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop that is not already part of finishing closes the dialog, so it does not remain
        // once another screen covers it.
        if(!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        setContentView(LayoutRes2.read_in_store_expired_dialog);
        setTitle(StringResources.expired_header);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableRes2.dialog_full_holo_light));
        TextView titleView = (TextView) findViewById(ViewIds.title);
        if (titleView != null) {
            titleView.setSingleLine(false);
        }
        wishListCheckBox = (CheckBox) findViewById(ViewIds.checkbox_wish_list);
        wishListCheckBox.setEnabled(false);
        // The cached entry for this EAN is removed as soon as the dialog is built, before the
        // product has loaded.
        LockerEanCache.remove(getEan());
        final ButtonBar buttons = (ButtonBar) findViewById(ViewIds.button_bar);
        buttons.setButtonPositiveOnClickListener(this::onPositiveClicked);
    }

    public class WishListUpdateTask extends app.cloud.tasks.WishListUpdateTask {

        public WishListUpdateTask(Context context,
                                  BnCloudRequestClient cloudSession,
                                  String ean,
                                  boolean addToWishList) {
            super(context, cloudSession, ean, addToWishList);
        }

        @Override
        protected void onWishListUpdated() {
            // Re-enabled after each completed update; an OK-only alert reports whether the product
            // was added or removed and cannot be closed by touching outside it.
            wishListCheckBox.setEnabled(true);
            NookAlertDialog alert = new NookAlertDialog.Builder(context)
                    .setNegativeButton("OK", (dlg, w) -> {
                        dlg.dismiss();
                    })
                    .setTitle5(StringResources.wishlist)
                    .setMessageResource(isAddOperation() ? StringResources.wishlist_added_toast :
                            StringResources.wishlist_removed_toast)
                    .create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }

        @Override
        protected void onPreExecute() {
            // Disabled while a request runs, so no further toggle can start until this update
            // completes.
            wishListCheckBox.setEnabled(false);
        }
    }

    private class WishListStatusTask extends ProfileBackgroundTask {

        public WishListStatusTask(Context ctxt, String ean) {
            super(ctxt, ean);
        }

        private void toggleWishList(CompoundButton btn, boolean addToWishList) {
            if (wishListTask != null) {
                wishListTask.cancel(true);
            }

            // Each toggle cancels any update still running, then starts one for the product's
            // playback EAN with the new checked state.
            wishListTask = new WishListUpdateTask(InStoreSessionExpiredActivity.this, getCloudRequestService(), InStoreSessionExpiredActivity.this.product.getPlaybackEan(), addToWishList);
            wishListTask.execute();
        }

        @Override
        protected void onPostExecute(Boolean onWishList) {
            // The listener is attached after setChecked, so setting the initial state does not
            // start an update.
            wishListCheckBox.setChecked(onWishList);
            wishListCheckBox.setEnabled(true);
            wishListCheckBox.setOnCheckedChangeListener((v, active) -> toggleWishList(v, active));
        }

        @Override
        protected void onPreExecute() {
            wishListCheckBox.setEnabled(false);
        }
    }
}
