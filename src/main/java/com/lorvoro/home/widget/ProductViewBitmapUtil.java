/*
 * Renders product cover views to bitmaps off screen and caches them by product path for reuse
 * across instances. loadBitmap first checks the shared cache. On a miss it builds a badge request,
 * creates and binds a ProductView2 if none is passed, then measures, lays out and draws it into an
 * ARGB_8888 bitmap. Only bitmaps whose bounding box no longer shows the default cover are cached,
 * and entries are dropped through removeBitmap or clearCache.
 */
package com.lorvoro.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.resources4.DimensionIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;

import java.util.HashMap;

import debug.DebugConfig;

public class ProductViewBitmapUtil {

    private int slotCount;
    private ProductView2.ProductMix displayMode;
    private boolean compact;
    /**
     * Static, so every instance and both static removers share one map from product path to
     * Bitmap; entries stay until removeBitmap or clearCache.
     */
    private static volatile HashMap bitmapCache = new HashMap();

    private int coverMargin;

    public ProductViewBitmapUtil(ProductView2.ProductMix displayMode, int slotCount, boolean compact) {
        this.displayMode  = displayMode;
        this.slotCount    = slotCount;
        this.compact      = compact;
        Context context   = NookApplication.getContext();
        if (context != null) {
            // Without an application context coverMargin stays 0, and that 0 goes into every badge
            // position set in createRequest and loadBitmap.
            this.coverMargin = context.getResources().getDimensionPixelSize(DimensionIds.bbv_widget_cover_margin);
        }
    }

    /**
     * Clear the bitmapCache.
     */
    public static void clearCache() {
        Log.d("ProductViewBitmapUtil", "clearCache is called");
        bitmapCache.clear();
    }

    private Bitmap drawViewToBitmap(Context context, ProductView2 productView, ProductModel product) {
        productView.getBoundingBoxView().reset();
        productView.setDrawingCacheEnabled(true);
        productView.setLayerType(View.LAYER_TYPE_NONE, null);
        // Measure and lay out the view so that it has a size before it is drawn.
        productView.measure(0, 0);
        // Passing 0 for both specs means MeasureSpec UNSPECIFIED, so the view reports its own
        // preferred size; a zero width or height makes createBitmap throw, which loadBitmap's
        // catch logs.
        int iWidth = productView.getMeasuredWidth();
        int iHeight = productView.getMeasuredHeight();
        productView.layout(0, 0, iWidth, iHeight);

        Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapHolder = new Canvas(bitmap);
        productView.draw(bitmapHolder);
        productView.setDrawingCacheEnabled(false);

        return bitmap;
    }

    private ProductView2 createProductView(Context context, ProductView2 productView, BadgeInfo request) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = context.getResources().getDimensionPixelSize(DimensionIds.widget_item_bitmap_width);
        // Width is fixed from resources and height follows the content, so the bitmap height
        // depends on what the bound request shows.
        productView = new ProductView2(context, null, displayMode, slotCount,
                ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT, width);
        productView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        productView.bind(request);
        return productView;
    }

    public static void removeBitmap(String path) {
        Log.d("ProductViewBitmapUtil", "remove bitmap cache, ean = " + path);
        bitmapCache.remove(path);
    }

    public BadgeInfo createRequest(ProductModel product) {
        // The compact flag only controls the downloadable badge here.
        return new BadgeInfo.BadgeInfoFactory().setLending().setNew().setDownloadable(compact).setDimmed().setMarkedForDelete().setPosition(true, coverMargin).forProduct(product);
    }

    public Bitmap loadBitmap(Context context, ProductModel product, ProductView2 productView) {
        Bitmap bitmap = null;
        if(product == null) return bitmap;
        if (DebugConfig.enabled) {
            Log.d("ProductViewBitmapUtil", "ean = " + product.getPath() + " bitmap = " + bitmapCache.get(product.getPath()));
        }
        // A cache hit returns the stored bitmap without binding or drawing, so badge changes show
        // only after the entry is removed.
        if (bitmapCache.get(product.getPath()) != null) {
            return (Bitmap) bitmapCache.get(product.getPath());
        }

        try {
            if (productView == null) {
                // Products with display status 0 that are not standalone get a recommended request
                // that always shows the downloadable badge; all others use createRequest.
                BadgeInfo request = (product.getDisplayStatus() == 0 && !product.isStandalone()) ? new BadgeInfo.BadgeInfoFactory().setNew().setDownloadable(true)
                        .setDimmed().setRecommended(true).setPosition(true, coverMargin).forProduct(product) : createRequest(product);
                productView = createProductView(context, productView, request);
            }
            bitmap = drawViewToBitmap(context, productView, product);
        }
        catch (SecurityException e) {
            // SecurityException is passed on to the caller, while any other failure is logged and
            // leaves bitmap null.
            throw e;
        }
        catch (Exception e) {
            Log.d("ProductViewBitmapUtil", "loadBitmapFromProductView", e);
        }

        // productView stays null when building it threw; that, or a missing bounding box, yields
        // null even if a bitmap was drawn.
        if (productView == null || productView.getBoundingBoxView() == null) return null;
        // A bitmap drawn while the bounding box still shows its default cover is returned but not
        // cached, so the next call draws it again.
        if (!productView.getBoundingBoxView().isDefaultCover() && bitmap != null) {
            if (DebugConfig.enabled) {
                Log.d("ProductViewBitmapUtil", "Add cover bitmap to cache, product:" + product.getPath());
            }
            bitmapCache.put(product.getPath(), bitmap);
        }
        return bitmap;
    }
}
