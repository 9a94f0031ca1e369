/*
 * Shows the list of items for the product held in the shared view model's highlightedProduct,
 * sorted by the chosen sort order. loadItems asks LibraryProductRepository.loadStack for the keys.
 * It then hands them to getSummaryState().start. Only after that does applyResult store them in
 * loadedResult. The adapter reads loadedResult through its ItemSource for counts, keys and the
 * profile id. applyResult also updates the filter bar, the empty text and the spinner. On e-paper
 * displays (EpdUtils.isEnabled) updateGridLayout sizes rows so that each page holds exactly
 * getPerPageCount() rows.
 */
package app.highlights

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.resources4.StringResources
import com.bn.nook.model.product.ProductModel
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.lib.library.LibraryProductRepository.ProductKeysResult
import com.lorvoro.lib.library.SortOrder
import com.peldavex.entity.ProductDTOKey

/**
 * Sorted Library fragment. For displaying the items in the library.
 */
class SortedLibraryFragment : HighlightsSummaryFragment() {
    private val viewModel: LibraryViewModel2 by activityViewModels()

    /**
     * Throws NullPointerException if the LiveData has no value. It is the pending order from
     * getSortType that the filter bar shows.
     */
    private val sortValue: SortOrder
        get() = viewModel.sortOrder.getValue()!!

    private var selectedProduct: ProductModel? = null

    /**
     * Null until the first load finishes. Until then the adapter reports zero items and profile id
     * 0.
     */
    private var loadedResult: ProductKeysResult? = null

    override fun getSortType(): SortOrder = viewModel.pendingSortOrder.getValue()!!

    override fun applySortType(sortType: SortOrder) {
        viewModel.pendingSortOrder.setValue(sortType)
    }

    /**
     * Returns without loading when the fragment is detached. The spinner shown here is hidden
     * again by applyResult.
     */
    override fun reloadItems(doesNeedToScrollToTop: Boolean) {
        if (activity == null) {
            return
        }
        getSummaryViews()?.loading?.visibility = View.VISIBLE
        loadItems()
    }

    private val adapter = ProductListAdapter(object : ProductListAdapter.ItemSource {
        override fun headerTitle(): String? {
            return selectedProduct?.getDisplayTitle(context)
        }

        override fun keyAt(index: Int): ProductDTOKey? {
            var result: ProductDTOKey? = null
            // Out-of-range indexes return null. Each in-range request also schedules a prefetch
            // around that index.
            if ((index >= 0) && (index < getCount())) {
                activity?.let { getSummaryState().schedulePrefetch(it, index) }
                loadedResult?.keys?.let {
                    result = it[index]
                }
            }
            return result
        }

        override fun profileId(): Long {
            return loadedResult?.profileId ?: 0
        }

        override fun getCount(): Int {
            return loadedResult?.keys?.size ?: 0
        }

        override fun onItemClick(product: ProductModel?) {
            (activity as? HighlightsAndNotesActivity)?.onProductSelected(product)
        }
    });

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On e-paper the fragment's own header view is shown. Otherwise the adapter draws a header
        // row from headerTitle().
        if (EpdUtils.isEnabled()) {
            getSummaryViews()?.header?.visibility = View.VISIBLE
        } else {
            adapter.setShowHeader(true)
        }
        getSummaryViews()?.list?.adapter = adapter
        getSummaryViews()?.loading?.visibility = View.VISIBLE
        // Read once when the view is created, and loadItems needs it to be non-null.
        selectedProduct = viewModel.highlightedProduct.getValue()
        getSummaryViews()?.title?.text = selectedProduct?.getDisplayTitle(context)
        loadItems()
    }

    private fun loadItems() {
        val product = selectedProduct ?: return

        LibraryProductRepository.loadStack(
                activity,
                sortValue.daoSortType,
                product.productKind,
                product.subProductEan,
                product.isMagazine || product.isNewspaper,
                product.coverThumbnail,
                product.creatorName,
                getSortType().daoSortType
        ).thenFunction { result ->
            val context = activity ?: return@thenFunction
            // A null result is passed on as an empty key list with profile id -1.
            getSummaryState().start(
                    context,
                    result?.keys ?: emptyList(),
                    result?.profileId ?: -1L
            ).thenFunction {
                // Keys reach the adapter only after getSummaryState() has prepared them.
                applyResult(result)
            }
        }
    }

    override fun refreshSummary() {
        // The count shown is the result's totalCount, not the number of loaded keys.
        getSummaryViews()?.filterBar?.setFilterTexts(null, getString(StringResources.sort_header), getSortType().toString())
        getSummaryViews()?.filterBar?.setCount(loadedResult?.totalCount ?: 0)
    }

    private fun applyResult(result: ProductKeysResult?) {
        // Must be set before adapter.count is read, because the count comes from loadedResult.
        loadedResult = result
        refreshSummary()
        getSummaryViews()?.emptyText?.visibility = if (adapter.count == 0) View.VISIBLE else View.GONE

        if (EpdUtils.isEnabled()) {
            updateGridLayout()
        }
        getSummaryViews()?.loading?.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    private fun updateGridLayout() {
        val itemCount = adapter.count
        val perPage = getPerPageCount()
        val availableHeight = getSummaryViews()?.list?.height ?: 0
        // getPerPageCount() must be non-zero. E.g. height 800, 5 per page, divider 2: 800/5-2 = 158.
        val itemHeight = (availableHeight / perPage -
                (getSummaryViews()?.list?.dividerHeight ?: 0))
        adapter.setItemHeight(itemHeight)

        // Fill the remaining space with an empty view
        val spacerView = getSummaryViews()?.spacerView
        if (spacerView != null) {
            val lp = spacerView.layoutParams
            if (lp != null) {
                val items = itemCount
                // E.g. 12 items, 5 per page: remainder 2, spaceItems 3, so the spacer is 3 rows
                // tall. With 10 items, (5-0)%5 = 0 and there is no spacer.
                val remainder = items % perPage
                val spaceItems = (perPage - remainder) % perPage
                val spaceHeight = spaceItems * itemHeight
                lp.height = spaceHeight
                spacerView.layoutParams = lp
            }
        }
        // Ceiling division, e.g. (12+4)/5 = 3 pages. An empty list still reports one page.
        var numPages = 1
        if (itemCount != 0) {
            numPages = (itemCount +
                    (perPage - 1)) / perPage
        }
        getSummaryViews()?.footer?.setTotalPages(numPages)
    }
}
