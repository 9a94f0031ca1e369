package com.lorvoro.productview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.TriBox

/**
 * Library product view for the author stack layout. It shows a title line
 * and an author line.
 *
 * [setActionBadgeVisible] is a no-op.
 */
class LibraryAuthorStackProductView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProductItemView {

    private val titleView: TextView? by lazy { findViewById(ViewIds.title) }
    private val authorView: TextView? by lazy { findViewById(ViewIds.author) }
    private val binder = ProductCardBinder()

    override fun setActionBadgeVisible(show: Boolean) {
        // Deliberate no-op.
    }

    /** Binds the shared product state, then the title and author. */
    override fun bindProduct(badgeInfo: BadgeInfo?, checkBoxState: TriBox.State?) {
        // The author stack passes a fourth argument of true here, which the home card's call
        // leaves out.
        binder.bindProduct(this, badgeInfo, checkBoxState, true)
        // Only the title and author are bound. Cover, badges and progress are left untouched in
        // this layout.
        binder.bindTitle(titleView)
        binder.bindAuthor(authorView)
    }

    /**
     * true marks this card as a stack, in contrast to the home card's false.
     */
    override fun isGridView(): Boolean = true

    fun isStackLayout(): Boolean {
        return true
    }

    override fun getProduct(): ProductModel? {
        return binder.product
    }

    override fun setChecked(isChecked: Boolean) {
        binder.setChecked(isChecked)
    }

    override fun isSelectionMode(): Boolean = binder.isSelectionMode()

    override fun isChecked(): Boolean {
        return binder.isChecked()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binder.registerListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binder.unregisterListener()
    }

    /** View holder for [LibraryAuthorStackProductView] cards. */
    class ViewHolder2(view: View, productView: ProductItemView) :
        ProductCardBinder.ProductViewHolder(view, productView) {

        companion object Factory {

            /** Inflates the author-stack card and applies [Params.customHeight] to the product view. */
            fun create(
                inflater: LayoutInflater, parent: ViewGroup, params: Params
            ): ViewHolder2 {
                // attachToRoot is false so the recycler can attach the view itself.
                val view = inflater.inflate(
                    LayoutRes2.library_product_author_stack, parent, false
                )
                view.isClickable = true
                view.setOnTouchListener(params.onTouchListener)
                view.setOnKeyListener(params.onKeyListener)
                val productView: LibraryAuthorStackProductView =
                    view.findViewById<View>(ViewIds.product) as LibraryAuthorStackProductView
                // The height goes on the inner product view, not on the inflated root. Width keeps
                // the layout's value.
                val layoutParams = productView.layoutParams
                // If that view has no layout params, customHeight is silently skipped.
                if (null != layoutParams) {
                    layoutParams.height = params.customHeight
                }
                // Unlike the home card, no background resource is set here.
                return ViewHolder2(view, productView)
            }
        }

        /**
         * Factory parameters.
         *
         * @property isEditMode    whether the library is in edit mode.
         * @property onTouchListener touch listener set on the card.
         * @property onKeyListener  key listener set on the card.
         * @property customHeight   per-item height in pixels.
         */
        class Params(
            private val isEditMode: Boolean, val onTouchListener: View.OnTouchListener?,
            val onKeyListener: View.OnKeyListener?, val customHeight: Int
        )
    }
}
