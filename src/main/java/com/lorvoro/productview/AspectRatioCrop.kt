package com.lorvoro.productview

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

object AspectRatioCrop : BitmapTransformation() {
    // Whether the bitmap's height-to-width ratio exceeds the allowed ratio
    private fun isTallerThanRatio(source: Bitmap): Boolean {
        return source.height.toFloat() / source.width > ProductView2.textScale
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("ratio_transformation".toByteArray())
    }

    override fun transform(pool: BitmapPool, source: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Checks if image has bad ratio
        return if (isTallerThanRatio(source)) {
            // Corrects image ratio
            val correctedHeight = source.width * ProductView2.textScale
            // Keeps only the top rows and ignores outWidth and outHeight. For example, a 100-wide
            // source with a ratio of 1.5 is cut to 150 rows, with the fraction truncated.
            Bitmap.createBitmap(source, 0, 0, source.width, correctedHeight.toInt())
        } else {
            // Returns original image
            source
        }
    }
}
