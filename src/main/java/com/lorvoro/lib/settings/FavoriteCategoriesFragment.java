/*
 * Hosts a web page for managing the current profile's favorite shop categories, and keeps a
 * loading or error overlay in step with that page. onCreateView inflates the layout, wires the web
 * view clients and a JavaScript bridge named "JSNI", and then calls loadProfile. When the profile
 * arrives, the fragment either shows a message that a child profile is blocked or loads the
 * management URL. The page reports a finished selection through closeFavCatModal, which posts a
 * SaveFavoriteCategoriesTask on the host activity's handler. The host must be a
 * ProfileV5CreateBaseActivity, because onAttach casts the context to that type.
 */
package com.lorvoro.lib.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.display.PageKeyListener;
import app.async.Promise;
import app.entitlements.GetCurrentProfileTask;
import app.entitlements.ProfileManager;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.gpb.profile.GpbProfile;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.widget.NookWebView;
import com.lorvoro.app.profiles.ProfileV5CreateBaseActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.SubActionBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import style.NookStyle;
import web.ShopUrls;
import web.WebJsInterface;
import web.WebResourceHandler;

public class FavoriteCategoriesFragment extends Fragment implements PageKeyListener, WebJsInterface.WebHost {
    private static final String TAG = "ManageFavouriteCategoriesFragment";
    /**
     * Substrings of web console messages that are logged in a short form instead of with their
     * full text and source location.
     */
    private static final String[] CONDENSED_CONSOLE_MESSAGES = new String[]{"displayed insecure content"};

    protected NookWebView webView;
    private WebJsInterface jsBridge;
    private View rootView = null;
    private View loadingContainer;
    private TextView loadingText;
    private ProgressBar progressBar;
    protected ProfileManager.ProfileInfo currentProfile;
    private ProfileManager.ProfilePermissions currentPermissions;

    private boolean hasDetailsPane = false;
    /**
     * Set by onReceivedError and cleared when the next page other than about:blank starts.
     * onPageFinished reads it so that it does not hide an error that is showing.
     */
    private boolean loadFailed;
    private String currentUrl;

    private ProfileV5CreateBaseActivity profileActivity;

    protected enum PageState {
        Hide, Loading, Error, Child
    }

    /**
     * Static accessors that let SaveFavoriteCategoriesTask reach the bridge and URL from the same
     * package.
     */
    static WebJsInterface getJsBridge(FavoriteCategoriesFragment fragment) {
        return fragment.jsBridge;
    }

    static String getCurrentUrl(FavoriteCategoriesFragment fragment) {
        return fragment.currentUrl;
    }

    /**
     * Expects an object whose "categories" field holds an array of objects, each with string "id"
     * and "label". For example, {"categories":[{"id":"a","label":"A"}]} yields one entry. On any
     * JSON error the method logs it and returns the entries built so far, which may be an empty
     * list.
     */
    private ArrayList<GpbProfile.FavoriteCategoryInfoV1> parseFavoriteCategories(String data) {
        ArrayList<GpbProfile.FavoriteCategoryInfoV1> favoriteCategories = new ArrayList<GpbProfile.FavoriteCategoryInfoV1>();

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray categories = new JSONArray(jsonObject.getString("categories"));

            for (int i = 0; i < categories.length(); i++) {
                JSONObject categorie = categories.getJSONObject(i);

                favoriteCategories.add(GpbProfile.FavoriteCategoryInfoV1.newBuilder().setId(categorie.getString("id")).setLabel(categorie.getString("label")).build());
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "Exception while parsing json data", jsonException);
        }

        return favoriteCategories;
    }

    /**
     * Completion callback for loadProfile, and the failure path through onProfileError. A null
     * result is treated as no profile and no permissions.
     */
    private void onProfileLoaded(GetCurrentProfileTask.CurrentProfile result) {
        // The callback can arrive after the fragment has been detached, and requireActivity below
        // would then throw.
        if(!isAdded()) {
            return;
        }

        ProfileManager.ProfileInfo profileInfo = null;
        ProfileManager.ProfilePermissions perms = null;

        if (result != null) {
            profileInfo = result.getProfileInfo();
            perms = result.getPerms();
        }

        // The permissions are stored before isChildBlocked reads currentProfile and these
        // permissions.
        currentPermissions = perms;

        if (profileInfo == null) {
            Log.d(TAG, "profile null");
        } else {
            Log.d(TAG, "profileId =" + profileInfo.getProfileId() + ", name=" + profileInfo.getFirstName() + ", isChild=" + profileInfo.isChild());
        }

        currentProfile = profileInfo;
        String loadURL = ShopUrls.manageFavCategoriesUrl(requireActivity(), currentUrl);

        if(isChildBlocked(currentPermissions)) {
            showState(PageState.Child);
        } else {
            // With no profile, nothing is loaded and the overlay stays as it is.
            if (profileInfo != null) {
                webView.loadUrl(loadURL);
            }
        }
    }

    /**
     * Blocks only a child profile whose permissions are known and lack "shop". Null permissions or
     * a non-child profile never block.
     */
    private boolean isChildBlocked(ProfileManager.ProfilePermissions perms){
        return (currentProfile != null) && currentProfile.isChild() && (perms != null) && !perms.hasPermission("shop");
    }

    /**
     * Runs through closeFavCatModal on the activity's handler. The raw JSON is parsed again here
     * to get the category list.
     */
    private void submitFavoriteCategories(String shopType, String data, String callbackId) {
        if (profileActivity.getCloudRequestService() == null) {
            Log.e(TAG, "Cloud Request Handler is null. Activity probably closed");
        } else {
            SaveFavoriteCategoriesTask task = new SaveFavoriteCategoriesTask(this, profileActivity.getCloudRequestService(), profileActivity.getCurrentProfileId(), shopType, parseFavoriteCategories(data), callbackId);
            task.execute5();
        }
    }

    /**
     * A failure is handled like an empty result, so the page is not loaded.
     */
    private void onProfileError(Object message) {
        onProfileLoaded(null);
    }

    /**
     * Returning true consumes long presses, so the web view shows no selection or context menu.
     */
    private static boolean consumeLongClick(View v) {
        return true;
    }

    /**
     * Called from the page with a JSON payload that must contain "shopType". If parsing fails, the
     * error is logged and nothing is saved.
     */
    @Override
    public void closeFavCatModal(String data, String screenId, String callbackId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String shopType = jsonObject.getString("shopType");
            // The save is posted to the activity's handler5, so it starts from that handler's
            // thread rather than from the thread of the bridge call.
            profileActivity.handler5.post(()-> submitFavoriteCategories(shopType, data, callbackId));
        } catch (Exception jsonException) {
            Log.e(TAG, "Exception while parsing json data", jsonException);
        }
    }

    @Override
    public void closeModalGotoShop(String s) {}

    @Override
    public void closeSubCategoriesModal() {}

    /**
     * Back navigation stays inside the web view unless the page is already at the
     * managefavcategories root path.
     */
    public boolean canNavigateBack() {
        return webView.canGoBack() && (!webView.getUrl().endsWith("/android/home/managefavcategories"));
    }

    @Override
    public void editFavCategories() {}

    public void loadProfile() {
        Promise<GetCurrentProfileTask.CurrentProfile> profilePromise = GetCurrentProfileTask.Launcher.start(requireActivity());
        profilePromise.thenCallback(this::onProfileLoaded);
        profilePromise.setErrorCallback(this::onProfileError);
    }

    @Override
    public void goBack() {}

    @Override
    public void invalidateWebview(int i, int i1) {}

    @Override
    public boolean isPodcastPlaying(String s) {
        return false;
    }

    /**
     * Steps back in web history, or closes the whole activity when there is no history left.
     */
    public void navigateBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Hide shows the web view and removes the overlay. Every other state hides the web view and
     * shows the overlay with state-specific text. Only Loading keeps the spinner.
     */
    protected void showState(PageState state) {
        webView.setVisibility(state == PageState.Hide ? View.VISIBLE : View.GONE);
        loadingContainer.setVisibility(state != PageState.Hide ? View.VISIBLE : View.GONE);

        if (state == PageState.Error) {
            loadingText.setText(StringResources.loading_error);
            progressBar.setVisibility(View.GONE);
        } else if (state == PageState.Child) {
            // The first name fills the message, or an empty string when no profile is loaded.
            loadingText.setText(getString(StringResources.kids_disable_favorite_message, currentProfile == null ? "" : currentProfile.getFirstName()));
            progressBar.setVisibility(View.GONE);
        } else {
            loadingText.setText(StringResources.loading);
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void modifyHeader(boolean shouldShow, String headerText, String screenType, boolean shouldGoBack, boolean shouldShowSubActionBarMsg) {
    }

    public void goBackInWebView() {
        webView.goBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() == null) {
            return;
        }
        // The details container is looked up in the parent layout. If it is present and visible,
        // the layout has two panes.
        View detailsContainer = ((ViewGroup) getView().getParent()).findViewById(ViewIds.details_container);
        hasDetailsPane = detailsContainer != null && detailsContainer.getVisibility() == View.VISIBLE;

        SubActionBar subActionBar = getView().findViewById(ViewIds.sub_actionbar);

        // A single pane puts the title in the activity's action bar. Two panes put it in the
        // fragment's own sub action bar, which stays hidden when EpdUtils reports EPD mode.
        if (!hasDetailsPane) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.favorite_categories));
            subActionBar.setVisibility(View.GONE);
        } else {
            if (!EpdUtils.isEnabled()) {
                subActionBar.setVisibility(View.VISIBLE);
            } else {
                subActionBar.setVisibility(View.GONE);
            }
            subActionBar.setSubActionBarTitle(getString(StringResources.favorite_categories));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a ProfileV5CreateBaseActivity.
        profileActivity = (ProfileV5CreateBaseActivity) context;
    }

    /**
     * Forwards the new orientation to the page through the bridge, if the view has been created.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (jsBridge != null) {
            jsBridge.notifyOrientationChange(configuration.orientation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating a layout that contains a web view fails when the system WebView package is
        // missing.
        try {
            rootView = inflater.inflate(LayoutRes2.manage_fav_cat_fragment, container, false);
        } catch (Exception e) {
            boolean webViewNotInstalled = false;
            String stackTrace = Log.getStackTraceString(e);
            // A missing WebView is recognised only when the stack trace names both
            // NameNotFoundException and the WebView package. Any other failure is rethrown.
            if (stackTrace.contains("android.content.pm.PackageManager$NameNotFoundException")
                    && stackTrace.contains("com.google.android.webview")) {
                webViewNotInstalled = true;
            }

            if (webViewNotInstalled) {
                Log.e(TAG, "onCreateView", e);
                LaunchUtils.showErrorDialog(getActivity(), getString(StringResources.dialog_shop_error_webview_not_found_title),
                        getString(StringResources.dialog_shop_error_webview_not_found_message), 0, null, null);
                getActivity().finish();
                // rootView is still null here, because inflation failed before it was assigned.
                return rootView;
            } else {
                throw e;
            }
        }

        loadingContainer = rootView.findViewById(ViewIds.loading_view);
        progressBar = loadingContainer.findViewById(ViewIds.progress);
        loadingText = loadingContainer.findViewById(ViewIds.loading_view_text);

        webView = rootView.findViewById(ViewIds.webview);
        webView.setFocusable(true);
        webView.setWebViewClient(new FavoriteCategoriesWebViewClient());
        webView.setWebChromeClient(new FavoriteCategoriesChromeClient());
        // The bridge is given this fragment as its WebHost, so page calls land in the interface
        // methods below.
        jsBridge = new WebJsInterface(requireActivity(), webView, this, false);
        webView.addJavascriptInterface(jsBridge, "JSNI");
        webView.setOnLongClickListener(FavoriteCategoriesFragment::consumeLongClick);
        webView.setLongClickable(false);
        // The background is transparent by default. onPageStarted overrides it per page.
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        webView.setBackgroundResource(0);

        // Starts the profile fetch. The web view is loaded only after the fetch completes in
        // onProfileLoaded.
        loadProfile();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Clicks the page's close button while the web view is still alive, before it is
            // released and destroyed below.
            webView.loadUrl("javascript:document.querySelector('.close-button').click()");
        }

        super.onDestroyView();
        rootView = null;
        loadingContainer = null;
        loadingText = null;
        progressBar = null;

        if (jsBridge != null) {
            jsBridge.release();
        }

        // The client is detached before destroy, so a late page callback cannot reach this
        // fragment's views after they are nulled.
        if(webView != null) {
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onNextPageKeyEvent(KeyEvent event) {
        // Reacts only to ACTION_DOWN, so one key press moves the page once rather than on both
        // down and up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.loadUrl("javascript:document.querySelector('.epd-controls .page-down').click()");
        }
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.loadUrl("javascript:document.querySelector('.epd-controls .page-up').click()");
        }
    }

    @Override
    public void openSubcategoriesModal(String s) {
    }

    @Override
    public void playPodcast(String s, String s1, String s2, boolean b, boolean b1, boolean b2) {
    }

    @Override
    public void showContextualMenu(String s, int i, int i1) {
    }

    @Override
    public void showError() {
    }

    @Override
    public void showGetConnected() {
    }

    @Override
    public void showMenuAsync(String s, int i, int i1, int i2, int i3, String s1, String s2, String s3) {
    }

    @Override
    public void showTextOptionsButton(boolean b, String s) {
    }

    @Override
    public void startYourSubscription() {
    }

    @Override
    public void switchTab(String s) {
    }

    private class FavoriteCategoriesWebViewClient extends NookWebView.NookWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // about:blank is the error placeholder that onReceivedError loads. Clearing loadFailed
            // for it would let onPageFinished replace the error with the blank page.
            if (!"about:blank".equalsIgnoreCase(url)) {
                loadFailed = false;
            }

            // Uses white in EPD mode and for the blank page, and transparent otherwise.
            if (webView != null) {
                if (EpdUtils.isEnabled()) {
                    webView.setBackgroundColor(android.graphics.Color.WHITE);
                } else {
                    webView.setBackgroundColor("about:blank".equalsIgnoreCase(url) ? android.graphics.Color.WHITE : android.graphics.Color.TRANSPARENT);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // For example, an error sets loadFailed, about:blank then starts and finishes with the
            // flag still set, and the error overlay stays.
            if (!loadFailed) {
                showState(PageState.Hide);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadFailed = true;
            showState(PageState.Error);
            // Replaces the failed content so that no broken page shows behind the overlay.
            webView.loadUrl("about:blank");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d(TAG, "sIR: " + url);

            // The local resource handler is tried first. A null answer falls through to the
            // default network load.
            WebResourceResponse r = WebResourceHandler.handleRequest(url);

            if (r == null) {
                r = super.shouldInterceptRequest(view, url);
            }

            return r;
        }
    }

    /**
     * Reduces browser console output to log lines. Messages matching CONDENSED_CONSOLE_MESSAGES
     * are logged as, for example, "displayed insecure content(condensed)".
     */
    private static class FavoriteCategoriesChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            String foundCondensed = null;
            String message = cm.message();

            for (String condensedMessage : CONDENSED_CONSOLE_MESSAGES) {
                if (message.contains(condensedMessage)) {
                    foundCondensed = condensedMessage;
                    break;
                }
            }

            Log.d(TAG, (foundCondensed != null) ? (foundCondensed + "(condensed)") :
                    (message + " -- from line " + cm.lineNumber() + " of " + cm.sourceId()));

            // Returning true marks the message as handled by this client.
            return true;
        }

    }
}
