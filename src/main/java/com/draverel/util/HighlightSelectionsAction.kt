package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *
 *Action that creates a highlight selection on the drawing window based on the provided
 *start and end offset locations.
 *
 * @constructor Creates a new highlight selections action.
 *
 * @reciever startLocations Array of highlight start locations.
 * @reciever endLocations Array of highlight end locations.
 * @reciever startOffsets Array of highlight start offset values.
 * @reciever endOffsets Array of highlight end offset values.
 */
internal class HighlightSelectionsAction(
    private val startLocations: Array<String>?,
    private val endLocations: Array<String>?,
    private val startOffsets: IntArray?,
    private val endOffsets: IntArray?
) : () -> Boolean? {
    override fun invoke(): Boolean? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [highlightSelections] ")
        // The four arrays are handed over as the same references the constructor received, in
        // start-location, end-location, start-offset, end-offset order; nothing here checks their
        // lengths.
        return AdobeNativeInterface.highlightSelections(startLocations, endLocations, startOffsets, endOffsets)
    }
}
