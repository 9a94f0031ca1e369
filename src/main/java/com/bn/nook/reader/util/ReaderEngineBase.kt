/*
 * Supplies a DocumentEngine base in which most operations are fixed defaults: they do nothing or
 * return false, 0, 0.0, an empty string or an empty array. Only getMetric, getFontNames and
 * setLayer read the table-of-contents entries held in engine. setLayer and isEmpty turn their
 * input into a page index for goToPageIndex, which each subclass supplies. setLayer and
 * getAuthorName also read reading direction and page count from the ReadingProgress singleton, and
 * ListenerHandler relays main-thread messages to a MessageListener.
 */
package com.bn.nook.reader.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.draverel.util.AdobeNativeInterface
import com.draverel.util.ErrorInterface
import com.draverel.util.ThumbnailInterface
import com.draverel.util.VideoInterface
import nook.data.DocumentEngine
import app.support.BitmapRef
import app.reader.ReadingProgress
import app.reader.TableOfContents

abstract class ReaderEngineBase : DocumentEngine {
    /**
     * Stays null unless a subclass assigns it; each of its three readers checks for null first and
     * then returns -1.0 or an empty array, or does nothing.
     */
    protected var engine: TableOfContents? = null

    override fun isAnnotating(): Boolean {
        return false
    }

    override fun getDoubleSetting(bm: String?): Double {
        return 0.0
    }

    override fun clearState() {}

    override fun checkFlag(adobeId: String?, passwd: String?): Boolean {
        return false
    }

    /**
     * Returns false with nothing in this class to change it, so a subclass that never overrides it
     * always reports not ready.
     */
    override fun isReady(): Boolean {
        return false
    }

    override fun getVersion(): String {
        return ""
    }

    /**
     * Array-returning stubs such as this give a zero-length array rather than null, so callers see
     * size 0.
     */
    override fun getValues(start: String?, end: String?): DoubleArray {
        return DoubleArray(0)
    }

    override fun setViewport(is2pageModeOn: Boolean, isLandscape: Boolean, x: Int, y: Int) {}

    /**
     * For a valid index this returns the entry's pageNumber minus 2, e.g. pageNumber 5 gives 3.0. It
     * returns -1.0 when there is no engine or idx is outside 0 until getEntryCount().
     */
    override fun getMetric(idx: Int): Double {
        val e = engine ?: return -1.0
        // The bounds check keeps getEntry from being called out of range; with 4 entries, idx 4
        // and idx -1 both return -1.0 while idx 3 reads the last entry.
        return if (idx < 0 || idx >= e.getEntryCount()) {
            -1.0
        } else {
            e.getEntry(idx).pageNumber.toDouble() - 2
        }
    }

    override fun convertPoint(x: Double, y: Double): DoubleArray {
        return DoubleArray(0)
    }

    override fun setAntialias(forceOneColumn: Boolean) {}

    /**
     * Returns one title per entry, in table order.
     */
    override fun getFontNames(): Array<String> {
        // A null engine gives an empty array, the same result as a table with no entries.
        val e = engine ?: return emptyArray()
        val len = e.getEntryCount()
        // The empty strings only satisfy Array's initializer; each slot is overwritten, so 3
        // entries titled A, B, C give [A, B, C].
        val name = Array(len){""}
        for (i in 0 until len) {
            name[i] = e.getEntry(i).title
        }
        return name
    }

    override fun setVisible(on: Boolean) {}

    override fun formatText(currLoc: String?, loc: Array<String>?): String {
        return ""
    }

    override fun setEnabled(isNewspaper: Boolean) {}

    override fun getLocale(): String {
        return ""
    }

    override fun hitTest(x: Double, y: Double): Int {
        return 0
    }

    override fun addTextBox(
        uri: String?,
        fname: String?,
        dirname: String?,
        w: Double,
        h: Double,
        startPage: Int,
        endPage: Int
    ): Int {
        return 0
    }

    override fun getDocumentId(): String {
        return ""
    }

    override fun setPageIndex(dpi: Int) {}

    override fun resolveLink(currLoc: String?, loc: Array<String>?): String {
        return ""
    }

    override fun getMetadata(): String {
        return ""
    }

    override fun getPageCount(): Int {
        return 0
    }

    /**
     * Returns 0 without writing to bitmapRef, so the bitmap keeps whatever it held; drawPage below
     * behaves the same way.
     */
    override fun renderPage(x: Int, y: Int, w: Int, h: Int, bitmapRef: BitmapRef?, offset: Int): Int {
        return 0
    }

    /**
     * Reports 0 and leaves the findContext, findStart, findEnd and findPagePos arrays untouched.
     */
    override fun searchText(
        searchString: String?,
        startPos: String?,
        endPos: String?,
        batchSize: Int,
        contextSize: Int,
        findContext: Array<String>?,
        findStart: Array<String>?,
        findEnd: Array<String>?,
        findPagePos: IntArray?
    ): Int {
        return 0
    }

    override fun setZoom(level: Int) {}

    override fun getPageSize(index:Int): DoubleArray {
        return DoubleArray(0)
    }

    override fun setListener(thumbnailInterface: ThumbnailInterface?) {}

    override fun containsText(adobeUserName: String?, operator: String?, resource: String?): Boolean {
        return false
    }

    override fun getPointInfo(x: Double, y: Double): String {
        return ""
    }

    /**
     * Returns 0 for every pair, which reads as equal under the usual compare convention.
     */
    override fun compareValues(bmOne: String?, bmTwo: String?): Int {
        return 0
    }

    override fun getLength(uri: String?): Int {
        return 0
    }

    override fun setCallback(errorInterface: ErrorInterface?) {}

    override fun setVideoInterface(videoInterface: VideoInterface?) {}

    override fun applyStyle(startLocation: String?, locations: Array<String>?) {}

    override fun getSubstring(x: Int, y: Int): String {
        return ""
    }

    override fun setScale(weight: Double) {}

    override fun setRotation(lineHeight: Double) {}

    override fun getLastError(): String {
        return ""
    }

    override fun setColor(scale: Double, width: Double, height: Double) {}

    override fun buildQuery(currLoc: String?, loc: Array<String>?): String {
        return ""
    }

    override fun normalizeText(metaQuery: String?): String {
        return ""
    }

    override fun resetDocument() {}

    override fun drawPage(x: Int, y: Int, w: Int, h: Int, bitmapRef: BitmapRef?): Int {
        return 0
    }

    override fun flush() {}

    /**
     * Both do nothing here, and isOpen keeps returning false after open because no state records
     * it.
     */
    override fun open() {}
    override fun close() {}

    override fun loadDocument(defaultFontFamily: String?) {}

    override fun clearAnnotations() {}

    /**
     * Moves to the first page of table entry idx; a null engine or an idx outside 0 until
     * getEntryCount() returns without navigating.
     */
    override fun setLayer(idx: Int) {
        val e = engine ?: return
        if (idx<0 || idx >=e.getEntryCount()) return
        // The direction test below reads isRightToLeftDrp, a different flag from the isRightToLeft
        // that getAuthorName uses.
        val chapter = e.getEntry(idx)
        // Right-to-left mirrors the 0-based index pageNumber - 1. With totalPageCount 100 and pageNumber 5
        // this gives 95; left-to-right gives 4.
        val pageIndex = if (ReadingProgress.getInstance().isRightToLeftDrp) ReadingProgress.getInstance().totalPageCount - chapter.pageNumber
        else chapter.pageNumber - 1
        goToPageIndex(pageIndex)
    }

    /**
     * Subclass hook for navigation; here setLayer passes a computed index and isEmpty passes an
     * integer parsed from its argument.
     */
    abstract fun goToPageIndex(index: Int)

    /**
     * Returns decimal text: totalPageCount - 1 when isRightToLeft is set, else 0. With 100 pages
     * that is "99" for right-to-left and "0" for left-to-right.
     */
    override fun getAuthorName(): String {
        return (if (ReadingProgress.getInstance().isRightToLeft) (ReadingProgress.getInstance().totalPageCount-1) else 0).toString()
    }

    override fun save() {}

    override fun getFileName(): String {
        return ""
    }

    override fun setPage(color: Int) {}

    override fun formatNumber(pageNumber: Double): String {
        return ""
    }

    override fun matches(adobeUserName: String?, acsmFilePath: String?): Boolean {
        return false
    }

    override fun setInverted(monochrome: Boolean) {}

    override fun getFlags(): Int {
        return 0
    }

    /**
     * Returns 0.0 for any document, because engine is the only state this class holds.
     */
    override fun getProgress(): Double {
        return 0.0
    }

    override fun getWidth(): Int {
        return 0
    }

    override fun findNextMatch(
        startLocation: Array<String>?,
        endLocation: Array<String>?,
        color: IntArray?,
        indices: IntArray?
    ): Boolean {
        return false
    }

    override fun setSize(width: Int, height: Int) {}

    override fun isOpen(): Boolean {
        return false
    }

    override fun rebuild() {}

    /**
     * Every bookmark string is rejected here, including non-null ones.
     */
    override fun isValid(bm: String?): Boolean {
        return false
    }

    override fun setBounds(top: Double, right: Double, bottom: Double, left: Double) {}

    override fun setFontSize(index: Int) {}

    override fun setQuality(color: Int) {}

    override fun indexOf(startLocation: String?, endLocation: String?, color: Int): Int {
        return 0
    }

    override fun getDescription(): String {
        return ""
    }

    override fun getPath(): String {
        return ""
    }

    override fun countMatches(start: String?, end: String?, color: Int): Int {
        return 0
    }

    override fun getBounds(x1: Double, y1: Double, x2: Double, y2: Double): DoubleArray {
        return DoubleArray(0)
    }

    override fun dispose() {}

    override fun joinStrings(startLocation: String?, endLocation: String?): String {
        return ""
    }

    override fun getCurrentText(): String {
        return ""
    }

    /**
     * Parses bm as a decimal Int and navigates to it, returning true once goToPageIndex returns.
     * "12" goes to index 12, while "abc", "1.5" or an exception thrown by goToPageIndex give
     * false.
     */
    override fun isEmpty(bm: String?): Boolean {
        // A null bm is answered before any parsing or navigation.
        if (bm==null) return false
        return try {
            goToPageIndex(bm.toInt())
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun setOpacity(pagePosition: Double) {}

    override fun getRotation(): Int {
        return 0
    }

    override fun setName(uri: String?) {}

    override fun getHash(hash: String?): Int {
        return 0
    }

    override fun setRenderHandler(bitmapRef: BitmapRef?) {}

    override fun setLanguage(css: String?) {}

    override fun setPassword(alignment: String?) {}

    override fun translate(currLoc: String?, loc: Array<String>?): String {
        return ""
    }

    override fun setDpi(size: Double) {}

    override fun compareStrings(uri: String?, epibPath: String?): Int {
        return 0
    }

    override fun measureText(url: String?): DoubleArray {
        return DoubleArray(0)
    }

    override fun getNameAt(pageNum: Int): String {
        return ""
    }

    override fun getOffset(username: String?, cc: String?): Int {
        return 0
    }

    override fun setAlpha(color: Int) {}

    override fun insertText(
        uri: String?,
        fname: String?,
        dirname: String?,
        scaleFactor: Double,
        startPage: Int,
        endPage: Int
    ): Int {
        return 0
    }

    override fun mergeLists(adobeUserNames: Array<String>?, adobeUserIds: Array<String>?): Int {
        return 0
    }

    override fun getOutputPath(): String {
        return ""
    }

    override fun getTransform(): DoubleArray {
        return DoubleArray(0)
    }

    override fun isDirty(): Boolean {
        return false
    }

    override fun getTextBoxes(startLocation: String?, endLocation: String?): Array<AdobeNativeInterface.TextBox> {
        return emptyArray()
    }

    override fun findIndex(path: String?, mime: String?, license: String?): Int {
        return 0
    }

    override fun getTextAt(index: Int): String {
        return ""
    }

    override fun nextSentence(location: String?, range: Array<String>?): String {
        return ""
    }

    override fun handleUri(uri: String?) {}

    override fun setLandscapeTwoPage(twoPage: Boolean, landscape: Boolean, width: Int, height: Int) {}

    override fun setCustomStyleSheet(css: String?) {}

    override fun cleanupPlatform() {}

    override fun deleteFile(path: String?) {}

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread sent the
     * message.
     */
    class ListenerHandler(mListener: MessageListener) : Handler(Looper.getMainLooper()) {
        private val listener: MessageListener

        init {
            listener = mListener
        }

        override fun handleMessage(msg: Message) {
            // The base Handler.handleMessage does nothing, so the listener is what acts on each
            // message; it is called after the base call.
            super.handleMessage(msg)
            listener.handleMessage(msg)
        }

        interface MessageListener {
            fun handleMessage(msg: Message)
        }
    }

}
