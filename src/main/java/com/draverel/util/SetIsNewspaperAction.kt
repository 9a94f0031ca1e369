package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that sets the drawing window to `newspaper` mode.
 *
 * @constructor Creates a set newspaper mode action
 *
 * @param[isNewspaper] Set newspaper mode to on or off.
 */
internal class SetIsNewspaperAction(private val isNewspaper: Boolean) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setIsNewspaper] $isNewspaper")
        // Forwards the flag as given; each invocation re-applies it, since the action keeps no
        // other state.
        AdobeNativeInterface.setIsNewspaper(isNewspaper)
    }
}
