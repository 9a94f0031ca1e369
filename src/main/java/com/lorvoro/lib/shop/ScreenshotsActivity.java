/*
 * Shows a product's screenshots at large size in a full-screen view with the action bar hidden.
 * The product comes from the "product_details_product" extra, and the activity finishes at once
 * when the intent carries no extras.
 */
package com.lorvoro.lib.shop;

import android.app.Activity;
import android.os.Bundle;

import com.bn.nook.model.product.ParcelableProduct;
import com.lorvoro.lib.shop.productdetails.ScreenshotsView;

import resources.LayoutResources;
import app.resources4.ViewIds;

import style.NookStyle;

public class ScreenshotsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NookStyle.apply(this);
        setContentView(LayoutResources.screenshots_activity);
        getActionBar().hide();
        Bundle extras = getIntent().getExtras();
        // The layout is already set when this check runs, so a missing bundle closes the activity
        // before any product is bound.
        if (extras == null) {
            finish();
            return;
        }
        ParcelableProduct product = extras.getParcelable("product_details_product");
        ScreenshotsView screenshotsView = (ScreenshotsView) findViewById(ViewIds.screenshots);
        screenshotsView.setScreenshotsSize(ScreenshotsView.ScreenshotSize.LARGE);
        screenshotsView.bindProduct(product);
    }
}
