/*
 * Bitmap helpers for finding a bitmap's memory size and for choosing a concrete config when the
 * config is missing or HARDWARE.
 */
package imageext

import android.graphics.Bitmap

internal val Bitmap.allocationByteCountCompat: Int
    get() {
        // A recycled bitmap throws IllegalStateException here instead of returning a size.
        check(!isRecycled) {
            "Cannot obtain size for recycled bitmap: " +
                "$this [$width x $height] + $config"
        }

        // If the platform call throws, the size is estimated from the width, height and config
        // instead.
        return try {
            allocationByteCount
        } catch (e: Exception) {
            BitmapByteCounter.estimateByteCount(width, height, config)
        }
    }

/**
 * A null config, ARGB_8888, HARDWARE and any other config not listed all count as 4 bytes.
 */
internal val Bitmap.Config?.bytesPerPixel: Int
    get() {
        return when {
            this === Bitmap.Config.ALPHA_8 -> 1
            this === Bitmap.Config.RGB_565 || this === Bitmap.Config.ARGB_4444 -> 2
            this === Bitmap.Config.RGBA_F16 -> 8
            else -> 4
        }
    }

internal val Bitmap.safeConfig: Bitmap.Config
    get() = config ?: Bitmap.Config.ARGB_8888

internal val Bitmap.Config.isHardware: Boolean get() = this === Bitmap.Config.HARDWARE

/**
 * A hardware config is replaced with ARGB_8888, as is a missing one.
 */
internal val Bitmap.Config?.orDefaultConfig: Bitmap.Config
    get() = if (this == null || this.isHardware) {
        // Always use ARGB_8888 for missing configs and hardware bitmaps.
        Bitmap.Config.ARGB_8888
    } else {
        this
    }
