package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that sets the font weight of the drawing window
 *
 * @constructor Creates a new set font weight action.
 *
 * @receiver[weight] The desired weight.
 */
internal class SetFontWeightAction(private val weight: Double) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setFontWeight] $weight")
        // Weight is a Double and is forwarded without rounding or range checks.
        AdobeNativeInterface.setFontWeight(weight)
    }
}
