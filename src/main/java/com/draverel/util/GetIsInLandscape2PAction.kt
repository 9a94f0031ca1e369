package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that returns true if the device is currently in landscape 2 page mode.
 *
 * @constructor Creates a new get landscape 2 page action.
 */
internal object GetIsInLandscape2PAction : () -> Boolean? {
    override fun invoke(): Boolean? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getIsInLandscape2P] ")
        // Reads the engine's current mode on each call; callers must handle null apart from false.
        return AdobeNativeInterface.getIsInLandscape2P()
    }
}
