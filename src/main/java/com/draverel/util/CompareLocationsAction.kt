package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *
 *Action that compares two locations
 *
 * @constructor Creates a new compare locations action.
 *
 * @receiver location1 The first location.
 * @receiver location2 The second location.
 */
internal class CompareLocationsAction(private val location1: String?, private val location2: String?) : () -> Int? {
    override fun invoke(): Int? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [compareLocations] ")
        // Argument order matters: location1 goes first and location2 second, so swapping them
        // changes the engine's input.
        return AdobeNativeInterface.compareLocations(location1, location2)
    }
}
