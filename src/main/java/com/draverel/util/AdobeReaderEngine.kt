/*
 * Routes every call of the DocumentEngine interface into the native reader library through one
 * dedicated, named engine thread. Most methods hand an action object or a lambda to
 * runOnEngineThread, which blocks the caller until the work finishes and gives back a per-method
 * default on a null result or a failure. State shared across calls is the open document's uri, the
 * viewport size, a reference count for platform setup and teardown, and a small cache of screen
 * ranges keyed by page position. Opening a document and changes to size, layout or font size clear
 * that cache first. Bitmap renders pair a bitmap lookup with a release that happens on the
 * caller's thread.
 */
package com.draverel.util

import android.graphics.Bitmap
import android.os.StrictMode
import androidx.collection.LruCache
import app.support.BitmapRef
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.CrashTracker
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import nook.data.DocumentEngine
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

class AdobeReaderEngine : DocumentEngine {

    /**
     * The executor has exactly one thread, so native calls never overlap and run in the order
     * callers reach it. Its thread is named ENGINE_NAME, and runOnEngineThread relies on that name
     * to detect calls made from inside an engine action.
     */
    private val dispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor(EngineThreadFactory()).asCoroutineDispatcher()

    /**
     * Runs [function] on the single engine thread, or directly when already on it.
     * Returns [default] if the executor run fails or [function] gives null.
     */
    private fun <T> runOnEngineThread(default: T, function: () -> T?): T {
        // Tells StrictMode that this call may be slow, so a policy that detects custom slow calls
        // flags it when it is made on a thread that should not block.
        StrictMode.noteSlowCall("AdobeReaderEngine")

        // Re-entry check: if an action already on the engine thread calls back into the engine,
        // runBlocking on the one-thread dispatcher would wait for the very thread it occupies and
        // never finish, so the function is run inline instead.
        val useLocalThread = Thread.currentThread().name == ENGINE_NAME

        return if (useLocalThread) {
            // On this inline path, exceptions from function are not caught here; they reach the
            // caller, which is the outer action on the engine thread.
            function() ?: default
        } else {
            try {
                // runBlocking suspends the caller until function completes on the engine thread;
                // its exceptions are rethrown out of runBlocking and caught below, and a null
                // result turns into default.
                runBlocking(dispatcher) { function() } ?: default
            } catch (e: Exception) {
                Log.d(ENGINE_NAME, "runInExecutor: $e")
                // Failures are only logged, so a caller cannot tell a failed call from one that
                // returned the default; for example getProgress yields Double.MIN_VALUE both ways.
                default
            }
        }
    }

    override fun compareValues(bmOne: String?, bmTwo: String?): Int {
        // Each wrapper like this one passes its arguments unchanged to its action and returns the
        // action's result, or 0 when that result is null or the call fails.
        return runOnEngineThread(0, CompareLocationsAction(bmOne, bmTwo))
    }

    override fun getFlags(): Int {

        return runOnEngineThread(0, GetLinkCountAction)
    }

    override fun translate(currLoc: String?, loc: Array<String>?): String {

        return runOnEngineThread("", NavNextWordAction(currLoc, loc))

    }

    override fun nextSentence(currLoc: String?, loc: Array<String>?): String {
        return runOnEngineThread("", NavNextSentenceAction(currLoc, loc))
    }

    // The native engine has no call for these: link resolving, a name, a language or a close of
    // its own do nothing, as in ReaderEngineBase.
    override fun resolveLink(link: String?, styles: Array<String>?): String {
        return ""
    }

    override fun setName(name: String?) {}

    override fun setLanguage(language: String?) {}

    override fun close() {}

    override fun getOffset(username: String?, cc: String?): Int {

        // The two strings are handed to SetPassHashCall in the order received; the result is 0 on
        // null or failure.
        return runOnEngineThread(0, SetPassHashCall(username, cc))
    }

    override fun buildQuery(currLoc: String?, loc: Array<String>?): String {
        return runOnEngineThread("", NavPrevWordCall(currLoc, loc))

    }

    override fun dispose() {
        // Unit as default means a failure here is silent: nothing is returned and the exception is
        // only logged.
        runOnEngineThread(Unit, RemoveResetHighlightCall)

    }

    override fun matches(adobeUserName: String?, acsmFilePath: String?): Boolean {
        return runOnEngineThread(false, FulfillContentCall(adobeUserName, acsmFilePath))
    }

    override fun rebuild() {
        runOnEngineThread(Unit, DumpImageFileCall)

    }

    override fun deleteFile(path: String?) {
        runOnEngineThread(Unit, DeletePosterImageFileAction(path))
    }

    override fun setListener(thumbnailInterface: ThumbnailInterface?) {

        runOnEngineThread(Unit, SetThumbnailInterfaceAction(thumbnailInterface))
    }

    override fun isOpen(): Boolean {

        return runOnEngineThread(false, HasCustomFontAction)
    }


    override fun getTransform(): DoubleArray {


        // An empty array is the failure value, so callers should check the size before indexing.
        return runOnEngineThread(DoubleArray(0), GetNaturalSizeCall)
    }

    override fun insertText(
        uri: String?,
        fname: String?,
        dirname: String?,
        scaleFactor: Double,
        startPage: Int,
        endPage: Int
    ): Int {

        // scaleFactor moves to the first argument of CreateThumbnailsWithRatioAction; the other
        // values keep their order.
        return runOnEngineThread(0, CreateThumbnailsWithRatioAction(scaleFactor, uri, fname, dirname, startPage, endPage))
    }

    override fun convertPoint(x: Double, y: Double): DoubleArray {
        // The lambda runs on the engine thread and logs the coordinates before the native call; a
        // null from it becomes an empty array.
        return runOnEngineThread(DoubleArray(0)) {
            Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [getWordBoundingBox] $x $y")
            AdobeNativeInterface.getWordBoundingBox(x, y)
        }
    }

    override fun getCurrentText(): String {
        return runOnEngineThread("") {
            // Returns the cached uri field rather than asking the native side; reading it on the
            // engine thread keeps it in step with getPageCount and cleanupPlatform, which clear it
            // there.
            Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [getUri] $uri")
            uri
        }
    }

    override fun getProgress(): Double {
        // Double.MIN_VALUE is the smallest positive double, not a negative number;
        // getCurrentScreenLocation treats it as the sign that no position was read.
        return runOnEngineThread(Double.MIN_VALUE, CurrentPagePositionGetter)
    }

    override fun getHash(hash: String?): Int {

        return runOnEngineThread(0, SetHashAction(hash))
    }

    /**
     * Path of the current document, or "" when none is open; getPageCount and cleanupPlatform
     * reset it, and setUri stores "" for null.
     */
    private var uri = ""
    /**
     * The viewport height and width are only read and written through the companion accessors.
     */
    private var viewportHeight = 0
    private var viewportWidth = 0

    override fun getLength(uri: String?): Int {
        // Cached screen ranges belong to the previously open document, so they are dropped before
        // a new one opens.
        pageCache.evictAll()
        // OpenPdfCall is handed this engine instance along with the uri.
        return runOnEngineThread(0, OpenPdfCall(uri, this))
    }

    override fun handleUri(uri: String) {
        runOnEngineThread(Unit, HandleUriAction(uri))
    }

    override fun findNextMatch(
        startLocation: Array<String>?,
        endLocation: Array<String>?,
        color: IntArray?,
        indices: IntArray?
    ): Boolean {

        return runOnEngineThread(false, HighlightSelectionsAction(startLocation, endLocation, color, indices))
    }

    override fun applyStyle(startLocation: String?, locations: Array<String>?) {
        runOnEngineThread(Unit, GetSentenceAction(startLocation, locations))
    }

    override fun setInverted(monochrome: Boolean) {
        runOnEngineThread(Unit, SetMonochromeCall(monochrome))
    }

    override fun renderPage(left: Int, top: Int, right: Int, bottom: Int, bitmapRef: BitmapRef?, offset: Int): Int {
        // When bitmapRef is null or getBitmap gives no bitmap, nothing is rendered, release is not
        // called, and the result is 0.
        return bitmapRef?.getBitmap("AdobeReaderEngine.renderAreaToBitmapWithOffset")?.let {
            renderAndRelease(bitmapRef, "AdobeReaderEngine.renderAreaToBitmapWithOffset") {
                // The render call gets the bitmap itself and the BitmapRef it came from, plus this
                // engine.
                runOnEngineThread(0, RenderAreaToBitmapWithOffsetCall(left, top, right, bottom, offset, this, it, bitmapRef))
            }
        } ?: 0
    }

    override fun joinStrings(startLocation: String?, endLocation: String?): String {
        return runOnEngineThread("", TextGetter(startLocation, endLocation))
    }

    override fun getMetric(idx: Int): Double {

        return runOnEngineThread(Double.MIN_VALUE, GetChapterPagePositionFromIndexCall(idx))

    }

    override fun getAuthorName(): String {
        return runOnEngineThread("", GetBeginningCall)
    }

    override fun setAlpha(color: Int) {

        runOnEngineThread(Unit, SetLinkColorCall(color))
    }

    override fun resetDocument() {
        runOnEngineThread(Unit, DumpVideoFileCall)

    }

    override fun setEnabled(isNewspaper: Boolean) {

        runOnEngineThread(Unit, SetIsNewspaperAction(isNewspaper))
    }

    override fun setSize(width: Int, height: Int) {

        // The eviction happens on the caller's thread before the size change is queued, so a page
        // position read afterwards is not matched against ranges from the old size.
        pageCache.evictAll()
        runOnEngineThread(Unit, SetViewportSizeAction(width, height, this))
    }

    override fun getRotation(): Int {
        return runOnEngineThread(0, CursorTypeGetter)
    }

    override fun setLayer(idx: Int) {
        runOnEngineThread(Unit) {
            Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [goToChapterIndex] $idx")
            AdobeNativeInterface.goToChapterIndex(idx)
        }
    }

    override fun setColor(scale: Double, width: Double, height: Double) {
        runOnEngineThread(Unit, SetScaleCall(scale, width, height))

    }

    override fun setBounds(top: Double, right: Double, bottom: Double, left: Double) {


        runOnEngineThread(Unit, SetMarginsCall(top, right, bottom, left))

    }

    override fun containsText(adobeUserName: String?, operator: String?, resource: String?): Boolean {


        return runOnEngineThread(false, UpdateLoanAction(adobeUserName, operator, resource))
    }

    override fun setVideoInterface(videoInterface: VideoInterface?) {


        runOnEngineThread(Unit, SetVideoInterfaceAction(videoInterface))
    }

    override fun setPageIndex(dpi: Int) {


        runOnEngineThread(Unit, SetDpiAction(dpi))
    }

    override fun setRotation(lineHeight: Double) {


        runOnEngineThread(Unit, SetLineHeightCall(lineHeight))
    }

    override fun flush() {
        // Unlike most methods this calls the native side directly on the caller's thread, so it
        // does not wait behind work running on the engine thread.
        Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [cancelMatchesForText] ")
        AdobeNativeInterface.cancelMatchesForText()
    }

    override fun isReady(): Boolean {


        return runOnEngineThread(false, GetIsInLandscape2PAction)
    }

    override fun setViewport(landscape: Boolean, twoPage: Boolean, width: Int, height: Int) {
        // The parameters are reordered: twoPage becomes is2pageModeOn and landscape becomes
        // isLandscape.
        setLandscapeTwoPage(twoPage, landscape, width, height)
    }

    override fun setLandscapeTwoPage(is2pageModeOn: Boolean, isLandscape: Boolean, width: Int, height: Int) {
        // Switching landscape or two-page mode clears the cached screen ranges before the new
        // layout is applied.
        pageCache.evictAll()
        runOnEngineThread(Unit, SetIsInLandscape2PAction(is2pageModeOn, isLandscape, width, height))
    }

    override fun open() {

        runOnEngineThread(Unit, ResetFindTextAction)
    }

    override fun loadDocument(defaultFontFamily: String?) {
        runOnEngineThread(Unit, SetFontStyleSheetAction(defaultFontFamily))

    }

    override fun setCustomStyleSheet(css: String?) {
        runOnEngineThread(Unit) {
            Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [setCustomStyleSheet] $css")
            AdobeNativeInterface.setCustomStyleSheet(css)
        }
    }

    override fun getFileName(): String {
        return runOnEngineThread("") {
            Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [getHash] ")
            AdobeNativeInterface.getHash()
        }
    }

    override fun normalizeText(metaQuery: String?): String {

        return runOnEngineThread("", GetMetaDataCall(metaQuery))

    }

    override fun compareStrings(uri: String?, epibPath: String?): Int {
        // epibPath is passed before uri, the reverse of this method's parameter order, and the
        // cache is cleared as for getLength.
        pageCache.evictAll()
        return runOnEngineThread(0, OpenEpibCall(epibPath, uri))

    }

    override fun getPageCount(): Int {
        return runOnEngineThread(0) {
            Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [closePDF] ")
            CrashTracker.leaveBreadcrumb("RMSDK closePDF")
            // The uri and cache are cleared before closePDF runs, so they are already reset even
            // when the native close fails; the method returns closePDF's result.
            uri = ""
            pageCache.evictAll()
            AdobeNativeInterface.closePDF()
        }
    }

    override fun getLocale(): String? {

       Log.d(ENGINE_NAME, " [READER]     [ENGINE]        [getDRMFilePath]")
        // Runs on the calling thread with no switch to the engine thread.
        var path = AdobeNativeInterface.getDRMFilePath()
        try {
            // URL-decodes the path: "a%20b+c" becomes "a b c", as URLDecoder turns "+" into a
            // space as well; if decoding throws, the raw path is returned.
            path = URLDecoder.decode(path, "UTF-8")
        } catch (ignored: UnsupportedEncodingException) {
        }

        return path
    }

    override fun getDoubleSetting(bm: String?): Double {
        return runOnEngineThread(Double.MIN_VALUE, GetPagePositionCall(bm))

    }

    override fun setPage(color: Int) {
        runOnEngineThread(Unit) {
            Log.d(
                ENGINE_NAME,
                " [READER]       [ENGINE]        [setBackgroundColor] ${Integer.toHexString(color)}"
            )
            AdobeNativeInterface.setBackgroundColor(color)
        }
    }

    override fun isAnnotating(): Boolean {
        return runOnEngineThread(false, GetPreviousPageCall)
    }


    override fun getPointInfo(x: Double, y: Double): String {

        return runOnEngineThread("", SelectionLocationGetter(x, y))
    }

    override fun getOutputPath(): String {


        // Together with getPath, this supplies the end of the current screen that
        // getCurrentScreenLocation caches.
        return runOnEngineThread("", GetScreenEndCall)
    }

    override fun setRenderHandler(bitmapRef: BitmapRef?) {

        bitmapRef?.getBitmap("AdobeReaderEngine.renderToBitmap")?.let {
            renderAndRelease(bitmapRef, "AdobeReaderEngine.renderToBitmap") {
                // Unit default: a failed full render leaves no trace beyond the log, and the
                // bitmap reference is still released.
                runOnEngineThread(Unit, RenderToBitmapAction(it, this, bitmapRef))
            }
        }
    }

    override fun setQuality(color: Int) {


        runOnEngineThread(Unit, SetFontColorAction(color))

    }

    override fun setPassword(alignment: String?) {

        runOnEngineThread(Unit, SetJustifiedCall(alignment))
    }

    override fun setFontSize(index: Int) {

        runOnEngineThread(Unit, RemoveHighlightCall(index))
    }

    override fun setCallback(errorInterface: ErrorInterface?) {


        runOnEngineThread(Unit, SetErrorInterfaceAction(errorInterface))
    }

    fun refreshDisplay() {

        // Not part of DocumentEngine; it runs NookQaCrashTestCall on the engine thread like the
        // overrides.
        runOnEngineThread(Unit, NookQaCrashTestCall)
    }

    override fun isEmpty(bm: String?): Boolean {


        return runOnEngineThread(false, GoToLocationAction(bm))
    }

    override fun getDocumentId(): String {

        return runOnEngineThread("") {
            Log.d(ENGINE_NAME, " [READER]     [ENGINE]        [getDocumentErrorMessage]")
            AdobeNativeInterface.getDocumentErrorMessage()
        }
    }

    override fun getLastError(): String {
        return runOnEngineThread("", CurrentLocationGetter)
    }

    override fun setZoom(level: Int) {


        runOnEngineThread(Unit, SetMaxChapterLevelCall(level))
    }

    override fun getNameAt(pageNum: Int): String {
        return runOnEngineThread("", GetPageNameCall(pageNum))
    }

    override fun getTextBoxes(startLocation: String?, endLocation: String?): Array<AdobeNativeInterface.TextBox> {
        return runOnEngineThread(emptyArray(), TextBoxesGetter(startLocation, endLocation))
    }

    override fun getWidth(): Int {
        return runOnEngineThread(0) {
            // refCount is only touched inside engine-thread lambdas, so increments and decrements
            // never race. Only the first caller initializes the native platform: with two callers,
            // the first gets doInitRmsdkPlatform's result and the second 0.
            refCount++
            Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [doInitPlatform] mRefCount = $refCount")
            if (refCount > 1) {
                0
            } else {
                AdobeNativeInterface.doInitRmsdkPlatform()
            }
        }
    }

    override fun cleanupPlatform() {
        runOnEngineThread(Unit) {
            // Mirror of getWidth: with refCount at 2, the first call drops it to 1 and does
            // nothing; the second reaches 0, clears uri and tears the platform down.
            refCount--
            Log.d(ENGINE_NAME, " [READER]       [ENGINE]        [cleanupRmsdkPlatform] mRefCount = $refCount")
            if (refCount == 0) {
                uri = ""
                AdobeNativeInterface.cleanupRmsdkPlatform()
            }
        }
    }

    override fun clearAnnotations() {

        runOnEngineThread(Unit, ResetLandscape2PAction)
    }

    override fun formatNumber(pageNumber: Double): String {

        return runOnEngineThread("", GetPageLocationCall(pageNumber))
    }

    override fun setOpacity(pagePosition: Double) {


        // The page position goes straight to GoToPageAction; the cache is not touched, since it is
        // keyed by position and looked up again on the next read.
        runOnEngineThread(Unit, GoToPageAction(pagePosition))
    }

    override fun checkFlag(adobeId: String?, passwd: String?): Boolean {
        return runOnEngineThread(false, ActivateAdobeIdAction(adobeId, passwd))
    }

    override fun getPath(): String {

        return runOnEngineThread("", ScreenStartGetter)
    }

    override fun setScale(weight: Double) {

        runOnEngineThread(Unit, SetFontWeightAction(weight))
    }

    override fun getValues(start: String?, end: String?): DoubleArray {

        return runOnEngineThread(DoubleArray(0), GetBoundingBoxesCall(start, end))
    }

    override fun countMatches(start: String?, end: String?, color: Int): Int {

        return runOnEngineThread(0, ColorHighlightAtAction(start, end, color))
    }

    override fun getBounds(left: Double, top: Double, right: Double, bottom: Double): DoubleArray {

        return runOnEngineThread(DoubleArray(0), GetLineBoundingBoxAction(left, top, right, bottom))
    }

    override fun getDescription(): String {

        return runOnEngineThread("", DrmErrorMessageGetter)
    }

    override fun hitTest(x: Double, y: Double): Int {
        return runOnEngineThread(0, GetHighlightIndexAtAction(x, y))
    }

    override fun getTextAt(index: Int): String {
        return runOnEngineThread("", SelectLinkAction(index))
    }

    override fun findIndex(path: String?, mime: String?, license: String?): Int {

        return runOnEngineThread(0, SetLicenseCall(path, mime, license))
    }

    override fun save() {


        runOnEngineThread(Unit, CancelProcessingAction)
    }

    override fun setDpi(size: Double) {


        // Cleared before the change, as getLength, compareStrings, setSize and setLandscapeTwoPage
        // do.
        pageCache.evictAll()
        runOnEngineThread(Unit, SetFontSizeAction(size))
    }

    override fun getFontNames(): Array<String> {
        return runOnEngineThread(emptyArray(), GetChapterListCall)
    }

    override fun getPageSize(index: Int): DoubleArray {

        // The index picks the item whose box is returned; an empty array means none or a failure.
        return runOnEngineThread(DoubleArray(0), GetLinkBoundingBoxAction(index))
    }

    override fun indexOf(
        startLocation: String?,
        endLocation: String?,
        color: Int
    ): Int {
        return runOnEngineThread(0, HighlightSelectionAction(startLocation, endLocation, color))

    }

    override fun getVersion(): String {
        return runOnEngineThread("") {
            Log.d(ENGINE_NAME, " [READER]     [ENGINE]        [getDeviceFingerprint]")
            AdobeNativeInterface.getDeviceFingerprint()
        }
    }

    override fun drawPage(left: Int, top: Int, right: Int, bottom: Int, bitmapRef: BitmapRef?): Int {
        return bitmapRef?.getBitmap("AdobeReaderEngine.renderAreaToBitmap")?.let {
            renderAndRelease(bitmapRef, "AdobeReaderEngine.renderAreaToBitmap") {
                // Same flow as renderPage without the offset: render on the engine thread, release
                // on this one, 0 when no bitmap is available.
                runOnEngineThread(0, RenderAreaToBitmapCall(left, top, right, bottom, this, it, bitmapRef))
            }
        } ?: 0
    }

    override fun setVisible(on: Boolean) {

        runOnEngineThread(Unit, SetUsePublisherSettingsAction(on))

    }

    override fun formatText(currLoc: String?, loc: Array<String>?): String {
        return runOnEngineThread("", NavPrevSentenceCall(currLoc, loc))
    }

    override fun getMetadata(): String {


        return runOnEngineThread("", GetHighlightedWordAction)
    }

    override fun getSubstring(from: Int, to: Int): String {

        return runOnEngineThread("", GetLinkURLAction(from, to))
    }

    override fun getCurrentPage(): Int {
        return runOnEngineThread(0, GetNumPagesCall)
    }

    override fun isDirty(): Boolean {
        return runOnEngineThread(false, GetNextPageCall)
    }

    override fun measureText(url: String?): DoubleArray {

        return runOnEngineThread(DoubleArray(0), GetLinkURLBoundingBoxAction(url))
    }

    override fun isValid(bm: String?): Boolean {
        return runOnEngineThread(false, IsLocationExistAction(bm))
    }

    override fun clearState() {
        runOnEngineThread(Unit, LoadLibraryAction)
    }

    override fun setAntialias(forceOneColumn: Boolean) {
        runOnEngineThread(Unit, SetEnforceOneColumnAction(forceOneColumn))
    }

    override fun mergeLists(adobeUserNames: Array<String>?, adobeUserIds: Array<String>?): Int {
        return runOnEngineThread(0, GetActiveAdobeUsersCall(adobeUserNames, adobeUserIds))
    }

    /**
     * A screen's start and end locations; either may be null or empty when a read failed.
     */
    class ScreenLocation(val startLocation: String?, val endLocation: String?)

    override fun searchText(
        searchString: String?, startPos: String?, endPos: String?, batchSize: Int, contextSize: Int,
        findContext: Array<String>?, findStart: Array<String>?, findEnd: Array<String>?,
        findPagePos: IntArray?
    ): Int {

        /**
         * The find arrays and findPagePos are passed through to the action along with the search
         * bounds and sizes; the count it returns, or 0, is the result.
         */
        return runOnEngineThread(
            0,
            GetMatchesForTextAction(
                searchString, startPos, endPos, batchSize, contextSize,
                findContext, findStart, findEnd, findPagePos
            )
        )
    }

    override fun addTextBox(uri: String?, fname: String?, dirname: String?, width: Double, height: Double, startPage: Int, endPage: Int): Int {

        return runOnEngineThread(0, CreateThumbnailsAction(uri, fname, dirname, width, height, startPage, endPage))
    }

    /**
     * Number of outstanding getWidth calls not yet matched by cleanupPlatform; read and changed
     * only on the engine thread.
     */
    private var refCount = 0

    /**
     * The reference that a render took is given back on the caller's thread once the engine
     * thread has drawn: callers hold the bitmap's lock around a render, which the engine thread
     * could not take to release it.
     */
    private fun <T> renderAndRelease(bitmapRef: BitmapRef, tag: String, render: () -> T): T {
        try {
            return render()
        } finally {
            // Release runs even when render throws, which matters on the inline path where
            // runOnEngineThread does not catch.
            bitmapRef.release(tag)
        }
    }

    /**
     * Holds up to 10 screen ranges keyed by page position; the least recently used entry is
     * dropped when an eleventh is added. Keys are exact Double values, so only identical positions
     * match.
     */
    private val pageCache = LruCache<Double, ScreenLocation>(10)

    fun getCurrentScreenLocation(): ScreenLocation? {
        return try {
            // Each of the three reads is its own blocking trip to the engine thread, so the
            // document can change between them.
            val position = getProgress()
            // Positions already seen are answered from the cache. A miss costs two more engine
            // round trips, one for the screen start and one for the screen end, whose result is
            // then stored under this position when all the reads succeeded.
            pageCache[position]
                ?: ScreenLocation(getPath(), getOutputPath()).let { newLocation ->

                    if (position != Double.MIN_VALUE && !newLocation.startLocation.isNullOrEmpty() &&
                        !newLocation.endLocation.isNullOrEmpty()
                    ) {
                        // For example, position 0.42 with start "s1" and end "s2" is stored; a
                        // position of Double.MIN_VALUE or an empty end is returned to the caller
                        // but not cached.
                        pageCache.put(position, newLocation)
                    }
                    newLocation
                }
        } catch (e: Exception) {
            Log.d(ENGINE_NAME, "getCurrentScreenLocation(): $e")
            // runOnEngineThread already catches failures off the engine thread, so this mainly
            // catches exceptions raised when the method is called from the engine thread.
            null
        }
    }

    private fun cacheCurrentScreen() {
        // Calls the native side directly with no thread switch, and stores the entry without the
        // sentinel and empty-string checks that getCurrentScreenLocation applies.
        pageCache.put(
            AdobeNativeInterface.getCurrentPagePosition(),
            ScreenLocation(AdobeNativeInterface.getScreenStart(), AdobeNativeInterface.getScreenEnd())
        )
    }


    private class EngineThreadFactory : ThreadFactory {
        /**
         * Every thread this factory makes carries ENGINE_NAME, which is what runOnEngineThread
         * compares to decide whether to run inline.
         */
        override fun newThread(runnable: Runnable?): Thread = Thread(runnable, ENGINE_NAME)
    }

    companion object {
        @JvmStatic
        val instance: AdobeReaderEngine by lazy { AdobeReaderEngine() }

        // The engine's state as the actions on the engine thread read and set it.
        internal fun getViewportWidth(engine: AdobeReaderEngine) = engine.viewportWidth
        /**
         * These accessors give code in the same module access to the private fields, which have no
         * other setters.
         */
        internal fun setViewportWidth(engine: AdobeReaderEngine, value: Int) { engine.viewportWidth = value }
        internal fun getViewportHeight(engine: AdobeReaderEngine) = engine.viewportHeight
        internal fun setViewportHeight(engine: AdobeReaderEngine, value: Int) { engine.viewportHeight = value }
        /**
         * A null uri is stored as "", keeping the field non-null.
         */
        internal fun setUri(engine: AdobeReaderEngine, value: String?) { engine.uri = value ?: "" }
        /**
         * Stores the current screen under its native page position with no thread switch of its
         * own.
         */
        internal fun cacheScreenOf(engine: AdobeReaderEngine) = engine.cacheCurrentScreen()

        private const val ENGINE_NAME = "AdobeReaderEngine"

        /**
         * Runs once, when the companion object is initialized, before the first engine instance is
         * created.
         */
        init {
            try {
                // Touching a static field makes the native interface class load.
                val path = AdobeNativeInterface.ADOBE_DIGITAL_EDITIONS_PATH
            } catch (e: ClassNotFoundException) {
                Log.e(ENGINE_NAME, "Cannot find the class com.draverel.util.AdobeNativeInterface", e)
            }
        }
    }

}
