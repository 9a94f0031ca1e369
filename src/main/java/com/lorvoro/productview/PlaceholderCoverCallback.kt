package com.lorvoro.productview

import android.graphics.drawable.Drawable
import coil.target.Target

/**
 * Coil target like CoverImageCallback, but it posts HidePlaceholderRunnable, so the cover border
 * is never made visible; start and error are ignored.
 */
internal class PlaceholderCoverCallback(private val views: ProductCardBinder.ProductViews) : Target {

    override fun onStart(placeholder: Drawable?) {
    }

    override fun onSuccess(result: Drawable) {
        views.coverView?.setImageDrawable(result)
        views.coverView?.setColorFilter(null)
        views.coverView?.post(HidePlaceholderRunnable(views))
    }

    override fun onError(error: Drawable?) {
    }
}
