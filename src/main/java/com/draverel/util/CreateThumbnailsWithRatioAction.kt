package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *Action that creates the book thumbnails with a set ratio
 * @constructor Creates a new create thumbnails with ratio action.
 *
 * @receiver[ratio] Thumbnail's ratio.
 * @receiver[input] The file path of the book to create thumbnails for.
 * @receiver[outputDir] The output directory to write the thumbnails to.
 * @receiver[prefix] Thumbnails filename prefix.
 * @receiver[width] Thumbnail's width.
 * @receiver[height] Thumbnail's height.
 */

internal class CreateThumbnailsWithRatioAction(
    private val ratio: Double, private val input: String?,
    private val outputDir: String?, private val prefix: String?,
    private val width: Int, private val height: Int
) : () -> Int? {
    override fun invoke(): Int? {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [createThumbnailsWithRatio] $ratio")
        // The native argument order differs from the constructor: ratio moves from first to after
        // prefix. Width and height are Ints here, unlike CreateThumbnailsAction.
        return AdobeNativeInterface.createThumbnailsWithRatio(input, outputDir, prefix, ratio, width, height)
    }
}
