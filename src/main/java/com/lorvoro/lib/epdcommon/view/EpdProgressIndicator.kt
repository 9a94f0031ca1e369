/*
 * An animated three-dot progress view. While it is visible, a runnable that reschedules itself
 * steps a counter through six states, one per second, showing the dots one by one and then hiding
 * them in the same order. Becoming visible resumes from the current step. Hiding or detaching
 * cancels the pending step.
 */
package com.lorvoro.lib.epdcommon.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.display.Ids
import app.resources5.LayoutRes

class EpdProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val mUpdateRunnable =
        Runnable { update() }
    private var mStep = 0

    init {
        LayoutInflater.from(context).inflate(LayoutRes.epd_progress_indicator, this)
    }

    // Shows the dots one after another, then hides them, and schedules the next step.
    private fun update() {
        if (mDot1 != null) {
            // Example: at step 0 all dots are hidden, steps 1 to 3 add dots 1, 2 and 3, step 4
            // hides dot 1, step 5 leaves only dot 3, and the counter then wraps to 0.
            mDot1!!.visibility = if ((1 <= mStep) && (mStep < 4)) VISIBLE else INVISIBLE
        }
        if (mDot2 != null) {
            mDot2!!.visibility = if ((2 <= mStep) && (mStep < 5)) VISIBLE else INVISIBLE
        }
        if (mDot3 != null) {
            mDot3!!.visibility = if ((3 <= mStep) && (mStep < 6)) VISIBLE else INVISIBLE
        }
        mStep = (mStep + 1) % STEP_COUNT
        postDelayed(mUpdateRunnable, UPDATE_DELAY_MILLIS)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Cancels any queued step first, so repeated visibility changes do not start a second loop
        // alongside the first.
        removeCallbacks(mUpdateRunnable)
        if ((visibility == VISIBLE)) {
            update()
        }
    }

    override fun onDetachedFromWindow() {
        // Reattaching reports the visibility again, which restarts the loop.
        removeCallbacks(mUpdateRunnable)
        super.onDetachedFromWindow()
    }

    private val mDot1: View? by lazy { findViewById(Ids.dot1) }
    private val mDot2: View? by lazy { findViewById(Ids.dot2) }
    private val mDot3: View? by lazy { findViewById(Ids.dot3) }

    companion object {
        private const val UPDATE_DELAY_MILLIS = 1000L
        private const val STEP_COUNT = 6
    }
}
