/*
 * Hides the placeholder text and re-lays out the cover overlays, leaving the border's visibility
 * unchanged.
 */
package com.lorvoro.productview

import android.view.View

internal class HidePlaceholderRunnable(private val views: ProductCardBinder.ProductViews) : Runnable {

    override fun run() {
        views.placeholderTextView?.visibility = View.GONE
        ProductCardBinder.layoutCoverOverlays(views)
    }
}
