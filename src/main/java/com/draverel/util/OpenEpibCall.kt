/*
 * Logs the path, then calls AdobeNativeInterface.openEpib with name_ first and path second, and
 * returns its Int result.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class OpenEpibCall(val path: String?, val name_: String?):() -> Int {
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [openEpib]" + path)
        return AdobeNativeInterface.openEpib(name_, path)
    }
}
