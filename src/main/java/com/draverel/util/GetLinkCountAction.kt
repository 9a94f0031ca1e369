package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *Action that returns the number of links within the drawing
 *
 * @constructor Creates a new get link count action.
 */
internal object GetLinkCountAction : () -> Int? {
    override fun invoke(): Int? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getLinkCount] ")
        // The engine counts links on each call; callers must handle null.
        return AdobeNativeInterface.getLinkCount()
    }
}
