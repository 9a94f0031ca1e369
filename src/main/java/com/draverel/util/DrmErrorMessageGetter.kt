/*
 * Logs a debug line, then returns the DRM error message text that AdobeNativeInterface reports.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object DrmErrorMessageGetter : () -> String {
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [getDRMErrorMessage]")
        return AdobeNativeInterface.getDRMErrorMessage()
    }
}
