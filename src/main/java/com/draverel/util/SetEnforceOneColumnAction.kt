package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that sets the `enforcedOneColumn` property of the drawing
 *
 * @constructor Creates a new set enforced one column action.
 *
 * @receiver enforceOneColumn Set it to true to enfoce one column.
 *
 */
internal class SetEnforceOneColumnAction(private val enforceOneColumn: Boolean) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [setEnforceOneColumn]$enforceOneColumn")
        // The flag is forwarded as given; this action keeps no state, so each invocation
        // re-applies it.
        AdobeNativeInterface.setEnforceOneColumn(enforceOneColumn)
    }
}
