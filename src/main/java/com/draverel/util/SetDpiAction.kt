package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that sets the DPI of the drawing.
 *
 * @constructor Creates a new set DPI action.
 *
 * @reciever dpi The screen DPI to set on the drawing
 */
internal class SetDpiAction(private val dpi: Int) : () -> Unit {
    /**
     * Hands the DPI straight to the native layer; no range check happens here.
     */
    override fun invoke() {
        Log.d("AdobeReaderEngine", "setDPI: $dpi")
        AdobeNativeInterface.setDPI(dpi)
    }
}
