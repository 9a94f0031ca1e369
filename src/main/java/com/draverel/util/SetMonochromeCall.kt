/*
 * Holds a Boolean flag; invoking it logs the flag and passes it to
 * AdobeNativeInterface.setMonochrome.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetMonochromeCall(val mono: Boolean) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [setMonochrome]" + mono)
        AdobeNativeInterface.setMonochrome(mono);
    }
}
