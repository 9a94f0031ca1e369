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
        // The bitmap's width is compared against this value, and its height against the page
        // count.
        val pageIndex = AdobeReaderEngine.getPageIndex(engine)
        val pageCount = AdobeReaderEngine.getPageCount(engine)
        val result = " [READER]       [ENGINE]        [renderToBitmap] " + bitmap + " size=(" + bitmapWidth + ", " + bitmapHeight + "), viewport=(" + pageIndex + ", " + pageCount + ")"
        Log.d("AdobeReaderEngine", result)
        // These are read again rather than reused, because the check below uses fresh engine
        // values.
        var index = bitmap.width
        var index2 = AdobeReaderEngine.getPageIndex(engine)
        // Match the native viewport to the bitmap when their sizes differ
        if ((index != index2)
                || (bitmap.height != AdobeReaderEngine.getPageCount(engine))) {
            index = bitmap.width
            index2 = bitmap.height
            AdobeNativeInterface.setViewportSize(index, index2)
        }

        // The screen is cached before native drawing, so the cache step always runs first.
        AdobeReaderEngine.cacheScreenOf(engine)
        AdobeNativeInterface.renderToBitmap(bitmap)
    }
}
