/*
 * Holds a Double line height; invoking it logs the value and passes it to
 * AdobeNativeInterface.setLineHeight.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetLineHeightCall(val lineHeight : Double) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setLineHeight] " + lineHeight);
        AdobeNativeInterface.setLineHeight(lineHeight)
    }
}
