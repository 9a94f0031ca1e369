/*
 * Holds four Double margins; invoking it logs them and passes them to
 * AdobeNativeInterface.setMargins in the order left, top, right, bottom.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetMarginsCall(val left: Double
                     , val top: Double
                     , val right: Double
                     , val bottom: Double) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setMargins] " + left + " " + top + " " + right + " " + bottom);
        AdobeNativeInterface.setMargins(left, top, right, bottom)
    }
}
