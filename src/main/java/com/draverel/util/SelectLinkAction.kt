/*
 * Logs the stored hotspot number, then passes it to AdobeNativeInterface.selectLink and returns
 * the resulting string.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SelectLinkAction(val mHotspotNumber: Int) : () -> String {

    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [selectLink] " + mHotspotNumber)
        return AdobeNativeInterface.selectLink(mHotspotNumber)
    }
}
