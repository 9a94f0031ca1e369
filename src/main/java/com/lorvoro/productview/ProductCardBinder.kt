/*
 * Binds one product, carried in a BadgeInfo, onto the views of a library card: the cover image,
 * placeholder text, badges, progress, type labels, author, annotation count and a download
 * progress ring drawn over the cover. bindProduct must run first, because it stores the badge
 * info, check state and sort flag that the other bind methods read. bindViews then loads the cover
 * through Coil, or builds a stacked cover for a series, and lays the overlay views out over the
 * scaled cover image once a drawable is set. Download events reach the nested listener, which
 * posts to the progress view and redraws the ring or the action badge through weak view references
 * kept by the binder. Layout math and the choice of cover paths and texts live in the companion
 * object and take what they need as arguments; the companion also holds the shared image loader,
 * the executor and the set of stack covers being generated.
 */
package com.lorvoro.productview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextPaint
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.annotations2.AnnotationsCountCache
import com.lorvoro.bnaudiobooksdk.AudioBookUtils
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ParcelableProduct
import com.bn.nook.model.product.ProductDtoWrapper
import com.bn.nook.model.product.ProductModel
import com.bn.nook.model.product.ProductUtils
import com.bn.nook.util.DeviceUtils
import com.bn.nook.util.ImageUtils
import com.bn.nook.util.IntentUtils
import com.bn.nook.util.LaunchUtils
import com.bn.nook.util.NookSystemUtils
import com.bn.nook.widget.TriBox
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.usage.AnalyticsManager
import nook.data.DownloadState
import nook.data.SelectionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.cursor.PurchaseDownloadInstallManager
import resources.ArraysIds
import app.resources4.ColorRes
import app.resources4.DimensionIds
import app.resources4.DrawableRes2
import app.resources4.StringResources
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlin.math.roundToInt

/**
 * Holds the state of one card. A card is rebound by calling bindProduct and then the bind methods
 * again, so every field below reflects the latest bind.
 */
class ProductCardBinder {
    /**
     * Source of the product and the badge texts. It is null until bindProduct runs, and in that
     * case most bind methods hide their views or fall back to empty text.
     */
    private var badgeInfo: BadgeInfo? = null
    /**
     * Cover load started by the last applyViews. It is cancelled at the start of the next
     * bindViews, so the previous product's load stops or, for a generated stack cover, is not
     * shown when it finishes.
     */
    private var loadTask: CancellableTask? = null
    /**
     * Null means the card is not in selection mode: bindMoreButton then shows the more button, and
     * bindCheckBox falls back to UNCHECKED.
     */
    private var checkState: TriBox.State? = null
    private var sortByAuthor = false
    /**
     * Held weakly. Every reader calls get() and either returns early or skips the view once it has
     * been collected.
     */
    private var coverViewRef: WeakReference<ImageView?> = WeakReference(null)
    private var actionBadgeRef: WeakReference<TextView?> = WeakReference(null)
    private var progressViewRef: WeakReference<ImageView?> = WeakReference(null)
    private var statusIconRef: WeakReference<ImageView?> = WeakReference(null)
    
    /**
     * Percentage last drawn into the ring, or -1 when no ring is shown. updateProgressText skips
     * the redraw when the new value matches, and hiding the ring resets this field so that a later
     * 0% still draws.
     */
    private var progress = -1
    /**
     * Reused across updates and cleared with eraseColor, rather than allocated again for every
     * progress tick.
     */
    private var ringBitmap: Bitmap? = null
    private var ringCanvas: Canvas? = null
    /**
     * Sizes and paints for the ring. They are built lazily from the cover size the first time a
     * percentage is drawn.
     */
    private var ringPaints: ProgressRingStyle? = null
    
    /**
     * Receives download events. Each callback only posts to the progress view, so drawing runs on
     * the UI thread, and the event is dropped when that view has been collected.
     */
    private val downloadListener = object : SelectionListener() {
        override fun onCountChanged(ean: String, progress: Int) {
            val view = progressViewRef.get() ?: return
            view.post { refreshProgress() }
        }

        override fun onStateEvent(ean: String, state: DownloadState) {
            val view = progressViewRef.get() ?: return
            view.post { postStateChange(state) }
        }

        override fun onStateUpdate(ean: String, state: DownloadState) {
            val view = progressViewRef.get() ?: return
            view.post { postStateChangeDeferred(state) }
        }

        private fun postStateChange(state: DownloadState) {
            handleStateChange(state)
        }

        private fun postStateChangeDeferred(state: DownloadState) {
            handleStateChange(state)
        }

        // Requested states show the ring at 0%. DOWNLOADING reads the real progress of every EAN,
        // and EXTRACTING only refreshes the badge. Succeeded, failed, cancelled, paused and
        // part-completed states hide the ring, and any other state changes nothing.
        private fun handleStateChange(state: DownloadState) {
            when (state) {
                DownloadState.DOWNLOAD_REQUESTED, DownloadState.PURCHASE_REQUESTED -> {
                     setRingVisible(true)
                     updateProgressText(0, false, false)
                     updateLabel()
                }
                DownloadState.DOWNLOADING -> {
                     setRingVisible(true)
                     refreshAllStates()
                     updateLabel()
                }
                DownloadState.EXTRACTING -> {
                     updateLabel()
                }
                DownloadState.DOWNLOAD_SUCCEEDED,
                DownloadState.PURCHASE_FAILED,
                DownloadState.DOWNLOAD_FAILED,
                DownloadState.DOWNLOAD_CANCELLED,
                DownloadState.DOWNLOAD_PAUSE,
                DownloadState.DOWNLOAD_PART_COMPLETED -> {
                     setRingVisible(false)
                     updateLabel()
                }
                else -> {}
            }
        }

        private fun refreshProgress() {
            refreshAllStates()
        }

        // Rebinds whichever badge form was bound last: the status-icon form when bindStatusBadge
        // stored an icon view, else the plain action badge. Nothing happens until one of them has
        // been called, because bindViews does not store the badge view.
        private fun updateLabel() {
            val view = actionBadgeRef.get() ?: return
            val iconView = statusIconRef.get()
            if (iconView == null) {
               bindActionBadge(view)
            } else {
               bindStatusBadge(view, iconView)
            }
        }
        
        // Walks every EAN of the product and redraws for those that are requested, downloading or
        // paused. With several EANs each call overwrites the ring, so the last matching EAN is
        // what stays visible; other states leave the ring as it is.
        private fun refreshAllStates() {
            val eans = product?.allEans ?: return
            for (ean in eans) {
                when (downloadManager.getState(ean)) {
                    DownloadState.DOWNLOAD_REQUESTED ->
                        updateProgressText(0, false, downloadManager.isReadyToPlay(ean))
                    DownloadState.DOWNLOADING ->
                        updateProgressText(downloadManager.getProgress(ean), false, downloadManager.isReadyToPlay(ean))
                    DownloadState.DOWNLOAD_PAUSE ->
                        updateProgressText(downloadManager.getProgress(ean), true, false)
                    else -> {}
                }
            }
        }

        // Draws a filled circle, then the percentage (or two lines asking to tap and play, for an
        // audiobook that is ready) and a progress arc into the reusable bitmap, and then shows it.
        // If the cover has no size yet the style stays null, the method returns before storing the
        // value, and the next event tries again.
        private fun updateProgressText(progress: Int, isDownloadPaused: Boolean, isReadyToPlay: Boolean) {
            if (this@ProductCardBinder.progress == progress) return
            val paint = ringPaints ?: run {
                ringPaints = createRingPaints(coverViewRef.get())
                ringPaints ?: return
            }
            val pView = progressViewRef.get() ?: return

            // Stored only once the style and the view are known, so a skipped draw does not block
            // the same value on a later call.
            this@ProductCardBinder.progress = progress
            if (ringBitmap == null) {
                ringBitmap = Bitmap.createBitmap(paint.canvasSize, paint.canvasSize, Bitmap.Config.ARGB_8888)
                ringCanvas = Canvas(ringBitmap!!)
            } else {
                ringBitmap?.eraseColor(Color.TRANSPARENT)
            }
            
            // Example: with a canvasSize of 198 the center is (99, 99).
            val bounds = Rect(0, 0, paint.canvasSize, paint.canvasSize)
            val cx = bounds.centerX().toFloat()
            val cy = bounds.centerY().toFloat()

            ringCanvas?.drawCircle(
                cx,
                cy,
                paint.radius.toFloat(),
                paint.circlePaint
            )
            // When EpdUtils.isEnabled(), a one-pixel black outline is drawn over the filled
            // circle.
            if (EpdUtils.isEnabled()) {
                ringCanvas?.drawCircle(
                    cx,
                    cy,
                    paint.radius.toFloat(),
                    paint.epdCircleBorderPaint
                )
            }
            
            // getTextBounds measures from the baseline, so the top is negative and centerY is
            // about minus half the digit height. Subtracting it from cy moves the baseline down by
            // that amount, which centers the digits vertically.
            val txtBounds = Rect()
            paint.textPaint.getTextBounds("8", 0, 1, txtBounds)
            
            val prod = product
            // Example with a centerY of -14: "Tap to" sits on baseline cy - 7 and "Play" on cy +
            // 42, one line above the center and one below it.
            if (prod != null && prod.isAudiobook && isReadyToPlay) {
                val tapTo = pView.context.getString(StringResources.btn_tap_to)
                val play = pView.context.getString(StringResources.btn_play)
                ringCanvas?.drawText(tapTo, cx, (txtBounds.centerY() / 2 + cy), paint.textPaint)
                ringCanvas?.drawText(play, cx, (cy - txtBounds.centerY() * 3), paint.textPaint)
            } else {
                ringCanvas?.drawText("$progress%", cx, (cy - txtBounds.centerY()), paint.textPaint)
            }
            
            // Starting at -90 degrees puts the start of the arc at the top. At 3.6 degrees per
            // percent, 50% gives a half circle (180 degrees) and 100% a full one, drawn clockwise.
            ringCanvas?.drawArc(paint.arcRect, -90f, progress * 3.6f, false, paint.arcPaint)
            
            pView.setImageBitmap(ringBitmap)
        }

        // Showing the ring dims the cover to 0.7 alpha beneath it. Hiding clears the bitmap,
        // resets progress to -1 and restores full alpha, and INVISIBLE keeps the view's layout
        // space. applyViews also calls this.
        fun setRingVisible(visible: Boolean) {
             val pView = progressViewRef.get() ?: return
             val coverView = coverViewRef.get()
             if (visible) {
                 pView.visibility = View.VISIBLE
                 coverView?.alpha = 0.7f
             } else {
                 pView.setImageBitmap(null)
                 this@ProductCardBinder.progress = -1
                 pView.visibility = View.INVISIBLE
                 coverView?.alpha = 1.0f
             }
        }
    }

    /**
     * Read from badgeInfo on each access, so it follows the most recent bindProduct.
     */
    val product: ProductModel?
        get() = badgeInfo?.product

    /**
     * Plays the audiobook when NookSystemUtils reports an audio output. Otherwise it logs and
     * shows the dialog that NookSystemUtils creates, and a null dialog is skipped.
     */
    private fun openAudiobook(product: ProductModel) {
        if (NookSystemUtils.isAudioOutputAvailable(NookApplication.getContext())) {
            ProductUtils.playAudiobook(NookApplication.getContext(), ParcelableProduct.fromProduct(product))
        } else {
            val dialog = NookSystemUtils.createNoAudioOutputDialog(NookApplication.getContext())
            Log.e("ProductViewModel", " No Audio Output available to Open")
            dialog?.show()
        }
    }

    /**
     * Wraps the separate views into ProductViews and passes them to bindViews.
     */
    fun bind(
        coverView: ImageView?,
        coverBorderView: View?,
        placeholderTextView: TextView?,
        actionBadgeView: TextView?,
        downloadProgressView: ImageView?,
        checkBox: TriBox? = null,
        badge: View? = null
    ) {
         bindViews(ProductViews(
             coverView,
             coverBorderView,
             placeholderTextView,
             actionBadgeView,
             downloadProgressView,
             checkBox,
             badge
         ))
    }
    
    /**
     * Only the cover and progress references are updated here; the badge reference comes from
     * bindActionBadge or bindStatusBadge. If the cover view is null nothing is posted, so there is
     * no cover load and no listener registration.
     */
    fun bindViews(views: ProductViews) {
        coverViewRef = WeakReference(views.coverView)
        progressViewRef = WeakReference(views.downloadProgressView)
        
        // Cancelled before posting, so the old request stops even though the new one starts later.
        loadTask?.cancel()
        // Deferred through the cover view's message queue, so it runs on the UI thread after the
        // messages already queued there.
        views.coverView?.post {
             applyViews(views)
        }
    }

    /**
     * Starts the cover load, hides any ring left from the previous product and, for products that
     * are neither series nor standalone, registers the listener for downloads of all their EANs.
     */
    private fun applyViews(views: ProductViews) {
        val task = bindCover(views, sortByAuthor, badgeInfo)
        loadTask = task
        
        downloadListener.reset()
        downloadListener.setRingVisible(false)
        
        val prod = product
        // Series and standalone items get no registration here, so this path never shows a ring on
        // them.
        if (prod != null && !prod.isSeries && !prod.isStandalone) {
            // A null allEans becomes an empty vararg instead of skipping the call.
            downloadListener.setIds(*(prod.allEans ?: emptyArray()))
            downloadManager.registerCallback(NookApplication.getContext(), downloadListener)
        }
    }

    /**
     * Decides what a tap on the cover does. Without a product it opens the library. A product that
     * is neither downloading nor queued is launched, opened as a preorder, or downloaded or
     * streamed when it needs a download. A product that is downloading or queued either opens as
     * an audiobook or has its local files deleted.
     */
    private fun onCoverClick(view: View) {
        val product = product
        if (product == null) {
            try {
                IntentUtils.launchLibrary(NookApplication.getContext())
            } catch (e: Exception) {
                Log.e("ProductViewModel", "not able to launch library: $e")
            }
            return
        }
        // Reading lockerItem can throw NoSuchElementException. That case counts as no locker item,
        // which skips the download branch below.
        val lockerItem: String? = try {
            product.lockerItem
        } catch (e: NoSuchElementException) {
            Log.d("ProductViewModel", "Maybe it is a recommend book", e)
            null
        }
        // For idle items, external content and preorders are handled first, before any download
        // check.
        if (!product.isDownloading && !product.isQueued) {
            if (product.isExternalContent) {
                LaunchUtils.launchProductAsync(NookApplication.getContext(), product.ean, null)
                return
            }
            if (product.isPreorder) {
                ProductUtils.openPreorder(NookApplication.getContext(), product.ean, product.preorderDetails)
                return
            }
            // The download path applies only to locker items that need a download and are not
            // stream-only. Without a network connection, a connect-error dialog is shown instead.
            if (lockerItem != null && product.needsDownload(NookApplication.getContext()) && !product.isStreamOnly) {
                if (!NookSystemUtils.isNetworkConnectedSafe()) {
                    NookSystemUtils.showConnectErrorDialog(NookApplication.getContext())
                    return
                }
                // Audiobooks open for streaming when AudioBookUtils allows it, and are downloaded
                // through the audiobook path otherwise. Other items use the generic download.
                if (product.isAudiobook) {
                    if (AudioBookUtils.isStreamingAllowed(NookApplication.getContext(), false)) {
                        openAudiobook(product)
                        return
                    }
                    ProductUtils.downloadAudiobook(NookApplication.getContext(), product, null)
                    return
                }
                ProductUtils.startDownload(NookApplication.getContext(), product.ean, product)
                return
            }
            // Any other item already on the device opens with the default launch and is reported
            // to analytics with the "Active Shelf" tag.
            Log.d("ProductViewModel", "Cover clicked - launching product")
            LaunchUtils.launchProductDefault(NookApplication.getContext(), product)
            AnalyticsManager.reportYourNookToday(true, "Active Shelf")
            return
        }
        // For an item that is downloading or queued, an audiobook opens when streaming is allowed
        // or enough of it is ready to play, and nothing happens otherwise. Any other item has its
        // local files deleted on tap.
        if (product.isAudiobook) {
            val readyToPlay = PurchaseDownloadInstallManager.getInstance().isReadyToPlay(product.ean)
            if (AudioBookUtils.isStreamingAllowed(NookApplication.getContext(), false) || readyToPlay) {
                openAudiobook(product)
            }
        } else {
            ProductUtils.deleteLocalFiles(NookApplication.getContext(), product.ean)
        }
    }

    /**
     * Stores the badge view and clears the status-icon reference, so later download events rebind
     * this form through updateLabel.
     */
    fun bindActionBadge(actionBadgeView: TextView?) {
        actionBadgeRef = WeakReference(actionBadgeView)
        statusIconRef = WeakReference(null)
        applyActionBadge(actionBadgeView, badgeInfo)
    }

    /**
     * Stores both views, so updateLabel picks the status-icon form on later events.
     */
    fun bindStatusBadge(actionBadgeView: TextView?, statusIconView: ImageView?) {
        actionBadgeRef = WeakReference(actionBadgeView)
        statusIconRef = WeakReference(statusIconView)
        applyStatusIcon(actionBadgeView, statusIconView, badgeInfo)
    }

    /**
     * The annotation view is hidden at once. The count is computed off the UI thread and shown
     * only when it is positive.
     */
    fun bindAnnotations(annotationLayout: View?, annotationCountView: TextView?) {
        bindAnnotationCount(annotationLayout, annotationCountView, product)
    }

    fun bindAuthor(authorView: TextView?) {
        bindAuthorText(authorView, sortByAuthor, badgeInfo)
    }

    fun bindBadge(badgeView: TextView?) {
        bindBadgeText(badgeView, badgeInfo)
    }

    /**
     * A null checkState, meaning the card is not in selection mode, is treated as UNCHECKED: the
     * box is hidden and the cover shows at full alpha.
     */
    fun bindCheckBox(checkBox: TriBox?, coverView: ImageView?) {
        setCheckBoxState(checkBox, coverView, checkState ?: TriBox.State.UNCHECKED)
    }

    /**
     * A method reference to onCoverClick. The product is read at tap time, so a rebind changes
     * what a tap does without setting the listener again.
     */
    fun bindCoverClick(coverView: ImageView?) {
        coverView?.setOnClickListener(::onCoverClick)
    }

    fun bindIssueDate(issueDateView: TextView?) {
        showIssueDate(issueDateView, product)
    }

    /**
     * In selection mode the more button is hidden, whatever the product.
     */
    fun bindMoreButton(moreButton: View?) {
        if (checkState != null) {
            moreButton?.visibility = View.GONE
            return
        }
        updateMoreButton(moreButton, badgeInfo)
    }

    fun bindNarrator(narratorView: TextView?) {
        bindNarratorText(narratorView, product)
    }

    fun bindProgress(progressBar: ProgressBar?, completedTextView: TextView?, showCompleteDate: Boolean) {
        updateProgress(progressBar, completedTextView, showCompleteDate, badgeInfo)
    }

    /**
     * Uses the same text as the content description set in bindProduct and bindCover.
     */
    fun bindTitle(titleView: TextView?) {
        if (titleView != null) {
            titleView.text = buildDescription(titleView.context, sortByAuthor, badgeInfo)
        }
    }

    fun bindTypeIcons(type1ImageView: ImageView?, type2ImageView: ImageView?) {
        updateTypeIcons(type1ImageView, type2ImageView, product)
    }

    fun bindTypeText(typeTextView: TextView?) {
        updateTypeText(typeTextView, product)
    }

    /**
     * Must run before the other bind methods on this card, because they read these three fields.
     * The content description is set only when the item view is itself a View.
     */
    fun bindProduct(productView: ProductItemView, badgeInfo: BadgeInfo?, checkBoxState: TriBox.State?, sortByAuthor: Boolean = false) {
        this.badgeInfo = badgeInfo
        this.checkState = checkBoxState
        this.sortByAuthor = sortByAuthor

        if (productView is View) {
            productView.contentDescription = buildDescription(productView.context, sortByAuthor, badgeInfo)
        }
    }
    
    /**
     * Only CHECKED or UNCHECKED are set here.
     */
    fun setChecked(value: Boolean) {
        checkState = if (value) TriBox.State.CHECKED else TriBox.State.UNCHECKED
    }
    
    fun isChecked(): Boolean = checkState != TriBox.State.UNCHECKED

    /** A non-null check state means selection mode, as bindMoreButton reads it. */
    fun isSelectionMode(): Boolean = checkState != null

    fun registerListener() {
        // Registered first: the stored states are replayed only to a registered listener.
        downloadManager.registerCallback(NookApplication.getContext(), downloadListener)
        downloadManager.notifyCurrentStates(downloadListener)
    }

    /**
     * Counterpart of registerListener and of the registration done in applyViews.
     */
    fun unregisterListener() {
        downloadManager.unregisterCallback(downloadListener)
    }

    /**
     * Groups the views of one card, so a posted bind and the cover callbacks can reach all of
     * them. Any of the views may be null, and each user checks.
     */
    class ProductViews(
        val coverView: ImageView?,
        val coverBorderView: View?,
        val placeholderTextView: TextView?,
        val actionBadgeView: TextView?,
        val downloadProgressView: ImageView?,
        val checkBox: TriBox?,
        val badgeView: View?
    )

    /**
     * A plain cancellation flag, used for stack-cover generation. cancel only sets the flag, and
     * generateStackCover reads it after saving the file to decide whether to show the cover.
     */
    open class CancellableTask {
        private var cancelled: Boolean = false

        open val isCancelled: Boolean
            get() = cancelled

        open fun cancel() {
            cancelled = true
        }
    }

    /**
     * Adapts a Coil Disposable to the same interface: cancel disposes the request, and isCancelled
     * reports whether it has been disposed.
     */
    class DisposableTask(private val disposable: Disposable) : CancellableTask() {
        override val isCancelled: Boolean
            get() = disposable.isDisposed

        override fun cancel() {
            disposable.dispose()
        }
    }

    companion object {
        /**
         * A single thread shared by every binder, so the annotation counts for all cards run one
         * at a time.
         */
        private val executor = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        /**
         * Created on first use with the application context and shared by all cover loads.
         */
        internal val imageLoader: ImageLoader by lazy { ImageLoader(NookApplication.getContext()) }

        /**
         * Absolute paths of stack-cover files still being generated. loadStackCovers does not load
         * a file listed here, and generateStackCover removes the path once the file is saved. The
         * set is synchronized because both the UI thread and the background coroutine change it.
         */
        private val pendingPaths: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

        private val downloadManager = PurchaseDownloadInstallManager.getInstance()
        
        /**
         * Formats completion dates in GMT with a fixed US pattern; updateProgress uses it.
         */
        private val dateFormat = SimpleDateFormat("MM/dd/yy", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }
        /**
         * Read from resources once and paired by index with defaultLabels in coverSizeSuffix. The
         * alternate pair below is used instead when EpdUtils.isModel1300().
         */
        private val defaultThresholds: IntArray by lazy {
            NookApplication.getContext().resources.getIntArray(
                ArraysIds.cover_size_thresholds
            )
        }
        private val defaultLabels: Array<String> by lazy {
            NookApplication.getContext().resources.getStringArray(
                ArraysIds.cover_size_suffixes
            )
        }
        private val alternateThresholds: IntArray by lazy {
            NookApplication.getContext().resources.getIntArray(
                ArraysIds.cover_size_thresholds_alternate
            )
        }
        private val alternateLabels: Array<String> by lazy {
            NookApplication.getContext().resources.getStringArray(
                ArraysIds.cover_size_suffixes_alternate
            )
        }

        /**
         * A count of zero or less leaves the views untouched, so the GONE set earlier in
         * bindAnnotationCount stays.
         */
        internal fun showAnnotationCount(
            annotationLayout: View?,
            annotationCountView: TextView?,
            count: Int
        ) {
            if (count <= 0) {
                return
            }

            annotationLayout?.visibility = View.VISIBLE
            annotationCountView?.text = count.toString()
        }

        /**
         * Repositions every overlay over the area that the cover's drawable actually fills. It is
         * called after a cover or placeholder is set, because the drawable and the image matrix
         * decide that area.
         */
        internal fun layoutCoverOverlays(views: ProductViews) {
            val coverView = views.coverView ?: return
            layoutCoverBorder(views.coverBorderView, coverView)
            layoutPlaceholderText(views.placeholderTextView, coverView)
            layoutActionBadge(views.actionBadgeView, coverView)
            layoutDownloadProgress(views.downloadProgressView, coverView)
            layoutCheckBox(views.checkBox, coverView)
            layoutBadge(views.badgeView, coverView)
        }
        
        /**
         * Example for a 300×450 cover with a 10px margin: minDim = min(280, 440) = 280, radius 93,
         * thickness 6, canvasSize (93+6)×2 = 198, stroke 18, arc rect 18..180 and text size 39.
         * Returns null until the cover has been measured.
         */
        private fun createRingPaints(coverView: ImageView?): ProgressRingStyle? {
            if (coverView == null) return null
            val coverWidth = coverView.width
            val coverHeight = coverView.height
            if (coverWidth == 0 || coverHeight == 0) return null
            
            val margin = coverView.context.resources.getDimensionPixelSize(
                DimensionIds.bbv_default_cover_margin
            )
            // The margin is taken twice from the width but only once from the height.
            val minDim = Math.min(coverWidth - margin * 2, coverHeight - margin)
            val radius = minDim / 3
            // The arc is inset by three thicknesses. In the example above its path has a radius of
            // 81, so with a stroke of 6 it reaches 84, inside the filled circle of radius 93.
            val thickness = radius / 15
            val canvasSize = (radius + thickness) * 2
            
            val stroke = thickness * 3
            val arcRect = RectF(
                stroke.toFloat(),
                stroke.toFloat(),
                (canvasSize - stroke).toFloat(),
                (canvasSize - stroke).toFloat()
            )

            val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                style = Paint.Style.FILL
                color = ContextCompat.getColor(coverView.context, ColorRes.download_circle_color)
            }
            val circleBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                style = Paint.Style.STROKE
                color = 0xFF000000.toInt()
                strokeWidth = 1f
            }
            val textColor = ContextCompat.getColor(coverView.context, ColorRes.download_progress_text)
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                style = Paint.Style.FILL
                color = textColor
                textAlign = Paint.Align.CENTER
                textSize = (canvasSize / 5).toFloat()
            }
            val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                style = Paint.Style.STROKE
                color = textColor
                strokeWidth = thickness.toFloat()
                strokeCap = Paint.Cap.ROUND
            }
            
            return ProgressRingStyle(
                radius = radius,
                canvasSize = canvasSize,
                arcRect = arcRect,
                circlePaint = circlePaint,
                epdCircleBorderPaint = circleBorderPaint,
                textPaint = textPaint,
                arcPaint = arcPaint
            )
        }

        /**
         * For a series, takes the largest fileSizeBytes among the children directly. For a single
         * item, passes fileSizeBytes through ProductDtoWrapper.parseDbDate. In both cases a zero
         * result falls back to the current time, so a date is always produced.
         */
        private fun resolveDate(item: ProductModel): Date {
            if (item.isSeries) {
                val childCount = item.childCount
                var maxDate = 0L
                for (index in 0 until childCount) {
                    val childItem = item.getChildProduct(index)
                    if (childItem != null) {
                        val fileDate = childItem.fileSizeBytes
                        maxDate = if (maxDate < fileDate) fileDate else maxDate
                    }
                }
                return Date(if (maxDate == 0L) System.currentTimeMillis() else maxDate)
            } else {
                var fileDate = ProductDtoWrapper.parseDbDate(item.fileSizeBytes)
                if (fileDate == 0L) {
                    fileDate = System.currentTimeMillis()
                }
                return Date(fileDate)
            }
        }

        /**
         * Picks a fallback cover drawable, and the order of checks decides ties. A series wins
         * over its format, the numeric format codes are checked before the audiobook, book and
         * standalone flags, and anything left gets the generic cover.
         */
        @DrawableRes
        private fun defaultCoverResId(item: ProductModel?): Int {
            if (item == null) return DrawableRes2.bn_content_default
            val format = item.format
            return when {
                item.isSeries -> {
                    when {
                        item.isShelf -> DrawableRes2.bn_content_default_shelves
                        else -> DrawableRes2.bn_content_default_stacks
                    }
                }
                format == 4 -> DrawableRes2.bn_content_default_app
                format == 6 || format == 5 ->
                    DrawableRes2.bn_content_default_tv
                format == 2 ||
                    format == 3 -> DrawableRes2.bn_content_default_cover_magazine
                item.isAudiobook -> DrawableRes2.bn_content_default_audiobook
                item.isBook -> DrawableRes2.bn_content_default_ebook
                item.isStandalone -> DrawableRes2.bn_content_default_ebook
                else -> DrawableRes2.bn_content_default
            }
        }

        /**
         * Text used for the card's title, content description and placeholder. Without a product,
         * it is the badge's primary text or an empty string. A series shows its title with a count
         * when sorting by author, and its display title otherwise. A wrapper tagged for title sort
         * that has a subtitle shows "subtitle: title".
         */
        private fun buildDescription(context: Context, sortByAuthor: Boolean, badgeInfo: BadgeInfo?): String {
            val product = badgeInfo?.product
                ?: return badgeInfo?.primaryText?.toString() ?: ""
            return when {
                product.isSeries -> {
                    if (sortByAuthor) {
                        product.getTitleWithCount(context, true)
                    } else {
                        product.getDisplayTitle(context)
                    }
                }
                isTaggedSeries(product) -> {
                    product.subtitle.toString() + ": " + product.title
                }
                else -> product.title
            }
        }

        /**
         * True only for ProductDtoWrapper items whose key carries a TitleSortTag and that have a
         * non-empty subtitle.
         */
        private fun isTaggedSeries(item: ProductModel): Boolean {
            return item is ProductDtoWrapper &&
                item.productKey.tag is LibraryProductRepository.TitleSortTag &&
                !item.subtitle.isNullOrEmpty()
        }

        /**
         * Resets the cover, schedules the placeholder and starts the image load, returning the
         * task so that bindViews can cancel it. Returns null when the cover view, badge info or
         * product is missing, and also when no cover path can be resolved, which leaves only the
         * placeholder.
         */
        private fun bindCover(
            views: ProductViews,
            sortByAuthor: Boolean,
            badgeInfo: BadgeInfo?
        ): CancellableTask? {
            val coverView = views.coverView ?: return null
            val context = coverView.context ?: return null
            if (badgeInfo == null) return null
            val product = badgeInfo.product ?: return null
            val description = buildDescription(context, sortByAuthor, badgeInfo)

            coverView.contentDescription = description
            // Clearing the drawable lets showPlaceholder tell, 100 ms later, whether the real
            // image has arrived.
            coverView.setImageDrawable(null)
            views.placeholderTextView?.visibility = View.GONE
            // If the load finishes within 100 ms, the placeholder never appears. Otherwise the
            // default drawable and the text show until the target callback replaces them.
            coverView.postDelayed(
                { showPlaceholder(views, product, context) }, 100L)
            views.coverBorderView?.visibility = View.GONE
            views.placeholderTextView?.text = description

            return when {
                product.isSeries -> loadStackCovers(views, badgeInfo)
                else -> {
                    val path = resolveCoverPath(coverView, badgeInfo) ?: return null
                    // Absolute file paths are turned into file URIs. Other strings, such as URLs
                    // or drawable-scheme values, pass through unchanged.
                    val target = if (path.startsWith("/")) {
                        "file://$path"
                    } else {
                        path
                    }
                    val request = ImageRequest.Builder(context)
                        .data(target)
                        .target { drawable ->
                            views.coverView?.clearColorFilter()
                            // The color filter is cleared just above because showPlaceholder may
                            // have tinted the default drawable white. The overlays are laid out
                            // again for the new image's size.
                            views.coverView?.setImageDrawable(drawable)
                            views.placeholderTextView?.visibility = View.GONE
                            layoutCoverOverlays(views)
                        }
                        .build()
                    DisposableTask(imageLoader.enqueue(request))
                }
            }
        }

        /**
         * Runs from the delayed post, and acts only if the cover still has no drawable.
         */
        private fun showPlaceholder(views: ProductViews, product: ProductModel, context: Context) {
            val coverView = views.coverView ?: return
            val drawable = coverView.drawable
            if (drawable == null) {
                views.placeholderTextView?.visibility = View.VISIBLE
                val defaultResId = defaultCoverResId(product)
                coverView.setImageResource(defaultResId)
                // The white tint is applied only when EpdUtils.isEnabled() is false, and the real
                // image's target clears it.
                if (!EpdUtils.isEnabled()) {
                    coverView.setColorFilter(
                        ContextCompat.getColor(context, ColorRes.white))
                }
                layoutCoverOverlays(views)
            }
        }

        /**
         * Builds or loads a composite cover for a series from up to three child covers. The cache
         * key is the parent title for shelves and the EAN otherwise. With no key, or too few child
         * covers, it returns null and the placeholder remains.
         */
        private fun loadStackCovers(views: ProductViews, badgeInfo: BadgeInfo?): CancellableTask? {
            val coverView = views.coverView ?: return null
            val context = coverView.context ?: return null
            if (badgeInfo == null) return null
            val product = badgeInfo.product ?: return null
            val buildKey = if (product.isShelf) product.parentTitle else product.ean

            var task: CancellableTask? = null
            if (!buildKey.isNullOrEmpty()) {
                val coverUrls = ArrayList<String>()
                val count = Math.min(3, product.childCount)
                for (index in 0 until count) {
                    val child = product.getChildProduct(index) ?: continue
                    val childBadgeInfo = BadgeInfo.BadgeInfoFactory().buildFromProduct(child, true)
                    val coverUrl = resolveCoverPath(coverView, childBadgeInfo)
                    if (!coverUrl.isNullOrEmpty()) {
                        coverUrls.add(coverUrl)
                    }
                }
                // shelves need one cover, stacks at least two
                val minCovers = if (product.isShelf) 1 else 2
                // Example: a stack with three children of which only one has a cover URL returns
                // null here, while a shelf with that one cover goes on.
                if (coverUrls.size < minCovers) {
                    return null
                }
                val coverRequest = StackCoverGenerator.StackInfo(buildKey, coverUrls)
                val file = File(coverRequest.getCacheFilePath(context))
                val shape = if (product.isShelf) {
                    StackCoverGenerator.CoverStyle.RECTANGLE
                } else {
                    StackCoverGenerator.CoverStyle.ROTATE
                }
                // A missing file means the cover must be generated: stale files sharing the prefix
                // are cleared, the path is marked pending, and the work moves to a background
                // coroutine with a fresh cancellable task. An existing file is loaded directly
                // unless it is still pending; then null is returned and the generating coroutine
                // loads it.
                if (!file.exists()) {
                    StackCoverGenerator.clearCacheWithPrefix(context, coverRequest.idPrefix())
                    val newTask = CancellableTask()
                    task = newTask
                    // Marked before the launch, so a bind that runs in the meantime sees the path
                    // as pending.
                    pendingPaths.add(file.absolutePath)
                    CoroutineScope(Dispatchers.Default).launch {
                        generateStackCover(newTask, views, shape, file.absolutePath, coverUrls)
                    }
                } else if (!pendingPaths.contains(file.absolutePath)) {
                    task = loadCoverFile(views, file)
                }
            }
            return task
        }

        /**
         * Loads a saved cover file into the card. A load error deletes the file, so the next
         * loadStackCovers finds it missing and generates it again.
         */
        internal fun loadCoverFile(views: ProductViews, file: File): CancellableTask? {
            val context = views.coverView?.context ?: return null
            val imagePath = Uri.fromFile(file).toString()
            val request = ImageRequest.Builder(context)
                .data(imagePath)
                .listener(onError = { _, _ -> file.delete() })
                .target { drawable ->
                    views.coverView?.clearColorFilter()
                    views.coverView?.setImageDrawable(drawable)
                    views.placeholderTextView?.visibility = View.GONE
                    layoutCoverOverlays(views)
                }
                .build()
            return DisposableTask(imageLoader.enqueue(request))
        }

        /**
         * Fetches each child cover on the IO dispatcher, keeps only those that decode to a
         * BitmapDrawable, composes them at the cover view's current size and saves the result to
         * path. The pending mark is removed before the cancellation check, so later binds can load
         * the file even when this one no longer needs it. If the task is not cancelled, the file
         * is loaded on the main thread.
         */
        internal suspend fun generateStackCover(
            task: CancellableTask,
            views: ProductViews,
            shape: StackCoverGenerator.CoverStyle,
            path: String,
            coverUrls: List<String>
        ) {
            val coverView = views.coverView ?: return
            val context = coverView.context ?: return
            val drawables = ArrayList<Drawable>()
            for (url in coverUrls) {
                var data = url
                if (data.startsWith("/")) {
                    data = "file://$data"
                }
                val drawable = withContext(Dispatchers.IO) {
                    imageLoader.execute(ImageRequest.Builder(context).data(data).build()).drawable
                }
                if (drawable != null) {
                    drawables.add(drawable)
                }
            }
            val generator = StackCoverGenerator(shape)
            generator.setCoverSize(coverView.width, coverView.height)
            val bitmaps = ArrayList<Bitmap>()
            for (drawable in drawables) {
                val bitmap = (drawable as? BitmapDrawable)?.bitmap
                if (bitmap != null) {
                    bitmaps.add(bitmap)
                }
            }
            generator.addCovers(bitmaps)
            StackCoverGenerator.saveCover(path, generator.generate())
            pendingPaths.remove(path)
            if (task.isCancelled) {
                return
            }
            withContext(Dispatchers.Main) {
                loadCoverFile(views, File(path))
            }
        }

        /**
         * Hides the annotation view first, so a recycled card does not keep the last product's
         * count, then counts on the shared single-thread executor.
         */
        private fun bindAnnotationCount(
            annotationLayout: View?,
            annotationCountView: TextView?,
            product: ProductModel?
        ) {
            annotationLayout?.visibility = View.GONE
            if (product == null) {
                return
            }
            CoroutineScope(executor).launch {
                countAnnotations(annotationLayout, annotationCountView, product)
            }
        }

        /**
         * For a series, the counts of all present children are summed; otherwise the product's own
         * count is used. The result reaches the views on the main dispatcher. Returns early when
         * the count view is null, because its context is needed for the cache.
         */
        internal suspend fun countAnnotations(
            annotationLayout: View?,
            annotationCountView: TextView?,
            product: ProductModel?
        ) {
            val context = annotationCountView?.context ?: return
            if (product == null) {
                return
            }

            var count = 0
            if (product.isSeries) {
                for (index in 0 until product.childCount) {
                    val child = product.getChildProduct(index)
                    if (child != null) {
                        count += AnnotationsCountCache.getAnnotationCount(context, child.ean)
                    }
                }
            } else {
                count = AnnotationsCountCache.getAnnotationCount(context, product.ean)
            }
            withContext(Dispatchers.Main) {
                showAnnotationCount(annotationLayout, annotationCountView, count)
            }
        }

        /**
         * Shows the badge for the type that BadgeType derives from the badge info and returns that
         * type, or hides the view and returns null. STACK_COUNT shows the child count ("?" without
         * a product); every other type shows only its background drawable with empty text.
         */
        private fun applyActionBadge(textView: TextView?, badgeInfo: BadgeInfo?): BadgeType? {
            if (textView == null) {
                return null
            }

            val badgeType = BadgeType.fromBadgeInfo(textView.context, badgeInfo)
            if (badgeType == null) {
                textView.visibility = View.GONE
                return null
            }

            textView.visibility = View.VISIBLE
            textView.setBackgroundResource(badgeType.drawableId)
            
            val text = when (badgeType) {
                BadgeType.STACK_COUNT -> badgeInfo?.product?.childCount?.toString() ?: "?"
                else -> ""
            }
            textView.text = text
            
            textView.setOnClickListener { 
                onBadgeClick(badgeType, badgeInfo, textView, it)
            }
            // The click listener is set for every type, but only CLEAR_DOWNLOAD makes the view
            // clickable, and onBadgeClick acts only on that type. Setting the listener makes the
            // view clickable, so this comes after it.
            textView.isClickable = badgeType == BadgeType.CLEAR_DOWNLOAD

            return badgeType
        }

        /**
         * For the DOWNLOAD or ARCHIVED badge types, an icon takes the place of the text badge. For
         * any other type the icon is hidden and the text badge stays as applyActionBadge left it.
         */
        private fun applyStatusIcon(actionBadgeTextView: TextView?, statusIconImageView: ImageView?, badgeInfo: BadgeInfo?) {
            val badgeType = applyActionBadge(actionBadgeTextView, badgeInfo)
            val iconRes = when (badgeType) {
                BadgeType.DOWNLOAD -> {
                    statusIconImageView?.contentDescription = "download"
                    DrawableRes2.ic_product_download_new
                }

                BadgeType.ARCHIVED -> {
                    statusIconImageView?.contentDescription = "archived"
                    DrawableRes2.ic_archived
                }

                else -> {
                    null
                }
            }

            if (iconRes == null) {
                statusIconImageView?.visibility = View.GONE
            } else {
                statusIconImageView?.setImageResource(iconRes)
                val statusBadge = StatusBadge.from(badgeInfo)
                // The icon is shown only when neither the status badge nor the badge type is
                // ARCHIVED. Once an icon has been picked, the text badge is hidden either way.
                val shouldShowIcon = statusBadge != StatusBadge.ARCHIVED &&
                        badgeType != BadgeType.ARCHIVED
                statusIconImageView?.visibility = if (shouldShowIcon) View.VISIBLE else View.GONE
                actionBadgeTextView?.visibility = View.GONE
            }
        }
        
        /**
         * Acts only for CLEAR_DOWNLOAD. Audiobooks remove their product files, and anything else
         * removes local files by EAN, which is null when there is no product.
         */
        private fun onBadgeClick(badgeType: BadgeType, badgeInfo: BadgeInfo?, textView: TextView, view: View) {
             if (badgeType == BadgeType.CLEAR_DOWNLOAD) {
                 val product = badgeInfo?.product
                 if (product != null && product.isAudiobook) {
                     ProductUtils.deleteProductFiles(textView.context, product)
                 } else {
                     ProductUtils.deleteLocalFiles(textView.context, product?.ean)
                 }
             }
        }

        /**
         * Each layout helper maps the drawable's bounds through the image matrix to get the
         * rectangle that the scaled image fills inside the ImageView; with no drawable, that
         * rectangle stays empty at the origin. This one pins the badge to the image's top-left
         * corner plus the margin.
         */
        private fun layoutActionBadge(actionBadgeView: View?, coverView: ImageView) {
            if (actionBadgeView == null) return
            val params = actionBadgeView.layoutParams as? FrameLayout.LayoutParams ?: return
            val rect = RectF()
            val drawable = coverView.drawable
            if (drawable != null) {
                coverView.imageMatrix.mapRect(rect, RectF(drawable.bounds))
            }
            val margin = actionBadgeView.context.resources.getDimensionPixelOffset(
                DimensionIds.library_action_badge_margin
            )
            params.setMargins(rect.left.toInt() + margin, rect.top.toInt() + margin, 0, 0)
            actionBadgeView.layoutParams = params
        }

        /**
         * Without a product, shows the badge's secondary text. With sortByAuthor the author
         * becomes "Last, First", or just "Last" when there is no first name, and any exception
         * keeps the plain author name. A missing author falls back to the publisher.
         */
        private fun bindAuthorText(authorView: TextView?, sortByAuthor: Boolean, badgeInfo: BadgeInfo?) {
            if (authorView == null) {
                return
            }
            val product = badgeInfo?.product
            val text: CharSequence? = if (product == null) {
                badgeInfo?.secondaryText ?: ""
            } else {
                var author: CharSequence? = product.author
                if (author != null) {
                    if (sortByAuthor) {
                        try {
                            var firstName = ""
                            if (!product.authorFirstName.isNullOrEmpty()) {
                                firstName = ", " + product.authorFirstName
                            }
                            author = product.authorLastName + firstName
                        } catch (e: Exception) {
                            // keep the unsorted author name
                        }
                    }
                    if (author == null) {
                        author = product.publisher
                    }
                } else {
                    author = product.publisher
                }
                author
            }
            authorView.text = text
        }

        /**
         * Hidden when StatusBadge has nothing for this badge info. A non-negative stringId is a
         * string resource; otherwise the badge's own description is used, or "?" when that is
         * null. Colors are applied only when EpdUtils.isEnabled() is false.
         */
        private fun bindBadgeText(badgeView: TextView?, badgeInfo: BadgeInfo?) {
            if (badgeView == null) {
                return
            }
            val statusBadge = StatusBadge.from(badgeInfo)
            if (statusBadge == null) {
                badgeView.visibility = View.GONE
                return
            }
            badgeView.visibility = View.VISIBLE
            val text = if (statusBadge.stringId >= 0) {
                badgeView.context.getString(statusBadge.stringId)
            } else {
                statusBadge.getDescription(badgeView.context, badgeInfo) ?: "?"
            }
            badgeView.text = text
            if (!EpdUtils.isEnabled()) {
                badgeView.setBackgroundColor(badgeView.context.getColor(statusBadge.backgroundColorId))
                badgeView.setTextColor(badgeView.context.getColor(statusBadge.textColorId))
            }
        }

        /**
         * Centers the badge horizontally at the bottom and raises it by half of the empty vertical
         * space. Example: a cover view 450 tall holding an image 400 tall gives a 25px bottom
         * margin, which is the image's bottom edge when the image is centered.
         */
        private fun layoutBadge(badge: View?, coverView: ImageView) {
            if (badge == null) return
            val params = badge.layoutParams as? FrameLayout.LayoutParams ?: return
            val rect = RectF()
            val drawable = coverView.drawable
            if (drawable != null) {
                coverView.imageMatrix.mapRect(rect, RectF(drawable.bounds))
            }
            val bottomMargin = (coverView.height - rect.height().toInt()) / 2
            params.setMargins(params.leftMargin, 0, params.rightMargin, bottomMargin)
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            badge.layoutParams = params
        }
        
        /**
         * UNCHECKED hides the box as INVISIBLE, keeping its space, and restores full cover alpha.
         * Any other state shows the box and dims the cover to 0.7, the same dimming used under the
         * download ring.
         */
        private fun setCheckBoxState(checkBox: TriBox?, coverImageView: ImageView?, state: TriBox.State) {
            checkBox?.setState(state)
            if (state == TriBox.State.UNCHECKED) {
                checkBox?.visibility = View.INVISIBLE
                coverImageView?.alpha = 1.0f
            } else {
                checkBox?.visibility = View.VISIBLE
                coverImageView?.alpha = 0.7f
            }
        }

        /**
         * Centers the box on the image using the box's current width and height, which are zero
         * until it has been measured. Gravity is forced to top-start so the margins act as offsets
         * from the top-left corner.
         */
        private fun layoutCheckBox(checkBox: View?, coverView: ImageView) {
            if (checkBox == null) return
            val params = checkBox.layoutParams as? FrameLayout.LayoutParams ?: return
            val rect = RectF()
            val drawable = coverView.drawable
            if (drawable != null) {
                coverView.imageMatrix.mapRect(rect, RectF(drawable.bounds))
            }
            params.setMargins(
                rect.left.toInt() + (rect.width().toInt() - checkBox.width) / 2,
                rect.top.toInt() + (rect.height().toInt() - checkBox.height) / 2,
                0,
                0
            )
            params.gravity = Gravity.TOP or Gravity.START
            checkBox.layoutParams = params
        }

        /**
         * Sizes the border to the image. Rounding the right edge rather than the width keeps the
         * edges aligned: a left of 10.4 and a width of 200.3 give a left of 10 and a width of
         * round(210.7 − 10) = 201, ending at 211.
         */
        private fun layoutCoverBorder(coverBorderView: View?, coverView: ImageView) {
            if (coverBorderView == null) return
            val params = coverBorderView.layoutParams as? FrameLayout.LayoutParams ?: return
            val rect = RectF()
            val drawable = coverView.drawable
            if (drawable != null) {
                coverView.imageMatrix.mapRect(rect, RectF(drawable.bounds))
            }
            val left = rect.left.roundToInt()
            params.width = (rect.left + rect.width() - left).roundToInt()
            val top = rect.top.roundToInt()
            params.height = (rect.top + rect.height() - top).roundToInt()
            params.setMargins(left, top, 0, 0)
            coverBorderView.layoutParams = params
        }

        /**
         * Centers the ring vertically on the image. The size is the ring canvas when the cover has
         * been measured, and the image width otherwise. Example: an image top of 25, an image
         * height of 400 and a canvas of 198 give a top margin of 25 + 101 = 126.
         */
        private fun layoutDownloadProgress(downloadProgressView: View?, coverView: ImageView) {
            if (downloadProgressView == null) return
            val params = downloadProgressView.layoutParams as? FrameLayout.LayoutParams ?: return
            val rect = RectF()
            val drawable = coverView.drawable
            if (drawable != null) {
                coverView.imageMatrix.mapRect(rect, RectF(drawable.bounds))
            }
            val ringStyle = createRingPaints(coverView)
            val size = ringStyle?.canvasSize ?: rect.width().toInt()
            params.setMargins(0, rect.top.toInt() + (rect.height().toInt() - size) / 2, 0, 0)
            downloadProgressView.layoutParams = params
        }

        /**
         * Only single periodical issues show an issue date; every other case clears the text.
         */
        private fun showIssueDate(issueDateView: TextView?, product: ProductModel?) {
            var issueDate: String? = null
            if (product != null && !product.isSeries && product.isPeriodicalIssue) {
                issueDate = product.issueDate
            }
            issueDateView?.text = issueDate ?: ""
        }

        /**
         * Shown only for a product that is not a series.
         */
        private fun updateMoreButton(moreButton: View?, badgeInfo: BadgeInfo?) {
             if (moreButton == null) return
             val product = badgeInfo?.product
             if (product != null && !product.isSeries) {
                 moreButton.visibility = View.VISIBLE
             } else {
                 moreButton.visibility = View.GONE
             }
        }
        
        /**
         * The creator name is shown only for audiobooks. For other products, and when there is no
         * product, the view is INVISIBLE and keeps its space.
         */
        private fun bindNarratorText(narratorTextView: TextView?, product: ProductModel?) {
            if (narratorTextView == null) return
            if (product == null) {
                narratorTextView.text = ""
                narratorTextView.visibility = View.INVISIBLE
                return
            }
            
            if (product.isAudiobook) {
                narratorTextView.visibility = View.VISIBLE
                narratorTextView.text = product.getCreatorName()
            } else {
                narratorTextView.visibility = View.INVISIBLE
            }
        }

        /**
         * Spans the placeholder across the image width, inset by the margin on each side. The
         * right margin is the view width minus the image's right edge, plus the margin.
         */
        private fun layoutPlaceholderText(placeholderTextView: TextView?, coverView: ImageView?) {
            if (placeholderTextView == null) return
            val params = placeholderTextView.layoutParams as? FrameLayout.LayoutParams ?: return
            val rect = RectF()
            if (coverView != null) {
                val drawable = coverView.drawable
                if (drawable != null) {
                    coverView.imageMatrix.mapRect(rect, RectF(drawable.bounds))
                }
            }
            val margin = placeholderTextView.context.resources.getDimensionPixelOffset(
                DimensionIds.library_placeholder_text_margin
            )
            params.setMargins(
                rect.left.toInt() + margin,
                rect.top.toInt(),
                (coverView?.width ?: 0) - rect.right.toInt() + margin,
                0
            )
            placeholderTextView.layoutParams = params
        }

        /**
         * Chooses between a progress bar and a "completed" label. Parts that are not series show
         * neither. Series use downloadPercent, and other items use readingProgress2.
         */
        private fun updateProgress(progressBar: ProgressBar?, readCompleteTextView: TextView?, showCompleteDate: Boolean, badgeInfo: BadgeInfo?) {
            if (progressBar == null) return
            val product = badgeInfo?.product
            if (product == null || (product.isPart && !product.isSeries)) {
                progressBar.visibility = View.GONE
                readCompleteTextView?.visibility = View.GONE
                return
            }

            val progress = if (product.isSeries) {
                product.downloadPercent
            } else {
                 product.readingProgress2
            }

            // Counts as completed when progress reaches 100 or a single item is marked read.
            // Example: a single book at 0% that is marked read shows "completed"; a series marked
            // read at 40% shows the bar at 40; an item that is not marked and is at 0% hides both.
            if (progress > 0 || product.isMarkedAsRead) {
                 if (progress >= 100 || (!product.isSeries && product.isMarkedAsRead)) {
                     progressBar.visibility = View.GONE
                     readCompleteTextView?.visibility = View.VISIBLE
                     val timestamp = dateFormat.format(resolveDate(product))
                     if (readCompleteTextView != null) {
                         // With showCompleteDate, the label includes the date from resolveDate in
                         // MM/dd/yy, GMT.
                         readCompleteTextView.text = if (showCompleteDate) {
                             readCompleteTextView.context?.getString(StringResources.completed_text, timestamp)
                         } else {
                             readCompleteTextView.context?.getString(StringResources.completed)
                         }
                     }
                 } else {
                     progressBar.visibility = View.VISIBLE
                     progressBar.progress = progress
                     readCompleteTextView?.visibility = View.GONE
                 }
            } else {
                 progressBar.visibility = View.GONE
                 readCompleteTextView?.visibility = View.GONE
            }
        }
        
        /**
         * Both icons show only when a series has both audiobook and ebook children. Otherwise a
         * single icon shows, audiobook or ebook, and the second view is hidden.
         */
        private fun updateTypeIcons(typeIcon1: ImageView?, typeIcon2: ImageView?, product: ProductModel?) {
            if (product == null) {
                typeIcon1?.visibility = View.GONE
                typeIcon2?.visibility = View.GONE
                return
            }
            
            val hasAudiobookAndEbook = hasAudiobookAndEbook(product)
            
            if (hasAudiobookAndEbook) {
                typeIcon1?.visibility = View.VISIBLE
                typeIcon1?.setImageResource(DrawableRes2.ic_product_audiobook_new)
                typeIcon2?.visibility = View.VISIBLE
                typeIcon2?.setImageResource(DrawableRes2.ic_product_ebook_new)
            } else {
                 typeIcon2?.visibility = View.GONE
                 typeIcon1?.visibility = View.VISIBLE
                 val iconRes = if (product.isAudiobook) {
                      DrawableRes2.ic_product_audiobook_new
                 } else {
                      DrawableRes2.ic_product_ebook_new
                 }
                 typeIcon1?.setImageResource(iconRes)
            }
        }

        /**
         * Only a series can give true. The loop stops once one child of each kind has been seen,
         * and a child that is not an audiobook counts as an ebook. Example: children [ebook,
         * ebook, audiobook] return true at the third child.
         */
        private fun hasAudiobookAndEbook(product: ProductModel): Boolean {
             var hasAudiobook = false
             var hasEbook = false
             if (product.isSeries) {
                 val count = product.childCount
                 for (i in 0 until count) {
                     val child = product.getChildProduct(i)
                     if (child != null) {
                          val isChildAudio = child.isAudiobook
                          if (isChildAudio) hasAudiobook = true else hasEbook = true
                          if (hasEbook && hasAudiobook) return true
                     }
                 }
             }
             return false
        }
        
        /**
         * The first match wins, so a mixed series is labelled as book plus audiobook before its
         * own flags are checked, and an audiobook never gets the children's label. Standalone
         * items are labelled as sideloaded unless they are on an SD card file.
         */
        private fun updateTypeText(typeTextView: TextView?, product: ProductModel?) {
            if (typeTextView == null) return
            if (product == null) {
                 typeTextView.text = ""
                 return
            }
            
            val labelRes = when {
                 hasAudiobookAndEbook(product) -> StringResources.product_type_stack_book_audiobook
                 product.isAudiobook -> StringResources.product_type_audiobook
                 product.isChildrenContent -> StringResources.product_type_kids
                 product.isComic -> StringResources.product_type_comic
                 product.isCatalog -> StringResources.product_type_catalog
                 product.isMagazine -> StringResources.product_type_magazine
                 product.isNewspaper -> StringResources.product_type_newspaper
                 product.isStandalone && !product.isOnSdCardFile -> StringResources.product_type_sideload
                 else -> StringResources.product_type_book
            }
            
            typeTextView.setText(labelRes)
        }

        /**
         * Picks the suffix of the first threshold that the view's area is below, else the last
         * suffix. Example with thresholds [40000, 160000] and suffixes [A, B]: a 150×200 view
         * (30000) gets A, a 300×450 view (135000) gets B, and any larger view also gets B. Arrays
         * of different sizes give null, and the URL is then left unchanged.
         */
        private fun coverSizeSuffix(coverView: View?): String? {
            if (coverView != null) {
                val area = coverView.width * coverView.height
                val thresholds = if (EpdUtils.isModel1300()) alternateThresholds else defaultThresholds
                val suffixes = if (EpdUtils.isModel1300()) alternateLabels else defaultLabels
                if (thresholds.size != suffixes.size) {
                    return null
                }
                for (index in thresholds.indices) {
                    if (area < thresholds[index]) {
                        return suffixes[index]
                    }
                }
                return suffixes.last()
            }
            return null
        }

        /**
         * Custom covers and drawable-scheme URLs are returned unchanged. Other cover URLs have
         * their size token swapped for one chosen by the view's area.
         */
        private fun resolveCoverPath(coverView: View?, badgeInfo: BadgeInfo): String? {
            val product = badgeInfo.product ?: return null
            if (product.hasCustomCover()) {
                return product.customCoverPath
            }
            var coverUrl = product.coverUrl ?: return null
            val drawableScheme = ImageUtils.getAndroidDrawableScheme(NookApplication.getContext())
            if (coverUrl.startsWith(drawableScheme)) {
                return coverUrl
            }
            val suffix = coverSizeSuffix(coverView)
            if (suffix != null) {
                // replace the size token starting at the last "_s" with the one fitting the view
                val start = coverUrl.lastIndexOf("_s")
                // Example with the suffix "_s600_": "cover_s300_v2.jpg" has start 5 and end 10,
                // and end++ makes 11, so "_s300_" is replaced, giving "cover_s600_v2.jpg". With no
                // "_s" after index 0, or no underscore after it, the URL stays as it is.
                var end = coverUrl.indexOf('_', start + 1)
                if (start > 0 && end > 0) {
                    val prefix = coverUrl.substring(0, start)
                    end++
                    val rest = coverUrl.substring(end)
                    coverUrl = prefix + suffix + rest
                }
            }
            return coverUrl
        }
    }

    /**
     * Base view holder that exposes the ProductItemView it was created with.
     */
    abstract class ProductViewHolder(view: View, private val productView: ProductItemView) : RecyclerView.ViewHolder(view) {
        fun getProductView() = productView
    }

    /**
     * Measurements and paints from createRingPaints, all derived from the cover size.
     */
    private class ProgressRingStyle(
        val radius: Int,
        val canvasSize: Int,
        val arcRect: RectF,
        val circlePaint: Paint,
        val epdCircleBorderPaint: Paint,
        val textPaint: TextPaint,
        val arcPaint: Paint
    )

}
