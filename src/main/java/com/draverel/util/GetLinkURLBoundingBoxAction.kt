package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *
 *returns the bounding box of the link of the specified URL.
 *
 *@constructor Creates a new get link URL bounding box action.
 *
 *@receiver [url] The URL of the link.
 */

internal class GetLinkURLBoundingBoxAction(private val url: String?) : () -> DoubleArray? {
    override fun invoke(): DoubleArray? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getLinkURLBoundingBox] $url")

        // Lookup is by URL string rather than link index; the nullable array is returned
        // unchanged.
        return AdobeNativeInterface.getLinkURLBoundingBox(url)
    }
}
