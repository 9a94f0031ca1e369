/*
 * Holds a highlight id; invoking it logs the id and has AdobeNativeInterface remove that
 * highlight.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class RemoveHighlightCall(val id : Int) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [removeHighlight] " + id);
        AdobeNativeInterface.removeHighlight(id)
    }
}
