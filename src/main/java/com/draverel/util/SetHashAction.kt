package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that passes a hash to the engine.
 *
 *@constructor Creates a new set hash action.
 *
 *@receiver [hash] The hash to set.
 */
internal class SetHashAction(private val hash: String?) : () -> Int? {
    override fun invoke(): Int? {
        // The hash value is not logged.
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setHash] ")
        // The engine returns a nullable Int, which is passed back unchanged for callers to
        // interpret.
        return AdobeNativeInterface.setHash(hash)
    }
}
