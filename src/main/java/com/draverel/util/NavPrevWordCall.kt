/*
 * Holds text and a token array; invoking it logs the text, passes both to
 * AdobeNativeInterface.navPrevWord and returns its string.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class NavPrevWordCall(val text: String?, val toks: Array<String>?) : () -> String {
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [navPrevWord] " + text);
        return AdobeNativeInterface.navPrevWord(text, toks)
    }
}
