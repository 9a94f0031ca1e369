/*
 * Logs both strings, nulls included, then passes them unchanged to
 * AdobeNativeInterface.fulfillContent and returns its Boolean result.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class FulfillContentCall(val strArg0: String?, val strArg1: String?) : () -> Boolean {
    override fun invoke(): Boolean {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [fulfillContent]" + strArg0 + ", " + strArg1)
        return AdobeNativeInterface.fulfillContent(strArg0, strArg1)
    }
}
