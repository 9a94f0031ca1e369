/*
 * A singleton function that logs, then returns the Boolean from AdobeNativeInterface.getNextPage
 * unchanged.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object GetNextPageCall : () -> Boolean {
    override fun invoke(): Boolean {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getNextPage] ");
        return AdobeNativeInterface.getNextPage()
    }
}
