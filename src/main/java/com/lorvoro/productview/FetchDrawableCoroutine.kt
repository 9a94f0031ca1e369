/*
 * Loads the image at a path through ProductCardBinder's shared Coil imageLoader and returns its
 * drawable, or null for any non-success result.
 */
package com.lorvoro.productview

import android.content.Context
import android.graphics.drawable.Drawable
import coil.request.ImageRequest
import coil.request.SuccessResult

internal class FetchDrawableCoroutine(
    private val context: Context,
    private val path: String
) {

    suspend operator fun invoke(): Drawable? {
        val request = ImageRequest.Builder(context)
            .data(path)
            .allowHardware(false)
            .build()

        return when (val result = ProductCardBinder.imageLoader.execute(request)) {
            is SuccessResult -> result.drawable
            else -> null
        }
    }
}
