package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *Action that sets the drawing window focus to the next word from a specified
 * location, using the desired word exclusions.
 *
 * @constructor Creates a new NavNextWord action.
 *
 * @param[location] The specified location to focus on the next word.
 * @param[words] Words to be excluded.
 */
internal class NavNextWordAction(
    private val location: String?,
    private val words: Array<String>?)
        : () -> String? {
    override fun invoke(): String? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [navNextWord] $location")
        // The words array is forwarded as the same reference the constructor received; the result
        // is nullable and returned unchanged.
        return AdobeNativeInterface.navNextWord(location, words)
    }
}
