/*
 * Shows the cover border and hides the placeholder text, then lays out the overlays after those
 * visibility changes.
 */
package com.lorvoro.productview

import android.view.View

internal class ShowCoverRunnable(private val views: ProductCardBinder.ProductViews) : Runnable {

    override fun run() {
        views.coverBorderView?.visibility = View.VISIBLE
        views.placeholderTextView?.visibility = View.GONE
        ProductCardBinder.layoutCoverOverlays(views)
    }
}
