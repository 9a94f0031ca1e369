/*
 * Turns flings on a RecyclerView into page changes on a PageFooter and swallows scroll gestures.
 * disableScroll sends the list's touch events into this detector. Its listener claims every down
 * so the rest of the gesture arrives, then moves the footer back or forward on a fling and
 * refreshes it.
 */
package com.lorvoro.lib.epdcommon.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// disableScroll() sets this detector as the OnTouchListener of a
// RecyclerView, which disables scrolling on that view.

class EpdRecyclerViewGestureDetector(context: Context?, pageFooter: PageFooter?) :
    GestureDetector(context, EpdListGestureListener(pageFooter)) {

    fun disableScroll(recyclerView: RecyclerView?) {
        recyclerView?.setOnTouchListener(View.OnTouchListener { view, event -> onTouchEvent(event) })
    }

    class EpdListGestureListener(private val pageFooter: PageFooter?) :
        SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent?, e2: MotionEvent,
            velocityX: Float, velocityY: Float
        ): Boolean {
            // A missing start event counts as y 0. A fling that ends lower on screen goes to the
            // previous page, and any other fling goes to the next.
            val y1 = e1?.y ?: 0f
            if (y1 >= 0) {
                if (e2.y > y1) {
                    pageFooter?.previousPage()
                } else {
                    pageFooter?.nextPage()
                }
                pageFooter?.refresh()
            }
            return true
        }

        // Disallow scrolling
        override fun onScroll(
            e1: MotionEvent?, e2: MotionEvent,
            distanceX: Float, distanceY: Float
        ): Boolean {
            return true
        }
    }
}
