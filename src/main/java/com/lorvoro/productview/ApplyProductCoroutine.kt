/*
 * Suspendable callable that hands its stored view, text view and product to
 * ProductCardBinder.countAnnotations when invoked.
 */
package com.lorvoro.productview

import android.view.View
import android.widget.TextView
import com.bn.nook.model.product.ProductModel

internal class ApplyProductCoroutine(
    private val view: View,
    private val textView: TextView,
    private val product: ProductModel
) {

    suspend operator fun invoke() {
        ProductCardBinder.countAnnotations(view, textView, product)
    }
}
