/*
 * Logs a debug line and leaves a CrashTracker breadcrumb, then opens the PDF at path through
 * AdobeNativeInterface and returns the native Int code.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.CrashTracker

class OpenPdfCall(val path: String?, val engine: AdobeReaderEngine) : () -> Int{
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [openPDF] " + path);
        CrashTracker.leaveBreadcrumb("RMSDK openPDF");
        var ret: Int = AdobeNativeInterface.openPDF(path)
        // Only a zero result records path as the engine's URI; any other code leaves the URI
        // untouched.
        if (ret == 0) AdobeReaderEngine.setUri(engine, path)
        return ret;
    }
}
