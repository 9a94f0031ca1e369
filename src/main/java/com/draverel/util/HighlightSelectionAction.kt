package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that creates a highlight from a given
 * start and end location and color in the drawing
 * window
 *
 * @constructor Creates a new highlight selection action.
 *
 * @reciever startLocation The starting location of the highlight selection.
 * @reciever endLocation The ending location of the highlight selection.
 * @reciever color The color which the highlight selection should take.
 *
 */
internal class HighlightSelectionAction(private val startLocation: String?, private val endLocation: String?, private val color: Int) : () -> Int? {
    override fun invoke(): Int? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [highlightSelection] $startLocation $endLocation color $color")
        // Start and end are passed in that order and the color unchanged; the nullable Int result
        // is returned as is for callers to handle.
        return AdobeNativeInterface.highlightSelection(startLocation, endLocation, color)
    }
}
