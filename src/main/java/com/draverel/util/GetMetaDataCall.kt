/*
 * Fetches the metadata value for key before logging, so the debug line can show both the key and
 * the value.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class GetMetaDataCall(val key: String?) : () -> String {
    override fun invoke(): String {
        val metaData = AdobeNativeInterface.getMetaData(key)
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getMetaData] " + key + " " + metaData);
        return metaData;
    }
}
