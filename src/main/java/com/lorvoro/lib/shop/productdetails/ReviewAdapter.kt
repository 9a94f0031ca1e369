/*
 * Feeds a RecyclerView with review rows from a cursor plus, when needed, one trailing status row
 * whose kind follows loadState. getItemCount and getItemViewType decide the row kinds, and
 * onCreateViewHolder inflates a layout for each kind. The inner holders bind either cursor rows or
 * the status row. A load-more tap reports to the listener and moves loadState to InProgress
 * through setStatus, which redraws only that row.
 */
package com.lorvoro.lib.shop.productdetails

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources4.DrawableRes2
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.productinfo.ProductInfo
import com.lorvoro.lib.shop.productdetails.CustomerReviewsView.ReviewsActionListener
import com.lorvoro.lib.shop.productdetails.ProductDetailsUtil.LoadStatus
import com.lorvoro.lib.shop.widget.EllipsizedTextView
import com.lorvoro.lib.shop.widget.ReviewFeedback2

/**
 * Every review holder reads and repositions the one cursor. totalCount is compared with its row
 * count to decide whether a footer row exists.
 */
class ReviewAdapter(act: Context,
                    val selfReviewId: Int,
                    val cursor: Cursor?,
                    val totalCount: Int,
                    val bncrSvcManager: BnCloudRequestClient,
                    val listener: ReviewsActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context: Context
    var rowPadding: Int
    private var itemHeight: Int
    /**
     * Read by getItemViewType for the footer or sole row; only init and setStatus change it.
     */
    var loadState: LoadStatus
        private set

    /**
     * Ends use of the cursor that every review bind reads from.
     */
    fun close() {
        if (cursor != null) cursor.close()
    }

    override fun getItemCount(): Int {
        // The footer is added only when more reviews exist than are loaded: 20 rows with
        // totalCount 57 gives 21 items, and with totalCount 20 gives 20. Without a cursor there is
        // a single status row.
        return if (cursor != null) {
            if (totalCount > cursor.count) cursor.count + 1 else cursor.count
        } else 1
    }

    // View types: 0 = review, 1 = loading, 2 = load more, 3 = error
    override fun getItemViewType(position: Int): Int {
        // With 20 cursor rows, positions 0 to 19 are reviews. Position 20 is load-more after
        // Success, loading while InProgress, and error otherwise. Without a cursor only Initial
        // shows loading; any other state shows the error row.
        return when {
            cursor == null -> if (loadState == LoadStatus.Initial) 1 else 3
            position < cursor.count -> 0
            loadState == LoadStatus.Success -> 2
            loadState == LoadStatus.InProgress -> 1
            else -> 3
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A review holder is left unbound when there is no cursor; loading holders need no
        // binding.
        when (holder) {
            is ReviewViewHolder -> if (cursor != null) holder.bind(cursor, position)
            is LoadMoreViewHolder -> holder.bind()
            is ErrorViewHolder -> holder.bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(LayoutRes2.product_details__customer_review_item_2, parent, false)
                ReviewViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(LayoutRes2.list_load_more, parent, false)
                LoadMoreViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(LayoutRes2.list_error_loading, parent, false)
                ErrorViewHolder(view)
            }
            else -> {
                // Type 1 and any unknown type get the loading layout. A positive itemHeight
                // overrides its height, while 0 keeps the inflated height.
                val view = LayoutInflater.from(parent.context).inflate(LayoutRes2.list_loading, parent, false)
                if (itemHeight > 0) {
                    val layoutParams = view.layoutParams
                    layoutParams.height = itemHeight
                    view.layoutParams = layoutParams
                }
                LoadingViewHolder(view)
            }
        }
    }

    /**
     * Affects only loading holders created afterwards.
     */
    fun setItemHeight(height: Int) {
        itemHeight = height
    }

    /**
     * Redraws the status row: position 0 without a cursor, otherwise position cursor.count, which
     * is the footer when one exists.
     */
    fun setStatus(status: LoadStatus) {
        loadState = status
        if (cursor == null) notifyItemChanged(0)
        else notifyItemChanged(cursor.count)
    }

    inner class ReviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val posterView: TextView = itemView.findViewById(ViewIds.poster)
        private val dateView: TextView = itemView.findViewById(ViewIds.date)
        private val starsView: StarsView = itemView.findViewById(ViewIds.stars)
        /**
         * The type icon may be missing from the layout, so every use is null-guarded.
         */
        private val typeIcon: ImageView? = itemView.findViewById(ViewIds.image_type)
        private val reviewText: EllipsizedTextView = itemView.findViewById(ViewIds.review)
        private val headlineView: TextView = itemView.findViewById(ViewIds.review_headline)
        private val expandButton: TextView = itemView.findViewById(ViewIds.expand_button)
        private val feedbackView: ReviewFeedback2 = itemView.findViewById(ViewIds.review_feedback)
        private val selfReviewSpace: View = itemView.findViewById(ViewIds.self_review_space)

        fun bind(cursor: Cursor, position: Int) {
            // A position the cursor cannot reach hides the row but keeps its space; a later
            // successful bind makes it visible again.
            val review = CustomReview.fromCursor(cursor, position)
            if (review == null) {
                itemView.visibility = View.INVISIBLE
                return
            }
            posterView.text = review.getDisplayReview(context, selfReviewId)
            dateView.text = review.formattedDate
            headlineView.text = review.getDecodedHeadline()
            starsView.configure(DrawableRes2.bn_ic_rate_star_full,
                    DrawableRes2.bn_ic_rate_star_half,
                    DrawableRes2.bn_ic_rate_star_outline,
                    0,
                    5)
            // The spoken description uses the text form, so rating 4 gives "4 stars out of 5
            // stars", while the stars are drawn from the float value.
            starsView.contentDescription = review.ratingText
            starsView.setRating(review.ratingFloat)
            // Only EBOOK and AUDIO show an icon; every other type hides it with GONE.
            when (ProductInfo.ProductTypeV1.valueOf(review.productType)) {
                ProductInfo.ProductTypeV1.EBOOK -> {
                    typeIcon?.setImageResource(DrawableRes2.bn_ic_ebook)
                    typeIcon?.visibility = View.VISIBLE
                }
                ProductInfo.ProductTypeV1.AUDIO -> {
                    typeIcon?.setImageResource(DrawableRes2.ic_product_audiobook_new)
                    typeIcon?.visibility = View.VISIBLE
                }
                else -> {
                    typeIcon?.visibility = View.GONE
                }
            }
            reviewText.setEllipsizedLineCount(6)
            // The button shows only when the view reports the text as expandable. INVISIBLE rather
            // than GONE keeps its space in the row.
            reviewText.setExpansionListener { expandable: Boolean ->
                expandButton.visibility = if (expandable) View.VISIBLE else View.INVISIBLE
            }
            reviewText.text = review.getDecodedReview()
            // On the viewer's own review, a tap on the text offers to share it instead of
            // expanding. The feedback control is hidden and a spacer is shown.
            val selfPriv = selfReviewId == review.reviewId
            if (selfPriv) {
                // The tap calls onReviewsRefreshed on the listener, and the text is not toggled.
                reviewText.setOnClickListener {
                    listener.onReviewsRefreshed()
                }
            } else {
                reviewText.setOnClickListener { toggleExpanded() }
            }
            expandButton.setOnClickListener { toggleExpanded() }
            // A recycled holder may have shown another review, so both visibilities are reset on
            // every bind.
            selfReviewSpace.visibility = if (selfPriv) View.VISIBLE else View.GONE
            feedbackView.visibility = if (selfPriv) View.GONE else View.VISIBLE
            feedbackView.bind(review.reviewId, bncrSvcManager)
            // rowPadding is read at bind time, so a change reaches only rows bound afterwards.
            ProductDetailsUtil.setHorizontalMargins(itemView, rowPadding)
            itemView.visibility = View.VISIBLE
        }

        private fun toggleExpanded() {
            // The labels are set for the state after the flip. When collapsing, the listener also
            // gets the row's offset as parent top plus item top, for example 100 + 340 = 440.
            if (reviewText.isExpanded) {
                expandButton.text = context.getString(StringResources.pd_overview_expand)
                expandButton.contentDescription = context.getString(StringResources.pd_expand_icon)
                val p = itemView.parent
                if (p is View) {
                    listener.onReviewsScrolled(p.top + itemView.top)
                }
            } else {
                expandButton.text = context.getString(StringResources.pd_overview_collapse)
                expandButton.contentDescription = context.getString(StringResources.pd_collapse_icon)
            }
            reviewText.isExpanded = !reviewText.isExpanded
        }
    }

    inner class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val loadMoreView: View = itemView.findViewById(ViewIds.load_more)

        /**
         * Does nothing without a cursor. With rows, it reports totalCount to the listener. With
         * zero rows, it hides and disables the button and reports 0.
         */
        fun bind() {
            if (cursor != null) {
                if (cursor.count > 0) {
                    loadMoreView.isEnabled = true
                    loadMoreView.visibility = View.VISIBLE
                    listener.onFilterCountChanged(totalCount)
                } else {
                    loadMoreView.isEnabled = false
                    loadMoreView.visibility = View.GONE
                    listener.onFilterCountChanged(cursor.count)
                }
                // The tap disables the button so repeat taps do nothing, tells the listener to
                // open reviews, and turns the footer into the loading layout through InProgress.
                loadMoreView.setOnClickListener {
                    listener.onOpenReviews()
                    loadMoreView.isEnabled = false
                    setStatus(LoadStatus.InProgress)
                    notifyItemChanged(cursor.count)
                }
            }
        }
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ErrorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val messageView: TextView = itemView.findViewById(ViewIds.textView)
        fun bind() {
            // A totalCount of 0 shows the first-review prompt instead of the loading error. For
            // example, a null cursor with totalCount 0 starts in Success and lands here.
            messageView.text = context.getString(if (totalCount == 0) StringResources.pd_be_the_first_to_review else StringResources.loading_error)
        }
    }

    init {
        context = act
        rowPadding = 0
        itemHeight = 0
        // A negative totalCount starts in Initial, so with no cursor the single row shows loading;
        // 0 or more starts in Success.
        loadState = if (totalCount < 0) LoadStatus.Initial else LoadStatus.Success
    }
}
