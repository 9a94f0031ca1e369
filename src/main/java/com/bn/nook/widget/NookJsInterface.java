/*
 * Exposes methods to JavaScript running in a NookWebView. Page scripts can query locale,
 * connectivity, dates and locker contents, and can open reader, product, search, wish list and
 * link screens. Most screen-opening calls go through acquireClickLock, one flag shared by all of
 * them, so among several such calls within a second only the first goes through. WebView runs
 * these methods off the UI thread, hence the volatile flag, the Handler-based unlock and the post
 * in resize. The Handler binds to the Looper of the thread that constructs this object.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LockerEanCache;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.ShopQueryUtils;

import java.util.Date;
import java.util.Locale;

import app.resources5.ColorRes;

import debug.DebugConfig;

public class NookJsInterface {
    private Context context;
    private Handler handler;
    /**
     * Selects the product-details launch type: 4 when true, 0 otherwise.
     */
    private boolean fromAudiobookShop = false;
    private NookWebView webView;
    /**
     * Set by acquireClickLock and cleared by its delayed Runnable. It is volatile because the
     * setting and clearing happen on different threads.
     */
    private volatile boolean clickLocked = false;

    public NookJsInterface(NookWebView nookWebView) {
        this.webView = nookWebView;
        this.context = nookWebView.getContext();
        this.handler = new Handler();
    }

    private void showCustomToast(String text) {
        Toast toast = new Toast(this.context);
        TextView textView = new TextView(this.context);
        textView.setText(text);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(this.context, ColorRes.toast_bg_color));
        gradientDrawable.setCornerRadius(40.0f);
        // The padding is 15dp, for example 30 px at density 2.0. The 40 corner radius is in raw
        // pixels.
        int applyDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, this.context.getResources().getDisplayMetrics());
        textView.setPadding(applyDimension, applyDimension, applyDimension, applyDimension);
        textView.setBackground(gradientDrawable);
        textView.setTextColor(ContextCompat.getColor(this.context, ColorRes.toast_text_color));
        toast.setView(textView);
        toast.show();
    }

    // Ignores repeated actions for one second after an accepted one.
    private boolean acquireClickLock() {
        if (this.clickLocked) {
            return false;
        }
        this.clickLocked = true;
        // The unlock runs on the Handler's thread after 1000 ms, not on the JavaScript caller's
        // thread.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NookJsInterface.this.clickLocked = false;
            }
        }, 1000);
        return true;
    }

    /**
     * Reads the default Locale on each call, so a later locale change is reflected.
     */
    @JavascriptInterface
    public static String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

    @JavascriptInterface
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public void setFromAudiobookShop(boolean fromAudiobookShop) {
        this.fromAudiobookShop = fromAudiobookShop;
    }

    @JavascriptInterface
    public String formatDate(long j) {
        // Formats epoch milliseconds with the date format for the context's locale and user
        // settings.
        return DateFormat.getDateFormat(this.context).format(new Date(j));
    }

    @JavascriptInterface
    public String formatTime(long j) {
        // Uses the time format, which follows the user's 12- or 24-hour setting.
        return DateFormat.getTimeFormat(this.context).format(new Date(j));
    }

    @JavascriptInterface
    public String getSoftwareVersion() {
        return DeviceUtils.getTwoDigitSoftwareVersionFromManifest(this.context);
    }

    @JavascriptInterface
    public boolean isConnected() {
        return NookSystemUtils.isNetworkConnectedSafe();
    }

    @JavascriptInterface
    public boolean isConnectedInStore() {
        // Registering a null receiver returns only the current sticky broadcast for that action.
        // With no such broadcast, or a state extra other than 1 (a missing extra reads as 0), the
        // result is false.
        Intent registerReceiverSafe = IntentUtils.registerReceiverSafe(this.context, null, new IntentFilter("com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE"));
        return registerReceiverSafe != null && registerReceiverSafe.getIntExtra("EXTRA_BN_INSTORE_SESSION_STATE", 0) == 1;
    }

    @JavascriptInterface
    public boolean isProductInLocker(String ean) {
        // Empty or null EANs return false without a cache lookup.
        return !TextUtils.isEmpty(ean) && LockerEanCache.getInstance().hasEan(ean);
    }

    @JavascriptInterface
    public boolean openProduct(String ean) {
        // Returns true only when the EAN is valid, the click lock was free and the reader launch
        // did not throw. Every other path ends in false.
        if (!TextUtils.isEmpty(ean) && ProductUtils.isValidEan(ean)) {
            if (DebugConfig.enabled) {
                Log.d("JavaScriptInterface", "Opening product with ean: " + ean);
            }
            if (acquireClickLock()) {
                try {
                    ReaderUtils.launchReaderSimple(this.context, ean, null);
                    return true;
                } catch (Exception e) {
                    if (DebugConfig.enabled) {
                        Log.e("JavaScriptInterface", "Failed to open product with ean: " + ean, e);
                    }
                }
            }
        } else if (DebugConfig.enabled) {
            Log.d("JavaScriptInterface", "invalid ean");
        }
        return false;
    }

    @JavascriptInterface
    public void openProductDetails(String ean) {
        if (TextUtils.isEmpty(ean) || !ProductUtils.isValidEan(ean)) {
            if (DebugConfig.enabled) {
                Log.d("JavaScriptInterface", "invalid ean");
            }
        } else {
            if (DebugConfig.enabled) {
                Log.d("JavaScriptInterface", "launching product details with ean: " + ean + " isFromAudiobookShop : " + this.fromAudiobookShop);
            }
            if (acquireClickLock()) {
                // The launch type is 4 after setFromAudiobookShop(true), else 0. A call that finds
                // the lock taken is dropped without logging.
                LaunchUtils.openProductDetailsWithType(this.context, ean, this.fromAudiobookShop ? 4 : 0);
            }
        }
    }

    @JavascriptInterface
    public void openProductDetailsForEans(String title, String eans, int initialPosition) {
        // Both non-empty branches do the same work, and the debug branch only logs first.
        if (TextUtils.isEmpty(eans)) {
            if (DebugConfig.enabled) {
                Log.d("JavaScriptInterface", "openProductDetailsForEans invalid eans");
            }
        } else if (DebugConfig.enabled) {
            Log.d("JavaScriptInterface", "openProductDetailsForEans with title: " + title + ", ean: " + eans);
            if (acquireClickLock()) {
                String[] split = eans.split(",");
                if (split != null && split.length > 0) {
                    this.context.startActivity(new Intent("com.lorvoro.lib.shop.action.show.details").putExtra("product_details_eans_list", split).putExtra("product_details_list_title", title).putExtra("product_details_initial_position", initialPosition).putExtra("component_name", CommonLaunchUtils.describeContext(this.context)));
                } else if (DebugConfig.enabled) {
                    Log.d("JavaScriptInterface", "openProductDetailsForEans no comma separated eans found");
                }
            }
        } else if (acquireClickLock()) {
            // Splitting on commas turns "111,222" into two EANs, sent as a String array with the
            // title and initial position. A string of only commas, such as ",,", splits to an
            // empty array and starts nothing.
            String[] split = eans.split(",");
            if (split != null && split.length > 0) {
                this.context.startActivity(new Intent("com.lorvoro.lib.shop.action.show.details").putExtra("product_details_eans_list", split).putExtra("product_details_list_title", title).putExtra("product_details_initial_position", initialPosition).putExtra("component_name", CommonLaunchUtils.describeContext(this.context)));
            } else if (DebugConfig.enabled) {
                Log.d("JavaScriptInterface", "openProductDetailsForEans no comma separated eans found");
            }
        }
    }

    @JavascriptInterface
    public void openProductSearch(String cloudQueryString, String title, boolean showTotalCount, boolean enableProductTypeFilter, boolean enableSort, boolean useSearch) {
        if (acquireClickLock()) {
            // Searches by cloud query, passing null and zeros for keyword, sort order and product
            // type.
            ShopQueryUtils.openProductSearch(this.context, cloudQueryString, null, 0, 0, showTotalCount, enableProductTypeFilter, enableSort, title, useSearch, null);
        }
    }

    @JavascriptInterface
    public void openProductSearchExtended(String str, String str2, boolean z, boolean z2, boolean z3) {
        acquireClickLock();
    }

    @JavascriptInterface
    public void openProductSearchForKeyword(String keyword, int sortOrder, int productType, boolean showTotalCount, boolean enableProductTypeFilter, boolean enableSort) {
        if (acquireClickLock()) {
            // Keyword search that reuses the keyword as the screen title and passes false for
            // useSearch.
            ShopQueryUtils.openProductSearch(this.context, null, keyword, sortOrder, productType, showTotalCount, enableProductTypeFilter, enableSort, keyword, false, null);
        }
    }

    @JavascriptInterface
    public void openProductsForCategory(int categoryId, String title, int sortOrder, boolean showTotalCount, boolean enableProductTypeFilter, boolean enableSort) {
        if (acquireClickLock()) {
            ShopQueryUtils.openCategoryProducts(this.context, categoryId, sortOrder, showTotalCount, enableProductTypeFilter, enableSort, title);
        }
    }

    @JavascriptInterface
    public void openShopRecentlyViewed() {
        if (acquireClickLock()) {
            ShopQueryUtils.openRecentlyViewed(this.context);
        }
    }

    @JavascriptInterface
    public boolean openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (DebugConfig.enabled) {
                Log.d("JavaScriptInterface", "openUrl: " + url);
            }
            // Not throttled: the result is whatever the deep link handler returns, and an empty
            // URL gives false.
            return CommonLaunchUtils.handleDeepLinkSimple(this.context, url);
        }
        return false;
    }

    @JavascriptInterface
    public void openWishList() {
        if (acquireClickLock()) {
            ShopQueryUtils.openWishList(this.context);
        }
    }

    @JavascriptInterface
    public void resize(final float height) {
        // Posted because layout changes must run on the UI thread. Height is scaled by display
        // density: height = 120 at density 2.0 gives 240 px. Width always fills the screen, and
        // the new params assume a LinearLayout parent.
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = NookJsInterface.this.context.getResources().getDisplayMetrics();
                // Width and density are read when the Runnable runs, not when resize was called.
                NookJsInterface.this.webView.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels, (int) (height * displayMetrics.density)));
            }
        });
    }

    @JavascriptInterface
    public void showErrorDialog(String title, String message) {
        // Not throttled, and passes 0 and nulls for the remaining dialog options.
        LaunchUtils.showErrorDialog(this.context, title, message, 0, null, null);
    }

    @JavascriptInterface
    public void showToast(String text) {
        showCustomToast(text);
    }

    @JavascriptInterface
    public void usageLog(String str, String str2, String str3) {
    }

    @JavascriptInterface
    public void usageLogLowLatency(int i, String str) {
    }
}
