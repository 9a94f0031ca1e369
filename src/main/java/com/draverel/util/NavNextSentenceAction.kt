package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that sets the drawing window to the next sentence
 *
 * @constructor Creates a new `navNextSentence` action.
 *
 * @receiver[location] The starting location.
 * @receiver[exclusions]  Array of characters to be excluded.
 *
 * @return The next sentence.
 *
 */
internal class NavNextSentenceAction(private val location: String?, private val exclusions: Array<String>?) : () -> String? {
    override fun invoke(): String? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [navNextSentence] $location")
        // The exclusions array is handed over as the same reference the constructor received; the
        // nullable result is returned unchanged.
        return AdobeNativeInterface.navNextSentence(location, exclusions)
    }
}
