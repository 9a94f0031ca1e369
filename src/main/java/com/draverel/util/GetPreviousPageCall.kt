/*
 * A singleton function that logs, then returns the Boolean from
 * AdobeNativeInterface.getPreviousPage unchanged.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object GetPreviousPageCall : () -> Boolean {
    override fun invoke(): Boolean {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getPreviousPage] ");
        return AdobeNativeInterface.getPreviousPage()
    }
}
