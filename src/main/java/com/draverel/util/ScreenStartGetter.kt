/*
 * Logs a debug line, then returns the string that AdobeNativeInterface.getScreenStart gives,
 * taking no arguments.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object ScreenStartGetter : () -> String {
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getScreenStart] ")
        return AdobeNativeInterface.getScreenStart()
    }
}
