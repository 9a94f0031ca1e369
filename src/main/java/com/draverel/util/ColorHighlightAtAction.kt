package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *
 *Action that sets the highlight color of an existing highlight
 *
 * @constructor Creates a new color highlight at action.
 *
 * @reciever[startLocation] The highlight's start location.
 * @reciever[endLocation] The highlight's end location.
 * @reciever[color] The color to set the highlight.
 */

internal class ColorHighlightAtAction(private val startLocation: String?, private val endLocation: String?, private val color: Int) : () -> Int? {
    override fun invoke(): Int? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [colorHighlightAt] $startLocation $endLocation $color")

        // The highlight is identified by its start and end locations, not an index; the nullable
        // Int result is returned unchanged to callers.
        return AdobeNativeInterface.colorHighlightAt(startLocation, endLocation, color)
    }
}
