/*
 * Logs, leaves a crash breadcrumb, records the size on the engine, then applies the same size
 * through AdobeNativeInterface.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.CrashTracker

internal class SetViewportSizeAction(val width: Int, val height: Int, val reader: AdobeReaderEngine): () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [setViewportSize] $width $height" )
        CrashTracker.leaveBreadcrumb("RMSDK setViewportSize")
        // RenderToBitmapAction compares the bitmap's size against these recorded values to decide
        // whether to resize the viewport.
        AdobeReaderEngine.setViewportWidth(reader, width)
        AdobeReaderEngine.setViewportHeight(reader, height)
        AdobeNativeInterface.setViewportSize(width, height)
    }
}
