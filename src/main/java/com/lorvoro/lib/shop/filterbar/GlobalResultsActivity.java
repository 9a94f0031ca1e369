/*
 * Shows one query's results in three sections: the user's library, the shop and annotations, each
 * with a title, a no-result message and a More button. Library and annotation results come from a
 * single SearchSuggestions object that loadSuggestions builds and updateSuggestions hands to both
 * suggestion wrappers. Observers on the wrapped adapters read each corpus's count and update its
 * section. Shop results arrive as view-model result states and fill a cursor-backed grid. When
 * both the library and annotation counts are zero, a combined shop fragment is shown in place of
 * the sections; before the view model is ready, that request is held until handleIntent runs.
 */
package com.lorvoro.lib.shop.filterbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import app.library.recent.ProductActionHandler;
import analytics.MagazineEvent;
import callbacks.Consumer;
import callbacks.Consumers;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.widget.CustomGridLayoutManager;
import com.bn.nook.widget.CustomStaggeredGridLayoutManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.search.SearchActivity;
import com.lorvoro.lib.search.SearchConfig;
import com.lorvoro.lib.search.SearchResultCursor;
import com.lorvoro.lib.search.SearchSource;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.search.ui.SuggestionsWrapper;
import com.lorvoro.lib.search.ui.SuggestionsProvider;
import com.lorvoro.lib.widget.SearchItemDecoration;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.usage.AnalyticsManager;
import app.shop.product.InStoreSessionHelper;
import app.gesture2.NookGestureDetector;
import app.resources4.DimensionIds;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shop.ProductGridAdapter;
import app.shop.ProductSearchResults;
import app.shop.ResultsCursorAdapter;
import app.shop.ShopResultsCursorAdapter;
import app.library.ui.LibraryUtils;
import style.NookStyle;

import java.util.List;

public class GlobalResultsActivity extends ShopMainV2Activity implements ShopResultsCursorAdapter.ShopListener, ProductGridAdapter.ProductActionListener {
    private boolean launchFromLibrary;
    /**
     * Wraps the library ProductSearchResults adapter. It is null once clearAdapters has run, and
     * getSuggestions and refreshSuggestionAdapters dereference it without a check.
     */
    private SuggestionsProvider libraryAdapter;
    private TextView libraryNoResult;
    private View libraryMoreButton;
    /**
     * Kept so clearAdapters can unregister the same observer instance that setupLibraryAdapter
     * registered on the inner adapter.
     */
    private RecyclerView.AdapterDataObserver libraryObserver;
    /**
     * Feeds annotationSuggestions; its observer reacts only to the HIGHLIGHTS_ACTIVITY corpus.
     */
    private SuggestionsProvider mixedAdapter;
    private View shopMoreButton;
    private View annotationMoreButton;
    private View librarySearchResult;
    private View annotationSearchResult;
    private TextView shopNoResult;
    private TextView annotationNoResult;
    private ShopResultsCursorAdapter shopAdapter;
    private RecyclerView shopRecyclerView;
    /**
     * Taken from the "user_query" extra and possibly null. It is used for the title, the library
     * no-result message and the query passed to updateSuggestions.
     */
    private String userQuery;
    private SuggestionsRecyclerView librarySuggestions;
    private SuggestionsRecyclerView annotationSuggestions;
    /**
     * Defaults to true. It controls whether the toolbar is shown and titled, and
     * shouldShowGetConnected returns its negation.
     */
    private boolean showSearchResults;
    private View searchActivityView;
    private RecyclerView.AdapterDataObserver annotationObserver;
    private View progressWrapper;
    private View searchLibraryTitle;
    private View searchShopTitle;
    private View searchAnnotationTitle;

    /**
     * These three values select a section in updateEmptyState, buildResultsTitle and
     * openResultsActivity, and openResultsActivity sends the value on as the
     * "result_type_from_global_search" extra.
     */
    private final int TAB_LIBRARY = 0;
    private final int TAB_SHOP = 1;
    private final int TAB_ANNOTATION = 2;

    /**
     * A value of -1 means no count has been reported since the last updateSuggestions.
     * checkPendingFragment acts only when both counts are exactly 0.
     */
    private int libraryState = -1;
    private int annotationState = -1;
    /**
     * Used as the grid column count and as the threshold for More buttons: a section with at least
     * this many results shows its button.
     */
    private int gridColumns;
    /**
     * Set by checkPendingFragment when both sections are empty before the view model is ready;
     * handleIntent then shows the fragment.
     */
    private boolean pendingCombinedFragment;
    /**
     * A value of -1 means this orientation's width has not been computed yet; computeBestWidth
     * fills each width once.
     */
    private int portraitWidth = -1;
    private int landscapeWidth = -1;
    /**
     * The cover width for the current orientation, passed to every product adapter as a
     * fixed-width cover size.
     */
    private int productWidth;
    /**
     * Created during construction, so posted work runs on the thread that built the activity;
     * consumeCorpora posts through it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every view lookup below needs the layout that the base class creates from
        // getLayoutResId, so the lookups come after this call.
        super.onCreate(savedInstanceState);
        this.searchActivityView = findViewById(ViewIds.search_activity_view);
        this.userQuery = getIntent().getStringExtra("user_query");
        CrashTracker.leaveBreadcrumb("Search for: " + this.userQuery);
        this.launchFromLibrary = getIntent().getBooleanExtra("launch_from_library", false);
        this.showSearchResults = getIntent().getBooleanExtra("search_results", true);
        this.librarySearchResult = findViewById(ViewIds.library_search_result);
        this.annotationSearchResult = findViewById(ViewIds.annotation_search_result);
        // A click on the toolbar title is wired only when results are shown and the query is
        // non-empty. The click clears the stored search state and starts the search again from the
        // intent.
        if (this.showSearchResults) {
            findViewById(ViewIds.toolbar).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.userQuery)) {
                setTitle(this.userQuery);
                findViewById(ViewIds.toolbar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("GlobalResultsActivity", "ActionBar's title text clicked.");
                        SearchActivity.clearSearchState();
                        GlobalResultsActivity.this.searchFromIntent(true);
                    }
                });
            }
        }
        // On EPD devices the shop and library sections start hidden, and the footer is fixed at
        // page 1 of 1.
        if (EpdUtils.isEnabled()) {
            findViewById(ViewIds.shop_search_results).setVisibility(View.GONE);
            findViewById(ViewIds.library_search_result).setVisibility(View.GONE);
            EpdListFooterView listFooterView = (EpdListFooterView) findViewById(ViewIds.list_footer_view);
            listFooterView.setVisibility(View.GONE);
            listFooterView.setTotalPages(1);
            listFooterView.setPageNumber(1);
        }
        this.libraryMoreButton = findViewById(ViewIds.library_more_button);
        this.shopMoreButton = findViewById(ViewIds.shop_more_button);
        this.annotationMoreButton = findViewById(ViewIds.annotation_more_button);
        setupGestureDetector();
        // All four observers are bound to this activity's lifecycle. The filter flag toggles the
        // search view, the results flag refreshes the view model, result states go to
        // handleSearchResult, and a page request opens the full shop results.
        this.viewModel.getFilterChanged().observe(this, visible -> GlobalResultsActivity.this.updateSearchView(visible));
        this.viewModel.getResultsChanged().observe(this, visible -> GlobalResultsActivity.this.resetSearch(visible));
        this.viewModel.getResultState().observe(this, state -> GlobalResultsActivity.this.onSearchStateChanged(state));
        this.viewModel.getPageRequested().observe(this, visible -> GlobalResultsActivity.this.onPageRequested(visible));
        this.librarySuggestions = findViewById(ViewIds.suggestions);
        // Nested scrolling is off, and the grid layout managers from createLayoutManager refuse
        // vertical scrolling, so these lists do not scroll by themselves.
        this.librarySuggestions.setNestedScrollingEnabled(false);
        this.annotationSuggestions = findViewById(ViewIds.annotation_suggestions);
        this.annotationSuggestions.setNestedScrollingEnabled(false);
        this.shopRecyclerView = findViewById(ViewIds.shop_results_recycler_view);
        // Columns and widths must be known before the adapters are built at the end of onCreate,
        // because those adapters take gridColumns and productWidth.
        this.gridColumns = InStoreSessionHelper.getColumnCount(this, LibraryViewType.GRID);
        computeBestWidth(this, this.librarySuggestions, this.gridColumns);
        // Any orientation other than portrait uses the landscape width.
        this.productWidth = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? this.portraitWidth : this.landscapeWidth;
        this.libraryNoResult = findViewById(ViewIds.library_no_result);
        this.shopNoResult = findViewById(ViewIds.shop_no_result);
        this.annotationNoResult = findViewById(ViewIds.annotation_no_result);
        this.searchLibraryTitle = findViewById(ViewIds.search_library_title);
        this.searchShopTitle = findViewById(ViewIds.search_shop_title);
        this.searchAnnotationTitle = findViewById(ViewIds.search_annotation_title);
        // Each More button opens the full results screen for its own section.
        this.libraryMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalResultsActivity.this.openResultsActivity(TAB_LIBRARY);
            }
        });
        this.annotationMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalResultsActivity.this.openResultsActivity(TAB_ANNOTATION);
            }
        });
        this.shopMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalResultsActivity.this.openResultsActivity(TAB_SHOP);
            }
        });
        // The library adapter is set up first; setupLibraryAdapter also hides the annotation
        // section, which stays hidden until annotation results arrive.
        setupLibraryAdapter();
        setupAnnotationAdapter();
    }

    /**
     * Returns true when the corpus registry contains the shop source. This gates the combined
     * fragment and the shop section.
     */
    private boolean hasSearchType() {
        return getSearchManager().getCorpusRegistry().hasSource(SearchSource.SHOP_ACTIVITY);
    }

    /**
     * Runs on each new intent and after continuePurchase. It restores view-model state and then
     * shows a combined fragment that was requested while the view model was not ready.
     */
    private void handleIntent() {
        if (getIntent() == null) {
            return;
        }
        this.viewModel.restoreState(this, getIntent());
        if (this.pendingCombinedFragment) {
            showCombinedFragment(false, false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Four items of the inherited menu are removed from this screen. The toolbar is styled
        // only once the view model is ready.
        menu.removeItem(ViewIds.clear_browse_history);
        menu.removeItem(ViewIds.action_wishlists);
        menu.removeItem(ViewIds.action_refresh);
        menu.removeItem(ViewIds.action_search);
        if (this.viewModel.isReady()) {
            styleToolbar();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called with true when the shop adapter is first created and with false after a cursor swap.
     * An existing adapter with no items hides the grid, shows the empty state and stops there.
     * Otherwise the grid is attached when it has no adapter yet or a reset was requested.
     */
    protected void updateResultsVisibility(boolean resetViewStyelReq) {
        ShopResultsCursorAdapter currentAdapter = this.shopAdapter;
        if (currentAdapter != null && currentAdapter.getItemCount() == 0) {
            this.shopRecyclerView.setVisibility(View.GONE);
            updateEmptyState(true, TAB_SHOP);
            return;
        }
        if (this.shopRecyclerView == null || (this.shopAdapter != null && (resetViewStyelReq || this.shopRecyclerView.getAdapter() == null))) {
            setupGridLayout();
            this.shopRecyclerView.setClipChildren(true);
        }
        updateEmptyState(false, TAB_SHOP);
        // The sort-changed notice is sent only in source mode 2.
        if (this.viewModel.getSourceMode() == 2) {
            this.viewModel.notifySortChanged();
        }
    }

    /**
     * Binds the shop adapter to the grid with fixed-width covers at productWidth and a grid that
     * does not scroll vertically. The adapter must exist before this is called.
     */
    private void setupGridLayout() {
        this.shopAdapter.setFocusPosition(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, this.productWidth);
        this.shopRecyclerView.setAnimationCacheEnabled(false);
        this.shopRecyclerView.setLayoutManager(createLayoutManager(this, LibraryViewType.GRID, this.gridColumns));
        this.shopRecyclerView.setAdapter(this.shopAdapter);
    }

    /**
     * Sets one section's visibility from its empty flag. Every non-empty branch shows the list and
     * title and hides the message. An empty annotation section shows no message of its own; only
     * its list and title are hidden.
     */
    private void updateEmptyState(boolean empty, int tab) {
        if (empty) {
            if (tab == TAB_LIBRARY) {
                // userQuery must be non-null here, because its length sets the span bounds. The
                // formatted message must also contain a newline, since indexOf would return -1 and
                // setSpan rejects a negative start.
                String emptyString = String.format(getString(StringResources.suggestion_no_result), this.userQuery);
                SpannableStringBuilder ssb = new SpannableStringBuilder(emptyString);
                // Regular text before the line break, bold query after it, regular text for the rest
                ssb.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), 0, emptyString.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Worked example: if the newline is at index 12 and the query is "cat" (length 3),
                // the bold span covers 12 to 19 and the normal span runs from 19 to the end.
                ssb.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.BOLD), emptyString.indexOf("\n"), emptyString.indexOf("\n") + this.userQuery.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), emptyString.indexOf("\n") + this.userQuery.length() + 4, emptyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.libraryNoResult.setText(ssb);
                // The library no-result message is hidden while the annotation list is visible, so
                // it appears only when neither section has anything to show.
                if (this.annotationSuggestions.getVisibility() == View.VISIBLE) {
                    this.libraryNoResult.setVisibility(View.GONE);
                } else {
                    this.libraryNoResult.setVisibility(View.VISIBLE);
                }
                this.librarySuggestions.setVisibility(View.GONE);
                this.searchLibraryTitle.setVisibility(View.GONE);
            } else if (tab == TAB_SHOP) {
                this.shopNoResult.setText(StringResources.empty_state_search);
                this.shopNoResult.setVisibility(View.VISIBLE);
                this.shopRecyclerView.setVisibility(View.GONE);
                this.searchShopTitle.setVisibility(View.GONE);
            } else {
                this.annotationSuggestions.setVisibility(View.GONE);
                this.searchAnnotationTitle.setVisibility(View.GONE);
            }
        } else if (tab == TAB_LIBRARY) {
            this.libraryNoResult.setVisibility(View.GONE);
            this.librarySuggestions.setVisibility(View.VISIBLE);
            this.searchLibraryTitle.setVisibility(View.VISIBLE);
        } else if (tab == TAB_SHOP) {
            this.shopNoResult.setVisibility(View.GONE);
            this.shopRecyclerView.setVisibility(View.VISIBLE);
            this.searchShopTitle.setVisibility(View.VISIBLE);
        } else {
            this.annotationNoResult.setVisibility(View.GONE);
            this.annotationSuggestions.setVisibility(View.VISIBLE);
            this.searchAnnotationTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the annotation count, which checkPendingFragment reads, and updates the annotation
     * section. An empty result also triggers the fragment check; a non-empty one hides the
     * fragment container.
     */
    private void updateAnnotationResults(int count) {
        this.annotationState = count;
        if (count == 0) {
            updateEmptyState(true, TAB_ANNOTATION);
            findViewById(ViewIds.annotation_search_result).setVisibility(View.GONE);
            this.annotationMoreButton.setVisibility(View.GONE);
            checkPendingFragment();
        } else {
            updateEmptyState(false, TAB_ANNOTATION);
            hideFragmentContainer();
            // INVISIBLE keeps the button's space in the layout. Example: with 4 columns, 3 results
            // leave the button invisible and 4 results show it.
            this.annotationMoreButton.setVisibility(count >= this.gridColumns ? View.VISIBLE : View.INVISIBLE);
            findViewById(ViewIds.annotation_search_result).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.search_annotation_title_text)).setText(buildResultsTitle(TAB_ANNOTATION, count));
            this.annotationNoResult.setVisibility(View.GONE);
            this.annotationSuggestions.setVisibility(View.VISIBLE);
        }
        // The library section is made visible in both branches.
        this.librarySearchResult.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes2.global_search_results;
    }

    @Override
    protected void onContentCreated(Bundle savedInstanceState) {
        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, false);
    }

    @Override
    protected boolean shouldShowGetConnected() {
        return !this.showSearchResults;
    }

    @Override
    protected void continuePurchase() {
        // Applies the cloud state to the view model before handleIntent restores state from the
        // intent. invalidateOptionsMenu then makes onPrepareOptionsMenu run again, so the toolbar
        // can be styled if the view model is ready.
        this.viewModel.applyCloudState(getCloudRequestService());
        handleIntent();
        invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        // The lists drop their adapters before clearAdapters unregisters the observers and nulls
        // the wrappers. The shop adapter is reset, and the static search state is cleared.
        super.onDestroy();
        ProductUtils.clearProductDataCache();
        if (this.librarySuggestions != null) {
            this.librarySuggestions.setAdapter(null);
            this.librarySuggestions.setSuggestionsAdapter(null);
        }
        if (this.annotationSuggestions != null) {
            this.annotationSuggestions.setAdapter(null);
            this.annotationSuggestions.setSuggestionsAdapter(null);
        }
        releaseShopAdapter();
        clearAdapters();
        SearchActivity.clearSearchState();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home sets RESULT_OK, finishes, records "All Types" as the search action and turns off
        // the exit animation.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            AnalyticsManager.getSearchData().mAction = "All Types";
            CommonLaunchUtils.disableActivityAnimation(this);
            return true;
        } else if (itemId != ViewIds.action_clear) {
            return super.onOptionsItemSelected(item);
        } else {
            searchWithQuery("", 0);
            finish();
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The flag value is ignored; every page request opens the full shop results.
     */
    private void onPageRequested(Boolean visible) {
        openResultsActivity(TAB_SHOP);
    }

    /**
     * Builds the gesture detector that the view model stores. Both callbacks return false, so the
     * detector never consumes a touch. A single tap is passed to the view model only while a
     * volume key is held.
     */
    private void setupGestureDetector() {
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent sourceEvent) {
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent sourceEvent) {
                if (GlobalResultsActivity.this.isVolumeKeyPressed()) {
                    GlobalResultsActivity.this.viewModel.setMotionEvent(sourceEvent);
                    return false;
                }
                return false;
            }
        };
        this.viewModel.setSelectedCatalog(new NookGestureDetector(NookApplication.getContext(), gestureListener));
    }

    /**
     * Without a shop source in the registry, the container is hidden and no fragment is created.
     */
    private void showCombinedFragment(boolean updateTitle, boolean setupSearchView) {
        if (!hasSearchType()) {
            hideFragmentContainer();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("combinded_fragment");
        // A fragment already attached under this tag is left as it is, so its arguments are not
        // updated. commitAllowingStateLoss lets the commit go through even after the activity's
        // state has been saved, for example when an observer fires late.
        if (fragment == null) {
            int containerId = ViewIds.fragment_container;
            findViewById(containerId).setVisibility(View.VISIBLE);
            fragment = new ShopSearchResultsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment.setArguments(ShopSearchResultsFragment.createArguments(updateTitle, setupSearchView));
            transaction.replace(containerId, fragment, "combinded_fragment");
            transaction.commitAllowingStateLoss();
        }
    }

    private void hideFragmentContainer() {
        findViewById(ViewIds.fragment_container).setVisibility(View.GONE);
    }

    /**
     * On EPD devices the library section is never hidden here. Elsewhere it is hidden only when
     * the inner adapter has no items.
     */
    private void hideLibraryResultsIfEmpty() {
        if (EpdUtils.isEnabled()) {
            return;
        }
        if (this.libraryAdapter != null && ((RecyclerView.Adapter) this.libraryAdapter.getAdapter()).getItemCount() == 0) {
            this.librarySearchResult.setVisibility(View.GONE);
        }
    }

    private void hideAnnotationResultsIfEmpty() {
        if (this.mixedAdapter != null && ((RecyclerView.Adapter) this.mixedAdapter.getAdapter()).getItemCount() == 0) {
            this.annotationSearchResult.setVisibility(View.GONE);
        }
    }

    /**
     * The empty overrides below exist only to meet the listener interfaces; on this screen they do
     * nothing.
     */
    @Override
    public void onPurchaseStateChanged(String profileId, int productType, String productId, int action, String author, String title, String encryptId) {
    }

    @Override
    public void onFooterTapped() {
    }

    @Override
    public void onShowMore() {
    }

    @Override
    public void onBuy(ResultsCursorAdapter.ProductViewState product) {
    }

    @Override
    public void onItemClick(ResultsCursorAdapter.ProductViewState product) {
        onProductOpened(product);
    }

    /** Only wish list rows offer removal; the global search lists search results. */
    @Override
    public void onRemove(ResultsCursorAdapter.ProductViewState product) {
    }

    /**
     * Ignores taps unless the activity is resumed. Subscription products (type 2) report their
     * subscription id; all others report "NA". The event is tracked before the product page is
     * launched by EAN.
     */
    public void onProductOpened(ResultsCursorAdapter.ProductViewState product) {
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        int productType = product.productType;
        String subscriptionId = productType == 2 ? product.subscriptionId : "NA";
        this.viewModel.trackSearch("Magazines", new MagazineEvent(product.source, productType, product.ean, product.listName, product.position, product.title, product.price, subscriptionId));
        LaunchUtils.launchProductEan(this, product.ean);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Stops any queries still pending and marks a search as running before showing the overlay.
     * progressWrapper is assigned only here, yet both adapter observers and handleSearchResult
     * call setVisibility on it, so they rely on onResume having run this first.
     */
    private void showProgress() {
        getSearchManager().cancelPendingQueries();
        getSearchManager().setSearching(true);
        this.progressWrapper = findViewById(ViewIds.progress_wrapper);
        this.progressWrapper.bringToFront();
        this.progressWrapper.requestLayout();
        this.progressWrapper.invalidate();
    }

    /**
     * A null flag counts as false. The search view is hidden only when the flag is true and the
     * library no-result message is showing.
     */
    private void updateSearchView(Boolean updateTitle) {
        View view = this.searchActivityView;
        if (view == null) {
            return;
        }
        if (updateTitle != null && updateTitle.booleanValue() && this.libraryNoResult.getVisibility() == View.VISIBLE) {
            this.searchActivityView.setVisibility(View.GONE);
        } else {
            this.searchActivityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is ignored; every call asks the view model to refresh its results.
     */
    private void resetSearch(Boolean result) {
        this.viewModel.refreshResults();
    }

    /**
     * Records the library count, which checkPendingFragment reads, and updates the library
     * section. A non-empty result also reveals the shop section when a shop source is registered.
     */
    private void updateLibraryResults(int count) {
        this.libraryState = count;
        if (count == 0) {
            updateEmptyState(true, TAB_LIBRARY);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.librarySearchResult.getLayoutParams();
            params.weight = 0.0f;
            // With weight 0, the empty library section shrinks to its message instead of taking a
            // share of the remaining height.
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            this.librarySearchResult.setLayoutParams(params);
            checkPendingFragment();
        } else {
            updateEmptyState(false, TAB_LIBRARY);
            hideFragmentContainer();
            this.libraryMoreButton.setVisibility(count >= this.gridColumns ? View.VISIBLE : View.INVISIBLE);
            if (hasSearchType()) {
                findViewById(ViewIds.shop_search_results).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(ViewIds.search_library_title_text)).setText(buildResultsTitle(TAB_LIBRARY, count));
            this.libraryNoResult.setVisibility(View.GONE);
            this.librarySuggestions.setVisibility(View.VISIBLE);
        }
        this.librarySearchResult.setVisibility(View.VISIBLE);
    }

    /**
     * Worked example: library 0 and annotation -1 (not reported yet) hides the container. The
     * fragment appears only once the annotation observer has reported 0 as well.
     */
    private void checkPendingFragment() {
        if (this.libraryState != 0 || this.annotationState != 0) {
            hideFragmentContainer();
        } else if (this.viewModel.isReady()) {
            showCombinedFragment(false, false);
        } else {
            // Before the view model is ready, the fragment request is remembered. handleIntent
            // shows it after continuePurchase.
            this.pendingCombinedFragment = true;
        }
    }

    /**
     * The first cursor creates the adapter with this activity as its listener and the view model's
     * empty flag and query. Later cursors only swap the data source and cursor, so the view style
     * and paging set here persist.
     */
    private void setupShopAdapter(Cursor cursor) {
        if (this.shopAdapter == null) {
            this.shopAdapter = new ShopResultsCursorAdapter(NookApplication.getContext()
                    , cursor
                    , LibraryViewType.GRID
                    , this.viewModel.isEmpty()
                    , this.viewModel.getCurrentQuery()
                    , this);
            this.shopAdapter.setViewStyleByName(this.viewModel.getFilterName(), false);
            this.shopAdapter.setPaging(4, 4, 0);
            updateResultsVisibility(true);
        } else {
            this.shopAdapter.setDataSource(this.viewModel.getCurrentQuery());
            this.shopAdapter.swapCursor(cursor);
            updateResultsVisibility(false);
        }
    }

    /**
     * Handles three cases in order. A state not from the cache applies page index 4 and clears the
     * shop cursor. A state with a source hides the progress overlay and, when online, hides the
     * empty library and annotation sections. Any other state fills the shop grid, unless the
     * activity is finishing.
     */
    private void handleSearchResult(ShopViewModel.ResultState state) {
        if (!state.fromCache) {
            this.viewModel.applyPageIndex(4);
            if (this.shopAdapter != null) {
                this.shopAdapter.swapCursor(null);
                return;
            }
            return;
        }
        if (state.source != null) {
            this.progressWrapper.setVisibility(View.GONE);
            if (this.viewModel.isInternetReachable()) {
                hideLibraryResultsIfEmpty();
                hideAnnotationResultsIfEmpty();
                return;
            }
            return;
        }
        if (!isFinishing()) {
            Cursor cursor = state.cursor;
            this.progressWrapper.setVisibility(View.GONE);
            setupShopAdapter(cursor);
            ((TextView) findViewById(ViewIds.search_shop_title_text)).setText(buildResultsTitle(TAB_SHOP, this.viewModel.getResultCount()));
            if (cursor != null && cursor.getCount() != 0) {
                this.shopMoreButton.setVisibility(View.VISIBLE);
                // The listener is attached only when the cursor has rows.
                this.shopAdapter.setListener(new ResultsCursorAdapter.ResultsCallback() {

                    @Override
                    public void onResultsLoaded(int result) {
                        // A larger loaded count than the view model holds is adopted and triggers
                        // a refresh, but only while the view model is flagged empty. Example:
                        // holding 20 and loading 40 applies 40; loading 20 does nothing.
                        if (GlobalResultsActivity.this.shopAdapter != null
                                && GlobalResultsActivity.this.viewModel.isEmpty()
                                && GlobalResultsActivity.this.viewModel.getResultCount() < result) {
                            GlobalResultsActivity.this.viewModel.applyIndex(result);
                            GlobalResultsActivity.this.resetSearch(true);
                        }
                    }

                    @Override
                    public void onResultsCleared() {
                        // Scrolls to the last remaining item; this needs shopAdapter and
                        // shopRecyclerView to still be set.
                        GlobalResultsActivity.this.shopRecyclerView.scrollToPosition(GlobalResultsActivity.this.shopAdapter.getItemCount() - 1);
                    }
                });
                AnalyticsManager.getSearchData().stopSearchCompletedTimer();
                AnalyticsManager.getSearchData().mTotalResultCount = this.viewModel.getResultCount();
                return;
            }
            // With no shop rows, empty library and annotation sections are hidden too, and the
            // shop no-result message is shown.
            hideLibraryResultsIfEmpty();
            hideAnnotationResultsIfEmpty();
            updateEmptyState(true, TAB_SHOP);
        }
    }

    private void releaseShopAdapter() {
        if (this.shopAdapter != null) {
            this.shopAdapter.reset();
            this.shopAdapter = null;
        }
    }

    /**
     * Each wrapper drops its suggestions before its observer is unregistered. RecyclerView throws
     * IllegalStateException when asked to unregister an observer that is not registered; for
     * annotations this is logged and ignored, and the wrapper is nulled anyway.
     */
    private void clearAdapters() {
        if (this.libraryAdapter != null) {
            this.libraryAdapter.setSuggestions(null);
            ((RecyclerView.Adapter) this.libraryAdapter.getAdapter()).unregisterAdapterDataObserver(this.libraryObserver);
            this.libraryAdapter = null;
        }
        if (this.mixedAdapter != null) {
            try {
                this.mixedAdapter.setSuggestions(null);
                ((RecyclerView.Adapter) this.mixedAdapter.getAdapter()).unregisterAdapterDataObserver(this.annotationObserver);
            } catch (IllegalStateException e) {
                Log.d("GlobalResultsActivity", "ignore ", e);
            }
            this.mixedAdapter = null;
        }
    }

    /**
     * Resetting both counts to -1 makes checkPendingFragment wait for fresh counts from this
     * query. One SearchSuggestions is shared by both wrappers and acquired once for each wrapper
     * that takes it. The notifyDataSetChanged calls fire the observers, which read the per-corpus
     * counts.
     */
    protected void updateSuggestions(String query, List<SearchSource> sources) {
        Log.d("GlobalResultsActivity", "updateSuggestions: query = " + query + ", corporaToQuery = " + sources);
        this.libraryState = -1;
        this.annotationState = -1;
        SearchSuggestions suggestions = getSearchManager().createSuggestions(query, sources);
        suggestions.start();
        Log.d("GlobalResultsActivity", "updateSuggestions: Got suggestions = " + suggestions);
        if (this.libraryAdapter != null) {
            suggestions.acquire();
            this.libraryAdapter.setSuggestions(suggestions);
            if (this.libraryAdapter.getAdapter() != null) {
                ((RecyclerView.Adapter) this.libraryAdapter.getAdapter()).notifyDataSetChanged();
            }
        }
        if (this.mixedAdapter != null) {
            suggestions.acquire();
            this.mixedAdapter.setSuggestions(suggestions);
            if (this.mixedAdapter.getAdapter() != null) {
                ((RecyclerView.Adapter) this.mixedAdapter.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected SearchSuggestions getSuggestions() {
        // Returns the library wrapper's suggestions; the wrapper must not yet have been cleared.
        return this.libraryAdapter.getSuggestions();
    }

    /**
     * Reloads suggestions through loadSuggestions, then redraws the library list with whatever
     * suggestions it holds at that point.
     */
    public void refreshSuggestionAdapters() {
        loadSuggestions();
        ((RecyclerView.Adapter) this.libraryAdapter.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The registry is updated before its enabled sources are read. The consumer returns true after
     * handing the current userQuery and those sources to updateSuggestions.
     */
    private void loadSuggestions() {
        getSearchManager().getCorpusRegistry().update();
        consumeCorpora(new Consumer<List<SearchSource>>() {
            @Override
            public boolean consume(List<SearchSource> result) {
                GlobalResultsActivity.this.updateSuggestions(GlobalResultsActivity.this.userQuery, result);
                return true;
            }
        });
    }

    private void consumeCorpora(Consumer<List<SearchSource>> consumer) {
        // Hands the enabled sources to the consumer through the activity's handler rather than
        // calling it directly.
        Consumers.post(this.handler, consumer, getSearchManager().getCorpusRegistry().getEnabledSources());
    }

    @Override
    protected void applyLoginState(boolean loginState) {
    }

    private void onSearchStateChanged(ShopViewModel.ResultState state) {
        handleSearchResult(state);
    }

    /**
     * On EPD devices the left suggestion gutter is passed as padding to the width calculation.
     * Example: the first launch in portrait fills portraitWidth only, and landscapeWidth stays -1
     * until a rotation reaches onConfigurationChanged.
     */
    private void computeBestWidth(Context context, RecyclerView view, int gridColumns) {
        int padding = 0;
        if (EpdUtils.isEnabled()) {
            padding = getResources().getDimensionPixelSize(DimensionIds.suggestion_gutter_left);
        }
        // Each width is computed once, the first time that orientation is seen;
        // a width already at or above 0 is never recomputed.
        if (this.portraitWidth < 0 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.portraitWidth = LibraryUtils.columnWidth(context, view, gridColumns, 1, padding);
            Log.d("GlobalResultsActivity", "Portrait mode best pv2 width:" + this.portraitWidth);
        } else if (this.landscapeWidth < 0 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.landscapeWidth = LibraryUtils.columnWidth(context, view, gridColumns, 2, padding);
            Log.d("GlobalResultsActivity", "Landscape mode best pv2 width:" + this.landscapeWidth);
        }
    }

    private RecyclerView.LayoutManager createLayoutManager(Context context, LibraryViewType viewStyle, int gridColumns) {
        if (viewStyle == LibraryViewType.MOSAIC) {
            return new CustomStaggeredGridLayoutManager(gridColumns, 1);
        }
        // The grid refuses vertical scrolling, so each list lays out its rows without scrolling by
        // itself.
        return new CustomGridLayoutManager(context, gridColumns) {

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    @Override
    public void onResume() {
        // Each resume re-reads the intent into the view model, shows progress and loads
        // suggestions afresh. The title comes from the "user_query" extra again.
        super.onResume();
        this.viewModel.handleIntent(this, getIntent());
        String intent_title = getIntent().getStringExtra("user_query");
        if (this.showSearchResults) {
            setTitle(intent_title);
        }
        showProgress();
        getSearchManager().getShortcutRepository().setCallback(null);
        getSearchManager().getCorpusRegistry().update();
        loadSuggestions();
    }

    /**
     * Builds the annotation list: a product adapter inside a suggestions wrapper, with an observer
     * that passes the HIGHLIGHTS_ACTIVITY count to updateAnnotationResults. The adapter uses
     * productWidth and gridColumns as they are when this runs.
     */
    private void setupAnnotationAdapter() {
        this.annotationObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (GlobalResultsActivity.this.mixedAdapter == null) {
                    return;
                }
                SearchSuggestions suggestions = GlobalResultsActivity.this.mixedAdapter.getSuggestions();
                if (suggestions == null) {
                    Log.w("GlobalResultsActivity", "onChanged: null suggestions, do nothing...");
                    return;
                }
                GlobalResultsActivity.this.progressWrapper.setVisibility(View.GONE);
                for (SearchResultCursor result : suggestions.getResults()) {
                    String corpus = null;
                    // A source whose name can't be read leaves corpus null, which matches no
                    // corpus, so that cursor is skipped.
                    try {
                        corpus = result.getSource().getName();
                    } catch (Exception e) {
                    }
                    if (SearchSource.HIGHLIGHTS_ACTIVITY.equals(corpus)) {
                        GlobalResultsActivity.this.updateAnnotationResults(result.getCount());
                    }
                }
                // This observer watches the adapter itself, so it doesn't notify the adapter again
                // (that would call it back without end); the list has the change already.
            }
        };
        LibraryViewType viewStyle = LibraryViewType.GRID;
        ProductSearchResults adapter = new ProductSearchResults(this, getSearchManager().getSearchDataSource(), true, viewStyle, this.gridColumns, this);
        adapter.setCoverSize(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, this.productWidth);
        this.mixedAdapter = new SuggestionsWrapper<>(adapter);
        this.mixedAdapter.setPromotion(getSearchManager().getPromotion(SearchSource.HIGHLIGHTS_ACTIVITY));
        this.mixedAdapter.setMaxPromoted(getResources().getInteger(IntegerRes.mixed_result_max_group_count));
        ((RecyclerView.Adapter) this.mixedAdapter.getAdapter()).registerAdapterDataObserver(this.annotationObserver);
        // On EPD devices the shared product-view height is updated only when it differs. Existing
        // SearchItemDecorations are removed first, so repeated setups do not stack spacing.
        if (EpdUtils.isEnabled()) {
            int oldPv2Height = getSearchManager().getProductViewHeight();
            int newPv2Height = getResources().getDimensionPixelSize(DimensionIds.mixed_results_product_view_height);
            Log.d("GlobalResultsActivity", "setupSearch: old ProductView height = " + oldPv2Height + ", new ProductView height = " + newPv2Height);
            if (oldPv2Height != newPv2Height) {
                getSearchManager().setProductViewHeight(newPv2Height);
            }
            removeSearchItemDecorations(this.annotationSuggestions);
            this.annotationSuggestions.addItemDecoration(new SearchItemDecoration(this.gridColumns, 0, 0));
        }
        this.annotationSuggestions.setLayoutManager(createLayoutManager(this, viewStyle, this.gridColumns));
        this.annotationSuggestions.setSuggestionsAdapter(this.mixedAdapter);
    }

    /**
     * Mirrors setupAnnotationAdapter for the LIBRARY_ACTIVITY corpus, passing false where the
     * annotation adapter passes true. It also hides the annotation section until annotation
     * results arrive.
     */
    private void setupLibraryAdapter() {
        this.annotationSearchResult.setVisibility(View.GONE);
        this.libraryObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (GlobalResultsActivity.this.libraryAdapter == null) {
                    return;
                }
                SearchSuggestions suggestions = GlobalResultsActivity.this.libraryAdapter.getSuggestions();
                if (suggestions == null) {
                    Log.w("GlobalResultsActivity", "onChanged: null suggestions, do nothing...");
                    return;
                }
                GlobalResultsActivity.this.progressWrapper.setVisibility(View.GONE);
                for (SearchResultCursor result : suggestions.getResults()) {
                    String corpus = null;
                    try {
                        corpus = result.getSource().getName();
                    } catch (Exception e) {
                    }
                    if (SearchSource.LIBRARY_ACTIVITY.equals(corpus)) {
                        GlobalResultsActivity.this.updateLibraryResults(result.getCount());
                    }
                }
                // The list has the change already: notifying the watched adapter again would call
                // this observer back without end.
            }
        };
        LibraryViewType viewStyle = LibraryViewType.GRID;
        ProductSearchResults adapter = new ProductSearchResults(this, getSearchManager().getSearchDataSource(), false, viewStyle, this.gridColumns, this);
        adapter.setCoverSize(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, this.productWidth);
        this.libraryAdapter = new SuggestionsWrapper<>(adapter);
        this.libraryAdapter.setPromotion(getSearchManager().getPromotion(SearchSource.LIBRARY_ACTIVITY));
        this.libraryAdapter.setMaxPromoted(getResources().getInteger(IntegerRes.mixed_result_max_group_count));
        ((RecyclerView.Adapter) this.libraryAdapter.getAdapter()).registerAdapterDataObserver(this.libraryObserver);
        if (EpdUtils.isEnabled()) {
            int oldPv2Height = getSearchManager().getProductViewHeight();
            int newPv2Height = getResources().getDimensionPixelSize(DimensionIds.mixed_results_product_view_height);
            Log.d("GlobalResultsActivity", "setupSearch: old ProductView height = " + oldPv2Height + ", new ProductView height = " + newPv2Height);
            if (oldPv2Height != newPv2Height) {
                getSearchManager().setProductViewHeight(newPv2Height);
            }
            removeSearchItemDecorations(this.librarySuggestions);
            this.librarySuggestions.addItemDecoration(new SearchItemDecoration(this.gridColumns, 0, 0));
        }
        this.librarySuggestions.setLayoutManager(createLayoutManager(this, viewStyle, this.gridColumns));
        this.librarySuggestions.setSuggestionsAdapter(this.libraryAdapter);
    }

    /**
     * Rebuilds each existing wrapper so it picks up the current gridColumns and productWidth, then
     * reloads suggestions. With both wrappers present, loadSuggestions runs twice.
     */
    private void refreshAdapters() {
        if (this.libraryAdapter != null) {
            ((SuggestionsWrapper) this.libraryAdapter).release();
            setupLibraryAdapter();
            loadSuggestions();
        }
        if (this.mixedAdapter != null) {
            ((SuggestionsWrapper) this.mixedAdapter).release();
            setupAnnotationAdapter();
            loadSuggestions();
        }
    }

    /**
     * Walks backwards so each removal does not shift indices not yet visited. Example: decorations
     * [A, S1, S2] remove index 2 and then index 1, and A stays.
     */
    private void removeSearchItemDecorations(RecyclerView view) {
        for (int i = view.getItemDecorationCount() - 1; i >= 0; i--) {
            if (view.getItemDecorationAt(i) instanceof SearchItemDecoration) {
                view.removeItemDecorationAt(i);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Looks up the SearchConfig instance on each call instead of caching it.
     */
    private SearchConfig getSearchManager() {
        return SearchConfig.getInstance(this);
    }

    @Override
    public BnCloudRequestClient getCloudAccount() {
        return getCloudRequestService();
    }

    @Override
    public ProductActionHandler getCart() {
        return getLibraryActions();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Recomputes columns and the width for the new orientation before rebuilding the adapters,
        // because setupLibraryAdapter and setupAnnotationAdapter read gridColumns and
        // productWidth.
        this.gridColumns = InStoreSessionHelper.getColumnCount(this, LibraryViewType.GRID);
        computeBestWidth(this, this.librarySuggestions, this.gridColumns);
        this.productWidth = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? this.portraitWidth : this.landscapeWidth;
        refreshAdapters();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onProductSelected(ProductModel product) {
        // The product goes to StackResultsActivity through a static field rather than an intent
        // extra, so it must be set before the activity starts.
        StackResultsActivity.pendingProduct = product;
        Intent intent = new Intent(this, StackResultsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onProductAction(boolean remove, boolean updateDetail, int action, ProductModel product) {
        // Actions are ignored unless the activity is resumed, and remove actions are dropped.
        // Others go to the three-argument handleSearchResult.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (!remove) {
            handleSearchResult(action, product, updateDetail);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private SpannableStringBuilder buildResultsTitle(int type, int resultCount) {
        String realTitle;
        if (type == TAB_LIBRARY) {
            realTitle = getString(StringResources.library_search_results_match) + " ";
        } else if (type == TAB_SHOP) {
            realTitle = getString(StringResources.shop_search_results_match) + " ";
        } else {
            realTitle = getString(StringResources.annotation_search_results_match) + " ";
        }
        return getResultTitle(realTitle, resultCount);
    }

    private void openResultsActivity(int type) {
        // The current intent is copied so the query and other extras travel to the full results
        // screen. Library and annotation results open the mixed results screen; shop results open
        // the shop results screen.
        Intent intent = new Intent(getIntent());
        if (type == TAB_LIBRARY || type == TAB_ANNOTATION) {
            intent.setClass(this, MixedResultsV2Activity.class);
        } else {
            intent.setClass(this, ResultsV2Activity.class);
        }
        // These extras mark that the screen was opened from global search and which section (0, 1
        // or 2) was chosen.
        intent.putExtra("fromGlobalSearch", true);
        intent.putExtra("result_type_from_global_search", type);
        startActivity(intent);
    }
}
