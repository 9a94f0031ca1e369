/*
 * Suspendable callable that passes its stored views and count to
 * ProductCardBinder.showAnnotationCount.
 */
package com.lorvoro.productview

import android.view.View
import android.widget.TextView

internal class ApplyTextCoroutine(
    private val view: View,
    private val textView: TextView,
    private val count: Int
) {

    suspend operator fun invoke() {
        ProductCardBinder.showAnnotationCount(view, textView, count)
    }
}
