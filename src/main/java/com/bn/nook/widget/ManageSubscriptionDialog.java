/*
 * Builds and shows two subscription alert dialogs for a product. One reports the result of a
 * cancellation attempt. The other asks whether to cancel and includes a computed discount
 * percentage when one can be derived. Confirming passes the product to the listener given at
 * construction, while declining records an aborted state in analytics. Each show call replaces the
 * stored builder, and clearDialog drops it.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.ProductInfoUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;

import app.resources5.StringResources;

public class ManageSubscriptionDialog {
    private Context context;
    private NookAlertDialog.Builder dialog;
    private ProductActionListener listener;

    public interface ProductActionListener {
        void onProductAction(ProductModel productModel);
    }

    public ManageSubscriptionDialog(Context context2, ProductActionListener productActionListener) {
        this.context = context2;
        this.listener = productActionListener;
    }

    /**
     * Uses the failure message when isError is true, otherwise the success message with the
     * product's fallback title filled in. Html.fromHtml renders markup in either string.
     */
    public void showCancelSubscriptionDialog(ProductModel productModel, boolean isError) {
        Spanned fromHtml;
        if (isError) {
            fromHtml = Html.fromHtml(this.context.getString(StringResources.cancel_subscription_failure_msg));
        } else {
            fromHtml = Html.fromHtml(this.context.getString(StringResources.cancel_subscription_success_msg, productModel.getFallbackTitle()));
        }
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this.context);
        this.dialog = builder;
        builder.setTitle5(StringResources.cancel_subscription_title);
        this.dialog.setMessage2(fromHtml);
        this.dialog.setNegativeButton(this.context.getResources().getString(StringResources.ok), (dialogInterface, i) -> onOkClicked(dialogInterface, i));
        this.dialog.create().show();
    }

    public void showManageSubscriptionDialog(ProductModel productModel) {
        String str;
        final ProductModel product = productModel;
        try {
            float[] fArr = new float[2];
            ProductInfoUtils.fillFrequencyFactors(product, fArr);
            // The discount is (rental price − subscription price / first frequency factor) × 100 /
            // rental price, cut to an int. With rental 10, subscription 24 and factor 3: 24 / 3 =
            // 8, then (10 − 8) × 100 / 10 = 20, so str is "20".
            str = Integer.toString((int) (((product.getRentalPrice() - (product.getSubscriptionPrice() / fArr[0])) * 100.0f) / product.getRentalPrice()));
        } catch (Exception e) {
            Log.e("ManageSubscriptionDialog", " Exception calculating discount " + e);
            CrashTracker.leaveBreadcrumb("Manage Subscription: Error calculating Discount for " + product.getFallbackTitle() + " value = ");
            str = "";
        }
        Spanned fromHtml = !TextUtils.isEmpty(str) ? Html.fromHtml(this.context.getString(StringResources.manage_subscription_msg, new Object[]{product.getFallbackTitle(), str, product.getFallbackTitle()})) : Html.fromHtml(this.context.getString(StringResources.manage_subscription_msg_without_discount_price, new Object[]{product.getFallbackTitle(), product.getFallbackTitle()}));
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this.context);
        this.dialog = builder;
        builder.setTitle5(StringResources.manage_subscription_title);
        this.dialog.setMessage2(fromHtml);
        // Yes is bound to the negative button and hands the product to the listener. No is bound
        // to the positive button.
        this.dialog.setNegativeButton(this.context.getResources().getString(StringResources.yes), (dialogInterface, i) -> onYesClicked(product, dialogInterface, i));
        this.dialog.setPositiveButton(this.context.getResources().getString(StringResources.no), (dialogInterface, i) -> onNoClicked(dialogInterface, i));
        this.dialog.create().show();
    }

    private static void onNoClicked(DialogInterface dialogInterface, int i) {
        AnalyticsManager.getInstance().pdpData.mCancelSubscription = "Aborted";
        dialogInterface.cancel();
    }

    private void onYesClicked(ProductModel productModel, DialogInterface dialogInterface, int i) {
        this.listener.onProductAction(productModel);
        clearDialog();
    }

    private void onOkClicked(DialogInterface dialogInterface, int i) {
        clearDialog();
    }

    /**
     * Only drops the stored builder reference.
     */
    public void clearDialog() {
        if (this.dialog != null) {
            this.dialog = null;
        }
    }
}
