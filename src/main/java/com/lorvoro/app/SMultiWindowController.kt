/*
 * Wraps the SMultiWindow SDK so callers can query it without handling unsupported devices
 * themselves. initialize3 must be called before use: it records whether SDK initialization
 * succeeded and only then creates the SMultiWindowActivity that getActivity returns. release
 * clears the listener and drops that activity but leaves the supported flag unchanged.
 */
package com.lorvoro.app

import android.app.Activity
import com.bn.nook.cloud.iface.Log
import com.samsung.android.sdk.SsdkUnsupportedException
import com.samsung.android.sdk.multiwindow.SMultiWindow
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity

/**
 * Interface wrapper around SMultiWindow SDK which can do nothing if the SDK is unavailable.
 * This class is not thread safe.
 */
open class SMultiWindowController {
    private var supported = false
    private var activity: SMultiWindowActivity? = null

    fun initialize3(activity: Activity) {
        supported = try {
            SMultiWindow().initialize(activity)
            true
        } catch (e: SsdkUnsupportedException) {
            Log.d("SMultiWindowController", "onCreate: $e")
            false
        }
        if (supported) {
            this.activity = SMultiWindowActivity(activity)
        }
    }

    fun release() {
        activity?.setStateChangeListener(null)
        activity = null
    }

    fun setStateChangeListener(listener: SMultiWindowActivity.StateChangeListener) {
        // When the SDK is unsupported the listener is ignored, and after release it is dropped
        // because activity is null.
        if (!supported) return

        activity?.setStateChangeListener(listener)
    }

    fun isSupported(): Boolean {
        return supported
    }

    fun getActivity(): SMultiWindowActivity? {
        return activity
    }
}
