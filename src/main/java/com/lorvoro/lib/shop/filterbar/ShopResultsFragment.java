/*
 * Shows shop results from a ShopViewModel shared through the activity in a RecyclerView, as a
 * list, grid or other view type, and on EPD devices splits them into fixed-size pages driven by a
 * footer. observeViewModel subscribes to the view model's LiveData, and each result state passes
 * through handleViewState and handleLoadResult into updateAdapter. updateAdapter creates the
 * adapter or swaps its cursor, then calls refreshLayout, whose rebuild path (applyLayoutConfig)
 * picks a column count, asks the subclass for a layout manager and attaches the adapter. Scroll
 * callbacks track visible positions, update the page number and call loadMoreIfNeeded, whose
 * loading and awaitingNextPage flags are cleared when the next successful state is handled.
 * Subclasses supply the data requests, the loading and empty views and the layout manager; views
 * come from onCreateView before onActivityCreated subscribes, and onDestroyView drops every view
 * reference.
 */
package com.lorvoro.lib.shop.filterbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.views.CharFastScrollBar;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.CustomGridLayoutManager;
import com.bn.nook.widget.CustomLinearLayoutManager;
import com.bn.nook.widget.CustomStaggeredGridLayoutManager;
import com.bn.nook.widget.EpdRecyclerView;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.profiles.ProfileV5Activity;
import com.lorvoro.app.profiles.ProfileV5SinglePaneActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.widget.FilterBarView;
import com.lorvoro.lib.widget.GridSpacingDecoration;
import com.lorvoro.lib.widget.ListItemDecoration;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.usage.AnalyticsManager;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import app.shop.ResultsCursorAdapter;
import app.shop.ShopResultsCursorAdapter;
import app.shop.product.InStoreSessionHelper;
import tracking.ProductClickData;
import app.library.ui.LibraryUtils;
import app.library.recent.ProductActionHandler;
import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;
import app.display.PageKeyListener;
import app.resources4.BooleanRes;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base fragment for shop result lists: loads result cursors from {@link ShopViewModel} and lays
 * them out as list or grid, with page based navigation on EPD devices.
 */
abstract public class ShopResultsFragment extends Fragment implements ShopResultsCursorAdapter.ShopListener, PageKeyListener, EmptyStateView.EmptyStateClickListener, CharFastScrollBar.CharScrollListener {
    /**
     * Log tag for every Log call in this class.
     */
    private final String tag = "ResultV2Fragment";
    // number of remaining items before loading the next page
    private final int prefetchThreshold = 10;
    private final int maxSearchResults = 1000;

    /**
     * Raw map from a key string, whose first character the fast scroll bar shows, to the Integer
     * adapter position it scrolls to. Only applyLayoutConfig fills it, in wishlist mode with sort
     * index 5 to 8; otherwise it keeps its last value or stays null.
     */
    private Map charIndexMap;
    // cached measurements
    private int portraitWidth = -1, landscapeWidth = -1;
    /**
     * handleTouch starts a release animation on this view when it is a ProductView2; both teardown
     * methods clear it.
     */
    private View pressedView;
    /**
     * Created lazily by the top frame's layout listener; onDestroy removes its pending callbacks
     * and drops it.
     */
    private Handler handler;
    /**
     * Highest adapter position seen on screen, written by updateVisibleItems. isNearEnd and the
     * EPD page number read it.
     */
    private int lastVisiblePosition;
    // last first-visible position, used to detect the scroll direction
    private int previousPosition;
    // used to control static or scrolling filter bars
    private boolean staticFilterBar;
    // for title update in activity
    private int titleResId;

    // search source type reported by ResultsV2Activity
    protected int resultSource;
    // the results page view model
    protected ShopViewModel viewModel;
    protected View rootView;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected ShopResultsCursorAdapter adapter;
    protected TextView resultCountView;
    protected RelativeLayout resultsView;
    protected TextView headerView;
    protected FilterBarView filterBar;
    protected ShopFilterPresenter filterController;
    /**
     * Height of the top frame in pixels, 0 until the layout listener in onCreateView reads a
     * nonzero value. On EPD the layout is not built before then, because applyColumnCount divides
     * this height into page rows.
     */
    protected int contentHeight;
    // number of items per page in EPD mode
    protected int pageSize;
    // ui state
    protected EmptyStateView emptyStateView;
    protected FrameLayout topFrame;
    /**
     * EPD page footer with page number and page buttons; when EPD is off, onCreateView hides it
     * and disables its buttons.
     */
    private EpdListFooterView footerView;
    // initial view mode for the results list
    protected LibraryViewType displayMode;
    protected Button moreButton;
    protected View progressView;
    protected boolean wideLayout;
    protected boolean hasMixResult;
    protected boolean wideScreen;
    /**
     * True from loadMoreIfNeeded until the next result state is handled or an error is processed,
     * so a second load is not started while one is pending.
     */
    private boolean loading = false;
    protected boolean skipEmptyState = false;
    /**
     * When true, showEmptyDescription hides the empty state view instead of filling it.
     */
    protected boolean hideEmptyState = false;
    // set when the next page was requested because the list is near its end
    private boolean awaitingNextPage;
    /**
     * Lets handleError call retryLoad only once, for an offline error that arrives before any
     * adapter exists.
     */
    private boolean errorRetried = false;
    private CharFastScrollBar charScrollBar;

    /**
     * Reads the adapter position of the first attached child. Any exception, such as from a null
     * layout manager or an empty view group, gives 0, so callers then scroll to the top.
     */
    private int getFirstVisibleItemPosition() {
        try {
            return layoutManager.getPosition(
                    layoutManager.getChildAt(0));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * The first call builds the adapter with this cursor and a load callback, then rebuilds the
     * layout so applyLayoutConfig can attach it. Later calls keep the same adapter, update its
     * style, data source and filter, swap in the new cursor, and pick refreshLayout arguments from
     * the paging and stale flags. Both paths finish by updating the EAN filter and the footer.
     */
    private void updateAdapter(Cursor cursor) {
        if (adapter == null) {
            adapter = new ShopResultsCursorAdapter(NookApplication.getContext(), cursor, viewModel.getViewType().getValue(), this.viewModel.isEmpty(), viewModel.getCurrentQuery(), this);
            adapter.setViewStyleByName(viewModel.getFilterName(), viewModel.isWishlistMode());
            adapter.setListener(new ResultsCursorAdapter.ResultsCallback() {
                @Override
                public void onResultsLoaded(int count) {
                    // Index is applied from the loaded count only while the model reports fewer
                    // than 30 results.
                    if (viewModel.getResultCount() < 30) {
                        viewModel.applyIndex(count);
                    }
                    if (recyclerView != null) {
                        // Stale results start again from the top, and on EPD from page 1.
                        if (viewModel.isResultsStale()) {
                            recyclerView.scrollToPosition(0);
                            if (EpdUtils.isEnabled()) {
                                footerView.setPageNumber(1);
                            }
                        } else if (EpdUtils.isEnabled()) {
                            if (layoutManager != null) {
                                int size = adapter.getItemCount();
                                if (size == 0) {
                                    return;
                                }
                                // Keeps the current page unless it now lies past the data, and
                                // then steps back one page. Example with pageSize 8 on page 3:
                                // with 16 items, 8 * 2 >= 16, so the page becomes 2 and the list
                                // scrolls to 2 * 8 - 1 = 15; with 30 items it stays on page 3 and
                                // scrolls to 23.
                                int pageNumber = footerView.getPageNumber();
                                int newPageNumber = pageNumber - 1;

                                if (pageSize * newPageNumber >= size) {
                                    pageNumber = newPageNumber;
                                    footerView.setPageNumber(pageNumber);
                                }
                                recyclerView.scrollToPosition(Math.max(pageNumber * pageSize - 1, 0));
                            }
                        }
                    }
                }

                @Override
                public void onResultsCleared() {
                }
            });
            // A new adapter is only attached by the layout rebuild, so resetLayout must be true
            // here.
            refreshLayout(false, true);
        } else {
            adapter.setViewStyleByName(viewModel.getFilterName(), viewModel.isWishlistMode());
            adapter.setDataSource(viewModel.getCurrentQuery());
            // Layout stays frozen while the filter and cursor change; refreshLayout unfreezes it
            // as its first step.
            recyclerView.setLayoutFrozen(true);
            adapter.setFilter(viewModel.getViewType().getValue());
            adapter.swapCursor(cursor);
            // While a next page is loading, layout and scroll position are left as they are. Fresh
            // results keep the scroll position. Stale results on EPD keep the position and rebuild
            // only in wishlist mode; stale results elsewhere get a full rebuild without restoring
            // position.
            if (awaitingNextPage) {
                refreshLayout(false, false);
            } else {
                if (!viewModel.isResultsStale()) {
                    refreshLayout(true, false);
                } else {
                    if (EpdUtils.isEnabled()) {
                        refreshLayout(true, viewModel.isWishlistMode());
                    } else {
                        refreshLayout(false, true);
                    }
                }
            }
        }
        // Suggestion names feed the adapter's EAN filter except in wishlist mode.
        if (!viewModel.isWishlistMode()) {
            adapter.setEanFilter(viewModel.getSuggestionNames());
        }

        // Footer shows only when the model has a positive result count, is not empty and the
        // subclass reports more pages.
        adapter.setFooter(viewModel.getResultCount() > 0 && !viewModel.isEmpty() && hasMorePages(), viewModel.getFooterText(), viewModel.hasFilters());
    }

    abstract void showLoadingState();

    /**
     * Does nothing until the view model is ready; on EPD the footer's page totals are refreshed
     * after the subclass requests the next page.
     */
    private void handlePaginationState() {
        if (viewModel.isReady()) {
            requestNextPage();
            if (EpdUtils.isEnabled()) {
                updatePagination();
            }
        }
    }

    /**
     * Returns the largest entry, or 0 for an empty array. Example: {3, 7, 5} gives 7 and {-1, -1}
     * gives -1, since the first entry seeds the maximum.
     */
    private int getMaxValue(int[] numbers) {
        int maxValue = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (i == 0) {
                maxValue = numbers[i];
            } else if (numbers[i] > maxValue) {
                maxValue = numbers[i];
            }
        }
        return maxValue;
    }

    /**
     * Updates lastVisiblePosition from the current layout manager and passes the first visible
     * position to the scroll direction check. A staggered grid reports one position per span, so
     * the smallest first and largest last are used. A linear manager only updates the last
     * position, so the first stays -1 and the direction check skips; any other manager leaves both
     * unchanged.
     */
    private void updateVisibleItems() {
        int firstVisibleItem = -1;
        if (layoutManager instanceof CustomStaggeredGridLayoutManager) {
            int[] intLocations = ((CustomStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            for (int number : intLocations) {
                if (firstVisibleItem == -1 || firstVisibleItem > number) {
                    firstVisibleItem = number;
                }
            }
            intLocations = ((CustomStaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisiblePosition = getMaxValue(intLocations);
        } else if (layoutManager instanceof CustomGridLayoutManager) {
            firstVisibleItem = ((CustomGridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisiblePosition = ((CustomGridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            if (layoutManager instanceof CustomLinearLayoutManager) {
                lastVisiblePosition = ((CustomLinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        // Analytics keeps the furthest position reached, never a lower one.
        if (lastVisiblePosition >= AnalyticsManager.getSearchData().mResultDisplayedCount) {
            AnalyticsManager.getSearchData().mResultDisplayedCount = lastVisiblePosition;
        }
        // Filter bar direction tracking runs only for a valid query or wishlist mode.
        if (viewModel.hasValidQuery() || viewModel.isWishlistMode()) {
            updateScrollDirection(firstVisibleItem);
        }
    }

    /**
     * Detaches the adapter and all child views, then rebuilds the layout on a later pass of the UI
     * thread through reloadResults. Runs on configuration changes and multi-window changes so
     * column count and item width are computed again. If the adapter is null at that point, the
     * rebuild is skipped and the list stays detached.
     */
    private void resetAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (layoutManager != null) {
            layoutManager.removeAllViews();
        }
        recyclerView.setAdapter(null);
        recyclerView.removeAllViewsInLayout();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                reloadResults();
            }
        });
        // Filter bar is laid out again and put back in its wishlist state after the reset.
        if (filterBar != null) {
            filterBar.updateOnLayout();
            filterBar.setWishlist(true);
        }
    }

    /**
     * Example with 40 items: true once the last visible position exceeds 30. With fewer than 10
     * items the bound is negative, so any position of 0 or more counts as near the end.
     */
    private boolean isNearEnd() {
        return lastVisiblePosition > (adapter.getItemCount() - prefetchThreshold);
    }

    private boolean handleTouch(View view, MotionEvent event) {
        int action = event.getAction();

        // Masking drops the pointer index bits, so a multi-touch up or cancel is matched as well.
        int command = action & MotionEvent.ACTION_MASK;
        if ((command == MotionEvent.ACTION_UP) || (command == MotionEvent.ACTION_CANCEL)) {
            if (pressedView != null && pressedView instanceof ProductView2) {
                ((ProductView2) pressedView).startReleaseAnimation();
            }
        }
        // Consumes the event only when a selected catalog exists and handles it; otherwise
        // RecyclerView processes the touch as usual.
        return viewModel.getSelectedCatalog() != null && viewModel.getSelectedCatalog().onTouchEvent(event);
    }


    private void reloadResults() {
        refreshLayout(false, true);
    }

    /**
     * Handles a new result state from the view model
     *
     * @param state data provided by the view model
     */
    private void handleViewState(ShopViewModel.ResultState state) {
        // Results are handled only once the view model is ready, but the subclass hook runs for
        // every state.
        if (viewModel.isReady()) {
            handleLoadResult(state);
        }
        onResultStateChanged();
    }

    /** Called after each new result state has been handled. */
    protected void onResultStateChanged() {
    }

    /**
     * The Boolean argument is ignored. Without an adapter the subclass loading view is shown; with
     * one, only the footer is turned off before new data is requested.
     */
    private void onSearchChanged(Boolean reset) {
        if (adapter == null) {
            showLoadingState();
        } else {
            adapter.setFooter(false, null, false);
        }
        if (viewModel.isReady()) {
            requestInitialData();
        }
    }

    private void onDataRefresh(Boolean aBoolean) {
        notifyDataChanged();
    }

    private void onAdapterRefresh(Boolean aBoolean) {
        notifyAdapterChanged();
    }

    /**
     * Page keys observed from the view model are dropped when the footer is gone, such as after
     * onDestroyView.
     */
    private void forwardNextPageKey(KeyEvent keyEvent) {
        if (footerView != null) {
            footerView.onNextPageKeyEvent(keyEvent);
        }
    }

    private void forwardPreviousPageKey(KeyEvent keyEvent) {
        if (footerView != null) {
            footerView.onPreviousPageKeyEvent(keyEvent);
        }
    }

    /**
     * Requests the next page when the view model asks for it
     *
     * @param aBoolean true if requests api to load more (or the next page depending on pagination)
     */
    private void onPaginationRequest(Boolean aBoolean) {
        // Null-safe unboxing: a null or false value does nothing.
        if (aBoolean != null && aBoolean) {
            handlePaginationState();
        }
    }

    /**
     * Opens the item under a motion event forwarded by the view model
     *
     * @param motionEvent the current Motion Event, may be null
     */
    private void openTappedItem(MotionEvent motionEvent) {
        if (motionEvent != null) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Finds the list row under the event's coordinates; a touch between rows gives a null
            // child and nothing opens.
            View child = recyclerView.findChildViewUnder(x, y);
            Object tag = child != null ? child.getTag() : null;
            // The adapter tags each product row with its ProductViewState, and the item is opened
            // by the position stored there.
            if (tag instanceof ResultsCursorAdapter.ProductViewState && (adapter.getItemCount() > 0)) {
                ResultsCursorAdapter.ProductViewState data = ((ResultsCursorAdapter.ProductViewState) tag);
                viewModel.openItem(NookApplication.getContext(), data.position);
            }
        }
    }

    /**
     * Changes the current layout mode if data is already present.  This reloads data if it exists
     */
    private void onViewModeChanged(LibraryViewType viewType) {
        // The filter presenter learns the new mode even while there is no data; reload and rebuild
        // run only when items exist.
        if (filterController != null) {
            filterController.setViewType(viewType);
        }
        if (adapter != null && adapter.getItemCount() > 0) {
            reloadFromModel();
            refreshLayout(true, true);
        }
    }

    private void onWishlistChanged(Boolean aBoolean) {
        // Only in source mode 3, an explicit false clears the list by swapping in a null cursor.
        if (viewModel.getSourceMode() == 3) {
            if (aBoolean != null && !aBoolean && adapter != null) {
                adapter.swapCursor(null);
            }
        }
    }

    /**************************************************************************************
     * UI Handlers
     **************************************************************************************/
    private void onMoreClicked(View view) {
        // Same request as onShowMore; the view model decides how to load the next page.
        viewModel.notifyPageRequested();
    }

    private void onWishlistRemoved(ShopViewModel.Flag flag) {
        // Toast appears only for a flag that arrives enabled.
        if (flag.enabled) {
            Toast.makeText(getActivity(), StringResources.wishlist_removed_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs 5 seconds after one of the two error codes handleLoadResult waits on. With a network
     * the view model refreshes; without one, the count and progress views are hidden, the loading
     * flag is cleared and the error goes through handleError.
     */
    private void handleErrorRetry(final ShopViewModel.ResultState state) {
        if (NookSystemUtils.isNetworkConnected()) {
            viewModel.refreshResults();
        } else {
            if (resultCountView != null) {
                resultCountView.setVisibility(View.GONE);
            }
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            loading = false;
            handleError(state.source);
        }
    }

    /**
     * Turns the adapter's "has more" footer off first, even when the status is SUCCESS, which then
     * returns without logging or a dialog.
     */
    private void showProcessError(FailureResult error, boolean showDialog) {
        if (adapter != null) {
            adapter.setHasMore(false);
        }
        if (error.getExecutorStatus() == CloudRequestExecutor.ExecutorResultCode.SUCCESS) {
            return;
        }
        Log.i(tag, "SMA processError = " + error + " showDialog=" + showDialog);
        if (showDialog) {
            LaunchUtils.showErrorDialog(getContext(), getString(StringResources.title_e_generic), error.getErrorDetail(), 0, error.getErrorCode(), error.toString());
        }
    }

    /**
     * Rebuilds from the last state the view model holds; does nothing before the first state
     * arrives.
     */
    private void reloadFromModel() {
        ShopViewModel.ResultState state = viewModel.getResultState().getValue();
        if (state != null) {
            updateAdapter(state.cursor);
        }
    }

    private void rebuildLayoutIfReady() {
        // Needs an adapter to attach, and on EPD also a measured content height, because paging
        // divides that height into rows.
        if (adapter != null && (!EpdUtils.isEnabled() || contentHeight > 0)) {
            applyLayoutConfig();
        }
    }

    /**
     * List mode adds one decoration only when none is present, so repeated list layouts never
     * stack spacing; EPD uses list spacing and other devices grid spacing. Every other view type
     * removes all decorations.
     */
    private void updateItemDecoration(final LibraryViewType viewType, int colCount) {
        if (viewType == LibraryViewType.LIST) {
            if (recyclerView.getItemDecorationCount() > 0) {
                return;
            }

            if (EpdUtils.isEnabled()) {
                recyclerView.addItemDecoration(new ListItemDecoration(colCount, 0, 0));
            } else {
                recyclerView.addItemDecoration(new GridSpacingDecoration(colCount, 0, 0));
            }

        } else {
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
        }

    }

    private void applyLayoutConfig() {
        int bestColCount;
        LibraryViewType viewType = viewModel.getViewType().getValue();
        // On a wide layout and wide screen, grid-like modes use 4 columns in landscape and 2 in
        // portrait; the list case below uses 2 and 1.
        if (wideLayout && wideScreen && (viewType == LibraryViewType.GRID || viewType == LibraryViewType.HORIZONTAL_LIST || viewType == LibraryViewType.MOSAIC)) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            bestColCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
        } else if (wideLayout && wideScreen && viewType == LibraryViewType.LIST) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            bestColCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        } else {
            // All other cases take the column count from the in-store session helper for this view
            // type.
            bestColCount = InStoreSessionHelper.getColumnCount(getActivity(), viewType);
        }
        measureItemWidth(getActivity(), recyclerView, bestColCount);
        // Any orientation other than portrait uses the landscape width; measureItemWidth sets
        // nothing for an undefined orientation, so a never-measured landscape width stays -1.
        int width = getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? portraitWidth : landscapeWidth;
        adapter.setFocusPosition(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, width);

        if (EpdUtils.isEnabled()) {
            applyColumnCount(bestColCount);
            // After paging is recomputed the footer restarts at page 1, since the page size may
            // have changed.
            footerView.setPageNumber(1);
        }
        // Map from section character to adapter position, used by the fast scroll bar.
        if (viewModel.isWishlistMode() && (viewModel.getSortIndex() >= 5 && viewModel.getSortIndex() <= 8)) {
            // Section index for the current sort, read by charAt and onPositionSelected.
            charIndexMap = adapter.getSectionIndex(viewModel.getSortIndex());
            if (charScrollBar != null) {
                // The scroll bar is told whether the grid is in use, both for its listener and for
                // its refresh.
                charScrollBar.setListener(this, (viewModel.getViewType().getValue() == LibraryViewType.GRID));
                charScrollBar.refresh(viewModel.getViewType().getValue() == LibraryViewType.GRID);
            }
        } else {
            if (charScrollBar != null) {
                charScrollBar.setVisibility(View.GONE);
            }
        }
        recyclerView.setAnimationCacheEnabled(false);
        // A new layout manager is built on every rebuild. Decorations are updated before it is set
        // and the adapter is attached after, and only then does the subclass hook run.
        layoutManager = createLayoutManager(bestColCount);
        updateItemDecoration(viewType, bestColCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        onLayoutReady();
        recyclerView.setClipChildren(true);
    }

    /**
     * Without an adapter, the first offline error calls retryLoad once and returns. Otherwise the
     * no-internet empty state is shown; an offline error after that retry stops there without a
     * dialog, while an online one clears the selection. With an adapter, paging stops and an
     * offline, empty list shows the loading and error states. Both paths that do not return end
     * with the error dialog.
     */
    private void handleError(FailureResult error) {
        if (adapter == null) {
            Log.d(tag, "onError with NULL adapter");
            if (!viewModel.isInternetReachable() && !errorRetried) {
                errorRetried = true;
                retryLoad();
                return;
            }
            updateEmptyState(true, false, true);
            if (!viewModel.isInternetReachable() && errorRetried) {
                return;
            }
            viewModel.clearSelection();
        } else {
            adapter.setHasMore(false);
            if (!viewModel.isInternetReachable() && adapter.getItemCount() == 0) {
                showLoadingState();
                updateEmptyState(true, false, true);
            }
        }
        showProcessError(error, true);
    }

    private void updateEmptyState(final boolean enabled, boolean finished, boolean internetError) {
        // After onDestroyView the root view is null and nothing is shown.
        if (rootView == null) {
            return;
        }
        int visibility = enabled ? View.VISIBLE : View.GONE;
        // Only a finished load in source mode 3 uses the separate no-result view; every other case
        // hides it and toggles the shared empty state view.
        if (finished && viewModel != null && viewModel.getSourceMode() == 3) {
            rootView.findViewById(ViewIds.recently_no_result).setVisibility(visibility);
        } else {
            rootView.findViewById(ViewIds.recently_no_result).setVisibility(View.GONE);
            emptyStateView.setVisibility(visibility);
        }
        // Category choice: a finished load shows the empty description, an internet error shows
        // no-internet, anything else the general error. This also runs in the source mode 3 case,
        // where the shared view's visibility was left as it was.
        if (enabled) {
            if (finished) {
                showEmptyDescription();
            } else if (internetError) {
                showNoInternet();
            } else {
                showGeneralError();
            }
        }
    }

    private void showNoInternet() {
        emptyStateView.setCategory(EmptyStateView.EmptyStateType.NO_INTERNET);
    }

    /**
     * Computes the item width for the current orientation from the provided column count and
     * caches it
     *
     * @param context   current application or activity context
     * @param entryView the view to be used as an example in sizing
     * @param colCount  the number of columns
     */
    private void measureItemWidth(Context context, RecyclerView entryView, int colCount) {
        // Header offset comes from the subclass hook; the widths are cached per orientation in
        // portraitWidth and landscapeWidth.
        int headerOffset = getHeaderOffset();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = LibraryUtils.columnWidth(context, entryView, colCount, 1, headerOffset);
            Log.d(tag, "Portrait mode best pv2 width:" + portraitWidth);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = LibraryUtils.columnWidth(context, entryView, colCount, 2, headerOffset);
            Log.d(tag, "Landscape mode best pv2 width:" + landscapeWidth);
        }
    }

    /**
     * Default of 0 means no header space is taken from the column width.
     */
    protected int getHeaderOffset() {
        return 0;
    }

    /**
     * Request Options menu load as an async function
     *
     * @param activity the activity associated with this fragment
     */
    private void loadOptionsMenuState(final Activity activity) {
        // The browse history query runs off the main thread. onPostExecute runs on the main
        // thread, stores the result in the view model and invalidates the options menu so it is
        // rebuilt with that state.
        new AsyncTask<Void, Boolean, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return ShopProviderHelper.hasBrowseHistory(activity);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                viewModel.setSearchActive(result);
                activity.invalidateOptionsMenu();
            }
        }.execute();
    }

    /**
     * Setup the views and scroll and touch listeners
     */
    private void setupRecyclerView() {
        resultCountView = (TextView) rootView.findViewById(ViewIds.result_count_view);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recycler_view);
        // Scroll callbacks drive image loading, the EPD page number, the visible range and the
        // near-end check.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
                // Settling covers flings and programmatic scrolls; dragging and idle resume
                // requests, so images load while the user holds the list.
                if (state != RecyclerView.SCROLL_STATE_IDLE && state != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // pause cover image loading while the list settles
                    NookApplication.getGlideRequestManager().pauseRequests();
                } else {
                    NookApplication.getGlideRequestManager().resumeRequests();
                }
                // Once scrolling stops, the page number is set and the near-end check may request
                // more results.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePageNumber();
                    loadMoreIfNeeded(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateVisibleItems();
                updatePageNumber();
            }

            // Example: pageSize 8 and last visible position 17 give page 17 / 8 + 1 = 3.
            private void updatePageNumber() {
                if (EpdUtils.isEnabled()) {
                    if (pageSize > 0) {
                        footerView.setPageNumber((lastVisiblePosition / pageSize) + 1);
                    }
                }
            }
        });
        // Touches go to handleTouch, which may let the selected catalog consume them.
        recyclerView.setOnTouchListener(((view, event) -> handleTouch(view, event)));
    }

    /**
     * Pauses or resumes the filter bar from the current scroll location
     *
     * @param position the first visible item position
     */
    private void updateScrollDirection(int position) {
        // Unless the bar is static, scrolling toward the top resumes the filters and scrolling
        // down pauses them; equal positions change nothing. Example: previous 10 and current 12
        // pause them. A negative position on either side skips the check, but the new position is
        // stored in every case.
        if (!staticFilterBar) {
            if (position >= 0 && previousPosition >= 0) {
                if (position < previousPosition) {
                    filterController.onResumeFilters();
                } else if (position > previousPosition) {
                    filterController.onPauseFilters();
                }
            }
        }
        previousPosition = position;
    }

    /**
     * Updates the UI and RecyclerView layout
     *
     * @param updatePosition maintains scroll position (can change upon an orientation change)
     * @param resetLayout    rebuilds the layout configuration
     */
    private void refreshLayout(boolean updatePosition, boolean resetLayout) {
        // Does nothing without a list. Otherwise it unfreezes the layout, optionally rebuilds it,
        // toggles the empty state, optionally restores scroll position, and in source mode 3
        // reloads the options menu state.
        if (recyclerView == null) {
            return;
        }
        recyclerView.setLayoutFrozen(false);
        if (resetLayout) {
            rebuildLayoutIfReady();
        }
        // An empty adapter shows the empty state only when not rebuilding. The branch below also
        // runs when the adapter is null, and with resetLayout it rebuilds the layout a second time
        // there.
        if (adapter != null && adapter.getItemCount() == 0) {
            if (!resetLayout) {
                setEmptyVisible(true);
            }
        } else {
            topFrame.setVisibility(View.VISIBLE);
            if (resetLayout) {
                rebuildLayoutIfReady();
            }
            setEmptyVisible(false);
            // Source mode 2 tells the view model the sort changed whenever results are shown.
            if (viewModel.getSourceMode() == 2) {
                viewModel.notifySortChanged();
            }
        }
        // Reads the first visible position and its top offset from the stored manager and applies
        // them to the attached one. After a rebuild both are the same new manager, so
        // findViewByPosition may give null and the offset falls back to 0.
        if (updatePosition) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if ((lm instanceof LinearLayoutManager) && (layoutManager instanceof LinearLayoutManager)) {
                int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View tempView = ((LinearLayoutManager) layoutManager).findViewByPosition(position);
                int top = 0;
                if (tempView != null) {
                    top = tempView.getTop();
                }
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, top);
            } else {
                // Non-linear managers only restore the first child's position, without an offset.
                int position = getFirstVisibleItemPosition();
                recyclerView.scrollToPosition(position);
            }
        }
        if (getActivity() != null && viewModel.getSourceMode() == 3) {
            loadOptionsMenuState(getActivity());
        }
    }

    private void updateTitleForType(SearchParams.SearchType type) {
        // -1 means no title is set for this type.
        titleResId = -1;
        switch (type) {
            case CuratedList:
            case ProductRecommendations:
            case InstantCollectionsProducts:
            case Browse:
                break;
            case CustomList:
                // Source mode 2 uses the wishlist title and any other mode the recently viewed
                // title; both turn sorting off and set the wishlist option to false.
                if (viewModel.getSourceMode() == 2) {
                    viewModel.setTitleText(getString(StringResources.my_wishlist));
                    titleResId = StringResources.wishlist;
                } else {
                    viewModel.setTitleText(getString(StringResources.recently_viewed));
                    titleResId = StringResources.recently_viewed;
                }
                viewModel.setSortEnabled(false);
                viewModel.applyWishlistOption(false);
                break;
            case Search:
                titleResId = -1;
                break;
            default:
                // Any unlisted type closes the activity without a transition animation and returns
                // before the title step.
                if (getActivity() != null) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
                return;
        }
        // Only a positive resource id becomes the activity title.
        if (titleResId > 0 && getActivity() != null) {
            getActivity().setTitle(getString(titleResId));
        }
    }

    /**
     * A state that is not from the cache only matters when results are stale: it hides the empty
     * state, resets the page index and clears the list while new data loads. A cached state with
     * an error either schedules a delayed retry or goes through handleError. A cached state
     * without an error fills the adapter, handles paging and clears both paging flags, as long as
     * the activity is still alive.
     */
    private void handleLoadResult(ShopViewModel.ResultState state) {
        if (!state.fromCache) {
            if (!viewModel.isResultsStale()) {
                return;
            }
            setEmptyVisible(false);
            setResultLimit();
            ResultsCursorAdapter resultsAdapter = adapter;
            if (resultsAdapter != null) {
                resultsAdapter.swapCursor(null);
            }
        } else {
            FailureResult error = state.source;
            if (error != null) {
                try {
                    // The error's string form is parsed as a number. Text that is not a number
                    // throws NumberFormatException, and the catch below handles it as an ordinary
                    // error.
                    if (Integer.parseInt(String.valueOf(error)) != -203 && Integer.parseInt(String.valueOf(state.source)) != -204) {
                        progressView.setVisibility(View.GONE);
                        loading = false;
                        handleError(state.source);
                    } else {
                        // The retry goes to a new main-looper Handler, not the handler field, so
                        // onDestroy does not remove it.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> handleErrorRetry(state), 5000L);
                    }
                } catch (Exception ex) {
                    progressView.setVisibility(View.GONE);
                    loading = false;
                    handleError(state.source);
                }
            } else {
                showEmptyView();
                onLoadSucceeded();
                // If the activity is finishing, the result is dropped and the loading flags keep
                // their values.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Cursor cursor = state.cursor;
                    progressView.setVisibility(View.GONE);
                    updateAdapter(cursor);
                    handlePaginationState();
                    onCursorReady(cursor);
                    // Flags are cleared after updateAdapter, which reads awaitingNextPage to keep
                    // the layout unchanged for an appended page.
                    loading = false;
                    awaitingNextPage = false;
                }
            }
        }
    }

    @Override
    public void onFooterTapped() {
        if (filterController != null) {
            // Source type 1 opens the language dropdown; any other type opens the media type
            // dropdown.
            if (viewModel.getSourceType() == 1) {
                filterController.showLanguageDropdown();
            } else {
                filterController.showMediaTypeDropdown();
            }
        }
    }

    /**
     * Called by CharFastScrollBar to show text along fast scroller, used only in wishlist..
     */
    @Override
    public char charAt(int position) {
        if (viewModel.getSortName().contains("Z-A")) {
            // Z-A sorts copy and sort the keys on every call. Example: keys "a", "B", "c" in
            // reverse case-insensitive order give c, B, a, so position 1 returns 'B'; a position
            // out of range returns a space.
            List<String> list = new ArrayList(charIndexMap.keySet());
            Collections.sort(list, Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER));
            if (position >= 0 && list.size() > position) {
                return list.get(position).charAt(0);
            }
            return ' ';
        }
        if (charIndexMap != null) {
            // Other sorts take keys in the map's own iteration order, which must match the order
            // in which the scroll bar asks for positions.
            String values[] = (String[]) charIndexMap.keySet().toArray(new String[charIndexMap.size()]);
            return values[position].charAt(0);
        }
        return ' ';
    }

    /** The fast scroll bar shows one entry for each first-character key. */
    @Override
    public int getItemCount() {
        return charIndexMap != null ? charIndexMap.size() : 0;
    }

    /**
     * Called by CharFastScrollBar, Scrolls to the char key position selected.
     */
    @Override
    public void onPositionSelected(int position) {
        // The lookup key is the single character as a string, so only one-character keys match; no
        // match leaves the list where it is.
        Integer intObj = (Integer) charIndexMap.get(String.valueOf(charAt(position)));
        Log.d(tag, "onCharSelected: " + charAt(position) + " position: " + " " + position + " value: " + intObj + " mMapIndex : " + (charIndexMap));
        if (intObj != null) {
            recyclerView.scrollToPosition(intObj.intValue());
        }
    }

    abstract void initViews();

    public void setupFilterBar(View view) {
        filterBar = (FilterBarView) view.findViewById(ViewIds.filter_view);
        // If this runs before observeViewModel assigns viewModel, the presenter gets null here;
        // onActivityCreated passes it the view model afterwards.
        filterController = new ShopFilterPresenter(getActivity(), viewModel, filterBar);
        if (filterBar != null) {
            filterBar.setWishlist(true);
        }
        // A static filter bar turns off the scroll-driven pause and resume in
        // updateScrollDirection.
        staticFilterBar = getResources().getBoolean(BooleanRes.library_static_filter_bar);
    }

    /**************************************************************************************
     * View Interactions
     **************************************************************************************/

    abstract void requestInitialData();

    abstract void requestNextPage();

    abstract void retryLoad();

    protected void observeViewModel() {
        // Scoped to the activity, so the same ShopViewModel is shared with the activity and any
        // sibling fragment using it.
        viewModel = new ViewModelProvider(requireActivity()).get(ShopViewModel.class);
        // Every observer is bound to the view lifecycle, so it stops when the view is destroyed
        // and must be registered again for a new view.
        viewModel.getResultState().observe(getViewLifecycleOwner(), (state) -> handleViewState(state));
        viewModel.getSelectedCategory().observe(getViewLifecycleOwner(), this::updateTitleForType);
        viewModel.getResultsChanged().observe(getViewLifecycleOwner(), (changed) -> onSearchChanged(changed));
        viewModel.getInStoreConnected().observe(getViewLifecycleOwner(), (changed) -> onDataRefresh(changed));
        viewModel.getContentChanged().observe(getViewLifecycleOwner(), (changed) -> onAdapterRefresh(changed));
        viewModel.getKeyDown().observe(getViewLifecycleOwner(), (key) -> forwardNextPageKey(key));
        viewModel.getKeyUp().observe(getViewLifecycleOwner(), (key) -> forwardPreviousPageKey(key));
        viewModel.getNoWishlist().observe(getViewLifecycleOwner(), (event) -> onPaginationRequest(event));
        viewModel.getMotionEvent().observe(getViewLifecycleOwner(), (motionEvent) -> openTappedItem(motionEvent));
        // The view type observer is added before setViewType, so the initial mode also reaches
        // onViewModeChanged and the filter presenter.
        viewModel.getViewType().observe(getViewLifecycleOwner(), this::onViewModeChanged);
        if (viewModel.hasValidQuery() || viewModel.isWishlistMode()) {
            viewModel.setViewType(getViewMode());
        }
        // Search-active changes are routed to onWishlistChanged, which clears the list only in
        // source mode 3.
        viewModel.getSearchActive().observe(getViewLifecycleOwner(), (active) -> onWishlistChanged(active));
    }

    /**
     * Rebinds all items without changing the cursor; does nothing before an adapter exists.
     */
    protected void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public BnCloudRequestClient getCloudAccount() {
        // Picks the service by host type; any other host is cast to ShopMainV2Activity and throws
        // ClassCastException if it is not one.
        if (requireActivity() instanceof ProfileV5Activity) {
            return ((ProfileV5Activity) getActivity()).getCloudRequestService();
        } else if (requireActivity() instanceof ProfileV5SinglePaneActivity) {
            return ((ProfileV5SinglePaneActivity) getActivity()).getCloudRequestService();
        } else {
            return ((ShopMainV2Activity) getActivity()).getCloudRequestService();
        }
    }

    @Override
    public void onBuy(ResultsCursorAdapter.ProductViewState data) {
        // Looks up the store product for the item's EAN before opening purchase confirmation with
        // both.
        ProductModel productModel = ProductUtils.getStoreProduct(getActivity(), data.ean);
        CommonLaunchUtils.startPurchaseConfirm(getActivity(), data.ean, productModel, null);
    }

    protected void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void applyTopMargin() {
        if (resultsView != null) {
            // Sets a 50 pixel top margin, only when the layout params support margins, and
            // relayouts.
            if (resultsView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) resultsView.getLayoutParams()).setMargins(0, 50, 0, 0);
                resultsView.requestLayout();
            }
        }
    }

    @Override
    public ProductActionHandler getCart() {
        // Same host dispatch as getCloudAccount: the profile activities return their profile
        // helper, any other host its library actions.
        if (requireActivity() instanceof ProfileV5Activity) {
            return ((ProfileV5Activity) getActivity()).getProfileHelper();
        } else if (requireActivity() instanceof ProfileV5SinglePaneActivity) {
            return ((ProfileV5SinglePaneActivity) getActivity()).getProfileHelper();
        } else {
            return ((ShopMainV2Activity) getActivity()).getLibraryActions();
        }
    }

    /**
     * Hook for subclasses, called when a result set arrived without error
     */
    protected void onLoadSucceeded() {
    }

    /** The empty state's action (refresh, retry) loads the results again. */
    @Override
    public void onActionClicked() {
        retryLoad();
    }

    /** A purchase from the list that failed tells its error. */
    @Override
    public void onPurchaseStateChanged(String productId, int productPosition, String productName, int productPrice,
                                       String productCurrency, String productPriceText, String errorMessage) {
        // Only a non-empty error message, with an attached activity, gives a long toast.
        if (!TextUtils.isEmpty(errorMessage) && getActivity() != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(ResultsCursorAdapter.ProductViewState data) {
        // Opens product details by the item's title, with no second argument.
        CommonLaunchUtils.openProductDetails(getActivity(), data.title, (String) null);
    }

    @Override
    public void onShowMore() {
        viewModel.notifyPageRequested();
    }

    /**
     * Forwards every section detail of the click to the view model's tracking unchanged.
     */
    public void onPurchaseRequested(String productId, int result_type, String section_name, int section_position, String section_id, String header_name, String collection_id) {
        viewModel.trackItemClick(productId, result_type,  section_name, section_position, section_id, header_name, collection_id);
    }

    abstract void onLayoutReady();

    /**
     * Divides the content height with rounding up and sets the items per page. Grid example:
     * height 1001 and 3 columns give (1001 + 1) / 2 = 501 pixels per row and 6 items per page.
     * List example: height 1000, margin 10 and 3 columns give (1000 + 3) / 4 - 10 = 240 pixels per
     * row and 12 items per page.
     */
    protected void applyColumnCount(int columnCount) {
        int pageHeight;

        // Grid mode shows 2 rows per page, list mode 4
        if (viewModel.getViewType().getValue() == LibraryViewType.GRID) {
            pageHeight = (contentHeight + 1) / 2;
            pageSize = columnCount * 2;
        } else {
            int gap = getResources().getDimensionPixelSize(DimensionIds.library_list_item_margin);
            pageHeight = (contentHeight + 3) / 4 - gap;
            pageSize = columnCount * 4;
        }
        // The adapter sizes rows from pageHeight so each page fills the screen.
        adapter.setPaging(pageSize, 0, pageHeight);
    }

    abstract RecyclerView.LayoutManager createLayoutManager(int columnCount);

    /**
     * Called when stale results arrive, before the list is cleared; subclasses may override the
     * index of 30.
     */
    protected void setResultLimit() {
        viewModel.applyPageIndex(30);
    }

    protected void showGeneralError() {
        emptyStateView.setCategory(EmptyStateView.EmptyStateType.GENERAL_ERROR);
    }

    abstract void showEmptyView();

    public abstract boolean hasMorePages();

    /**
     * Subscribes to the view model after the view exists and gives the filter presenter the view
     * model, which was not yet assigned when the presenter was built in the view setup.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeViewModel();
        if (filterController != null) {
            filterController.setViewModel(viewModel);
        }
        // Leaving multi-window, resizing or moving zones all reset the adapter so columns and
        // widths are recomputed; entering multi-window does not.
        if (getActivity() instanceof BaseAppCompatActivity) {
            SMultiWindowActivity.StateChangeListener multiWindowListener = new SMultiWindowActivity.StateChangeListener() {
                @Override
                public void onModeChanged(boolean inMultiWindow) {
                    Log.d(tag, "StateChangeListener: onModeChanged: " + inMultiWindow);
                    if (!inMultiWindow) {
                        resetAdapter();
                    }

                }

                @Override
                public void onSizeChanged(Rect bounds) {
                    Log.d(tag, "StateChangeListener: onSizeChanged: " + bounds);
                    resetAdapter();
                }

                @Override
                public void onZoneChanged(int rect) {
                    Log.d(tag, "StateChangeListener: onZoneChanged: " + rect);
                    resetAdapter();
                }
            };
            ((BaseAppCompatActivity) getActivity()).addStateChangeListener(multiWindowListener);
        }
        // Only a ResultsV2Activity host sets the result source; otherwise it keeps its previous
        // value, 0 for a new fragment.
        if (getActivity() instanceof ResultsV2Activity) {
            resultSource = ((ResultsV2Activity) getActivity()).getSearchFromType();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reset runs before the superclass call; the rebuild itself is posted and runs later with
        // the new configuration.
        resetAdapter();
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up in a set order: footer and top frame first, because
        // setupRecyclerView and the layout listener use them, and the more button before
        // initViews. The empty state view, scroll bar and results view are read only after
        // initViews, so a subclass's initViews must not rely on them.
        rootView = inflater.inflate(LayoutRes2.results_v2, container, false);
        footerView = rootView.findViewById(ViewIds.shop_list_footer_view);
        topFrame = (FrameLayout) rootView.findViewById(ViewIds.top_frame_content);
        // whenever the top frame's height is updated, read it again after a delay
        topFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Stores the frame's current height; the first nonzero height removes this listener
            // and, on EPD, rebuilds the layout, which until then was deferred by
            // rebuildLayoutIfReady.
            private void checkHeightReady() {
                if (topFrame != null) {
                    contentHeight = topFrame.getHeight();
                }
                // Each layout change queues its own check, so several can run; checks already
                // queued still run after removal and, on EPD, rebuild again.
                if (contentHeight != 0) {
                    if (topFrame != null) {
                        topFrame.removeOnLayoutChangeListener(this);
                        if (EpdUtils.isEnabled()) {
                            refreshLayout(false, true);
                        }
                    }
                }
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (handler == null) {
                    // Created on the thread running the layout callback, the main thread, so
                    // delayed checks run there.
                    handler = new Handler();
                }
                // The one second delay lets the frame settle before its height is read.
                handler.postDelayed(() -> checkHeightReady(), 1000);
            }
        });
        setupRecyclerView();
        // Non-EPD devices scroll freely without a footer. On EPD the footer is linked to the list
        // only when the list implements the EPD page types.
        if (!EpdUtils.isEnabled()) {
            footerView.setButtonMode(EpdListFooterView.ButtonMode.DISABLE);
            footerView.setVisibility(View.GONE);
        } else {
            if (recyclerView instanceof EpdRecyclerView) {
                ((EpdRecyclerView) recyclerView).setFooterView(footerView);
            }
            if (recyclerView instanceof EpdPageInterface) {
                footerView.setPageInterface((EpdPageInterface) recyclerView);
            }
        }
        progressView = rootView.findViewById(ViewIds.large_progress);
        moreButton = (Button) rootView.findViewById(ViewIds.shop_more_button);
        moreButton.setOnClickListener(view -> onMoreClicked(view));
        initViews();
        emptyStateView = (EmptyStateView) rootView.findViewById(ViewIds.empty_state_view);
        emptyStateView.setOnEmptyStateClickListener(this);
        // Hides the empty state at start; setEmptyVisible only changes the top frame when showing
        // it.
        setEmptyVisible(false);
        charScrollBar = (CharFastScrollBar) rootView.findViewById(ViewIds.char_fast_scroll_bar);
        resultsView = (RelativeLayout) rootView.findViewById(ViewIds.results_view);
        return rootView;
    }


    @Override
    public void onDestroy() {
        // The shared product data cache is cleared whenever this fragment is destroyed.
        ProductUtils.clearProductDataCache();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (pressedView != null) {
            pressedView = null;
        }
        // The adapter is reset and dropped here as well as in onDestroyView.
        if (adapter != null) {
            adapter.reset();
            adapter = null;
        }
        super.onDestroy();
        // Pending delayed height checks are removed so none run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (charScrollBar != null) {
            charScrollBar.setListener(null, false);
            charScrollBar = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference and the adapter, so a recreated view starts with a null
        // adapter and onResume requests data again.
        super.onDestroyView();
        resultsView = null;
        rootView = null;
        emptyStateView = null;
        footerView = null;
        pressedView = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        topFrame = null;
        progressView = null;
        filterBar = null;
        headerView = null;
        resultCountView = null;
        moreButton = null;
        filterController = null;
        layoutManager = null;
        if (adapter != null) {
            adapter.reset();
            adapter = null;
        }
    }

    @Override
    public void onNextPageKeyEvent(KeyEvent keyEvent) {
        footerView.onNextPageKeyEvent(keyEvent);
    }

    @Override
    public void onPause() {
        // Selection mode is off while paused, and any running load task in the view model is
        // cancelled.
        if (adapter != null) {
            adapter.setSelectionMode(false);
        }
        viewModel.cancelLoadTask();
        super.onPause();
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent keyEvent) {
        footerView.onPreviousPageKeyEvent(keyEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no adapter or a refresh pending, data is requested again if the model is ready; the
        // pending flag is cleared even when it is not. Otherwise a staggered grid turns selection
        // mode back on and every row is rebound.
        if (adapter == null || viewModel.isPendingRefresh()) {
            if (viewModel.isReady()) {
                requestInitialData();
            }
            viewModel.setRefreshPendingFlag(false);
        } else {
            if (recyclerView != null && layoutManager instanceof CustomStaggeredGridLayoutManager) {
                adapter.setSelectionMode(true);
            }
            adapter.notifyDataSetChanged();
        }
        // Filter bar is laid out again and put back in its wishlist state on every resume.
        if (filterBar != null) {
            filterBar.updateOnLayout();
            filterBar.setWishlist(true);
        }
    }

    /**
     * Same count as getItemCount: one per key in the section map, or 0 without one.
     */
    public int getItemCount2() {
        return charIndexMap != null ? charIndexMap.size() : 0;
    }

    protected void showEmptyDescription() {
        // Description text comes from the view model; the category depends on wishlist mode.
        if (!hideEmptyState) {
            emptyStateView.setEmptyDescription(viewModel.getEmptyStateText());
            emptyStateView.setCategory(getEmptyCategory());
        } else {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Wishlist mode gets the empty-wishlist category, every other mode the empty-search one.
     */
    protected EmptyStateView.EmptyStateType getEmptyCategory() {
        if (viewModel.isWishlistMode()) {
            return EmptyStateView.EmptyStateType.EMPTY_WISHLIST;
        }
        return EmptyStateView.EmptyStateType.EMPTY_SEARCH;
    }

    protected void setEmptyVisible(boolean visible) {
        // INVISIBLE keeps the top frame's space in layout; hiding the empty state does not show
        // the frame again, which refreshLayout does when items exist.
        if (visible) {
            topFrame.setVisibility(View.INVISIBLE);
        }
        // Always treated as a finished load without an internet error, so the category is the
        // empty description.
        updateEmptyState(visible, true, false);
    }

    protected void onCursorReady(Cursor cursor) {
        // A null or empty cursor shows the empty state.
        if (cursor == null || cursor.getCount() == 0) {
            setEmptyVisible(true);
        } else {
            // Analytics stops the search timer and records the view model's total result count.
            AnalyticsManager.getSearchData().stopSearchCompletedTimer();
            AnalyticsManager.getSearchData().mTotalResultCount = viewModel.getResultCount();
            // On EPD a first batch of fewer than 8 rows may ask for more at once. Example: an
            // adapter count of 5 gives a near-end bound of 5 - 10 = -5, so any last position of 0
            // or more passes, as long as no load is running and the model has results.
            if (EpdUtils.isEnabled() && cursor.getCount() < 8) {
                loadMoreIfNeeded(false);
            }
        }
    }

    protected void loadMoreIfNeeded(boolean requested) {
        // An explicit request skips the near-end test, but a load already running or a model
        // without results still blocks it.
        if ((requested || isNearEnd()) && !loading && viewModel.hasResults()) {
            // awaitingNextPage is set only when the list really is near its end, so an explicit
            // request made far from the end rebuilds the layout normally when results arrive.
            if (isNearEnd()) {
                awaitingNextPage = true;
            }
            // Set before the request so scroll callbacks during the load do not start another.
            loading = true;
            adapter.setHasMore(true); // turn on footer
            // Resetting the view model's controller is what starts the next load here.
            viewModel.resetController();
        }
    }

    protected void updatePagination() {
        try {
            // Page totals are computed for the log only; the footer takes its count from the
            // adapter. Example: 45 results with pageSize 8 give 45 / 8 + 1 = 6 pages. Any
            // exception, such as from a null adapter or footer, is caught and ignored.
            int total = viewModel.getResultCount();
            if (total > 0) {
                int cursorCount = adapter.getItemCount();
                setEmptyVisible(false);
                if (pageSize > 0) {
                    int totalPages = total % pageSize == 0 ? total / pageSize : (total / pageSize + 1);
                    footerView.setTotalPages(adapter.getPaginationTotalPage());
                    Log.d(tag, "updateTitle: total = " + total + ", totalPages = " + totalPages + ", cursorCount = " + cursorCount);
                }
                footerView.setVisibility(View.VISIBLE);
            } else {
                // A total of 0 hides the footer and shows the empty state.
                footerView.setVisibility(View.GONE);
                setEmptyVisible(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Initial mode from displayMode; observeViewModel passes it to the view model only for a valid
     * query or wishlist mode.
     */
    protected LibraryViewType getViewMode() {
        return displayMode;
    }

    public void onSearchFilterSelected(ResultsCursorAdapter.ProductViewState data) {
        // Marks the product page analytics as coming from this section.
        AnalyticsManager.getInstance().pdpData.mShopSection = "SS";
        String uri = data.ean;
        // Result source 4 with product type number 8 opens the product info's own EAN instead of
        // the row's EAN.
        if (resultSource == 4) {
            if (data.productInfo != null && data.productInfo.getProductType().getNumber() == 8) {
                uri = data.productInfo.getEan();
            }
        }
        String section = "NA";
        // Result types 2 and 3 report their parent id as the section; all others report "NA".
        if (data.resultType == 2 || data.resultType == 3) {
            section = data.parentId;
        }
        viewModel.trackSearch("Magazines", new ProductClickData(data.position, data.resultType, uri, data.sectionName, data.sectionPosition, data.sectionId, data.headerName, section));
        // EPD opens details by URI only; other devices also pass the result source.
        if (EpdUtils.isEnabled()) {
            LaunchUtils.openProductDetailsByUri(getActivity(), uri, null);
        } else {
            LaunchUtils.openProductDetailsWithType(getActivity(), uri, resultSource);
        }
    }

    @Override
    public void onRemove(ResultsCursorAdapter.ProductViewState data) {
        // Stored first-visible position drops by one, not below 0, since the list loses an item.
        if (previousPosition > 0) {
            previousPosition--;
        }
        // Result types 2 and 3 with a non-empty parent id are queried by parent id; everything
        // else by EAN.
        if (!TextUtils.isEmpty(data.parentId)) {
            if (data.resultType == 2 || data.resultType == 3) {
                viewModel.applyQuery(data.parentId);
            } else {
                viewModel.applyQuery(data.ean);
            }
        } else {
            viewModel.applyQuery(data.ean);
        }
        // Each removal replaces the observer on the view lifecycle, so only one is registered.
        viewModel.getFilterState().removeObservers(getViewLifecycleOwner());
        // A new observer gets the filter state's latest value once the view is started, so a flag
        // already enabled reaches onWishlistRemoved again.
        viewModel.getFilterState().observe(getViewLifecycleOwner(), (state) -> onWishlistRemoved(state));
    }

    @Override
    public void onLoadMore() {
        // Explicit request from the adapter: passes true so the near-end test is skipped.
        loadMoreIfNeeded(true);
    }
}
