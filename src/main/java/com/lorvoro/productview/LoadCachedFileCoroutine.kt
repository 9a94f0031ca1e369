/*
 * Wraps the path in a File and returns whatever task ProductCardBinder.loadCoverFile gives,
 * possibly null.
 */
package com.lorvoro.productview

import java.io.File

internal class LoadCachedFileCoroutine(
    private val views: ProductCardBinder.ProductViews,
    private val path: String
) {

    suspend operator fun invoke(): ProductCardBinder.CancellableTask? {
        return ProductCardBinder.loadCoverFile(views, File(path))
    }
}
