package com.lorvoro.productview

import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.TriBox

/**
 * Shared contract for product rows; isGridView() tells grid items from list items.
 */
interface ProductItemView {
    fun bindProduct(badgeInfo: BadgeInfo?, selectState: TriBox.State?)

    fun getProduct(): ProductModel?

    fun isChecked(): Boolean

    fun isGridView(): Boolean

    /** True while the row takes part in a selection (its checkbox is shown). */
    fun isSelectionMode(): Boolean

    fun setActionBadgeVisible(show: Boolean)

    fun setActivated(activated: Boolean)

    fun setChecked(checked: Boolean)
}
