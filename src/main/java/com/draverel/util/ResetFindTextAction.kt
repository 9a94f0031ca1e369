/*
 * Singleton action that logs, then calls AdobeNativeInterface.resetFindText with no arguments.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object ResetFindTextAction : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [resetFindText] ")
        AdobeNativeInterface.resetFindText()
    }
}
