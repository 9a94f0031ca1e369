/*
 * A grid-mode product card with a cover, an action badge, a title and a TriBox checkbox, and it
 * reports itself as a grid view. All state sits in a ProductCardBinder, which bindProduct loads
 * first and then uses to fill each child view. The binder's listener follows window attach and
 * detach. A change to the checked state goes through the binder and then redraws the checkbox and
 * cover. GridStackHolder inflates the layout and wires the touch and key handling from Params onto
 * the row's root.
 */
package com.lorvoro.productview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.TriBox

class EpdLibraryGridStackView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProductItemView {

    private val delegate = ProductCardBinder()

    override fun getProduct(): ProductModel? = delegate.product
    val isCheckable: Boolean get() = false
    override fun isChecked(): Boolean = delegate.isChecked()

    override fun isSelectionMode(): Boolean = delegate.isSelectionMode()

    override fun isGridView(): Boolean = true

    private val coverView: ImageView? by lazy { findViewById(ViewIds.cover) }
    private val actionBadgeView: TextView? by lazy { findViewById(ViewIds.action_badge) }
    private val nameView: TextView? by lazy { findViewById(ViewIds.name) }
    private val checkBox: TriBox? by lazy { findViewById(ViewIds.checkbox) }

    /** 显示或隐藏操作徽章 */
    override fun setActionBadgeVisible(show: Boolean) {
        actionBadgeView?.visibility = if (show) VISIBLE else INVISIBLE
    }

    override fun bindProduct(badgeInfo: BadgeInfo?, checkBoxState: TriBox.State?) {
        delegate.bindProduct(this, badgeInfo, checkBoxState)
        // This layout has no border, placeholder or download progress, so null is passed in those
        // slots, and the checkbox goes in as an extra argument.
        delegate.bind(coverView, null, null, actionBadgeView, null, checkBox)
        delegate.bindStatusBadge(actionBadgeView, null)
        delegate.bindTitle(nameView)
        delegate.bindCheckBox(checkBox, coverView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        delegate.registerListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        delegate.unregisterListener()
    }

    /**
     * Rebinding the checkbox and cover right after the state change shows the new checked state
     * without waiting for a full bindProduct.
     */
    override fun setChecked(checked: Boolean) = delegate.setChecked(checked).also { delegate.bindCheckBox(checkBox, coverView) }

    class GridStackHolder(view: View, productView: ProductItemView) :
        ProductCardBinder.ProductViewHolder(view, productView) {
        companion object {
            fun create(inflater: LayoutInflater, parent: ViewGroup, params: Params): GridStackHolder {
                val v = inflater.inflate(LayoutRes2.epd_library_grid_stack, parent, false)
                // The root is made clickable so it takes part in touch handling through the
                // listeners from Params. Either listener may be null, which leaves that handling
                // unset.
                v.isClickable = true
                v.setOnTouchListener(params.onTouchListener)
                v.setOnKeyListener(params.onKeyListener)
                return GridStackHolder(
                    v!!, v.findViewById<EpdLibraryGridStackView>(ViewIds.product)!!
                )
            }
        }

        class Params(
            private val isEditMode: Boolean,
            val onTouchListener: View.OnTouchListener?,
            val onKeyListener: View.OnKeyListener?
        )
    }
}
