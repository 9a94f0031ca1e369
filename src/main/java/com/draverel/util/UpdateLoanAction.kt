/*
 * Logs, then passes its three nullable strings unchanged to AdobeNativeInterface.updateLoan and
 * returns that Boolean result.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class UpdateLoanAction(val one: String?, val two: String?, val three: String?): () -> Boolean {

    override fun invoke(): Boolean {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [updateLoan]")
        return AdobeNativeInterface.updateLoan(one, two, three)
    }
}
