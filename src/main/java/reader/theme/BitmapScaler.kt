/*
 * Scales a bitmap into a new RGB_565 bitmap of the requested size by drawing it through a scaling
 * matrix centered on the target's midpoint.
 */
package reader.theme

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

abstract class BitmapScaler {
    companion object {
        /**
         *
         * @param bitmap [Bitmap]
         * @param modifiedWidth [Int]
         * @param modifiedHeight [Int]
         * @return [Bitmap]
         */
        @JvmStatic
        fun scale(bitmap: Bitmap, modifiedWidth: Int, modifiedHeight: Int): Bitmap {
            val bitmap2 = Bitmap.createBitmap(modifiedWidth, modifiedHeight, Bitmap.Config.RGB_565)
            val floatValue = modifiedWidth.toFloat()
            val scaleX = floatValue / bitmap.width
            val floatValue2 = modifiedHeight.toFloat()
            val scaleY = floatValue2 / bitmap.height
            val f = (floatValue / 2)
            val f2 = (floatValue2 / 2)
            val matrix = Matrix().apply {
                setScale(scaleX, scaleY, f, f2)
            }
            val canvas = Canvas(bitmap2).apply {
                setMatrix(matrix)
                // The source is drawn centered on (f, f2), and the matrix scales it about that
                // point so it fills the target. For example, 100x50 into 200x100 gives scale 2 and
                // center (100, 50), so the source is drawn at (50, 25), which maps to (0, 0).
                drawBitmap(bitmap, f - (bitmap.width / 2), f2 - (bitmap.height / 2), Paint(2))
            }
            return bitmap2
        }
    }
}
