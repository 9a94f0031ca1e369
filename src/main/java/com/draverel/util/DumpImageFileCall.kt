/*
 * Logs a debug line, then has AdobeNativeInterface run dumpImageFile; it takes no input and
 * returns nothing.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object DumpImageFileCall : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [dumpImageFile] ");
        AdobeNativeInterface.dumpImageFile()
    }
}
