package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *  Action that retrieves the highlighted word
 *
 * @constructor Creates a new get highlighted word action.
 */
internal object GetHighlightedWordAction : () -> String? {
    override fun invoke(): String? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getHighlightedWord] ")
        // Stateless singleton; every invocation queries the native layer anew and may return null.
        return AdobeNativeInterface.getHighlightedWord()
    }
}
