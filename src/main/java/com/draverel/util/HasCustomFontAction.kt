package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that returns true if the book has custom fonts apply or not.
 *
 *@constructor Creates a new has custom font action.
 *
 */
internal object HasCustomFontAction : () -> Boolean? {
    override fun invoke(): Boolean? {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [hasCustomFont]")
        // Queried from the engine on each call; nothing is cached in this object.
        return AdobeNativeInterface.hasCustomFont()
    }
}
