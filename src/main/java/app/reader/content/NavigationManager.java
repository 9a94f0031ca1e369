package app.reader.content;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.util.BitWrapper;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.reader.util.PageBitmapLoader;
import com.bn.nook.util.CrashTracker;
import com.lorvoro.lib.epdcommon.EpdUtils;
import reader.theme.DebugFlags;
import reader.media.MediaPageList;
import reader.media.PageOverlay;
import reader.media.VideoItem;
import reader.content.AnnotationView;
import reader.content.PageVideos;
import app.reader.ReadingProgress;
import reader.annotation.Annotation2;
import reader.annotation.UgcTasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class NavigationManager extends ReaderController {

    private static final String TAG = "NavigationManager";

    /**
     * Both events are obtained once when the class loads and are shared by every instance.
     */
    public static MotionEvent fakeDownEvent = MotionEvent.obtain(
            555555L, 55555L, MotionEvent.ACTION_DOWN, 1360, 500,
            0);

    public static MotionEvent fakeUpEvent = MotionEvent.obtain(
            555555L, 55555L, MotionEvent.ACTION_UP, 0, 100,
            0);

    protected int currentPage;

    protected int pageCount;

    protected int pageStart;

    protected int pageEnd;

    protected int cachedPage;

    protected BitWrapper currentBitmap;
    protected MediaPageList currentPageCache;
    public final SparseArray bitmapCache = new SparseArray();
    public final SparseArray bitmapLoading = new SparseArray();
    protected boolean cacheEnabled = true;
    protected boolean loadingActive = true;
    protected int pendingPosition = 0;
    protected Thread loadingThread;
    protected int minCacheRange = 1;
    /**
     * Start at values no real page takes, so isScrolling and isTextSelected stay false until
     * nextPage or previousPage records a page.
     */
    protected int maxReachedPosition = Integer.MAX_VALUE;
    protected int minReachedPosition = Integer.MIN_VALUE;
    private ReaderActivity readerActivity;
    private PageBitmapLoader pageState;

    public NavigationManager(ReaderActivity activity) {
        readerActivity = activity;
        pageState = new PageBitmapLoader();
    }

    private final void queueFetch(BitWrapper entry) {
        // Type 1 is the value getPageLabel reports as the current page. A rendered entry is always
        // stored with this type, whatever type it arrived with.
        entry.setType(1);
        storeInCache(entry);
    }

    /**
     * Moves a finished page from the loading map into the cache and evicts cache entries outside a
     * window centred on the current position. The loading lock is released before the cache lock
     * is taken, so the two locks are never held together here.
     */
    private final void storeInCache(BitWrapper entry) {
        if (entry != null) {
            Log.d(TAG, "fetchPagePostAddToQueuePostStore: before synchronized mBitmapLoading");
            synchronized (bitmapLoading) {
                bitmapLoading.remove(entry.getPage());
            }

            Log.d(TAG, "fetchPagePostAddToQueuePostStore: after synchronized mBitmapLoading");
            Log.d(TAG, "fetchPagePostAddToQueuePostStore: before synchronized mBitmapCache");
            ArrayList stale = new ArrayList();
            synchronized (bitmapCache) {
                BitWrapper oldBmp = (BitWrapper) bitmapCache.get(entry.getPage());
                // An entry already stored under this page is handed back to the page state before
                // it is overwritten, so the old bitmap is not just dropped.
                if (oldBmp != null)
                    try {
                        oldBmp.applyTo(getPageState());
                    } catch (Exception e) {
                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "fetchPagePostAddToQueuePostStore", e);
                        } else {
                            Log.e(TAG, "fetchPagePostAddToQueuePostStore: " + e.getMessage());
                        }
                    }
                bitmapCache.put(entry.getPage(), entry);
                // Stale keys are collected first and removed in a second pass. Removing them
                // inside the index loop would shift later indices and skip entries.
                // getPagePosition ignores its argument and returns currentPage, so the window
                // follows the current page rather than the stored entry.
                int screenPosition = getPagePosition(entry);
                for (int i = 0; i < bitmapCache.size(); i++) {
                    int key = bitmapCache.keyAt(i);
                    // The window is getCacheSize() / 2 pages on each side of the position, with
                    // integer division. With the default size of 9 and position 10, keys 6 to 14
                    // are kept, which is 9 entries. With a size of 8 the half is still 4, so 9
                    // keys survive.
                    if (key < (screenPosition - getCacheSize() / 2)
                            || key > (screenPosition + getCacheSize() / 2)) {
                        stale.add(Integer.valueOf(key));
                    }
                }
                for (int i = 0; i < stale.size(); i++) {
                    Integer oldPage  = (Integer) stale.get(i);
                    BitWrapper staleBmp = (BitWrapper) bitmapCache.get(oldPage.intValue());
                    if (staleBmp != null)
                        try {
                            staleBmp.applyTo(getPageState());
                        } catch (Exception e) {
                            if (DebugFlags.DEBUG) {
                                Log.d(TAG, "fetchPagePostAddToQueuePostStore", e);
                            } else {
                                Log.e(TAG, "fetchPagePostAddToQueuePostStore: " + e.getMessage());
                            }
                        }
                    bitmapCache.remove(oldPage.intValue());
                }
                Log.d(TAG, "fetchPagePostAddToQueuePostStore notify mBitmapCache");
                // Wakes any thread waiting on the cache monitor for a new page. notify() must be
                // called while the monitor is held, or it throws IllegalMonitorStateException.
                bitmapCache.notify();
            }
            Log.d(TAG, "fetchPagePostAddToQueuePostStore: after synchronized mBitmapCache");
            synchronized (bitmapLoading) {
                for (int i = 0; i < stale.size(); i++) {
                    bitmapLoading.remove(((Integer) stale.get(i)).intValue());
                }
            }
            stale.clear();
        }
    }

    /**
     * Special case handling on EPD devices.
     * 
     * @return true if the device should allow navigation control
     */
    private boolean canNavigate() {
        // Navigation is allowed on every non-EPD device. On EPD devices it depends on
        // EpdUtils.allowsNavigation().
        if (EpdUtils.isEnabled()) {
            if (EpdUtils.allowsNavigation()) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final void toggleToolbar() {
        // Every video on the current page is paused, and that page is remembered in
        // currentPageCache. When the page or its video list is null, nothing changes.
        MediaPageList page1 = getCurrentPageItem();
        if (page1 == null) {
            return;
        }
        Vector videos = page1.getVideos();
        if (videos == null) {
            return;
        }
        currentPageCache = page1;
        Iterator iterator = videos.iterator();
        while (iterator.hasNext()) {
            VideoItem reader = (VideoItem) iterator.next();
            if (reader.getReaderVideo() != null) {
                reader.getReaderVideo().pause();
            }
        }
    }

    /**
     * Drops the reference to the reader activity.
     */
    @Override
    public void hideStatusBar() {
        // After this, fetchPage treats the book as closed and getVideoFactory returns null.
        readerActivity = null;
    }

    @Override
    public final void goToPosition(int pageNumber) {
        getPageState().releaseVideoPage(pageNumber);
    }

    @Override
    public final void scrollToPosition(int value) {
        pendingPosition = value;
    }

    @Override
    public final void nextPage() {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "setMaxReached: " + currentPage);
        }
        // Records the current page as the furthest reached. isScrolling then holds while the
        // reader stays on that page.
        maxReachedPosition = currentPage;
    }

    @Override
    public final void previousPage() {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "setMinReached: " + currentPage);
        }
        // Records the current page as the lowest reached. isTextSelected then holds while the
        // reader stays on that page.
        minReachedPosition = currentPage;
    }

    @Override
    public final void showSearch() {
        // Runs only for an open PDF whose activity is not finishing. getPdfSize fills c with the
        // size and returns the scale saved with it.
        ReaderActivity activity = getReaderActivity();
        if (ReadingProgress.getInstance().isPdf() && activity != null && (activity.isBookOpen()))
            if (!activity.isFinishing()) {
                PointF c = new PointF();
                float scale = getPageState().getPdfSize(c);
                if (DebugFlags.DEBUG)
                    Log.d(TAG, "setScale: " + c.x + "x" + c.y + ", ratio = " + scale);
                ReaderActivity.getSettings().setScale(scale, c.x, c.y);
            }
    }

    /**
     * Clean up of the book cache and notifications.
     */
    public final void unInitCache() {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "unInitCache");
        }
        CrashTracker.leaveBreadcrumb("Reader unInitCache before mBitmapCache lock");
        Log.d(TAG, "unInitCache: before synchronized mBitmapCache");
        // Tear-down order: the cache is emptied and its waiters are woken first, then the loading
        // map is emptied and loading stops. The book is closed and the page state is reset only
        // after both. The breadcrumbs show in crash reports which of these steps was reached.
        synchronized (bitmapCache) {
            for (int i = 0; i < bitmapCache.size(); i++) {
                BitWrapper bmp = (BitWrapper) bitmapCache.get(bitmapCache.keyAt(i));
                if (bmp != null) {
                    // Each entry is reset inside its own try block, so one failing entry does not
                    // stop the rest from being released.
                    try {
                        bmp.reset();
                    } catch (Exception e) {
                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "unInitCache", e);
                        } else {
                            Log.w(TAG, "unInitCache: recycle cache: " + e.getMessage());
                        }
                    }
                }
            }
            bitmapCache.clear();
            Log.d(TAG, "unInitCache notify mBitmapCache");
            bitmapCache.notify();
        }
        Log.d(TAG, "unInitCache: after synchronized mBitmapCache");

        CrashTracker.leaveBreadcrumb("Reader unInitCache after mBitmapCache lock");
        Log.d(TAG, "unInitCache: before synchronized mBitmapLoading");
        synchronized (bitmapLoading) {
            for (int i = 0; i < bitmapLoading.size(); i++) {
                BitWrapper bmp = (BitWrapper) bitmapLoading.get(bitmapLoading.keyAt(i));
                if (bmp != null) {
                    try {
                        bmp.reset();
                    } catch (Exception e) {
                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "unInitCache", e);
                        } else {
                            Log.w(TAG, "unInitCache: recycle loading cache: " + e.getMessage());
                        }
                    }
                }
            }
            // Loading is switched off and the thread reference is dropped under the loading lock.
            // A waiter woken by the notify below therefore sees loadingActive as false.
            loadingActive = false;
            bitmapLoading.clear();
            bitmapLoading.notify();
            loadingThread = null;
        }
        Log.d(TAG, "unInitCache: after synchronized mBitmapLoading");

        CrashTracker.leaveBreadcrumb("Reader unInitCache after mBitmapLoading lock");
        closeBook();
        CrashTracker.leaveBreadcrumb("Reader unInitCache after resetViews");
        getPageState().resetAsync();
    }

    /**
     * Cleans out BitWrapper cache.
     */
    public final void clearCacheStorage() {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "clearCacheStorage");
        }
        Log.d(TAG, "clearCacheStorage: before synchronized mBitmapCache");
        // Unlike unInitCache, entries are handed back to the page state instead of reset. Loading
        // stays active, and the book stays open.
        synchronized (bitmapCache) {
            for (int i = 0; i < bitmapCache.size(); i++) {
                BitWrapper bmp = (BitWrapper) bitmapCache.get(bitmapCache.keyAt(i));
                if (bmp != null)
                    try {
                        bmp.applyTo(getPageState());
                    } catch (Exception e) {
                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "clearCacheStorage", e);
                        } else {
                            Log.e(TAG, "clearCacheStorage: " + e.getMessage());
                        }
                    }
            }
            bitmapCache.clear();
            Log.d(TAG, "clearCacheStorage notify mBitmapCache");
            bitmapCache.notify();
        }
        Log.d(TAG, "clearCacheStorage: after synchronized mBitmapCache");
        Log.d(TAG, "clearCacheStorage: before synchronized mBitmapLoading");
        synchronized (bitmapLoading) {
            for (int i = 0; i < bitmapLoading.size(); i++) {
                BitWrapper bmp = (BitWrapper) bitmapLoading.get(bitmapLoading.keyAt(i));
                if (bmp != null)
                    try {
                        bmp.applyTo(getPageState());
                    } catch (Exception e) {
                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "clearCacheStorage", e);
                        } else {
                            Log.e(TAG, "clearCacheStorage: " + e.getMessage());
                        }
                    }
            }
            bitmapLoading.clear();
            bitmapLoading.notify();
        }
        Log.d(TAG, "clearCacheStorage: after synchronized mBitmapLoading");
    }

    /**
     * Given a Video object, create a new ReaderVideo from it.
     * 
     * @param video
     *            - VideoItem the Video object.
     * 
     * @return ReaderVideo - PageOverlay
     */
    public final PageOverlay createReaderVideo(VideoItem video) {
        Log.d(TAG, "createReaderVideo");

        // Abort if the video has no source
        if (TextUtils.isEmpty(video.getPath()) && TextUtils.isEmpty(video.getUrl())) {
            Log.w(TAG, "createReaderVideo: Invalid EpubVideoInterface, return null!");
            return null;
        }

        boolean useMediaPlayer = false;
        // Flag bit 0x20 selects the media player and bit 4 skips the seek. Other bits are ignored
        // here.
        if ((video.getFlags() & 0x20) == 0x20)
            useMediaPlayer = true;

        boolean skipSeek = false;
        if ((video.getFlags() & 4) == 4)
            skipSeek = true;

        ReaderMainView factory = getVideoFactory();
        if (factory == null) {
            return null;
        }
        PageOverlay reader = factory.createReaderVideoView(
                readerActivity, video, false, useMediaPlayer, skipSeek);

        // Check if video's current position needs to be restored
        if (pendingPosition > 0) {
            reader.setCurrentPosition(pendingPosition);
            pendingPosition = 0;
        }

        video.setReaderVideo(reader);

        return reader;
    }

    /**
     * fetches a page from file.
     * 
     * @param entry
     *            - BitWrapper - The PageInstance for the page you want.
     */
    public final void fetchPage(BitWrapper entry) {
        // The field is copied once because hideStatusBar can set it to null. A null activity
        // counts as a closed book.
        ReaderActivity activity = readerActivity;
        boolean isOP = activity != null && activity.isBookOpen();
        boolean debug = DebugFlags.DEBUG;
        if (debug) {
            Log.d(TAG, "fetchPage: isBookOpen? " + isOP + ", bmpH = {" + entry + "}");
        }
        // Type 2 is shown as the next page and type 0 as the previous page. Any other type is
        // rendered directly, and every rendered entry is then stored in the cache.
        if (isOP) {
            if (entry.getType() == 2) {
                getPageState().showNextPage(entry);
            } else if (entry.getType() == 0) {
                getPageState().showPreviousPage(entry);
            } else {
                getPageState().renderPage(entry);
            }
            queueFetch(entry);
        } else {
            // When the book is closed the entry is neither rendered nor stored. The cache monitor
            // is still notified so a thread waiting for this page does not block forever.
            Log.d(TAG, "fetchPage: before synchronized mBitmapCache");
            synchronized (bitmapCache) {
                Log.d(TAG, "fetchPage notify mBitmapCache");
                bitmapCache.notify();
            }
            Log.d(TAG, "fetchPage: after synchronized mBitmapCache");
        }
        if (debug)
            Log.d(TAG, "fetchPage: LEAVE");
    }

    @Override
    public final ArrayList<AnnotationView> getPageList() {
        ArrayList<AnnotationView> icons = new ArrayList<>();
        ReaderActivity activity = getReaderActivity();
        UgcTasks tracker = activity == null ? null : activity.getLookupWordsManager();
        if (tracker == null) {
            return icons;
        }
        if (!tracker.isReady()) {
            return icons;
        }
        Log.d(TAG, "getAllNoteIcons: before synchronized ugcTasks.getAnnotationsOnPage() 1");
        synchronized (tracker.getNearbyAnnotations()) {
            // The per-page list is always emptied first, so an early return below leaves it empty
            // rather than holding entries for another page.
            tracker.getNearbyAnnotations().clear();
        }
        Log.d(TAG, "getAllNoteIcons: after synchronized ugcTasks.getAnnotationsOnPage() 1");
        if (tracker.getAnnotationCount() == 0) {
            return icons;
        }
        Log.d(TAG, "getAllNoteIcons: before synchronized ugcTasks.getAnnotationsOnPage() 2");
        synchronized (tracker.getNearbyAnnotations()) {
            // The settings page number is shifted by one before it is compared with annotation
            // page numbers. With a settings page of 4, screenPage is 5 and annotations on pages 4,
            // 5 and 6 are kept.
            int screenPage = (int) ReaderActivity.getSettings().getCurrentPageNumber() + 1;
            for (int i = 0; i < tracker.getAnnotationCount(); i++) {
                try {
                    Annotation2 note = tracker.getAnnotation(i);
                    if (note == null) {
                        continue;
                    }
                    int page = Integer.parseInt(note.getPageNumber());
                    int fromCurrentPage = page - screenPage;
                    // We store 1 page before & after the current page
                    if ((fromCurrentPage == 0) || (fromCurrentPage == 1) || (fromCurrentPage == -1)) {
                        tracker.getNearbyAnnotations().add(note);
                    }
                } catch (NumberFormatException nfe) {
                    // An annotation whose page number is not an integer is skipped, and the rest
                    // are still checked.
                    CrashTracker.leaveBreadcrumb("Skip bad annotation page number");
                }
            }
            if (tracker.getNearbyAnnotations().size() == 0) {
                Log.d(TAG, "getAllNoteIcons: after synchronized ugcTasks.getAnnotationsOnPage() 2");
                return icons;
            }

        }
        Log.d(TAG, "getAllNoteIcons: after synchronized ugcTasks.getAnnotationsOnPage() 2");

        String firstLocation = ReaderActivity.getSettings().getFirstVisibleLocation();
        String lastLocation = ReaderActivity.getSettings().getLastVisibleLocation();
        // Without both visible locations no range can be built, so no icons are returned.
        if (firstLocation == null || lastLocation == null) {
            return icons;
        }
        double firstIndex = ReaderActivity.getSettings().getLocationIndex(firstLocation);
        double lastIndex = ReaderActivity.getSettings().getLocationIndex(lastLocation);

        List<Annotation2> annotations = tracker.getNearbyAnnotations();
        if (ReaderActivity.getSettings().isTwoPageSpread()) {
            // In a two-page spread the last visible index is raised by 1.0, so notes on the
            // right-hand page fall inside the range.
            lastIndex += 1.0;
        }

        Log.d(TAG, "getAllNoteIcons: before synchronized ugcTasks.getPageAnnotationsLock()");
        synchronized (tracker.getNearbyAnnotations()) {
            for (Annotation2 note : annotations) {
                if (note.isNote()) {
                    double annotationIndex = ReaderActivity.getSettings().getLocationIndex(note.getLocation());
                    // The range is inclusive at both ends. The icon flag is true only for a note
                    // at exactly the first visible location.
                    if (Double.compare(firstIndex, annotationIndex) <= 0 && Double.compare(lastIndex, annotationIndex) >= 0) {
                        AnnotationView noteIcon =
                                ReaderHelper.getNoteIcon(readerActivity, note,
                                        (firstIndex == annotationIndex ? true : false));
                        if (noteIcon != null) {
                            icons.add(noteIcon);
                        }
                    }
                }
            }
        }
        Log.d(TAG, "getAllNoteIcons: after synchronized ugcTasks.getPageAnnotationsLock()");
        return icons;
    }

    /**
     * computes the pdf zoom level from the loaded pdf for the given size
     * 
     * @param size
     *            the current pdf rendered size (used for computation)
     * @return a computed pdf zoom
     */
    @Override
    public float computeZoom(@NonNull PointF size) {
        return getPageState().getPdfSize(size);
    }

    /**
     * @return the cache size.
     */
    public final int getCacheSize() {
        return Defaults.cacheSize;
    }

    /**
     * sets the cache size.
     * 
     * @param size
     *            - Integer, the custom cache size.
     */
    public void setCacheSize(int size) {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "setCacheSize: " + size);
        }
        // The size is static, so a change affects every instance and the next eviction in
        // storeInCache.
        Defaults.cacheSize = size;
    }

    /**
     * gets the page position.
     * 
     * @return The integer value, the current page position.
     */
    public int getCurrentPosition() {
        return currentPage;
    }

    /**
     * gets the current Page position.
     * 
     * @param page
     *            - BitWrapper, the BitWrapper(page) to grab.
     * @return Integer the current page position.
     */
    public int getPagePosition(BitWrapper page) {
        return currentPage;
    }

    /**
     * Clears the location cache of the page state.
     */
    @Override
    public void dismissDialogs() {
        getPageState().clearLocationCache();
    }

    /**
     * @return String The page label.
     */
    public final String getPageLabel(int id) {
        // 0, 1 and 2 are the entry types that fetchPage dispatches on. Any other value gets the
        // fallback label.
        if (id == 1) {
            return " CURRENT PAGE";
        }
        if (id == 2) {
            return " NEXT PAGE";
        }
        if (id == 0) {
            return " PREVIOUS PAGE";
        }
        return " PROBLEMO ";
    }

    /**
     * Clears the cached current page.
     */
    @Override
    public final void startReading() {
        currentPageCache = null;
    }

    /**
     * gets the current page state.
     * 
     * @return PageBitmapLoader
     */
    public PageBitmapLoader getPageState() {
        return pageState;
    }

    /**
     * gets a BitWrapper that is cached, given a integer value.
     * 
     * @param id
     *            - Integer, the cache id.
     * @return BitWrapper, the page.
     */
    public final BitWrapper getCachedBitmap(int id) {
        return (BitWrapper) bitmapCache.get(id);
    }

    /**
     * gets the current page information.
     * 
     * @param url
     *            - String, the url(location)
     * @return PageVideos
     */
    public final PageVideos getPageInfo(String url) {
        return getPageState().getImagePageByLocation(url);
    }

    /**
     * gets the current page index.
     * 
     * @return Integer, the current page index.
     */
    @Override
    public int getPageIndex() {
        return getPageState().getScreenNumber();
    }

    /**
     * prints the bitmap cache if the debug flag is enabled.
     */
    public final void printCache() {
        if (DebugFlags.DEBUG) {
            for (int i = 0; i < bitmapCache.size(); i++) {
                int key = bitmapCache.keyAt(i);
                Log.d(TAG, "printCache: [" + i + "]: pos " + key + ", " + bitmapCache.get(key));
            }
        }
    }

    /**
     * gets the main view for video management.
     * 
     * @see ReaderMainView
     * @return ReaderMainView
     */
    public ReaderMainView getVideoFactory() {
        return readerActivity == null ? null : readerActivity.getPagerView();
    }

    /**
     * @return get the current layout.
     */
    @Override
    public final PageVideos getPageLayout() {
        return getPageState().getImagePageByNumber(currentPage);
    }

    /**
     * Set the page index.
     *
     * @param index - Integer, the page index.
     */
    public final void setPageIndex(int index) {
        getPageState().releaseImagePage(index);
    }

    /**
     * Gets the current page item.
     *
     * @return MediaPageList, the current page.
     * @see media.MediaPageList
     */
    @Override
    public final MediaPageList getCurrentPageItem() {
        return getPageItemAt(getPageState().getScreenNumber());
    }

    /**
     * gets the page item at the current position.
     * 
     * @see media.MediaPageList
     * @return The page at the current position.
     */
    @Override
    public final MediaPageList getNextPageItem() {
        return getPageState().getVideoPageByNumber(currentPage);
    }

    /**
     * gets the current page list(ArrayList)
     * 
     * @see media.MediaPageList
     * @return The ArrayList of pages.
     */
    @Override
    public final ArrayList<MediaPageList> getPageItems() {
        return getPageState().getVideoPages();
    }

    /**
     * gets the page item with the given number.
     * 
     * @see media.MediaPageList
     * @param id
     *            the page to grab.
     * @return The page with the given number.
     */
    @Override
    public final MediaPageList getPageItemAt(int id) {
        return getPageState().getVideoPageByNumber(id);
    }

    /**
     * @return ArrayList PageOverlay  the list of page videos, or null if no
     * videos found or if navigation is not available.
     */
    public final ArrayList<PageOverlay> getVideoViews(int pageNumber, boolean useTransparentImage) {

        // null is also returned when navigation is blocked or the page number has no page.
        if (!canNavigate()) {
            return null;
        }

        MediaPageList page = getPageItemAt(pageNumber);
        if (page == null)
            return null;

        Vector videos;

        // Only create new ReaderVideo objects for if !'useTransparentImage';
        if (!useTransparentImage) {
            videos = page.getVideos();
            if (videos != null && videos.size() > 0) {
                for (int videoIndex = 0; videoIndex < videos.size(); videoIndex++) {
                    VideoItem v = (VideoItem)videos.get(videoIndex);
                    
                    Log.d(TAG, "v.getPath() = " + v.getPath());
                    
                    // Videos with a null path are skipped here even if they have a URL.
                    if (v.getPath() != null) {
                        PageOverlay reader = createReaderVideo(v);
                        if (reader != null) {
                            Log.d(TAG, "getVideoViews: before synchronized page.getVideoViews()");
                            synchronized (page.getVideoViews()) {
                                page.getVideoViews().add(reader);
                            }
                            Log.d(TAG, "getVideoViews: after synchronized page.getVideoViews()");
                        }
                    }
                }
            }
        }
        // Return null when the page has no video views.
        if (page.getVideoViews().size() == 0)
            return null;

        return page.getVideoViews();
    }

    public abstract boolean hasVideos();

    /**
     * A single tap on the page that no annotation or link took: true when the manager turned the
     * page for it (a tap at a side), false when the tap is left to the reader's panels.
     */
    public abstract boolean onSingleTap(MotionEvent event);

    /** Pages are still being fetched into the cache. */
    public boolean isBusy() {
        synchronized (bitmapLoading) {
            return bitmapLoading.size() > 0;
        }
    }

    /** The page cache is being laid out again for the open book. */
    public abstract boolean isSyncing();

    /** The pages that saveState let go are laid out again for the open book, as on a reopen. */
    @Override
    public void restoreState() {
        onBookOpened(false, true, ReadingProgress.getInstance().isPdf(), false);
    }

    /** Reading aloud ran past the last page: the reader finishes the book. */
    public void onEndOfBook() {
        readerActivity.onFinishedBook();
    }

    /** The manager's pages are attached to an open book. */
    public abstract boolean isBookOpen();

    /** The page view, as the page item on screen. */
    @Override
    public MediaPageList getPageView() {
        return getCurrentPageItem();
    }

    /**
     * @return the cached current page item.
     */
    public final MediaPageList getCurrentPageCache() {
        return currentPageCache;
    }

    /**
     * @return true if the maximum reached position is the current page.
     */
    @Override
    public final boolean isScrolling() {
        return maxReachedPosition == currentPage;
    }

    /**
     * does not allow the previous page to be turned. Mainly used for the first
     * page.
     * 
     * @return true if the book is on the first paged
     */
    @Override
    public final boolean isTextSelected() {
        return minReachedPosition == currentPage;
    }

    /**
     * @return true if a video on the current page is playing, otherwise false.
     */
    @Override
    public final boolean isHighlightVisible() {
        MediaPageList page = getCurrentPageItem();
        if (page == null)
            return false;

        Vector videos = page.getVideos();
        if (videos == null)
            return false;

        Iterator iterator = videos.iterator();
        // Returns true at the first video whose view exists and is playing. Returns false once the
        // list is exhausted.
        do {
            if (!iterator.hasNext())
                return false;
            VideoItem item = (VideoItem) iterator.next();
            if (item.getReaderVideo() != null && item.getReaderVideo().isPlaying())
                return true;
        } while (true);
    }

    @Override
    public ReaderActivity getReaderActivity() {
        return readerActivity;
    }

    @Override
    public void jumpToPage(int position) {
    }

    /** The theme changed: the pages are drawn again in its colours. */
    public void onThemeChanged() {
        clearCacheStorage();
        refresh(true);
    }

    /** The book handler's messages 7 and 17: the page slides on, forward when true, as a fling turns it. */
    public void setPanelsVisible(boolean forward) {
        skipChapter(forward);
    }

    /** Whether a swipe slides the pages across (the slide page-turn effect) or turns them at once. */
    public void setSlideEnabled(boolean enabled) {
        Defaults.animateEnabled = enabled;
    }

    /** A screen reader exploring by touch reads the page: its lines are asked for, or cleared when it stops. */
    public void setTalkBackEnabled(boolean enabled) {
        if (enabled) {
            readerActivity.sendHandlerMessage(41, 1, 0, null);
        } else {
            readerActivity.getPagerView().setTalkBackLines(null);
        }
    }

    /** The book handler's messages 8 and 18 (the page keys): the page turns, back when true, as an edge tap turns it. */
    public void setFullScreen(boolean backward) {
        turnPage(backward);
    }

    public static abstract class Defaults {
        /**
         * This is the float 0.2F widened to double.
         */
        public static double zoomThreshold = 0.20000000298023224D;
        public static boolean animateEnabled = true;
        public static int maxCacheEntries = 16;
        public static boolean hasBookmark;
        public static int fadeDuration = 150;
        /**
         * Used by storeInCache as the width of the kept window, with half on each side of the
         * current page.
         */
        public static int cacheSize = 9;
        public static int maxPageHistory = 5;
        public static int scrollDelay = 150;
        public static final float[] highlightColor = new float[] {
                0.3F, 0.3F, 0.3F, 1.0F
        };
        public static final float[] transparentColor = new float[] {
                0.0F, 0.0F, 0.0F, 0.0F
        };
        public static boolean pageTurnEnabled;
        public static int initialOffset = 0;
        public static int initialPage = 0;
        public static boolean dualPage = false;
    }
}
