/*
 * Holds a page number; invoking it logs the number and returns the name string that
 * AdobeNativeInterface gives for that page.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class GetPageNameCall(val page: Int) : () -> String{
    override fun invoke(): String {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getPageName] " + page);
        return AdobeNativeInterface.getPageName(page)
    }

}
