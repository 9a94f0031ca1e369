/*
 * Logs, then hands the stored ThumbnailInterface, which may be null, to
 * AdobeNativeInterface.setThumbnailInterface each time it is invoked.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetThumbnailInterfaceAction(private val thumbnailInterface: ThumbnailInterface?) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setThumbnailInterface] ")
        AdobeNativeInterface.setThumbnailInterface(thumbnailInterface)
    }
}
