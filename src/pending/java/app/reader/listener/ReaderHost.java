package app.reader.listener;

import android.view.View;

import java.util.Comparator;

import book.BookInfo;
import reader.annotation.Annotation2;
import app.entitlements.ProfileManager;
import reader.theme.DebugFlags;

/**
 * Contract between the reader screen and code that queries or drives it. It covers navigation,
 * selection, progress, chrome and the reading lifecycle.
 */
public interface ReaderHost {
    /**
     * Only the two EPUB variants are told apart here. getBookType returns a separate
     * BookInfo.BookType.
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

    BookInfo.BookType getBookType();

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
}
