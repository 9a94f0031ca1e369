/*
 * A singleton function that logs, then returns the page count from
 * AdobeNativeInterface.getNumPages.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object GetNumPagesCall : () -> Int {
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getNumPages] ");
        return AdobeNativeInterface.getNumPages()
    }
}
