/*
 * Builds the per-profile preference key that controls whether the status bar is shown:
 * NookSystemUtils' profile prefix followed by "pref_show_statusbar".
 */
package com.bn.nook.util

import android.content.Context
import app.entitlements.ProfileManager

abstract class StatusBarPreferences {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun getStatusBarKey(context: Context?, profileIdParam: Long = -1L): String? =
            if (context == null) {
                null
            } else {
                // A profileIdParam of -1, the default, means the current profile is looked up
                // through ProfileManager.
                NookSystemUtils.getProfilePrefix(
                    if (profileIdParam == -1L)
                        ProfileManager.getCurrentProfileInfo2(context.contentResolver).profileId
                    else profileIdParam
                ) + "pref_show_statusbar"
            }
    }
}
