/*
 * Holds text and a token array; invoking it logs the text, passes both to
 * AdobeNativeInterface.navPrevSentence and returns its string.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class NavPrevSentenceCall(val text: String?, val toks: Array<String>?) : () -> String {
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [navPrevSentence] " + text);
        return AdobeNativeInterface.navPrevSentence(text, toks)
    }
}
