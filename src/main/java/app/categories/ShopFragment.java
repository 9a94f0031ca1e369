/*
 * Shows the shop storefront in a WebView inside a fragment and serves as the native host the page
 * calls back into through two JavaScript interfaces. On resume it loads the current profile and
 * builds the shop URL from a possible deep-link extra. It then either loads that page or, for
 * restricted child profiles, shows a disabled-shop message, and the WebView client switches the
 * view between loading, error and content states. Page requests for header changes, filter menus,
 * context menus and errors are posted to the activity's UI handler. The fragment also runs the
 * refresh icon, the wishlist tip, a per-profile favorite-categories prompt, the filter popup and,
 * in multi-window mode, the bottom bar.
 */
package app.categories;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud.tasks.FavoriteCategoryTask;
import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import app.cursor.ShopProviderHelper;
import app.display.PageKeyListener;
import app.entitlements.GetCurrentProfileTask;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.home2.DefaultTarget;
import app.input.ViewUtils;
import app.library.ui.LibraryUtils;
import app.product.cursor.PurchasableProductTask;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.resources5.ColorRes;
import style.NookStyle;
import web.ShopUrls;
import web.WebJsInterface;
import web.WebResourceHandler;

import com.bn.gpb.profile.GpbProfile;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.NookTabLayout;
import com.bn.nook.widget.NookWebView;
import com.bn.nook.widget.PopOver;
import com.lorvoro.app.inbox.MessageLifecycleBroadcastReceiver;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdListView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.lib.shop.ShopUICommonActivity;
import com.lorvoro.lib.shop.filterbar.ShopMainV2Activity;
import com.lorvoro.lib.shop.filterbar.ShopViewModel;
import com.lorvoro.lib.widget.CategoryAdapter;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.LocalyticsUtils;
import com.lorvoro.view.BottomBarLayout;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment implements WebJsInterface.WebHost, PageKeyListener, SwipeRefreshLayout.OnRefreshListener, NetworkMonitor.NetworkListener {
    /**
     * A console message containing any of these substrings is logged as that substring plus a
     * marker, instead of the full text with its source and line.
     */
    private static final String[] ignoredConsoleMessages = {"displayed insecure content"};
    private MenuItem wishlistItem = null;
    /**
     * Read from the "is_category_url" argument in onCreate and passed to ShopUrls each time the
     * shop URL is built.
     */
    private boolean isCategoryUrl = false;
    /**
     * Stops showWishlistTip from rescheduling itself more than once while the toolbar button has
     * not been laid out yet; it is reset on every resume.
     */
    private boolean wishlistHintShown = false;
    /**
     * Set when a refresh is requested while the web view is paused; onResume runs that refresh
     * once, unless a profile load takes its place.
     */
    public boolean pendingRefresh = false;
    protected ProfileManager.ProfileInfo profile;

    protected ProductModel product;
    protected NookWebView webView;
    private Context context;
    private ShopUICommonActivity activity;
    private NetworkMonitor connectivityMonitor;
    private WebJsInterface webBridge;
    private PopOver hintPopup;
    private RelativeLayout container;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private View loadingView;
    private NookTabLayout tabLayout;

    private BottomBarLayout bottomBar;
    private SwipeRefreshLayout swipeRefresh;
    private MenuItem refreshItem;
    private boolean headerEnabled = false;
    private PopOver filterPopup;
    private ShopViewModel viewModel;
    /**
     * Maps each filter label to its value, rebuilt every time the page sends filter options;
     * onFilterChanged looks up the selected label here.
     */
    private LinkedHashMap filterValues;
    private CategoryAdapter filterAdapter;
    private EmptyStateView emptyState;
    /**
     * True after a page finishes and false after a load error; while it is false, onResume loads
     * the profile again.
     */
    private boolean pageLoaded;
    private ProfileManager.ProfilePermissions currentAccount;
    private PopOver wishlistTip;
    private EpdListFooterView footerView;
    /**
     * True when the launch intent carried a "shop_goto" extra at resume; onPageFinished reloads
     * the page once more and then clears it.
     */
    private boolean deepLinked = false;
    /**
     * Set from the page's header request; onPrepareOptionsMenu hides the wishlist action while it
     * is true.
     */
    private boolean toolsHidden;
    /**
     * Kept so that a later failure of the favorite-categories request can dismiss a prompt still
     * on screen before it builds a new one.
     */
    private Dialog favDialog;

    public ShopFragment() {

    }

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a ShopUICommonActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (ShopUICommonActivity) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the flag stays false.
            isCategoryUrl = args.getBoolean("is_category_url");
        }
    }


    @Override
    public void invalidateWebview(int width, int height) {
        // Posted to the UI handler because it touches a view; the two values become the x and y of
        // a synthetic press.
        activity.uiHandler.post(() -> dispatchTouch(width, height));

    }

    @Override
    public boolean isPodcastPlaying(String podcastId) {
        return false;
    }

    /**
     * Hide shows the web view and hides the loading panel. Every other state does the reverse and
     * only changes the panel's text and spinner.
     */
    protected void setViewState(ContentState newState) {
        webView.setVisibility(newState == ContentState.Hide ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(newState == ContentState.Hide ? View.GONE : View.VISIBLE);
        if (newState == ContentState.Error) {
            loadingText.setText(StringResources.loading_error);
            loadingProgress.setVisibility(View.GONE);
        } else if (newState == ContentState.Child) {
            @StringRes
            int shopMsgId = StringResources.kids_disable_shop_message;
            // With no profile loaded the name argument is an empty string, so the message still
            // formats.
            String childName = (profile != null) ? profile.getFirstName() : "";
            loadingText.setText(getString(shopMsgId, childName));

            loadingProgress.setVisibility(View.GONE);
        } else {
            loadingText.setText(StringResources.loading);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    public void forceReload() {
        Log.d("ShopFragment", "doForceReload");
        // Forced, so a URL is built even when there is no deep-link extra.
        String url = buildShopUrl(true);
        reloadOrLoad(url);
    }

    /**
     * Reloads the current page when there is one. It loads the given URL only when the web view is
     * empty or on about:blank, which is where onReceivedError leaves it. A null URL with a blank
     * view does nothing.
     */
    public void reloadOrLoad(String url) {
        if (webView == null) {
            return;
        }

        String currentUrl = webView.getUrl();

        Log.d("ShopFragment", "currentUrl : " + currentUrl);

        if (currentUrl == null || currentUrl.contains("about:blank")) {
            if (url != null) {
                // The URL is handed to the bridge before loading, the same way loadShopUrl does
                // it.
                webBridge.setReloadUrl(url);
                webView.loadUrl(url);
            }
        } else {
            webView.reload();
        }
    }

    public void loadProfile() {
        // The result comes back through onProfileLoaded; a failure goes to onProfileError, which
        // passes null to that same method.
        GetCurrentProfileTask.Launcher
                .start(context)
                .thenCallback(this::onProfileLoaded)
                .setErrorCallback(this::onProfileError);
    }

    /**
     * Unlike reloadOrLoad, this always starts a fresh load of the URL, even when a page is already
     * shown.
     */
    public void loadShopUrl(String url, boolean forceCategory) {
        // Nothing to load without a url
        if (url == null) {
            return;
        }

        webBridge.setReloadUrl(url);
        webView.loadUrl(url);
    }

    public WebJsInterface getWebBridge() {
        return webBridge;
    }


    @Override
    public void onConnectivityChanged(boolean connected) {

        // While the web view is paused, the refresh is deferred through pendingRefresh until
        // onResume.
        if (!connected) {
            if (webView.isPaused()) {
                pendingRefresh = true;
            } else {
                pendingRefresh = false;
                onRefresh();
            }
        } else {
            showGetConnected();
        }

    }

    @Override
    public void closeFavCatModal(String cat1, String cat2, String cat3) {

    }

    @Override
    public void closeModalGotoShop(String url) {
        loadShopUrl(url, false);
    }

    @Override
    public void closeSubCategoriesModal() {

    }

    @Override
    public void editFavCategories() {
        // A null parent with favorites mode opens the category picker for editing favorites.
        showSubcategoriesDialog(null, true);
    }

    @Override
    public void goBack() {
        // Back is handled natively on e-paper devices or when the page has not taken over the
        // header; otherwise it goes to the page as a 'back' shell event.
        if (EpdUtils.isEnabled() || !headerEnabled) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                ActionBar actionBar = ((AppCompatActivity) fragmentActivity).getSupportActionBar();
                if (actionBar != null) {

                    // When the up arrow is shown, the page gets the back event on the UI handler;
                    // without it the activity is finished.
                    if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                        activity.uiHandler.post(this::sendBackEvent);
                    } else {
                        fragmentActivity.finish();
                    }
                }
            }

        } else {
            webBridge.invokeJsCallback("onShellEvent", "'back'");
        }
    }

    @Override
    public void modifyHeader(boolean enabled, String title, String backgroundColor, boolean hideToolBar, boolean hideTabBar) {
        Log.d("ShopFragment", "modifyHeader : " +
                "enabled: " + enabled +
                " Title: " + title +
                " BackgroundColor: " + backgroundColor +
                " HideTools: " + hideToolBar +
                " HideBottomBar: " + hideTabBar);
        // Stored right away, so goBack sees the new mode even before the posted header update
        // runs.
        headerEnabled = enabled;

        // Action bar and view changes are posted to the UI handler so they run on the main thread.
        activity.uiHandler.post(() -> applyHeader(title, enabled, hideTabBar, hideToolBar));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reschedules the wishlist tip so that it is measured against the toolbar again after the
        // configuration change.
        refreshWishlistTip();
        if (webBridge != null) {
            webBridge.notifyOrientationChange(newConfig.orientation);
        }
        // Does anything only in multi-window mode.
        rebuildBottomBar();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view;
        try {
            // Inflation fails with a NameNotFoundException when the system WebView package is
            // missing; that single case is found by matching the stack trace text.
            view = inflater.inflate(LayoutRes2.webview_layout, container, false);
        } catch (Exception e) {
            String errMsg = Log.getStackTraceString(e);
            if (errMsg.contains(
                    "android.content.pm.PackageManager$NameNotFoundException") &&
                    errMsg.contains("com.google.android.webview")) {
                Log.e("ShopFragment", "onCreateView", e);
                LaunchUtils.showErrorDialog(getActivity(),
                        getString(StringResources.dialog_shop_error_webview_not_found_title),
                        getString(StringResources.dialog_shop_error_webview_not_found_message),
                        0, null, null);
                // In that case the activity is closed and no view is returned; any other inflation
                // error is thrown again.
                getActivity().finish();
                return null;
            } else {
                throw e;
            }
        }
        loadingView = view.findViewById(ViewIds.loading_view);
        loadingProgress = loadingView.findViewById(ViewIds.progress);
        loadingText = loadingView.findViewById(ViewIds.loading_view_text);
        // Scoped to the activity, so the filter title, query, subtitle and suggestions live as
        // long as the activity and can be shared with it.
        viewModel = new ViewModelProvider(getActivity()).get(ShopViewModel.class);
        // The tab layout, bottom bar and container come from the activity's layout, not from this
        // fragment's view.
        tabLayout = activity.findViewById(ViewIds.tab_layout);
        emptyState = view.findViewById(ViewIds.empty_state_view);

        bottomBar = activity.findViewById(ViewIds.bottom_bar);

        MessageLifecycleBroadcastReceiver.register(this, getContext(), bottomBar);

        this.container = activity.findViewById(ViewIds.container);

        swipeRefresh = view.findViewById(ViewIds.pulltorefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(this);
            // The pull must travel 2000 pixels before a refresh fires.
            swipeRefresh.setDistanceToTriggerSync(2000);
        }

        webView = view.findViewById(ViewIds.webview);
        webView.setFocusable(true);

        // hasTabContent selects the audiobook storefront here and throughout the class: the
        // audiobook type, the audiobooks title and the audiobooks navigation target.
        webView.setIsFromAudiobookShop(activity.hasTabContent());

        webView.setWebViewClient(new ShopWebViewClient());
        webView.setWebChromeClient(new ShopChromeClient());

        // Page script reaches AnalyticsJsBridge as "Shop" and the host bridge as "JSNI".
        webView.addJavascriptInterface(new AnalyticsJsBridge(activity), "Shop");

        webBridge = new WebJsInterface(activity, webView, this, activity.hasTabContent());
        webView.addJavascriptInterface(webBridge, "JSNI");

        if (!EpdUtils.isEnabled()) {
            // Posted so that the web view already has a measured height. Off e-paper it gets the
            // screen width and half its height times density. For example, 1600 px at density 2
            // gives 1600/2*2 = 1600; the integer division comes first, so 1601 px gives the same
            // value.
            webView.post(() -> {
                if (webView != null && isAdded()) {
                    webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (webView.getHeight() / 2 * getResources().getDisplayMetrics().density)));
                }
            });
        }
        // Every long press is consumed and long clicks are switched off, so long presses never
        // reach the web view's default handling.
        webView.setOnLongClickListener(ShopFragment::onWebViewLongClick);
        webView.setLongClickable(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The transparent background lets the layout behind show through; onPageStarted later sets
        // it per URL.
        webView.setBackgroundResource(0);
        toolsHidden = false;
        // Registers this fragment for connectivity callbacks; onDestroy unregisters it.
        connectivityMonitor = new NetworkMonitor(getActivity(), this);

        // Subtitle changes, such as a choice in the filter popup, drive onFilterChanged for as
        // long as the view lifecycle lasts.
        viewModel.getSubtitleText().observe(getViewLifecycleOwner(), this::onFilterChanged);

        // Any change of multi-window mode, size or zone rebuilds the bottom bar and reloads the
        // page. The filter popup closes on size and zone changes, and on a mode change only when
        // leaving multi-window.
        activity.addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onModeChanged(boolean isMultiWindow) {
                if (!isMultiWindow) {
                    dismissFilterPopup();
                }
                rebuildBottomBar();
                onRefresh();
            }

            @Override
            public void onSizeChanged(Rect rect) {
                dismissFilterPopup();
                rebuildBottomBar();
                onRefresh();
            }

            @Override
            public void onZoneChanged(int i) {
                dismissFilterPopup();
                rebuildBottomBar();
                onRefresh();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        if (webBridge != null) {
            webBridge.release();
        }

        if (webView != null) {
            // The client is cleared before destroy so page callbacks stop reaching this fragment.
            // The field is then nulled, and the null checks elsewhere treat the view as gone.
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }

        // A context-menu product that is still not activated gets activated before the fragment
        // goes away, just as loadContextualProduct does before it replaces one.
        if (product != null && !product.isActivated()) {
            product.activate();
        }

        if (connectivityMonitor != null) {
            connectivityMonitor.unregister();
        }
        super.onDestroy();

        // The popup references and the deep-link flag are dropped after the superclass has run.
        hintPopup = null;
        wishlistTip = null;
        deepLinked = false;
    }

    @Override
    public void onNextPageKeyEvent(KeyEvent event) {
        // Only the key-down half pages, so one key press moves one page.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        // Paging works by clicking the page's own page-down control from script.
        webView.loadUrl("javascript:document.querySelector('.epd-controls .page-down').click()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The home button goes through the activity's back handling on e-paper devices and to the
        // page as a 'back' event elsewhere.
        if (itemId == android.R.id.home) {

            if (EpdUtils.isEnabled()) {
                activity.onBackPressed();
            } else {

                webBridge.invokeJsCallback("onShellEvent", "'back'");
            }

            return true;
        }

        if (itemId == ViewIds.action_profiles_manage) {
            // Open Profile Manager
            ProfileHelper.openProfileManager(activity);
            return true;
        }

        // Refresh is not reported as handled: after starting the animated icon and reloading, it
        // falls through to the superclass.
        if (itemId == ViewIds.action_refresh) {
            startRefreshAnimation();
            onRefresh();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped in multi-window mode, where the fragment can be paused while still visible.
        if (webView != null && !DeviceUtils.isInAndroidMultiWindow(activity)) {
            webView.onPause();
            webView.pauseTimers();
        }
        dismissFilterPopup();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // On devices that cannot switch profiles, an adult profile gets a manage-profiles item
        // placed right after search, added only once.
        if (!NookSystemUtils.canSwitchProfile(context)) {
            if (profile != null && !profile.isChild()) {
                // If menu not already added
                final int MANAGE_PROFILES_ID = ViewIds.action_profiles_manage;
                if (menu.findItem(MANAGE_PROFILES_ID) == null) {
                    MenuItem rootItem = menu.findItem(ViewIds.action_search);
                    int position = rootItem.getOrder() + 1;

                    ProfileHelper.addManageProfilesItem(menu, position, true);
                }
            }
        }

        // A loaded profile without the "shop" permission loses the wishlists, settings and search
        // items.
        if (profile != null &&
                !ProfileManager.hasPermission(context, profile.getProfileId(), ProfileUris.PROFILE_PERMISSIONS_URI, "shop")) {
            menu.removeItem(ViewIds.action_wishlists);
            menu.removeItem(ViewIds.action_settings);
            menu.removeItem(ViewIds.action_search);
        } else {
            MenuItem menuItem = menu.findItem(ViewIds.action_wishlists);
            if (menuItem != null) {
                // Follows the page's request to hide tools; the item is kept so the wishlist tip
                // can check it exists.
                menuItem.setVisible(!toolsHidden);
            }
            wishlistItem = menuItem;
        }

        if (profile == null) {
            menu.removeItem(ViewIds.action_settings);
        }

        refreshItem = menu.findItem(ViewIds.action_refresh);
        // Restricted child accounts get no refresh action, since they are shown the disabled-shop
        // message instead of the page.
        if (isShopRestricted(currentAccount) && refreshItem != null) {
            refreshItem.setVisible(false);
        }
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        webView.loadUrl("javascript:document.querySelector('.epd-controls .page-up').click()");
    }

    @Override
    public void onRefresh() {
        Log.d("ShopFragment", "onRefresh");
        // Reloads the page and rebuilds the options menu, which applies the permission rules
        // again.
        forceReload();
        activity.invalidateOptionsMenu();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            // JavaScript is enabled on every resume, before the page and its timers resume.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.onResume();
            webView.resumeTimers();
        }
        Intent intent = activity.getIntent();
        // Must be read before loadProfile, because buildShopUrl removes this extra from the
        // intent.
        deepLinked = intent != null && intent.hasExtra("shop_goto");

        if (activity.isShopAvailable()) {
            Log.d("ShopFragment", "mPageLoaded :  " + pageLoaded
                    + " mIsFromDeeplink : " + deepLinked);

            // A deep link or a page that never finished loading leads to a full profile load;
            // otherwise only a deferred refresh runs.
            if (deepLinked || !pageLoaded) {
                loadProfile();
            } else if (pendingRefresh) {
                pendingRefresh = false;
                onRefresh();
            }
        }
        // The web view is invalidated 500 ms later, and the redraw retries until the view exists.
        scheduleWebViewRedraw();

        // The matching bottom-bar entry is selected and saved as the default navigation target.
        if (activity.hasTabContent()) {
            DefaultTarget.NavTarget audiobooks = DefaultTarget.NavTarget.AUDIOBOOKS;
            DefaultTarget.saveDefaultTarget(audiobooks);
            bottomBar.setSelected(audiobooks);
        } else {
            DefaultTarget.NavTarget homehubShop = DefaultTarget.NavTarget.HOMEHUB_SHOP;
            DefaultTarget.saveDefaultTarget(homehubShop);
            bottomBar.setSelected(homehubShop);
        }
        // Reset so that showWishlistTip may reschedule itself once more while the toolbar is still
        // being laid out.
        wishlistHintShown = false;
        refreshWishlistTip();

        // Favorite categories are checked again on each resume; this does nothing until a profile
        // is known.
        loadFavCategories();

    }

    @Override
    public void onStop() {
        // Provider cleanup runs on each stop, before the superclass.
        ShopProviderHelper.runPeriodicCleanup(context);
        super.onStop();
    }

    @Override
    public void openSubcategoriesModal(String parentCategory) {
        showSubcategoriesDialog(parentCategory, false);
    }

    @Override
    public void playPodcast(String articleId, String title, String transferId, boolean downloaded, boolean useDefaultTitle, boolean podcastErrorEnabled) {

    }

    @Override
    public void showContextualMenu(String ean, int left, int top) {
        // The product is fetched by its EAN on the UI handler and then shown through the
        // activity's library actions.
        activity.uiHandler.post(() -> loadContextualProduct(ean));
    }

    @Override
    public void showError() {
        // Posted because the empty-state view must be changed on the main thread.
        activity.uiHandler.post(this::showEmptyState);
    }

    @Override
    public void showGetConnected() {
        activity.showGetConnectedIfNecessary();
    }

    @Override
    public void showMenuAsync(String filterOptionsJson, int offsetX, int offsetY, int offsetY2, int offsetX2, String title, String subTitle, String searchQuery) {
        // The filter menu is built on the UI handler from the page's JSON options and its offsets.
        activity.uiHandler.post(() -> applyFilterMenu(title, searchQuery, subTitle, filterOptionsJson, offsetX, offsetY, offsetY2, offsetX2));

    }

    @Override
    public void showTextOptionsButton(boolean enabled, String fontSize) {

    }

    @Override
    public void startYourSubscription() {

    }

    @Override
    public void switchTab(String tab) {

    }

    // Shows the categories dialog unless one is already on screen
    private synchronized void showSubcategoriesDialog(String parentCategory, boolean favoritesMode) {
        // Any SelectCategoriesDialog already in the activity's fragment manager blocks a second
        // one, so repeated page calls open at most one.
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectCategoriesDialog) {
                return;
            }
        }
        SelectCategoriesDialog.newInstance(parentCategory, favoritesMode)
                .show(getActivity().getSupportFragmentManager(), "ShopFragment");
    }

    private void startRefreshAnimation() {
        if (refreshItem != null) {
            // Puts in the animated sync icon and starts it only when the drawable is an
            // AnimationDrawable; resetRefreshIcon brings back the static icon when loading ends.
            refreshItem.setIcon(DrawableRes2.bn_ic_ab_sync_anim);
            if (refreshItem.getIcon() instanceof AnimationDrawable) {
                ((AnimationDrawable) refreshItem.getIcon()).start();
            }
        }
    }

    private void resetRefreshIcon() {
        if (refreshItem != null) {
            refreshItem.setIcon(DrawableRes2.bn_ic_ab_sync);
        }
    }

    private void dismissFilterPopup() {
        if (filterPopup != null) {
            filterPopup.dismiss();
            // Nulled so that showFilterPopup, which returns early while a popup reference exists,
            // can open a new one.
            filterPopup = null;
        }
    }

    /**
     * Turns a JSON array such as [{"label":"Price","value":"p"}] into the label list ["Price"] and
     * stores "Price" to "p" in filterValues. Invalid JSON returns null, or only the labels read
     * before the bad element. filterValues is reset first in every case, and a repeated label
     * shows twice in the list but keeps only its last value in the map.
     */
    private ArrayList<String> parseFilterOptions(String json) {
        ArrayList<String> data = null;
        filterValues = new LinkedHashMap();
        try {
            JSONArray jsonArray = new JSONArray(json);
            data = new ArrayList<>(jsonArray.length() + 1);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                filterValues.put(jsonObject.getString("label"), jsonObject.getString("value"));
                data.add(jsonObject.getString("label"));
            }
        } catch (JSONException e) {
            Log.d("ShopFragment", "Exception while parsing Filter Json " + e);
        }
        return data;
    }

    private void onProfileLoaded(GetCurrentProfileTask.CurrentProfile currentProfile) {
        // Results that arrive after the fragment is detached are ignored.
        if (!isAdded()) return;
        ProfileManager.ProfileInfo info = currentProfile != null ? currentProfile.getProfileInfo() : null;
        currentAccount = currentProfile != null ? currentProfile.getPerms() : null;

        Log.d("ShopFragment", (info == null)
                ? "profile null"
                : "profileId =" + info.getProfileId() + ", name=" + info.getFirstName() + ", isChild=" + info.isChild());

        // Determine if a URL reload is needed
        String expectedUrl = buildShopUrl(true);
        // A reload is needed when there is no web view, no current URL, or a URL that differs from
        // the one just built; building it also removes any deep-link extra.
        boolean urlNeedsUpdate = (webView == null)
                || (webView.getUrl() == null)
                || !webView.getUrl().equals(expectedUrl);

        // Compare previous vs current profile
        boolean profileChanged = (profile == null)
                || (info == null)
                || (profile.getProfileId() != info.getProfileId());

        // A profile counts as changed when either the old or the new one is null or their ids
        // differ. When neither profile nor URL changed, the expected URL is loaded directly, and
        // the profile, favorites and menu stay as they are.
        if (!profileChanged && !urlNeedsUpdate) {
            webView.loadUrl(expectedUrl);
            return;
        }

        // Update profile and load data
        profile = info;
        loadFavCategories();

        // Restricted child accounts see the disabled-shop message and no page is loaded.
        if (isShopRestricted(currentAccount)) {
            // Restricted account, show limited state
            setViewState(ContentState.Child);
        } else {
            // Allowed account, reload URL
            activity.setBackBlocked(false);
            loadShopUrl(expectedUrl, false);
        }

        // The menu is rebuilt so that permission-based items match the new profile.
        activity.invalidateOptionsMenu();
    }

    private void scheduleWishlistTip() {

        // Any earlier hint popup is dismissed first.
        if (hintPopup != null) {
            hintPopup.dismiss();
            hintPopup = null;
        }

        // Once the tip has been shown, its preference is false and nothing is scheduled, unless
        // the tip is still on screen. In that case it is dismissed and shown again, which
        // re-anchors it, for example after rotation.
        if (!PreferenceStore.getTutorialBoolean("pref_shop_wishlist_hint", true) &&
                !(wishlistTip != null && wishlistTip.isShowing())) {
            return;
        }
        if (wishlistTip != null && wishlistTip.isShowing()) {
            wishlistTip.dismiss();
        }

        // The 500 ms delay gives the toolbar time to lay out before showWishlistTip measures the
        // button.
        new Handler().postDelayed(this::showWishlistTip, 500);
    }

    private Dialog createFavCategoriesDialog(String categoryKey) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater a bare dialog with no content or buttons is returned.
        if (inflater == null) {
            return dialog; // Return empty dialog if inflater is unavailable
        }

        View dialogView = inflater.inflate(LayoutRes2.favorite_categories_dialog, null);
        dialog.setContentView(dialogView);

        // Let Go Button
        View letGo = dialogView.findViewById(ViewIds.let_go);
        // Both "Let go" and cancel clear the per-profile prompt flag and dismiss the dialog, and
        // "Let go" also opens the favorites picker. The dismiss listener clears the flag for any
        // other way of closing.
        letGo.setOnClickListener(view -> onLetGoClicked(categoryKey, dialog, view));

        // Cancel Button
        TextView cancel = dialogView.findViewById(ViewIds.cancel);
        cancel.setOnClickListener(view -> onCancelClicked(categoryKey, dialog, view));

        // Dismiss Listener
        dialog.setOnDismissListener(dialogInterface -> onFavDialogDismissed(categoryKey, dialogInterface));

        return dialog;
    }

    private void loadFavCategories() {

        // Not used on e-paper devices, and it needs both the cloud request service and a loaded
        // profile.
        if (EpdUtils.isEnabled()) {
            return;
        }
        if (activity.getCloudRequestService() == null || profile == null) {
            return;
        }
        // Requests favorite categories for the current profile and storefront type; a success
        // needs no action, and all prompt logic is in handleError.
        CloudRequestExecutor<GpbProfile.FavoriteCategoryResponseV1> favTask = new FavoriteCategoryTask(activity.getCloudRequestService(), profile.getProfileId(),
                activity.hasTabContent() ? "audiobook" : "ebook") {
            @Override
            protected void handleResponse(GpbProfile.FavoriteCategoryResponseV1 response) {
            }


            @Override
            protected void handleError(FailureResult reason) {
                if (favDialog != null && favDialog.isShowing()) {
                    favDialog.dismiss();
                }

                // The prompt appears only when the wishlist tip is done, the account is not
                // restricted, the flag keyed by profile id plus type is still true (id 42 with
                // "ebook" gives "42ebook"), and the page URL contains "for_me".
                boolean wishListToolTipEnabled = PreferenceStore.getTutorialBoolean("pref_shop_wishlist_hint", true);
                String type = activity.hasTabContent() ? "audiobook" : "ebook";
                boolean favDialogPrefEnabled = PreferenceStore.getFavoriteBoolean(profile.getProfileId() + type, true);
                if (!wishListToolTipEnabled && !isShopRestricted(currentAccount) && favDialogPrefEnabled) {
                    if (webView != null && webView.getUrl().contains("for_me")) {
                        favDialog = createFavCategoriesDialog(type);
                        try {
                            favDialog.show();
                            ScrollView sv = favDialog.findViewById(ViewIds.fav_scroll);
                            // After showing, the scroll view is moved to its end once it has laid
                            // out.
                            if (sv != null) sv.post(() -> sv.fullScroll(View.FOCUS_DOWN));
                        } catch (Throwable ex) {

                        }
                    }
                }
            }
        };
        favTask.execute5();
    }

    private void fetchShopVersion() {
        Log.d("ShopFragment", "getShopHtmlVersion");
        ValueCallback<String> callback = this::onShopVersionReceived;

        // The script's result is delivered to onShopVersionReceived.
        webBridge.evaluateScript("getHtmlShopVersion()", callback);
    }

    private String buildShopUrl(boolean force) {
        Log.d("ShopFragment", "doLoadIfNeededImpl: forceLoad=" + force);

        String targetUrl = null;
        Intent launchIntent = activity.getIntent();

        // The deep-link extra is read and removed, so it affects only one URL build.
        String deepLink = launchIntent.getStringExtra("shop_goto");
        launchIntent.removeExtra("shop_goto");

        // With no deep link and no force the result is null; both callers here pass true.
        if (deepLink != null || force) {
            targetUrl = ShopUrls.categoryShopUrl(context, deepLink, isCategoryUrl);
        }
        return targetUrl;
    }

    private boolean isShopRestricted(ProfileManager.ProfilePermissions permissions) {
        // Restriction needs a child profile and a non-null permission set that lacks "shop"; a
        // missing profile or missing permissions count as unrestricted.
        return profile != null &&
                profile.isChild() &&
                permissions != null &&
                !permissions.hasPermission("shop");
    }

    private void showWishlistTipAt(View widget, Rect anchorRect) {
        // Needs wishlistTip to exist, which showWishlistTip makes sure of before posting this.
        wishlistTip.showAtRect(widget, anchorRect);
    }

    private void showWishlistTip() {
        // Skipped when the fragment is not visible, the wishlist item is absent, or the activity
        // is gone or finishing.
        if (context == null
                || !isVisible()
                || wishlistItem == null
                || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }
        View target = getActivity().findViewById(ViewIds.action_wishlists);
        if (target == null) return;

        int[] coords = new int[2];
        target.getLocationInWindow(coords);

        // If view is not drawn yet
        if (coords[0] == 0 || coords[1] == 0) {
            //If not already scheduled, schedule a other
            if (!wishlistHintShown) {
                scheduleWishlistTip();
                wishlistHintShown = true;
            }
            return;
        }

        // Marked as shown before it is displayed, so later schedules do nothing unless the tip is
        // still on screen.
        PreferenceStore.setTutorialBoolean("pref_shop_wishlist_hint", false);

        if (wishlistTip == null) {
            wishlistTip = PopOver.create(context, PopOver.PopOverStyle.TIP_V5);
        }
        wishlistTip.setMessage(getString(StringResources.shop_wishlist_tip_text));

        // The anchor covers the button's width, from the window top down to two thirds of its
        // height. For example, a 48 px button at (600, 50) gives Rect(600, 0, 648, 82).
        Rect anchorRect = new Rect(
                coords[0],
                0,
                coords[0] + target.getWidth(),
                coords[1] + target.getHeight() * 2 / 3
        );

        // Posted to the button's message queue, so it shows after the current layout work.
        target.post(() -> showWishlistTipAt(target, anchorRect));
    }


    private void onProfileError(Object error) {
        // A profile error is treated as no profile: the profile is cleared and the shop URL is
        // loaded without restriction.
        onProfileLoaded(null);
    }

    private void onLetGoClicked(String categoryKey, Dialog dialog, View view) {
        showSubcategoriesDialog(null, true);
        // Needs a loaded profile; the key matches the one loadFavCategories checks.
        PreferenceStore.setFavoriteBoolean(profile.getProfileId() + categoryKey, false);
        dialog.dismiss();
    }

    private void onCancelClicked(String categoryKey, Dialog dialog, View view) {
        PreferenceStore.setFavoriteBoolean(profile.getProfileId() + categoryKey, false);
        dialog.dismiss();
    }

    private void onFavDialogDismissed(String categoryKey, DialogInterface dialogInterface) {
        PreferenceStore.setFavoriteBoolean(profile.getProfileId() + categoryKey, false);
    }

    private void onShopVersionReceived(String version) {
        Log.d("ShopFragment", "Shop Version: " + version);

        // evaluateJavascript reports a null or undefined result as the text "null"; any other
        // result is a JSON string whose quotes are removed before it is stored.
        if (!"null".equals(version)) {
            // Unquote and store the valid version string
            String unquotedVersion = FormatUtils.unquote(version);
            webBridge.setShopVersion(unquotedVersion);
        }
    }

    private void sendBackEvent() {
        // Sends the same 'back' shell event the home button uses.
        webBridge.invokeJsCallback("onShellEvent", "'back'");
    }

    private void dispatchTouch(int x, int y) {
        if (webView == null) {
            return;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        // A synthetic ACTION_DOWN is dispatched at (x, y), and then the view is invalidated so it
        // redraws.
        MotionEvent ev = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0);

        webView.dispatchTouchEvent(ev);

        webView.invalidate();
    }

    private void applyHeader(String title, boolean enabled, boolean hideBottomBar, boolean hideTools) {
        // Posted header updates can arrive after detach and are dropped then.
        if (!isAdded()) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Title order: the page's title when the header is enabled, then the audiobooks label
            // off e-paper, then the bookstore label on e-paper with feature 77, and otherwise the
            // default bookstore label.
            if (!TextUtils.isEmpty(title) && enabled) {
                activity.setTitle(title);
            } else if (activity.hasTabContent() && !EpdUtils.isEnabled()) {
                // For audiobooks store, display audiobooks as the default title
                activity.setTitle(getString(StringResources.app_label_audiobooks));
            } else if (EpdUtils.isEnabled() && NookApplication.hasFeature(77)) {
                // Default title for bookstore in EPD only
                activity.setTitle(getString(StringResources.bookstore));
            } else {
                activity.setTitle(getString(StringResources.app_label_bookstore));
            }

            // With feature 65 off e-paper, the action bar style depends on header and storefront,
            // the logo is hidden, and a fixed title colour is used; otherwise the style follows
            // the header and the logo shows only while the header is disabled.
            if (NookApplication.hasFeature(65) && !EpdUtils.isEnabled()) {
                if (!enabled && !activity.hasTabContent()) {
                    NookStyle.applyActionBarStyle(activity, false);
                } else if (activity.hasTabContent()) {
                    NookStyle.applyActionBarStyle(activity, enabled);
                } else {
                    // Display the back icon
                    NookStyle.setHomeIcon(activity, DrawableRes2.bn_ic_ab_back);
                }
                NookStyle.setLogoVisible(activity, false);
                NookStyle.setTitleColor(activity, getResources().getColor(ColorRes.nook_v5_primary_color_2));
            } else {
                NookStyle.applyActionBarStyle(activity, enabled);
                NookStyle.setLogoVisible(activity, !enabled);
            }
        }

        // When the page owns the header, the tabs are hidden and the web view is offset by the
        // activity's vertical offset, except on e-paper where the offset stays 0.
        if (enabled) {
            tabLayout.setVisibility(View.GONE);

            if (EpdUtils.isEnabled()) {
                webView.setOffset(0);
            } else {
                webView.setOffset(activity.getVerticalOffset());
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            webView.setOffset(0);
        }

        // Bottom bar visibility and tool hiding follow the page, and the menu is rebuilt so that
        // onPrepareOptionsMenu applies toolsHidden.
        bottomBar.setVisibility(hideBottomBar ? View.GONE : View.VISIBLE);
        toolsHidden = hideTools;

        activity.invalidateOptionsMenu();
    }

    private static boolean onWebViewLongClick(View view) {
        return true;
    }

    private void onFilterChanged(String suggestionTxt) {
        // Only labels from the latest filter options reach the page. The search query stored with
        // the menu names the JavaScript callback, and the value is sent quoted, so "Price" sends
        // 'p'.
        if (filterValues != null && filterValues.get(suggestionTxt) != null && !TextUtils.isEmpty(suggestionTxt)) {
            String id = (String) viewModel.getSearchQuery().getValue();
            webBridge.invokeJsCallback(id, "'" + filterValues.get(suggestionTxt) + "'");
        }
    }

    private void redrawWebView() {
        // Reschedules itself every 500 ms until the web view exists.
        if (webView == null) {
            scheduleWebViewRedraw();
        } else {
            webView.invalidate();
        }
    }

    private void clearPopupRefs() {
        // Runs when the filter popup is dismissed, so that showFilterPopup can open a new one.
        footerView = null;
        filterPopup = null;
    }


    private void onProductError(Object error) {
        // A failed fetch goes through onProductLoaded with null, which only logs.
        onProductLoaded(null);
    }

    private void loadContextualProduct(String ean) {
        // An earlier context-menu product that is still not activated is activated before a new
        // fetch replaces it.
        if (product != null && !product.isActivated()) {
            product.activate();
        }

        PurchasableProductTask.Factory.startTask(context, ean, activity.getCloudRequestService())
                .thenCallback(this::onProductLoaded)
                .setErrorCallback(this::onProductError);
    }

    private void onProductLoaded(PurchasableProductTask.ProductResult result) {
        if (result != null) {
            // The info display needs the host to be a ShopMainV2Activity.
            product = result.getProduct();
            ((ShopMainV2Activity) requireActivity()).getLibraryActions().showInfo(product);
        } else {
            Log.e("ShopFragment", "showContextualMenu: Error fetching product");
        }
    }


    private void onBrowseClicked(View view) {
        emptyState.setVisibility(View.GONE);
        forceReload();
    }

    private void showEmptyState() {
        emptyState.setCategory(EmptyStateView.EmptyStateType.GENERAL_ERROR);
        emptyState.setVisibility(View.VISIBLE);
        // The browse button hides the empty state and forces a reload.
        emptyState.findViewById(ViewIds.button_browse).setOnClickListener(this::onBrowseClicked);
    }

    private void applyFilterMenu(String title, String searchQuery, String subTitle, String filterOptionsJson, int offsetX, int offsetY, int offsetY2, int offsetX2) {
        // All menu values go into the view model first, because showFilterPopup and
        // onFilterChanged read them back from there.
        viewModel.setTitleText(title);
        viewModel.setSearchQuery(searchQuery);
        viewModel.setSubtitleText(subTitle);
        viewModel.setSuggestions(parseFilterOptions(filterOptionsJson));
        showFilterPopup((List) viewModel.getSuggestions().getValue(), offsetX, offsetY, offsetY2, offsetX2);
    }

    private void onFilterItemClick(AdapterView adapterView, View view, int position, long id) {
        // Setting the subtitle triggers onFilterChanged, which sends the chosen value to the page.
        viewModel.setSubtitleText((String) ((List) viewModel.getSuggestions().getValue()).get(position));
        filterPopup.dismiss();
    }

    // In multi-window mode the bottom bar is recreated at the bottom of the container
    private void rebuildBottomBar() {
        // Only in multi-window mode is the activity's bottom bar replaced by a new one aligned to
        // the container's bottom. The field then points at the new bar, so later selection calls
        // reach it.
        if (!DeviceUtils.isInMultiWindow(activity)) {
            return;
        }
        if (container != null && bottomBar != null) {
            container.removeView(bottomBar);
            bottomBar = new BottomBarLayout(activity);
            bottomBar.setId(ViewIds.bottom_bar);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(bottomBar, params);
            if (activity.hasTabContent()) {
                bottomBar.setSelected(DefaultTarget.NavTarget.AUDIOBOOKS);
            } else {
                bottomBar.setSelected(DefaultTarget.NavTarget.HOMEHUB_SHOP);
            }
        }
    }

    private void scheduleWebViewRedraw() {
        activity.uiHandler.postDelayed(this::redrawWebView, 500);
    }

    private void sizeFilterDropdown(ListView main, CategoryAdapter adapter) {
        ViewGroup.LayoutParams mainParams = main.getLayoutParams();

        // The dropdown width is a fixed dimension resource.
        int w = (int) getResources().getDimension(DimensionIds.filter_dropdown_width);
        mainParams.width = w;

        int maxHeight = activity.getResources().getDimensionPixelSize(DimensionIds.filter_dropdown_max_height);

        Integer screenHeight = LibraryUtils.getScreenHeight(activity, true);
        // A screen shorter than the maximum height gets the full screen height. A list of more
        // than nine items gets nine rows of height, measured from the first row. Anything else
        // wraps its content.
        if (screenHeight != null && screenHeight < maxHeight)
            mainParams.height = screenHeight;
        else if (adapter.getCount() > 9) {
            View mFilterView = adapter.getView(0, null, main);
            mFilterView.measure(0, 0);
            // For example, 44 px rows give 9 * 44 = 396 px.
            int totalHeight = mFilterView.getMeasuredHeight() * 9;
            mainParams.height = totalHeight;

            // E-paper list views show nine rows per page with a footer; 20 items give ceil(20 / 9)
            // = 3 pages, starting on page 1.
            if (main instanceof EpdListView) {
                footerView = filterPopup.getFooter();
                footerView.findViewById(ViewIds.footer_top_border).setVisibility(View.GONE);
                footerView.setBackgroundResource(DrawableRes2.border);
                ((EpdListView) main).setNoScroll(true);
                ((EpdListView) main).setPerPageCount(9);
                ((EpdListView) main).setFooterView(footerView);
                footerView.setVisibility(View.VISIBLE);
                footerView.setPageInterface((EpdPageInterface) main);
                footerView.setTotalPages((int) Math.ceil(((float) adapter.getCount()) / 9));
                footerView.setPageNumber(1);
            }
        } else
            mainParams.height = ListView.LayoutParams.WRAP_CONTENT;


        main.setLayoutParams(mainParams);
        main.setFocusableInTouchMode(true);
        main.setDivider(null);
        main.setDividerHeight(0);
        // Dismissal clears the popup and footer references so that a new popup can be created.
        filterPopup.setOnDismissListener(() -> clearPopupRefs());
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
    }

    private void normalizePurchaseData(AnalyticsManager.PurchaseData purchaseData) {
        // Missing keys default to "NA", 0.0 and "USD", and a present price string is parsed as a
        // float.
        purchaseData.ean = purchaseData.values.containsKey("Product EAN") ? purchaseData.values.get("Product EAN") : "NA";
        purchaseData.priceNum = purchaseData.values.containsKey("Price (Num)") ? Float.parseFloat(purchaseData.values.get("Price (Num)")) : 0.0f;
        purchaseData.currencyCode = purchaseData.values.containsKey("Currency code") ? purchaseData.values.get("Currency code") : "USD";
    }


    private void showFilterPopup(List<String> filterOptions, int left, int top, int right, int bottom) {
        boolean titleSearch = false;
        String titleName = (String) viewModel.getTitleText().getValue();
        int actionBarHeight = ViewUtils.getActionBarHeight(getActivity());
        int statusbarHeight = ViewUtils.getStatusBarHeight(getActivity());
        int popOverOffset = getResources().getInteger(IntegerRes.popover_offset);

        // On e-paper devices the page offsets are doubled, except that the left offset is
        // multiplied by 5 on two models; a top of 100 becomes 200.
        if (EpdUtils.isEnabled()) {
            int scale = 2;
            if (EpdUtils.isModel1100() || EpdUtils.isModel1000()) {
                left *= 5;
                top *= scale;
                right *= scale;
                bottom *= scale;

            } else {
                left *= scale;
                top *= scale;
                right *= scale;
                bottom *= scale;
            }
        }
        // Page offsets become window coordinates by adding the status and action bar heights, and
        // the bottom also gets the popover offset.
        int newTop = top + statusbarHeight + actionBarHeight;
        int newBottom = bottom + statusbarHeight + actionBarHeight + popOverOffset;
        // A title containing "Filter" picks the same adapter mode as a first option of "Default".
        if (titleName.contains("Filter")) {
            titleSearch = true;
        }

        // Only one popup at a time, and nothing is shown for empty options or a detached fragment.
        if (filterPopup != null) {
            return;
        }
        if (filterOptions == null || filterOptions.size() == 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        LiveData<List<String>> suggestions = viewModel.getSuggestions();
        filterPopup = PopOver.create(getActivity(), PopOver.PopOverStyle.MAIN_V5);
        filterPopup.setPopupTouchModal(true);
        ListView main = filterPopup.createListView(this::onFilterItemClick);
        if (suggestions != null) {
            if (suggestions.getValue().get(0).equals("Default") || titleSearch) {
                int item_type_filter_layout = LayoutRes2.item_type_filter_layout;
                // Mode 2 is used for filter lists and mode 1 otherwise; the preselected index is
                // the current subtitle's position, or -1 when it is not in the list.
                filterAdapter = new CategoryAdapter(getContext(), item_type_filter_layout, item_type_filter_layout, filterOptions, 2, filterOptions.indexOf(viewModel.getSubtitleText().getValue()));
            } else {
                int item_type_filter_layout = LayoutRes2.item_type_filter_layout;
                filterAdapter = new CategoryAdapter(getContext(), item_type_filter_layout, item_type_filter_layout, filterOptions, 1, filterOptions.indexOf(viewModel.getSubtitleText().getValue()));
            }
        }
        main.setAdapter(filterAdapter);
        sizeFilterDropdown(main, filterAdapter);
        filterPopup.setMinEdgeDistance(0);
        filterPopup.setFullWidth(true);
        // Anchored to the web view's root view at the computed rectangle, and then the background
        // is dimmed.
        filterPopup.showAtRectAnimated(webView.getRootView(), new Rect(left, newTop, right, newBottom), false);
        filterPopup.applyDim();
    }


    private void refreshWishlistTip() {
        scheduleWishlistTip();
    }

    /**
     * The states setViewState chooses from; only Hide shows the web view, and the others show the
     * loading panel with different text.
     */
    protected enum ContentState {
        Hide,       // Show the web view
        Loading,    // Show the spinner with the loading message
        Error,      // Show the error message without spinner
        Child       // Show the message that the shop is disabled for the child profile
    }

    /**
     * Exposed to the page as "Shop"; WebView calls these methods on its JavaScript bridge thread,
     * not the main thread.
     */
    public class AnalyticsJsBridge {

        Context context;

        public AnalyticsJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void tagEvent(String eventName) {

            com.lorvoro.usage.LocalyticsUtils.getInstance().reportEvent(eventName);
        }

        @JavascriptInterface
        public void tagEvent(String eventName, String ean, String messageId, long value) {

            // Without an EAN only the event name is reported.
            if (ean == null || ean.isEmpty()) {
                com.lorvoro.usage.LocalyticsUtils.getInstance().reportEvent(eventName);
                return;
            }

            // List views use their own report, and other events carry the EAN and value;
            // attributes for the EAN are saved in both cases.
            if (eventName.equals("List Viewed") || eventName.equals("List of Lists Viewed")) {
                AnalyticsManager.reportListViewed(eventName, ean);
            } else {
                AnalyticsManager.getInstance().reportEvent(eventName, ean, value);
            }
            AnalyticsManager.getInstance().saveAttributes(ean);
        }

        @JavascriptInterface
        public void tagEvent(String eventName, String ean, String messageId) {
            // Forwards with a value of 0.
            tagEvent(eventName, ean, messageId, 0l);
        }

        @JavascriptInterface
        public String getMessageId(String ean) {
            String messageId = AnalyticsManager.getInstance().pdpData.mEanToMessageId.get(ean);
            // An unknown or empty message id comes back as "NA".
            return (messageId == null || messageId.isEmpty()) ? "NA" : messageId;
        }

        @JavascriptInterface
        public void purchaseEvent(String eventName, String data, String messageId, long value) {
            // Each key of the JSON object is copied as a string into the shared purchase data,
            // replacing earlier values for the same key, and then the derived fields are filled. A
            // parse error stops the copying and skips that step.
            AnalyticsManager.PurchaseData purchaseData = AnalyticsManager.getInstance().purchaseData;
            try {
                JSONObject jsonObject = new JSONObject(data);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String attrValue = jsonObject.getString(key);
                    purchaseData.values.put(key, attrValue);
                }
                normalizePurchaseData(purchaseData);

            } catch (JSONException e) {

            }
        }

        @JavascriptInterface
        public void tagScreen(String screenName) {
            AnalyticsManager.getInstance().tagScreen(getActivity(), screenName);
        }
    }

    private class ShopWebViewClient extends NookWebView.NookWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A finished load marks the page loaded and stops both refresh indicators. It then
            // shows the page or the restricted message, sends the session state to the page and
            // asks for its version.
            pageLoaded = true;

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            resetRefreshIcon();
            setViewState(isShopRestricted(currentAccount) ? ContentState.Child : ContentState.Hide);
            webBridge.invokeJsCallback("onShellEvent", activity.sessionState);
            fetchShopVersion();

            // A deep-linked page is reloaded once after its first load finishes.
            if (deepLinked) {
                view.reload();
                deepLinked = false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            if (webView != null) {
                // The background is always white on e-paper; elsewhere it is white only for
                // about:blank.
                if (EpdUtils.isEnabled()) {
                    webView.setBackgroundColor(Color.WHITE);
                } else {
                    webView.setBackgroundColor("about:blank".equalsIgnoreCase(url) ? Color.WHITE : Color.TRANSPARENT);
                }
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // An error marks the page not loaded, stops the refresh indicators and shows the error
            // state.
            pageLoaded = false;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            resetRefreshIcon();
            setViewState(ContentState.Error);
            // Leaving the view on about:blank makes the next reloadOrLoad start a fresh load
            // instead of reloading the failed page.
            webView.loadUrl("about:blank");
            if (connectivityMonitor.isOffline()) {

                showGetConnected();
            } else {

                showError();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d("ShopFragment", "sIR: " + url);
            // Requests that the handler answers are served locally; a null answer falls back to
            // normal loading.
            WebResourceResponse response = WebResourceHandler.handleRequest(url);
            return (response == null)
                    ? super.shouldInterceptRequest(view, url)
                    : response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            // Returning false lets the web view load every navigation itself, so links stay inside
            // this fragment.
            return false;
        }
    }

    private static class ShopChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            String msg = consoleMessage.message();
            String condensedMsg = null;
            for (String msgFilter : ignoredConsoleMessages) {
                if (msg.contains(msgFilter)) {
                    condensedMsg = msgFilter;
                    break;
                }
            }
            Log.d("ShopFragment", condensedMsg != null ? condensedMsg + "(condensed)" :
                    (msg + " -- from line " + consoleMessage.lineNumber() +
                            " of " + consoleMessage.sourceId()));
            // Returning true marks the message handled, so only this condensed log line is
            // written.
            return true;
        }
    }
}
