/*
 * Acts as a trampoline activity with no UI. It reads a product from the launching intent and
 * passes it, together with the launch_from_widget flag as a tag bundle, to LaunchUtils, then
 * closes.
 */
package com.lorvoro.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.util.LaunchUtils;

public class LaunchProductWrapperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            ParcelableProduct parcelableProduct = intent.getParcelableExtra("widget.product");
            if (parcelableProduct != null) {
                boolean fromWidget = intent.getBooleanExtra("launch_from_widget", false);
                Bundle launchTags = new Bundle();
                launchTags.putBoolean("launch_from_widget", fromWidget);
                LaunchUtils.launchProductInternal(this, parcelableProduct, launchTags);
            }
        }
        // Runs even when the intent or product is missing, so the activity never stays open.
        finish();
    }
}
