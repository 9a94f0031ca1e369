package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that returns the highlight index at the given point.
 *
 * @constructor Creates a new get highlight index at action.
 *
 * @receiver x The x-coordinate of the point of which the highlight index should be returned.
 * @receiver y The y-coordinate of the point of which the highlight index should be returned.
 */
internal class GetHighlightIndexAtAction(private val x: Double, private val y: Double) : () -> Int? {
    override fun invoke(): Int? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getHighlightIndexAt] ")
        // Coordinates pass through unchanged, and the nullable native result is returned as is, so
        // callers must handle null.
        return AdobeNativeInterface.getHighlightIndexAt(x, y)
    }
}
