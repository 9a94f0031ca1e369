/*
 * LinearLayoutManager whose layout pass logs and swallows an IndexOutOfBoundsException thrown by
 * the base layout, so that pass ends early instead of throwing.
 */
package com.bn.nook.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bn.nook.cloud.iface.Log

open class CustomLinearLayoutManager : LinearLayoutManager {

    private val tag = "CustomLinearLayoutManager"

    /**
     * Each constructor passes its arguments unchanged to LinearLayoutManager.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        //FIXME java.lang.IndexOutOfBoundsException
        try {
            // Only IndexOutOfBoundsException is caught here; other exceptions still propagate.
            super.onLayoutChildren(recycler, state)
        } catch (ex: IndexOutOfBoundsException) {
            // The message may be null and is logged as it is.
            Log.e(tag, ex.message)
        }
    }
}
