/*
 * Logs only id, not passwordHash, then passes both to AdobeNativeInterface.setPassHash and returns
 * its Int result.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetPassHashCall(val passwordHash: String?, val id: String?) : () -> Int {
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setPassHash] " + id);
        return AdobeNativeInterface.setPassHash(passwordHash, id)
    }
}
