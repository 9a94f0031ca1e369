package com.bn.nook.widget

import androidx.recyclerview.widget.RecyclerView

/**
 * EPD list layout manager that presents items in discrete pages.
 *
 * - [computePages] measures every item and populates [pageStarts].
 * - [scrollToPage] updates [currentPageStart] and triggers a layout pass.
 * - [pageCount] returns [pageStarts].size.
 * - [onLayoutChildren] lays out items from [currentPageStart] for as long as they fit.
 * - No `scrollVerticallyBy()` override; paging is driven entirely by [scrollToPage].
 */
class EpdListLayoutManager : RecyclerView.LayoutManager() {

    private val itemHeights = mutableListOf<Int>()
    private val pageStarts = mutableListOf<Int>()
    private var currentPageStart = 0

    /**
     * Number of discrete pages computed by [computePages].
     */
    val pageCount: Int
        get() = pageStarts.size

    /**
     * Compute the list of page-start indices by measuring every item.
     *
     * Iterates over all items, accumulating their measured heights. When the cumulative
     * height exceeds the height available between the top and bottom padding, a new page
     * is started at that item and its index is recorded.
     *
     * @param recycler The recycler used to obtain the views to measure.
     * @param state The current RecyclerView state containing the item count.
     */
    fun computePages(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        itemHeights.clear()
        val availableHeight = height - paddingTop - paddingBottom
        pageStarts.clear()
        pageStarts.add(0)

        var accumulatedHeight = 0
        val itemCount = state.itemCount
        for (i in 0 until itemCount) {
            val childView = recycler.getViewForPosition(i)
            itemHeights.add(childView.measuredHeight)
            measureChildWithMargins(childView, 0, 0)
            val childHeight = childView.measuredHeight

            // Page break when the accumulated height of this item exceeds the available height
            if (accumulatedHeight + childHeight > availableHeight) {
                // The overflowing item starts the next page and becomes its first height, e.g.
                // available 100 and heights 60, 50, 30 give starts [0, 1], since 60+50 exceeds 100
                // but 50+30 fits.
                pageStarts.add(i)
                accumulatedHeight = childHeight
            } else {
                accumulatedHeight += childHeight
            }
        }
    }

    /**
     * Navigate to a specific page index.
     *
     * Updates [currentPageStart] to the corresponding page-start offset and triggers
     * a layout pass. Out-of-range indices are ignored.
     *
     * @param page Zero-based page index.
     */
    fun scrollToPage(page: Int) {
        // Before computePages runs, pageStarts is empty and every index is ignored.
        if (page < 0 || page >= pageStarts.size) return
        currentPageStart = pageStarts[page]
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT,
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Scrapping every attached view first means views from the previous page that fall outside
        // the new range get recycled instead of staying on screen.
        detachAndScrapAttachedViews(recycler)

        if (state.itemCount <= 0) return

        // Recompute pages whenever the item count no longer matches the cached heights
        if (itemHeights.size != state.itemCount) {
            // After computePages, itemHeights.size equals the item count, so pages are rebuilt
            // only when the count changes.
            computePages(recycler, state)
            if (currentPageStart >= state.itemCount) {
                currentPageStart = pageStarts.last()
            }
        }

        // Bottom edge that a laid-out item may not pass. With or without clipping it stops at the
        // bottom padding, so layout fits the same items as the page computed against the padded
        // height.
        val effectiveHeight = height - paddingBottom

        var offset = paddingTop
        // Layout always begins at a recorded page start and stops at the first item that does not
        // fit, so one pass shows one page.
        for (i in currentPageStart until state.itemCount) {
            val childView = recycler.getViewForPosition(i)

            measureChildWithMargins(childView, 0, 0)
            val childHeight = childView.measuredHeight

            // Stop laying out once we exceed the page bounds
            if (offset + childHeight > effectiveHeight) {
                break
            }

            addView(childView)
            val left = paddingLeft
            val right = width - paddingRight
            layoutDecoratedWithMargins(
                childView,
                left, offset,
                right, offset + childHeight,
            )
            offset += childHeight
        }
    }
}
