package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that sets the font style sheet of the drawing window
 *
 * @constructor Creates a new set font style sheet action.
 *
 * @receiver[styleSheet] The style sheet.
 */
internal class SetFontStyleSheetAction(private val styleSheet: String?) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setFontStyleSheet] $styleSheet")
        // The whole style sheet string is logged, then forwarded; an empty string is passed
        // unchanged.
        AdobeNativeInterface.setFontStyleSheet(styleSheet)
    }
}
