/*
 * A singleton function that logs, then returns the string from AdobeNativeInterface.getBeginning
 * unchanged.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object GetBeginningCall : () -> String{
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getBeginning] ");
        return AdobeNativeInterface.getBeginning()
    }

}
