package com.lorvoro.lib.shop.productdetails;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import app.entitlements.Entitlements;
import app.resources4.MenuIds;
import app.resources4.ViewIds;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.app.util.RemoveDownloadDialogs;
import com.lorvoro.usage.AnalyticsUtils;
import com.bn.nook.util.CommonLaunchUtils;

/**
 * The product details screens' menu (the details pager and the end-of-book details): share the
 * product's store link, assign it to a profile, remove its download. Which items show follows
 * ProductDetailsOptions; the share link is looked up in the background when a product opens.
 */
public class ProductDetailsMenuManager {
    private ShareUrlTask shareUrlTask;
    private String shareEan;
    private String shareUrl;

    /** Looks up the store link of ean in the background; a lookup still running is cancelled. */
    public void fetchShareUrl(Activity activity, String ean) {
        cancelTasks();
        shareEan = ean;
        shareUrl = null;
        if (activity == null || TextUtils.isEmpty(ean)) {
            return;
        }
        shareUrlTask = new ShareUrlTask(activity.getApplicationContext(), ean);
        shareUrlTask.execute();
    }

    public void setupMenu(Activity activity, Menu menu, MenuInflater inflater) {
        if (menu.findItem(ViewIds.action_share) == null) {
            inflater.inflate(MenuIds.product_details_action_bar, menu);
        }
    }

    /**
     * Share needs options.shareEnabled; profile assignment an owned product, several profiles and
     * an adult profile; removal an owned, removable download and an adult profile.
     */
    public void updateMenu(Menu menu, Activity activity, ProductDetailsOptions options, boolean multiple, ProductModel product, boolean inStoreReady) {
        final boolean adultOwner = product != null && options.ownedOrStandalone && !options.childProfile;
        setVisible(menu, ViewIds.action_share, product != null && options.shareEnabled);
        setVisible(menu, ViewIds.action_profile, adultOwner && multiple);
        setVisible(menu, ViewIds.action_move_to_cloud, adultOwner && product.isRemovable());
    }

    /**
     * Runs the share and remove items; profile items are the caller's. Returns true when the
     * details are to be shown again: the current profile is no longer entitled to the product.
     */
    public boolean onMenuItemSelected(MenuItem item, FragmentActivity activity, String ean, ProductModel product, long profileId, RemoveDownloadDialogs.RemoveCallback callback) {
        if (activity == null || product == null) {
            return false;
        }
        final int id = item.getItemId();
        if (id == ViewIds.action_share) {
            // A link still being looked up, or one for another product, is looked up by the share.
            final String url = ean != null && ean.equals(shareEan) ? shareUrl : null;
            CommonLaunchUtils.shareProductViaIntent(activity, AnalyticsUtils.ShareActionType.PDP, ean, url, AnalyticsUtils.ShareScreenType.PRODUCT_DETAIL);
        } else if (id == ViewIds.action_move_to_cloud) {
            final String path = product.isPart() ? product.getPartEan() : product.getPath();
            if (!Entitlements.isEntitledBlocking(activity.getContentResolver(), profileId, path)) {
                return true;
            }
            RemoveDownloadDialogs.showRemoveDialog(activity, product, callback);
        }
        return false;
    }

    public void cancelTasks() {
        if (shareUrlTask != null) {
            shareUrlTask.cancel(true);
            shareUrlTask = null;
        }
    }

    private static void setVisible(Menu menu, int id, boolean visible) {
        final MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private class ShareUrlTask extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final String ean;

        ShareUrlTask(Context context, String ean) {
            this.context = context;
            this.ean = ean;
        }

        @Override
        protected String doInBackground(Void... params) {
            return ProductUtils.getProductUrl(context, ean);
        }

        @Override
        protected void onPostExecute(String url) {
            if (ean.equals(shareEan)) {
                shareUrl = url;
            }
            shareUrlTask = null;
        }
    }
}
