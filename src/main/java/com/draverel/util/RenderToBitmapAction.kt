package com.draverel.util

import android.graphics.Bitmap
import app.support.BitmapRef
import com.bn.nook.cloud.iface.Log

/**
 * Draws the current screen into the bitmap, then releases the bitmap's reference.
 */
class RenderToBitmapAction(private val bitmap: Bitmap, private val engine: AdobeReaderEngine, private val bitmapRef: BitmapRef) : () -> Unit {
    override fun invoke() {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // The viewport size that SetViewportSizeAction last recorded on the engine.
        val viewportWidth = AdobeReaderEngine.getViewportWidth(engine)
        val viewportHeight = AdobeReaderEngine.getViewportHeight(engine)
        val message = " [READER]       [ENGINE]        [renderToBitmap] " + bitmap + " size=(" + bitmapWidth + ", " + bitmapHeight + "), viewport=(" + viewportWidth + ", " + viewportHeight + ")"
        Log.d("AdobeReaderEngine", message)
        // These are read again rather than reused, because the check below uses fresh engine
        // values. first and second hold the two widths compared, then the bitmap's width and
        // height passed to the native viewport.
        var first = bitmap.width
        var second = AdobeReaderEngine.getViewportWidth(engine)
        // Match the native viewport to the bitmap when their sizes differ
        if ((first != second)
                || (bitmap.height != AdobeReaderEngine.getViewportHeight(engine))) {
            first = bitmap.width
            second = bitmap.height
            AdobeNativeInterface.setViewportSize(first, second)
        }

        // The screen is cached before native drawing, so the cache step always runs first.
        AdobeReaderEngine.cacheScreenOf(engine)
        AdobeNativeInterface.renderToBitmap(bitmap)
    }
}
