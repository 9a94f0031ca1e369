/*
 * A frame layout that shows one vertical slice of its first child at a time, with each slice given
 * by a page rect. setCurrentPage pulls the child up with a negative top margin and pads the
 * bottom, so only the rect's height is visible. The measure overrides give wrap_content children
 * unbounded height, so they can grow taller than this layout.
 */
package com.lorvoro.lib.epdcommon.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class PageableFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(
    context, attrs
) {
    private val pages: MutableList<Rect> = ArrayList()
    private var currentPage = 0

    fun getCurrentPage(): Int {
        return currentPage
    }

    fun getDebug(): Boolean {
        return mDebug
    }

    fun setDebug(debug: Boolean) {
        mDebug = debug
    }

    // Shifts the first child up so that the page's rect is shown, and pads away the rest.
    fun setCurrentPage(page: Int) {
        // An out-of-range page is ignored and leaves currentPage unchanged.
        if ((page < 0) || (page >= pages.size)) {
            return
        }
        currentPage = page
        val rect = pages[page]
        val viewGroup = (if (childCount > 0) getChildAt(0) as? ViewGroup else null)
            ?: return
        val layoutParams = viewGroup.layoutParams
        val layoutParams2 = if (layoutParams is LayoutParams) layoutParams else null
            ?: return
        // Example: in a 1000-pixel-high layout, a rect with top 800 and height 600 gives a top
        // margin of -800 and bottom padding of 400. Child rows 800 to 1400 then show in the top
        // 600 pixels.
        layoutParams2.setMargins(
            layoutParams2.leftMargin, -rect.top,
            layoutParams2.rightMargin, layoutParams2.bottomMargin
        )
        viewGroup.layoutParams = layoutParams2
        setPadding(0, 0, 0, height - rect.height())
        invalidate()
    }

    fun getPageCount(): Int {
        // With no rects set, the count is one, so a layout without pages still counts as a single
        // page.
        return if (pages.size == 0) 1 else pages.size
    }

    // A wrap_content child is measured with unspecified height, so it may grow past this layout.
    override fun measureChild(child: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        val layoutParams = child?.layoutParams ?: return
        val childWidthMeasureSpec = getChildMeasureSpec(
            parentWidthMeasureSpec,
            paddingLeft + paddingRight,
            layoutParams.width
        )
        val height = layoutParams.height
        val childHeightMeasureSpec: Int
        childHeightMeasureSpec = if (-2 == height) {
            // -2 is wrap_content, and mode 0 is UNSPECIFIED, so the child picks its own height.
            MeasureSpec.makeMeasureSpec(0, 0)
        } else {
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        child!!.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    override fun measureChildWithMargins(
        child: View?, parentWidthMeasureSpec: Int, widthUsed: Int,
        parentHeightMeasureSpec: Int, heightUsed: Int
    ) {
        val layoutParams =
            (if (child != null) child.layoutParams else null) as? MarginLayoutParams ?: return
        val childWidthMeasureSpec = getChildMeasureSpec(
            parentWidthMeasureSpec,
            (paddingLeft + paddingRight + layoutParams.leftMargin
                    + layoutParams.rightMargin + widthUsed),
            layoutParams.width
        )
        val height = layoutParams.height
        val childHeightMeasureSpec: Int
        childHeightMeasureSpec = if (-2 == height) {
            // For a wrap_content child, the vertical margins become the size hint of an
            // UNSPECIFIED spec. Otherwise the exact height includes both margins.
            MeasureSpec.makeMeasureSpec(
                layoutParams.topMargin
                        + layoutParams.bottomMargin, 0
            )
        } else {
            MeasureSpec.makeMeasureSpec(
                (layoutParams.topMargin + layoutParams.bottomMargin + height),
                MeasureSpec.EXACTLY
            )
        }
        child!!.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    private var mDebug = false

    companion object
}
