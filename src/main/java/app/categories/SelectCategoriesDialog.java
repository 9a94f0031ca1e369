/*
 * Shows a categories web page inside a bottom-sheet dialog fragment and turns actions from that
 * page into app actions. onAttach keeps the host activity, and onCreate reads the category URL and
 * favourite flag from the arguments. onCreateView wires the web view with its clients and two
 * JavaScript interfaces, and onViewCreated sizes the sheet and loads the page. The page-load
 * callbacks share the loadFailed flag and switch between the web view and the loading or error
 * view through updateLoadState. Host callbacks close the dialog and then submit favourite
 * categories through FavoriteCategoriesRequest, open a subcategory dialog or hand a shop URL to
 * the activity.
 */
package app.categories;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.bn.gpb.profile.GpbProfile;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.widget.NookWebView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.shop.ShopUICommonActivity;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.LocalyticsUtils;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.StyleResources;
import app.resources4.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.ShopUrls;
import web.WebJsInterface;
import web.WebResourceHandler;

public class SelectCategoriesDialog extends BottomSheetDialogFragment implements WebJsInterface.WebHost {

    /**
     * Also used by FavoriteCategoriesRequest for logging and as the fragment tag when a
     * subcategory dialog is shown.
     */
    static final String TAG = "SelectCategoriesFragment";

    private View loadingView = null;
    private View rootView;
    private ProgressBar progressBar;
    private TextView loadingViewText;
    protected NookWebView webView;
    private Context context;
    private WebJsInterface bridge;
    private ShopUICommonActivity activity;
    private String categoryUrl;
    /**
     * Passed to ShopUrls.favShopUrl for the initial page and for shop links, and to loadShopUrl.
     * Subcategory dialogs are always created with it false.
     */
    private boolean isFavourite;
    /**
     * Set by onReceivedError and cleared only when a page other than about:blank starts. This
     * keeps the error view up while the blank page loads, and it decides whether a Back press is
     * consumed.
     */
    private boolean loadFailed;
    /**
     * Console messages containing any of these substrings are logged in a short form by
     * ConsoleLogChromeClient.
     */
    private static final String[] insecureMessages = {"displayed insecure content"};

    /**
     * updateLoadState treats Loading and Child alike: both show the loading view with a spinner
     * and the loading text.
     */
    protected enum LoadState {Hide, Loading, Error, Child};

    public SelectCategoriesDialog() {
    }

    /**
     * Static access to the bridge so FavoriteCategoriesRequest can reach the page; the bridge
     * stays null until onCreateView has run.
     */
    static WebJsInterface getBridge(SelectCategoriesDialog dialog) {
        return dialog.bridge;
    }

    static String[] getInsecureMessages() {
        return insecureMessages;
    }

    /**
     * Both values go into the argument Bundle under category_url and is_favourite, and onCreate
     * reads them back, so they are kept when the fragment is re-created.
     */
    public static SelectCategoriesDialog newInstance(String category_url, boolean fav) {
        SelectCategoriesDialog fragment = new SelectCategoriesDialog();

        if (fragment.isAdded()) {
            return  null;
        }
        Bundle args = new Bundle();
        args.putString("category_url", category_url);
        args.putBoolean("is_favourite", fav);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The context must be a ShopUICommonActivity or this cast throws. The activity later
        // supplies the cloud service, the UI handler and the shell controller.
        this.activity = (ShopUICommonActivity) context;
        this.context = context;
    }

    @Override
    public void onConfigurationChanged (@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The bridge exists only after onCreateView, so a configuration change before that point
        // is ignored.
        if (bridge != null) {
            bridge.notifyOrientationChange(newConfig.orientation);
        }
    }

    /**
     * Switches between the web view and the loading/error view.
     */
    protected void updateLoadState(SelectCategoriesDialog.LoadState loadState) {
        // Hide is the only state that shows the web page; every other state shows the loading view
        // instead. For example, Error shows the error text with no spinner, and Loading shows the
        // loading text with a spinner.
        webView.setVisibility(loadState == SelectCategoriesDialog.LoadState.Hide ? View.VISIBLE : View.GONE);
        rootView.setVisibility(loadState != SelectCategoriesDialog.LoadState.Hide ? View.VISIBLE : View.GONE);

        if (loadState == SelectCategoriesDialog.LoadState.Error) { // Error
            loadingViewText.setText(StringResources.loading_error);
            progressBar.setVisibility(View.GONE);
        } else { // All others, no error
            loadingViewText.setText(StringResources.loading);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        // Without arguments, categoryUrl stays null and isFavourite stays false.
        if (args != null) {
            categoryUrl = args.getString("category_url");
            isFavourite = args.getBoolean("is_favourite");
        }
    }

    @Override
    public int getTheme() {
        return StyleResources.AppBottomSheetDialogTheme;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Every key event on the dialog goes to handleKeyEvent first; returning true consumes the
        // event.
        dialog.setOnKeyListener(this::handleKeyEvent);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            loadingView = inflater.inflate(LayoutRes2.select_your_categories, container, false);
        } catch (Exception e) {
            /* Check for error creating webview due to the WebView package not being found.  If so, pop up an
             *  informative  error dialog and finish the activity
             */
            String errStr = Log.getStackTraceString(e);
            // Only a stack trace that names both the missing-package exception and the WebView
            // package is handled here. Any other inflate failure is rethrown.
            if (errStr.contains("android.content.pm.PackageManager$NameNotFoundException") &&
                    errStr.contains("com.google.android.webview"))
            {
                Log.e(TAG, "onCreateView", e);
                LaunchUtils.showErrorDialog(getActivity(),
                        getString(StringResources.dialog_shop_error_webview_not_found_title),
                        getString(StringResources.dialog_shop_error_webview_not_found_message), 0, null, null);
                getActivity().finish();
                // The activity is finished, and loadingView is returned without having been
                // assigned by the failed inflate.
                return loadingView;
            }
            throw e;
        }

        // The loading view, its spinner and its text sit in the same inflated layout as the web
        // view, and updateLoadState keeps using them.
        rootView = loadingView.findViewById(ViewIds.loading_view);
        progressBar = rootView.findViewById(ViewIds.progress);
        loadingViewText = rootView.findViewById(ViewIds.loading_view_text);

        webView = loadingView.findViewById(ViewIds.webview);
        webView.setFocusable(true);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ConsoleLogChromeClient());
        // Two objects are exposed to the page: CategoriesJsBridge as Categories for analytics
        // calls, and the WebJsInterface bridge as JSNI, which receives this dialog as its WebHost.
        webView.addJavascriptInterface(new CategoriesJsBridge(this.activity), "Categories");
        bridge = new WebJsInterface(activity, webView, this, activity.hasTabContent());
        webView.addJavascriptInterface(bridge, "JSNI");
        // consumeLongClick always returns true, so every long press is consumed, and long-clicking
        // is also switched off.
        webView.setOnLongClickListener(v -> consumeLongClick(v));
        webView.setLongClickable(false);

        // The background starts transparent; onPageStarted then picks white or transparent for
        // each page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(0);

        return loadingView;
    }

    private boolean handleKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event){
        // Back on release asks the page to press its own close button. Back on press is consumed
        // unless the page failed to load. Back on any other action falls to the last branch, which
        // also dismisses directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !loadFailed) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            webView.loadUrl("javascript:document.querySelector('.close-button').click()");
            return true;
        } else if (EpdUtils.isNextPageKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.loadUrl("javascript:document.querySelector('.epd-controls .page-down').click()");
            return true;
        } else if (EpdUtils.isPreviousPageKey(keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
            webView.loadUrl("javascript:document.querySelector('.epd-controls .page-up').click()");
            return true;
        }  else if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.loadUrl("javascript:document.querySelector('.close-button').click()");
            dismiss();
            return true;
        }

        return false;
    }

    private static boolean consumeLongClick(View v) {
        return true;
    }

    @Override
    public void onDestroy() {
        // The bridge is released before the web view is destroyed. webView is set to null so the
        // check in onPageStarted skips any late callback.
        if (bridge != null) {
            bridge.release();
        }
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void openSubcategoriesModal(String urlPath) {
        // The fragment manager is fetched before the dialog dismisses itself. The new dialog loads
        // urlPath with the favourite flag off and uses the same tag.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        this.dismiss();
        SelectCategoriesDialog selectCategoriesDialog = SelectCategoriesDialog.newInstance(urlPath, false);
        selectCategoriesDialog.show(fm, TAG);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable  Bundle savedInstanceState) {
        Dialog dialog = getDialog();

        if (dialog != null) {
            View bottomSheet = dialog.findViewById(ViewIds.design_bottom_sheet);
            // Stretches the bottom sheet to the full height of its parent.
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Posted so that it runs after layout, when the view has a measured height. Using that
        // height as the peek height opens the sheet at its full size, and the sheet's behaviour is
        // read from the parent's CoordinatorLayout parameters.
        view.post(() -> {
            View parent = (View) view.getParent();
            BottomSheetBehavior behavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) parent.getLayoutParams()).getBehavior();
            behavior.setPeekHeight(view.getMeasuredHeight());

            // With EpdUtils enabled the sheet cannot be dragged.
            if (EpdUtils.isEnabled()) {
                behavior.setDraggable(false);
            }
        });

        // Loading here relies on context set in onAttach and on webView created in onCreateView.
        loadCategoriesPage();
    }

    private class PageWebViewClient extends NookWebView.NookWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: after an error the about:blank page also starts and finishes. loadFailed
            // stays true through both, so Hide is skipped and the error view stays up. A later
            // real URL clears the flag at its start.
            if (!loadFailed) {
                updateLoadState(LoadState.Hide);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!"about:blank".equalsIgnoreCase(url)) {
                loadFailed = false;
            }

            if (webView != null) {
                // With EpdUtils enabled the background is always white. Otherwise about:blank gets
                // white and every other page gets transparent.
                if (EpdUtils.isEnabled()) {
                    webView.setBackgroundColor(Color.WHITE);
                    return;
                }

                webView.setBackgroundColor("about:blank".equalsIgnoreCase(url) ? Color.WHITE : Color.TRANSPARENT);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag is set before about:blank is loaded, so the blank page's start and finish
            // keep the error view shown.
            loadFailed = true;
            updateLoadState(LoadState.Error);
            webView.loadUrl("about:blank");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load every link itself.
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d(TAG, "sIR: " + url);
            WebResourceResponse response = WebResourceHandler.handleRequest(url);

            // WebResourceHandler may answer a request itself; when it returns null, the default
            // handling loads the request.
            return (response == null) ? super.shouldInterceptRequest(view, url) : response;
        }
    }

    private void loadCategoriesPage() {
        String  deeplink = ShopUrls.favShopUrl(context, categoryUrl, isFavourite);
        webView.loadUrl(deeplink);
    }

    private static class ConsoleLogChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = consoleMessage.message();
            String condensedForm = null;

            // Example: a message containing "displayed insecure content" is logged as "displayed
            // insecure content(condensed)", without line or source. Any other message is logged
            // with its line number and source id.
            for (String pattern : SelectCategoriesDialog.getInsecureMessages()) {
                if (message.contains(pattern)) {
                    condensedForm = pattern + "(condensed)";
                    break;
                }
            }

            if (condensedForm == null) {
                condensedForm = message + " -- from line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
            }
            Log.d(TAG, condensedForm);
            // Returning true marks the message as handled by this client.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    public class CategoriesJsBridge {

        Context context;

        public CategoriesJsBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String getMessageId(String ean13) {
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            String messageId = analyticsManager.pdpData.mEanToMessageId
                    .get(ean13);
            // An unknown, null or empty id returns the string NA, so the page never receives null.
            if (messageId==null || messageId.isEmpty()){
                messageId="NA";
            }
            return messageId;
        }

        @JavascriptInterface
        public void tagEvent(String eventName) {
            LocalyticsUtils.getInstance().reportEvent(eventName);
        }

        @JavascriptInterface
        public void tagEvent(String eventName, String attributesTxt,
                             String compressedAttributes) {
            // Delegates to the four-argument form with a value of 0.
            tagEvent(eventName, attributesTxt, compressedAttributes, 0L);
        }

        @JavascriptInterface
        public void tagEvent(String eventName, String attributesTxt,
                             String compressedAttributes, long value) {
            // Without attributes, the event goes straight to LocalyticsUtils. The two list-view
            // names take the reportListViewed path, and any other event is reported together with
            // its value. Both paths that carry attributes also save them.
            if (attributesTxt == null || attributesTxt.isEmpty()) {
                LocalyticsUtils.getInstance().reportEvent(eventName);
            } else if (eventName.equals("List Viewed")
                    || eventName.equals("List of Lists Viewed")) {
                AnalyticsManager.reportListViewed(eventName, attributesTxt);
                AnalyticsManager.getInstance().saveAttributes(attributesTxt);
            } else {
                AnalyticsManager.getInstance().reportEvent(eventName,
                        attributesTxt, value);
                AnalyticsManager.getInstance().saveAttributes(attributesTxt);
            }
        }

        @JavascriptInterface
        public void purchaseEvent(String transId, String tappedAttributesJson,
                                  String atbAttributesJson, long value) {
            AnalyticsManager.PurchaseData pData = AnalyticsManager.getInstance().purchaseData;
            try {
                // Each key of tappedAttributesJson is copied as a string into purchaseData.values,
                // replacing any entry with the same key. Malformed JSON is ignored.
                JSONObject jb = new JSONObject(tappedAttributesJson);
                Iterator<?> keys = jb.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String attributeValue = jb.getString(key);
                    pData.values.put(key, attributeValue);
                }

            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void tagScreen(String screenName) {
            AnalyticsManager.getInstance().tagScreen(getActivity(), screenName);
        }
    }

    private void submitFavoriteCategories(String jsonData, String successCallBack, String errorCallBack) {

        // Without the cloud service the request is dropped after logging, and neither page
        // callback ever runs.
        if (activity.getCloudRequestService() == null) {
            Log.e(TAG, "Cloud Request Handler is null. Activity probably closed");
        } else {
            // The product class is audiobook when the activity has tab content and ebook
            // otherwise. The parsed list may be empty or partial if the JSON was bad.
            FavoriteCategoriesRequest favoriteCategoriesRequest = new FavoriteCategoriesRequest(this, activity.getCloudRequestService(),
                    activity.getLastSyncTime(), activity.hasTabContent() ? "audiobook" : "ebook", parseFavoriteCategories(jsonData), successCallBack, errorCallBack);
            favoriteCategoriesRequest.execute5();
        }

    }

    private ArrayList<GpbProfile.FavoriteCategoryInfoV1> parseFavoriteCategories(String jsonData) {

        ArrayList<GpbProfile.FavoriteCategoryInfoV1> favoriteCategories = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(jsonData);
            // The categories member is read as a string and parsed as an array of objects that
            // each have an id and a label. Example: a value of [{"id":"7","label":"Mystery"}]
            // yields one entry with id 7 and label Mystery.
            JSONArray files = new JSONArray(root.getString("categories"));

            for (int i = 0; i < files.length(); i++) {
                JSONObject jsonObject = files.getJSONObject(i);
                GpbProfile.FavoriteCategoryInfoV1 category = GpbProfile.FavoriteCategoryInfoV1
                        .newBuilder()
                        .setId(jsonObject.getString("id"))
                        .setLabel(jsonObject.getString("label"))
                        .build();
                favoriteCategories.add(category);
            }

        } catch (JSONException e) {
            // On a parse error, or when an entry lacks id or label, the loop stops there and the
            // entries built so far are still returned.
            Log.e(TAG, " Exception while parsing json data", e);
        }

        return favoriteCategories;
    }


    /**
     * This dialog handles no back, edit-favourites or text-options request from the page.
     */
    @Override
    public void goBack() {}

    @Override
    public void editFavCategories() {}

    @Override
    public void showTextOptionsButton(boolean show, String tag) {}

    @Override
    public void closeFavCatModal(String jsonData, String successCallBack, String errorCallBack) {
        // The submission is posted to the activity's UI handler, so it runs after dismiss has
        // returned.
        activity.uiHandler.post(() -> submitFavoriteCategories(jsonData, successCallBack, errorCallBack));
        dismiss();
    }

    @Override
    public void closeModalGotoShop(String urlPath) {
        dismiss();
        // urlPath is rewritten through ShopUrls.favShopUrl using this dialog's favourite flag. The
        // final copy is needed because the lambda may capture only an effectively final variable.
        urlPath = ShopUrls.favShopUrl(context, urlPath, isFavourite);
        String finalUrlPath = urlPath;
        activity.uiHandler.post(() ->gotoShop(finalUrlPath));
    }

    private void gotoShop(String urlPath) {
        // The activity's shell controller loads the shop URL, and the favourite flag is passed
        // along.
        activity.getShellController().loadShopUrl(urlPath, isFavourite);
    }

    @Override
    public void closeSubCategoriesModal() {
        dismiss();
    }

    /**
     * The podcast, subscription, connection, menu, error, tab, header and invalidate callbacks
     * below do nothing in this dialog.
     */
    @Override
    public void playPodcast(String articleId, String title, String transferId, boolean downloaded, boolean useDefaultTitle, boolean podcastErrorEnabled) {}

    @Override
    public boolean isPodcastPlaying(String podcastId) {
        // No podcast plays in this dialog, so every id reports false.
        return false;
    }

    @Override
    public void startYourSubscription() {}

    @Override
    public void showGetConnected() {}

    @Override
    public void showContextualMenu(String filePath, int x, int y) {}

    @Override
    public void showMenuAsync(String menuActiontag, int reflow, int lockOrientation, int locationx, int locationy, String menuTitles, String menuVals, String currentSelect) {}

    @Override
    public void showError() {}

    @Override
    public void switchTab(final String tabStr) {}

    @Override
    public void modifyHeader(boolean hamburgerIcon, String closeJS, String titleText, boolean isActive, boolean backArrow) {}

    @Override
    public void invalidateWebview(int x, int y) {}
}
