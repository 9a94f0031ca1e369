/*
 * A singleton function that logs, then returns the string from AdobeNativeInterface.getScreenEnd
 * unchanged.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object GetScreenEndCall : () -> String{
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getScreenEnd] ");
        return AdobeNativeInterface.getScreenEnd()
    }
}
