/*
 * A singleton function that logs, then calls AdobeNativeInterface.nookQACrashTest and returns
 * nothing.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

object NookQaCrashTestCall : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [nookQACrashTest]");
        AdobeNativeInterface.nookQACrashTest()
    }
}
