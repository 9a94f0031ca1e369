/*
 * Holds a color Int; invoking it logs the color in hex (for example, 255 is logged as ff), then
 * sets the link color through AdobeNativeInterface.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetLinkColorCall(val color : Int) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setLinkColor] " + Integer.toHexString(color))
        AdobeNativeInterface.setLinkColor(color)
    }
}
