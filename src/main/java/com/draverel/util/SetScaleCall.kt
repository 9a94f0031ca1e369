/*
 * Holds a scale, a width and a height; invoking it logs all three and passes them, in that order,
 * to AdobeNativeInterface.setScale.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetScaleCall(val scale: Double, val width: Double, val height: Double) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setScale]   [scale] " + scale + " [width] " + width + " [height] " + height);
        AdobeNativeInterface.setScale(scale, width, height)
    }
}
