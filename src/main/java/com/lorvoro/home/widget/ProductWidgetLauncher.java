/*
 * Builds ParcelableProduct models for widget entries from a few row values and starts wrapper
 * activities that open a shelf or a product. buildProduct fills every other builder field with
 * fixed values, createProduct is the public entry used for shelf rows, and the two launch methods
 * put their data in an Intent started with new-task and clear-task flags.
 */
package com.lorvoro.home.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.support.FileUtils2;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;

public abstract class ProductWidgetLauncher  {
    private static ProductModel buildProduct(long productId,
            String thumbimgurl, String coverimgurl, String ean, String path,
            String title, String author, long timeAccessed, long timeAdded,
            String launchUri, boolean isSideloaded, int producttype, long publishdate) {
        // A missing title falls back to the file name of path; createProduct passes a null path,
        // so its products keep the title they were given, even an empty one.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(path)) {
            title = FileUtils2.getFileName(path);
        }
        ParcelableProduct.ProductBuilder builder = new ParcelableProduct.ProductBuilder();
        // The numeric id becomes a string, and the same ean fills both the ean and product ean;
        // lending, sample, preorder and app version fields get fixed values such as -1, false or
        // null.
        builder.setId(String.valueOf(productId))
               .setEan(ean)
               .setProductEan(ean)
               .setSubscriptionEan(null)
               .setTitle(title)
               .setAuthor(author)
               .setThumbImageUri(thumbimgurl)
               .setCoverImageUri(coverimgurl)
               .setLendingState(ProductModel.lendStatusNone)
               .setLendEnds(-1L)
               .setLendOfferExpires(-1L)
               .setIsLendable(false)
               .setIsDownloadable(false)
               .setIsSample(false)
               .setSampleEan(null)
               .setIsPreorderRaw(false)
               .setLocalFilePathRaw(path)
               .setFormatCode(null)
               .setProductType(producttype)
               .setProductSubTypeCode(null)
               .setLendPartyType(-1)
               .setIsContentSupported(true)
               .setLockerStatus(0)
               .setPurchaseStatus(0)
               .setDateOfCurrentIssue(null)
               .setAppInstalledVersionCode(-1)
               .setAppVersionCode(-1)
               .setDownloadRestrictionCause(0)
               .setStackType(0)
               .setPublicationDate(publishdate)
               .setDeliveryFrequency(null)
               .setDateLastAccessed(timeAccessed)
               .setDateAdded(timeAdded)
               .setAnalytics(null)
               .setIsSideloaded(isSideloaded)
               .setLauncherType(launchUri)
               .setIsUV(false);
        return builder.build();
    }

    public static ProductModel createProduct(long productId,
            String thumbimgurl, String coverimgurl, String ean, String title,
            String author, long timeadded, int producttype, long publishdate)

    {
        // timeadded fills both the last-accessed and added dates, and the product is marked as not
        // sideloaded with no launcher type.
        return buildProduct(productId, thumbimgurl, coverimgurl, ean, null,
                title, author, timeadded, timeadded, null, false, producttype, publishdate);
    }

    public static void launchShelf(Context context, String path) {
        Intent it = new Intent();
        it.setClass(context, WidgetLaunchWrapperActivity.class);
        // NEW_TASK lets a non-activity context start the activity, and with CLEAR_TASK any
        // existing task for it is cleared first.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.putExtra("com.lorvoro.home.widget.activeshelf.entry", path);
        context.startActivity(it);
    }

    public static void launchProduct(final Context ctx,
            ProductModel product, Bundle bundle) {
        Intent it = new Intent();
        it.setClass(ctx, LaunchProductWrapperActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Products that are not already ParcelableProduct are converted so they can go into a
        // Parcelable extra; the caller's bundle is then merged into the same extras.
        it.putExtra("widget.product",
                product instanceof ParcelableProduct ? (ParcelableProduct) product
                        : ParcelableProduct.fromProduct(product));
        it.putExtras(bundle);
        ctx.startActivity(it);
    }
}
