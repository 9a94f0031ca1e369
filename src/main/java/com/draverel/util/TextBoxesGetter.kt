/*
 * Logs both stored strings, which may be null, then returns the TextBox array that
 * AdobeNativeInterface.getTextBoxes gives for them.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class TextBoxesGetter(val one: String?, val two: String?) : () -> Array<AdobeNativeInterface.TextBox> {

    override fun invoke(): Array<AdobeNativeInterface.TextBox> {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getTextBoxes] " + one + " " + two)
        return AdobeNativeInterface.getTextBoxes(one, two)
    }
}
