/*
 * Holds a chapter index; when invoked, it logs the index and returns the Double position that
 * AdobeNativeInterface gives for it.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class GetChapterPagePositionFromIndexCall(val indx: Int): () -> Double{
    override fun invoke(): Double {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getChapterPagePositionFromIndex] " + indx);
        return AdobeNativeInterface.getChapterPagePositionFromIndex(indx)
    }
}
