/*
 * Shows one library product as a grid card, with a ProductCardBinder it owns turning product data
 * into view state. Each child view is found by id on first use and cached, so a view missing from
 * the inflated layout stays null and is handed to the binder as null. bindProduct gives the binder
 * this view, the badge and the checkbox state, then has it fill the child views in a fixed order.
 * The binder's listener is registered on attach and unregistered on detach. The nested factory
 * inflates the grid layout and wraps the inner card in a view holder.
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
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.TriBox

open class LibraryGridProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ProductItemView {
    /**
     * One binder per view; getProduct, isChecked and isSelectionMode read their answers back from
     * it, so they reflect whatever was last bound or set.
     */
    protected val mModel: ProductCardBinder = ProductCardBinder()
    /**
     * Each lookup runs once, on first access after inflation; a null result is cached too, so a
     * view absent from this layout stays null for the life of the card.
     */
    private val coverView: ImageView? by lazy { findViewById(ViewIds.cover) }
    private val coverBorderView: View? by lazy { findViewById(ViewIds.cover_border) }
    private val placeholderTextView: TextView? by lazy { findViewById(ViewIds.placeholder_text) }
    private val actionBadgeView: TextView? by lazy { findViewById(ViewIds.action_badge) }
    private val badgeView: TextView? by lazy { findViewById(ViewIds.badge) }
    private val type1ImageView: ImageView? by lazy { findViewById(ViewIds.type1_image) }
    private val type2ImageView: ImageView? by lazy { findViewById(ViewIds.type2_image) }
    private val typeTextView: TextView? by lazy { findViewById(ViewIds.type_text) }
    private val readingProgressView: ProgressBar? by lazy { findViewById(ViewIds.reading_progress) }
    private val completedDateView: TextView? by lazy { findViewById(ViewIds.completed_date) }
    private val statusIconImageView: ImageView? by lazy { findViewById(ViewIds.status) }
    private val issueDateView: TextView? by lazy { findViewById(ViewIds.date) }
    private val downloadProgressView: ImageView? by lazy { findViewById(ViewIds.download_progress) }
    private val checkBox: TriBox? by lazy { findViewById(ViewIds.checkbox) }

    /**
     * Passed to the binder on every bindProduct; subclasses override it to change that flag.
     */
    open fun getSortByAuthor(): Boolean {
        return false
    }

    fun getStatusIconView(): View? {
        return this.statusIconImageView
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so hiding it does not shift the rest of
     * the card.
     */
    override fun setActionBadgeVisible(show: Boolean) {
        this.actionBadgeView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Order matters: the type label check below reads visibilities that bindProgress has just set,
     * and the checkbox is bound last after the other views.
     */
    override fun bindProduct(badgeInfo: BadgeInfo?, checkBoxState: TriBox.State?) {
        this.mModel.bindProduct(this, badgeInfo, checkBoxState, getSortByAuthor())
        this.mModel.bind(this.coverView, this.coverBorderView, this.placeholderTextView, this.actionBadgeView, this.downloadProgressView, this.checkBox)
        this.mModel.bindStatusBadge(this.actionBadgeView, this.statusIconImageView)
        this.mModel.bindBadge(this.badgeView)
        this.mModel.bindTypeIcons(this.type1ImageView, this.type2ImageView)
        this.mModel.bindTypeText(this.typeTextView)
        this.mModel.bindProgress(this.readingProgressView, this.completedDateView, false)
        // The type label is hidden while the completion date or the reading progress is shown.
        val progressShown = this.completedDateView?.visibility == View.VISIBLE ||
            this.readingProgressView?.visibility == View.VISIBLE
        // For example, a finished item whose completion date is VISIBLE gets no type text, while
        // an item with neither date nor progress bar visible keeps the label VISIBLE.
        this.typeTextView?.visibility = if (progressShown) View.GONE else View.VISIBLE

        this.mModel.bindIssueDate(this.issueDateView)
        this.mModel.bindCheckBox(this.checkBox, this.coverView)
    }

    fun isSelectionEnabled(): Boolean {
        return false
    }

    override fun getProduct(): ProductModel? {
        return this.mModel.product
    }

    override fun isGridView(): Boolean = true

    override fun isSelectionMode(): Boolean = this.mModel.isSelectionMode()

    override fun isChecked(): Boolean {
        return this.mModel.isChecked()
    }

    /**
     * Rebinding only the checkbox and cover updates the selection display without repeating the
     * full bindProduct sequence.
     */
    override fun setChecked(checked: Boolean) {
        this.mModel.setChecked(checked)
        this.mModel.bindCheckBox(this.checkBox, this.coverView)
    }

    /**
     * Each attach registers the binder's listener and each matching detach below unregisters it,
     * so a card only listens while it is in a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.mModel.registerListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.mModel.unregisterListener()
    }

    class LibraryGridProductViewHolder(view: View, productView: ProductItemView) : ProductCardBinder.ProductViewHolder(view, productView) {
        class LibraryGridProductParams(private val editMode: Boolean, val touchListener: View.OnTouchListener?, val keyListener: View.OnKeyListener?)

        companion object LibraryGridProductViewFactory {
            /**
             * attachToRoot is false, so adding the view to the parent is left to the caller. Touch
             * and key listeners go on the outer inflated view, while the holder also receives the
             * inner card found by ViewIds.product, which must exist or the !! throws.
             */
            fun create(inflater: LayoutInflater, parent: ViewGroup, params: LibraryGridProductParams): LibraryGridProductViewHolder {
                val view = inflater.inflate(LayoutRes2.library_product_grid, parent, false)
                view.isClickable = true
                view.setOnTouchListener(params.touchListener)
                view.setOnKeyListener(params.keyListener)
                val productView = view.findViewById<LibraryGridProductView>(ViewIds.product)
                return LibraryGridProductViewHolder(view, productView!!)
            }
        }
    }
}
