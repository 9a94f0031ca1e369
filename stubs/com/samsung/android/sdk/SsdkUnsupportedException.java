package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung Mobile SDK's exception for a device that lacks the SDK (no package
 * registry serves it).
 */
public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
