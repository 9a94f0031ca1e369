/*
 * Logs a debug line, then has AdobeNativeInterface run dumpVideoFile; it takes no input and
 * returns nothing.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object DumpVideoFileCall : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [dumpVideoFile] ");
        AdobeNativeInterface.dumpVideoFile()
    }
}
