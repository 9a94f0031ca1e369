/*
 * An image view that scales its drawable uniformly to fit inside its bounds and pins it to the
 * bottom edge instead of centring it. The matrix is rebuilt whenever the size or the drawable
 * changes, so it tracks both.
 */
package com.lorvoro.productview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/** 图片等比缩放并底部对齐的ImageView */
class FitBottomImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        // The MATRIX scale type is needed for the imageMatrix assigned in updateImageMatrix to
        // take effect.
        scaleType = ImageView.ScaleType.MATRIX
    }

    private fun updateImageMatrix() {
        val drawable = drawable ?: return
        val matrix = Matrix()

        val center = RectF(
            0f,
            0f,
            drawable.intrinsicWidth.toFloat(),
            drawable.intrinsicHeight.toFloat()
        )
        val dst = RectF(0f, 0f, width.toFloat(), height.toFloat())
        matrix.setRectToRect(center, dst, Matrix.ScaleToFit.CENTER)
        val mapPoints =
            floatArrayOf(0f, drawable.intrinsicHeight.toFloat())
        matrix.mapPoints(mapPoints)
        // Example: a 200x100 drawable in a 300x300 view scales by 1.5 to 300x150, centred at y 75.
        // Its bottom maps to y 225, so it shifts down 75 to span y 150 to 300.
        matrix.postTranslate(0f, height - mapPoints[1])
        imageMatrix = matrix
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateImageMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateImageMatrix()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateImageMatrix()
    }
}
