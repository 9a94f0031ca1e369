/*
 * Singleton action that logs a debug line, then calls AdobeNativeInterface.resetLandscape2P with
 * no arguments.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object ResetLandscape2PAction : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [resetLandscape2P] ")
        AdobeNativeInterface.resetLandscape2P()
    }
}
