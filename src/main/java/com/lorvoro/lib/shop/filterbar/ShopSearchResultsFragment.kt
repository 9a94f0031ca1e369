/*
 * Shows shop search results as one strip with a title header and a more button, laid out
 * horizontally outside EPD and as a grid on EPD. createArguments builds the bundle whose two flags
 * onViewCreated reads into hasMixResult and hideEmptyState. hideEmptyState hides the list and the
 * empty state, and for users not entitled to shop it also hides the header and the more button.
 * Paging is turned off: hasMorePages is false, updatePagination does nothing, and only forced
 * loads reach the base class.
 */
package com.lorvoro.lib.shop.filterbar

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.entitlements.ProfileHelper
import app.resources4.DimensionIds
import app.resources4.StringResources
import app.resources4.ViewIds
import com.bn.nook.views.EmptyStateView
import com.bn.nook.widget.CustomGridLayoutManager
import com.bn.nook.widget.CustomLinearLayoutManager
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.library.LibraryViewType

class ShopSearchResultsFragment : ShopResultsFragment() {

    init {
        displayMode = LibraryViewType.HORIZONTAL_LIST
    }

    override fun getHeaderOffset(): Int {
        return if (EpdUtils.isEnabled()) {
            resources.getDimensionPixelSize(DimensionIds.suggestion_gutter_left)
        } else {
            // Non-EPD builds use a fixed offset of 40 instead of a dimension resource.
            40
        }
    }

    override fun requestInitialData() {
        viewModel?.resetResults()
    }

    override fun requestNextPage() {
        if (context == null) {
            return
        }
        val prefix = getString(StringResources.shop_search_results_match) + " "
        val activity = activity
        // The title is built only when the host is a ShopMainV2Activity, from the match prefix and
        // the result count (0 when there is no view model); on any other host it stays null.
        val spannableText = if (activity is ShopMainV2Activity) {
            activity.getResultTitle(
                prefix,
                viewModel?.resultCount
                    ?: 0
            )
        } else {
            null
        }
        // The list is hidden when hideEmptyState is set or when a MixedResultsV2Activity host
        // already has library results; otherwise it is shown if it exists.
        if (hideEmptyState || (activity is MixedResultsV2Activity
                    && activity.hasLibrarySearchResult)
        ) {
            recyclerView?.visibility = View.GONE
        } else if (null != recyclerView) {
            recyclerView!!.visibility = View.VISIBLE
        }
        val padding = headerView
        // Once the list is gone, the header's bottom padding is removed so no gap is left under
        // it.
        if (recyclerView?.visibility == View.GONE && padding != null) {
            padding.setPadding(
                padding.getPaddingLeft(),
                padding.getPaddingTop(),
                padding.getPaddingRight(),
                0
            )
        }
        // Users not entitled to shop lose both the header and the more button when hideEmptyState
        // is set; in every other case both are shown and the header gets the new title.
        if (hideEmptyState && !ProfileHelper.isEntitledToShop(activity)) {
            headerView?.visibility = View.GONE
            moreButton?.visibility = View.GONE
        } else {
            headerView?.visibility = View.VISIBLE
            moreButton?.visibility = View.VISIBLE

            // Set header text
            headerView?.text = spannableText
        }
    }

    override fun showLoadingState() {
    }

    override fun initViews() {
        val root = rootView
        headerView = root?.findViewById<TextView>(ViewIds.search_shop_title)

        progressView?.visibility = View.GONE
        headerView?.visibility = View.VISIBLE
    }

    override fun onResultStateChanged() {
        if (getActivity() == null) {
            return
        }

        val failureResult = viewModel?.resultState?.value?.source
        if (failureResult != null) {
            // isGlobal reads the fragment's activity property before the local val below shadows
            // it. Any failure reruns the search on a ShopMainV2Activity host and then finishes the
            // activity, whatever its type.
            val isGlobal = activity is GlobalResultsActivity
            val activity = getActivity()
            if (activity is ShopMainV2Activity) {
                activity.searchFromIntent(isGlobal)
            }
            getActivity()?.finish()
        }
    }

    override fun retryLoad() {
        // A retry only recomputes the title and the visibility from the current view-model data
        // and shows the more button again; it requests no new data.
        requestNextPage()
        moreButton?.visibility = View.VISIBLE
    }

    override fun onLayoutReady() {
        topFrame?.setPadding(0, 0, 0, 0)
    }

    override fun applyColumnCount(columnCount: Int) {
        // The column count is ignored and pageSize is passed through unchanged.
        adapter?.setPaging(pageSize, 4, 0)
    }

    override fun showGeneralError() {
        // In mixed results the error replaces the header text and the empty-state view is hidden.
        // Otherwise the more button is hidden and the empty-state view shows the general error.
        if (hasMixResult) {
            headerView?.setText(StringResources.bookstore_empty_state_general_error)
            emptyStateView?.visibility = View.GONE
        } else {
            moreButton?.visibility = View.GONE
            emptyStateView?.setCategory(EmptyStateView.EmptyStateType.GENERAL_ERROR)
        }
    }

    protected override fun showEmptyView() {
    }

    override fun hasMorePages(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These keys must match the ones written by createArguments; a missing argument reads as
        // false.
        hasMixResult = getArguments()?.getBoolean("hasMixResult") ?: false
        hideEmptyState = getArguments()?.getBoolean("hasLibrarySearchResult") ?: false
        headerView?.visibility = View.VISIBLE
        progressView?.visibility = View.GONE
        headerView?.visibility = View.VISIBLE
    }

    override fun onLoadSucceeded() {
        moreButton?.visibility = View.VISIBLE
    }

    override fun showEmptyDescription() {
        // When hideEmptyState is set, the empty-state view is hidden instead of showing the empty
        // category.
        if (!hideEmptyState) {
            emptyStateView?.setEmptyDescription(null)
            emptyStateView?.setCategory(emptyCategory)
        } else {
            emptyStateView?.visibility = View.GONE
        }
    }

    protected override fun setEmptyVisible(visible: Boolean) {
        // The header is hidden while the empty state shows and visible otherwise. The view model
        // is told the new state before the base class updates its own views.
        if (visible) {
            headerView?.visibility = View.GONE
            viewModel?.notifyFilterChanged(true)
        } else {
            headerView?.visibility = View.VISIBLE
            viewModel?.notifyFilterChanged(false)
        }
        super.setEmptyVisible(visible)
    }

    override fun onCursorReady(cursor: Cursor?) {
        super.onCursorReady(cursor)
        // A null or zero-row cursor counts as empty, and a visible more button is hidden as well.
        if (cursor == null || cursor.getCount() == 0) {
            setEmptyVisible(true)
            if (moreButton != null && moreButton?.visibility == View.VISIBLE) {
                moreButton?.visibility = View.GONE
            }
        }
    }

    override fun loadMoreIfNeeded(force: Boolean) {
        if (force) {
            super.loadMoreIfNeeded(true)
        }
    }

    protected override fun updatePagination() {
    }

    override fun createLayoutManager(gridColumns: Int): RecyclerView.LayoutManager {
        // EPD uses a grid with the given column count; other builds use a horizontal, non-reversed
        // linear list.
        if (EpdUtils.isEnabled()) {
            return CustomGridLayoutManager(context, gridColumns)
        } else {
            return CustomLinearLayoutManager(
                context, RecyclerView.HORIZONTAL,
                false
            )
        }
    }

    companion object {
        @JvmStatic
        fun createArguments(hasMixResult: Boolean, hasLibrarySearchResult: Boolean): Bundle {
            val args = Bundle()
            args.putBoolean("hasMixResult", hasMixResult)
            args.putBoolean("hasLibrarySearchResult", hasLibrarySearchResult)
            return args
        }
    }
}
