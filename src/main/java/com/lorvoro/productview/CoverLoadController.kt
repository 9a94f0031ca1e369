/*
 * Starts and cancels cover loads for one view. Each call uses one of two loader kinds, chosen by
 * EpdUtils.isEnabled(), and keeps at most one pending loader of each kind. The view is held
 * weakly, so a view that has been collected is passed on as null.
 */
package com.lorvoro.productview

import androidx.annotation.DrawableRes
import com.lorvoro.lib.epdcommon.EpdUtils
import java.lang.ref.WeakReference

internal class CoverLoadController(view: BoundingBoxView) {
    private val viewRef = WeakReference(view)
    private var coverLoader: CoverLoader? = null
    private var thumbnailLoader: BoundingBoxCoverTarget? = null

    fun cancel() {
        if (EpdUtils.isEnabled()) {
            CoverLoader.cancelFor(coverLoader)
            coverLoader = null
        } else {
            BoundingBoxCoverTarget.cancel(thumbnailLoader)
            thumbnailLoader = null
        }
    }

    fun load(coverUrl: String?, @DrawableRes placeholderRes: Int, productType: ProductView2.ProductType) {
        if (EpdUtils.isEnabled()) {
            // The old load is cancelled before it is replaced, so a reused view does not receive a
            // late result for its previous cover.
            CoverLoader.cancelFor(coverLoader)
            coverLoader = CoverLoader.create(viewRef.get(), coverUrl, placeholderRes)
        } else {
            BoundingBoxCoverTarget.cancel(thumbnailLoader)
            thumbnailLoader = BoundingBoxCoverTarget.load(viewRef.get(), productType, coverUrl, placeholderRes)
        }
    }
}
