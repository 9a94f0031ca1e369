/*
 * Reads the color cover size int array from application resources on every call, without caching.
 */
package com.lorvoro.productview

import com.bn.nook.app.NookApplication
import app.resources5.ArrayIds

internal object CoverSizeColorProvider : () -> IntArray {

    override fun invoke(): IntArray {
        val res = NookApplication.getContext().resources
        return res.getIntArray(ArrayIds.best_color_cover_spec_size)
    }
}
