/*
 * Draws one band of a zoomed page region into the shared cachedBitmapRef, copies that band back
 * into the bitmap the view shows, then asks the view to redraw. Unlike its parent it queues no
 * next band and leaves the pool flag alone, so each band needs its own task. Constructing one
 * stores drawScaledTile as the shared pendingAction, so later TileRunnable bands reapply this
 * scale.
 */
package pool

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import app.support.BitmapRef
import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.activities.ReaderActivity
import com.bn.nook.reader.swipe.SwipeViewItem
import com.bn.nook.reader.util.BitWrapper
import com.bn.nook.reader.util.ReaderHelper
import kotlin.math.absoluteValue

class TileScaledRunnable(
    bitmapRef: BitmapRef?,
    tileTotal: Int,
    tileNumber: Int,
    parentView: SwipeViewItem,
    bitWrapper: BitWrapper?,
    private val scale: Float,
    private val scaledWidth: Int,
    private val scaledHeight: Int,
    private val startX: Int,
    private val startY: Int,
    onComplete: Runnable?
) : TileRunnable(bitmapRef, tileTotal, tileNumber, parentView, bitWrapper, onComplete) {

    /**
     * The field is shared, so the task constructed last decides what pendingAction does.
     */
    init {
        pendingAction = {
            drawScaledTile()
        }
    }

    private fun drawScaledTile() {
        if (isActivityActive()) {
            ReaderActivity.getSettings().setColor(scale.toDouble(), scaledWidth.toDouble(), scaledHeight.toDouble())
        }
    }

    override fun drawOverlays(bitmap: Bitmap) {
        val readerActivity = ReaderActivity.fromView(parentView)
        val controller = readerActivity.readerPresenter ?: return
        val pageSettings = controller.getReaderActivity() ?: return
        val pageList = controller.getPageList() ?: return

        if (pageList.isEmpty()) {
            return
        }

        val iconWidth = readerActivity.chapterCount.coerceAtMost(scaledWidth)
        val canvas = Canvas(bitmap)
        val overlay = pageSettings.userPreferences.renderOverlay(pageSettings)

        for (page in pageList) {
            // yOffset moves into the region's own coordinates by subtracting startY.
            var xOffset = pageSettings.chapterCount - overlay.width
            val yOffset = page.yOffset - startY
            if (readerActivity.isLargeLayout && page.xOffset < scaledWidth / 2) {
                xOffset = 0
            }

            // Draws only in a region that reaches the scaled page's right edge, or for a
            // left-placed overlay in a region starting at x 0.
            if (startX + iconWidth == scaledWidth || (xOffset == 0 && startX == 0)) {
                ReaderHelper.composeBitmap(bitmap, overlay, canvas, xOffset, yOffset)
            }
        }

        overlay?.recycle()
    }

    /**
     * Scaled tasks compare lower than any task whose page lies at distance 0 or more.
     */
    override fun computeTileIndex(): Int = -1

    override fun run() {
        val currentBitmapRef = bitmapRef
        if (currentBitmapRef == null) {
            Log.e("PDFTileScaledRunnable", "run error: bitmapRef = null")
            return
        }

        val currentBitWrapper = bitWrapper
        if (currentBitWrapper == null) {
            Log.e("PDFTileScaledRunnable", "run error: bitWrapper = null")
            return
        }

        Thread.currentThread().name = "PDFTileScaledRunnable"
        val readerActivity = ReaderActivity.fromView(parentView)
        // The shown bitmap stays acquired for the whole band and is released at the end, also when
        // the activity is closing.
        synchronized(currentBitmapRef.lock) {
            val currentBitmap = currentBitmapRef.acquire("PDFTileScaledRunnable.run")
            if (currentBitmap == null || currentBitmap.isRecycled) {
                Log.i("PDFTileScaledRunnable", "bitmap is recycled #1, do nothing")
                currentBitmapRef.release("PDFTileScaledRunnable.run")
                return
            }

            if (!readerActivity.isFinishing && readerActivity.isBookOpen()) {
                val bitmapWidth = currentBitmap.width
                val bitmapHeight = currentBitmap.height
                val location = currentBitWrapper.baseLocation
                var i = 0
                setBaseLocation(location)

                val repeatCount = currentBitWrapper.screenNumber.absoluteValue
                while (i < repeatCount) {
                    if (currentBitWrapper.screenNumber > 0) {
                        canTurnNext()
                    } else {
                        canTurnPrevious()
                    }
                    i++
                }

                drawScaledTile()
                // Makes the shared working bitmap exist at this bitmap's size before drawing into
                // it.
                initializeLocalBitmap(currentBitmap)

                // Clips to the scaled page: scaledWidth 1500, startX 1000 and an 800-wide bitmap
                // give 500 columns.
                val localWidth = if (startX + bitmapWidth > scaledWidth) scaledWidth - startX else bitmapWidth
                // The last band keeps only the leftover rows. For example, height 800 in 4 tiles
                // gives bands of 200; with a scaled height of 700 and startY 0, tile 3 would end at
                // 800 and gets 700 - 600 = 100 rows. Bands past the scaled page get none.
                val localHeight = if (startY + (tileNumber + 1) * bitmapHeight / tileTotal > scaledHeight) {
                    (scaledHeight - (startY + tileNumber * bitmapHeight / tileTotal)).coerceAtLeast(0)
                } else {
                    bitmapHeight / tileTotal
                }

                val tileStartTime = System.currentTimeMillis()
                val cachedBitmapRef = TileRunnable.cachedBitmapRef
                var requiresUiRefresh = true
                if (cachedBitmapRef != null) {
                    synchronized(cachedBitmapRef.lock) {
                        // Draws into the shared copy; the pixel offset skips tileNumber whole
                        // bands of width times band height.
                        renderTile(
                            startX,
                            startY + tileNumber * bitmapHeight / tileTotal,
                            localWidth,
                            localHeight,
                            cachedBitmapRef,
                            tileNumber * bitmapWidth * (bitmapHeight / tileTotal)
                        )

                        recordTileTime(tileStartTime)

                        val maskedBitmap = cachedBitmapRef.acquire("PDFTileScaledRunnable.run_local")
                        // A missing or recycled shared bitmap still asks for a redraw; only a
                        // failed copy skips it.
                        if (maskedBitmap == null || maskedBitmap.isRecycled) {
                            requiresUiRefresh = true
                        } else {
                            if (tileNumber == tileTotal - 1) {
                                drawOverlays(maskedBitmap)
                            }

                            // Copy this tile's band from the local bitmap back into the shared one
                            requiresUiRefresh = runCatching {
                                val canvas = Canvas(currentBitmap)
                                val srcRect = Rect(
                                    0,
                                    tileNumber * bitmapHeight / tileTotal,
                                    bitmapWidth,
                                    (tileNumber + 1) * (bitmapHeight / tileTotal)
                                )

                                // Same rectangle for source and destination, relying on
                                // initializeLocalBitmap giving both bitmaps one size.
                                canvas.drawBitmap(maskedBitmap, srcRect, srcRect, null)
                            }.isSuccess
                        }
                        cachedBitmapRef.release("PDFTileScaledRunnable.run_local")
                    }
                }

                // Posted without waiting, unlike the parent, which blocks until the UI thread has
                // taken the bitmap.
                if (requiresUiRefresh) {
                    readerActivity.runOnUiThread(Runnable {
                        parentView.invalidate()
                    })
                }
            }
            currentBitmapRef.release("PDFTileScaledRunnable.run")
            Thread.sleep(100L)
        }
    }
}
