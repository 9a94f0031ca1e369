/*
 * A singleton function that logs, then returns the DoubleArray from
 * AdobeNativeInterface.getNaturalSize unchanged.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object GetNaturalSizeCall : () -> DoubleArray {
    override fun invoke(): DoubleArray {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getNaturalSize] ");
        return AdobeNativeInterface.getNaturalSize()
    }
}
