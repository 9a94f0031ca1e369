/*
 * Draws a page bitmap in horizontal bands, one band per task on PriorityThreadPool. Each task
 * copies the shown bitmap, has the reader settings draw its rows into the copy, and hands the copy
 * to the view on the UI thread. Before that hand-off, every band but the last submits the next
 * band as a new task. The tasks of one chain share a BitWrapper, whose rotation records the last
 * band drawn. PriorityThreadPool.enabled is off while a band draws and comes back on when the last
 * band finishes or the chain stops early. The companion holds a shared working bitmap, an action
 * run after each band and a cache of accessibility text boxes.
 */
package pool

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import androidx.collection.LruCache
import app.reader.content.ReaderController
import app.support.BitmapRef
import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.activities.ReaderActivity
import com.bn.nook.reader.swipe.SwipeViewItem
import com.bn.nook.reader.util.BitWrapper
import com.bn.nook.reader.util.ReaderHelper
import com.bn.nook.reader.util.BookHandler
import com.draverel.util.AdobeNativeInterface
import com.draverel.util.AdobeReaderEngine
import kotlin.math.absoluteValue

/**
 * Tasks order by tileIndex, their distance from the current page, and then by tileNumber, which
 * counts from 0 to tileTotal - 1.
 */
open class TileRunnable(
    val bitmapRef: BitmapRef?,
    val tileTotal: Int,
    val tileNumber: Int,
    val parentView: SwipeViewItem,
    val bitWrapper: BitWrapper?,
    private val onComplete: Runnable?
) : Runnable, Comparable<TileRunnable> {

    /**
     * Computed on first use and then kept, so a task keeps its priority even if the reader moves
     * to another page.
     */
    val tileIndex: Int by lazy { computeTileIndex() }

    companion object {
        /**
         * Mutable copy of a page bitmap that TileScaledRunnable draws into; releaseLocalBitmap
         * releases it but leaves the field set.
         */
        var cachedBitmapRef: BitmapRef? = null
        /**
         * Run by every tile after its band reaches the view; each TileScaledRunnable constructor
         * replaces it.
         */
        var pendingAction: (() -> Unit)? = null

        private val lock = Object()
        private val cache = LruCache<String, Array<AdobeNativeInterface.TextBox>>(10)

        private fun putBoxes(id: String?, boxes: Array<AdobeNativeInterface.TextBox>?) {
            id ?: return
            // Null boxes, or boxes the cache did not keep, leave no entry for the id, so the next
            // lookup loads them again.
            if (boxes != null) {
                cache.put(id, boxes)
                if (getBoxes(id) != null) {
                    return
                }
            }
            cache.remove(id)
        }

        private fun getBoxes(id: String?): Array<AdobeNativeInterface.TextBox>? = id?.let { cache.get(it) }

        /**
         * Pixels are copied only when the field is empty or the size changed, so after the first
         * call the copy can hold older content than newBitmap.
         */
        fun initializeLocalBitmap(newBitmap: Bitmap) {
            if (newBitmap.isRecycled) {
                return
            }

            val cached = cachedBitmapRef
            if (cached == null) {
                cachedBitmapRef = BitmapRef.create(
                    newBitmap.copy(newBitmap.config!!, true),
                    "(field) PDFTileRunnable.initializeLocalBitmap"
                )
                return
            }

            // The size check acquires and releases under the holder's lock, so the held bitmap
            // cannot be released while it is read.
            synchronized(cached.lock) {
                val currentCopy = cached.acquire("PDFTileRunnable.initializeLocalBitmap_checkSize")
                val needsReplacement = !(currentCopy != null
                        && currentCopy.width == newBitmap.width
                        && currentCopy.height == newBitmap.height)
                cached.release("PDFTileRunnable.initializeLocalBitmap_checkSize")

                if (needsReplacement) {
                    cached.release("(field) PDFTileRunnable.releaseLocalBitmap")
                    cachedBitmapRef = BitmapRef.create(
                        newBitmap.copy(newBitmap.config!!, true),
                        "(field) PDFTileRunnable.initializeLocalBitmap"
                    )
                }
            }
        }

        fun releaseLocalBitmap() {
            val cached = cachedBitmapRef
            if (cached != null) {
                synchronized(cached.lock) {
                    cached.release("(field) PDFTileRunnable.releaseLocalBitmap")
                }
            }
        }

        /** Drops the text boxes kept for the screens. */
        @JvmStatic
        fun clearCache() {
            cache.evictAll()
        }

        @JvmStatic
        fun clearPending() {
            pendingAction = null
        }
    }

    /**
     * Only the last tile sets the lines, once the screen is fully drawn; clearing them first means
     * a failed lookup leaves no lines from an earlier screen.
     */
    private fun applyTalkBackLines() {
        if (tileNumber != tileTotal - 1) {
            return
        }

        parentView.setTalkBackLines(null)

        val location = AdobeReaderEngine.instance.getCurrentScreenLocation() ?: return
        val cached = getBoxes(location.startLocation)
        if (cached != null) {
            parentView.setTalkBackLines(cached)
            return
        }

        val boxes = BookHandler.getAccessibilityTextBoxes(parentView.context, location)
        putBoxes(location.startLocation, boxes)
        parentView.setTalkBackLines(boxes)
    }

    private val pageController: ReaderController?
        get() = ReaderActivity.fromView(parentView).readerPresenter

    fun recordTileTime(startTime: Long) {
        // Estimates the whole page as this tile's time times tileTotal, in whole seconds with a
        // floor and a cap of 1: 150 ms in 4 tiles gives 600, stored as 1; 800 ms gives 3200, which
        // is 3 and then capped to 1.
        val counter = (System.currentTimeMillis() - startTime) * tileTotal.toLong()
        PriorityThreadPool.threadCounter = if (counter < 1000L) 1 else (counter / 1000L).toInt()
        if (PriorityThreadPool.threadCounter > 1) {
            PriorityThreadPool.threadCounter = 1
        }
    }

    open fun drawOverlays(bitmap: Bitmap) {
        val controller = pageController ?: return
        val readerActivity = controller.getReaderActivity() ?: return
        val pageList = controller.getPageList() ?: return
        if (pageList.isEmpty()) {
            return
        }

        val canvas = Canvas(bitmap)
        val overlay = readerActivity.userPreferences.renderOverlay(readerActivity)

        pageList.forEach { page ->
            var xOffset = bitmap.width - overlay!!.width
            val yOffset = page.yOffset
            // On a large layout, pages with xOffset below half of chapterCount get the overlay at
            // the left edge instead of the right.
            if (readerActivity.isLargeLayout
                && page.xOffset < readerActivity.chapterCount / 2) {
                xOffset = 0
            }
            ReaderHelper.composeBitmap(bitmap, overlay, canvas, xOffset, yOffset)
        }

        overlay?.recycle()
    }

    /**
     * Screens ahead keep their offset and screens behind get their distance plus 1: with page 5
     * current, screen 5 gives 0, screen 6 gives 1 and screen 4 gives 2. No wrapper or controller
     * gives -1, below every page.
     */
    open fun computeTileIndex(): Int {
        val currentBitWrapper = bitWrapper ?: return -1
        val controller = pageController
        return if (controller == null) {
            -1
        } else {
            var index = currentBitWrapper.screenNumber - controller.getPageIndex()
            if (index < 0) {
                index = index.absoluteValue + 1
            }
            index
        }
    }

    /**
     * A different page distance decides; on equal distance the lower tileNumber compares lower, so
     * tile 0 of page 6 compares lower than tile 1 of page 6 when page 5 is current.
     */
    override fun compareTo(other: TileRunnable): Int {
        var thisSecondary = tileNumber
        var otherSecondary = other.tileNumber

        val thisIndex = tileIndex
        val otherIndex = other.tileIndex
        if (thisIndex != otherIndex) {
            thisSecondary = thisIndex
            otherSecondary = otherIndex
        }

        return thisSecondary - otherSecondary
    }

    fun canTurnNext(): Boolean {
        return if (!isActivityActive()) false else ReaderActivity.getSettings().isDirty
    }

    fun canTurnPrevious(): Boolean {
        return isActivityActive() && ReaderActivity.getSettings().isAnnotating
    }

    fun setBaseLocation(location: String) {
        if (isActivityActive()) {
            ReaderActivity.getSettings().isEmpty(location)
        }
    }

    fun isCurrentPage(): Boolean {
        val currentBitWrapper = bitWrapper ?: return false
        val controller = pageController ?: return false
        return (controller.getPageIndex() - currentBitWrapper.screenNumber).absoluteValue == 0
    }

    fun isNearPage(): Boolean {
        val currentBitWrapper = bitWrapper ?: return false
        val controller = pageController ?: return false
        // Accepts the current page and its direct neighbours.
        return (controller.getPageIndex() - currentBitWrapper.screenNumber).absoluteValue < 2
    }

    fun isActivityActive(): Boolean {
        val activity = ReaderActivity.fromView(parentView)
        return !activity.isFinishing && activity.isBookOpen()
    }

    /**
     * pixelOffset is the index of the band's first pixel in row-major order, width times the
     * starting row.
     */
    fun renderTile(x: Int, y: Int, width: Int, height: Int, bitmapRef: BitmapRef, pixelOffset: Int) {
        if (isActivityActive()) {
            synchronized(bitmapRef.lock) {
                ReaderActivity.getSettings().renderPage(x, y, width, height, bitmapRef, pixelOffset)
            }
        }
    }

    /**
     * A missing bitmap or wrapper only logs and skips onComplete; a far page, or a view that now
     * shows another wrapper, ends the chain; otherwise the band is drawn.
     */
    override fun run() {
        val currentBitmapRef = bitmapRef
        if (currentBitmapRef == null) {
            Log.e("PDFTileRunnable", "run error: bitmapRef = null")
        } else {
            val currentBitWrapper = bitWrapper
            if (currentBitWrapper == null) {
                Log.e("PDFTileRunnable", "run error: bitWrapper = null")
            } else if (isNearPage() && parentView.bitWrapper == currentBitWrapper) {
                // A band at or below rotation is already on screen, so the task only re-enables
                // the pool (except tile 0) and completes.
                if (currentBitWrapper.rotation >= tileNumber) {
                    if (tileNumber > 0) {
                        PriorityThreadPool.enabled = true
                    }
                    onComplete?.run()
                    return
                } else {
                    // Stays off for the whole chain; the last tile, or a tile that ends the chain early,
                    // turns it back on.
                    PriorityThreadPool.enabled = false
                    Thread.currentThread().name = "PDFTileRunnable"

                    val location = currentBitWrapper.baseLocation
                    var i = 0
                    setBaseLocation(location)

                    // canTurnNext or canTurnPrevious is called once per screen of screenNumber's
                    // magnitude, chosen by its sign; screenNumber -2 calls canTurnPrevious twice.
                    val repeatCount = currentBitWrapper.screenNumber.absoluteValue
                    while (i < repeatCount) {
                        if (currentBitWrapper.screenNumber > 0) {
                            canTurnNext()
                        } else {
                            canTurnPrevious()
                        }
                        i++
                    }
                    pageController?.showSearch()

                    var newBitmap: Bitmap? = null
                    // Drawing works on a copy, never on the pixels the view holds; each early
                    // return releases the bitmap, re-enables the pool and completes.
                    synchronized(currentBitmapRef.lock) {
                        val currentBitmap = currentBitmapRef.acquire("PDFTileRunnable.run")
                        if (currentBitmap == null || currentBitmap.isRecycled) {
                            Log.i("PDFTileRunnable", "bitmap is recycled #1, do nothing")
                            currentBitmapRef.release("PDFTileRunnable.run")
                            PriorityThreadPool.enabled = true
                            onComplete?.run()
                            return
                        }

                        try {
                            Log.i("PDFTileRunnable", "bitmap.copy")
                            newBitmap = currentBitmap.copy(currentBitmap.config!!, true)
                        } catch (throwable: Exception) {
                            Log.d("PDFTileRunnable", "could not copy bitmap : $throwable")
                            currentBitmapRef.release("PDFTileRunnable.run")
                            PriorityThreadPool.enabled = true
                            onComplete?.run()
                            return
                        }

                        Log.i("PDFTileRunnable", "newBitmap created")
                        currentBitmapRef.release("PDFTileRunnable.run")
                    }

                    var bitmapToRender = newBitmap!!
                    var bitmapWidth = bitmapToRender.width
                    var bitmapHeight = bitmapToRender.height

                    val controller = pageController
                    if (controller != null) {
                        val size = PointF()
                        controller.computeZoom(size)
                        val naturalWidth = size.x
                        val naturalHeight = size.y
                        // Out of date when the width differs from the zoomed width or this band's
                        // end passes the page height: height 1200 in 4 tiles puts tile 3's end at
                        // 300 * 3 + 300 = 1200, too tall for a natural height of 1000.
                        if (bitmapWidth != naturalWidth.toInt() || bitmapHeight / tileTotal * tileNumber + bitmapHeight / tileTotal > naturalHeight) {
                            Log.w("PDFTileRunnable", "wrong size: width=$bitmapWidth height=$bitmapHeight naturalX=$naturalWidth naturalY=$naturalHeight")
                            // A zero zoom size keeps the old bitmap; otherwise the copy is scaled,
                            // the wrapper gets the new size and the book is reloaded.
                            if (naturalWidth.toInt() != 0 && naturalHeight.toInt() != 0) {
                                bitmapWidth = naturalWidth.toInt()
                                bitmapHeight = naturalHeight.toInt()
                                bitmapToRender = Bitmap.createScaledBitmap(bitmapToRender, bitmapWidth, bitmapHeight, false)
                                currentBitWrapper.setNaturalSize(PointF(bitmapWidth.toFloat(), bitmapHeight.toFloat()))
                                ReaderActivity.fromView(parentView).readerPresenter?.reloadBook()
                            }
                        } else if (tileNumber >= tileTotal - 1) {
                            ReaderActivity.fromView(parentView).readerPresenter?.releaseResources()
                        }
                    }

                    val tileStartTime = System.currentTimeMillis()
                    Log.d(
                        "PDFTileRunnable",
                        "run: tileNumber=$tileNumber, tileTotal=$tileTotal, bitWrapper.location=${currentBitWrapper.location}"
                    )

                    // Bands are one row taller than an even split so integer division leaves no
                    // rows uncovered, and the last band is cut to the remaining rows: height 1000
                    // in 3 tiles gives bands of 334 starting at 0, 334 and 668, the last keeping
                    // 332.
                    val tileHeight = (bitmapHeight / tileTotal) + 1
                    val renderHeight = tileHeight * tileNumber
                    val actualHeight = if (renderHeight + tileHeight > bitmapHeight) bitmapHeight - renderHeight else tileHeight
                    val localBitmapRef = BitmapRef.create(bitmapToRender, "PDFTileRunnable.run_new")

                    synchronized(localBitmapRef.lock) {
                        renderTile(0, renderHeight, bitmapWidth, actualHeight, localBitmapRef, bitmapWidth * renderHeight)

                        if (tileNumber < tileTotal - 1) {
                            // The extra acquire keeps this copy alive as the next tile's source;
                            // the next tile's onComplete releases it.
                            localBitmapRef.acquire("PDFTileRunnable.run_next")
                            val nextTile = TileRunnable(
                                localBitmapRef,
                                tileTotal,
                                tileNumber + 1,
                                parentView,
                                currentBitWrapper,
                                Runnable {
                                    synchronized(localBitmapRef.lock) {
                                        localBitmapRef.release("PDFTileRunnable.run_next")
                                    }
                                }
                            )
                            PriorityThreadPool.instance.submitUnique(nextTile)
                            PriorityThreadPool.instance.requeueReady()
                        }

                        recordTileTime(tileStartTime)
                        if (tileNumber == tileTotal - 1) {
                            drawOverlays(bitmapToRender)
                        }

                        // Later tasks for this band or an earlier one stop at the rotation check.
                        currentBitWrapper.setRotation(tileNumber)
                        var uiDone = false
                        // The flag is set under the lock the worker waits on, so a notify that
                        // comes before the wait is not lost.
                        ReaderActivity.fromView(parentView).runOnUiThread(Runnable {
                            if (parentView.bitWrapper == currentBitWrapper) {
                                parentView.setBitmapDrawable(bitmapToRender, localBitmapRef)
                                parentView.invalidate()
                            }
                            synchronized(lock) {
                                uiDone = true
                                lock.notify()
                            }
                        })

                        // Block until the UI thread has taken over the new bitmap
                        synchronized(lock) {
                            if (!uiDone) {
                                lock.wait()
                            }
                        }
                    }

                    // Earlier bands leave the pool off for the band that follows.
                    if (tileNumber == tileTotal - 1) {
                        PriorityThreadPool.enabled = true
                    }

                    pendingAction?.invoke()
                    applyTalkBackLines()
                    Thread.sleep(100L)
                    onComplete?.run()
                }
            } else {
                // Tile 0 leaves the pool flag unchanged here.
                if (tileNumber > 0) {
                    PriorityThreadPool.enabled = true
                }
                onComplete?.run()
            }
        }
    }
}
