/*
 * Shows search results in one RecyclerView by wrapping a single adapter, ResultsAdapter, which
 * merges two ProductGridAdapter instances: library matches in a grid or list section and highlight
 * matches in a second section below it. When suggestions are set, they go through ResultsAdapter's
 * setter, which swaps the data observer and calls reloadResults; that routes each result cursor by
 * its source into one of the child adapters and refreshes everything. Adapter positions run as:
 * the grid section (title or no-results row, then items), then the list section (title, then
 * items), then one footer row while a shop search is pending. pageCount, getPositionForPage and
 * itemSpanFunction convert between page numbers, adapter positions and row sizes, all from the
 * same rows-per-page figures.
 */
package com.lorvoro.lib.search.ui

import android.annotation.SuppressLint
import android.database.DataSetObserver
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.entitlements.ProfileHelper
import app.entitlements.ProfileManager
import app.resources4.IntegerRes
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import app.shop.ProductGridAdapter
import com.bn.nook.app.NookApplication
import com.bn.nook.widget.EpdGridLayoutManager
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.lib.search.SearchResult
import com.lorvoro.lib.search.SearchSource
import com.lorvoro.lib.search.SearchSuggestions
import com.lorvoro.lib.search.SuggestionPromoter
import com.lorvoro.lib.shop.filterbar.ShopMainV2Activity
import com.lorvoro.lib.widget.ViewTypeToggle
import com.lorvoro.productview.ProductView2
import style.NookStyle

/**
 * A SuggestionsProvider that provides a [RecyclerView.Adapter] showing results
 */

class SearchResultsAdapterWrapper(
    onItemSelectListener: ProductGridAdapter.ProductActionListener,
    viewHeight: Int,
    headerHeight: Int,
    libraryGridColumns: Int,
    libraryListRows: Int,
    customSize: Int,
    annotationOnly: Boolean
) :
    SuggestionsProvider<RecyclerView.Adapter<*>> {

    /**
     * The adapter's lookup, given to the host's GridLayoutManager so that title, footer and
     * no-results rows span the full width while grid items take one column.
     */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup
    private val resultsAdapter: ResultsAdapter

    /**
     * Returns the same ResultsAdapter instance on every call.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> {
        return resultsAdapter
    }

    override fun setDecorator(listener: SuggestionsDecorator?) {
        // not supported
    }

    /**
     * Goes through ResultsAdapter's setter, so the previous suggestions are released and the
     * adapter reloads.
     */
    override fun setSuggestions(suggestions: SearchSuggestions?) {
        resultsAdapter.suggestions = suggestions
    }

    override fun getSuggestions(): SearchSuggestions? {
        return resultsAdapter.suggestions
    }

    /**
     * Assigning null releases the current suggestions through the same setter. With no suggestions
     * object, the no-results row is not counted, because that row needs a non-null suggestions
     * that is not pending.
     */
    fun clearSuggestions() {
        resultsAdapter.suggestions = null
    }

    override fun setPromotion(promoter: SuggestionPromoter?) {
        // not supported
    }

    /**
     * Always returns null; suggestions are not looked up by id here.
     */
    override fun getSuggestion(suggestionId: Long): SearchResult? {
        return null
    }

    override fun setOnFocusChangeListener(l: View.OnFocusChangeListener?) {
        // not used
    }

    override fun setMaxPromoted(maxPromoted: Int) {
        // not supported
    }

    /**
     * Maps an adapter position to a size for its view type; it is taken from the adapter once, in
     * init.
     */
    val itemSpanFunction: (Int) -> Int

    val pageCount: Int
        get() = resultsAdapter.pageCount

    val isAnnotationPending: Boolean
        get() = resultsAdapter.isAnnotationPending

    /**
     * Only acts when the layout manager is an EpdGridLayoutManager; with any other manager the
     * call does nothing.
     */
    fun scrollToPage(recycler: RecyclerView, pageNumber: Int) {
        val manager: EpdGridLayoutManager? = recycler.layoutManager as? EpdGridLayoutManager
        manager?.scrollToPosition(resultsAdapter.getPositionForPage(pageNumber))
    }

    /**
     * Used for both section titles. Views are found lazily and stay null if the inflated layout
     * lacks them, so every bind step is skipped in that case.
     */
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView? by lazy { view.findViewById(ViewIds.title) }
        private val toggleView: ViewTypeToggle? by lazy { view.findViewById(ViewIds.view_type_toggle) }

        /**
         * The resolved titleId string plus a trailing space is passed as the prefix, together with
         * the count, to buildResultTitle.
         */
        fun bindTitle(titleId: Int, itemCount: Int) {
            titleView?.let { title ->
                val prefix = title.context.getString(titleId) + " "
                title.text =
                    ShopMainV2Activity.buildResultTitle(
                        title.context,
                        prefix,
                        itemCount
                    )
            }
        }

        /**
         * Called only when the holder is created, so the toggle starts at GRID and keeps whatever
         * the user picks later.
         */
        fun bindToggle(onViewTypeChangeListener: ViewTypeToggle.OnViewTypeChangeListener) {
            toggleView?.visibility = View.VISIBLE
            toggleView?.setType(LibraryViewType.GRID)
            toggleView?.setOnViewTypeChangeListener(onViewTypeChangeListener)
        }

        companion object {
            /**
             * attachToRoot is false because the RecyclerView attaches the item itself.
             */
            fun create(parent: ViewGroup): TitleViewHolder {
                val item = LayoutInflater.from(parent.context).inflate(
                    LayoutRes2.mixed_results_v2_search_title,
                    parent, false
                )
                return TitleViewHolder(item)
            }
        }
    }

    class NoResultsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Picks one of two messages: a profile-restriction text, or a "no result" text built
         * around the query.
         */
        fun bindText(queryString: String) {
            val mProfileSummary = ProfileManager.getCurrentProfileInfo2(itemView.context.contentResolver)
            val isKidsProfile = ProfileHelper.isSideloadType(mProfileSummary.type)

            // A sideload-type profile that is not currently allowed gets the restriction message,
            // formatted with the profile's first name, and the query is not shown.
            if (isKidsProfile && !ProfileHelper.isCurrentProfileAllowed(itemView.context)) {
                val noResultsForKidsProfile = itemView.context.getString(StringResources.kids_disable_message)
                val displayMessageString = String.format(noResultsForKidsProfile, mProfileSummary.firstName)
                (itemView as? TextView)?.text = displayMessageString
            } else {
                // The span bounds below use the first line break of the formatted text, so the
                // template must contain one and put the query after it.
                val noResultMatchesSearchTerm =
                    itemView.context.getString(StringResources.suggestion_no_result)
                val noResultsDescription = String.format(noResultMatchesSearchTerm, queryString)

                // Worked example: if the first "\n" is at index 10 and the query is "cat", the
                // three spans cover [0,10), [10,17) and [17,length).
                val spanText = SpannableStringBuilder(noResultsDescription)
                val searchTermFont = NookStyle.createTypefaceSpan("lato", Typeface.NORMAL)
                val replacedFont = NookStyle.createTypefaceSpan("lato", Typeface.NORMAL)

                // Spans for the text before the line break, the part holding the query, and the rest
                spanText.setSpan(
                    searchTermFont, 0, noResultsDescription.indexOf("\n"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spanText.setSpan(
                    replacedFont,
                    noResultsDescription.indexOf("\n"),
                    noResultsDescription.indexOf("\n") + queryString.length + 4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spanText.setSpan(
                    searchTermFont,
                    noResultsDescription.indexOf("\n") + queryString.length + 4,
                    noResultsDescription.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                (itemView as? TextView)?.setText(spanText)
            }
        }

        companion object {
            /**
             * Creates a plain centered TextView whose height is the value passed in;
             * onCreateViewHolder passes rowsPerPage.
             */
            fun create(parent: ViewGroup, viewHeight: Int): NoResultsViewHolder {
                val view = TextView(parent.context)
                view.gravity = Gravity.CENTER
                view.layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        viewHeight
                    )
                return NoResultsViewHolder(view)
            }
        }
    }

    /**
     * Empty FrameLayout holder for any view type that onCreateViewHolder does not handle
     * otherwise, such as the annotation footer.
     */
    class SpacerViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        companion object {
            fun create(parent: ViewGroup, viewHeight: Int): SpacerViewHolder {
                val view = FrameLayout(parent.context)
                view.layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        viewHeight
                    )
                return SpacerViewHolder(view)
            }
        }
    }

    /**
     * Holds the two child adapters and exposes them as one list of positions, plus the paging
     * figures that the wrapper forwards.
     */
    class ResultsAdapter(
        onItemSelectListener: ProductGridAdapter.ProductActionListener,
        private val viewHeight: Int,
        private val headerHeight: Int,
        private val libraryGridRows: Int,
        private val libraryGridColumns: Int,
        private val libraryListRows: Int,
        customSize: Int,
        private val annotationOnly: Boolean
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Reloads the child adapters whenever the observed suggestions report a change.
         */
        private val dataSetObserver: DataSetObserver = object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                reloadResults()
            }
        }

        private val gridAdapter: ProductGridAdapter
        private val listAdapter: ProductGridAdapter
        private val gridSpanSizeLookup: GridLayoutManager.SpanSizeLookup
        val spanSizeLookup: GridLayoutManager.SpanSizeLookup
        /**
         * Order in the setter: detach the observer from the old value, release it, store the new
         * value, reload, then observe the new value.
         */
        var suggestions: SearchSuggestions? = null
            set(suggestions) {
                try {
                    // An exception from removeObserver is ignored so that the old value is still
                    // released and replaced.
                    field?.removeObserver(dataSetObserver)
                } catch (e: Exception) {
                    // ignore
                }
                field?.release()
                field = suggestions
                reloadResults()
                // Pending suggestions are shown but not observed, so later changes to them do not
                // trigger a reload through this observer.
                if (suggestions != null && !suggestions.isPending) {
                    suggestions.addObserver(dataSetObserver)
                }
            }
        val itemSpanFunction: (Int) -> Int
        private var viewType: LibraryViewType? = null
        private val listRowCount: Int
        private val listRowHeight: Int
        /**
         * Set only by reloadResults when a shop-source cursor is present; it adds the trailing
         * footer row and one page.
         */
        private var annotationPending = false
        /**
         * One title row plus the highlight items, or 0 with no items; for example, 7 highlights
         * give 8.
         */
        private val listSectionCount: Int
            get() {
                val count: Int = (if (listItemCount == 0) 0 else 1) + listItemCount
                return count
            }

        private val listItemCount: Int
            get() {
                val count: Int = listAdapter.itemCount
                return count
            }

        /**
         * Example: 12 grid items give 13; 0 items give 1 once the suggestions are not pending.
         */
        private val gridSectionCount: Int
            get() {
                // One title row plus the grid items; with no grid items the section holds a single
                // no-results row only once suggestions are no longer pending, and is otherwise empty.
                val count: Int =
                    (if (gridItemCount == 0) if (suggestions?.isPending == false) 1 else 0 else 1) + gridItemCount
                return count
            }

        private val gridItemCount: Int
            get() {
                val count: Int = gridAdapter.itemCount
                return count
            }

        /**
         * Grid items rounded up to whole rows; for example, 10 items in 4 columns give 3 rows. In
         * list mode there is one column, so each item is one row.
         */
        private val suggestionRowCount: Int
            get() {
                val count: Int =
                    (gridAdapter.itemCount + columnCount - 1) / columnCount
                return count
            }

        private val rowsPerPage: Int
            get() = calcGridRowsPerPage()

        /**
         * Available height after the header, split across the rows shown per page; for example,
         * 1000 and 100 with 2 grid rows give 450. It is used as the per-row size in paging and in
         * itemSpanFunction.
         */
        private fun calcGridRowsPerPage(): Int {
            val count: Int = (viewHeight - headerHeight) / viewRowsPerPage
            return count
        }

        private val columnCount: Int
            get() = if (viewType === LibraryViewType.GRID) libraryGridColumns else 1

        /**
         * In grid mode this is libraryGridRows, which the wrapper fixes at 2; otherwise it is
         * libraryListRows.
         */
        private val viewRowsPerPage: Int
            get() = if (viewType === LibraryViewType.GRID) libraryGridRows else libraryListRows

        /**
         * viewType must be set before gridAdapter is built, because its value is passed to that
         * constructor.
         */
        init {
            viewType = LibraryViewType.GRID
            annotationPending = false
            gridAdapter = ProductGridAdapter(
                NookApplication.getContext(), null,
                viewType, false, onItemSelectListener
            )
            listAdapter = ProductGridAdapter(
                NookApplication.getContext(), null, true,
                LibraryViewType.LIST, false, onItemSelectListener
            )
            // Only VIEW_TYPE_GRID rows take a single column. Titles, no-results rows, footers and
            // list-mode items span all libraryGridColumns.
            gridSpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) != VIEW_TYPE_GRID) libraryGridColumns else 1
                }
            }
            gridAdapter.setFocusPosition(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, customSize)
            applyViewType(viewType)
            // listRowCount divides the available height on the next line, so the resource value
            // must be non-zero.
            listRowCount = NookApplication.getContext().getResources().getInteger(
                IntegerRes.linear_num_rows
            )
            listRowHeight = (viewHeight - headerHeight) / listRowCount
            listAdapter.setFocusPosition(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, customSize)
            // Pages of listRowCount highlight items, each row listRowHeight tall.
            listAdapter.setPaging(listRowCount, 0, listRowHeight)
            spanSizeLookup = gridSpanSizeLookup
            // Per view type: the library title is headerHeight tall, grid or list items get the
            // per-row height, highlight items get listRowHeight, and the highlights title gets
            // headerHeight. The no-results row gets a full row size unless annotationOnly, in
            // which case it gets 0. The annotation footer and anything else get 0.
            itemSpanFunction = { position: Int ->
                val itemSpan: Int
                when (getItemViewType(position)) {
                    VIEW_TYPE_TYPE_SELECTOR -> itemSpan = headerHeight
                    VIEW_TYPE_GRID, VIEW_TYPE_LIST -> itemSpan =
                        calcGridRowsPerPage()

                    VIEW_TYPE_LIST_FOOTER -> itemSpan = listRowHeight
                    VIEW_TYPE_NO_RESULTS -> if (!annotationOnly) itemSpan = rowsPerPage
                        else itemSpan = 0

                    VIEW_TYPE_GRID_FOOTER -> itemSpan = headerHeight
                    else -> itemSpan = 0
                }
                itemSpan
            }
        }

        /**
         * The page size is rows times columns; for example, 2 rows and 4 columns give 8 items per
         * page, while list mode with 6 rows gives 6. The filter then switches the grid adapter's
         * presentation.
         */
        private fun applyViewType(viewType: LibraryViewType?) {
            this.viewType = viewType
            gridAdapter.setPaging(viewRowsPerPage * columnCount, 0, calcGridRowsPerPage())
            gridAdapter.setFilter(viewType)
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun reloadResults() {
            annotationPending = false
            suggestions?.let { suggestions ->
                suggestions.cursors?.forEach { wrapper ->
                    try {
                        // Library cursors feed the grid adapter, highlight cursors feed the list
                        // adapter, and any other source is ignored.
                        when (wrapper?.source?.name) {
                            SearchSource.LIBRARY_ACTIVITY -> gridAdapter.setProducts(wrapper.product)
                            SearchSource.HIGHLIGHTS_ACTIVITY -> listAdapter.setProducts(wrapper.product)
                            // Shop cursors do not fill an adapter; they only add the trailing
                            // footer.
                            SearchSource.SHOP_ACTIVITY -> annotationPending = true
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // A full refresh is needed because section sizes and every later position may have
            // shifted.
            notifyDataSetChanged()
        }

        /**
         * Page 1 is always position 0. Example with 4 columns, 2 rows and 16 grid items: page 2
         * gives 1*8+1 = 9, where the +1 skips the title row. Page 3 is the full last grid page, so
         * it gives gridSectionCount 17, which is the highlights title. With listRowCount 5, page 4
         * gives 17+5+1 = 23.
         */
        fun getPositionForPage(page: Int): Int {
            return if (page == 1) {
                0
            } else if (isValidPage(page)) {
                (page - 1) * columnCount * viewRowsPerPage + 1
            } else if (page == pageCount && annotationPending) {
                itemCount - 1
            } else {
                val rowCount: Int = suggestionRowCount
                val rowPages: Int = ceilDiv(rowCount, viewRowsPerPage)
                if (rowCount % viewRowsPerPage == 0) {
                    if (isFullLastPage(page)) {
                        gridSectionCount + (page - rowPages - 1) * listRowCount
                    } else {
                        gridSectionCount + (page - rowPages - 1) * listRowCount + 1
                    }
                } else {
                    // One extra row is added past the grid section, or two if
                    // EpdUtils.isModel1300() and the grid section holds more than 5 rows.
                    val count: Int =
                        if (EpdUtils.isModel1300() && gridSectionCount > 5) 2 else 1
                    gridSectionCount + count + (page - rowPages - 1) * listRowCount + 1
                }
            }
        }

        /**
         * Example: 10 grid items in 4 columns make 3 rows, or 2 grid pages at 2 rows each. That
         * last grid page is partial, so 6 highlights count as 5, giving ceilDiv(5,5) = 1 list
         * page. The total is 3, plus 1 while annotationPending.
         */
        val pageCount: Int
            get() {
                var count: Int = suggestionRowCount
                val gridPages: Int
                var listPages: Int
                if (count % viewRowsPerPage == 0) {
                    gridPages = ceilDiv(count, viewRowsPerPage)
                    listPages = ceilDiv(listItemCount, listRowCount)
                } else {
                    gridPages = ceilDiv(count, viewRowsPerPage)
                    listPages = ceilDiv(listItemCount - 1, listRowCount)
                }
                return gridPages + listPages + annotationFooterCount
            }

        /**
         * Integer ceiling for a positive divisor; for example, ceilDiv(7,2) = 4 and ceilDiv(0,n) =
         * 0.
         */
        private fun ceilDiv(count: Int, divisor: Int): Int {
            return (count + (divisor - 1)) / divisor
        }

        private val annotationFooterCount: Int
            get() = if (annotationPending) 1 else 0

        /**
         * True for the page right after the whole grid pages; for example, 4 rows at 2 per page
         * make page 3 the last page.
         */
        private fun isLastPage(page: Int): Boolean {
            return page == suggestionRowCount / viewRowsPerPage + 1
        }

        private fun isFullLastPage(page: Int): Boolean {
            return isLastPage(page) && suggestionRowCount % viewRowsPerPage == 0
        }

        /**
         * True for any page number up to the grid page count, including zero and negative numbers.
         */
        private fun isValidPage(page: Int): Boolean {
            return page <= ceilDiv(suggestionRowCount, viewRowsPerPage)
        }

        val isAnnotationPending: Boolean
            get() = annotationPending

        /**
         * Grid section, then list section, then the optional footer, matching the ranges in
         * getItemViewType.
         */
        override fun getItemCount(): Int {
            return gridSectionCount + listSectionCount + annotationFooterCount
        }

        /**
         * Example with 3 grid items, 2 highlights, and suggestions not pending: position 0 is the
         * title, 1 to 3 are grid items, 4 is the highlights title (VIEW_TYPE_GRID_FOOTER), 5 and 6
         * are highlight items (VIEW_TYPE_LIST_FOOTER), and 7 is the annotation footer if pending.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position < gridSectionCount) {
                if (position == 0) {
                    if (gridAdapter.itemCount == 0) VIEW_TYPE_NO_RESULTS else VIEW_TYPE_TYPE_SELECTOR
                } else if (viewType === LibraryViewType.GRID) VIEW_TYPE_GRID else VIEW_TYPE_LIST
            } else if (position < gridSectionCount + listSectionCount) {
                if (position == gridSectionCount) {
                    VIEW_TYPE_GRID_FOOTER
                } else {
                    VIEW_TYPE_LIST_FOOTER
                }
            } else {
                VIEW_TYPE_ANNOTATION_FOOTER
            }
        }

        /**
         * Positions are shifted back into child-adapter indexes: the grid skips its title row, and
         * the list skips the grid section and its own title. In the example above, position 5 maps
         * to list index 0. The annotation footer binds nothing.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                VIEW_TYPE_TYPE_SELECTOR -> (holder as? TitleViewHolder)?.bindTitle(
                    StringResources.library_search_results_match,
                    resultCount
                )

                VIEW_TYPE_LIST_FOOTER -> listAdapter.onBindViewHolder(holder, position - gridSectionCount - 1)
                VIEW_TYPE_GRID, VIEW_TYPE_LIST -> gridAdapter.onBindViewHolder(holder, position - 1)
                VIEW_TYPE_GRID_FOOTER -> (holder as? TitleViewHolder)?.bindTitle(
                    StringResources.annotation_search_results_match,
                    listAdapter.itemCount
                )

                VIEW_TYPE_NO_RESULTS -> {
                    (holder as? NoResultsViewHolder)?.let {
                        // A missing query string is shown as empty text.
                        it.bindText(suggestions?.getQueryString() ?: "")
                    }
                }
            }
        }

        /**
         * Reports the count of the first cursor, in cursor order, whose count is non-zero,
         * whatever its source. If none is non-zero, it falls back to the grid item count.
         */
        private val resultCount: Int
            get() {
                suggestions?.cursors?.forEach { wrapper ->
                    val count: Int = wrapper.count
                    if (count != 0) {
                        return wrapper.count
                    }
                }
                return gridItemCount
            }

        @SuppressLint("NotifyDataSetChanged")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                VIEW_TYPE_TYPE_SELECTOR -> {
                    val view = TitleViewHolder.create(parent)
                    view.bindToggle { newViewType ->
                        applyViewType(newViewType!!)
                        notifyDataSetChanged()
                    }
                    view
                }

                // The child adapters are always asked for their view type 0.
                VIEW_TYPE_GRID, VIEW_TYPE_LIST -> gridAdapter.onCreateViewHolder(parent, 0)
                VIEW_TYPE_LIST_FOOTER -> listAdapter.onCreateViewHolder(parent, 0)
                // Same title layout as the library title, but the toggle is never bound here.
                VIEW_TYPE_GRID_FOOTER -> TitleViewHolder.create(parent)
                // The row is sized to one page; its query is bound in onBindViewHolder.
                VIEW_TYPE_NO_RESULTS -> NoResultsViewHolder.create(
                    parent,
                    rowsPerPage
                )

                else -> SpacerViewHolder.create(parent, viewHeight)
            }
        }

        /**
         * Plain type ids. VIEW_TYPE_ANNOTATION_FOOTER has no case of its own in
         * onCreateViewHolder, so it gets a SpacerViewHolder.
         */
        companion object {
            private const val VIEW_TYPE_TYPE_SELECTOR = 0
            private const val VIEW_TYPE_GRID = 1
            private const val VIEW_TYPE_LIST = 2
            private const val VIEW_TYPE_GRID_FOOTER = 3
            private const val VIEW_TYPE_LIST_FOOTER = 4
            private const val VIEW_TYPE_ANNOTATION_FOOTER = 6
            private const val VIEW_TYPE_NO_RESULTS = 5
        }
    }

    init {
        // the library grid shows two rows per page
        resultsAdapter = ResultsAdapter(
            onItemSelectListener, viewHeight, headerHeight, 2,
            libraryGridColumns, libraryListRows, customSize, annotationOnly
        )
        // Both are captured once from the adapter but read the adapter's current state each time
        // they are called.
        spanSizeLookup = resultsAdapter.spanSizeLookup
        itemSpanFunction = resultsAdapter.itemSpanFunction
    }
}
