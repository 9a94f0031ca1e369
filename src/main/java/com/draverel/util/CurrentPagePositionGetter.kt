/*
 * Function object that logs, then returns the current page position as a Double from
 * AdobeNativeInterface.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object CurrentPagePositionGetter : () -> Double {
    override fun invoke(): Double {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getCurrentPagePosition] ")
        return AdobeNativeInterface.getCurrentPagePosition()
    }
}
