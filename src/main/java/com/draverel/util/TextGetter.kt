/*
 * Logs the start and end strings, then returns the text that AdobeNativeInterface.getText gives
 * for them.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class TextGetter(val start: String?, val end: String?) : () -> String {

    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getText] " + start + " " + end)
        return AdobeNativeInterface.getText(start, end)
    }
}
