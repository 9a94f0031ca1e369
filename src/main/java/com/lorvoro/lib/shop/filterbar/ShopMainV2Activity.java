/*
 * Hosts the shop and search-result screens that subclasses fill in. onCreate nests the subclass
 * layout inside a shared main layout, then routes view-model events for sign-in, refresh and theme
 * to hooks the subclasses provide. A tapped search result goes through handleSearchResult, which
 * walks the suggestion cursors and, for a library match, either opens the product, resumes its
 * download, offers to unarchive it or launches the suggestion's intent. Unarchive and download
 * work reports back through onTaskResult. The started flag, true between onStart and onStop,
 * decides whether onResume may show the get-connected screen.
 */
package com.lorvoro.lib.shop.filterbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.lib.search.SearchResultCursor;
import com.lorvoro.lib.search.SearchSource;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.shop.AudiobookStoreActivity;
import com.lorvoro.lib.shop.ShopCloudRequestActivity;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.BottomBarLayout;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.webviewer.WebViewer;

import app.entitlements.ProfileHelper;

import app.home2.DefaultTarget;

import app.library.recent.TaskCallback;

import app.display.PageKeyListener;

import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import app.library.model.AudiobooksBridge;

import app.support.FileUtils2;

import com.lorvoro.lib.library.stack.ArchiveTaskExecutor;

import com.lorvoro.lib.epdcommon.EpdUtils;

import style.NookStyle;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Page keys arrive through the PageKeyListener methods; archive downloads call back through
 * onTaskResult.
 */
public abstract class ShopMainV2Activity extends ShopCloudRequestActivity implements PageKeyListener, TaskCallback {

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the looper
     * of the thread that runs onCreate.
     */
    public Handler uiHandler;
    /**
     * Stays null when getLayoutResId() is 0 or less, and then reattachBottomBar does nothing.
     */
    private RelativeLayout rootLayout;
    /**
     * Holds an archived product just before handleProductTap shows the unarchive dialog for it.
     */
    ProductModel pendingProduct;
    /**
     * True from onStart to onStop, so showGetConnectedIfNecessary only launches a screen while
     * this activity is visible.
     */
    private boolean started;
    /**
     * Receives the subclass layout, and getStatusView returns it when the subclass has a layout.
     */
    private ViewGroup contentView;
    protected final String fragmentTag = "combinded_fragment";
    /**
     * Read once from the intent in onCreate, defaulting to false. onNewIntent replaces the intent
     * without reading it again. launchSuggestion copies it onto every suggestion it launches.
     */
    private boolean launchFromLibrary;
    /**
     * Holds the current unarchive dialog. handleProductTap dismisses the old one before replacing
     * it, and onDestroy dismisses whatever is left.
     */
    private NookAlertDialog dialog;

    /**
     * @return Return the layout resource that must be used to populate the view.
     */
    protected abstract int getLayoutResId();
    /**
     * When this returns null, handleSearchResult logs a warning and reports the tap as not
     * handled.
     */
    protected abstract SearchSuggestions getSuggestions();

    /**
     * Receives false when the signed-in hint is null.
     */
    protected abstract void applyLoginState(boolean isLoggedIn);

    /**
     * Called only when getLayoutResId() is above 0, right after the subclass layout has been
     * inflated into the main content. It runs before the orientation lock and the action bar style
     * are applied.
     */
    protected abstract void onContentCreated(Bundle savedInstanceState);

    /**
     * Return true, if the "Get Connected" view should be shown if needed
     * for this shop. False otherwise.
     */
    protected abstract boolean shouldShowGetConnected();

    /**
     * Does nothing here; it runs for every refresh event from the view model.
     */
    protected void onConnectionChanged() {
    }

    /**
     * Does nothing here; handleSearchResult calls it when a library result is a series.
     */
    protected void onProductSelected(@NonNull final ProductModel product) {
    }

    /**
     * Builds the text "<match label> <query>(<count>)". The label and its trailing space are
     * normal weight, the query is bold and the count is normal again. For a five-letter label,
     * query "cat" and count 1234 in a US locale, the text is 16 characters long. Characters 0–6
     * are normal, 6–9 bold and 9–16 normal, and the count is written as "1,234".
     */
    public static SpannableStringBuilder createResultTitle(Context context, String query, int count) {
        final String searchResultStr = context.getString(StringResources.search_result_match) + " ";
        DecimalFormat fmt = (DecimalFormat) NumberFormat.getInstance(context.getResources().getConfiguration().locale);
        // Formats the count with the locale's digit grouping before wrapping it in parentheses, so
        // 1234 may become "(1,234)" or "(1.234)" depending on the locale.
        final String numAsStr = ("" + "(" + fmt.format(count) + ")");
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(searchResultStr + query + numAsStr);
        titleBuilder.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), 0, searchResultStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBuilder.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.BOLD), searchResultStr.length(), (searchResultStr + query).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBuilder.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), (searchResultStr + query).length(), titleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleBuilder;
    }

    /**
     * "<label>(<count>)", the count in the locale's grouping, in the typeface of the result
     * titles.
     */
    public static SpannableStringBuilder buildResultTitle(Context context, String label, int count) {
        NumberFormat fmt = NumberFormat.getInstance(context.getResources().getConfiguration().locale);
        SpannableStringBuilder text = new SpannableStringBuilder(label + "(" + fmt.format(count) + ")");
        text.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Same as createResultTitle, with this activity as the context.
     */
    public SpannableStringBuilder getResultTitle(String query, int count) {
        return createResultTitle(this, query, count);
    }


    /**
     * Re-creates the bottom bar at the bottom of the root layout while in multi-window mode.
     *
     * @param bottomBarLayout
     */
    protected void reattachBottomBar(BottomBarLayout bottomBarLayout) {
        // Outside multi-window mode the existing bottom bar stays as it is.
        if (!DeviceUtils.isInMultiWindow(this)) {
            return;
        }

        if ((rootLayout != null) && (bottomBarLayout != null)) {
            rootLayout.removeView(bottomBarLayout);
            // Only the local parameter is reassigned, so the caller's reference still points to
            // the view that was just removed.
            bottomBarLayout = new BottomBarLayout(this);
            bottomBarLayout.setId(ViewIds.bottom_bar);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the new bar to the bottom of the root layout at full width and its own height.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(bottomBarLayout, layoutParams);
            // Marks the shop tab as selected in the new bar.
            bottomBarLayout.setSelected(DefaultTarget.NavTarget.HOMEHUB_SHOP);
        }
    }

    /**
     * Returns false in three cases: the connectivity check fails (it may show its own dialog), the
     * check throws, or cellular downloads are restricted, which shows the cellular-off dialog.
     * downloadProduct and handleProductTap both call it before doing any work.
     */
    private boolean isNetworkUsable() {
        try {
            if (!NookSystemUtils.checkConnectivityOrShowDialog(this)) {
                return false;
            }
        } catch (Exception e) {
            Log.d("Nook", "Failed to determine connectivity.", e);
            return false;
        }
        if (NookSystemUtils.isCellularDownloadRestricted(getApplicationContext())) {
            NookSystemUtils.showCellularOffDialog(getApplicationContext());
            return false;
        }
        return true;
    }

    /**
     * Does nothing when the layout has no toolbar. Otherwise it applies one of two looks: a
     * primary style with a centered title, or a search/secondary style with a left-aligned title.
     */
    protected void styleToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            LinearLayout titleLayout = (LinearLayout) toolbar.findViewById(ViewIds.toolbar_title_with_logo);
            TextView titleView = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
            // Shows a pending deep-link search query as the title only once, because it clears
            // both static values afterwards so later toolbars don't show it again.
            if (WebViewer.faqDeepLinkEnabled) {
                if (CommonLaunchUtils.searchQuery != null) {
                    titleView.setText(CommonLaunchUtils.searchQuery);
                    if (CommonLaunchUtils.searchQuery != null) {
                        CommonLaunchUtils.searchQuery = null;
                    }
                    if (WebViewer.faqDeepLinkEnabled) {
                        WebViewer.faqDeepLinkEnabled = false;
                    }
                }
            }
            // Uses the primary look only when the view model is not in search style and EpdUtils
            // is not enabled. Every other combination takes the else branch.
            if (!viewModel.isSearchStyle() && !EpdUtils.isEnabled()) {
                toolbar.setBackgroundResource(DrawableRes2.bn_actionbar_bg);
                toolbar.setNavigationIcon(DrawableRes2.bn_ic_ab_back);
                titleView.setTextColor(getResources().getColor(ColorRes.background_color));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.nook_actionbar_title_with_back_key));
                // Centers the title-with-logo layout when the toolbar has one, otherwise the plain
                // title view.
                if (titleLayout != null) {
                    Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleLayout.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    titleLayout.setLayoutParams(layoutParams);
                } else {
                    Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleView.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    titleView.setLayoutParams(layoutParams);
                }
            } else {
                toolbar.setBackgroundResource(DrawableRes2.search_action_bar_background);
                // With EpdUtils enabled, the title keeps its case and search or secondary styles
                // switch to the secondary background. In that case no back icon is set and the
                // title color is not changed.
                if (EpdUtils.isEnabled()) {
                    titleView.setAllCaps(false);
                    if (viewModel.isSearchStyle() || viewModel.isSecondaryStyle()) {
                        toolbar.setBackgroundResource(DrawableRes2.bn_actionbar_bg_secondary);
                    }
                } else {
                    toolbar.setNavigationIcon(DrawableRes2.bn_ic_ab_back);
                    titleView.setTextColor(getResources().getColor(ColorRes.background_color));
                }
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.search_text_size));
                // Left-aligns the same view the primary branch would have centered.
                if (titleLayout != null) {
                    Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleLayout.getLayoutParams();
                    layoutParams.gravity = Gravity.LEFT;
                    titleLayout.setLayoutParams(layoutParams);
                } else {
                    Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleView.getLayoutParams();
                    layoutParams.gravity = Gravity.LEFT;
                    titleView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public void showGetConnectedIfNecessary() {
        Log.d("Nook", "showGetConnectedIfNecessary");

        // Returns early when the internet is reachable or the subclass opts out.
        if (viewModel.isInternetReachable() || !shouldShowGetConnected()) {
            // already connected, or
            // shop doesn't want to show.
            return;
        }

        if (started) {
            // Picks the audiobooks label for the audiobook store and the bookstore label for every
            // other shop.
            String store = getString(this instanceof AudiobookStoreActivity ? StringResources.app_label_audiobooks : StringResources.app_label_bookstore);
            CommonLaunchUtils.startGetConnected(ShopMainV2Activity.this, store);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Passes every key event to EpdUtils first, then dispatches it normally and returns the
        // superclass result.
        EpdUtils.dispatchPageKeyEvent(event, this);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View getStatusView() {
        // A layout id of 0 or less means the subclass did not use the shared layout, so the
        // superclass decides which view is the status view.
        if (getLayoutResId() <= 0) {
            return super.getStatusView();
        }
        return contentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 from any request also finishes this activity, and the result is
        // still passed on to the superclass.
        if (resultCode == 100) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("Nook", "SMA onCreate");
        // The provisioning check and NookStyle.apply both run before super.onCreate and before any
        // content view is set.
        NookSystemUtils.restartIfProvisioningKeyMissing(this, this, true);
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        // Lets the view model follow this activity's lifecycle.
        getLifecycle().addObserver(viewModel);
        uiHandler = new Handler();
        // Sets up the shared layout only when the subclass has its own layout id. Otherwise
        // rootLayout and contentView stay null.
        if (getLayoutResId() > 0) {
            setContentView(LayoutRes2.main_layout);
            rootLayout = findViewById(ViewIds.container);
            contentView = findViewById(ViewIds.main_content);
            // Inflates the subclass layout and attaches it directly under the main content view.
            getLayoutInflater().inflate(getLayoutResId(), contentView, true); // add derived layout too
            onContentCreated(savedInstanceState);
            if (DeviceUtils.isPortraitOnly(this)) {
                IntentUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            NookStyle.applyActionBarStyle(this, true);
        }
        // Captured here for launchSuggestion.
        launchFromLibrary = getIntent().getBooleanExtra("launch_from_library", false);
        // Registered with this activity as the lifecycle owner. The three observers route sign-in,
        // refresh and theme events to the private handlers below.
        viewModel.getSignedInState().observe(this, this::handleSignInState);
        viewModel.getRefreshEvent().observe(this, this::onRefreshRequested);
        viewModel.getThemeChanged().observe(this, this::onThemeChanged);
    }

    @Override
    protected void onDestroy() {
        Log.i("Nook", "SMA onDestroy");
        // Clears the shared product cache each time this activity is destroyed.
        ProductUtils.clearCachedProducts();
        // Dismisses any open unarchive dialog so it does not outlive the activity window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls, such as in searchFromIntent, see
        // the new extras.
        setIntent(intent);
    }

    @Override
    public void onNextPageKeyEvent(KeyEvent event) {
        // Next-page keys go to setKeyDown, and previous-page keys go to setKeyUp.
        viewModel.setKeyDown(event);
        // Triggers a full refresh of the status view only on key release, so each press refreshes
        // once.
        if (EpdUtils.isEnabled() && (event.getAction() == KeyEvent.ACTION_UP)) {
            EpdUtils.fullRefresh(getStatusView());
        }
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent event) {
        viewModel.setKeyUp(event);
        if (EpdUtils.isEnabled() && (event.getAction() == KeyEvent.ACTION_UP)) {
            EpdUtils.fullRefresh(getStatusView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showGetConnectedIfNecessary();
        // Tags the shop as the active component on every resume, not only the first one.
        AnalyticsManager.getInstance().tagActiveComponent("SHOP");
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Also passes the title to NookStyle so its title view matches.
        NookStyle.setTitleText(this, title);
    }

    /**
     * Does nothing when the intent has no "user_query" extra. It passes mode 0 when forced, 2 when
     * the search comes from the wishlist and 3 otherwise.
     */
    protected void searchFromIntent(boolean force) {
        String query = getIntent().getStringExtra("user_query");

        if (query != null) {
            boolean fromWishlist = getIntent().getBooleanExtra("fromWishlist", false);
            if (force) {
                searchWithQuery(query, 0);
            } else if (fromWishlist) {
                searchWithQuery(query, 2);
            } else {
                searchWithQuery(query, 3);
            }
        }
    }

    /**
     * Returns true only when a library-source cursor took the tap. A tap handled through a
     * highlights cursor, or a tap blocked by the profile check, returns false.
     */
    protected boolean handleSearchResult(final int position, final ProductModel deviceProduct, boolean isProductLibraryContents) {
        boolean viewHandled = false;

        // Only process if allowed.
        if (!ProfileHelper.canOpenBook(this, viewModel.getProfile(), deviceProduct)) {
            return viewHandled;
        }

        final SearchSuggestions suggestions = this.getSuggestions();
        if (suggestions == null) {
            Log.w("Nook", "onChanged: null suggestions, do nothing...");
            return viewHandled;
        }
        // A library match stops the loop. A highlights match does not, so every matching
        // highlights cursor starts its own activity.
        for (SearchResultCursor suggestion : suggestions.getCursors()) {
            String currentSource = null;

            // If the source lookup throws, currentSource stays null, which matches neither source,
            // so that cursor is skipped.
            try {
                currentSource = suggestion.getSource().getName();
            } catch (Exception e) {
            }

            if (SearchSource.LIBRARY_ACTIVITY.equals(currentSource) && !isProductLibraryContents) {
                // Moves the cursor to the tapped row before any branch reads from it, including
                // launchSuggestion.
                suggestion.moveTo(position);
                final ProductModel product = deviceProduct;
                if (product != null) {
                    // Checks in order: series, openable, paused download, shareable. The first
                    // case that fits wins, and anything else launches the suggestion's own intent.
                    if (product.isSeries()) {
                        onProductSelected(product);
                    } else if (product.isUserOpenable(this)) {
                        if (product.isAudiobook()) {
                            final String LOGTAG = "Nook";
                            // The log line also calls AudiobooksBridge.initialize, so the bridge
                            // is initialized before an audiobook is opened.
                            Log.e(LOGTAG, " Launch Product - isStreaming allowed? "
                                + AudiobooksBridge.initialize(this));
                        }

                        // An archived product goes through the unarchive flow; any other openable
                        // product opens straight away.
                        if (product.isArchived()) {
                            this.pendingProduct = product;
                            handleProductTap(product);
                        } else {
                            openProduct(product);
                        }
                    } else if (product.isDownloadPaused()) {
                        downloadProduct(product);
                    } else if (product.canShareProduct(getApplicationContext())) {
                        // A shareable audiobook that isn't archived opens directly once the bridge
                        // initializes. Any other shareable product goes to handleProductTap, which
                        // shows the unarchive dialog or starts a download.
                        if (AudiobooksBridge.initialize(this) && (product.isAudiobook() && !product.isArchived()))
                            NookSystemUtils.openProduct(this,
                                ProductUtils.getParcelableProductByEan(this, product.getPath()));
                        else
                            handleProductTap(product);
                    } else {
                        launchSuggestion(suggestion);
                    }
                }

                // Counts the tap as handled even when the product is null.
                viewHandled = true;
                break;
            } else if (SearchSource.HIGHLIGHTS_ACTIVITY.equals(currentSource)
                && isProductLibraryContents) {
                final Intent launchIntent = suggestion.getIntent();
                ComponentName caller = getCallingActivity();
                // Marks the launch as coming from the library only when the caller is the
                // library's main activity. getCallingActivity is non-null only when this activity
                // was started for a result.
                if (caller != null && caller.getClassName().equals("com.lorvoro.lib.library.MainActivity")) {
                    launchIntent.putExtra("launch_from_library", true);
                }
                launchIntent.putExtra("ean", deviceProduct.getPath());
                launchIntent.putExtra("search", suggestion.getSuggestionExtra());
                startActivity(launchIntent);
            }
        }

        return viewHandled;
    }

    private void onThemeChanged(@Nullable final Boolean isDarkMode) {
        // With EpdUtils enabled, any theme change just closes the screen. Otherwise the screen is
        // recreated only when dark mode is turned on.
        if (EpdUtils.isEnabled()) {
            finish();
        } else if (isDarkMode) {
            viewModel.setThemeChanged(false);
            recreate();
        }
    }

    /**
     * Display product
     *
     * @param product
     */
    private void openProduct(ProductModel product) {
        // Does nothing when the local file is missing, unless the product is an audiobook and the
        // bridge initializes. Any exception is logged and dropped.
        try {
            String path = product.getLocalFilePath();

            if (FileUtils2.fileExists(path)
                || (product.isAudiobook() && AudiobooksBridge.initialize(this))) {
                String LOGTAG = "Nook";
                Log.d(LOGTAG, "Calling ReaderUtils for " + path);
                Bundle bundle = new Bundle();
                // The bundle always says the launch came from the library, whatever
                // launchFromLibrary holds.
                bundle.putBoolean("launch_from_library", true);
                // Audiobooks play through ProductUtils and start the open-timer analytics.
                // Standalone products open the reader with the whole model. Everything else opens
                // the reader in the background from its path and local file.
                if (product.isAudiobook()) {
                    ProductUtils.playAudiobook(this, ProductUtils.getParcelableProductByEan(this, product.getPath()));
                    AnalyticsManager.getInstance().audioConsumedData.startAudiobookOpenTimer();
                    AnalyticsManager.getInstance().audioConsumedData.setPreviousScreen(LOGTAG);
                } else if (product.isStandalone()) {
                    ReaderUtils.launchReaderWithBundle(this, product, bundle);
                } else {
                    ReaderUtils.launchReaderInBackground(this, product.getPath(),
                        path, bundle);
                }
            }
        } catch (Exception e) {
            Log.d("Nook", "onOpen()", e);
        }
    }

    /**
     * Initiate a download
     *
     * @param product
     */
    private void downloadProduct(ProductModel product) {
        // Nothing is downloaded when isNetworkUsable returns false; any dialog it showed is the
        // only feedback.
        if (!isNetworkUsable()) {
            return;
        }

        ProductUtils.downloadProduct(this, product.getPath(), product.getFileLength());
    }

    /**
     * The hint is ignored; every refresh just calls onConnectionChanged.
     */
    private void onRefreshRequested(@Nullable Boolean newCloudIdHint) {
        onConnectionChanged();
    }

    @Override
    public void onTaskResult(boolean success, Object callbackData) {
        if (success) {
            if (this instanceof MixedResultsV2Activity) {
                ((MixedResultsV2Activity) this).refreshAdapters();
            } else if (this instanceof GlobalResultsActivity) {
                ((GlobalResultsActivity) this).refreshSuggestionAdapters();
            }
        }
    }

    private void handleProductTap(final ProductModel product) {
        // The network check comes first, so even the unarchive dialog needs a usable connection.
        if (!isNetworkUsable()) {
            return;
        }

        if (product.isArchived()) {
            // Dismisses the previous dialog so only one unarchive prompt is shown at a time.
            if (dialog != null) {
                dialog.dismiss();
            }
            // show dialog to unarchive
            dialog = new NookAlertDialog.Builder(this)
                .setPositiveButton(StringResources.unarchive, (dlg, which) -> onUnarchiveConfirmed(product, dlg, which))
                .setNegativeButton(StringResources.cancel_label, (dlg, which) -> dismissDialog(dlg, which))
                .setTitle5(StringResources.unarchive_item_title)
                .setMessageResource(StringResources.unarchive_item_warning_message)
                .create();
            dialog.show();
        } else {
            // A product that isn't archived is downloaded straight away, and this activity
            // receives the result.
            ArchiveTaskExecutor.Companion.getInstance().download(this, product, null, true, this);
        }
    }

    /**
     * Confirming the dialog closes it, then starts the same executor download used for products
     * that aren't archived.
     */
    private void onUnarchiveConfirmed(ProductModel product, DialogInterface dlg, int which) {
        dlg.dismiss();
        ArchiveTaskExecutor.Companion.getInstance().download(this, product, null, true, this);
    }

    private static void dismissDialog(DialogInterface dlg, int which) {
        dlg.dismiss();
    }

    private void launchSuggestion(SearchResultCursor suggestion) {
        Intent intent = suggestion.getIntent();

        // Copies the flag read in onCreate onto the suggestion's own intent before starting it.
        intent.putExtra("launch_from_library", launchFromLibrary);
        startActivity(intent);
    }

    /**
     * Treats a null hint as signed out.
     */
    private void handleSignInState(@Nullable Boolean isSignedInHint) {
        // Can receive null as a valid state.
        applyLoginState(isSignedInHint != null && isSignedInHint);
    }
}
