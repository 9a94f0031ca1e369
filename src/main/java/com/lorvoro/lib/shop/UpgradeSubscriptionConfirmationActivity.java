/*
 * Confirmation screen for upgrading a product to its annual subscription. launch puts the product
 * into the intent as a parcel, and onCreate reads it back to show the title, the annual price and
 * a derived monthly price. Any button click closes the screen. A purchase of the annual SKU starts
 * first only when the positive button is pressed and connectivity is available.
 */
package com.lorvoro.lib.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.ButtonBar;

import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import style.NookStyle;

import app.support.LocaleUtil;

public class UpgradeSubscriptionConfirmationActivity extends AppCompatActivity implements View.OnClickListener {

    private ProductModel product;
    private ButtonBar buttonBar;
    private String sku;

    /**
     * The extra key must match the one read in onCreate. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing instance of this screen in the task.
     */
    public static void launch(Context context, ProductModel product) {
        Intent intent = new Intent(context, UpgradeSubscriptionConfirmationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("product_details_product", ProductUtils.toParcelable(product));
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The purchase starts only for the button1 id and only when the connectivity check passes,
        // which otherwise shows its own dialog. finish runs for every click, so the negative
        // button simply closes the screen.
        if (view.getId() == android.R.id.button1 && NookSystemUtils.checkConnectivityOrShowDialog(this)) {
            CommonLaunchUtils.startPurchase(this, sku, product);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so it is in place before the window and
        // content view are built.
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        if (EpdUtils.isEnabled()) {
            getWindow().setBackgroundDrawableResource(DrawableRes2.dialog_full_holo_light);
        }
        Bundle extras = getIntent().getExtras();
        setContentView(LayoutRes2.upgrade_subscription_confirmation);
        setTitle(StringResources.upgrade_subscription_confirmation_title);

        // getExtras is null when the intent carries no extras, so this screen expects to be
        // started through launch.
        product = extras.getParcelable("product_details_product");
        ((TextView) findViewById(ViewIds.title)).setText(product.getTitle());
        float[] prices = new float[2];
        String[] skus = new String[2];
        String[] skuTypes = new String[2];
        float[] frequencies = new float[2];
        // Each array has two slots filled by fillPurchaseOptions and fillFrequencyFactors, and
        // only slot 1 is read below.
        product.fillPurchaseOptions(prices, skus, skuTypes);
        // Index 1 holds the annual subscription option.
        sku = skus[1];
        ProductInfoUtils.fillFrequencyFactors(product, frequencies);
        ((TextView) findViewById(ViewIds.price)).setText(StringResources.annual_subscription_tag);
        String annualPrice = product.formatPrice(this, prices[1]);
        // The monthly figure divides the annual price by its frequency factor, for example 119.88
        // / 12 = 9.99. A factor of 0 would give Infinity under float division.
        String monthlyPrice = product.formatPrice(this, prices[1] / frequencies[1]);
        ((TextView) findViewById(ViewIds.discount)).setText(getString(LocaleUtil.isSupported()
                        ? StringResources.annual_subscription_price_plus_tax_msg
                        : StringResources.annual_subscription_price_msg,
                monthlyPrice, annualPrice));

        ((TextView) findViewById(ViewIds.upgrade_subscription_explanation_3rd)).setText(
                getString(StringResources.upgrade_subscription_explanation_3rd, "https://shop.example/my_library")
        );

        buttonBar = (ButtonBar) findViewById(ViewIds.button_bar);
        buttonBar.setButtonPositiveOnClickListener(this);
        buttonBar.setButtonNegativeOnClickListener(this);
    }

}
