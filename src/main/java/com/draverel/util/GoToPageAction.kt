package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that requests the engine to go to a specified page
 *
 * @constructor Creates a new `goToPage` action.
 *
 * @receiver page The specified page.
 */
internal class GoToPageAction(private val page: Double) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [goToPage] $page")

            // The page is a Double, so fractional page values reach the engine unchanged.
            AdobeNativeInterface.goToPage(page)
    }
}
