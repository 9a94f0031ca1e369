/*
 * Function object that logs a debug line, then returns the cursor type code from
 * AdobeNativeInterface.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object CursorTypeGetter : () -> Int {
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getCursorType] ")
        return AdobeNativeInterface.getCursorType()
    }
}
