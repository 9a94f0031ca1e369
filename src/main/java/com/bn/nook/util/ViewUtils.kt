/*
 * Small view helpers. One puts a drawable icon in front of a TextView's upper-cased text; the
 * other two load a bitmap or a path into an ImageView through Glide at a fixed size.
 */
package com.bn.nook.util

import android.graphics.Bitmap
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import java.util.Locale

object ViewUtils {
    @JvmStatic
    fun setTextWithIndicator(
        view: TextView,
        drawableId: Int
    ) {
        // A zero resource id, or a drawable that cannot be resolved, leaves the view unchanged.
        if (drawableId == 0) return
        val drawable =
            ContextCompat.getDrawable(view.context, drawableId) ?: return
        view.isAllCaps = false
        // The text is read back as a plain string, so a second call on the same view upper-cases
        // the old "[indicator]" placeholder into the title and adds a new one in front.
        val title = view.text.toString().uppercase(Locale.getDefault())
        drawable.setBounds(
            0,
            0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )
        val iconSpan: ImageSpan =
            ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM)
        // The span covers characters 0 to 11, which is exactly the 11-character "[indicator]", so
        // changing the placeholder also means changing the end index. The following space stays as
        // a gap before the title.
        val spannableTitle = SpannableString("[indicator] $title")
        // Replace the "[indicator]" placeholder with the drawable
        spannableTitle.setSpan(
            iconSpan, 0, 11,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        view.text = spannableTitle
    }

    @JvmStatic
    fun loadBitmapInto(
        imageView: ImageView,
        bitmap: Bitmap,
        width: Int,
        height: Int
    ) {
        // override fixes the loaded size in pixels, independent of the ImageView's layout size.
        Glide.with(imageView.context).load(bitmap)
            .override(width, height)
            .into(imageView)
    }

    @JvmStatic
    fun loadPathInto(
        imageView: ImageView,
        path: String,
        width: Int,
        height: Int
    ) {
        Glide.with(imageView.context).load(path)
            .override(width, height)
            .into(imageView)
    }
}
