package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *
 *
 * Action that returns the link URL
 *
 * @constructor Creates a `get link URL` action.
 *
 * @receiver page Number of the page from which the link is desired.
 * @receiver link Index of the link.
 */
internal  class GetLinkURLAction(private val page: Int, private val link: Int) : () -> String? {
    override fun invoke(): String? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getLinkURL] ")

        // Page comes before link index in the native call; both are forwarded without range
        // checks.
        return AdobeNativeInterface.getLinkURL(page, link)
    }
}
