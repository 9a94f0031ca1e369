/*
 * Shows a product's customer reviews on the details page: a star rating, a title with the review
 * count, a filter bar with type and sort popups, and a RecyclerView of reviews. Loading is a
 * two-step chain: one task fetches the current customer's own review, and its id is then passed to
 * a second task that fetches the review list. The resulting cursor is wrapped in a new
 * ReviewAdapter, which replaces and closes the previous one. Filter and sort changes go through
 * applyFilters, which installs an empty placeholder adapter and then reloads. Calling init after
 * construction wires the filter bar and starts the first load; cancelLoading sets a flag that
 * makes late results close their cursor instead of touching views.
 */
package com.lorvoro.lib.shop.productdetails

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.async.Promise
import auth.AuthenticationManager
import app.cloud2.FailureResult
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.productinfo.ProductInfo.ProductTypeV1
import com.bn.gpb.util.GPBAppConstants
import com.bn.gpb.util.GPBAppConstants.ReviewSortOrder
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.CustomLinearLayoutManager
import com.bn.nook.widget.ResourceTextAdapter
import com.lorvoro.lib.widget.CategoryAdapter
import com.lorvoro.lib.widget.FilterBarView
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.view.PopupMenu2
import features.FeatureFlags
import java.text.NumberFormat
import java.util.Locale
import app.resources2.ColorIds
import app.resources4.DimensionIds
import app.resources4.DrawableRes2
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import app.cloud.tasks.AbstractCustomReviewsTask

/**
 * The view is only built from code with a product, a cloud client and a listener, so it lacks the
 * constructors layout inflation needs; that lint check is suppressed.
 */
@SuppressLint("ViewConstructor")
class CustomerReviewsView(
    context: Context,
    private val mProduct: ProductModel,
    private val mBnCloudRequestSvcManager: BnCloudRequestClient,
    private val mActionListener: ReviewsActionListener,
) : LinearLayout(context) {
    /**
     * Callbacks to the host. onReviewCountChanged and onSelfReviewChanged are called here; the
     * listener is also handed to every ReviewAdapter this view creates.
     */
    interface ReviewsActionListener {
        fun onReviewCountChanged(count: Int)
        fun onSelfReviewChanged(review: CustomReview)
        fun onOpenReviews()
        fun onFilterCountChanged(filterCount: Int)
        fun onReviewsScrolled(offset: Int)
        fun onReviewsRefreshed()
    }

    private val inflater: LayoutInflater
    private val ean: String?
    private val recyclerView: RecyclerView
    private val filterBar: FilterBarView
    private val titleView: TextView
    private val titleLayout: View
    private var reviewAdapter: ReviewAdapter? = null
    /**
     * Stays -1 until a list load completes, then takes the task's totalReviews; -1 is also passed
     * to placeholder adapters.
     */
    private var reviewCount = -1
    /**
     * Holds the count from the previous load, copied just before reviewCount is overwritten. For
     * example, 12 reviews followed by a filter that yields 0 gives filteredCount 12 and
     * reviewCount 0, so updateTitle keeps the filter bar shown.
     */
    private var filteredCount = -1
    /**
     * Each popup field is non-null only while its popup is shown and is cleared by the popup's
     * dismiss listener.
     */
    private var typePopup: PopupMenu2? = null
    private var sortPopup: PopupMenu2? = null
    /**
     * NULLPTYPE unless init fixes it to AUDIO or EBOOK; it is compared by number against
     * ProductDetailsUtil.productTypeFilters.
     */
    private var productType: ProductTypeV1 = ProductTypeV1.NULLPTYPE
    private var sortOrder: GPBAppConstants.ReviewSortOrder = GPBAppConstants.ReviewSortOrder.MOST_HELPFUL
    private var reviewsTask: ReviewsLoadTask? = null
    private var selfReviewTask: SelfReviewLoadTask? = null
    private var selfReview: CustomReview? = null
    /**
     * Set by cancelLoading and never reset here, so every later load result is discarded and its
     * cursor closed.
     */
    private var detached = false
    private var pageCount = 0
    /**
     * Computed once; it selects the filter label format and decides whether an empty result may
     * hide the filter bar.
     */
    private var useCloudReviews = mProduct.productInfo != null && !FeatureFlags.isTypeFilterDisabled()
    /**
     * Comes from the authenticated device and is null when there is no device; it identifies whose
     * own review SelfReviewLoadTask fetches.
     */
    private val customId: String?

    init {
        orientation = VERTICAL
        inflater = LayoutInflater.from(context)
        this.ean = mProduct.playbackEan
        // Attaching to this layout makes the inflated children part of this view, which the
        // findViewById calls below rely on.
        inflater.inflate(LayoutRes2.product_details__customer_reviews_2, this, true)

        filterBar = findViewById(ViewIds.filter_view)
        recyclerView = findViewById(ViewIds.recycler_view)
        recyclerView.isNestedScrollingEnabled = false
        val layoutManager = CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val itemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(context, DrawableRes2.customer_review_divider)?.let { itemDecoration.setDrawable(it) }
        recyclerView.addItemDecoration(itemDecoration)

        titleView = findViewById(ViewIds.customer_review_title)
        titleView.visibility = TextView.VISIBLE
        titleLayout = findViewById(ViewIds.title_layout)
        titleLayout.setBackgroundResource(ColorIds.pdp_customer_reviews_title_background)
        setRatingStarts(mProduct.rating)
        // The device may be null, and then customId is null as well.
        val device = AuthenticationManager.create(NookApplication.getContext()).device
        customId = device?.customerId

    }

    /**
     * The product type is fixed to AUDIO or EBOOK only when product info exists and the type
     * filter is disabled; otherwise it stays NULLPTYPE. Any exception is printed and setup
     * continues, and setupFilterBar starts the first load.
     */
    fun init() {
        try {
            mProduct.productInfo?.let {
                if (FeatureFlags.isTypeFilterDisabled()) {
                    productType = if (mProduct.isAudiobook) {
                        ProductTypeV1.AUDIO
                    } else {
                        ProductTypeV1.EBOOK
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setupFilterBar()
    }

    /**
     * The cancelled tasks return early from their callbacks, so their promises never complete; any
     * chain already past those tasks sees detached and closes its cursor.
     */
    fun cancelLoading() {
        reviewAdapter?.close()
        selfReviewTask?.cancel(true)
        selfReviewTask = null
        reviewsTask?.cancel(true)
        reviewsTask = null
        detached = true
    }

    /**
     * A new load starts only when there is no adapter or the last load failed. Otherwise the
     * stored results are kept: the screen-based margin is reapplied and the current count is
     * reported again.
     */
    fun refresh() {
        val adapter = reviewAdapter
        if (adapter == null || adapter.loadState == ProductDetailsUtil.LoadStatus.Error) {
            loadReviews(true, productType, sortOrder)
        } else {
            updateAdapterMargin(adapter)
            mActionListener.onReviewCountChanged(reviewCount)
        }
    }

    fun setFilterCount(filterCount: Int) {
        filterBar.setCountText("($filterCount)")
    }

    /**
     * With refresh false and both a list task and an adapter present, only the next page is
     * requested through the existing task. Every other case builds a new self-review and
     * review-list chain.
     */
    private fun loadReviews(refresh: Boolean, productType: ProductTypeV1, sortOrder: GPBAppConstants.ReviewSortOrder) {
        if (!refresh && reviewsTask != null && reviewAdapter !=null) {
            reviewsTask?.fetchMore()
            return
        }
        // The reader's own review is fetched first; its id is passed on to the review list request.
        Promise
            .defer {
                // Cancelling the earlier tasks silences their callbacks, so an older chain stops
                // before it can replace the adapter.
                selfReviewTask?.cancel(true)
                reviewsTask?.cancel(true)
                this.sortOrder = sortOrder
                val task =
                    SelfReviewLoadTask(context.contentResolver, mBnCloudRequestSvcManager, ean, ReviewSortOrder.MOST_HELPFUL, customId)
                selfReviewTask = task
                task.load()
            }.flatMap {
                selfReview = it
                // After detaching, the chain is finished with a null cursor instead of starting
                // the list request.
                if (detached) {
                    Promise<Cursor?>().postValue(null)
                } else {
                    if (it!=null) {
                        mActionListener.onSelfReviewChanged(it)
                    }
                    val task = ReviewsLoadTask(
                        context.contentResolver,
                        mBnCloudRequestSvcManager,
                        mProduct,
                        productType,
                        sortOrder,
                        it?.reviewId ?: -1
                    )
                    reviewsTask = task
                    task.load()
                }
            }.thenFunction { cursor ->
                pageCount = reviewsTask?.cursorCount ?: 0
                filteredCount = reviewCount
                reviewCount = reviewsTask?.totalReviews ?: -1
                if (detached) {
                    cursor?.close()
                } else {
                    // The new adapter is bound before the old one is closed, so the list is never
                    // left on a closed adapter.
                    val reviewAdapter = ReviewAdapter(context, selfReview?.reviewId ?: -1, cursor, reviewCount, mBnCloudRequestSvcManager, mActionListener)
                    updateAdapterMargin(reviewAdapter)
                    updateTitle()
                    recyclerView.adapter = reviewAdapter
                    this.reviewAdapter?.close()
                    this.reviewAdapter = reviewAdapter
                }
            }.setConsumer {
                // Marks the current adapter Error, which makes refresh start a new load instead of
                // reusing it.
                reviewAdapter?.setStatus(ProductDetailsUtil.LoadStatus.Error)
            }
    }


    /**
     * The placeholder adapter has no cursor and a count of -1, and it takes the list's current
     * height as its item height. It is only put into the RecyclerView when one is already
     * attached; otherwise restoreAdapter or the finished load attaches an adapter later.
     */
    private fun applyFilters(productType: ProductTypeV1, sortType: GPBAppConstants.ReviewSortOrder) {
        this.productType = productType
        this.sortOrder = sortType
        val reviewAdapter = ReviewAdapter(context, -1, null, -1, mBnCloudRequestSvcManager, mActionListener)
        updateAdapterMargin(reviewAdapter)
        updateTitle()
        reviewAdapter.setItemHeight(recyclerView.height)
        if (recyclerView.adapter != null) {
            recyclerView.adapter = reviewAdapter
        }
        this.reviewAdapter?.close()
        this.reviewAdapter = reviewAdapter
        loadReviews(true, productType, sortOrder)
    }

    /**
     * Reads only row 0 of the result as the customer's own review and closes the cursor itself; an
     * error is passed on as the promise's value.
     */
    private class SelfReviewLoadTask(
        contentResolver: ContentResolver,
        bncrSvcManager: BnCloudRequestClient,
        ean: String?,
        reviewSortOrder: ReviewSortOrder,
        customId: String?,
    ) : AbstractCustomReviewsTask(contentResolver, bncrSvcManager, ean, reviewSortOrder, customId, -1) {

        private val result = Promise<CustomReview?>()

        override fun onResults(cursor: Cursor?) {
            if (isCancelled) {
                return
            }
            // Row 0 is read even when the cursor is null, and whatever fromCursor returns,
            // including null, is posted.
            val review = CustomReview.fromCursor(cursor, 0)
            cursor?.close()
            result.postChained(review)
            Log.debugFile(NookApplication.getContext(), "PDP", "Get SelfReview from Cloud End")
        }

        override fun onError(cre: FailureResult) {
            if (isCancelled) {
                return
            }
            result.postValue(cre)
            Log.debugFile(NookApplication.getContext(), "PDP", "Get SelfReview from Cloud End")
        }

        override fun onRemoteDone() {
            Log.debugFile(NookApplication.getContext(), "PDP", "Get SelfReview from Cloud Begin")
        }

        fun load(): Promise<CustomReview?> {
            execute()
            return result
        }
    }

    /**
     * Unlike the self-review task, the cursor is posted unclosed; the ReviewAdapter built from it
     * takes over closing it.
     */
    private class ReviewsLoadTask(
        contentResolver: ContentResolver,
        bncrSvcManager: BnCloudRequestClient,
        product: ProductModel,
        productType: ProductTypeV1,
        reviewSortOrder: ReviewSortOrder,
        selfReviewId: Int,
    ) : AbstractCustomReviewsTask(contentResolver, bncrSvcManager, product, productType, reviewSortOrder, null, selfReviewId) {

        private val result = Promise<Cursor?>()

        override fun onResults(cursor: Cursor?) {
            if (isCancelled) {
                return
            }
            result.postChained(cursor)
            Log.debugFile(NookApplication.getContext(), "PDP", "Get CustomerReviews from Cloud End")
        }

        override fun onError(cre: FailureResult) {
            if (isCancelled) {
                return
            }
            result.postValue(cre)
            Log.debugFile(NookApplication.getContext(), "PDP", "Get CustomerReviews from Cloud End")
        }

        override fun onRemoteDone() {
            Log.debugFile(NookApplication.getContext(), "PDP", "Get CustomerReviews from Cloud Begin")
        }

        fun load(): Promise<Cursor?> {
            execute()
            return result
        }
    }

    /**
     * The middle anchor gets no listener. applyFilters is what starts the first load after init.
     */
    private fun setupFilterBar() {
        filterBar.setViewToggleVisible(false)
        filterBar.setAnchorClickListeners({ showTypePopup() }, null, { showSortPopup() })
        applyFilters(productType, sortOrder)
        updateFilterLabels()
    }

    /**
     * The base side margin is adjusted to the screen by ProductDetailsUtil.
     */
    private fun getMaxMarginByScreen(): Int {
        val maxPdMargin = context.resources.getDimensionPixelSize(DimensionIds.pd_side_margin)
        return ProductDetailsUtil.calculateHorizontalMargin(context, maxPdMargin)
    }

    /**
     * The filter bar and the review rows get the same horizontal padding so they line up;
     * notifyDataSetChanged rebinds the rows with it.
     */
    private fun updateAdapterMargin(adapter: ReviewAdapter) {
        val rowMargin = getMaxMarginByScreen()
        ProductDetailsUtil.setHorizontalPadding(filterBar, rowMargin)
        adapter.rowPadding = rowMargin
        adapter.notifyDataSetChanged()
    }

    /**
     * The three labels must stay in the order of ProductDetailsUtil.productTypeFilters, because
     * the selected position indexes that array.
     */
    private fun showTypePopup() {
        if (typePopup != null) return // one at a time
        typePopup = PopupMenu2(context, filterBar.mediaTypeAnchor)
        // Create adapter and apply layout
        val items = listOf(
            NookApplication.getContext().getString(StringResources.all_title),
            NookApplication.getContext().getString(StringResources.books_title),
            NookApplication.getContext().getString(StringResources.audiobooks_title),
        )

        // Selects the entry whose second element equals the current type's number, and gives -1 if
        // none matches.
        val defaultSelectedPosition = ProductDetailsUtil.productTypeFilters.indexOfFirst {
            it[1] == productType.number
        }
        val layoutRes = LayoutRes2.item_type_filter_layout
        val filterAdapter = CategoryAdapter(
            context,
            layoutRes,
            layoutRes,
            items.toList(),
            1,
            defaultSelectedPosition,
        )


        typePopup?.setItems(filterAdapter, defaultSelectedPosition)
        typePopup?.setOnItemClickListener { _, _, position, _ ->
            onTypeSelected(position)
        }
        typePopup?.setOnDismissListener {
            typePopup = null
        }
        typePopup?.show()
    }

    private fun showSortPopup() {
        if (sortPopup != null) return // one at a time
        sortPopup = PopupMenu2(context, filterBar.sortTypeAnchor)
        // Create adapter and apply layout
        val layoutRes = LayoutRes2.library_spinner_dropdown_layout
        val filterAdapter = ResourceTextAdapter(
            context,
            layoutRes,
            ProductDetailsUtil.sortOptions,
        )
        // Entries of sortOptions carry a ReviewSortOrder ordinal in their second element, and the
        // current order is matched by ordinal.
        val defaultSelectedPosition = ProductDetailsUtil.sortOptions.indexOfFirst {
            it[1] == sortOrder.ordinal
        }
        sortPopup?.setItems(filterAdapter, defaultSelectedPosition)
        sortPopup?.setOnItemClickListener { _, _, position, _ ->
            onSortSelected(position)
        }
        sortPopup?.setOnDismissListener {
            sortPopup = null
        }
        sortPopup?.show()
    }

    /**
     * The clicked position indexes productTypeFilters, whose second element is the type number. A
     * reload and label update happen only when the type actually changes.
     */
    private fun onTypeSelected(position: Int): Boolean {
        val newProductType = ProductTypeV1.valueOf(ProductDetailsUtil.productTypeFilters[position][1])
        if (newProductType != productType) {
            applyFilters(newProductType!!, sortOrder)
            updateFilterLabels()
        }
        return true
    }

    private fun onSortSelected(position: Int): Boolean {
        // The second element of the sortOptions entry is used as an index into
        // ReviewSortOrder.values().
        val newSortType = GPBAppConstants.ReviewSortOrder.values()[ProductDetailsUtil.sortOptions[position][1]]
        if (newSortType != sortOrder) {
            applyFilters(productType, newSortType)
            updateFilterLabels()
        }
        return true
    }

    /**
     * The first element of each option array is a string resource id, and an unmatched option
     * shows as empty text. With cloud reviews the label reads type, " by ", sort; otherwise the
     * type is left out and the sort header text is used.
     */
    private fun updateFilterLabels() {
        val typeOptions = ReviewOptions.findTypeOptions(productType)
        val typeText = typeOptions?.let {
            resources.getString(it[0]) ?: ""
        } ?: ""
        val sortOptions = ReviewOptions.findSortOptions(sortOrder)
        val sortText = sortOptions?.let {
            resources.getString(it[0]) ?: ""
        } ?: ""
        if (useCloudReviews) {
            filterBar.setFilterTexts(typeText, " by ", sortText)
        } else {
            filterBar.setFilterTexts("", resources.getString(StringResources.sort_header), sortText)
        }

    }

    private fun updateTitle() {
        if (reviewCount > 0) {
            filterBar.showCountText()

            filterBar.setCountText("($reviewCount)")

            // US grouping is used whatever the device locale, so 1234 shows as 1,234.
            val reviewString = NumberFormat.getNumberInstance(Locale.US).format(reviewCount)
            titleView.text =
                "${context.getString(StringResources.pd_customer_reviews_title)} ($reviewString)"

            mActionListener.onReviewCountChanged(reviewCount)

            filterBar.visibility = FilterBarView.VISIBLE
        } else {
            filterBar.hideCountText()

            titleView.setText(StringResources.pd_customer_reviews_title)
            // Without cloud reviews an empty result hides the bar. With cloud reviews the bar is
            // shown when the previous or current count is positive, and its visibility is left
            // unchanged otherwise.
            if (!useCloudReviews) {
                filterBar.visibility = FilterBarView.GONE
            } else if(filteredCount >0 || reviewCount >0) {
                filterBar.visibility = FilterBarView.VISIBLE
            }
        }

        // Gives accessibility services the visible title followed by a section-heading suffix.
        titleLayout.contentDescription =
            "${titleView.text} ${context.getString(StringResources.pd_talkback_section_heading)}"
    }

    private fun setRatingStarts(rating: Float) {

        var size: Int
        var margin: Int

        val ratingStars = findViewById<StarsView>(ViewIds.stars)
        ratingStars.visibility = View.VISIBLE

        margin = resources.getDimensionPixelSize(DimensionIds.rating_star_margin)
        size = resources.getDimensionPixelSize(DimensionIds.rating_star_size)

        // Five stars are drawn with full, half and outline images, spaced by the dimension margin.
        ratingStars.configure(
            DrawableRes2.bn_ic_rate_star_full,
            DrawableRes2.bn_ic_rate_star_half,
            DrawableRes2.bn_ic_rate_star_outline,
            margin,
            5,
        )
        ratingStars.setSize(size)
        ratingStars.setRating(rating)
        ratingStars.contentDescription = resources.getString(
            StringResources.pd_talkback_stars_content_description,
            ratingStars.formatRating(rating),
        )
    }

    /**
     * Each lookup walks its array linearly and returns the first matching entry; null means no
     * entry matched.
     */
    companion object ReviewOptions {
        private fun findTypeOptions(productType: ProductTypeV1): IntArray? {
            ProductDetailsUtil.productTypeFilters.forEach { typeArray ->
                if (typeArray[1] == productType.number) {
                    return typeArray
                }
            }
            return null
        }

        private fun findSortOptions(sortType: GPBAppConstants.ReviewSortOrder): IntArray? {
            ProductDetailsUtil.sortOptions.forEach { sortArray ->
                if (sortArray[1] == sortType.ordinal) {
                    return sortArray
                }
            }
            return null
        }
    }

    /**
     * Re-attaches the held adapter when the RecyclerView has none, as happens after applyFilters
     * skipped attaching its placeholder.
     */
    fun restoreAdapter() {
        if ((reviewAdapter !=null) && (recyclerView.adapter == null)) {
            recyclerView.adapter = reviewAdapter
        }
    }

    /**
     * Skipped while a load is in progress. Otherwise it requests the next page when tasks already
     * exist, or starts a full load, and records that the reviews section was expanded.
     */
    fun onExpand() {
        if (reviewAdapter?.loadState != ProductDetailsUtil.LoadStatus.InProgress) {
            loadReviews(false, productType, sortOrder)
            AnalyticsManager.getInstance().pdpData.mCustomerReviewsExpanded = true
        }
    }

    /**
     * Unlike refresh, this always starts a new load, even when results are already shown.
     */
    fun reload() {
        loadReviews(true, productType, sortOrder)
    }
}
