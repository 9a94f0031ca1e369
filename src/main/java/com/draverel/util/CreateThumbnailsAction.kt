package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *Action that creates the book thumbnails
 *@constructor Creates a new create thumbnails action.
 *
 *@receiver [input] The file path of the book to create thumbnails for.
 *@receiver [outputDir] The output directory to write the thumbnails to.
 *@receiver [prefix] Thumbnails filename prefix..
 *@receiver [width] Thumbnail's width.
 *@receiver [height] Thumbnail's height.
 *@receiver [pageIndex] Book's page index to create the thumbnails from.
 *@receiver [quality] Thumbnail's quality.
 */
internal class CreateThumbnailsAction(
    private val input: String?, private val outputDir: String?,
    private val prefix: String?, private val width: Double,
    private val height: Double, private val pageIndex: Int,
    private val quality: Int
) : () -> Int? {
    override fun invoke(): Int? {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [createThumbnails]$input")
        // Parameters reach the engine in constructor order: input, outputDir, prefix, width,
        // height, pageIndex, quality. Width and height are Doubles here, unlike the ratio variant,
        // which uses Ints.
        return AdobeNativeInterface.createThumbnails(input, outputDir, prefix, width, height, pageIndex, quality)
    }
}
