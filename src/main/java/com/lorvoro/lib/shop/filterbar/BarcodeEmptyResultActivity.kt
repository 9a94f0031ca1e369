/*
 * Shows an empty-search state view and enables the up arrow in the action bar; it loads no data.
 */
package com.lorvoro.lib.shop.filterbar

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.nook.views.EmptyStateView

class BarcodeEmptyResultActivity : AppCompatActivity() {
    private var emptyStateView: EmptyStateView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.barcode_empty_result_activity)
        emptyStateView = findViewById<EmptyStateView?>(ViewIds.empty_state_view)
        // The category is only set when the layout contains the empty-state view.
        if (emptyStateView != null) emptyStateView?.setCategory(EmptyStateView.EmptyStateType.EMPTY_SEARCH)
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }
}
