/*
 * computeGridSpan picks grid spans from the device's real display width: narrower than the 600dp
 * limit gives (2, 1), otherwise (3, 2).
 */
package app.shelf2

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import app.resources4.DimensionIds

internal abstract class ScreenUtils : ShelfAdapter() {
    companion object {
        @JvmStatic
        fun computeGridSpan(context: Context?): Point {
            val displayMetrics = DisplayMetrics()
            val wm = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

            wm?.defaultDisplay?.getRealMetrics(displayMetrics)

            val screenWidth = displayMetrics.widthPixels
            // With a null context the limit is 0, and no width is below 0, so the wide (3, 2)
            // result is used.
            val screenWidthLimit = context?.resources?.getDimensionPixelSize(DimensionIds.size_600dp) ?: 0
            return if (screenWidth < screenWidthLimit) {
                Point(2, 1)
            } else {
                Point(3, 2)
            }
        }
    }
}
