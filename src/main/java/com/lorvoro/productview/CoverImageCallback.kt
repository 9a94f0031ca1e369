package com.lorvoro.productview

import android.graphics.drawable.Drawable
import coil.target.Target

/**
 * Coil target that shows the loaded drawable on the cover view, clears its color filter, and posts
 * ShowCoverRunnable to run after the current pass; start and error are ignored.
 */
internal class CoverImageCallback(private val views: ProductCardBinder.ProductViews) : Target {

    override fun onStart(placeholder: Drawable?) {
    }

    override fun onSuccess(result: Drawable) {
        views.coverView?.setImageDrawable(result)
        views.coverView?.setColorFilter(null)
        views.coverView?.post(ShowCoverRunnable(views))
    }

    override fun onError(error: Drawable?) {
    }
}
