/*
 * Shows a paged summary list of library products with a filter bar whose sort anchor opens a
 * dropdown of sort orders. Subclasses supply the sort state and data loading through the abstract
 * hooks. onViewCreated binds the views, resets the sort to the first entry of the short list and
 * wires the filter bar, then asks for a summary refresh. ProductListAdapter pulls product keys
 * from an ItemSource, offsets them by an optional header row, and rebinds once the async product
 * cache fills. The open dropdown is held in sortDropdown, so only one can exist at a time.
 */
package app.highlights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.ListFragment
import app.product.cursor.ProductCache
import app.resources4.DimensionIds
import app.resources4.IntegerRes
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.nook.model.product.ProductModel
import com.bn.nook.views.CharFastScrollBar
import com.bn.nook.widget.PopOver
import com.bn.nook.widget.TriBox
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.EpdListFooterView
import com.lorvoro.lib.epdcommon.view.EpdListView
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.lib.library.SortOrder as LibrarySortType
import com.lorvoro.lib.widget.CategoryAdapter
import com.lorvoro.lib.widget.FilterBarView
import com.lorvoro.library.common.dao.LibraryDao
import com.lorvoro.productview.BadgeInfo
import com.lorvoro.productview.LibraryListAuthorProductView
import com.lorvoro.productview.LibraryListProductView
import com.lorvoro.productview.ProductItemView
import com.peldavex.entity.ProductDTOKey

abstract class HighlightsSummaryFragment : ListFragment() {

    /**
     * Looks up the summary's child views lazily, each on first access, and yields null for every
     * view when parent is null.
     */
    class SummaryViews(parent: View?) {
        val filterBar: FilterBarView? by lazy { parent?.findViewById<FilterBarView>(ViewIds.filter_bar) }
        val header: View? by lazy { parent?.findViewById<View>(ViewIds.header) }
        val title: TextView? by lazy { header?.findViewById<TextView>(ViewIds.title) }
        val list: ListView? by lazy { parent?.findViewById<ListView>(android.R.id.list) }
        val footer: EpdListFooterView? by lazy { parent?.findViewById<EpdListFooterView>(ViewIds.list_footer_view) }
        val emptyText: TextView? by lazy { parent?.findViewById<TextView>(android.R.id.empty) }
        val loading: View? by lazy { parent?.findViewById<View>(ViewIds.loading) }
        val charScrollBar: CharFastScrollBar? by lazy { parent?.findViewById<CharFastScrollBar>(ViewIds.char_fast_scroll_bar) }
        /**
         * Created eagerly, unlike the lazy lookups above, because the init block below needs it
         * during construction.
         */
        val spacerView: View? = parent?.let { View(it.context) }

        /**
         * Property initializers run before this block in declaration order, so spacerView already
         * exists and the list lookup here resolves the lazy list on the spot.
         */
        init {
            // Zero-height spacer added to the list as a non-selectable footer
            val frameLayout = parent?.let { FrameLayout(it.context) }
            frameLayout?.addView(spacerView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                0
            ))
            val listView = this@SummaryViews.list
            listView?.addFooterView(frameLayout, null, false)
        }
    }

    private var views: SummaryViews? = null
    private var sortDropdown: PopOver? = null
    private val summaryState = LibraryProductRepository.ProductPrefetcher()
    /**
     * Lazy, so the first read fixes the value: a read while the fragment has no context locks in 3
     * for the fragment's lifetime.
     */
    private val rowCount: Int by lazy {
        context?.resources?.getInteger(IntegerRes.epd_highlights_summary_num_rows) ?: 3
    }

    /**
     * Produces rows for the summary list, with an optional header at position 0, from keys the
     * ItemSource provides; products come from ProductCache and are filled in asynchronously.
     */
    class ProductListAdapter(private val mListener: ItemSource) : BaseAdapter() {

        private var itemHeight: Int = 0
        private var showHeader: Boolean = false
        private var sortType = LibraryDao.SortOrder.MOST_RECENT
        private val itemClickListener = View.OnClickListener {
            onItemClicked(it)
        }

        /**
         * With the header shown and 5 source items, this reports 6 rows.
         */
        override fun getCount(): Int {
            val sourceCount = mListener.getCount()
            return sourceCount + if (showHeader) 1 else 0
        }

        override fun getItem(position: Int): Any? {
            // The header row, when shown, shifts item positions by one
            val adjustedPosition = if (showHeader) position - 1 else position
            // For example, with the header shown, position 1 maps to source index 0. Position 0
            // would map to -1, but getView returns the header before it asks for that item.
            return mListener.keyAt(adjustedPosition)
        }

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View? {
            if (position == 0 && showHeader) {
                return createHeaderView(parent)
            }

            // Author sorting uses a different row view class, so only a recycled view of the
            // matching class is reused; otherwise a new one is created.
            val isAuthorSort = sortType === LibraryDao.SortOrder.AUTHOR
            val existingView = if (isAuthorSort) {
                convertView as? LibraryListAuthorProductView
            } else if (convertView !is LibraryListAuthorProductView) {
                convertView as? LibraryListProductView
            } else {
                null
            }

            val view = existingView ?: ItemViewFactory.createItemView(
                parent,
                itemHeight,
                isAuthorSort,
                this.itemClickListener
            )

            val productKey = getItem(position) as? ProductDTOKey
            val profileId = mListener.profileId()
            // A cache miss still binds below with null, which hides the row but keeps its space
            // until the fetch finishes.
            val cache = ProductCache.getCached(productKey, profileId)

            if (cache == null) {
                // Not cached yet: load it and redraw once it arrives
                ProductCache.fetchAsync(
                    view?.context,
                    productKey,
                    profileId
                ).thenFunction {
                    // Redraws the whole list; the rebind for this row then finds the product in
                    // the cache.
                    notifyDataSetChanged()
                }
            }

            ItemViewFactory.bindProduct(view, cache)
            return view
        }

        private fun onItemClicked(view: View?) {
            // bindProduct stores the model in the tag, so a row still waiting for its product
            // reports null to the listener.
            val productModel = view?.tag as? ProductModel
            mListener.onItemClick(productModel)
        }

        /**
         * A fresh header is inflated on every call; the header row is never recycled.
         */
        private fun createHeaderView(parent: ViewGroup?): View? {
            val ctx = parent?.context ?: return null
            val inflater = LayoutInflater.from(ctx)
            val container = FrameLayout(ctx)
            inflater.inflate(
                LayoutRes2.library_titles_header_item,
                container
            )
            container.findViewById<TextView>(ViewIds.title)?.text =
                mListener.headerTitle() ?: ""
            return container
        }

        /**
         * Unlike the two setters below, this one redraws the list itself.
         */
        fun setItemHeight(value: Int) {
            this.itemHeight = value
            notifyDataSetChanged()
        }

        /**
         * No redraw happens here or in setSortType; the caller must notify the adapter for row
         * count or row class changes to take effect.
         */
        fun setShowHeader(shouldShow: Boolean) {
            this.showHeader = shouldShow
        }

        fun setSortType(sortType: LibraryDao.SortOrder) {
            this.sortType = sortType
        }

        companion object ItemViewFactory {
            fun createItemView(
                parent: ViewGroup?,
                overrideItemHeight: Int,
                sortByAuthor: Boolean,
                onItemClickListener: View.OnClickListener
            ): View? {
                // Returns null without a parent, since the inflater needs its context.
                val ctx = parent?.context ?: return null
                val inflater = LayoutInflater.from(ctx)
                val view = if (sortByAuthor) {
                    LibraryListAuthorProductView.LibraryListAuthorProductViewHolder.create(
                        inflater,
                        parent,
                        LibraryListAuthorProductView.LibraryListAuthorProductViewHolder.LibraryListAuthorProductParams(
                            false,
                            null,
                            null
                        )
                    ).itemView
                } else {
                    LibraryListProductView.ProductViewHolder.create(
                        inflater,
                        parent,
                        LibraryListProductView.ProductViewHolder.BindParams(
                            false,
                            null,
                            null
                        )
                    ).itemView
                }

                view.setOnClickListener(onItemClickListener)
                // A zero or negative height leaves the layout's own height in place, and so do
                // missing layout params.
                if (overrideItemHeight > 0) {
                    val lp = view.layoutParams
                    if (lp != null) {
                        lp.height = overrideItemHeight
                        view.layoutParams = lp
                    }
                }
                return view
            }

            fun bindProduct(
                view: View?,
                product: ProductModel?
            ) {
                // The tag is set before the null check, so a placeholder row clears any model left
                // from its previous binding.
                view?.tag = product
                if (product == null) {
                    // INVISIBLE rather than GONE keeps the row's height, so page layout stays
                    // stable while the product loads.
                    view?.visibility = View.INVISIBLE
                    return
                }

                view?.visibility = View.VISIBLE
                val productItemView = view as? ProductItemView
                val badgeInfo = BadgeInfo.BadgeInfoFactory()
                    .setDimmed()
                    .setArchivedFlag()
                    .setCancellable()
                    .setSample()
                    .setDownloadable(true)
                    .forProduct(product)

                productItemView?.bindProduct(
                    badgeInfo,
                    TriBox.State.UNCHECKED
                )
            }
        }

        /**
         * Supplies the adapter's data and click handling; keyAt is indexed without the header
         * offset.
         */
        interface ItemSource {
            fun getCount(): Int
            fun headerTitle(): String?
            fun keyAt(index: Int): ProductDTOKey?
            fun onItemClick(product: ProductModel?)
            fun profileId(): Long
        }
    }

    abstract fun getSortType(): LibrarySortType
    open fun onFilterStart() {}
    abstract fun reloadItems(doesNeedToScrollToTop: Boolean)
    abstract fun applySortType(sortType: LibrarySortType)
    abstract fun refreshSummary()

    /**
     * Applies only when the list is the paged EPD variant: scrolling is turned off and paging is
     * driven through the footer.
     */
    private fun setupListView() {
        val list = views?.list
        if (list is EpdListView) {
            val epdList = list as EpdListView
            epdList.setNoScroll(true)
            epdList.setPerPageCount(getPerPageCount())
            epdList.setFooterView(views?.footer)
            views?.footer?.setPageInterface(epdList)
        }
    }

    private fun showSortDropdown() {
        val act = this.activity
        // A non-null sortDropdown means one is already showing; the dismiss listener below clears
        // it so the sort anchor can open it again.
        if (sortDropdown != null || act == null) return
        if (act.isDestroyed) return

        sortDropdown = PopOver.create(act, PopOver.PopOverStyle.MAIN_V5)
        // The sorted library fragment on the summary stack gets the extended sort list
        val isSortedLibrary = act.supportFragmentManager
            .findFragmentByTag("summary_stack") is SortedLibraryFragment
        // The clicked position indexes the same list that fills the adapter below, so both
        // branches must keep the same list choice.
        val listView = sortDropdown?.createListView { _, _, position, _ ->
            sortDropdown?.dismiss()
            if (isSortedLibrary) {
                applySortType(allSortTypes.get(position))
            } else {
                applySortType(sortTypes.get(position))
            }
            refreshSummary()
            // The sort is applied first, then the summary refreshes, then items reload while
            // keeping the current scroll position.
            reloadItems(false)
        }

        listView?.layoutParams?.width =
            getResources().getDimension(DimensionIds.filter_dropdown_width).toInt()
        listView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Reassigning the params makes the list view pick up the changed width and height.
        listView?.layoutParams = listView?.layoutParams
        listView?.isFocusableInTouchMode = true
        listView?.divider = null
        listView?.dividerHeight = 0

        if (isSortedLibrary) {
            // The selected index comes from indexOf and is -1 when the current sort is not in this
            // list.
            listView?.adapter = CategoryAdapter(
                act,
                LayoutRes2.item_type_filter_layout,
                LayoutRes2.item_type_filter_layout,
                allSortTypes,
                2,
                allSortTypes.indexOf(getSortType())
            )
        } else {
            listView?.adapter = CategoryAdapter(
                act,
                LayoutRes2.item_type_filter_layout,
                LayoutRes2.item_type_filter_layout,
                sortTypes,
                2,
                sortTypes.indexOf(getSortType())
            )
        }
        sortDropdown?.setPopupTouchModal(true)
        sortDropdown?.setOnDismissListener { sortDropdown = null }
        sortDropdown?.showAtViewAnimated(views?.filterBar?.getSortTypeAnchor(), false)
        sortDropdown?.applyDim()
    }

    /**
     * Returns null when the views are not bound or the list is not the paged EPD variant.
     */
    fun goNextPage(): Unit? {
        val list = views?.list
        return if (list is EpdListView) {
            (list as EpdListView).goNextPage()
        } else {
            null
        }
    }

    /**
     * Same rules as goNextPage, moving back one page.
     */
    fun goPreviousPage(): Unit? {
        val list = views?.list
        return if (list is EpdListView) {
            (list as EpdListView).goPreviousPage()
        } else {
            null
        }
    }

    protected fun getPerPageCount(): Int = rowCount
    protected fun getSummaryViews(): SummaryViews? = views
    protected fun getSortDropdown(): PopOver? = sortDropdown
    protected fun getSummaryState(): LibraryProductRepository.ProductPrefetcher = summaryState
    protected fun setSortDropdown(dropdown: PopOver?) {
        sortDropdown = dropdown
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(LayoutRes2.hl_fragment_highlights_summary_list, container, false)

    /**
     * Every new view starts on the first sort type, whatever sort was applied before.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        views = SummaryViews(view)
        applySortType(sortTypes.get(0))

        views?.filterBar?.setAnchorClickListeners(
            { onFilterStart() },
            null,
            { showSortDropdown() }
        )
        views?.filterBar?.setViewToggleVisible(false)

        // Paging setup runs only on EPD devices; other devices keep the list's normal scrolling.
        if (EpdUtils.isEnabled()) {
            setupListView()
        }

        // Runs after the sort reset and wiring so the summary reflects the fresh sort state.
        refreshSummary()
    }

    companion object {
        /**
         * The short list is offered unless the summary stack holds the sorted library fragment.
         */
        private val sortTypes: List<LibrarySortType> = listOf(
            LibrarySortType.MOST_RECENT,
            LibrarySortType.TITLE,
            LibrarySortType.AUTHOR
        )
        /**
         * The extended list splits title and author sorting into both directions.
         */
        private val allSortTypes: List<LibrarySortType> = listOf(
            LibrarySortType.MOST_RECENT,
            LibrarySortType.TITLE_A_Z,
            LibrarySortType.TITLE_Z_A,
            LibrarySortType.AUTHOR_A_Z,
            LibrarySortType.AUTHOR_Z_A
        )
    }
}
