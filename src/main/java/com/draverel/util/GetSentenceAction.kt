/*
 * Holds a position string and an output array, both nullable; on invoke it logs and passes them to
 * AdobeNativeInterface.getSentence.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class GetSentenceAction(val xpos: String?, val popDictLookupStringsOut: Array<String>?): () -> Unit {

    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getSentence] ")
        AdobeNativeInterface.getSentence(xpos, popDictLookupStringsOut)
    }
}
