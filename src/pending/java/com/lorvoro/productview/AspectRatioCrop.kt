package com.lorvoro.productview

import android.graphics.Bitmap
import i4.d
import app.glide.f_2
import java.security.MessageDigest

object AspectRatioCrop : f_2() {
    // Whether the bitmap's height-to-width ratio exceeds the allowed ratio
    private fun isTallerThanRatio(source: Bitmap): Boolean {
        return source.height.toFloat() / source.width > ProductView2.textScale
    }

    override fun b(messageDigest: MessageDigest) {
        messageDigest.update("ratio_transformation".toByteArray())
    }

    override fun c(pool: d, source: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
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
