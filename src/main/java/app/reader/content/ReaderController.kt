/*
 * Declares, as abstract members only, the operations a reader screen controller must supply:
 * saving and restoring state, opening, refreshing, reloading and closing a book, page and chapter
 * navigation, touch and long-press handling, search, settings and toolbar toggles, and access to
 * page items, layout and render state. With no fields or bodies, it holds no state and fixes no
 * call order, so each behaviour and its rules come from a subclass.
 */
package app.reader.content

import android.graphics.PointF
import android.view.MotionEvent
import com.bn.nook.reader.activities.ReaderActivity
import reader.media.MediaPageList
import reader.content.AnnotationView
import reader.content.PageVideos
import reader.theme.DebugFlags

abstract class ReaderController {
    abstract fun getReaderActivity(): ReaderActivity

    abstract fun restoreState()

    abstract fun saveState()

    abstract fun refresh(force: Boolean)

    abstract fun dismissDialogs()

    abstract fun startReading()

    abstract fun showSearch()

    abstract fun hideSearch()

    abstract fun showSettings()

    abstract fun dismissSettings()

    /**
     * Takes the same four flags as refreshBookView, in the same order, except that the second is
     * named reopened rather than wasBookReopened.
     */
    abstract fun onBookOpened(openForFirstTime: Boolean, reopened: Boolean, isPDF: Boolean, highlightRefresh: Boolean)

    abstract fun refreshBookView(openForFirstTime: Boolean, wasBookReopened: Boolean, isPDF: Boolean, highlightRefresh: Boolean)

    abstract fun goToPosition(position: Int)

    abstract fun scrollToPosition(position: Int)

    abstract fun turnPage(direction: Boolean)

    abstract fun nextPage()

    abstract fun previousPage()

    abstract fun closeBook()

    abstract fun reloadBook()

    /**
     * Receives raw MotionEvents and reports a Boolean result; long presses go through
     * handleLongPress separately.
     */
    abstract fun handleTouch(event: MotionEvent): Boolean

    abstract fun handleLongPress(e: MotionEvent): Boolean

    abstract fun toggleToolbar()

    abstract fun isScrolling(): Boolean

    abstract fun isTextSelected(): Boolean

    abstract fun isHighlightVisible(): Boolean

    abstract fun clearSelection()

    abstract fun jumpToPage(page: Int)

    abstract fun skipChapter(direction: Boolean)

    abstract fun hideStatusBar()

    abstract fun invalidateView()

    abstract fun setNightMode(value: Boolean)

    /**
     * Maps a page's natural size, given as a PointF, to a single Float zoom value.
     */
    abstract fun computeZoom(naturalSize: PointF): Float

    abstract fun getPageView(): MediaPageList

    abstract fun getCurrentPageItem(): MediaPageList

    abstract fun getNextPageItem(): MediaPageList

    abstract fun getPageItemAt(num: Int): MediaPageList

    abstract fun getPageItems(): List<MediaPageList>

    abstract fun getPageList(): List<AnnotationView>

    abstract fun getPageIndex(): Int

    abstract fun getPageCount(): Int

    abstract fun getPageLayout(): PageVideos

    abstract fun getRenderState(): DebugFlags.ZoomState

    abstract fun setTouchEnabled(enabled: Boolean)

    abstract fun setDisplayFlags(flags: Int)

    abstract fun releaseResources()
}
