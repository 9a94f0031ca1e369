/*
 * Base for shop screens that act on one product, identified by an EAN. onCreate reads the EAN from
 * the intent extras; it finishes at once when none is found and otherwise lets the subclass build
 * its views through initViews. Once the cloud request service is ready, continuePurchase starts a
 * GetProductTask. Its onPostExecute stores the product and result, then calls onProductReady for a
 * rentable product and onProductInvalid otherwise. onDestroy calls activate() on the stored
 * product and clears it.
 */
package com.lorvoro.lib.shop;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.shop.product.AbstractGetProductTask;
import app.shop.product.AbstractGetProductTask.ProductResult;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;

import debug.DebugConfig;

public abstract class AbstractProductBasedActivity extends ShopCloudRequestActivity {
    /**
     * Read from "product_details_ean", falling back to "com.bn.intent.extra.book.ean" when the
     * first is missing or empty.
     */
    private String ean;

    /**
     * Taken from "extra_is_credit_purchase"; false when that extra is absent or the intent has no
     * extras at all.
     */
    private boolean creditPurchase;
    protected ProductModel product;
    protected ProductResult productResult;
    private boolean loadFinished;

    protected abstract void initViews();

    protected abstract void onProductInvalid();

    protected abstract void onProductReady();

    public String getEan() {
        return ean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ean = extras.getString("product_details_ean");
            if (TextUtils.isEmpty(ean)) {
                ean = extras.getString("com.bn.intent.extra.book.ean");
            }
            creditPurchase = extras.getBoolean("extra_is_credit_purchase", false);
        }

        // Covers both missing extras and an empty key; initViews runs only on the other branch, so
        // subclasses can rely on a non-empty EAN there.
        if (TextUtils.isEmpty(ean)) {
            Log.e("AbstractProductBasedActivity", "AbstractProductBasedActivity: Invalid EAN");
            finish();
        } else {
            if (DebugConfig.enabled)
                Log.i("AbstractProductBasedActivity", "AbstractProductBasedActivity: ean: " + ean);
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        if (product != null) {
            product.activate();
            product = null;
        }
        super.onDestroy();
    }

    /** The cloud request service is bound: the product lookup can start. */
    @Override
    protected void continuePurchase() {
        onRequestReady();
    }

    protected void onRequestReady() {
        // The check stops a lookup when the service binds after onCreate has already found no EAN
        // and called finish().
        if (!TextUtils.isEmpty(ean)) {
            startProductTask();
        }
    }

    private void startProductTask() {
        // The earlier productResult, which is null on the first load, is handed to the task along
        // with the bound cloud client.
        new GetProductTask(this, getCloudRequestService(), ean, productResult).execute();
    }

    private class GetProductTask extends AbstractGetProductTask {

        private GetProductTask(Context ctxt,
                                BnCloudRequestClient client,
                                String ean,
                                ProductResult result) {
            super(ctxt, client, ean, result);
        }

        @Override
        protected void onPostExecute(ProductResult result) {
            if (DebugConfig.enabled)
                Log.d("AbstractProductBasedActivity", "GetProductTask " + this
                        + ", onPostExecute+ ean=" + AbstractProductBasedActivity.this.ean);
            loadFinished = hasProduct();

            // A new result is stored only while the activity is live and the task is not
            // cancelled.
            if (result != null && !isFinishing() && !isCancelled()) {
                AbstractProductBasedActivity.this.product = result.product;
                productResult = result;
            }

            // When the screen is going away, the fresh result is released instead of kept.
            // Otherwise a missing or non-rentable product is treated as invalid, while a product
            // stored by an earlier load still counts when this result is null.
            if (isFinishing() || isCancelled()) {
                if (result != null) {
                    result.release();
                }
            } else if (AbstractProductBasedActivity.this.product != null
                    && AbstractProductBasedActivity.this.product.isRentable()) {
                onProductReady();
            } else {
                Log.d("AbstractProductBasedActivity", "product not valid");
                onProductInvalid();
            }

            if (DebugConfig.enabled)
                Log.d("AbstractProductBasedActivity", "GetProductTask " + this
                        + ", onPostExecute- ean=" + AbstractProductBasedActivity.this.ean);
        }
    }

    public ProductModel getProduct() {
        return product;
    }

    public boolean isCreditPurchase() {
        return creditPurchase;
    }
}
