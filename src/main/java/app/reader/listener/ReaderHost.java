package app.reader.listener;

import android.view.View;

import java.util.Comparator;

import reader.annotation.Annotation2;
import app.entitlements.ProfileManager;
import reader.theme.DebugFlags;

/**
 * Contract between the reader screen and code that queries or drives it. It covers navigation,
 * selection, progress, chrome and the reading lifecycle.
 */
public interface ReaderHost {
    /**
     * Only the two EPUB variants are told apart here. getBookType returns where the book came
     * from, a DebugFlags.BookType.
     */
    enum BookFormat{
        EPUB, EPUB3
    }
    /**
     * The return type is a boxed Integer, so assigning it to an int would throw on a null result.
     */
    Integer getLastPageIndex();

    public int getChapterCount();

    void closeDrawer();

    boolean handlePermissionResult(String[] permissions, String[] requestedPermissions, int[] grantResults, int[] requestCodes);

    boolean isFinishing();

    void addAnnotation(Annotation2 annotation);

    void clearBookmarks();

    void showDialog(String message, String extra, boolean cancelable);

    void hideToolbar();

    void showToolbar();

    void finishReading();

    int getChapterIndex(String spineId);

    Integer getCurrentPageNumber();

    String getCurrentHref();

    String getFilePath();

    BookFormat getBookFormat();

    void redraw();

    int getPageCount();

    void saveState();

    void setFullscreen(boolean fullscreen);

    boolean hasFeature(String featureName);

    boolean isSearching();

    boolean isInteractive();

    /**
     * The meaning of the mode value is left to the implementation.
     */
    void setUiMode(int uiMode);

    void showOverlayView(int index, View child);

    boolean hasSelection();

    String getSelectedText();

    void jumpTo(String href, int page);

    String getTOCTitle(String chapterId);

    int findOffset(String href, String word, int offset);

    boolean isTwoPageMode();

    int queryIndex(String href, String word, int offset);

    String getBookTitle();

    DebugFlags.BookType getBookType();

    Comparator<Annotation2> getAnnotationComparator();

    double getProgressFor(String chapterId);

    boolean isBookLoaded();

    double getProgress();

    void setScrollEnabled(boolean enabled);

    void startReading();

    void stopReading();

    void recycleViews();

    boolean isPaused();

    void refreshLayout();

    ProfileManager.ProfileInfo getProfileInfo();

    void closeReader();

    void resetZoom();

    String getAuthor();

    boolean isReady();

    int indexOfChapter(String href);

    void setNightMode(boolean nightMode);

    void setStatusMessage(String message);

    void setLoading(boolean loading);

    void setTitle(String title);

    void setChromeVisible(boolean visible);

    boolean hasPendingSave();

    void pauseReading();


    void setKeepScreenOn(boolean b);

    boolean hasMarkRead();

    boolean isBookOpen();

    String getEan();

    String getProductId();

    /** The book's file version, which annotations and reading points are validated against. */
    int getFileVersion();

    String getCurrentLocation();

    Integer getCurrentPage();

    String getCurrentTitle();

    String getDocumentId();

    String getLastOpenedProductId();

    /** Where an offset lies in the book, for ordering; offsets are the engine's location strings. */
    double getOffsetPosition(String offset);

    int getPageNumberForOffset(String offset);

    int getPageForAnchor(String anchor);

    int getPageForLocation(String location);

    int getStoredPageCount();

    int getTotalPageCount();

    boolean hasPageCount();

    boolean hasPageNumberChanged();

    /** The location that the page event listeners are told of. */
    String getPageEventState();

    boolean isRmsdkOffset(String offset);

    String toRmsdkOffset(String offset);

    void goToLocation(String location);

    void goToPage(int page, View source);

    void navigateToPage(int page, View source);

    void reportInvalidLocation(String location);

    void applyUpgrade();

    boolean isSyncSuppressed();

    boolean isReaderVisible();

    boolean isLrpDisabled();

    boolean shouldShowNarrator();

    void showContents(boolean visible);

    void setGotoPageVisible(boolean visible);

    void onCustomKeyPressed(boolean pressed);

    void redownloadBook();

    void refresh2();

    void reformat();

    void redrawPage();

    void setUgcChanged(boolean changed);

    void setAnnotationsEnabled(boolean enabled);

    void setBookmarksEnabled(boolean enabled);

    void setAnnotationBusy(boolean busy);

    void addHighlight(String start, String end, int colorId);

    void changeHighlightColor(String start, String end, int colorId);

    void updateHighlight(Annotation2 annotation);

    void highlightAll(String[] starts, String[] ends, int[] colors, int[] positions);

    void clearHighlights();

    /** Removes the engine's highlight of that index from the page. */
    void removeHighlight(int index);

    void refreshHighlights();

    void onHighlightsApplied(String ean, String offset, boolean reformatted);

    void onAnnotationsChanged();

    /** The book's annotations are set as it opens: its highlights are applied, or marked done when they are off. */
    void onSetAnnotation();

    void onAnnotationUpdated();

    void onAnnotationsCleared();

    void onBookmarksCleared();

    void onNoteAdded();

    void onNoteCleared();

    void onLookupWordsLoaded();

    /** The tip bubble of the reader has been seen. */
    void onEpubTipShown();

    /** The open EPUB 3 book's default package, which its bookmarks are validated against; null for other books. */
    Object getEpub3Info();

    /** Opens the dictionary's full definition of a word, looked up on the given page. */
    void openDictionaryLookup(String word, int page);
}
