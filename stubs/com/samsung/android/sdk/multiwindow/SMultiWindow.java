package com.samsung.android.sdk.multiwindow;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung multi-window SDK (no package registry serves it). No device here is a
 * Samsung multi-window device, so initializing always reports the SDK as unsupported.
 */
public class SMultiWindow {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung multi-window is not on this device");
    }
}
