package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *Action that sets the font color of the drawing window
 *
 *
 *@constructor Creates a new set font color action.
 *
 *@receiver[color] The font color
 */
internal class SetFontColorAction(private val color: Int) : () -> Unit {
    override fun invoke() {
        // The color is logged in hex, so 0xFF000000 logs as ff000000; the engine receives the Int.
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setFontColor] ${Integer.toHexString(color)}")
        AdobeNativeInterface.setFontColor(color)
    }
}
