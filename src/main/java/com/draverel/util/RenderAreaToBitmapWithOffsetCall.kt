/*
 * Works like the plain area render, but also passes offset, which comes after bitmap in the native
 * argument list. Each call logs the rectangle and the offset, then has AdobeReaderEngine cache the
 * engine's screen, then returns the Int from AdobeNativeInterface.
 */
package com.draverel.util

import android.graphics.Bitmap
import app.support.BitmapRef
import com.bn.nook.cloud.iface.Log

class RenderAreaToBitmapWithOffsetCall(val left: Int, val top: Int, val right: Int, val bottom: Int, val offset: Int,val engine: AdobeReaderEngine, val bitmap: Bitmap, val ref: BitmapRef) : () -> Int {
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [renderAreaToBitmapWithOffset]  " + left + " " + top + " " + right + " " + bottom + " " + offset);
        AdobeReaderEngine.cacheScreenOf(engine)
        return AdobeNativeInterface.renderAreaToBitmapWithOffset(left, top, right, bottom, bitmap, offset);
    }
}
