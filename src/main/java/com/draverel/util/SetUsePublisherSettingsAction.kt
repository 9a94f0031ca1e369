/*
 * Logs the stored flag, then passes it to AdobeNativeInterface.setUsePublisherSettings. The flag
 * is fixed at construction, so each instance always sets the same value.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetUsePublisherSettingsAction(val mUsePublisherSettings: Boolean) : () -> Unit {
    override fun invoke() {
        val log = " [READER]       [ENGINE]        [setUsePublisherSettings] " + mUsePublisherSettings
        Log.d("AdobeReaderEngine", log)
        AdobeNativeInterface.setUsePublisherSettings(mUsePublisherSettings)
    }
}
