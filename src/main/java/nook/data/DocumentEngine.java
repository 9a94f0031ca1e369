/*
 * Declares a document engine's abstract operations: opening, page rendering, search, text and
 * location queries, layout settings and platform teardown. Default methods map a second set of
 * reader-facing names onto these, so an implementation writes only the abstract members. Most
 * defaults forward to one abstract member unchanged, and many names share the same target, so
 * calls through different names reach the same engine call. The only shared state is
 * LICENSE_UPDATE_LOCK, which as an interface field is static and shared by every implementation
 * and thread.
 */
package nook.data;

import app.support.BitmapRef;

import com.draverel.util.AdobeNativeInterface;
import com.draverel.util.ErrorInterface;
import com.draverel.util.ThumbnailInterface;
import com.draverel.util.VideoInterface;

import reader.theme.ReaderThemeUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Some names have two forms, and Java picks the form by argument types. setPassword, setDpi,
 * setZoom, setScale, setViewport, getMetadata, getPageSize and openBook each have two forms that
 * reach different members.
 */
public interface DocumentEngine {
    boolean isAnnotating();

    double getDoubleSetting(String name);

    void clearState();

    boolean checkFlag(String value, String flag);

    boolean isReady();

    String getVersion();

    double[] getValues(String in, String out);

    void setViewport(boolean landscape, boolean twoPage, int width, int height);

    double getMetric(int id);

    double[] convertPoint(double x, double y);

    void setAntialias(boolean value);

    String[] getFontNames();

    void setVisible(boolean value);

    String formatText(String watermark, String[] styles);

    void setEnabled(boolean value);

    String getLocale();

    int hitTest(double x, double y);

    int addTextBox(String text, String align, String layer, double width, double height, int style, int prev);

    String getDocumentId();

    void setPageIndex(int value);

    String resolveLink(String link, String[] styles);

    String getMetadata();

    int getPageCount();

    int renderPage(int page, int zoom, int layer, int state, BitmapRef bitmap, int rotation);

    int searchText(String regex, String mode, String type, int a, int b, String[] links, String[] watermarks, String[] positions, int[] page);

    int getCurrentPage();

    void setZoom(int value);

    double[] getPageSize(int page);

    void setListener(ThumbnailInterface thumbNailTaskListener);

    boolean containsText(String haystack, String needle, String locale);

    String getPointInfo(double x, double y);

    int compareValues(String a, String b);

    int getLength(String value);

    void setCallback(ErrorInterface errorInterface);

    void setVideoInterface(VideoInterface callback);

    void applyStyle(String target, String[] metadata);

    String getSubstring(int start, int end);

    void setScale(double scale);

    void setRotation(double degrees);

    String getLastError();

    void setColor(double r, double g, double b);

    String buildQuery(String path, String[] metadata);

    String normalizeText(String value);

    void resetDocument();

    int drawPage(int page, int opacity, int layer, int state, BitmapRef bitmap);

    void flush();

    void open();

    void close();

    void loadDocument(String path);

    void clearAnnotations();

    void setLayer(int layer);

    String getAuthorName();

    void save();

    String getFileName();

    void setPage(int page);

    String formatNumber(double number);

    boolean matches(String left, String right);

    void setInverted(boolean inverted);

    int getFlags();

    double getProgress();

    int getWidth();

    boolean findNextMatch(String[] mode, String[] type, int[] matchedRegionIndex, int[] page);

    void setSize(int width, int height);

    boolean isOpen();

    void rebuild();

    boolean isValid(String text);

    void setBounds(double left, double top, double right, double bottom);

    void setFontSize(int size);

    void setQuality(int quality);

    int indexOf(String haystack, String needle, int start);

    String getDescription();

    String getPath();

    int countMatches(String haystack, String needle, int mode);

    double[] getBounds(double x, double y, double width, double height);

    void dispose();

    String joinStrings(String separator, String value);

    String getCurrentText();

    boolean isEmpty(String value);

    void setOpacity(double opacity);

    int getRotation();

    void setName(String name);

    int getHash(String value);

    void setRenderHandler(BitmapRef bitmapRef);

    void setLanguage(String language);

    void setPassword(String value);

    String translate(String rules, String[] patterns);

    void setDpi(double dpi);

    int compareStrings(String a, String b);

    double[] measureText(String value);

    String getNameAt(int index);

    int getOffset(String key, String step);

    void setAlpha(int alpha);

    int insertText(String key, String a, String b, double x, int y, int z);

    int mergeLists(String[] a, String[] b);

    String getOutputPath();

    double[] getTransform();

    boolean isDirty();

    AdobeNativeInterface.TextBox[] getTextBoxes(String path, String len);

    int findIndex(String key, String padhex, String padint);

    String getTextAt(int index);

    String nextSentence(String location, String[] range);

    void handleUri(String uri);

    void setLandscapeTwoPage(boolean twoPage, boolean landscape, int width, int height);

    void setCustomStyleSheet(String css);

    /** Deletes a video's poster image that the engine extracted. */
    void deleteFile(String path);

    /** Undoes one initialize(); the platform is torn down when the last user has released it. */
    void cleanupPlatform();

    // The reader calls the members above by these names.

    default int initialize() { return getWidth(); }

    /**
     * initialize, initializeEngine, finishSetup, the account initializer below and the second step
     * of the activation reset all call getWidth. A getWidth call through any of these names
     * therefore counts as one start-up for cleanupPlatform, and only the first two pass its int
     * back.
     */
    default int initializeEngine() { return getWidth(); }

    /**
     * releaseResources, shutdown, release and the first step of the activation reset all make the
     * same cleanupPlatform call, so each one counts as one release.
     */
    default void releaseResources() { cleanupPlatform(); }

    default void shutdown() { cleanupPlatform(); }

    /**
     * Passes both strings to checkFlag in the order given and returns its answer.
     */
    default boolean activateAdeAccount(String adobeId, String password) { return checkFlag(adobeId, password); }

    default int authenticate(String userName, String creditCard) { return getOffset(userName, creditCard); }

    /**
     * Does not call the abstract one-argument setPassword; like authenticate, it forwards both
     * strings to getOffset.
     */
    default int setPassword(String passwordHash, String id) { return getOffset(passwordHash, id); }

    /**
     * This method and the next two return mergeLists on the same two arrays. The arrays are the
     * caller's own objects, so anything the engine writes into them is visible to the caller.
     */
    default int getAdeAccounts(String[] names, String[] ids) { return mergeLists(names, ids); }

    default int getAdobeIds(String[] names, String[] ids) { return mergeLists(names, ids); }

    default int getUsers(String[] names, String[] ids) { return mergeLists(names, ids); }

    default String getAdeErrorMessage() { return getDescription(); }

    default boolean fulfill(String id, String acsmPath) { return matches(id, acsmPath); }

    default String getFulfilledPath() { return getLocale(); }

    default boolean updateLoan(String user, String operator, String resource) { return containsText(user, operator, resource); }

    /**
     * Call this between beginLicenseUpdate and endLicenseUpdate whenever it must not interleave
     * with another thread's licence update.
     */
    default int setLicense(String path, String mime, String license) { return findIndex(path, mime, license); }

    /** Held from beginLicenseUpdate to endLicenseUpdate, so that two licence updates don't interleave. */
    ReentrantLock LICENSE_UPDATE_LOCK = new ReentrantLock();

    /** Starts a licence set and its hash retry; the engine takes no other licence update until endLicenseUpdate. */
    default void beginLicenseUpdate() { LICENSE_UPDATE_LOCK.lock(); }

    /**
     * The lock is static and shared by every implementation. ReentrantLock.unlock throws
     * IllegalMonitorStateException on a thread that doesn't hold the lock, so call this once per
     * beginLicenseUpdate, on the same thread, ideally from a finally block. Nested begins on one
     * thread need just as many ends before another thread can get in.
     */
    default void endLicenseUpdate() { LICENSE_UPDATE_LOCK.unlock(); }

    /**
     * setHash and unlock both return getHash of the same string.
     */
    default int setHash(String hash) { return getHash(hash); }

    default int unlock(String hash) { return getHash(hash); }

    default String getUserPassHash() { return getFileName(); }

    /**
     * The one-argument openBook and openDocument both return getLength, while the two-argument
     * openBook below returns compareStrings instead.
     */
    default int openBook(String path) { return getLength(path); }

    default int openDocument(String path) { return getLength(path); }

    default int openBook(String path, String epibPath) { return compareStrings(path, epibPath); }

    /**
     * Each of the three close names calls getPageCount and drops its int result.
     */
    default void closeBook() { getPageCount(); }

    default void closeDocument() { getPageCount(); }

    default void unloadDocument() { getPageCount(); }

    default String getLastOpenedUri() { return getCurrentText(); }

    default String getMetadataValue(String key) { return normalizeText(key); }

    /**
     * This one-argument getMetadata overloads the abstract no-argument getMetadata, which
     * getSelectedWord uses. Both this method and getMetadataValue return normalizeText(key).
     */
    default String getMetadata(String key) { return normalizeText(key); }

    default String[] getChapterTitles() { return getFontNames(); }

    default void goToChapter(int index) { setLayer(index); }

    /**
     * nextPage runs the same isDirty call as isAtEnd and isBeforeEnd. previousPage runs the same
     * isAnnotating call as isAtStart and resetPosition. Whatever effect one of these names has,
     * the others sharing its target have too.
     */
    default boolean nextPage() { return isDirty(); }

    default boolean previousPage() { return isAnnotating(); }

    /**
     * setCurrentLocation, setLocation and setLastLocation all call isEmpty on the location, and
     * setLastLocation drops the boolean.
     */
    default boolean setCurrentLocation(String location) { return isEmpty(location); }

    default boolean setLocation(String location) { return isEmpty(location); }

    /**
     * getCurrentLocation, getLocation, getCurrentCfi, getPayload, getCurrentPageId and
     * getLinkTarget all return getLastError, so between engine calls they give the same string.
     */
    default String getCurrentLocation() { return getLastError(); }

    default String getLocation() { return getLastError(); }

    default String getCurrentCfi() { return getLastError(); }

    /**
     * These four, plus getAnnotationText, getPdfLocation and getFontSizeLevel, all return getPath.
     */
    default String getPageStartLocation() { return getPath(); }

    default String getScreenStartLocation() { return getPath(); }

    default String getFirstVisibleLocation() { return getPath(); }

    default String getPageStartPosition() { return getPath(); }

    /**
     * These five and getLastLocation all return getOutputPath.
     */
    default String getPageEndLocation() { return getOutputPath(); }

    default String getScreenEndLocation() { return getOutputPath(); }

    default String getLastVisibleLocation() { return getOutputPath(); }

    default String getEndLocation() { return getOutputPath(); }

    default String getPageEndPosition() { return getOutputPath(); }

    /**
     * These five and computeScale all return getDoubleSetting for the location string.
     */
    default double getLocationPosition(String location) { return getDoubleSetting(location); }

    default double getPageForLocation(String location) { return getDoubleSetting(location); }

    default double getPageNumber(String location) { return getDoubleSetting(location); }

    default double positionToValue(String location) { return getDoubleSetting(location); }

    default double getLocationIndex(String location) { return getDoubleSetting(location); }

    default double getPageIndex() { return getProgress(); }

    default double getCurrentPageNumber() { return getProgress(); }

    /**
     * The int page widens to double for formatNumber, so page 7 is passed as 7.0.
     */
    default String getLocationForPage(int page) { return formatNumber(page); }

    /**
     * getPageLabel and getPageIdAtOffset both return getNameAt for the same int.
     */
    default String getPageLabel(int page) { return getNameAt(page); }

    default boolean isLocationInRange(String location) { return isValid(location); }

    default int compareLocations(String first, String second) { return compareValues(first, second); }

    default int comparePositions(String first, String second) { return compareValues(first, second); }

    default boolean isTwoPage() { return isReady(); }

    default boolean isTwoPageSpread() { return isReady(); }

    /**
     * These five pass the location and the same range array on to translate, buildQuery,
     * nextSentence, formatText and applyStyle respectively. Because the array is passed through,
     * writes into it reach the caller.
     */
    default String getNextWord(String location, String[] range) { return translate(location, range); }

    default String getPrevWord(String location, String[] range) { return buildQuery(location, range); }

    default String getNextSentence(String location, String[] range) { return nextSentence(location, range); }

    default String getPrevSentence(String location, String[] range) { return formatText(location, range); }

    default void findSynthesisRange(String location, String[] range) { applyStyle(location, range); }

    /**
     * getText and getTextBetween both call joinStrings, with start in the separator position and
     * end as the value.
     */
    default String getText(String start, String end) { return joinStrings(start, end); }

    default String getTextBetween(String start, String end) { return joinStrings(start, end); }

    default String getSelectedWord() { return getMetadata(); }

    default String getLinkAt(int x, int y) { return getSubstring(x, y); }

    default int getCursorType() { return getRotation(); }

    default int findAnnotationIndex(double x, double y) { return hitTest(x, y); }

    default int addHighlight(String start, String end, int color) { return indexOf(start, end, color); }

    default int addSearchHighlight(String start, String end, int color) { return countMatches(start, end, color); }

    default void removeHighlight(int index) { setFontSize(index); }

    default void removeSearchHighlight(int index) { setFontSize(index); }

    default double[] getHighlightRects(String start, String end) { return getValues(start, end); }

    default double[] getHighlightRegion(String start, String end) { return getValues(start, end); }

    /**
     * Forwards all nine arguments in order to searchText and returns its int. The four arrays are
     * the caller's own objects, so whatever the engine writes into them is what the caller sees.
     */
    default int findText(String query, String start, String end, int batchSize, int contextSize,
            String[] contexts, String[] starts, String[] ends, int[] pagePositions) {
        return searchText(query, start, end, batchSize, contextSize, contexts, starts, ends, pagePositions);
    }

    /**
     * resetSearch maps onto open, while stopSearch and abortSearch make the same flush call.
     */
    default void resetSearch() { open(); }

    default void stopSearch() { flush(); }

    default void abortSearch() { flush(); }

    default void dumpImage() { rebuild(); }

    /**
     * rebuild runs before resetDocument. dumpImage runs only the rebuild half, and clearCache runs
     * both through this method.
     */
    default void dumpMediaFiles() { rebuild(); resetDocument(); }

    default double[] getNaturalPageSize() { return getTransform(); }

    /**
     * The no-argument getPageSize overloads the abstract getPageSize(int), which getRegionBoxes
     * uses. This form and getNaturalPageSize both return getTransform.
     */
    default double[] getPageSize() { return getTransform(); }

    default void renderToBitmap(BitmapRef bitmapRef) { setRenderHandler(bitmapRef); }

    /**
     * Passes its four ints and the bitmap in order to drawPage and returns its int.
     */
    default int renderScaledRegion(int left, int top, int right, int bottom, BitmapRef bitmapRef) {
        return drawPage(left, top, right, bottom, bitmapRef);
    }

    /**
     * The arguments go in order to addTextBox. width and height widen from int to double, so a
     * width of 120 arrives as 120.0.
     */
    default int createThumbnails(String path, String folder, String prefix, int width, int height, int startPage, int endPage) {
        return addTextBox(path, folder, prefix, width, height, startPage, endPage);
    }

    default void setThumbnailListener(ThumbnailInterface listener) { setListener(listener); }

    /**
     * setPageSize and the two-int setViewport both call setSize; the four-argument setViewport is
     * the abstract one.
     */
    default void setPageSize(int width, int height) { setSize(width, height); }

    default void setMargins(double top, double right, double bottom, double left) { setBounds(top, right, bottom, left); }

    /**
     * The three-double setScale and setZoom both call setColor with their arguments in order. The
     * one-argument setScale(double) and setZoom(int) stay abstract.
     */
    default void setScale(double scale, double width, double height) { setColor(scale, width, height); }

    default void setZoom(double zoom, double width, double height) { setColor(zoom, width, height); }

    default void setPublisherDefault(boolean usePublisherSettings) { setVisible(usePublisherSettings); }

    default void setSpacingMultiplier(double lineHeight) { setRotation(lineHeight); }

    default void setFontFamily(String family) { loadDocument(family); }

    default void setFontFace(String family) { loadDocument(family); }

    default void setCustomCss(String css) { setCustomStyleSheet(css); }

    default void setForceColorOff(boolean monochrome) { setInverted(monochrome); }

    default void setForceColor(boolean monochrome) { setInverted(monochrome); }

    /** The book reader's setup: load() loads the engine's library, finishSetup() initializes the platform once more, which release() undoes. */
    default void load() { clearState(); }

    default void finishSetup() { getWidth(); }

    default void release() { cleanupPlatform(); }

    /** The reader that hears the engine's errors. */
    default void attach(ErrorInterface host) { setCallback(host); }

    default void initAdeAccounts() { getWidth(); }

    /** Tears the platform down and brings it up again, so the activation that follows starts afresh. */
    default void resetAdobeActivation() {
        cleanupPlatform();
        // Start-up must follow the teardown. In the other order, the new start-up would be counted
        // and then undone at once.
        getWidth();
    }

    /**
     * The argument type picks the form: setDpi(300) matches this int form and reaches
     * setPageIndex, while setDpi(300.0) reaches the abstract setDpi(double).
     */
    default void setDpi(int dpi) { setPageIndex(dpi); }

    default void setNavigationMode(int level) { setZoom(level); }

    default void setViewport(int width, int height) { setSize(width, height); }

    /**
     * The arguments keep their order into setLandscapeTwoPage, with twoPage first and landscape
     * second.
     */
    default void updateLayout(boolean twoPage, boolean landscape, int width, int height) {
        setLandscapeTwoPage(twoPage, landscape, width, height);
    }

    default void setCustomCssEnabled(boolean newspaper) { setEnabled(newspaper); }

    default void setScaled(boolean forceOneColumn) { setAntialias(forceOneColumn); }

    default void setDefaultSpacing(boolean forceOneColumn) { setAntialias(forceOneColumn); }

    /**
     * The theme id is first mapped by ReaderThemeUtils.getThemeColor, and setPage receives that
     * result rather than the id.
     */
    default void setBackgroundColorIndex(int themeId) { setPage(ReaderThemeUtils.getThemeColor(themeId)); }

    default String getPayload() { return getLastError(); }

    default String getCurrentPageId() { return getLastError(); }

    default String getLinkTarget() { return getLastError(); }

    default String getAnnotationText() { return getPath(); }

    default String getPdfLocation() { return getPath(); }

    default String getFontSizeLevel() { return getPath(); }

    default double computeScale(String location) { return getDoubleSetting(location); }

    default String getLastLocation() { return getOutputPath(); }

    default void setLastLocation(String location) { isEmpty(location); }

    /**
     * The int page widens for setOpacity, so page 12 is passed as 12.0.
     */
    default void setCurrentPage(int page) { setOpacity(page); }

    default String getPageIdAtOffset(int offset) { return getNameAt(offset); }

    default String getEpdxFilePath() { return getCurrentText(); }

    // Each moves the engine a page and tells whether it moved, so callers probe an edge of the
    // book and step back.
    default boolean isAtStart() { return isAnnotating(); }

    default boolean isAtEnd() { return isDirty(); }

    default boolean isBeforeEnd() { return isDirty(); }

    default void resetPosition() { isAnnotating(); }

    /**
     * getWordBoxes forwards the point to convertPoint, and getRegionBoxes forwards the index to
     * the abstract getPageSize(int).
     */
    default double[] getWordBoxes(double x, double y) { return convertPoint(x, y); }

    default double[] getRegionBoxes(int index) { return getPageSize(index); }

    default void onSearchComplete() { save(); }

    /** The embedded files the engine extracted into its folder are written again. */
    default void clearCache() { dumpMediaFiles(); }

    /**
     * Nothing to give back: each render call takes its own reference on the bitmap and releases it
     * before it returns, so the engine holds none once the caller can recycle it.
     */
    default void releaseBitmapRef(BitmapRef bitmapRef) { }

    default void refresh() { clearAnnotations(); }

    default void reset() { dispose(); }
}
