/*
 * Activity that shows one search query's results in several places: library matches in a
 * suggestions list, annotation (highlight) matches, and a fragment below them with shop or
 * wishlist results. onCreate reads the query and mode flags from the intent and builds the list
 * helpers. registerAnnotationObserver builds the data observers and the main adapter. onResume
 * then calls refreshSearch, which leads through reloadSuggestionsData, loadCorpora and
 * onCorporaLoaded into updateSuggestions, which gives new SearchSuggestions sets to the adapters.
 * When an adapter reports a change, its observer updates titles, visibility, page counts and the
 * combined fragment. On e-paper (EpdUtils enabled) results are paged through footerView, and
 * adapter setup waits until the suggestions view has a measured height.
 */
package com.lorvoro.lib.shop.filterbar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.cloud2.DialogHelper;
import app.gesture2.NookGestureDetector;
import app.home2.DefaultTarget;
import app.library.recent.ProductActionHandler;
import app.library.ui.LibraryUtils;
import app.resources4.DimensionIds;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shop.ProductGridAdapter;
import app.shop.ProductSearchResults;
import app.shop.product.InStoreSessionHelper;

import callbacks.Consumer;
import callbacks.Consumers;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.widget.CustomGridLayoutManager;
import com.bn.nook.widget.CustomStaggeredGridLayoutManager;
import com.bn.nook.widget.EpdGridLayoutManager;
import com.bn.nook.widget.EpdRecyclerView;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.app.inbox.MessageLifecycleBroadcastReceiver;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.search.SearchConfig;
import com.lorvoro.lib.search.SearchResultCursor;
import com.lorvoro.lib.search.SearchSource;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.search.ui.SearchResultsAdapterWrapper;
import com.lorvoro.lib.search.ui.SuggestionsProvider;
import com.lorvoro.lib.search.ui.SuggestionsWrapper;
import com.lorvoro.lib.widget.ViewTypeToggle;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.BottomBarLayout;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import style.NookStyle;

import tb.AudiobookPlayerOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results screen built on ShopMainV2Activity. It receives product actions from the grid
 * adapters as a ProductActionListener, and page turns from footerView as an EpdPageInterface. Most
 * views and adapters are null in wishlist mode (fromWishlist), where only the combined fragment is
 * shown.
 */
public class MixedResultsV2Activity extends ShopMainV2Activity implements ProductGridAdapter.ProductActionListener, EpdPageInterface {
    /**
     * Read from the "fromGlobalSearch" intent extra. When true, filterCorpora narrows the sources
     * by resultType, and the e-paper adapter gets a flag that is true only if resultType is also
     * 2.
     */
    private boolean fromGlobalSearch;
    /**
     * Cached product-view width for portrait, with -1 meaning not yet computed.
     * computeProductViewWidth fills it once and never recomputes it afterwards, even if the column
     * count changes. landscapeWidth follows the same rule.
     */
    private int portraitWidth = -1;
    private int landscapeWidth = -1;
    /**
     * From the "result_type_from_global_search" extra, default 0. filterCorpora keeps the library
     * source for 0 and the highlights source for 2, so any other value leaves an empty source list
     * in global-search mode.
     */
    private int resultType;
    private static final String TAG = "MixedResultsV2Activity";
    private EpdSuggestionsRecyclerView suggestionsView;
    private SuggestionsView suggestionsHelper;
    private SuggestionsView annotationSuggestionsHelper;
    private ViewGroup searchLibraryTitle;
    private TextView libraryNoResultView;
    private View fragmentContainer;
    private BottomBarLayout bottomBar;
    private View searchActivityView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives for the whole activity,
     * unlike statusReceiver.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();
    private EpdListFooterView footerView;
    private ViewTypeToggle viewTypeToggle;
    private TextView titleView;
    private String query;
    private SuggestionsProvider suggestionsAdapter;
    /**
     * Cached result of filterCorpora, loaded by the first loadCorpora call. Because filterCorpora
     * returns null when the registry gives null, a null here makes the next loadCorpora call try
     * again.
     */
    private List corpora;
    /**
     * Set by annotationDataObserver: true once a highlights cursor reports at least one row, and
     * false when it reports zero.
     */
    public boolean hasAnnotationResults = false;
    /**
     * Left empty; the current page is read from footerView whenever it is needed.
     */
    @Override
    public void setCurrentPage(int page) {

    }

    /**
     * Left empty; total pages are pushed straight to footerView by the data observers.
     */
    @Override
    public void setTotalPages(int total) {

    }
    /**
     * Fills the width cache for the current orientation only, using LibraryUtils.columnWidth with
     * a gutter that is non-zero only on e-paper. For example, the first call in portrait sets
     * portraitWidth; every later portrait call leaves it alone, whatever numCols is, until the
     * activity is recreated.
     */
    private void computeProductViewWidth(Context context, RecyclerView view, int numCols) {

        int spacing;
        if (EpdUtils.isEnabled()) {
            spacing = getResources().getDimensionPixelSize(DimensionIds.suggestion_gutter_left);
        } else {
            spacing = 0;
        }

        // Both branches need the width still unset (-1) and a matching orientation, so at most one
        // width is computed per call.
        if (portraitWidth < 0 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = LibraryUtils.columnWidth(context, view, numCols, Configuration.ORIENTATION_PORTRAIT,spacing);
            Log.d(TAG, "Portrait mode best pv2 width:" + portraitWidth);
        } else if (landscapeWidth < 0 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = LibraryUtils.columnWidth(context, view, numCols, Configuration.ORIENTATION_LANDSCAPE,spacing);
            Log.d(TAG, "Landscape mode best pv2 width:" + landscapeWidth);
        }
    }

    /**
     * Detaches both suggestion adapters from their data and observers, then drops them.
     * unregisterAdapterDataObserver throws if the observer is null or was never registered, and
     * those exceptions are ignored so teardown always reaches the null assignments.
     */
    private void clearAdapters() {
        if (suggestionsAdapter != null) {
            suggestionsAdapter.setSuggestions(null);
            try {
                ((RecyclerView.Adapter) suggestionsAdapter.getAdapter()).unregisterAdapterDataObserver(mainDataObserver);
            } catch (Exception ignored) {
            }
            suggestionsAdapter = null;
        }

        if (annotationAdapter != null) {
            annotationAdapter.setSuggestions(null);
            try {
                ((RecyclerView.Adapter) annotationAdapter.getAdapter()).unregisterAdapterDataObserver(annotationDataObserver);
            } catch (Exception ignored) {
            }
            annotationAdapter = null;
        }
    }

    /**
     * Opens ResultsV2Activity with a copy of this activity's intent, so the query and mode extras
     * carry over. The "fromWishlist" extra is removed from the copy so the new screen starts
     * outside wishlist mode. The Boolean argument is not read.
     */
    private void openResultsActivity(Boolean aBoolean) {
        Intent intent = new Intent(getIntent());
        intent.setClass(MixedResultsV2Activity.this, ResultsV2Activity.class);
        intent.removeExtra("fromWishlist");
        startActivity(intent);
        // 0 means no enter animation for the new screen, while this one fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Builds the annotation (highlights) list for the non-e-paper layout; it is only called from
     * that branch of registerAnnotationObserver. Because EpdUtils is off there, columns is always
     * forced to 1. computeProductViewWidth must run before pv2Width is read, or the cached width
     * would still be -1 on first use.
     */
    private void setupLegacyAnnotationSearch() {
        final LibraryViewType listViewType = LibraryViewType.LIST;
        int columns = InStoreSessionHelper.getColumnCount(this, listViewType);
        if (!EpdUtils.isEnabled()) {
            columns = 1;
        }
        computeProductViewWidth(this, annotationSuggestionsHelper.getRecyclerView(), columns);
        // Any orientation other than portrait reads landscapeWidth.
        int pv2Width = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)?portraitWidth:landscapeWidth;

        // Uses the shared search data source with the LIST view type and this activity as the
        // product action listener.
        ProductSearchResults results = new ProductSearchResults(this, getSearchConfig().getSearchDataSource(), listViewType, this);
        results.setCoverSize(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, pv2Width);

        // Wrap the adapter for suggestions support.
        annotationAdapter = new SuggestionsWrapper<>(results);
        // Promotes the highlights source, and the next line caps how many promoted entries are
        // shown using the same resource value as the main list.
        annotationAdapter.setPromotion(getSearchConfig().getPromotion(SearchSource.HIGHLIGHTS_ACTIVITY));
        annotationAdapter.setMaxPromoted(getResources().getInteger(IntegerRes.mixed_result_max_group_count));
        ((RecyclerView.Adapter) annotationAdapter.getAdapter()).registerAdapterDataObserver(annotationDataObserver);

        // GRID is passed here, so on the non-e-paper path createLayoutManager returns a
        // CustomGridLayoutManager with the single column computed above.
        annotationSuggestionsHelper.setLayoutManager(createLayoutManager(this, LibraryViewType.GRID, columns));
        annotationSuggestionsHelper.setSuggestionsAdapter(annotationAdapter);
    }

    /**
     * Creates both data observers and then builds the main suggestionsAdapter, so it is also the
     * adapter setup step, despite its name. On e-paper it must run after suggestionsHeight is
     * known, because that height is given to SearchResultsAdapterWrapper. It is therefore called
     * from the layout listener rather than from onCreate. Each call makes a new adapter and new
     * observers. rebuildAdapters calls it again after a configuration change.
     */
    private void registerAnnotationObserver() {
        // Hides the whole annotation section until the observer finds highlight results; on
        // e-paper it stays as laid out.
        if (!EpdUtils.isEnabled()) {
            findViewById(ViewIds.search_annotation_result).setVisibility(View.GONE);
        }
        // Reacts to changes in annotationAdapter. It only acts on the cursor whose source is the
        // highlights activity; cursors from other sources are skipped.
        annotationDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The adapter may already have been dropped by clearAdapters when a late change
                // arrives.
                if (annotationAdapter == null) {
                    return;
                }

                final SearchSuggestions suggestions = annotationAdapter.getSuggestions();

                if (suggestions == null) {
                    Log.w(TAG, "onChanged: null suggestions, do nothing...");
                    return;
                }

                for (SearchResultCursor resultCursor : suggestions.getResultCursors()) {
                    String sourceName = null;
                    // Either getSource or getName may throw; the name then stays null and the
                    // equals check below fails, so that cursor is skipped.
                    try {
                        sourceName = resultCursor.getSource().getName();
                    } catch (Exception ignored) {
                    }
                    if (SearchSource.HIGHLIGHTS_ACTIVITY.equals(sourceName)) {
                        if (resultCursor.getCount() == 0) {
                            hasAnnotationResults = false;
                            Log.d(TAG, resultCursor.getCount() + " Counting Annotation");
                            if (!EpdUtils.isEnabled()) {
                                findViewById(ViewIds.search_annotation_result).setVisibility(View.GONE);
                            }
                        } else {
                            hasAnnotationResults = true;
                            // Hides the "no annotation results" placeholder inside
                            // annotation_activity_view, which only matters when there is at least
                            // one match.
                            findViewById(ViewIds.annotation_activity_view).findViewById(ViewIds.annotation_suggestions_no_result).setVisibility(View.GONE);

                            RecyclerView annotationSuggestionsView = findViewById(ViewIds.annotation_activity_view).findViewById(ViewIds.annotation_suggestions);
                            ViewGroup layout = findViewById(ViewIds.search_annotation_title);

                            TextView titleView = layout.findViewById(ViewIds.title);
                            // The title is built from the match-count text, for example the
                            // annotation match string followed by the count.
                            titleView.setText(annotationResultsText(resultCursor.getCount()));

                            annotationSuggestionsView.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.VISIBLE);
                            if (EpdUtils.isEnabled()) {
                                // On e-paper the fragment container shrinks to half the measured
                                // suggestions height and is centred. For example, a 1000-pixel
                                // suggestions view gives a 500-pixel container.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
                                layoutParams.height = suggestionsHeight / 2;
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                fragmentContainer.setLayoutParams(layoutParams);

                                // Page count for annotation results: 5 matches give (5 + 11) / 8 =
                                // 2 pages, 13 give 24 / 8 = 3, and 1 gives 12 / 8 = 1.
                                int annotationTotalPages = (resultCursor.getCount() + 11) / 8;
                                footerView.setTotalPages(annotationTotalPages);
                            }
                            // Pull-to-refresh is turned off as soon as highlights are found.
                            viewModel.setRefreshEnabled(false);
                            if (!EpdUtils.isEnabled()) {
                                findViewById(ViewIds.search_annotation_result).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        };

        // Reacts to changes in suggestionsAdapter. On e-paper it syncs paging and the combined
        // fragment. Otherwise it switches the library section between its list and a formatted "no
        // results" message.
        mainDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (suggestionsAdapter == null) {
                    return;
                }

                final SearchSuggestions suggestions = suggestionsAdapter.getSuggestions();

                if (suggestions == null) {
                    Log.w(TAG, "onChanged: null suggestions, do nothing...");
                    return;
                }

                // The spinner shown by showProgress stays up until the first non-null suggestions
                // arrive here.
                suggestionProgress.setVisibility(View.GONE);
                if (EpdUtils.isEnabled()) {
                    // findResultCount returns -1 when no library cursor exists yet. In that case
                    // the fragment is not created, so a later change can still create it once the
                    // library count is known.
                    int libraryResultCount = findResultCount(suggestions.getResultCursors());
                    if (libraryResultCount >= 0) {
                        // Both flags get the same value: true only when the library returned at
                        // least one match.
                        showCombinedFragment(libraryResultCount > 0, libraryResultCount > 0);
                    }

                    // This cast holds only on e-paper, where registerAnnotationObserver built a
                    // SearchResultsAdapterWrapper.
                    SearchResultsAdapterWrapper adapterWrapper = (SearchResultsAdapterWrapper) suggestionsAdapter;
                    int curPage = footerView.getPageNumber();
                    int totalPages = adapterWrapper.getPageCount();
                    // Clamps the footer page when results shrink. For example, staying on page 5
                    // when only 3 pages remain moves the footer to page 3. A total of 0 is left
                    // alone here.
                    if (totalPages > 0 && curPage > totalPages) {
                        curPage = totalPages;
                        footerView.setPageNumber(totalPages);
                    }
                    adapterWrapper.scrollToPage(suggestionsView, curPage);
                    // Zero pages is shown as 1 so the footer never displays a total of 0.
                    footerView.setTotalPages(totalPages == 0 ? 1 : totalPages);
                    // The fragment container is shown only on the last page and only while the
                    // wrapper reports annotation results pending. For example, with 3 pages it is
                    // visible on page 3 and hidden on pages 1 and 2.
                    fragmentContainer.setVisibility(adapterWrapper.isAnnotationPending() && footerView.getPageNumber() == totalPages ? View.VISIBLE : View.INVISIBLE);
                } else {

                    // Non-e-paper path: only the library source's cursor changes the layout.
                    for (SearchResultCursor resultCursor : suggestions.getResultCursors()) {
                        String sourceName = null;
                        try {
                            sourceName = resultCursor.getSource().getName();
                        } catch (Exception ignored) {
                        }

                        if (SearchSource.LIBRARY_ACTIVITY.equals(sourceName)) {
                            fragmentContainer.setVisibility(View.VISIBLE);

                            boolean hideLibrarySearch = false;
                            if (resultCursor.getCount() == 0) {
                                // The query is inserted into the no-result resource string; the
                                // spans below depend on where its first newline falls.
                                String noResultText = String.format(getString(StringResources.suggestion_no_result), query);
                                SpannableStringBuilder ssb = new SpannableStringBuilder(noResultText);
                                // Normal weight covers everything before the first newline.
                                ssb.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), 0, noResultText.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // The bold span starts at the first newline and runs for
                                // query.length() + 4 characters, and the normal span covers the
                                // rest. For example, with a 3-character query and the newline at
                                // index 20, bold covers 20 to 27 and normal covers 27 to the end.
                                // The formatted text must contain a newline and be at least that
                                // long, or setSpan throws. A null query is formatted as "null".
                                ssb.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.BOLD), noResultText.indexOf("\n"), noResultText.indexOf("\n") + String.valueOf(query).length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ssb.setSpan(NookStyle.createTypefaceSpan("lato", Typeface.NORMAL), noResultText.indexOf("\n") + String.valueOf(query).length() + 4, noResultText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                libraryNoResultView.setText(ssb);
                                libraryNoResultView.setVisibility(View.VISIBLE);
                                // With no library matches the list and its title are hidden,
                                // leaving only the message.
                                suggestionsHelper.setVisibility(View.GONE);
                                searchLibraryTitle.setVisibility(View.GONE);
                                viewModel.setRefreshEnabled(false);
                                hideLibrarySearch = false;
                            } else {
                                getResources().getInteger(IntegerRes.mixed_result_max_group_count);
                                libraryNoResultView.setVisibility(View.GONE);
                                suggestionsHelper.setVisibility(View.VISIBLE);
                                searchLibraryTitle.setVisibility(View.VISIBLE);
                                // The title shows the library match count, for example the library
                                // match string followed by 12.
                                titleView.setText(libraryResultsText(resultCursor.getCount()));
                                hideLibrarySearch = true;
                                viewModel.setRefreshEnabled(true);
                            }

                            // showCombinedFragment only creates the fragment the first time, so
                            // the flags passed on later changes have no effect once it exists.
                            showCombinedFragment(resultCursor.getCount() > 0, hideLibrarySearch);
                        }
                    }
                }
            }
        };
        // E-paper layout: a paged grid whose rows come from the LIST layout and columns from the
        // GRID layout.
        if (EpdUtils.isEnabled()) {
            final LibraryViewType viewType = LibraryViewType.GRID;
            int columns = LibraryUtils.gridColumns(this, viewType, LibrarySection.ALL, false);
            int rows = LibraryUtils.gridRows(this, LibraryViewType.LIST, LibrarySection.ALL, false);

            // The width must be cached before pv2Width is read on the next line.
            computeProductViewWidth(this, suggestionsHelper.getRecyclerView(), columns);
            int pv2Width = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)?portraitWidth:landscapeWidth;

            // The wrapper receives the measured suggestions height and the filter header height
            // for paging, plus the grid size, cover width and the global-search highlights flag.
            suggestionsAdapter = new SearchResultsAdapterWrapper(this, suggestionsHeight, getResources().getDimensionPixelSize(DimensionIds.filter_header_height), columns, rows, pv2Width, fromGlobalSearch && resultType == 2);

            suggestionsAdapter.setPromotion(getSearchConfig().getPromotion(SearchSource.LIBRARY_ACTIVITY));
            suggestionsAdapter.setMaxPromoted(getResources().getInteger(IntegerRes.mixed_result_max_group_count));
            ((RecyclerView.Adapter) suggestionsAdapter.getAdapter()).registerAdapterDataObserver(mainDataObserver);


            // The product view height lives in the shared SearchConfig and is only written when it
            // differs from the mixed-results dimension.
            int oldHeight = getSearchConfig().getProductViewHeight();
            int newHeight = getResources().getDimensionPixelSize(DimensionIds.mixed_results_product_view_height);
            Log.d(TAG, "setupSearch: old ProductView height = " + oldHeight + ", new ProductView height = " + newHeight);
            if (oldHeight != newHeight) {
                getSearchConfig().setProductViewHeight(newHeight);
            }
            // Order matters: createLayoutManager reads span lookups from suggestionsAdapter, so
            // the wrapper must be assigned first.
            suggestionsHelper.setLayoutManager(createLayoutManager(this, viewType, columns));
            suggestionsHelper.setSuggestionsAdapter(suggestionsAdapter);
        } else {

            // Non-e-paper layout: a plain product adapter wrapped for suggestions, then switched
            // to GRID and followed by the separate annotation list.
            ProductSearchResults productAdapter = new ProductSearchResults(this, getSearchConfig().getSearchDataSource(), this);

            // Wrap the adapter for suggestions support.
            suggestionsAdapter = new SuggestionsWrapper<>(productAdapter);

            suggestionsAdapter.setPromotion(getSearchConfig().getPromotion(SearchSource.LIBRARY_ACTIVITY));
            suggestionsAdapter.setMaxPromoted(getResources().getInteger(IntegerRes.mixed_result_max_group_count));
            ((RecyclerView.Adapter) suggestionsAdapter.getAdapter()).registerAdapterDataObserver(mainDataObserver);

            suggestionsHelper.setSuggestionsAdapter(suggestionsAdapter);

            // Installs the grid layout manager and cover width for the main list; setViewType
            // returns early only on e-paper, which this branch never is.
            setViewType(LibraryViewType.GRID);

            this.setupLegacyAnnotationSearch();
        }

    }

    /**
     * Advances one page past footerView's current page, for example from 2 to 3. The fragment
     * container appears only if the new page is the wrapper's last one and annotation results are
     * pending.
     */
    @Override
    public void goNextPage() {
        int curPage = footerView.getPageNumber() + 1;
        SearchResultsAdapterWrapper adapterWrapper = (SearchResultsAdapterWrapper) suggestionsAdapter;
        adapterWrapper.scrollToPage(suggestionsView, curPage);
        fragmentContainer.setVisibility(adapterWrapper.isAnnotationPending() && curPage == adapterWrapper.getPageCount() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override

    public void goPreviousPage() {
        // Moves back one page. The container is always hidden afterwards, since it is only shown
        // on the last page.
        int curPage = footerView.getPageNumber() - 1;
        SearchResultsAdapterWrapper adapterWrapper = (SearchResultsAdapterWrapper) suggestionsAdapter;
        adapterWrapper.scrollToPage(suggestionsView, curPage);
        fragmentContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Left empty.
     */
    @Override
    public void enterObsaTorMode() {

    }

    @Override
    public void leaveObsaTorMode() {

    }

    /**
     * Returns the list unchanged outside global search. In global search it builds a new list
     * matched by name suffix: resultType 0 keeps sources ending in the library search activity
     * name, 2 keeps those ending in the highlights name, and other values keep none. A null input
     * gives null.
     */
    private List<SearchSource> filterCorpora(List<SearchSource> corpora) {
        if (corpora == null) {
            return null;
        }
        if (!fromGlobalSearch) {
            return corpora;
        }
        List<SearchSource> targetCorpora = new ArrayList<>();
        for (SearchSource source : corpora) {
            if (source.getName().endsWith("com.lorvoro.lib.library.search.SearchLibraryActivity") && resultType == 0) {
                targetCorpora.add(source);
            } else if (source.getName().endsWith(SearchSource.HIGHLIGHTS_ACTIVITY) && resultType == 2) {
                targetCorpora.add(source);
            }
        }
        return targetCorpora;
    }

    @SuppressLint("StringFormatInvalid")
    private SpannableStringBuilder annotationResultsText(int count) {
        String nbmatch = getString(StringResources.annotation_search_results_match) + " ";
        return buildResultTitle(this, nbmatch, count);
    }
    /**
     * Loads and caches the filtered sources on first use. The callback then receives the cached
     * list through Consumers.post with this activity's handler, rather than being called directly.
     */
    private void loadCorpora(Consumer<List<SearchSource>> callback) {
        if (corpora == null) {
            corpora = filterCorpora(getSearchConfig().getCorpusRegistry().getEnabledSources());
        }

        Consumers.post(handler, callback, corpora);
    }
    /**
     * Chooses a layout manager: MOSAIC gives a staggered vertical grid, e-paper gives
     * EpdGridLayoutManager fed by the wrapper's span size and item height functions, and anything
     * else a CustomGridLayoutManager. On e-paper, suggestionsAdapter must already be a
     * SearchResultsAdapterWrapper, or the casts fail.
     */
    private RecyclerView.LayoutManager createLayoutManager(Context context, LibraryViewType viewType, int columns) {
        RecyclerView.LayoutManager layoutManager;

        if (viewType == LibraryViewType.MOSAIC) {
            layoutManager = new CustomStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        } else if (EpdUtils.isEnabled()) {
            layoutManager = new EpdGridLayoutManager(0, columns);
            ((EpdGridLayoutManager) layoutManager).setSpanSizeLookup(((SearchResultsAdapterWrapper) suggestionsAdapter).getSpanSizeLookup());
            ((EpdGridLayoutManager) layoutManager).setItemHeightProvider(((SearchResultsAdapterWrapper) suggestionsAdapter).getItemSpanFunction());
        } else {
            layoutManager = new CustomGridLayoutManager(context, columns);
        }
        return layoutManager;
    }

    /**
     * Returns the row count of the first cursor whose source is the library activity, or -1 if
     * there is none. A cursor whose source or name throws is skipped.
     */
    private static int findResultCount(Iterable<SearchResultCursor> resultCursors) {
        for (SearchResultCursor resultCursor : resultCursors) {
            try {
                String sourceName = resultCursor.getSource().getName();
                if (SearchSource.LIBRARY_ACTIVITY.equals(sourceName)) {
                    return resultCursor.getCount();
                }
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    /**
     * Fetches the SearchConfig for this context on every call instead of holding a field.
     */
    private SearchConfig getSearchConfig() {
        return SearchConfig.getInstance(this);
    }

    @SuppressLint("StringFormatInvalid")
    private SpannableStringBuilder libraryResultsText(int count) {
        String nbmatch = getString(StringResources.library_search_results_match) + " ";
        return buildResultTitle(this, nbmatch, count);
    }

    /**
     * Acts only when the main adapter exists, has no items, and the state came from cache. Then,
     * if the state has a source and the network is reachable, the whole search layout is hidden. A
     * state with only a cursor changes nothing on screen.
     */
    private void handleSearchState(ShopViewModel.ResultState state) {
        if (suggestionsAdapter != null && ((RecyclerView.Adapter) suggestionsAdapter.getAdapter()).getItemCount() == 0 && state.fromCache) {
            if (state.source != null) {
                if (viewModel.isInternetReachable()) {
                    View v = findViewById(ViewIds.search_activity_view_layout);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            } else if (state.cursor != null) {
                int count = state.cursor.getCount();
            }
        }
    }
    /**
     * Forwards the key-down event from the view model to the footer's next-page handling.
     * footerView is null off e-paper, so the check avoids a crash.
     */
    private void onNextPageKey(KeyEvent event) {
        if (footerView != null) {
            footerView.onNextPageKeyEvent(event);
        }
    }

    /**
     * Key-up events from the view model go to the footer's previous-page handling.
     */
    private void onPreviousPageKey(KeyEvent event) {
        if (footerView != null) {
            footerView.onPreviousPageKeyEvent(event);
        }
    }

    private void onViewTypeChanged(LibraryViewType type) {
        setViewType(type);
    }

    private void onSearchStateChanged(ShopViewModel.ResultState state) {
        handleSearchState(state);
    }


    private Dialog createLoadingDialog(BuilderDialogFragment builderDialogFragment) {
        return DialogHelper.createCancelableWorkingDialog(this, null);
    }

    /**
     * Clearing the field lets showLoadingDialog show a new dialog later.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Sends touches on the suggestions list to the gesture detector stored on the view model by
     * setupGestures, which turns flings into page turns.
     */
    private boolean onSuggestionsTouch(View view, MotionEvent event) {
        NookGestureDetector selectedCatalog = viewModel.getSelectedCatalog();
        return selectedCatalog.onTouchEvent(event);
    }

    /**
     * Runs once the sources are loaded, querying them with the current query; the true result is
     * not used by loadCorpora.
     */
    private boolean onCorporaLoaded(List list) {
        updateSuggestions(query, list);
        return true;
    }
    /**
     * Shows a non-cancelable working dialog for a product action, at most one at a time. The
     * product argument is not read.
     */
    public void showLoadingDialog(ProductModel product) {
        if (loadingDialog != null) {
            // Already showing loading dialog.
            return;
        }

        // Show loading dialog.
        final MixedResultsV2Activity activity = this;
        // BuilderDialogFragment builds its dialog through createLoadingDialog, which delegates to
        // DialogHelper.
        loadingDialog = BuilderDialogFragment.create(getSupportFragmentManager(), TAG,
                builderDialogFragment -> activity.createLoadingDialog(builderDialogFragment));
        loadingDialog.setCancelable(false);

        // Force dismiss loading dialog after 5 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
            }
        }, 5000);
    }
    /**
     * Reloads the sources and queries them again, then asks the main adapter to rebind at once. It
     * does nothing in wishlist mode, where the adapter is null.
     */
    public void refreshAdapters() {
        if (suggestionsAdapter != null) {
            reloadSuggestionsData();
            ((RecyclerView.Adapter) suggestionsAdapter.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Restores view model state from the current intent; a null intent is ignored.
     */
    private void handleIntent() {
        if (getIntent() == null) {
            return;
        }
        viewModel.restoreState(this, getIntent());
    }

    /**
     * Rebinds both adapters when the locker cache is refreshed or a download completes, so covers
     * and states match the new data.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (suggestionsAdapter != null) {
                ((RecyclerView.Adapter) suggestionsAdapter.getAdapter()).notifyDataSetChanged();
            }
            if (annotationAdapter != null) {
                ((RecyclerView.Adapter) annotationAdapter.getAdapter()).notifyDataSetChanged();
            }
        }
    }


    private void registerRefreshReceiver() {
        // Two actions are registered through IntentUtils: the locker cache refresh and a finished
        // download.
        IntentFilter view = new IntentFilter();
        view.addAction("com.bn.nook.locker.ean.cache.refreshed");
        view.addAction("com.bn.nook.download.downloaded_ean");
        IntentUtils.registerReceiver(this, refreshReceiver, view);
    }
    /**
     * Switches the main non-e-paper list between view types. It swaps the layout manager, computes
     * the cover width, then updates the inner ProductGridAdapter's filter and cover sizing and
     * rebinds it. On e-paper it returns at once because the paged grid is fixed.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setViewType(LibraryViewType viewType) {
        if (EpdUtils.isEnabled()) {
            return;
        }

        int numColumns = LibraryUtils.gridColumns(this, viewType, LibrarySection.ALL, false);

        suggestionsHelper.setLayoutManager(createLayoutManager(this, viewType, numColumns));
        computeProductViewWidth(this, suggestionsHelper.getRecyclerView(), numColumns);
        int pv2Width = (MixedResultsV2Activity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)?portraitWidth:landscapeWidth;
        // The cast requires the wrapped adapter to be a ProductGridAdapter, as set up by the
        // non-e-paper branch of registerAnnotationObserver.
        ProductGridAdapter adapter = (ProductGridAdapter)this.suggestionsAdapter.getAdapter();
        adapter.setFilter(viewType);

        adapter.setFocusPosition(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, pv2Width);
        adapter.notifyDataSetChanged();
    }

    /**
     * Set up the suggest view.
     */
    private void setupSuggestionsView() {
        // Only called on e-paper; the view is the same one wrapped by suggestionsHelper in
        // onCreate.
        suggestionsView = findViewById(ViewIds.suggestions);
        suggestionsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Waits for the first layout with a non-zero height, then removes itself so it
                // runs once. The height is what the e-paper adapter and annotation layout need, so
                // the adapter is built and the query run only then. In wishlist mode
                // suggestionsHelper is null and nothing is set up.
                suggestionsHeight = view.getHeight();
                if (suggestionsHeight != 0) {
                    view.removeOnLayoutChangeListener(this);
                    if (EpdUtils.isEnabled() && suggestionsHelper != null) {
                        registerAnnotationObserver();
                        reloadSuggestionsData();
                    }
                }
            }
        });
        suggestionsView.setOnTouchListener((view, event) -> MixedResultsV2Activity.this.onSuggestionsTouch(view, event));
        setupGestures();
    }

    private void setupGestures() {
        // Turns flings on the suggestions list into page turns and records single taps while a
        // volume key is held.
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false from onDown leaves the touch sequence for the list itself.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (footerView != null) {
                    if (velocityY < 0) {
                        footerView.onClickNextAction();
                    } else {
                        footerView.onClickPreviousAction();
                    }

                    simulateTap(e2);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isVolumeKeyPressed()) {
                    // Stores the tap in the view model only while a volume key is held.
                    viewModel.setMotionEvent(e);
                }
                return false;
            }
            // Sends a synthetic down then up, 100 ms apart, at the given point, so the list
            // handles it as a tap. Both events come from MotionEvent.obtain and are recycled after
            // dispatch.
            private void simulateTap(MotionEvent position) {
                long now = SystemClock.uptimeMillis();

                MotionEvent downEvent = MotionEvent.obtain(
                        now, now, MotionEvent.ACTION_DOWN, position.getX(), position.getY(), 0);
                suggestionsView.dispatchTouchEvent(downEvent);

                MotionEvent upEvent = MotionEvent.obtain(
                        now + 100, now + 100, MotionEvent.ACTION_UP, position.getX(), position.getY(), 0);
                suggestionsView.dispatchTouchEvent(upEvent);

                downEvent.recycle();
                upEvent.recycle();
            }
        };
        // The detector is kept on the view model, where onSuggestionsTouch reads it back.
        viewModel.setSelectedCatalog(new NookGestureDetector(NookApplication.getContext(), listener));
    }
    /** The combined results show library matches (read by ShopSearchResultsFragment). */
    boolean hasLibrarySearchResult;

    /**
     * Creates the results fragment at most once, keyed by the tag "combinded_fragment". Wishlist
     * mode adds a WishlistSearchV2Fragment to its own container and hides fragment_container and
     * the footer. Otherwise a ShopSearchResultsFragment receives both flags as arguments, and
     * hasLibrarySearchResult records the library flag. commitAllowingStateLoss does not throw when
     * this runs after state has been saved.
     */
    private void showCombinedFragment(boolean annotationResults, boolean libraryResults) {
        if (getSupportFragmentManager().findFragmentByTag("combinded_fragment") == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (fromWishlist) {
                WishlistSearchV2Fragment fragment = new WishlistSearchV2Fragment();
                fragment.setListMode(LibraryViewType.GRID, true);
                ft.add(ViewIds.wishlist_fragment_container, fragment, "combinded_fragment");
                findViewById(ViewIds.fragment_container).setVisibility(View.GONE);
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
            } else {
                Fragment fragment = new ShopSearchResultsFragment();
                hasLibrarySearchResult = libraryResults;
                fragment.setArguments(ShopSearchResultsFragment.createArguments(annotationResults, libraryResults));
                ft.replace(ViewIds.fragment_container, fragment, "combinded_fragment");
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause. Each "action_refresh_status" broadcast
     * schedules refreshAdapters 4 seconds later on the handler.
     */
    final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        private void refresh() {
            refreshAdapters();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handler.postDelayed(() -> refresh(), 4000L);
        }
    };
    /**
     * Created during field setup, so it is bound to the looper of the thread that builds the
     * activity. It runs the delayed dismiss, refresh and dispose tasks.
     */
    private final Handler handler = new Handler();
    /**
     * Stays 0 until the layout listener measures the suggestions view; it is then passed to the
     * e-paper adapter and halved for the fragment container.
     */
    private int suggestionsHeight;
    /**
     * Highlights adapter for the non-e-paper layout; it stays null on e-paper, where annotation
     * results go through the main wrapper.
     */
    private SuggestionsProvider annotationAdapter;
    private RecyclerView.AdapterDataObserver mainDataObserver;
    private RecyclerView.AdapterDataObserver annotationDataObserver;
    private boolean fromWishlist;
    /**
     * From the "search_results" extra, default true. When true, the toolbar is shown and titled
     * with the query, and the "get connected" prompt is suppressed.
     */
    private boolean searchResults;
    private BuilderDialogFragment loadingDialog;
    private View suggestionProgress;
    /**
     * Clears the shared search state and marks it loading before showing the spinner;
     * mainDataObserver hides the spinner when results arrive.
     */
    private void showProgress() {
        getSearchConfig().reset();
        getSearchConfig().setLoading(true);
        suggestionProgress = findViewById(ViewIds.suggestion_progress);
        suggestionProgress.setVisibility(View.VISIBLE);

    }
    /**
     * Shows the bottom bar with Shop selected in wishlist mode and Library otherwise, and hooks
     * the bar to message broadcasts. The Boolean argument is not read.
     */
    private void setupBottomBar(Boolean loggedIn) {
        bottomBar = findViewById(ViewIds.bottom_bar);
        bottomBar.setVisibility(View.VISIBLE);
        if (fromWishlist) {
            bottomBar.setSelected(DefaultTarget.NavTarget.HOMEHUB_SHOP);
        } else {
            bottomBar.setSelected(DefaultTarget.NavTarget.LIBRARY);
        }

        MessageLifecycleBroadcastReceiver.register(this, NookApplication.getContext(), bottomBar);
    }

    private void onWishlistStateChanged(Boolean loggedIn) {
        // When signed in and the library "no results" message is showing, the suggestions list is
        // hidden; otherwise the search layout is made visible if it exists.
        if (searchActivityView != null && loggedIn != null && loggedIn && libraryNoResultView != null && libraryNoResultView.getVisibility() == View.VISIBLE) {
            suggestionsHelper.setVisibility(View.GONE);
        } else if (searchActivityView != null) {
            searchActivityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the spinner, refreshes the source registry, then reloads and queries the sources.
     */
    private void refreshSearch() {
        showProgress();
        getSearchConfig().getCorpusRegistry().update();
        getSearchConfig().getCorpusRegistry().update();
        reloadSuggestionsData();
    }
    /**
     * Runs on configuration change. It empties whichever wrapper type backs the main adapter, then
     * rebuilds the observers and main adapter and queries again. When the annotation adapter also
     * exists, it is cleared too and the rebuild and query run a second time.
     */
    private void rebuildAdapters() {

        if (suggestionsAdapter != null) {
            if (suggestionsAdapter instanceof SuggestionsWrapper) {
                ((SuggestionsWrapper) suggestionsAdapter).clearSuggestions();
            } else if (suggestionsAdapter instanceof SearchResultsAdapterWrapper) {
                ((SearchResultsAdapterWrapper) suggestionsAdapter).clearSuggestions();
            }
            registerAnnotationObserver();
            reloadSuggestionsData();
        }
        if (annotationAdapter != null) {
            ((SuggestionsWrapper)annotationAdapter).clearSuggestions();
            registerAnnotationObserver();
            reloadSuggestionsData();
        }
    }

    /**
     * Refreshes the registry before loading sources. loadCorpora keeps its cached list, so the
     * registry update does not change which sources are queried once corpora is set.
     */
    private void reloadSuggestionsData() {
        getSearchConfig().getCorpusRegistry().update();

        loadCorpora(this::onCorporaLoaded);
    }

    /**
     * Creates and starts a new set for the main adapter on every call. If the adapter is null, or
     * already holds an equal set, the new set is disposed at once. Otherwise the old set is
     * disposed 10 seconds later and the new one installed. A second, separate set is then created
     * and started for the annotation adapter and handled the same way.
     */
    protected void updateSuggestions(String query, List<SearchSource> corporaToQuery) {
        Log.d(TAG, "updateSuggestions: query = " + query + ", corporaToQuery = " + corporaToQuery);
        SearchSuggestions suggestions = getSearchConfig().createSuggestions(query, corporaToQuery);

        Log.d(TAG, "updateSuggestions: Got suggestions = " + suggestions);
        suggestions.start();
        if (suggestionsAdapter != null && ((suggestionsAdapter.getSuggestions() != null && !suggestionsAdapter.getSuggestions().equals(suggestions)) || suggestionsAdapter.getSuggestions() == null)) {
            // Dispose of the previous suggestions after a delay.
            final SearchSuggestions oldSuggestions = suggestionsAdapter.getSuggestions();
            if (oldSuggestions != null) {
                handler.postDelayed(() -> oldSuggestions.dispose(), 10000);
            }

            suggestionsAdapter.setSuggestions(suggestions);
        } else {
            suggestions.dispose();
        }


        SearchSuggestions altSuggestions = getSearchConfig().createSuggestions(query, corporaToQuery);
        altSuggestions.start();
        if (annotationAdapter != null && ((annotationAdapter.getSuggestions() != null && !annotationAdapter.getSuggestions().equals(suggestions)) || annotationAdapter.getSuggestions() == null)) {
            // Dispose of the previous suggestions after a delay.
            final SearchSuggestions oldAltSuggestions = annotationAdapter.getSuggestions();
            if (oldAltSuggestions != null) {
                handler.postDelayed(() -> oldAltSuggestions.dispose(), 10000);
            }

            annotationAdapter.setSuggestions(altSuggestions);
        } else {
            altSuggestions.dispose();
        }
    }

    @Override
    public void onProductAction(boolean isFTUE, boolean inWishlist, int action, ProductModel product) {
        if (!isFTUE) {
            AnalyticsManager.getInstance().pdpData.mShopSection = "LS";
            handleSearchResult(action, product, inWishlist);
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes2.mixed_results_v2;
    }

    @Override
    protected SearchSuggestions getSuggestions() {
        return suggestionsAdapter.getSuggestions();
    }

    @Override
    protected void onContentCreated(Bundle savedInstanceState) {
        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, false);

    }

    @Override
    protected void applyLoginState(boolean loggedIn) {

    }

    @Override
    protected void onProductSelected(ProductModel product) {
        StackResultsActivity.pendingProduct = product;
        Intent intent = new Intent(this, StackResultsActivity.class);
        startActivity(intent);
    }

    @Override
    protected boolean shouldShowGetConnected() {
        return !searchResults;
    }

    @Override
    public ProductActionHandler getCart() {
        return getLibraryActions();
    }

    /**
     * Rebuilds the adapters and reattaches the bottom bar before calling super. The cached column
     * widths for the new orientation are computed on first use.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        rebuildAdapters();
        reattachBottomBar(bottomBar);
        AudiobookPlayerOverlay.Companion.onActivityLayout(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchActivityView = findViewById(ViewIds.search_activity_view);

        // The query may be null; it is logged to the crash breadcrumb as "Search for: null" in
        // that case.
        query = getIntent().getStringExtra("user_query");
        CrashTracker.leaveBreadcrumb("Search for: " + query);

        registerRefreshReceiver();

        fromWishlist = getIntent().getBooleanExtra("fromWishlist", false);
        fromGlobalSearch = getIntent().getBooleanExtra("fromGlobalSearch", false);
        resultType = getIntent().getIntExtra("result_type_from_global_search", 0);
        searchResults = getIntent().getBooleanExtra("search_results", true);
        if (searchResults) {
            View toolbar = findViewById(ViewIds.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "ActionBar's title text clicked.");
                        // A tap on the toolbar starts searchFromIntent with false.
                        searchFromIntent(false);
                    }
                });
            }
            // A null or empty query leaves the existing title.
            if (!TextUtils.isEmpty(query)) {
                setTitle(query);
            }
        }
        if (EpdUtils.isEnabled()) {
            footerView = findViewById(ViewIds.list_footer_view);
            footerView.setPageInterface(this);
            // Key-down events page forward and key-up events page back through the footer.
            viewModel.getKeyDown().observe(this, (event) -> onNextPageKey(event));
            viewModel.getKeyUp().observe(this, (event) -> onPreviousPageKey(event));
        }
        viewModel.getPageRequested().observe(this, (value) -> openResultsActivity(value));
        viewModel.getFilterChanged().observe(this, (value) -> onWishlistStateChanged(value));

        searchLibraryTitle = findViewById(ViewIds.search_library_title);
        if (searchLibraryTitle != null) {
            titleView = searchLibraryTitle.findViewById(ViewIds.title);
            viewTypeToggle = searchLibraryTitle.findViewById(ViewIds.view_type_toggle);
            viewTypeToggle.setVisibility(View.VISIBLE);
        }

        if (!fromWishlist) {
            if (viewTypeToggle != null) {
                viewTypeToggle.setType(LibraryViewType.GRID);
                viewTypeToggle.setOnViewTypeChangeListener((type) -> onViewTypeChanged(type));
            }

            if (EpdUtils.isEnabled()) {
                // On e-paper the footer starts at page 1 of 1 and is attached to the list when it
                // is an EpdRecyclerView. Off e-paper, separate helpers wrap the main and
                // annotation lists.
                suggestionsHelper = new SuggestionsView((EpdSuggestionsRecyclerView) findViewById(ViewIds.suggestions));
                footerView.setPageNumber(1);
                footerView.setTotalPages(1);
                if (suggestionsHelper.getRecyclerView() instanceof EpdRecyclerView) {
                    ((EpdRecyclerView) suggestionsHelper.getRecyclerView()).setFooterView(footerView);
                }

            } else {
                suggestionsHelper = new SuggestionsView((SuggestionsRecyclerView) findViewById(ViewIds.suggestions));
                annotationSuggestionsHelper = new SuggestionsView((SuggestionsRecyclerView) findViewById(ViewIds.annotation_suggestions));
            }
            suggestionsHelper.setNestedScrollingEnabled(false);

            if (annotationSuggestionsHelper != null) {
                annotationSuggestionsHelper.setNestedScrollingEnabled(false);

            }

            libraryNoResultView = findViewById(ViewIds.library_no_result);
            fragmentContainer = findViewById(ViewIds.fragment_container);
            fragmentContainer.setVisibility(View.INVISIBLE);

            // On first creation suggestionsHeight is still 0, so on e-paper registration waits for
            // the layout listener set up below; off e-paper it runs now.
            if (!EpdUtils.isEnabled() || suggestionsHeight > 0) {
                registerAnnotationObserver();
            }

            // Observe result state
            viewModel.getResultState().observe(this, value -> onSearchStateChanged(value));
        } else {
            if (searchLibraryTitle != null) {
                searchLibraryTitle.setVisibility(View.GONE);
            }
            // Wishlist mode shows the combined fragment at once with both flags false, and builds
            // the bottom bar each time the signed-in state is emitted.
            showCombinedFragment(false, false);
            viewModel.getSignedInState().observe(this, (value) -> setupBottomBar(value));
        }

        // Runs in both modes on e-paper. In wishlist mode suggestionsHelper is null, so its layout
        // listener builds no adapter.
        if (EpdUtils.isEnabled()) {
            setupSuggestionsView();
        }

        setupBottomBar(true);

        // In multi-window mode, every mode, size or zone change reattaches the bottom bar. Mode
        // and size changes also report the current orientation and view size.
        this.addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {

            @Override
            public void onModeChanged(boolean inMultiWindow) {
                reattachBottomBar(bottomBar);
                CommonLaunchUtils.reportOrientationScreenSize(MixedResultsV2Activity.this, (MixedResultsV2Activity.this).getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());
            }

            @Override
            public void onSizeChanged(Rect rect) {
                reattachBottomBar(bottomBar);
                CommonLaunchUtils.reportOrientationScreenSize(MixedResultsV2Activity.this, (MixedResultsV2Activity.this).getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());
            }

            @Override
            public void onZoneChanged(int newZoneType) {
                reattachBottomBar(bottomBar);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProductUtils.clearProductDataCache();

        if (suggestionsHelper != null) {
            suggestionsHelper.setAdapter(null);
            suggestionsHelper.setSuggestionsAdapter(null);
        }

        if (annotationSuggestionsHelper != null) {
            annotationSuggestionsHelper.setAdapter(null);
            annotationSuggestionsHelper.setSuggestionsAdapter(null);
        }

        clearAdapters();
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.setResult(RESULT_OK);
            finish();
            AnalyticsManager.getSearchData().mAction = "All Types";
            CommonLaunchUtils.disableActivityAnimation(this);
            return true;
        } else if (id == ViewIds.action_search) {
            if (fromWishlist) {
                item.setTitle("SearchWishlist");
            }
            AnalyticsManager.getSearchData().mAction = "Newspapers";
        } else if (id == ViewIds.action_clear) {
            if (fromWishlist) {
                searchWithQuery("", 2);
            } else {
                searchWithQuery("", 3);
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; a refresh already scheduled on the handler can
        // still run after this.
        unregisterReceiver(statusReceiver);

        // Call super class.
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // These three items are always removed; toolbar styling waits until the view model is
        // ready.
        menu.removeItem(ViewIds.clear_browse_history);
        menu.removeItem(ViewIds.action_wishlists);
        menu.removeItem(ViewIds.action_refresh);

        if (!viewModel.isReady()) {
            return super.onPrepareOptionsMenu(menu);
        }

        styleToolbar();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        viewModel.handleIntent(this, getIntent());

        String type = getIntent().getStringExtra("user_query");
        if (searchResults) {
            setTitle(type);
        }

        refreshAdapters();

        IntentFilter statusFilter = new IntentFilter("action_refresh_status");
        IntentUtils.registerReceiver(this, statusReceiver, statusFilter);
        if (!fromWishlist) {
            refreshSearch();
        }
    }

    @Override
    protected void continuePurchase() {
        viewModel.applyCloudState(getCloudRequestService());
        handleIntent();
        invalidateOptionsMenu();
    }

    @Override
    protected void onBeforeRefresh() {
        refreshAdapters();
    }
}
