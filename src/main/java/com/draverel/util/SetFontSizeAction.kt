package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *Action that sets the font size of the drawing window
 *
 *@constructor creates a new set font size action.
 *
 *@receiver [size] The font size.
 *
 */
internal class SetFontSizeAction(private val size: Double) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setFontSize] $size")
        // Size is a Double, so fractional sizes reach the engine unchanged; no bounds are applied
        // here.
        AdobeNativeInterface.setFontSize(size)
    }
}
