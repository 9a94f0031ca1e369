/*
 * Holds a nullable key; invoking it logs the key and returns the Double position that
 * AdobeNativeInterface gives for it.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class GetPagePositionCall(val key: String?) : () -> Double{
    override fun invoke(): Double {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getPagePosition] " + key);
        return AdobeNativeInterface.getPagePosition(key)
    }

}
