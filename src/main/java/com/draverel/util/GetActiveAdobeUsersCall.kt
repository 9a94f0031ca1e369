/*
 * Logs a debug line, then hands both nullable arrays to AdobeNativeInterface.getActiveAdobeUsers
 * and returns its Int result unchanged.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class GetActiveAdobeUsersCall(val userIds: Array<String>?, val userNames: Array<String>?) : () -> Int {
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [getActiveAdobeUsers]");
        return AdobeNativeInterface.getActiveAdobeUsers(userIds, userNames)
    }
}
