/*
 * Builds paged widget rows of product cover images. The item list is split into pages of
 * getItemsPerPage() items, getCount() reports how many pages there are, and buildRemoteViews fills
 * the image slots of one page. For each slot it loads a bitmap; after a SecurityException it falls
 * back to the generator service's disk cache. It then sets the image, a content description and a
 * fill-in click intent aimed at RecentPurchaseWidgetProvider. Subclasses supply the layout, the
 * per-page count and finalizeIntent, and may decorate each slot.
 */
package com.lorvoro.home.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.home.widget.purchase.RecentPurchaseWidgetProvider;
import com.lorvoro.productview.BadgeInfo;

public abstract class ProductRemoteViewsFactory extends ResultRemoteViewsFactory<ProductModel> {
    public ProductRemoteViewsFactory(Intent intent) {
        super(intent);
    }

    /**
     * Carries the widget id and the product path under the activeshelf ean key; padding slots pass
     * "-1" as the path, and subclasses complete the intent in finalizeIntent.
     */
    private Intent buildItemClickIntent(String ean, int appWidgetId) {
        Intent productIntent = new Intent(NookApplication.getContext(), RecentPurchaseWidgetProvider.class);
        Bundle intentDataBundle = new Bundle();
        intentDataBundle.putInt("appWidgetId", appWidgetId);
        intentDataBundle.putString("com.lorvoro.home.widget.activeshelf.ean", ean);
        productIntent.putExtras(intentDataBundle);
        return finalizeIntent(productIntent);
    }

    @Override // com.lorvoro.home.widget.ResultRemoteViewsFactory
    protected RemoteViews buildRemoteViews(int appWidgetId, int position) {
        RemoteViews rv = new RemoteViews(NookApplication.getContext().getPackageName(), getLayoutId());
        if (getItems() != null) {
            int count = getItemsPerPage();
            Bitmap[] tmpArray = new Bitmap[count];
            int[] resIds = getImageIds();
            // Page p covers items p*count through p*count+count-1; with 3 per page and 7 items,
            // page 2 loads only item 6 and the loop stops there.
            int startIndex = position * count;
            for (int i = 0; i < count && startIndex < getItems().size(); i++) {
                try {
                    tmpArray[i] = getBitmapUtil().loadBitmap(NookApplication.getContext(), (ProductModel) getItems().get(startIndex), null);
                } catch (SecurityException e) {
                    Log.d("ResultRemoteViewsFactory", "Got security exception:" + e);
                    try {
                        BadgeInfo bkInfo = getBitmapUtil().createRequest((ProductModel) getItems().get(startIndex));
                        tmpArray[i] = ProductViewBitmapGeneratorService.loadCachedBitmap(NookApplication.getContext(), bkInfo);
                        if (tmpArray[i] == null) {
                            startBitmapService();
                        }
                    } catch (Exception e2) {
                        Log.d("ResultRemoteViewsFactory", "Exception:" + e2);
                    }
                }
                startIndex++;
            }
            // The second pass walks the same indices but binds every slot, so slots past the end
            // of the list still get a description and a click intent.
            int startIndex2 = position * count;
            for (int i2 = 0; i2 < count; i2++) {
                try {
                    if (startIndex2 >= getItems().size()) {
                        // Padding slot: with 7 items and 3 per page, slots 1 and 2 of page 2 land
                        // here.
                        rv.setContentDescription(resIds[i2], "");
                        rv.setOnClickFillInIntent(resIds[i2], buildItemClickIntent("-1", appWidgetId));
                    } else {
                        rv.setImageViewBitmap(resIds[i2], tmpArray[i2]);
                        ProductModel pInfo = (ProductModel) getItems().get(startIndex2);
                        if (pInfo != null) {
                            rv.setContentDescription(resIds[i2], pInfo.getTitle());
                            // decorateItemViews may return a different RemoteViews, so rv is
                            // reassigned and the later calls apply to the returned object.
                            rv = decorateItemViews(pInfo, i2, rv);
                            rv.setOnClickFillInIntent(resIds[i2], buildItemClickIntent(pInfo.getPath(), appWidgetId));
                        } else {
                            rv.setContentDescription(resIds[i2], "");
                            rv.setOnClickFillInIntent(resIds[i2], null);
                        }
                    }
                } catch (Exception e3) {
                    // A failure in one slot is logged and the loop goes on, so the other slots are
                    // still bound.
                    Log.d("ResultRemoteViewsFactory", "Exception:" + e3);
                }
                startIndex2++;
            }
        }
        return rv;
    }

    @Override // com.lorvoro.home.widget.ResultRemoteViewsFactory
    public int getCount() {
        // Rounds up so a partial last page counts: 7 items at 3 per page gives ceil(2.33) = 3
        // pages.
        return (int) Math.ceil((float) getItems().size() / getItemsPerPage());
    }

    protected abstract int getItemsPerPage();

    protected abstract int getLayoutId();

    /**
     * Maps the per-page count to the first N image view ids; counts other than 1, 2, 3, 4, 6 and 8
     * fall back to image0 alone.
     */
    protected int[] getImageIds() {
        if (getItemsPerPage() == 1) {
            return new int[]{R.id.image0};
        }
        if (getItemsPerPage() == 2) {
            return new int[]{R.id.image0, R.id.image1};
        }
        if (getItemsPerPage() == 3) {
            return new int[]{R.id.image0, R.id.image1, R.id.image2};
        }
        if (getItemsPerPage() == 4) {
            return new int[]{R.id.image0, R.id.image1, R.id.image2, R.id.image3};
        }
        if (getItemsPerPage() == 6) {
            return new int[]{R.id.image0, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        }
        if (getItemsPerPage() == 8) {
            return new int[]{R.id.image0, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7};
        }
        return new int[]{R.id.image0};
    }

    /**
     * Hook for per-slot decoration; the default returns the views unchanged.
     */
    protected RemoteViews decorateItemViews(ProductModel info, int itemIndex, RemoteViews views) {
        return views;
    }

    protected abstract Intent finalizeIntent(Intent intent);
}
