/*
 * Logs a debug line, then returns the current location string from AdobeNativeInterface as a
 * no-argument function.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object CurrentLocationGetter : () -> String {
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getCurrentLocation] ")
        return AdobeNativeInterface.getCurrentLocation()
    }
}
