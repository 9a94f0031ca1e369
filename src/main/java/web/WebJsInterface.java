/*
 * Connects a page loaded in a WebView to the app: the page calls the @JavascriptInterface methods
 * to query library items, the wishlist, download and article state, settings and analytics, or to
 * ask the host screen to navigate or show UI. Results go back to the page asynchronously:
 * invokeJsCallback builds a javascript: URL that calls a page function by name and loads it on the
 * UI thread. Downloader and article-manager listeners created in the constructor push their events
 * into the page the same way. The context and host are held weakly, so most methods return early
 * once they are gone. Activity lifecycle callbacks track whether the screen is paused; destroy
 * releases the helpers, and release also unregisters those callbacks.
 */
package web;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;

import app.settings.SettingsAccessor;

import giftcard.GiftCardBalanceLoader;

import com.bn.nook.app.ActivityLifecycleAdapter;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.widget.NookWebView;
import com.lorvoro.app.NookPropertiesStore;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsUtils;
import com.lorvoro.usage.LocalyticsUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebJsInterface {
    private static final String TAG = "Web_JSI";

    /**
     * Set only by the four-argument constructor; openProductDetails uses it to pick detail type 4
     * instead of 0, and getSessionInfo passes it through.
     */
    private boolean shopAudiobook = false;

    private WebProductJson libraryQueries;
    private WebDownloader downloadManager;
    private QRDownloadManager qrArticleManager;
    private QRDownloadManager.DownloadListener qrArticleListener;
    private ActivityLifecycleAdapter lifecycleCallbacks;
    /**
     * invokeJsCallback, tagScreen and shareCurrentItem cast this context to Activity
     * (FragmentActivity for sharing), so callers are expected to pass the hosting activity.
     */
    private WeakReference<Context> contextRef;
    /**
     * Set to null by destroy; every queued script load checks it again together with destroyed
     * before touching the view.
     */
    private WebView webView;

    /**
     * Makes destroy run only once, and stops script loads that were queued before teardown but run
     * after it.
     */
    private boolean destroyed = false;
    /**
     * True from the hosting activity's pause until its next resume; reload refuses to run while it
     * is set.
     */
    private boolean stopped;
    private WeakReference<WebHost> hostRef;
    /**
     * When non-null, reload loads this URL instead of reloading the current page.
     */
    private String reloadUrl;

    // Cache wishlist for at most 30 seconds
    private long lastWishListFetch = 0L;
    /**
     * EANs from the last provider query; add and remove edit it in place so the cached JSON can be
     * rebuilt without a query, and null means no list is loaded.
     */
    private ArrayList wishList;
    /**
     * Cached JSON array text handed to the page; null forces getWishListItems to query the
     * provider again.
     */
    private String wishListJson = null;

    /**
     * Product JSON used by shareCurrentItem and by wishlist analytics; it keeps its previous value
     * when a wishlist call passes null attributes.
     */
    private String shareJson;

    private String qrActiveTitle;

    /**
     * Static, so every bridge instance reads and writes the same variables; LinkedHashMap keeps
     * insertion order and a repeated name overwrites the old value.
     */
    private static Map abTestVars = new LinkedHashMap();

    /**
     * Runs all the setup of the three-argument constructor first, then records the audiobook flag.
     */
    public WebJsInterface(Context context, WebView webView, WebHost host, boolean shopAudiobook) {
        this(context, webView, host);
        this.shopAudiobook = shopAudiobook;
    }

    /**
     * The helpers are created before the lifecycle callbacks are registered, because a resume or
     * pause event calls into downloadManager.
     */
    public WebJsInterface(Context context, WebView webView, WebHost host) {
        contextRef = new WeakReference<>(context);
        this.webView = webView;
        initLibraryQueries(context);
        initDownloadManager(context);
        initQRArticleManager();
        registerLifecycleCallbacks(context);
        hostRef = new WeakReference<>(host);
    }

    @JavascriptInterface
    public void activateGlobalSearchBox() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        LaunchUtils.openSearch(context);
    }

    @JavascriptInterface
    public void ABTestCreateVar(String name, String value){
        // Returned later by ABTestGetVarValue with the key used here, from any instance.
        abTestVars.put(name, value);
    }

    @JavascriptInterface
    public String ABTestGetVarValue( String key) {
        // An unknown key gives null; the cast is needed because the map is raw.
        Object value = abTestVars.get(key);
        return (String)value;
    }

    @JavascriptInterface
    public void ABTestMetricAchieved( String key) {
        return;
    }

    @JavascriptInterface
    public void  ABTestAddToMetric( String key, double value) {
        return;
    }

    @JavascriptInterface
    public void tagEvent(final String event) {
        LocalyticsUtils.getInstance().reportEvent(event);
    }


    /**
     * Null or empty product JSON falls back to the one-argument event report; otherwise list
     * events go to reportListViewed, one event name reports nothing itself, and all other events
     * use reportEvent.
     */
    @JavascriptInterface
    public void tagEvent(String event, String productJson, String profileJson) {

        if (productJson == null || productJson.isEmpty()) {
            tagEvent(event);
        } else {
            if (event.equals("List Viewed") || event.equals("List of Lists Viewed")) {
                AnalyticsManager.reportListViewed(event, productJson);
            } else if(event.equals("Quick Reads Viewed")) {
                AnalyticsManager.getInstance().reportEvent(event, productJson);
            } else if(event.equals("Your NOOK Viewed")) {
                //Nothing yet
            }
            else {
                AnalyticsManager.getInstance().reportEvent(event, productJson);
            }
            // Attributes are saved for every non-empty product JSON, including the event branch
            // that reports nothing.
            AnalyticsManager.getInstance().saveAttributes(productJson);
        }
    }

    /**
     * Packs a page function name and its argument under the keys handleCallbackBundle reads, so a
     * launched screen can hand them back for a later call into the page.
     */
    private Bundle buildCallbackBundle(String callback, String data) {
        Bundle extras = new Bundle();
        extras.putString("callback_function", callback);
        extras.putString("callback_parameter", data);
        return extras;
    }

    /**
     * Both values must be non-empty. For example, purchase stores refParameters as the function
     * and "123,-1" as the data for ean 123, so handing that bundle back runs refParameters(123,-1)
     * in the page.
     */
    public void handleCallbackBundle(Bundle extras) {
        String callback = extras.getString("callback_function");
        String data = extras.getString("callback_parameter");

        if (TextUtils.isEmpty(callback)) {
            return;
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }

        invokeJsCallback(callback, data);
    }

    private void registerLifecycleCallbacks(Context context) {
        lifecycleCallbacks = new ActivityLifecycleAdapter() {

            @Override
            public void onActivityResumed(Activity activity) {
                // Compared by identity with the stored context, because the callbacks are
                // registered on the application and fire for every activity in the app.
                if (activity == contextRef.get()) {
                    // Dropping the cached wishlist on resume makes the next getWishListItems call
                    // query the provider again.
                    wishListJson = null;
                    if (wishList != null) {
                        wishList.clear();
                        wishList = null;
                    }
                    stopped = false;
                    // The single quotes make the argument a JavaScript string literal in the
                    // generated call.
                    invokeJsCallback("onShellEvent", "'activate'");
                    // The downloader is registered only while the hosting activity is in the
                    // foreground, so download events reach the page between resume and pause.
                    downloadManager.register();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == contextRef.get()) {
                    wishListJson = null;
                    if (wishList != null) {
                        wishList.clear();
                        wishList = null;
                    }
                    stopped = true;
                    downloadManager.unregister();
                    invokeJsCallback("onShellEvent", "'deactivate'");
                }
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void initLibraryQueries(Context context) {
        libraryQueries = new WebProductJson(context);
    }

    private void initDownloadManager(Context context) {
        // Each listener event becomes a page call; the argument text is inserted into the script
        // verbatim.
        downloadManager = new WebDownloader(context, new WebDownloader.DownloadListener2() {
            @Override
            public void onProgress(String ean, int progress) {
                // The ean is unquoted and the page gets two arguments, e.g. ean 123 at 40 percent
                // becomes onLibraryItemDownloadProgress(123 , 40).
                invokeJsCallback("onLibraryItemDownloadProgress", ean + " , " + progress);
            }

            @Override
            public void onStateChanged(String ean, String state) {
                // Only the state is quoted, e.g. onLibraryItemStateChange(123 , 'DONE') for ean
                // 123 and state DONE.
                invokeJsCallback("onLibraryItemStateChange", ean + " , '" + state + "'");
            }

            @Override
            public void onSynced() {
                // Null data gives an empty argument list: onLibraryStateChange().
                invokeJsCallback("onLibraryStateChange", null);
            }
        });
    }

    private void initQRArticleManager() {
        // The article manager is a shared singleton, so the listener added here must be removed in
        // destroy or it keeps calling into this instance.
        qrArticleManager = QRDownloadManager.getInstance();
        qrArticleListener = new QRDownloadManager.DownloadListener() {
            @Override
            public void onSuccess(String articleId, String transferId, File file) {
                Log.d(TAG, "QRArticle " + articleId + " download succeeded");
                // The article id is quoted so the page receives it as a string, e.g.
                // onQRArticleDownloadCompleted('a1').
                invokeJsCallback("onQRArticleDownloadCompleted", "'" + articleId + "'");
            }

            @Override
            public void onError(String articleId, Exception ex) {
                Log.d(TAG, "QRArticle " + articleId + " Download failed!", ex);
                invokeJsCallback("onQRArticleDownloadError", "'" + articleId + "'");
            }

            @Override
            public void onProgress(String articleId, Integer progress) {
                invokeJsCallback("onQRArticleDownloadProgress", "'" + articleId + "' , " + progress.intValue());
            }
        };
        qrArticleManager.addListener(qrArticleListener);
    }

    /**
     * Each element is read with getString, which turns non-string values into text, e.g. ["a",1]
     * gives "a" and "1"; text that is not a JSON array throws JSONException to the caller.
     */
    private ArrayList<String> parseJsonArray(String jsonArray) throws JSONException {
        ArrayList<String> arrayList = new ArrayList<>();

        JSONArray data = new JSONArray(jsonArray);
        for (int i = 0; i < data.length(); i++) {
            String element = data.getString(i);
            arrayList.add(element);
        }

        return arrayList;
    }

    /**
     * The result, such as ["a","b"], is passed to the page as an array literal argument.
     */
    private String toJsonArray(ArrayList<String> wishList) {
        JSONArray jsonArray = new JSONArray(wishList);
        return jsonArray.toString();
    }

    /**
     * Runs once, guarded by destroyed; it leaves the lifecycle callbacks registered, and release
     * does both.
     */
    public void destroy() {
        if (isDestroyed()) {
            return;
        }

        libraryQueries.close();
        downloadManager.dispose();

        // Set before webView is cleared, so runnables already queued on the UI thread see the flag
        // and skip their load.
        destroyed = true;
        if (qrArticleListener != null) {
            qrArticleManager.removeListener(qrArticleListener);
            qrArticleListener = null;
        }

        this.webView = null;
    }

    /**
     * Full teardown: destroy plus unregistering the lifecycle callbacks.
     */
    public void release() {
        destroy();
        if (lifecycleCallbacks != null) {
            // If the context has already been collected the callbacks cannot be unregistered
            // through it, but the field is cleared either way.
            Context context = contextRef.get();
            if (context != null) {
                ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            lifecycleCallbacks = null;
        }
    }

    @JavascriptInterface
    public void goBack() {
        WebHost host = hostRef.get();
        if (host != null) {
            host.goBack();
        }
    }

    @JavascriptInterface
    public void close() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // The activity class name is passed to openLibraryOrStore as a string.
        CommonLaunchUtils.openLibraryOrStore(context, "com.lorvoro.lib.shop.WebStorefrontActivity");
    }

    @JavascriptInterface
    public void getLibraryItems(String idsJson, String successCallback, String failureCallback) {
        try {
            Log.d(TAG, "getLibraryItems ");
            ArrayList<String> ids = parseJsonArray(idsJson);
            String result = libraryQueries.getProductsJson(ids);
            invokeJsCallback(successCallback, result);
        } catch (Exception e) {
            Log.d(TAG, "Failed to query products", e);
            invokeJsCallback(failureCallback, null);
        }
    }

    @JavascriptInterface
    public void getRecentLibraryItems(int limit, String successCallback, String failureCallback) {
        try {
            Log.d(TAG, "getRecentLibraryItems ");
            // limit is handed to the shelf query unchanged.
            String result = libraryQueries.getShelfProductsJson(limit);
            invokeJsCallback(successCallback, result);
        } catch (Exception e) {
            Log.d(TAG, "Failed to query products", e);
            invokeJsCallback(failureCallback, null);
        }
    }

    @JavascriptInterface
    public void getCurrentlyReadingItem(String successCallback, String failureCallback) {
        try {
            String result = libraryQueries.getProductJson();
            invokeJsCallback(successCallback, result);
        } catch (Exception e) {
            Log.d(TAG, "Failed to query last accessed product", e);
            invokeJsCallback(failureCallback, null);
        }
    }

    @JavascriptInterface
    public boolean launchLibrary() {
        try {
            // A collected context is passed on as null; the method returns false only when
            // launching throws.
            CommonLaunchUtils.openLibraryDefault(contextRef.get());
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to launch Library", e);
            return false;
        }
    }

    @JavascriptInterface
    public void launchBrowseAudiobooks() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        CommonLaunchUtils.openAudiobooks(context, null);
    }

    @JavascriptInterface
    public boolean launchShop() {
        try {
            CommonLaunchUtils.openShop(contextRef.get(), null);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to launch Shop", e);
            return false;
        }
    }

    @JavascriptInterface
    public void launchUrl(String urlString) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        CommonLaunchUtils.handleDeepLinkSimple(context, urlString);
    }

    @JavascriptInterface
    public void launchQRArticleReader(String articleId, String url, String title, long published, boolean paywallVisibility) {
        // All arguments are passed through to the shared article manager.
        qrArticleManager.openCachedArticle(articleId, url, title, published, paywallVisibility);
    }



    @JavascriptInterface
    public void showError() {
        // Like every host-forwarding method here, this does nothing once the host has been
        // collected.
        WebHost host = hostRef.get();
        if (host != null) {
            host.showError();
        }
    }

    @JavascriptInterface
    public void showGetConnected() {
        WebHost host = hostRef.get();
        if (host != null) {
            host.showGetConnected();
        }
    }

    @JavascriptInterface
    public boolean isConnected() {
        // Also used by openProductDetails; false when the context is gone or no network is active
        // and connected.
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = (networkInfo != null && networkInfo.isConnected());
        Log.d(TAG, "Connected = " + connected);
        return connected;
    }

    @JavascriptInterface
    public void invalidateWebview(int x, int y) {
        WebHost host = hostRef.get();
        if (host != null) {
            host.invalidateWebview(x, y);
        }
    }

    @JavascriptInterface
    public void modifyHeader(boolean search, String name, String pic, boolean changePic, boolean showGCLink) {
        WebHost host = hostRef.get();
        if (host != null) {
            host.modifyHeader(search, name, pic, changePic, showGCLink);
        }
    }

    @JavascriptInterface
    public void switchTab(String tab) {
        WebHost host = hostRef.get();
        if (host != null) {
            host.switchTab(tab);
        }
    }

    @JavascriptInterface
    public void editFavCategories() {
        WebHost host = hostRef.get();
        if (host != null) {
            host.editFavCategories();
        }
    }

    @JavascriptInterface
    public void startYourSubscription() {
        WebHost host = hostRef.get();
        if (host != null) {
            host.startYourSubscription();
        }
    }

    @JavascriptInterface
    public void tagScreen(String stateName) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Requires the context to be an Activity.
        AnalyticsManager.getInstance().tagScreen((Activity) context, stateName);
    }

    @JavascriptInterface
    public void purchase(String ean, String url, String authToken, String nookId, String refParameters) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // An unprovisioned device is restarted with a redirect that carries the ean instead of
        // opening the purchase URL.
        if (!NookSystemUtils.isDeviceProvisioned(context)) {
            NookSystemUtils.restartWithRedirect(context, null, false, ean);
        } else {
            // Failure data of the form "ean,-1" is stored with refParameters as the callback name,
            // so the purchase screen can report back through handleCallbackBundle.
            String failure = ean + ",-1";
            Bundle extras = buildCallbackBundle(refParameters, failure);
            WebLauncher.openUrl(context, ean, url, authToken, extras);
        }
    }

    @JavascriptInterface
    public void refreshWebView() {
        // Only the custom web view subclass can reapply its display mode; a plain WebView is left
        // alone.
        if(webView instanceof NookWebView) {
            ((NookWebView) webView).applyEpdMode();
        }
    }

    @JavascriptInterface
    public void refreshMyPicksMap(String p2Map) {
        LocalyticsUtils.getInstance().storeProfilePreferencesMap(p2Map);
    }

    @JavascriptInterface
    public void setProfileAttributeString(String attr, String value) {
        LocalyticsUtils.getInstance().setProfileAttributeString(attr, value);
    }

    @JavascriptInterface
    public void setProfileAttributeArray(String item, String value) {
        LocalyticsUtils.getInstance().setProfileAttributeArray(item, value);
    }


    @JavascriptInterface
    public boolean isQRFileDownloaded(String file, long published) {
        // Checks the cached article file together with its publish time.
        return qrArticleManager.isDownloaded(file, published);
    }

    @JavascriptInterface
    public boolean deleteAllQRArticles() {
        return qrArticleManager.deleteAllDownloads();
    }

    @JavascriptInterface
    public void downloadQRArticle(String articleId, String url, String title, long published) {
        Log.d(TAG, "downloadQRArticle " + articleId + ", " + url + ", " + title);
        qrArticleManager.download(articleId, url, title, published);
    }

    @JavascriptInterface
    public boolean isPodcastPlaying(String podcastId) {
        WebHost host = hostRef.get();
        if (host != null) {
            return host.isPodcastPlaying(podcastId);
        }
        return false;
    }

    @JavascriptInterface
    public void playPodcast(String articleId, String title, String transferId, boolean downloaded, boolean useDefaultTitle, boolean podcastErrorEnabled) {
        WebHost host = hostRef.get();
        if (host != null) {
            host.playPodcast(articleId, title, transferId, downloaded, useDefaultTitle, podcastErrorEnabled);
        }
    }

    @JavascriptInterface
    public void onScrollStateChanged(boolean enable) {
        // Touch is toggled only on the custom web view subclass; other views ignore this call.
        if(webView instanceof NookWebView) {
            ((NookWebView) webView).setTouchEnabled(enable);
        }
    }

    /**
     * Ignored while the activity is paused or when the context is not an Activity; WebView loads
     * have to run on the UI thread, hence runOnUiThread, and reloadUrl is read when the runnable
     * runs.
     */
    @JavascriptInterface
    public void reload() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (stopped) {
            Log.d(TAG, "Cannot reload WebView -- Activity stopped");
            return;
        }

        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Reload");
                    if (reloadUrl != null) {
                        webView.loadUrl(reloadUrl);
                    } else {
                        webView.reload();
                    }
                }
            });
        } else {
            Log.d(TAG, "Cannot reload WebView -- not within an Activity");
        }
    }

    @JavascriptInterface
    public String getCategories(String context) {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        return SettingsAccessor.getStringSetting(ctx, context, null);
    }

    @JavascriptInterface
    public void setCategories(String context, String value) {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return;
        }
        SettingsAccessor.setStringSetting(ctx, context, value);
    }

    @JavascriptInterface
    public boolean isPurchased(String ean) {
        // These download queries are all keyed by ean and answered by the downloader.
        return downloadManager.isPurchased2(ean);
    }

    @JavascriptInterface
    public boolean isDownloaded(String ean) {
        return downloadManager.isComplete(ean);
    }

    @JavascriptInterface
    public boolean isDownloading(String ean) {
        return downloadManager.isDownloading(ean);
    }

    @JavascriptInterface
    public int getDownloadProgress(String ean) {
        int progress = downloadManager.getProgressPercent(ean);
        Log.d(TAG, "Download " + ean + " progress = " + progress);
        return progress;
    }

    @JavascriptInterface
    public void downloadItem(String json) {
        try {
            JSONObject jsonData = new JSONObject(json);
            int productType = jsonData.optInt("productType", 0);
            String ean = jsonData.optString("ean");
            downloadManager.onDownloadProgress(ean, productType);
        } catch (Exception e) {
            Log.d(TAG, "Failed to launch download " + json, e);
        }
    }

    @JavascriptInterface
    public void deletePodcast(String id) {
        qrArticleManager.deletePodcast(id);
    }

    @JavascriptInterface
    public boolean openItem(String json) {
        // A collected context is passed on as null to ProductOpener.
        return ProductOpener.openFromJson(contextRef.get(), json);
    }

    @JavascriptInterface
    public String getFilePath(String ean) {
        // Returns the downloader's progress text for the ean.
        return downloadManager.getProgressText(ean);
    }

    @JavascriptInterface
    public String getAppPackage(String ean) {
        return downloadManager.getDownloadStatus(ean);
    }

    @JavascriptInterface
    public void getWishListItems(String successCallback, String failureCallback) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        try {
            // Do not cache the wishlist longer than 30 seconds
            long now = System.currentTimeMillis();
            if (now - lastWishListFetch > 30000) {
                lastWishListFetch = now;
                wishListJson = null;
            }

            if (wishListJson == null) {
                // The list is kept as well, so add and remove can update the cache without another
                // query.
                wishList = ProfileManager.getWishListProducts(context.getContentResolver());
                wishListJson = toJsonArray(wishList);
            }
            invokeJsCallback(successCallback, wishListJson);
        } catch (Exception e) {
            Log.d(TAG, "Failed to get Wishlist", e);
            invokeJsCallback(failureCallback, null);
        }
    }

    @JavascriptInterface
    public void addToWishList(String ean, String productAttributes) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (ean == null || ean.length() == 0) return;
        if (wishList != null) {
            wishList.add(ean);
            wishListJson = toJsonArray(wishList);
        } else {
            wishListJson = null;
        }
        ProfileManager.addToWishList(context, ean);

        // Null attributes leave the previous shareJson in place, so analytics then describe the
        // earlier product.
        if (productAttributes != null) {
            shareJson = productAttributes;
        }

        // Missing or malformed product JSON is caught and only logged; the wishlist change above
        // has already happened.
        try {
            ProductJson product = new ProductJson(shareJson);
            String productType = product.getProductType();
            if (productType != null) {
                productType = productType.toUpperCase();
            }
            // The product type is uppercased before reporting, and "NA" fills the last field.
            AnalyticsManager.reportWishListEvent("ADD",ean,product.getProductTitle(),productType,"NA");
        } catch(Exception e) {
            Log.d(TAG, "error reporting analytics for wishlist",e);
        }
    }

    @JavascriptInterface
    public void removeFromWishList(String ean, String productAttributes ) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (ean == null || ean.length() == 0) return;
        if (wishList != null) {
            // ArrayList.remove drops only the first matching entry, and a missing ean leaves the
            // list unchanged.
            wishList.remove(ean);
            wishListJson = toJsonArray(wishList);
        } else {
            wishListJson = null;
        }
        ProfileManager.removeFromWishList(context, ean);

        if (productAttributes != null) {
            shareJson = productAttributes;
        }

        try {
            ProductJson product = new ProductJson(shareJson);
            String productType = product.getProductType();
            if (productType != null) {
                productType = productType.toUpperCase();
            }
            AnalyticsManager.reportWishListEvent("REMOVE",ean,product.getProductTitle(),productType,"NA");
        } catch(Exception e) {
            Log.d(TAG, "error reporting analytics for wishlist",e);
        }
    }

    @JavascriptInterface
    public void launchShare(String data, String successCallback, String failureCallback) {
        try {
            setShareJson(data);
            shareCurrentItem();
            invokeJsCallback(successCallback, "'successfully sent share intent'");
        } catch (JSONException e) {
            Log.d(TAG, "error launching share", e);
            invokeJsCallback(failureCallback, "'error launching share'");
        }
    }

    public void setReloadUrl(String url) {
        this.reloadUrl = url;
    }

    /**
     * The version goes both to analytics and to default SharedPreferences; commit writes
     * synchronously.
     */
    public void setShopVersion(String shopVersion) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        AnalyticsManager.setPropertyStoreVersion(shopVersion);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("shop_version",shopVersion);
        editor.commit();
    }

    @JavascriptInterface
    public String getNookReadsPreferences() {
        Context context = contextRef.get();
        if (context == null) {
            return "{}";
        }

        String result = ProfileManager.queryColumnValue(context,
                ProfileManager.getCurrentProfileIdOrDefault(context),
                ProfileUris.PROFILE_PREFS_URI, "unpickedTopics");
        if (result == null) {
            return "{}";
        }
        try {
            JSONArray unpickedTags = new JSONArray(result);
            JSONObject jsonObj = new JSONObject();
            for (int i = 0; i < unpickedTags.length(); i++) {
                String tag = unpickedTags.getString(i);
                jsonObj.put(tag, false);
            }
            result = jsonObj.toString();
        } catch (JSONException ex) {}
        return result;
    }

    @JavascriptInterface
    public void setNookReadsPreferences(String preferences) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("unpickedTopics", preferences);
        ProfileManager.upsertForProfile(context,
                ProfileManager.getCurrentProfileIdOrDefault(context), ProfileUris.PROFILE_PREFS_URI, values);
        ProfileManager.requestProfileSync(context);
    }

    @JavascriptInterface
    public void setNookReadsInfo(final String articleTitle, final String articleEans) {
        // Writes into a static map on AnalyticsManager, keyed by article title; a repeated title
        // replaces the earlier entry.
        AnalyticsManager.sNookReadsEanToArticleIdList.put(articleTitle,articleEans);
    }

    /**
     * Lets the page run destroy; the lifecycle callbacks stay registered until release.
     */
    @JavascriptInterface
    public void cleanUp() {
        destroy();
    }

    @JavascriptInterface
    public String getNookPropertyOrNull(String propertyName) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        return NookPropertiesStore.getProperty(context, propertyName);
    }

    @JavascriptInterface
    public String getPersistentProperty(String name) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        return SettingsAccessor.getStringSetting(context, name, null);
    }

    @JavascriptInterface
    public void setPersistentProperty(String name, String value) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        SettingsAccessor.setStringSetting(context, name, value);
    }

    @JavascriptInterface
    public String getItem(String key) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @JavascriptInterface
    public String getAudiobookSubscriptionStatus() {
        // A collected context is passed on as null.
        return ProductInfoUtils.getAudiobookSubscriptionStatus(contextRef.get());
    }

    @JavascriptInterface
    public String getSessionInfo() {
        return ShopUrls.getSessionInfo(contextRef.get(), shopAudiobook);
    }

    @JavascriptInterface
    public void showMenu(String showDeleteLibrary, String left, String top, String right,
            String bottom, String showDownload, String showReadLibrary, String showFacebook) {
        Log.d(TAG, "showMenu: left = " + left + " top = " + top + " right = " + right + " bottom: " + bottom);
        WebHost host = hostRef.get();
        if (host != null) {
            host.showMenuAsync( showDeleteLibrary,
                    Integer.parseInt(left),
                    Integer.parseInt(top),
                    Integer.parseInt(right),
                    Integer.parseInt(bottom),
                    showDownload, showReadLibrary, showFacebook);
        }
    }

    @JavascriptInterface
    public void showMenu2(String showDeleteLibrary, String left, String top, String right,
            String bottom, String showDownload, String showReadLibrary, String showFacebook) {
        Log.d(TAG, "showMenu2: left = " + left + " top = " + top + " right = " + right + " bottom: " + bottom);
        WebHost host = hostRef.get();
        if (host != null) {
            host.showMenuAsync(showDeleteLibrary,
                    Integer.parseInt(left),
                    Integer.parseInt(top),
                    Integer.parseInt(right),
                    Integer.parseInt(bottom),
                    showDownload, showReadLibrary, showFacebook);
        }
    }

    @JavascriptInterface
    public void showManageActionSheet(String deleteBook, String menuPositionX, String menuPositionY,
            String menuKey) {
        WebHost host=hostRef.get();
        if (host != null) {
            host.showContextualMenu(deleteBook, (int) Double.parseDouble(menuPositionX), (int) Double.parseDouble(menuPositionY));
        }
    }

    public void setShareJson(String data) {
        shareJson = data;
    }

    @JavascriptInterface
    public void showTextOptionsButton(boolean shouldShow, String menuKey) {
        WebHost host = hostRef.get();
        if (host != null) {
            host.showTextOptionsButton(shouldShow, menuKey);
        }
    }

    @JavascriptInterface
    public void setTextOptions(String options) {
        invokeJsCallback("setTextOptions", options);
    }

    @JavascriptInterface
    public void getGiftCardInfo(final String successCallback, final String failureCallback) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        try {
            GiftCardBalanceLoader gcLoader = new GiftCardBalanceLoader(context, new GiftCardBalanceLoader.BalanceListener() {
                @Override
                public boolean isAvailable() {
                    return false;
                }

                @Override
                public void hide() {
                }

                @Override
                public void showAmount(boolean hasBalance, String balance) {
                    Log.d(TAG, "gcHasBal= " + hasBalance + " gcBal=" + balance);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("hasBalance", hasBalance);
                        data.put("balance", balance);
                        invokeJsCallback(successCallback, data.toString());
                    } catch (Exception e) {
                        Log.d(TAG, "Failed to create gift card info", e);
                        invokeJsCallback(failureCallback, null);
                    }
                }
            });
            gcLoader.load();
        } catch (Exception e) {
            Log.d(TAG, "Failed to obtain gift card info", e);
            invokeJsCallback(failureCallback, null);
        }
    }

    @JavascriptInterface
    public String getQRActivePageTitle() {
        // A null title gives the text '' so the page gets an empty JavaScript string instead of
        // null.
        return (qrActiveTitle == null) ? "''" : qrActiveTitle;
    }

    @JavascriptInterface
    public void openSubcategoriesModal(String categoryId) {
        WebHost host = hostRef.get();
        if (host != null) {
            host.openSubcategoriesModal(categoryId);
        }
    }

    @JavascriptInterface
    public void closeSubCategoriesModal() {
        WebHost host = hostRef.get();
        if (host != null) {
            host.closeSubCategoriesModal();
        }
    }

    @JavascriptInterface
    public void closeFavCatModal(String tab, String productId, String productAttributes) {
        WebHost host = hostRef.get();
        if (host != null) {
            host.closeFavCatModal(tab, productId, productAttributes);
        }
    }

    @JavascriptInterface
    public void closeModalGotoShop(String shopUrl) {
        WebHost host = hostRef.get();
        if (host != null) {
            host.closeModalGotoShop(shopUrl);
        }
    }

    @JavascriptInterface
    public void closeSubscriptionScreen() {
        Log.d(TAG, "closeSubscriptionScreen");
        WebHost host = hostRef.get();
        if (host != null) {
            host.goBack();
        }
    }

    @JavascriptInterface
    public void openProductDetails(String otherItemsInSeries) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (!isConnected()) {
            WebHost host = hostRef.get();
            if (host != null) {
                host.showGetConnected();
            }
            return;
        }
        String ean = otherItemsInSeries;

        if (!TextUtils.isEmpty(ean) && ProductUtils.isValidEan(ean)) {
            Log.d(TAG, "launching product details with ean: " + ean + " isShopAudiobook : " + shopAudiobook);
            AnalyticsManager.getInstance().pdpData.mShopSection = "QR";
            LaunchUtils.openProductDetailsWithType(context, ean, shopAudiobook ? 4 : 0);
        } else {
            Log.d(TAG, "invalid ean");
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void notifyOrientationChange(int orientation) {
        // The orientation is quoted, e.g. 2 gives applyOrientationOnBodyTag('2').
        Log.d(TAG, "applyOrientationChange: " + orientation);
        invokeJsCallback("applyOrientationOnBodyTag", "'" + orientation + "'");
    }

    /**
     * The URL is external_link if non-empty, else link, else getReadoutsUrl plus the id, e.g.
     * {"id":"42"} with no links gives that base followed by 42. A missing id then throws
     * JSONException to the caller.
     */
    public void shareCurrentItem() throws JSONException {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (shareJson == null) {
            Log.d(TAG, "Share JSON data is null");
            return;
        }

        ProductJson productJson = new ProductJson(shareJson);
        String ean = null;
        String url = null;
        if (productJson.has("link") && !productJson.isNull("link")) {
            url = productJson.getString("link");
        }
        String externalLink = null;
        if (productJson.has("external_link") && !productJson.isNull("external_link")) {
            externalLink = productJson.getString("external_link");
        }
        if (!TextUtils.isEmpty(externalLink)) {
            url = externalLink;
        } else if (TextUtils.isEmpty(url)) {
            ean = productJson.getString("id");
            url = QRDownloadManager.getReadoutsUrl(context) + ean;
        }
        Log.d(TAG, "Starting share using url " + url);

        // A nested product ean, when present, replaces any ean taken from the id.
        String productEan = productJson.getProductEan();
        if (productEan != null) {
            ean = productEan;
        }
        // When EpdUtils reports enabled, the URL goes to the social share path; otherwise sharing
        // runs only inside one specific activity class and other activities just log an error.
        if (EpdUtils.isEnabled()) {
            CommonLaunchUtils.shareToFacebook(context, url);
            AnalyticsUtils.reportShare(context, AnalyticsUtils.ShareActionType.READOUTS, ean,
                    AnalyticsUtils.ShareScreenType.QR_ARTICLE, "Facebook");
        } else {
            // Requires the context to be a FragmentActivity on this branch.
            FragmentActivity activity = (FragmentActivity) context;
            Log.d(TAG, "Activity name :: "+ activity.getLocalClassName());
            final String quickReadsName = "com.lorvoro.webapp.quickreads.QuickReadsActivity";
            if (activity.getLocalClassName().equals(quickReadsName)) {
                CommonLaunchUtils.shareProductViaIntent(activity, AnalyticsUtils.ShareActionType.READOUTS,
                        ean,url, AnalyticsUtils.ShareScreenType.QR_ARTICLE);
            } else {
                Log.e(TAG, "No sharing defined for the activity::  " + activity.getLocalClassName());
            }
        }

    }

    // Calls the named page function with the given arguments if the page defines it.
    public void invokeJsCallback(final String function, final String data) {
        // Bridge methods run on a background thread, so the load is posted to the UI thread, which
        // requires the context to be an Activity.
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(function)) {
            Log.d(TAG, "Invalid callback function");
            return;
        }

        // data is inserted verbatim, so callers quote strings themselves. For f with data 1,'x'
        // the script is javascript:if (typeof f != 'undefined') {(function() { f(1,'x'); } )() }
        // else {console.log('UNDEFINED ' + 'f');}.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:if (typeof " + function + " != 'undefined') {");
        sb.append("(function() { ");
        sb.append(function);
        sb.append('(');
        if (!TextUtils.isEmpty(data)) {
            sb.append(data);
        }

        sb.append("); } )() } else {console.log('UNDEFINED ' + '" + function + "');}");
        String script = sb.toString();

        Log.d(TAG, "Invoking callback " + script);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again at run time, because destroy may run between posting and
                // execution.
                if (webView != null && !destroyed) {
                    webView.loadUrl(script);
                }
            }
        });
    }

    /**
     * Unlike invokeJsCallback it needs no context: it posts to the view itself, checks again
     * inside the runnable, and skips the callback when the view is gone or destroyed.
     */
    public void evaluateScript(final String script, final ValueCallback<String> callback) {
        if (TextUtils.isEmpty(script)) {
            Log.d(TAG, "Invalid function: " + script);
            return;
        }

        if (webView != null && !destroyed) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && !destroyed) {
                        webView.evaluateJavascript("javascript:" + script, callback);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the hosting screen and held weakly; the forwarded calls arrive on the
     * WebView's bridge thread, not the UI thread.
     */
    public interface WebHost {
        void goBack();
        void showMenuAsync(String showDeleteLibrary, int left, int top, int right, int bottom, String showDownload, String showReadLibrary, String showFacebook);
        void showContextualMenu(String deleteBook, int x, int y);
        void showError();
        void showGetConnected();
        boolean isPodcastPlaying(String podcastId);
        void playPodcast(String articleId, String title, String transferId, boolean downloaded, boolean useDefaultTitle, boolean podcastErrorEnabled);
        void switchTab(String tab);
        void editFavCategories();
        void openSubcategoriesModal(String categoryId);
        void closeSubCategoriesModal();
        void closeFavCatModal(String tab, String productId, String productAttributes);
        void closeModalGotoShop(String shopUrl);
        void showTextOptionsButton(boolean shouldShow, String menuKey);
        void invalidateWebview(int x, int y);
        void modifyHeader(boolean search, String name, String pic, boolean changePic, boolean showGCLink);
        void startYourSubscription();
    }

    /**
     * Reads fields from the nested "product" object: each getter returns null when that object is
     * absent and throws JSONException when it is present but lacks the key.
     */
    static class ProductJson extends JSONObject {
        ProductJson(String jsonData) throws JSONException {
            super(jsonData);
        }

        String getProductEan() throws JSONException {
            JSONObject product = optJSONObject("product");
            if (product == null) {
                return null;
            }
            return product.getString("ean");
        }

        String getProductType() throws JSONException {
            JSONObject product = optJSONObject("product");
            if (product == null) {
                return null;
            }
            return product.getString("type");

        }

        String getProductTitle() throws JSONException {
            JSONObject product = optJSONObject("product");
            if (product == null) {
                return null;
            }
            return product.getString("title");
        }
    }
}
