/*
 * Vertical RecyclerView layout manager that lays out one page of items starting at
 * firstVisibleItem, adding only the children that fit. onLayoutChildren scraps all views, clamps
 * the start index, then picks one of two paths. It uses a fixed grid of rowCount equal rows when
 * rowCount > 0 and rowHeight <= 0; otherwise it builds rows whose height comes from rowHeight,
 * itemHeightProvider or each child's own measurement. Both paths fill columnCount equal columns
 * left to right, take spans from the optional SpanSizeLookup and wrap when a span no longer fits.
 * scrollToPosition only moves the start index and requests a new layout.
 */
package com.bn.nook.widget

import android.view.View.MeasureSpec
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmOverloads

/**
 * GridLayoutManager which shows whole items, or can show partial last item, when `showFullItemOnly == false`
 * require an `itemHeightProvider: (position) -> Int` if grid is not uniform
 *
 * 上面是英文版的注释，下面是中文，意思大抵是一样的。
 * EPD屏幕排列网格管理器：显示完整项，或者当`showFullItemOnly == false`时，可以显示最后一个部分项。
 * 如果网格不是均匀的，则需要提供`itemHeightProvider: (position) -> Int`来获取每个项的高度。
 */
class EpdGridLayoutManager @JvmOverloads constructor(
        private val rowCount: Int, //行数
        private val columnCount: Int, //列数
        private val rowHeight: Int = 0, //行高
        private val showFullItemOnly: Boolean = true //是否只显示完整可见的格子。
) : RecyclerView.LayoutManager() {

    private var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null //设定某个item占几列

    /**
     * Adapter position placed first; set by scrollToPosition and reset to 0 in onLayoutChildren
     * when it is out of range.
     */
    private var firstVisibleItem = 0

    /**
     * 获取`View`或item的高度
     */
    private var itemHeightProvider: ((Int) -> Int?)? = null

    /**
     * 返回第一个可见的item的索引
     */
    fun findFirstVisibleItemPosition(): Int = firstVisibleItem

    /**
     * 获取当前的列数
     */
    val spanCount: Int
        get() = columnCount

    fun setSpanSizeLookup(lookup: GridLayoutManager.SpanSizeLookup?) {
        spanSizeLookup = lookup
    }

    /**
     * 设置按位置返回item高度的函数，rowHeight <= 0 时使用
     */
    fun setItemHeightProvider(provider: ((Int) -> Int?)?) {
        itemHeightProvider = provider
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // All current views are scrapped first, so each pass rebuilds the page from
        // firstVisibleItem.
        detachAndScrapAttachedViews(recycler)

        // With an empty adapter nothing is added after scrapping, so the page is left empty.
        if (state.itemCount <= 0) return

        if (firstVisibleItem < 0 || firstVisibleItem >= state.itemCount) {
            firstVisibleItem = 0
        }

        if (rowCount > 0 && rowHeight <= 0) {
            //行数不为0，行高为0
            layoutFixedRowGrid(recycler, state.itemCount)
        } else {
            //否则按`rowHeight`、`itemHeightProvider`或实际内容高度来排列
            layoutWrappedRows(recycler, state.itemCount)
        }
    }

    override fun scrollToPosition(position: Int) {
        firstVisibleItem = position
        requestLayout()
    }

    /**
     * 行数不为0，行高为0
     */
    private fun layoutFixedRowGrid(recycler: RecyclerView.Recycler, adapterItemCount: Int) {
        //计算以像素为单位来显示，一排排数的格子，每行有多高
        val itemHeight = (height - paddingTop - paddingBottom) / rowCount
        //计算以像素为单位来显示，一列列数的格子，每列有多宽
        val viewWidth = (width - paddingLeft - paddingRight) / columnCount
        // Example: height 800 with no padding and rowCount 4 gives itemHeight 200, and width 600
        // with columnCount 3 gives columns 200 wide, so the item in row 1, lane 2 is placed at x
        // 400, y 200.
        var row = 0
        var truncated = firstVisibleItem
        var lane = 0
        while (row < rowCount && truncated < adapterItemCount) {
            // Spans default to 1 without a lookup and are clamped to columnCount, so an oversized
            // span fills exactly one row.
            val spanSize = columnCount.coerceAtMost(spanSizeLookup?.getSpanSize(truncated) ?: 1)
            if (lane + spanSize > columnCount) {//如果一排放不下
                row++
                if (row >= rowCount) {//如果已经没有空余的行了
                    break
                }
                lane = 0
            }
            val child = recycler.getViewForPosition(truncated)
            child.measure(MeasureSpec.makeMeasureSpec(spanSize * viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY))
            addView(child)
            // Here l holds the vertical offset and t the horizontal one, and they are passed to
            // layoutDecoratedWithMargins in left, top order.
            val l = row * itemHeight + paddingTop
            val t = paddingLeft + lane * viewWidth
            layoutDecoratedWithMargins(child, t, l, t + spanSize * viewWidth, l + itemHeight)
            lane += spanSize
            truncated++
        }
    }

    /**
     * 按`rowHeight`、`itemHeightProvider`或实际内容高度来排列，item的高度可以不均匀
     */
    private fun layoutWrappedRows(recycler: RecyclerView.Recycler, adapterItemCount: Int) {
        val viewWidth = (width - paddingLeft - paddingRight) / columnCount
        // dh is the tallest item in the current row, sp the columns used in it and t the row's
        // top; wrapping moves t down by dh.
        var dh = 0
        var sp = 0
        var t = paddingTop
        var truncated = firstVisibleItem
        while (truncated < adapterItemCount) {
            val spanSize = columnCount.coerceAtMost(spanSizeLookup?.getSpanSize(truncated) ?: 1)
            if (sp + spanSize > columnCount) {
                t += dh
                sp = 0
                dh = 0
            }
            val child = recycler.getViewForPosition(truncated)
            // Height is chosen in this order: a positive rowHeight, then the provider; a null from
            // the provider measures the child with an unspecified height and uses its measured
            // height.
            val h = if (rowHeight > 0) rowHeight else itemHeightProvider?.invoke(truncated)
            var dy = 0
            if (h != null) {
                child.measure(MeasureSpec.makeMeasureSpec(spanSize * viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
                dy = h
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(spanSize * viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                dy = child.measuredHeight
            }
            if (dy > dh) dh = dy
            val b = t + dy
            val vh = height - paddingBottom
            val l = paddingLeft + sp * viewWidth
            val r = l + spanSize * viewWidth
            // With a viewport bottom of 1000 and an item spanning 900 to 1050, showFullItemOnly
            // stops before adding it, otherwise it is added partly visible; an item whose top is
            // below 1000 stops the loop in either mode.
            if (showFullItemOnly && b > vh || t > vh) break
            addView(child)
            layoutDecoratedWithMargins(child, l, t, r, b)
            sp += spanSize
            truncated++
        }
    }
}
