/*
 * Logs the stored x and y, then returns the location string that
 * AdobeNativeInterface.getSelectionLocation gives for that point.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SelectionLocationGetter(val x: Double, val y: Double) : () -> String {

    override fun invoke(): String {
        val log = " [READER]       [ENGINE]        [getSelectionLocation] " + x + " " + y
        Log.d("AdobeReaderEngine", log)
        return AdobeNativeInterface.getSelectionLocation(x, y)
    }
}
