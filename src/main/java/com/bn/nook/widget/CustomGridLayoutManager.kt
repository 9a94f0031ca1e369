/*
 * GridLayoutManager whose layout pass logs and swallows an IndexOutOfBoundsException thrown by the
 * base layout, so that pass ends early instead of throwing.
 */
package com.bn.nook.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bn.nook.cloud.iface.Log

open class CustomGridLayoutManager : GridLayoutManager {

    private val tag = "CustomGridLayoutManager"

    /**
     * Each constructor passes its arguments unchanged to GridLayoutManager.
     */
    constructor(context: Context?, spanCount: Int) : super(context, spanCount)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) : super(context, spanCount, orientation, reverseLayout)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        //FIXME java.lang.IndexOutOfBoundsException
        try {
            // Only IndexOutOfBoundsException is caught here; any other exception from the base
            // layout still propagates to the caller.
            super.onLayoutChildren(recycler, state)
        } catch (ex: IndexOutOfBoundsException) {
            // The exception message may be null and is passed to Log.e as it is.
            Log.e(tag, ex.message)
        }
    }
}
