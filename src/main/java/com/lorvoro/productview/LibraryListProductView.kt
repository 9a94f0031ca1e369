/*
 * A list row for one product that hands all binding to ProductCardBinder and then adjusts a few
 * containers based on the visibility the binder left. The binder holds the product and the checked
 * state, which this view reads back. Its listener is registered only while the view is attached.
 * The nested factory inflates the row, applies the shared touch and key listeners, and routes
 * clicks on the more button and status icon to ProductTouchListener actions.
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
import app.library.model.AudiobooksBridge
import app.library.recent.ProductTouchListener
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.TriBox

open class LibraryListProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr),
    ProductItemView {
    /**
     * Passed to binder.bindProduct as its sort flag. A subclass overrides this to return true.
     */
    open val sortByAuthor: Boolean
        get() = false
    /**
     * Each child is found on first access and then cached, so the lookup must happen after
     * inflation. Any child is null when the layout lacks that id.
     */
    private val coverView: ImageView? by lazy { findViewById<ImageView>(ViewIds.cover) }
    private val coverBorderView: View? by lazy { findViewById<View>(ViewIds.cover_border) }
    private val placeholderTextView: TextView? by lazy { findViewById<TextView>(ViewIds.placeholder_text) }
    private val actionBadgeView: TextView? by lazy { findViewById<TextView>(ViewIds.action_badge) }
    private val badgeView: TextView? by lazy { findViewById<TextView>(ViewIds.badge) }
    private val titleView: TextView? by lazy { findViewById<TextView>(ViewIds.title) }
    private val authorView: TextView? by lazy { findViewById<TextView>(ViewIds.author) }
    private val narratorContainerView: View? by lazy { findViewById<View>(ViewIds.narrator_layout) }
    private val narratorTextView: TextView? by lazy { findViewById<TextView>(ViewIds.narrator) }
    private val annotationContainerView: View? by lazy { findViewById<View>(ViewIds.annotation_layout) }
    private val annotationCountView: TextView? by lazy { findViewById<TextView>(ViewIds.annotation_count) }
    private val type1ImageView: ImageView? by lazy { findViewById<ImageView>(ViewIds.type1_image) }
    private val type2ImageView: ImageView? by lazy { findViewById<ImageView>(ViewIds.type2_image) }
    private val typeTextView: TextView? by lazy { findViewById<TextView>(ViewIds.type_text) }
    private val readingProgressView: ProgressBar? by lazy { findViewById<ProgressBar>(ViewIds.reading_progress) }
    private val completedDateView: TextView? by lazy { findViewById<TextView>(ViewIds.completed_date) }
    private val statusIconImageView: ImageView? by lazy { findViewById<ImageView>(ViewIds.status) }
    private val moreButtonView: View? by lazy { findViewById<View>(ViewIds.more) }
    private val downloadProgressView: ImageView? by lazy { findViewById<ImageView>(ViewIds.download_progress) }
    private val checkBox: TriBox? by lazy { findViewById<TriBox>(ViewIds.checkbox) }
    private val binder = ProductCardBinder()

    val moreButton: View?
        get() = moreButtonView

    val statusIconView: ImageView?
        get() = statusIconImageView

    override fun setActionBadgeVisible(show: Boolean) {
        // A hidden badge still keeps its space, so the row layout does not shift.
        actionBadgeView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun bindProduct(badgeInfo: BadgeInfo?, selectState: TriBox.State?) {
        binder.bindProduct(this, badgeInfo, selectState, sortByAuthor)
        binder.bind(coverView, coverBorderView, placeholderTextView, actionBadgeView, downloadProgressView, checkBox, badgeView)
        binder.bindStatusBadge(actionBadgeView, statusIconImageView)
        binder.bindBadge(badgeView)
        binder.bindTitle(titleView)
        binder.bindAuthor(authorView)
        binder.bindNarrator(narratorTextView)
        // Must follow bindNarrator. The container is shown only when the narrator text ended up
        // VISIBLE; otherwise it is GONE and takes no space.
        narratorContainerView?.visibility = if (narratorTextView?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        binder.bindAnnotations(annotationContainerView, annotationCountView)
        binder.bindTypeIcons(type1ImageView, type2ImageView)
        binder.bindTypeText(typeTextView)
        binder.bindProgress(readingProgressView, completedDateView, true)
        // This reads the visibility that bindTypeIcons and bindProgress just set, so it must come
        // after them. For example, a row with a visible progress bar hides the type text even when
        // the first type icon is shown.
        val shouldHideTypeText = type1ImageView?.visibility == View.GONE || completedDateView?.visibility == View.VISIBLE || readingProgressView?.visibility == View.VISIBLE
        typeTextView?.visibility = if (shouldHideTypeText) View.GONE else View.VISIBLE
        binder.bindMoreButton(moreButtonView)
        binder.bindCheckBox(checkBox, coverView)
    }

    override fun isChecked(): Boolean = binder.isChecked()

    override fun isSelectionMode(): Boolean = binder.isSelectionMode()

    override fun setChecked(checked: Boolean) {
        binder.setChecked(checked)
        // Rebinding only the checkbox and cover shows the new state without a full bindProduct.
        binder.bindCheckBox(checkBox, coverView)
    }

    override fun getProduct(): ProductModel? = binder.product

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregisterListener on detach, so a detached row stops receiving binder
        // updates.
        binder.registerListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binder.unregisterListener()
    }

    override fun isGridView(): Boolean = false

    class ProductViewHolder(view: View, productView: ProductItemView) : ProductCardBinder.ProductViewHolder(view, productView) {
        companion object ViewHolderFactory {

            @JvmStatic
            fun create(inflater: LayoutInflater, parent: ViewGroup, bindParams: BindParams): ProductViewHolder {
                // attachToRoot is false, so inflate returns the unattached row root and the parent
                // supplies only layout params.
                val view = inflater.inflate(LayoutRes2.library_product_list, parent, false).also {
                    it.isClickable = true
                    it.setOnTouchListener(bindParams.touchListener)
                    it.setOnKeyListener(bindParams.keyListener)
                }
                // The non-null assertion throws if the inflated layout has no product view with
                // this id.
                val productView = view.findViewById<LibraryListProductView>(ViewIds.product)!!
                productView.moreButton?.setOnClickListener {
                    onSelectClick(bindParams, productView, it)
                }
                productView.statusIconView?.setOnClickListener {
                    onDetailClick(bindParams, productView, it)
                }
                return ProductViewHolder(view, productView)
            }

            /**
             * Acts as a long press: it hands this row to the touch listener and triggers its
             * long-press handling. Nothing happens when the listener is not a
             * ProductTouchListener.
             */
            private fun onSelectClick(bindParams: BindParams, productView: LibraryListProductView, view: View): Unit {
                (bindParams.touchListener as? ProductTouchListener)?.let { touchListener ->
                    touchListener.setProductView(productView)
                    touchListener.handleLongPress()
                }
            }

            private fun onDetailClick(bindParams: BindParams, productView: LibraryListProductView, view: View): Unit {
                (bindParams.touchListener as? ProductTouchListener)?.let { touchListener ->
                    val product = productView.getProduct()
                    // Checked in order. A paused download prompts the download action. Otherwise,
                    // a status icon whose description is "archived" opens product options.
                    // Anything else opens the product directly.
                    when {
                        product != null && product.isDownloadPaused -> touchListener.actions.promptDownloadAction(productView.getProduct())
                        productView.statusIconView?.contentDescription == "archived" -> {
                            val isDownloaded = when {
                                // The row counts as not downloaded, so options open with canRead
                                // false, in these cases: an audiobook for which
                                // AudiobooksBridge.initialize returns true, a null product, an app
                                // product, a product without entitlement, or one missing its local
                                // file.
                                product != null && product.isAudiobook && AudiobooksBridge.initialize(productView.context) -> false
                                product == null || product.isAppProduct || !product.isEntitled || product.isMissingLocalFile -> false
                                else -> true
                            }
                            val canRead = isDownloaded
                            touchListener.actions.openProductOptions(productView.getProduct(), null, canRead, true)
                        }
                        else -> touchListener.actions.openProductTitled(productView.getProduct(), null, true)
                    }
                }
            }
        }

        /**
         * create applies touchListener and keyListener to every inflated row, and also uses
         * touchListener for the click routing above.
         */
        class BindParams(private val isEditMode: Boolean, val touchListener: View.OnTouchListener?, val keyListener: View.OnKeyListener?)
    }
}
