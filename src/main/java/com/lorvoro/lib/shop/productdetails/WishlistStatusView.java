/*
 * Shows whether a product is on the user's wishlist and lets a tap add or remove it.
 * checkWishlistStatus stores the product id and cloud session, installs the click handler and runs
 * a check task. The check result goes to setWishlistStatus, which updates analytics, the label,
 * the activated state and the visibility. A click starts a toggle task for the opposite state, and
 * on success it applies the new state and shows a dialog for an addition or a toast for a removal.
 * cancelTasks stops both tasks.
 */
package com.lorvoro.lib.shop.productdetails;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.cloud.tasks.ProfileBackgroundTask;
import app.cloud.tasks.WishListUpdateTask;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;

public class WishlistStatusView extends LinearLayout implements View.OnClickListener {
    private String productId;
    private BnCloudRequestClient cloudSession;

    /**
     * The last confirmed state, which decides which operation the next click sends.
     */
    private boolean onWishlist;

    private WishlistCheckTask checkTask;
    private WishlistToggleTask toggleTask;

    private TextView textView;
    private ImageView iconView;

    public WishlistStatusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WishlistStatusView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes2.product_details__wishlist_status_view, this, true);

        // The view stays hidden until a status result arrives, so it cannot be tapped before the
        // first check.
        setVisibility(View.GONE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        textView = findViewById(ViewIds.wishlist_text);
        iconView = findViewById(ViewIds.wishlist_icon);
    }


    /**
     * True only for a non-null, rentable product that is not standalone and either sits outside a
     * collection or is a part. For example, a rentable part inside a collection qualifies.
     */
    public static boolean canAddToWishlist(ProductModel product) {
        return product != null &&
                product.isRentable() &&
                !product.isStandalone() &&
                (!product.isInCollection() || product.isPart());
    }


    private class WishlistCheckTask extends ProfileBackgroundTask {

        public WishlistCheckTask(Context context, String productId) {
            super(context, productId);
        }


        @Override
        protected void onPostExecute(Boolean currentState) {
            setWishlistStatus(currentState);
        }
    }

    private void setWishlistStatus(boolean onWishlist) {
        // The state is recorded for analytics before the widgets are updated.
        AnalyticsManager.getInstance().pdpData.mOnWishlist = onWishlist;
        this.onWishlist = onWishlist;
        if (textView != null) {
            textView.setText(this.onWishlist ? StringResources.wishlist_added : StringResources.wishlist_add);
            textView.setActivated(this.onWishlist);
        }
        iconView.setActivated(this.onWishlist);
        // When EpdUtils.isEnabled is true, the visibility is left unchanged, so the view keeps its
        // initial GONE.
        if (!EpdUtils.isEnabled())
            setVisibility(View.VISIBLE);
    }

    public void checkWishlistStatus(String productId, BnCloudRequestClient cloudBuilder) {
        // The click handler is installed only here, together with the id and the session, so no
        // click can arrive before productId and cloudSession are assigned.
        setOnClickListener(this);

        this.productId = productId;
        this.cloudSession = cloudBuilder;



        checkTask = new WishlistCheckTask(getContext(), this.productId);

        checkTask.execute();
    }

    /**
     * Cancels any pending check or toggle task and clears both references.
     */
    public void cancelTasks() {
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }
        if (toggleTask != null) {
            toggleTask.cancel(true);
            toggleTask = null;
        }
    }

    /**
     * A view that is not VISIBLE never counts as containing the point.
     */
    public boolean isPointInside(final int x, final int y) {
        return getVisibility() == View.VISIBLE && ProductDetailsUtil.isPointInView(this, x, y);
    }

    @Override
    public void onClick(View v) {
        // A newer tap replaces an unfinished toggle. The new request asks for the opposite of the
        // last confirmed state, not of the pending one.
        if (toggleTask != null) {
            toggleTask.cancel(true);
        }

        toggleTask = new WishlistToggleTask(getContext(), cloudSession, productId, !onWishlist);

        toggleTask.execute();
    }

    public class WishlistToggleTask extends WishListUpdateTask {

        public WishlistToggleTask(Context context, BnCloudRequestClient cloudClient, String ean, boolean addOp) {
            super(context, cloudClient, ean, addOp);
        }

        @Override
        protected void onPreExecute() {
            // A disabled view does not deliver clicks, so onClick cannot run again until the
            // update finishes.
            WishlistStatusView.this.setEnabled(false);
        }

        @Override
        protected void onWishListUpdated() {
            // The new state is whatever this task requested: true for an add and false for a
            // removal.
            setWishlistStatus(isAddOperation());
            WishlistStatusView.this.setEnabled(true);
            // The view's context is cast to FragmentActivity because the dialog needs its fragment
            // manager.
            FragmentActivity activity = (FragmentActivity) WishlistStatusView.this.getContext();
            if (activity == null)
                return;
            if (isAddOperation()) {
                BuilderDialogFragment.create(activity.getSupportFragmentManager(), activity.getString(StringResources.wishlist), (builder) ->
                    createResultDialog(builder)
                );
            } else {
                Toast.makeText(context, StringResources.wishlist_removed_toast, Toast.LENGTH_SHORT).show();
            }

        }

        private Dialog createResultDialog(BuilderDialogFragment builder) {
            NookAlertDialog.Builder dialogBuilder = new NookAlertDialog.Builder(WishlistStatusView.this.getContext());
            // The OK button only dismisses the dialog. The message matches the operation, and taps
            // outside the dialog do not close it.
            dialogBuilder.setPositiveButton("OK", WishlistToggleTask::dismissDialog)
                    .setTitle5(StringResources.wishlist)
                    .setMessageResource(isAddOperation() ? StringResources.wishlist_added_toast : StringResources.wishlist_removed_toast);

            final Dialog dialog = dialogBuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        private static void dismissDialog(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }
    }

}
