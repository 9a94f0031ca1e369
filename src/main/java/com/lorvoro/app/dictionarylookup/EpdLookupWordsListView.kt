/*
 * Shows lookup words on an e-paper list that turns pages instead of scrolling. The current page is
 * a window of pageSize indices kept in firstVisibleIndex and lastVisibleIndex, and the overridden
 * visible-position getters report that window to the base list. goNextPage and goPreviousPage
 * shift the window, select its first row, copy the footer's page number into mCurrentPage and
 * refresh. When EpdUtils reports e-paper mode, init installs a gesture detector that turns mostly
 * vertical flings into the footer's previous or next actions. resetPages returns to the first
 * window.
 */
package com.lorvoro.app.dictionarylookup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.EpdListView
import app.display.EpdResources
import kotlin.math.max
import kotlin.math.min

/**
 * Paging works on fixed windows of LookupWordsCursorAdapter.pageSize indices, which replace the laid-out
 * rows as the reported first and last visible positions.
 */
class EpdLookupWordsListView : EpdListView {
    /**
     * Start of the current window; stays a multiple of pageSize because it starts at 0 and only
     * moves in pageSize steps.
     */
    private var firstVisibleIndex = 0
    /**
     * Always firstVisibleIndex + pageSize - 1, so on the last window it can pass mRealLastIndex;
     * goNextPage clamps it with min before use.
     */
    private var lastVisibleIndex = LookupWordsCursorAdapter.pageSize - 1

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    companion object {
        private const val TAG = "EpdLookupWordsListView"
    }



    /**
     * Only rewinds the window; it does not move the selection, update the footer or refresh.
     */
    public fun resetPages() {
        firstVisibleIndex = 0
        lastVisibleIndex = LookupWordsCursorAdapter.pageSize - 1
    }

    /**
     * Returns the window start rather than the first row on screen; the paging methods read it
     * back through firstVisiblePosition.
     */
    override fun getFirstVisiblePosition(): Int {
        return firstVisibleIndex
    }

    override fun getLastVisiblePosition(): Int {
        return lastVisibleIndex
    }

    /**
     * Advances only while the next window still starts within mRealLastIndex: with pageSize 10 and
     * mRealLastIndex 25, 10 moves to 20 but 20 stays because 30 > 25, and selection, page counter
     * and refresh still run.
     */
    override fun goNextPage() {
        if (firstVisibleIndex + LookupWordsCursorAdapter.pageSize <= mRealLastIndex) {
            firstVisibleIndex += LookupWordsCursorAdapter.pageSize
            lastVisibleIndex = firstVisibleIndex + LookupWordsCursorAdapter.pageSize - 1
        }

        val firstIndex: Int = firstVisiblePosition
        // Clamped so a partial last window such as 20..29 with mRealLastIndex 25 only covers
        // 20..25.
        val lastIndex: Int = min(lastVisiblePosition, mRealLastIndex)
        val dividerHeight: Int = getDividerHeight()
        val listHeight: Int = measuredHeight

        // Returns before moving the selection or page counter when the footer page exceeds its
        // total or the window starts past mRealLastIndex.
        if ((mFooterView != null && mCurrentPage > mFooterView.getTotalPages()) || firstIndex > mRealLastIndex) {
            return
        } else {
            // Rows are measured at this exact width, and their heights plus dividers add up until
            // the total passes listHeight + 5 or the last index is reached.
            val availHeight: Int = (getParent() as View).getWidth()
            var itemHeight = 0

            if (firstIndex <= lastIndex) {
                var i = firstIndex
                while (true) {
                    // A null convertView makes the adapter build a fresh view for each measured
                    // row.
                    val childView: View? = getAdapter().getView(i, null, this)
                    if (childView != null) {
                        childView.measure(
                            MeasureSpec.makeMeasureSpec(
                                availHeight,
                                MeasureSpec.EXACTLY
                            ), 0
                        )
                        itemHeight += childView.measuredHeight
                        if (itemHeight > listHeight + 5) {
                            break
                        }
                        // The divider is added only after a row that did not overflow, so the sum
                        // is rows plus the dividers between them.
                        itemHeight += dividerHeight
                    }
                    if (i == lastIndex) {
                        break
                    }
                    i++
                }
            }
        }

        // Puts the window's first index at the top, so the list shows the new page.
        setSelection(firstIndex)

        // The page counter follows the footer's own number instead of being derived from the
        // window.
        mCurrentPage = mFooterView.getPageNumber()
        updatePageNumbers()
        refreshIfNecessary()
    }

    override fun goPreviousPage() {
        // Steps back only when the new start stays at 0 or above; on the first window the indices
        // stay put, but reselection and refresh still happen.
        if (firstVisibleIndex - LookupWordsCursorAdapter.pageSize >= 0) {
            firstVisibleIndex -= LookupWordsCursorAdapter.pageSize
            lastVisibleIndex = firstVisibleIndex + LookupWordsCursorAdapter.pageSize - 1
        }

        setSelection(max(firstVisiblePosition, 0))

        mCurrentPage = mFooterView.getPageNumber()
        updatePageNumbers()
        refreshIfNecessary()
    }

    /**
     * The e-paper setup runs only when EpdUtils reports it enabled; setDefaultWaveform runs in
     * both cases.
     */
    override fun init(context: Context) {
        if (EpdUtils.isEnabled()) {
            mCurrentPage = 1
            mPerPageCount = 1
            setOverScrollMode(View.OVER_SCROLL_NEVER)
            setDivider(
                ResourcesCompat.getDrawable(
                    resources,
                    EpdResources.epd_divider,
                    null
                )
            )
            // A color of 0 is fully transparent, so no overscroll footer is drawn.
            setOverscrollFooter(ColorDrawable(0))

            mGestureDetector =
                GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true claims the gesture, so the detector keeps tracking it and can
                    // report onFling.
                    override fun onDown(e: MotionEvent): Boolean {
                        Log.d(TAG, "onDown: $e")
                        return true
                    }

                    override fun onFling(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float
                    ): Boolean {
                        Log.d(TAG, "onFling: e1=" + e1)
                        Log.d(TAG, "onFling: e2=" + e2)
                        Log.d(TAG, "onFling: mLastDownY = " + mLastDownY)

                        // e1 can be null, so the last recorded down point is used as the start.
                        val y = if (e1 == null) mLastDownY else e1.y
                        val x = if (e1 == null) mLastDownX else e1.x

                        if (y >= 0) {
                            val ratio = try {
                                // Horizontal over vertical travel: dx 30, dy 120 gives 0.25, a
                                // page turn, while dx 120, dy 30 gives 4 and is ignored; when both
                                // are zero the result is NaN, and the ratio <= 1 check then fails.
                                Math.abs(e2.x - x) / Math.abs(e2.y - y)
                            } catch (e: Exception) {
                                Float.MAX_VALUE
                            }
                            if (ratio <= 1) {
                                when {
                                    (e2.y > y) -> mFooterView.onClickPreviousAction()
                                    else -> mFooterView.onClickNextAction()
                                }
                            }
                        } else {
                            Log.w(TAG, "onFling: invalid y coordinate for first MotionEvent: e1=$e1")
                        }
                        return true
                    }

                    override fun onScroll(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        distanceX: Float,
                        distanceY: Float
                    ): Boolean {
                        Log.d(TAG, "onScroll: e1=$e1")
                        Log.d(TAG, "onScroll: e2=$e2")
                        return true
                    }

                })
        }
        setDefaultWaveform()
    }
}
