/*
 * Logs both bounds, then returns the bounding boxes that AdobeNativeInterface gives for the range
 * from start to end.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class GetBoundingBoxesCall(val start: String?, val end: String?) : () -> DoubleArray? {
    override fun invoke(): DoubleArray? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getBoundingBoxes]  [start] " + start + " [end] " + end);
        // If either bound is null, the native call is skipped and the result is null instead.
        if (this.start != null && this.end != null) return AdobeNativeInterface.getBoundingBoxes(start, end)
        else return null
    }
}
