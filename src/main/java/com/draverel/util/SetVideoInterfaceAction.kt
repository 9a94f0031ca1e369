/*
 * Logs, then hands the stored VideoInterface, which may be null, to
 * AdobeNativeInterface.setVideoInterface. Invoking it again repeats the same call.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetVideoInterfaceAction(private val videoInterface: VideoInterface?) :() -> Unit {
    override fun invoke() {
        val result = " [READER]     [ENGINE]        [setVideoInterface] "
        Log.d("AdobeReaderEngine", result)
        AdobeNativeInterface.setVideoInterface(videoInterface)
    }
}
