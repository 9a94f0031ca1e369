package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that returns the bounding box of a link
 *
 * @constructor Creates a `get link bounding box` action.
 *
 * @reciever linkIndex The index of the link.
 */
internal class GetLinkBoundingBoxAction(private val linkIndex: Int) : () -> DoubleArray? {
    override fun invoke(): DoubleArray? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getLinkBoundingBox] ")

        // The index goes to the engine unchecked; callers must handle a null array.
        return AdobeNativeInterface.getLinkBoundingBox(linkIndex)
    }
}
