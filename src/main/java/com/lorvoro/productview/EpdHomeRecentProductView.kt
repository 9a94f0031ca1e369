/*
 * A product card for a row of recent items that keeps its width at two thirds of its height.
 * Product state, checked state and selection mode live in a ProductCardBinder. bindProduct first
 * hands the binder this view with the badge and checkbox state, then has it fill the cover,
 * border, placeholder, badges and download progress. The binder's listener is registered while the
 * view is attached to a window and unregistered on detach. ProductHolder inflates the card layout
 * and pairs its root with the view of this type found inside it.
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

class EpdHomeRecentProductView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProductItemView {

    /**
     * Holds the product and check state that getProduct, isChecked and isSelectionMode read back;
     * this view keeps only its child references.
     */
    private val delegate = ProductCardBinder()

    override fun getProduct(): ProductModel? = delegate.product
    val isCheckable: Boolean get() = false
    override fun isChecked(): Boolean = delegate.isChecked()

    override fun isSelectionMode(): Boolean = delegate.isSelectionMode()

    override fun isGridView(): Boolean = false

    /**
     * Each child is looked up on first access and then cached. It is null if the inflated layout
     * lacks that id, and the binder receives it as is.
     */
    private val coverView: ImageView? by lazy { findViewById(ViewIds.cover) }
    private val coverBorderView: View? by lazy { findViewById(ViewIds.cover_border) }
    private val placeholderTextView: TextView? by lazy { findViewById(ViewIds.placeholder_text) }
    private val actionBadgeView: TextView? by lazy { findViewById(ViewIds.action_badge) }

    private val badgeView: TextView? by lazy { findViewById(ViewIds.badge) }

    private val downloadProgressView: ImageView? by lazy { findViewById(ViewIds.download_progress) }

    /** 显示或隐藏操作徽章 */
    override fun setActionBadgeVisible(show: Boolean) {
        // INVISIBLE rather than GONE keeps the badge's space, so hiding it does not shift the rest
        // of the card.
        actionBadgeView?.visibility = if (show) VISIBLE else INVISIBLE
    }

    fun bindUnchecked(badgeInfo: BadgeInfo) = bindProduct(badgeInfo, TriBox.State.UNCHECKED)

    override fun bindProduct(badgeInfo: BadgeInfo?, checkBoxState: TriBox.State?) {
        // Gives the binder this view, the badge info and the checkbox state before the view
        // bindings that follow.
        delegate.bindProduct(this, badgeInfo, checkBoxState)
        delegate.bind(
            coverView,
            coverBorderView,
            placeholderTextView,
            actionBadgeView,
            downloadProgressView
        )
        delegate.bindActionBadge(actionBadgeView)
        delegate.bindBadge(badgeView)
        delegate.bindCoverClick(coverView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        delegate.registerListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        delegate.unregisterListener()
    }

    // 宽度按高度的 2/3 固定
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the height is used. For a 300 px height the width becomes (300 / 1.5).toInt() = 200
        // px, and both are forced EXACTLY whatever width the parent asked for.
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec((parentHeight / 1.5f).toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
        )
    }

    override fun setChecked(checked: Boolean) = delegate.setChecked(checked)

    companion object

    class ProductHolder(view: View, productView: ProductItemView) :
        ProductCardBinder.ProductViewHolder(view, productView) {
        companion object {
            @JvmStatic
            fun create(
                inflater: LayoutInflater, parent: ViewGroup
            ): ProductHolder {
                // attachToRoot is false so the parent adds the row itself. The layout must contain
                // an EpdHomeRecentProductView with id product, or the !! below throws.
                val v = inflater.inflate(
                    LayoutRes2.epd_home_recent_product, parent, false
                )
                return ProductHolder(
                    v!!, v.findViewById<EpdHomeRecentProductView>(ViewIds.product)!!
                )
            }
        }
    }
}
