/*
 * Displays the child products of a series-type stack product as a grid or a list, and re-sorts
 * them on request. setStackProduct stores the parent and calls refreshResults. That method
 * collects the non-null children, sorts them by currentSortType and wraps them as ProductDTOKey
 * entries in a ShelfSnapshot. It then installs a new LibraryProductAdapter and layout manager on
 * the recycler view. The filter bar's sort anchor opens a PopOver whose choice updates the sort
 * type and rebuilds the list, and its view-type toggle does the same for grid and list.
 */
package com.lorvoro.lib.shop.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import library.adapter.LibraryProductAdapter
import app.cursor.PurchaseDownloadInstallManager
import app.display.PageKeyListener
import app.entitlements.ProfileManager
import app.input.ViewUtils
import app.library.recent.LibraryViewModelFactory
import app.library.recent.ProductTouchListener
import app.resources4.DimensionIds
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import app.library.LibraryViewModel2
import app.library.ShelfSnapshot
import app.library.ui.LibraryUtils
import com.bn.cloud.BnCloudRequestClient
import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.CustomGridLayoutManager
import com.bn.nook.widget.EpdGridLayoutManager
import com.bn.nook.widget.EpdRecyclerView
import com.bn.nook.widget.PopOver
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.EpdListFooterView
import com.lorvoro.lib.epdcommon.view.EpdListView
import com.lorvoro.lib.library.LibraryApplication
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.lib.library.SortOrder
import com.lorvoro.lib.library.stack.LibraryProductHandler
import com.lorvoro.lib.library.stack.LibraryViewModel
import com.lorvoro.lib.widget.CategoryAdapter
import com.lorvoro.lib.widget.FilterBarView
import com.peldavex.entity.ProductDTOKey
import java.util.ArrayList
import java.util.Comparator

/**
 * Shows the child products of a stack product as a grid or list, with a sort menu
 * and a grid/list toggle in the filter bar.
 */
class StackResultsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * These lazy lookups resolve only after init has inflated the layout into this view; a lazy
     * delegate caches whatever it first returns, including null.
     */
    private val filterBar: FilterBarView? by lazy { findViewById(ViewIds.filter_view) }
    private val epdTitleView: TextView? by lazy { findViewById(ViewIds.epd_title) }
    private val recyclerView: RecyclerView? by lazy { findViewById(ViewIds.recycler_view) }
    private val epdFooterView: EpdListFooterView? by lazy { findViewById(ViewIds.epd_footer) }

    /**
     * Passes next/previous page keys to the footer, which init bound to the recycler as its page
     * interface; with no footer, the keys are dropped.
     */
    private val keyEventForwarder = object : PageKeyListener {
        override fun onNextPageKeyEvent(keyEvent: KeyEvent?) {
            epdFooterView?.onNextPageKeyEvent(keyEvent)
        }

        override fun onPreviousPageKeyEvent(keyEvent: KeyEvent?) {
            epdFooterView?.onPreviousPageKeyEvent(keyEvent)
        }
    }

    /**
     * Looks up the ViewModelStoreOwner set on this view or its ancestors, so it is null before the
     * view sits in such a tree, and lazy keeps that first result.
     */
    private val libraryViewModel: LibraryViewModel? by lazy {
        ViewTreeViewModelStoreOwner.get(this)?.let {
            val factory = LibraryViewModelFactory(
                LibraryApplication.getPreferences(),
                LibraryApplication.getDao()
            )
            ViewModelProvider(it, factory)[LibraryViewModel::class.java]
        }
    }

    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Host hooks for LibraryProductHandler: banner, shelf, wishlist, details and launch hooks
     * return false or do nothing here, while reading status and the metadata flag come from the
     * view model's live values, falling back to null or false.
     */
    private val viewCallbacks = object : LibraryProductHandler.LibraryHost {
        override fun getCloudSession() = bnCloudRequestSvcManager
        // Null whenever the view's context is not itself a FragmentActivity.
        override fun getActivity() = context as? FragmentActivity
        override fun isBannerAllowed() = false
        override fun isShelfEnabled() = false
        override fun showProductDetails(product: ProductModel?) = Unit
        override fun isInWishlist() = false
        override fun getReadingStatus() = libraryViewModel?.getAccountInfoLive()?.value
        override fun getContentView(): View = this@StackResultsView
        override fun getPreferences() = sharedPreferences

        @SuppressLint("NotifyDataSetChanged")
        override fun refreshList() {
            recyclerView?.adapter?.notifyDataSetChanged()
        }

        override fun isMetadataEnabled() = libraryViewModel?.getMetadataEnabledLive()?.value ?: false
        override fun prepareLaunch() = Unit
        override fun reportLaunchResult(errorCode: Int, product: ProductModel?) = Unit
    }

    /**
     * Built only when the context is an Activity; otherwise null is handed to every adapter built
     * in refreshResults.
     */
    private val productItemClickListener: ProductTouchListener? by lazy {
        val act = context as? Activity ?: return@lazy null
        ProductTouchListener(
            context,
            LibraryProductHandler(act, LibraryApplication.getDao(), PurchaseDownloadInstallManager.getInstance(), viewCallbacks)
        )
    }

    /**
     * Sort and view choices live only in this instance, starting at most-recent and grid, and
     * every rebuild reads them.
     */
    private var currentSortType = SortOrder.MOST_RECENT
    private var currentViewType = LibraryViewType.GRID
    /**
     * Non-null while the sort menu is on screen; showSortMenu checks it to avoid a second popup
     * and the dismiss listener clears it.
     */
    private var sortPopup: PopOver? = null

    /** Cloud request manager handed to the product handler. */
    var bnCloudRequestSvcManager: BnCloudRequestClient? = null

    /** Stack product whose children are shown in this view. */
    private var stackProduct: ProductModel? = null

    init {
        // Must run before the filter bar and recycler lookups below, which search this view's
        // children.
        LayoutInflater.from(context).inflate(LayoutRes2.results_stack_view, this)

        // Only the last handler is supplied, and it opens the sort menu; the first two are passed
        // as null.
        filterBar?.setAnchorClickListeners(null, null) { showSortMenu() }
        filterBar?.setViewType(currentViewType)
        // The toggle flips the stored type instead of reading one from the bar: GRID becomes LIST,
        // any other value becomes GRID, then the adapter and layout manager are rebuilt for the
        // new shape.
        filterBar?.setOnViewTypeChangeListener {
            currentViewType = when (currentViewType) {
                LibraryViewType.GRID -> LibraryViewType.LIST
                else -> LibraryViewType.GRID
            }
            refreshResults()
        }

        (recyclerView as? EpdRecyclerView)?.let { recycler ->
            recycler.setFooterView(epdFooterView)
            // Links footer and recycler both ways so page keys sent to the footer can page the
            // recycler; skipped when the recycler is not an EpdRecyclerView.
            epdFooterView?.setPageInterface(recycler)
        }
    }

    /**
     * Builds a new snapshot, adapter and layout manager on each call. With no stack or a
     * non-series product it returns at once and the previous adapter stays on screen.
     */
    private fun refreshResults() {
        val parent = stackProduct ?: return
        if (!parent.isSeries) return

        val profileInfo = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
        // The media type is fixed to ALL for the snapshot, the grid size lookups and the row
        // height.
        val mediaType = LibrarySection.ALL

        val items = buildProductList(parent, currentSortType)
        // The last argument is the item count: a stack reporting 7 children, 2 of them null,
        // yields 5 keys, and 5 is also the count later shown in the filter bar.
        val shelfSnapshot = ShelfSnapshot(
            items,
            profileInfo.profileId,
            mediaType,
            currentSortType,
            null,
            items.size
        )
        val adapter = LibraryProductAdapter(
            context,
            shelfSnapshot,
            LibraryViewModel2.ViewType.STACK,
            currentViewType,
            currentSortType,
            false,
            false,
            false,
            productItemClickListener,
            null,
            null,
        )
        val formattedTitle = parent.getDisplayTitle(context)
        // On EPD the title goes to its own view and the adapter pages by rows times columns, e.g.
        // 4 rows and 3 columns give 12 items per page, 3 per row; otherwise the title becomes the
        // adapter's header.
        if (EpdUtils.isEnabled()) {
            epdTitleView?.text = formattedTitle
            val resultsRow = LibraryUtils.gridRows(
                context,
                currentViewType,
                mediaType,
                true
            )
            val resultsCol = LibraryUtils.gridColumns(
                context,
                currentViewType,
                mediaType,
                true
            )
            adapter.setPagination(true, resultsRow * resultsCol, resultsCol, 0, 0)
        } else {
            adapter.setHeader(true, formattedTitle)
        }
        // createLayoutManager repeats the same row and column lookup, so the adapter's page size
        // and the layout manager agree as long as LibraryUtils returns the same values.
        val layoutManager = createLayoutManager(context, mediaType, currentViewType, currentSortType)
        adapter.setLayoutManager(layoutManager)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutManager

        // The first filter text is left empty; the sort slot shows the header label and the
        // current sort order's toString.
        filterBar?.setFilterTexts("", context.getString(StringResources.sort_header), currentSortType.toString())
        filterBar?.setCount(shelfSnapshot.keys.size)
    }

    private fun showSortMenu() {
        // A tap while the menu is open does nothing, so menus never stack.
        if (sortPopup != null) return
        val popup = PopOver.create(context, PopOver.PopOverStyle.MAIN_V5).apply {
            setPopupTouchModal(true)
        }
        // The clicked row position indexes SORT_OPTIONS directly, which is also the adapter's
        // data, so rows and options stay aligned only while both use that list.
        val listView = popup.createListView { _, _, position, _ ->
            onSortOptionSelected(SORT_OPTIONS[position])
            sortPopup?.dismiss()
        }
        // The index of the current sort marks the selected row; indexOf gives -1 if the current
        // order is not among the options.
        listView.adapter = CategoryAdapter(
            context,
            LayoutRes2.item_type_filter_layout,
            LayoutRes2.item_type_filter_layout,
            SORT_OPTIONS,
            2,
            SORT_OPTIONS.indexOf(currentSortType),
        )
        // Runs after the adapter is set because on EPD the width is measured from the adapter's
        // rows.
        applyDropdownStyle(listView)
        // Covers dismissal by selection and by outside touch alike, so the next tap can open a new
        // menu.
        popup.setOnDismissListener { sortPopup = null }
        popup.showAtViewCentered(filterBar?.sortTypeAnchor, 0f, 10)
        popup.applyDim()
        sortPopup = popup
    }

    private fun onSortOptionSelected(order: SortOrder) {
        // The rebuild completes before the click handler dismisses the popup.
        currentSortType = order
        refreshResults()
    }

    fun handleKeyEvent(event: KeyEvent) {
        // EpdUtils decides which page direction, if any, the key maps to before it reaches the
        // forwarder.
        EpdUtils.dispatchPageKeyEvent(event, keyEventForwarder)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataChanged() {
        // Redraws existing rows only; changed children or order need setStackProduct again.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    fun setStackProduct(stackProduct: ProductModel?) {
        this.stackProduct = stackProduct
        refreshResults()
    }

    companion object {
        /**
         * Order of this list is the order of menu rows and the mapping used by the click handler.
         */
        private val SORT_OPTIONS: List<SortOrder> = listOf(
            SortOrder.MOST_RECENT,
            SortOrder.TITLE_A_Z,
            SortOrder.TITLE_Z_A,
            SortOrder.SERIES_FIRST_LAST,
            SortOrder.SERIES_LAST_FIRST,
        )

        /**
         * The most recently read sorts first. dateAdded holds the product's last access time.
         */
        private val COMPARATOR_MOST_RECENT = Comparator<ProductModel> { d1, d2 -> d2.dateAdded.compareTo(d1.dateAdded) }
        /**
         * String.compareTo is case-sensitive by UTF-16 code, so "Zebra" sorts before "apple".
         */
        private val COMPARATOR_TITLE_A_Z: Comparator<ProductModel> =
            Comparator { d1, d2 -> d1.title.compareTo(d2.title) }

        /**
         * Reversing the A-Z comparator gives Z-A with the same case rule.
         */
        private val COMPARATOR_TITLE_Z_A = COMPARATOR_TITLE_A_Z.reversed()

        /**
         * Series order compares the orientation field ascending; the reversed copy gives
         * last-to-first.
         */
        private val COMPARATOR_SERIES_FIRST_LAST: Comparator<ProductModel> =
            Comparator { d1, d2 -> d1.orientation.compareTo(d2.orientation) }
        private val COMPARATOR_SERIES_LAST_FIRST = COMPARATOR_SERIES_FIRST_LAST.reversed()

        private val COMPARATOR_TITLE: Comparator<ProductModel> =
            Comparator { d1, d2 -> d1.title.compareTo(d2.title) }
        /**
         * Compares main authors' last names, case-sensitively as for titles.
         */
        private val COMPARATOR_AUTHOR: Comparator<ProductModel> =
            Comparator { d1, d2 -> d1.mainAuthorLastName.compareTo(d2.mainAuthorLastName) }

        /**
         * On EPD the manager gets fixed rows, columns and a row height for paging; otherwise only
         * the column count is used and the row value is ignored.
         */
        private fun createLayoutManager(
            context: Context,
            mediaType: LibrarySection,
            viewType: LibraryViewType,
            sortType: SortOrder,
        ): RecyclerView.LayoutManager {
            val row = LibraryUtils.gridRows(context, viewType, mediaType, true)
            val col = LibraryUtils.gridColumns(context, viewType, mediaType, true)

            return if (EpdUtils.isEnabled()) {
                val rowHeight = getRowHeight(context, mediaType, viewType, sortType)
                EpdGridLayoutManager(row, col, rowHeight, false)
            } else {
                CustomGridLayoutManager(context, col)
            }
        }

        /**
         * Children are copied in index order with nulls skipped; sortWith sorts in place and is
         * stable, so ties keep that order, and orders without a comparator here leave it
         * unchanged.
         */
        private fun buildProductList(stackProduct: ProductModel?, sortType: SortOrder): List<ProductDTOKey> {
            if (stackProduct == null || !stackProduct.isSeries) {
                return emptyList()
            }

            val stackItems = mutableListOf<ProductModel>()
            val childCount = stackProduct.childCount
            for (i in 0 until childCount) {
                val child = stackProduct.getChildProduct(i)
                if (child != null) {
                    stackItems.add(child)
                }
            }

            when (sortType) {
                SortOrder.MOST_RECENT -> stackItems.sortWith(COMPARATOR_MOST_RECENT)
                SortOrder.TITLE_A_Z -> stackItems.sortWith(COMPARATOR_TITLE_A_Z)
                SortOrder.TITLE_Z_A -> stackItems.sortWith(COMPARATOR_TITLE_Z_A)
                SortOrder.SERIES_FIRST_LAST -> stackItems.sortWith(COMPARATOR_SERIES_FIRST_LAST)
                SortOrder.SERIES_LAST_FIRST -> stackItems.sortWith(COMPARATOR_SERIES_LAST_FIRST)
                else -> Unit
            }

            // Each key carries only path, display status, format and ownership type; the remaining
            // arguments are a space char, zero or null.
            val products = ArrayList<ProductDTOKey>(stackItems.size)
            for (item in stackItems) {
                products.add(
                    ProductDTOKey(
                        item.path,
                        item.displayStatus,
                        ' ',
                        item.format,
                        null,
                        item.ownershipType,
                        0,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                    )
                )
            }

            return products
        }

        /**
         * Grid rows use the shelf height for MY_SHELVES, the author height for AUTHOR sort, else
         * the default; list rows use the list height; no resources or another view type gives 0.
         */
        private fun getRowHeight(
            context: Context,
            mediaType: LibrarySection,
            viewType: LibraryViewType,
            sortType: SortOrder,
        ): Int {
            val resources = context.resources ?: return 0
            var rowHeight = 0
            when (viewType) {
                LibraryViewType.GRID -> if (mediaType == LibrarySection.MY_SHELVES) {
                    rowHeight = resources.getDimensionPixelSize(DimensionIds.library_grid_shelf_row_height)
                } else if (sortType == SortOrder.AUTHOR) {
                    rowHeight = resources.getDimensionPixelSize(DimensionIds.library_grid_author_row_height)
                } else {
                    rowHeight = resources.getDimensionPixelSize(DimensionIds.library_grid_row_height)
                }

                LibraryViewType.LIST -> rowHeight = resources.getDimensionPixelSize(DimensionIds.library_list_row_height)
                else -> Unit
            }

            return rowHeight
        }

        private fun applyDropdownStyle(listView: ListView) {
            // Scrolling of the EPD list view is turned off inside the popup.
            if (EpdUtils.isEnabled() && listView is EpdListView) {
                listView.disableEpdScroll()
            }

            val context: Context = listView.context
            val lp: ViewGroup.LayoutParams = listView.layoutParams
            // On EPD the width fits the widest adapter row with margins; otherwise a fixed
            // dropdown width is used.
            lp.width = if (EpdUtils.isEnabled())
                ViewUtils.measureAdapterWidthWithMargin(context, listView.adapter)
            else
                context.resources.getDimensionPixelSize(DimensionIds.filter_dropdown_width)

            val maxHeight = context.resources.getDimensionPixelSize(DimensionIds.filter_dropdown_max_height)
            val screenHeight = LibraryUtils.getScreenHeight(context, true)
            // Height becomes the screen height only when the screen is shorter than the max, e.g.
            // max 900 px and screen 800 px gives 800; a 1200 px screen gives WRAP_CONTENT.
            lp.height = if (screenHeight != null && screenHeight.toInt() < maxHeight) screenHeight.toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            listView.layoutParams = lp

            // The same top dimension pads both top and bottom.
            listView.setPadding(
                0,
                context.resources.getDimensionPixelSize(DimensionIds.filter_dropdown_padding_top),
                0,
                context.resources.getDimensionPixelSize(DimensionIds.filter_dropdown_padding_top)
            )
            listView.isFocusableInTouchMode = true
            // Clearing the divider and its height removes row separators.
            listView.setDivider(null)
            listView.dividerHeight = 0
        }
    }
}
