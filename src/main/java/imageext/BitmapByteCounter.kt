package imageext

import android.graphics.Bitmap

/**
 * The bytes a bitmap of the given size and config takes, at the config's bytes per pixel.
 */
internal object BitmapByteCounter {
    fun estimateByteCount(width: Int, height: Int, config: Bitmap.Config?): Int = width * height * config.bytesPerPixel
}
