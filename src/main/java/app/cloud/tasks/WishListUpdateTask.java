/*
 * Adds a product to or removes it from the wish list on a background thread, then calls
 * onWishListUpdated from onPostExecute. Adding puts the product into the shop provider, stamps its
 * shop row with the current time, adds it to the profile's wish list, fetches the store product
 * through the cloud client, reports an ADD analytics event and activates the model. Removing
 * deletes it from the shop provider and the profile wish list and reports REMOVE.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.usage.AnalyticsManager;

import app.cursor.ShopProviderHelper;
import app.entitlements.ProfileManager;
import contracts.ListProductUri;

import java.util.Collections;

/**
 * Updates the wish list with the given EAN.
 */
public abstract class WishListUpdateTask extends AsyncTask<Void, Void, Void> {
    public final Context context;
    private final BnCloudRequestClient cloudClient;
    private final String productId;
    private final boolean addToWishList;

    public WishListUpdateTask(Context context, BnCloudRequestClient cloudClient, String productId,
            boolean addToWishList) {
        this.context = context;
        this.cloudClient = cloudClient;
        this.productId = productId;
        this.addToWishList = addToWishList;
    }

    /**
     * Locally adds/removes the product ID to the wish list.
     */
    @Override
    protected final Void doInBackground(Void... params) {
        // A null or empty productId skips both branches, but onWishListUpdated still runs.
        if (!TextUtils.isEmpty(productId)) {
            if (this.addToWishList) {
                ShopProviderHelper.addWishListItems(context.getContentResolver(),
                        Collections.singleton(productId));
                ContentValues values = new ContentValues();
                // A newer timestamp sorts the product first in shop-provider queries ordered by
                // timestamp DESC.
                values.put("timestamp",
                        Long.valueOf(System.currentTimeMillis()));

                ContentResolver cr = context.getContentResolver();
                // The update targets the single shop row whose _id equals productId.
                cr.update(ListProductUri.CONTENT_URI, values, "_id=?",
                        new String[] { productId });
                ProfileManager.addToWishList(context, productId);
                ProductModel model = ProductUtils.getStoreProductWithObserver(context, productId, cloudClient,
                        null);
                AnalyticsManager.reportWishListEvent("ADD",
                        null, productId);
                model.activate();
            } else {
                ShopProviderHelper.deleteWishListItems(context.getContentResolver(),
                        Collections.singleton(productId));
                ProfileManager.removeFromWishList(context, productId);
                AnalyticsManager.reportWishListEvent("REMOVE", null, productId);
            }
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        onWishListUpdated();
    }

    /**
     * Lets callers, such as an onWishListUpdated implementation, tell which operation ran.
     */
    public boolean isAddOperation() {
        return this.addToWishList;
    }

    protected abstract void onWishListUpdated();
}
