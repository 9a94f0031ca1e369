/*
 * A singleton function that logs, then calls AdobeNativeInterface.removeResetHighlight and returns
 * nothing.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object RemoveResetHighlightCall : () -> Unit{
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [removeResetHighlight] ");
        AdobeNativeInterface.removeResetHighlight()
    }
}
