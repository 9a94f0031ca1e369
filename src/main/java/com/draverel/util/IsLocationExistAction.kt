package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *
 *Action that returns whether the specified location exists
 *
 * @constructor Creates a `isLocationExist` action.
 *@param[location] The location.
 */
internal class IsLocationExistAction(private val location: String?) : () -> Boolean? {
    override fun invoke(): Boolean? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [isLocationExist] $location")
        // The location string is passed unchanged; null from the engine is returned rather than
        // mapped to false.
        return AdobeNativeInterface.isLocationExist(location)
    }
}
