/*
 * Holds an alignment string; invoking it logs the string and passes it to
 * AdobeNativeInterface.setJustified.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetJustifiedCall(val align: String?) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [setJustified] " + align)
        AdobeNativeInterface.setJustified(align);
    }
}
