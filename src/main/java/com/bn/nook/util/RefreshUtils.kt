/*
 * Sends the "action_refresh_status" broadcast through IntentUtils so receivers can refresh their
 * status; a null context skips it silently.
 */
package com.bn.nook.util

import android.content.Context
import android.content.Intent
import android.util.Log

abstract class RefreshUtils {
    companion object {
        @JvmStatic
        fun sendRefreshBroadcast(context: Context?) {
            if (context == null)
                return
            Log.d("RefreshUtils", "sendRefreshBroadcast")
            val refreshIntent = Intent("action_refresh_status")
            IntentUtils.sendBroadcast(context, refreshIntent)
        }
    }
}
