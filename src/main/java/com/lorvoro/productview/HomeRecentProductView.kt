/*
 * Renders the Home screen card for a recently read product, keeping all product, check and
 * selection state in one ProductCardBinder that the ProductItemView methods read back. bindProduct
 * hands the product to the binder, binds each child view, and then uses the visibility the binder
 * left on the progress views to decide whether the type text shows. Child views are looked up by
 * id on first use. The binder's listener is registered only while the view is attached to a
 * window. ViewHolder2.create inflates, sizes and wraps the card.
 */
package com.lorvoro.productview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.TriBox

/**
 * Product view for the Home screen's recent products. It renders a card layout
 * (cover + status + progress) via [ProductCardBinder]; [isStackLayout]
 * always returns `false`.
 */
open class HomeRecentProductView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProductItemView {

    /**
     * Each lookup runs once, on first access after inflation, and yields null if the layout lacks
     * that id, so every use below is null-safe.
     */
    private val coverView: ImageView? by lazy { findViewById(ViewIds.cover) }
    private val coverBorderView: View? by lazy { findViewById(ViewIds.cover_border) }
    private val placeholderTextView: TextView? by lazy { findViewById(ViewIds.placeholder_text) }
    private val actionBadgeView: TextView? by lazy { findViewById(ViewIds.action_badge) }
    private val badgeView: TextView? by lazy { findViewById(ViewIds.badge) }
    private val typeImageView: ImageView? by lazy { findViewById(ViewIds.type_image) }
    private val typeTextView: TextView? by lazy { findViewById(ViewIds.type_text) }
    private val readingProgressView: ProgressBar? by lazy { findViewById(ViewIds.reading_progress) }
    private val completedDateView: TextView? by lazy { findViewById(ViewIds.completed_date) }
    private val statusIconView: ImageView? by lazy { findViewById(ViewIds.status) }
    private val downloadProgressView: ImageView? by lazy { findViewById(ViewIds.download_progress) }
    /**
     * Sole holder of this card's state; getProduct, isChecked and isSelectionMode read it back
     * rather than keeping fields here.
     */
    private val binder = ProductCardBinder()

    override fun setActionBadgeVisible(show: Boolean) {
        actionBadgeView?.visibility = if (show) {
            View.VISIBLE
        } else {
            // INVISIBLE keeps the badge's space in the layout, so toggling it does not shift
            // neighbouring views as GONE would.
            View.INVISIBLE
        }
    }

    /**
     * Populates every piece of the card. Reading-status text is
     * mutually exclusive: if a progress/completed-date badge is shown the plain
     * "type text" is hidden, otherwise the type text is shown.
     */
    override fun bindProduct(badgeInfo: BadgeInfo?, checkBoxState: TriBox.State?) {
        binder.bindProduct(this, badgeInfo, checkBoxState)
        // The trailing null means this card supplies no view for that slot.
        binder.bind(
            coverView,
            coverBorderView,
            placeholderTextView,
            actionBadgeView,
            downloadProgressView,
            null
        )
        binder.bindStatusBadge(actionBadgeView, statusIconView)
        binder.bindBadge(badgeView)
        // As above, this card has no second type view to pass.
        binder.bindTypeIcons(typeImageView, null)
        binder.bindTypeText(typeTextView)
        binder.bindProgress(readingProgressView, completedDateView, false)
        // Reads the visibility left by bindProgress, so it must stay after that call; e.g.
        // completed date VISIBLE and progress GONE gives type text GONE, while both GONE gives
        // VISIBLE.
        val hideTypeText = (completedDateView?.visibility == VISIBLE
                || readingProgressView?.visibility == VISIBLE)
        typeTextView?.visibility = if (hideTypeText) {
            GONE
        } else {
            VISIBLE
        }
    }

    /**
     * Constant: this card never reports a grid layout, whatever the product.
     */
    override fun isGridView(): Boolean = false

    fun isStackLayout(): Boolean {
        return false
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

    /**
     * Registration happens only while attached, paired with the unregister on detach, so the
     * listener does not outlive the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binder.registerListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binder.unregisterListener()
    }

    /** View holder for [HomeRecentProductView] cards. */
    class ViewHolder2(view: View, productView: ProductItemView) :
        ProductCardBinder.ProductViewHolder(view, productView) {

        companion object Factory {

            /** Inflates the recent-product card and applies [params] sizing/drawable/touch. */
            fun create(
                inflater: LayoutInflater, parent: ViewGroup, params: Params
            ): ViewHolder2 {
                // Passing parent with attachToRoot false lets the inflater create layout params
                // from the parent without adding the view, which is why layoutParams below is
                // non-null.
                val view = inflater.inflate(LayoutRes2.home_recent_product, parent, false)
                view.isClickable = true
                view.setOnTouchListener(params.onTouchListener)
                // Width and height are fixed pixel sizes from params, overriding whatever the
                // layout file declared.
                val layoutParams = view.layoutParams
                layoutParams.width = params.width
                layoutParams.height = params.height
                view.setBackgroundResource(params.backgroundResId)
                // The cast throws ClassCastException if the layout's product id is not a
                // HomeRecentProductView.
                return ViewHolder2(
                    view, view.findViewById<View>(ViewIds.product) as HomeRecentProductView
                )
            }
        }

        /**
         * Factory parameters.
         *
         * @property width             fixed card width in pixels.
         * @property height            fixed card height in pixels.
         * @property backgroundResId   card background drawable.
         * @property onTouchListener   touch listener set on the card.
         */
        class Params(
            val width: Int, val height: Int, @DrawableRes val backgroundResId: Int, val onTouchListener: View.OnTouchListener?
        )
    }
}
