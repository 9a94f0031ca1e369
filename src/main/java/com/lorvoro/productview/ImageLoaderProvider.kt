package com.lorvoro.productview

import com.bn.nook.app.NookApplication
import coil.ImageLoader

internal object ImageLoaderProvider : () -> ImageLoader {

    /**
     * Builds a new ImageLoader on every call, so callers should keep the result.
     */
    override fun invoke(): ImageLoader {
        val ctx = NookApplication.getContext()
        return ImageLoader.Builder(ctx).build()
    }
}
