package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *Action that sets the landscape 2 page mode on or off in the drawing window
 *
 * @constructor Creates a new set landscape 2 page action.
 *
 * @receiver [is2pageModeOn] Whether or not landscape 2 page mode should be on or off.
 * @receiver [isLandscape] Whether or not the app is in landscape view.
 * @receiver[x] The x-coordinate passed to the engine.
 * @receiver[y] The y-coordinate passed to the engine.
 */
internal class SetIsInLandscape2PAction(
    private val is2pageModeOn: Boolean, private val isLandscape: Boolean,
    private val x: Int, private val y: Int
) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]        [ENGINE]        [setIsInLandscape2P] "
        + " is2pageModeOn = $is2pageModeOn, isLandscape = $isLandscape, x = $x, y = $y")
        // Both flags and both coordinates go in one call, in constructor order; all four are
        // logged first so each mode change appears in the debug log.
        AdobeNativeInterface.setIsInLandscape2P(is2pageModeOn, isLandscape, x, y)
    }
}
