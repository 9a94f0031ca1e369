/*
 * A singleton function that logs, then returns the chapter list array from AdobeNativeInterface as
 * it is.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object GetChapterListCall : () -> Array<String>{
    override fun invoke(): Array<String> {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getChapterList()] ");
        return AdobeNativeInterface.getChapterList()
    }
}
