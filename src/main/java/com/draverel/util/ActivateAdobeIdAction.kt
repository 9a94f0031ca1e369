package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that calls activateAdobeId on the engine.
 *
 * @constructor Creates a new activate Adobe action.
 *
 * @receiver adobeId The Adobe ID of the account.
 * @receiver secret The secret of the Adobe account.
 *
 */
internal class ActivateAdobeIdAction(private val adobeId: String?, private val secret: String?) : () -> Boolean? {
    override fun invoke(): Boolean? {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [activateAdobeId]$adobeId")
        // The secret is used only in this native call; callers must handle the nullable result.
        return AdobeNativeInterface.activateAdobeId(adobeId, secret)
    }
}
