/*
 * Reads the color cover spec string array from application resources on every call, without
 * caching.
 */
package com.lorvoro.productview

import com.bn.nook.app.NookApplication
import app.resources5.ArrayIds

internal object CoverStringColorProvider : () -> Array<String> {

    override fun invoke(): Array<String> {
        val res = NookApplication.getContext().resources
        return res.getStringArray(ArrayIds.best_color_cover_spec_string)
    }
}
