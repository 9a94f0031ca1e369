package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that returns a boolean indicating if the engine went to the specified location successfully
 *
 * @constructor Creates a new `goToLocation` action.
 *
 * @receiver location The location.
 */
internal class GoToLocationAction(private val location: String?) : () -> Boolean? {
    override fun invoke(): Boolean? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [goToLocation] $location")

        // The native result is returned unchanged; callers must treat null separately from false.
        return AdobeNativeInterface.goToLocation(location)
    }
}
