package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action  that returns the bounding box of the line at the specified position.
 *
 * @constructor Creates a new get line bounding box action.
 * @receiver x1 The x-coordinate of the first line point.
 * @receiver y1 The y-coordinate of the first line point.
 * @receiver x2 The x-coordinate of the second line point.
 * @receiver y2 The y-coordinate of the second line point.
 */
internal class GetLineBoundingBoxAction(private val x1: Double, private val y1: Double, private val x2: Double, private val y2: Double) : () -> DoubleArray? {
    override fun invoke(): DoubleArray? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getLineBoundingBox] ")
        // Both points are passed in x1, y1, x2, y2 order, and swapping them changes the engine's
        // input. The array may be null.
        return AdobeNativeInterface.getLineBoundingBox(x1, y1, x2, y2)
    }
}
