/*
 * Shows shop results in a grid, a staggered mosaic or a list, built on the shared
 * ShopResultsFragment lifecycle. The setters store the display mode and layout flags. initViews
 * sets up the filter bar, and requestInitialData asks the view model to refresh. requestNextPage
 * copies the view model's filter, sort, language and result count into the filter controller or
 * the count text. A result-state change either reloads, reruns the search through the host
 * activity, or picks which dropdown the filter bar shows.
 */
package com.lorvoro.lib.shop.filterbar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cloud2.FailureResult
import app.cursor.SearchParams
import app.resources4.DimensionIds
import app.resources4.StringResources
import com.bn.nook.util.CommonLaunchUtils
import com.bn.nook.widget.CustomGridLayoutManager
import com.bn.nook.widget.CustomStaggeredGridLayoutManager
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.library.LibraryViewType

class ShopResultsGridFragment : ShopResultsFragment() {

    fun setViewType(viewType: LibraryViewType, hasMixResult: Boolean) {
        this.displayMode = viewType
        this.hasMixResult = hasMixResult
    }

    override fun showLoadingState() {
        filterController?.hide()
    }

    fun setViewOptions(
        viewType: LibraryViewType,
        hasMixResult: Boolean,
        isWishlistFromAccount: Boolean,
        dualPane: Boolean
    ) {
        displayMode = viewType
        this.hasMixResult = hasMixResult
        // The wishlist-from-account flag is stored as wideLayout, which retryLoad later uses to
        // choose between the two wishlist labels.
        this.wideLayout = isWishlistFromAccount
        this.wideScreen = dualPane
    }

    override fun initViews() {
        setupFilterBar(rootView)
        progressView!!.visibility = View.VISIBLE
    }

    override fun requestInitialData() {
        resultCountView!!.visibility = View.GONE
        progressView!!.visibility = View.VISIBLE
        viewModel.refreshResults()
    }

    override fun requestNextPage() {
        val language = viewModel.languageName
        // An empty language name uses the type-and-sort setter; otherwise the language is passed
        // between the filter and the sort.
        if (language == "") {
            filterController!!.setTypeAndSort(viewModel.filterName, viewModel.sortName)
        } else {
            filterController!!.setTypeLanguageAndSort(
                viewModel.filterName,
                language, viewModel.sortName
            )
        }
        // The count stays hidden only when there is neither a valid query nor wishlist mode.
        if (!viewModel.hasValidQuery() && !viewModel.isWishlistMode) {
            resultCountView!!.visibility = View.GONE
        } else {
            resultCountView!!.visibility = View.VISIBLE
        }
        // On EPD the filter bar shows the count itself, so the separate count text is hidden
        // whichever branch above ran.
        if (EpdUtils.isEnabled()) {
            resultCountView!!.visibility = View.GONE
            filterController!!.setResultCount(viewModel.resultCount)

            // A count of -1 means the results are still loading: the filters are reset, and
            // outside EPD the loading string is shown instead of a number.
            if (viewModel.resultCount == -1) {
                filterController!!.resetFilters()
            } else {
                filterController!!.refreshFilters()
            }
        } else {
            if (viewModel.resultCount == -1) {
                resultCountView!!.text = getString(StringResources.results_loading)
            } else {
                resultCountView!!.text = getString(
                    StringResources.results_count,
                    viewModel.resultCount
                )
            }
            filterController!!.resetFilters()
        }
    }

    override fun onResultStateChanged() {
        if (viewModel.resultState.value?.source != null) {
            val activity = getActivity()
            if (activity != null) {
                try {
                    // A retryable failure reloads in place only when the view model is ready, and
                    // the pending-refresh flag is cleared either way. Any other failure reruns the
                    // search through the host activity and then finishes it.
                    if (isRetryableError(viewModel.resultState.value?.source)) {
                        if (viewModel.isReady) {
                            requestInitialData()
                        }
                        viewModel.setRefreshPendingFlag(false)
                    } else {
                        val isGlobal = activity is GlobalResultsActivity
                        (activity as ShopMainV2Activity).searchFromIntent(isGlobal)
                        activity.finish()
                    }
                } catch (e: Exception) {
                }
            }
        } else if (viewModel.sourceType == 1) {
            // With no failure, source type 1 shows the language dropdown and every other type
            // shows the media-type dropdown.
            filterController?.showLanguageDropdown()
        } else {
            filterController?.showMediaTypeDropdown()
        }
    }

    override fun retryLoad() {
        if (getActivity() == null) {
            return
        }
        var label: String? = null
        // The label for the get-connected screen follows sourceMode: 3 gives the history label, 2
        // gives a wishlist label chosen by wideLayout, and any other value gives the search label.
        when (viewModel.sourceMode) {
            3 -> {
                label = getString(StringResources.shop_history)
            }

            2 -> {
                if (wideLayout) {
                    label = getString(StringResources.wishlist)
                } else {
                    label = getString(StringResources.shop_wishlists)
                }
            }

            else -> {
                label = getString(StringResources.app_label_nook_search)
            }
        }
        CommonLaunchUtils.startGetConnected(getActivity(), label)
    }

    override fun onLayoutReady() {
        // Outside EPD, horizontal padding is always applied, top padding only for Search and
        // Browse queries, and bottom padding is always zero.
        if (!EpdUtils.isEnabled()) {
            val listPadding = requireContext()
                .getResources()
                .getDimensionPixelSize(DimensionIds.search_list_padding_horizontal)
            var paddingTop = 0

            val queryType: SearchParams.SearchType = viewModel.currentQuery.type
            if (queryType == SearchParams.SearchType.Search
                || queryType == SearchParams.SearchType.Browse
            ) {
                paddingTop = listPadding
            }
            topFrame!!.setPadding(listPadding, paddingTop, listPadding, 0)
        }
    }

    override fun applyColumnCount(columnCount: Int) {
        val itemHeight: Int
        // A grid fits two rows per screen and a list fits four, and the item height rounds the
        // division up. For example, columnCount 3 and contentHeight 801 give a grid pageSize of 6
        // and itemHeight 401, or a list pageSize of 12 and itemHeight 201 minus the item margin.
        if (viewModel.viewType.value == LibraryViewType.GRID) {
            pageSize = columnCount * 2
            itemHeight = (contentHeight + 1) / 2
        } else {
            pageSize = columnCount * 4
            val spacing = resources.getDimensionPixelSize(DimensionIds.library_list_item_margin)
            itemHeight = (contentHeight + 3) / 4 - spacing
        }
        adapter.setPaging(pageSize, 0, itemHeight)
    }

    override fun showEmptyView() {
        // Do not show filters with no query and no wishlist mode, or for barcode results
        if ((viewModel.hasValidQuery() || viewModel.isWishlistMode)
            && (activity !is BarcodeResultActivity)
        ) {
            filterController!!.show()
        } else {
            filterController!!.hide()
        }
    }

    override fun hasMorePages(): Boolean {
        return true
    }

    override fun createLayoutManager(gridColumns: Int): RecyclerView.LayoutManager {
        // MOSAIC gets a vertical staggered grid; every other view type gets a regular grid with
        // the given column count.
        if (viewModel.viewType.value == LibraryViewType.MOSAIC) {
            return CustomStaggeredGridLayoutManager(
                gridColumns,
                RecyclerView.VERTICAL
            )
        }
        return CustomGridLayoutManager(context, gridColumns)
    }

    /**
     * The failure's string form is parsed as an integer and matched against -203 and -204; a null
     * failure is never retryable.
     */
    private fun isRetryableError(failureResult: FailureResult?): Boolean {
        return failureResult != null
                && (failureResult.toString()
            .toInt() == -203 || failureResult.toString()
            .toInt() == -204)
    }
}
