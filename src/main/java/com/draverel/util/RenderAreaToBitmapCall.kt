/*
 * Renders the rectangle given by left, top, right and bottom into bitmap and returns the Int from
 * AdobeNativeInterface. Each call logs the rectangle first, then has AdobeReaderEngine cache the
 * engine's screen, and only then draws.
 */
package com.draverel.util

import android.graphics.Bitmap
import app.support.BitmapRef
import com.bn.nook.cloud.iface.Log

class RenderAreaToBitmapCall(val left: Int, val top: Int, val right: Int, val bottom: Int, val engine: AdobeReaderEngine, val bitmap: Bitmap, val ref: BitmapRef) : () -> Int {
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [renderAreaToBitmap]  " + left + " " + top + " " + right + " " + bottom);
        AdobeReaderEngine.cacheScreenOf(engine)
        return AdobeNativeInterface.renderAreaToBitmap(left, top, right, bottom, bitmap)
    }
}
