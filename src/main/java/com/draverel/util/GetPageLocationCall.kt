/*
 * Holds a Double position; when invoked, it logs the position and returns the location string that
 * AdobeNativeInterface gives for it.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class GetPageLocationCall(val position: Double) : () -> String {
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getPageLocation] " + position);
        return AdobeNativeInterface.getPageLocation(position)
    }
}
