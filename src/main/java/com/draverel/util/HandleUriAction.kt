package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Takes the engine to the location that a uri names.
 */
internal class HandleUriAction(private val uri: String) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [handleUri] $uri")
        AdobeNativeInterface.goToLocation(uri)
    }
}
