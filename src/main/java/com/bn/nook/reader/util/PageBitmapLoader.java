/*
 * Renders reader pages into reusable bitmaps for a page-flipping view and tracks which book
 * location each screen slot shows. onInit resets state, binds the controller and registers the
 * loader as the native reader's media callback. renderPage, showNextPage and showPreviousPage then
 * position a BitWrapper relative to a remembered location. They draw it through processPageLoad,
 * or loadPageAsThumbnails in thumbnail mode, and record the result in a screen-to-location map via
 * postBitmapFetch. Note icons, video or audio posters and a title strip are layered over the page,
 * bitmaps of a given size are recycled through a small cache, and media regions reported during
 * rendering are kept per page location.
 */
package com.bn.nook.reader.util;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

import app.reader.content.NavigationManager;
import app.reader.content.ReaderController;
import reader.media.MediaPageList;
import reader.media.VideoItem;
import reader.content.AnnotationView;
import reader.content.PageVideos;
import app.reader.ReadingProgress;
import app.resources3.Dimensions;
import app.resources3.DrawableIds;
import style.NookStyle;
import app.support.BitmapRef;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;
import app.reader.video.EpubVideoInfo;
import app.reader.video.ImageRegion;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.curlOGL.CurlManager;
import com.bn.nook.util.BookDirectories;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.draverel.util.VideoInterface;
import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Implements VideoInterface so the native reader can report images, videos and poster paths while
 * it renders a page; onInit registers this instance and resetAsync removes it again.
 */
public class PageBitmapLoader implements VideoInterface {
    /**
     * Zero means not yet known: loadPageAsThumbnails fills it from the native current page on
     * first use, and onInit sets it back to zero.
     */
    private int maxPageIndex = 0;
    /**
     * Recycled bitmap references, oldest at index 0; cacheBitmapRef caps the list at five entries
     * and retainBitmapRef searches it from the newest end. The list itself is the lock for every
     * change.
     */
    private final ArrayList<BitmapRef> bitmapCache = new ArrayList<>();
    /**
     * Stays false until cacheSize distinct screens have been fetched; after that, showNextPage and
     * showPreviousPage move screenNumber before choosing their target.
     */
    private boolean cacheFull;
    /**
     * Location of the last wrapper that was drawn with a bitmap, paired with lastPageSpan; once
     * set, navigation offsets are counted from this pair instead of from locationBase.
     */
    private String cachedLocation;
    private CurlManager curlView;
    /**
     * Screen number of the wrapper processPageLoad is currently drawing; setImage and setVideo tag
     * newly created media pages with it.
     */
    private int currentPageSpan;
    private int fetchCount;
    /**
     * Screens already counted toward cacheFull; being a set, drawing the same screen again does
     * not raise fetchCount.
     */
    private final Set<Integer> fetchedScreens = new HashSet<>();
    private boolean isPdf;
    private int lastPageSpan;
    private String lastReadLocation;
    /**
     * Maps a screen number (Integer) to its location string. Created in onInit, set to null by
     * reset, and used as its own lock by every reader and writer.
     */
    private HashMap locationCache;
    /**
     * Location the native reader reported at onInit; it anchors screen 0 and every offset while
     * thumbnail mode is on.
     */
    private String locationBase;
    /**
     * Holds the native current page read in onInit; thumbnail indexes are computed by adding
     * screen numbers to it, and getPageCount returns it.
     */
    private int totalPages;
    /**
     * Title strip drawn onto pages; getTitleBitmap reuses it while its size matches, and
     * clearTitleBitmap drops it.
     */
    private BitmapRef titleBitmapRef;
    /**
     * Poster path reported by setPosterImage, held until the next setVideo that adds a video takes
     * it and sets the field back to null.
     */
    private String posterImagePath;
    /**
     * Page size used in thumbnail mode; computed once by loadPageAsThumbnails and kept until
     * reset.
     */
    private PointF naturalSize;
    /**
     * Screen treated as current; it starts at 0 after reset and moves only while cacheFull is
     * true.
     */
    private int screenNumber;
    /** The book's current page when the page window was last filled; screen 0 shows it. */
    private int startPage;
    /**
     * Taken from isAudioBookMode() in onInit; when true, pages come from thumbnail files instead
     * of the native renderer.
     */
    private boolean useThumbnailMode;
    /**
     * The controller passed to onInit; every method that needs the activity, its resources or the
     * annotation list goes through it.
     */
    private ReaderController pageHost;
    private final ArrayList<MediaPageList> videoPages = new ArrayList<>();
    private final ArrayList<PageVideos> imagePages = new ArrayList<>();

    /**
     * Returns a title strip as wide as the activity's getChapterCount() value and as tall as the
     * top margin, reusing the held strip when its size still matches. Only the text before the
     * first colon is drawn, so "Title: Subtitle" becomes "Title". Returns null when the title is
     * empty or either size is not positive.
     */
    private BitmapRef getTitleBitmap() {
        String title = ReadingProgress.getInstance().getTitle();
        if (TextUtils.isEmpty(title))
            return null;
        String matchtitle = title.split(":")[0];
        float [] padding = ReaderCommonUIUtils.getMargins(this.pageHost.getReaderActivity().getUserPreferences().getMarginMode());
        int width = this.pageHost.getReaderActivity().getChapterCount();
        int height = (int) padding[0];
        int top_padding = this.pageHost.getReaderActivity().getResources().getDimensionPixelSize(Dimensions.title_padding_top);
        if ((width > 0) && (height > 0)) {
            Log.d("Hustler", "getTitleBitmapRef: before synchronized mTitleBitmapRef.getLock() 1");
            // The field is tested again inside the lock because clearTitleBitmap sets it to null
            // under this same lock; the getBitmap and release pair only reads the bitmap long
            // enough to compare its size.
            if (this.titleBitmapRef != null) synchronized (this.titleBitmapRef.getLock()) {
                if (this.titleBitmapRef != null) {
                    Bitmap bm = this.titleBitmapRef.getBitmap("mTitleBitmapRef: Hustler.getTitleBitmapReference");
                    this.titleBitmapRef.release("mTitleBitmapRef: Hustler.getTitleBitmapReference");
                    if ((bm != null) && (bm.getWidth() == width) && (bm.getHeight() == height)) {
                        Log.d("Hustler", "getTitleBitmapRef: after synchronized mTitleBitmapRef.getLock() 1");
                        return this.titleBitmapRef;
                    }
                }
            }
            Log.d("Hustler", "getTitleBitmapRef: after synchronized mTitleBitmapRef.getLock() 1");
            // The margins array is read as top at index 0 (already used as the height), left at
            // index 1 and right at index 3.
            int leftPadding = (int) padding[1];
            int rightPadding = (int) padding[3];

            int textSize = this.pageHost.getReaderActivity().getResources().getDimensionPixelSize(Dimensions.title_text_size);
            int color = ReaderThemeUtils.getThemeTextColor(this.pageHost.getReaderActivity().getUserPreferences().getTheme());
            int maxWidth = width - leftPadding - rightPadding;

            // When EpdUtils.isEnabled() is true the strip has no alpha channel, so the hasAlpha
            // branch below fills it with the theme background; otherwise ARGB_8888 leaves it
            // transparent and the text is drawn at alpha 161 of 255.
            Bitmap titleBitmap = Bitmap.createBitmap(width, height, EpdUtils.isEnabled() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(titleBitmap);
            Paint paint = new Paint();
            Rect bounds = new Rect();
            if (DebugFlags.DEBUG) {
                Log.d("Hustler", "getTitleBitmap: " + width + "x" + height + ", left padding = " + leftPadding + ", right padding = " + rightPadding);
                Log.d("Hustler", "getTitleBitmap: text size = " + textSize);
            }
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(NookStyle.getTypeface("jost", Typeface.NORMAL));
            int length = matchtitle.length();
            // Bounds are measured with the font settings above, so the width test against maxWidth
            // uses the size, typeface and alignment the text will be drawn with.
            paint.getTextBounds(matchtitle, 0, length, bounds);
            paint.setColor(color);
            if (titleBitmap.hasAlpha()) {
                paint.setAlpha(161);
            } else {
                canvas.drawColor(ReaderThemeUtils.getThemeColor(this.pageHost.getReaderActivity().getUserPreferences().getTheme()));
            }
            if (bounds.width() > maxWidth) {
                // Cut the title where it no longer fits and end it with "..."
                float [] charWidths;
                StringBuilder ellipsisTitle = new StringBuilder(length);
                charWidths = new float [length];
                paint.getTextWidths(matchtitle, charWidths);
                float textWidth = 0.0F;
                ellipsisTitle.setLength(length);
                int i = 0;
                // Copies characters while adding up their widths. For example, with maxWidth 100
                // and every character 12 pixels wide, the sum first reaches 108 at i = 8, so the
                // loop stops there and indexes 6, 7 and 8 become the three dots.
                while (true) {
                    setCharSafe(ellipsisTitle, i, matchtitle.charAt(i));
                    textWidth += charWidths[i];
                    if (!(textWidth < maxWidth) || (i + 1 >= length)) {
                        break;
                    }
                    i++;
                }
                // setCharSafe ignores negative indexes, so when the loop stops at i = 0 or 1 fewer
                // dots are written instead of throwing.
                setCharSafe(ellipsisTitle, i, '.');
                setCharSafe(ellipsisTitle, i - 1, '.');
                setCharSafe(ellipsisTitle, i - 2, '.');
                ellipsisTitle.trimToSize();
                matchtitle = ellipsisTitle.toString();
            }
            // Align.CENTER makes width / 2 the horizontal middle of the text; the baseline sits at
            // half the height pushed down by the title_padding_top dimension.
            canvas.drawText(matchtitle, width / 2, height / 2 + top_padding, paint);
            Log.d("Hustler", "getTitleBitmapRef: before synchronized mTitleBitmapRef.getLock() 2");
            // The old strip is released before the field is overwritten by the new reference
            // created below.
            if (this.titleBitmapRef != null)
                synchronized (this.titleBitmapRef.getLock()) {
                    if (this.titleBitmapRef != null) {
                        this.titleBitmapRef.release("(field) mTitleBitmapRef: Hustler.getTitleBitmapReference");
                    }
                }
            Log.d("Hustler", "getTitleBitmapRef: after synchronized mTitleBitmapRef.getLock() 2");
            this.titleBitmapRef = BitmapRef.create(titleBitmap, "(field) mTitleBitmapRef: Hustler.getTitleBitmapReference");
            return this.titleBitmapRef;
        }
        Log.w("Hustler", "getTitle: Invalid width/height. " + width + "x" + height);
        return null;
    }

    /**
     * Detaches this loader from the native reader's settings so no more media callbacks reach it;
     * resetAsync runs this on a separate thread.
     */
    private static void clearReaderListener() {
        ReaderActivity.getSettings().setVideoInterface(null);
    }

    /**
     * Fills the wrapper from stored page thumbnails instead of rendering, holding the wrapper's
     * lock for the whole method. The picture is scaled to naturalSize, and the wrapper's location
     * becomes the page index as a string.
     */
    private void loadPageAsThumbnails(BitWrapper bitWrapper) {
        BitmapRef br;
        Log.d("Hustler", "loadPageAsThumbnails: before synchronized bitWrapper");
        synchronized (bitWrapper) {
            // Read lazily because onInit sets the value to zero; it then serves as the exclusive
            // upper bound for thumbnail indexes.
            if (this.maxPageIndex == 0) {
                this.maxPageIndex = ReaderActivity.getSettings().getCurrentPage();
            }
            br = bitWrapper.getBitmapRef();
            // Computed once until reset; if getPdfSize finds no page size it leaves the point at 0
            // x 0.
            if (this.naturalSize == null) {
                this.naturalSize = new PointF();
                getPdfSize(this.naturalSize);
            }
            int iNaturalWidth = (int) this.naturalSize.x;
            int iNaturalHeight = (int) this.naturalSize.y;
            bitWrapper.setNaturalSize(this.naturalSize);
            int index = 0;
            if (br != null) {
                boolean needCreateNewBitmap = false;
                Bitmap bit;
                Log.d("Hustler", "loadPageAsThumbnails: before synchronized bitmapRef.getLock()");
                synchronized (br.getLock()) {
                    bit = br.getBitmap("Hustler.loadPageAsThumbnails_checkSize");
                    // A bitmap of another size cannot be reused, so it is handed back through
                    // applyTo and a fresh one of the natural size is taken below.
                    if ((bit != null) && ((bit.getWidth() != iNaturalWidth) || (bit.getHeight() != iNaturalHeight))) {
                        needCreateNewBitmap = true;
                    }
                    br.release("Hustler.loadPageAsThumbnails_checkSize");
                }
                Log.d("Hustler", "loadPageAsThumbnails: after synchronized bitmapRef.getLock()");
                if (needCreateNewBitmap) {
                    bitWrapper.applyTo(this);
                    bit = null;
                }
                // Also true when the existing reference held no bitmap at all.
                if (bit == null) {
                    br = retainBitmapRef(iNaturalWidth, iNaturalHeight);
                    bitWrapper.setBitmapRef(br);
                    Log.d("Hustler", "loadPageAsThumbnails: before synchronized br.getLock()");
                    synchronized (br.getLock()) {
                        br.release("Hustler.loadPageAsThumbnails_set");
                    }
                    Log.d("Hustler", "loadPageAsThumbnails: after synchronized br.getLock()");
                }
            }
            try {
                Bitmap b;
                // Single-page mode: for example, totalPages 10 and screen -2 give index 8.
                if (!this.pageHost.getReaderActivity().toggleDisplayMode()) {
                    index = this.totalPages + bitWrapper.getScreenNumber();
                    // Returning here leaves the wrapper's location and bitmap untouched; the blank
                    // fallback in the catch block only covers exceptions.
                    if ((index < 0) || (index >= this.maxPageIndex)) {
                        return;
                    }
                    b = BitmapFactory.decodeFile(BookDirectories.getThumbnailPath(this.pageHost.getReaderActivity(), ReadingProgress.getInstance().getFullPath(), index));
                } else {
                    // Two pages side by side, the spread starts on an odd page
                    int spanNum = this.totalPages;
                    // An even start is moved back one. For example, totalPages 10 becomes 9, and
                    // screen 1 then gives 9 + 2 = 11, so pages 11 and 12 are merged.
                    if (spanNum % 2 == 0) {
                        spanNum--;
                    }
                    spanNum += bitWrapper.getScreenNumber() * 2;
                    index = spanNum;
                    // The lower bound of -1 admits a spread whose left page is missing;
                    // mergeSpreadBitmaps then splits the right page into both halves.
                    if ((spanNum < -1) || (spanNum >= this.maxPageIndex)) {
                        return;
                    }
                    Bitmap leftPage = BitmapFactory.decodeFile(BookDirectories.getThumbnailPath(this.pageHost.getReaderActivity(), ReadingProgress.getInstance().getFullPath(), index));
                    int rightIndex = index + 1;
                    Bitmap rightPage = BitmapFactory.decodeFile(BookDirectories.getThumbnailPath(this.pageHost.getReaderActivity(), ReadingProgress.getInstance().getFullPath(), rightIndex));
                    b = mergeSpreadBitmaps(leftPage, rightPage, iNaturalWidth, iNaturalHeight);
                }

                // getPdfSizeFromThumbnail returns naturalSize whatever the thumbnail's size, so
                // every thumbnail is scaled to the same page size.
                PointF size = getPdfSizeFromThumbnail(b.getWidth(), b.getHeight());
                bitWrapper.setBitmap(Bitmap.createScaledBitmap(b, (int) size.x, (int) size.y, false));
                bitWrapper.setNaturalSize(size);
            } catch (Exception e) {
                Log.w("Hustler", "loadPageAsThumbnails failed: " + e);
                Bitmap b = createEmptyBitmap(1, 1);
                b.eraseColor(0);
                b = Bitmap.createScaledBitmap(b, iNaturalWidth, iNaturalHeight, false);
                bitWrapper.setBitmap(b);
            }
            bitWrapper.setLocation("" + index);
        }
        Log.d("Hustler", "loadPageAsThumbnails: after synchronized bitWrapper");
    }

    /**
     * Records the location drawn for a screen and persists the current screen's location as the
     * reading position. It is skipped in thumbnail mode, where locations are page indexes, and
     * when the wrapper ended up without a bitmap.
     */
    private void postBitmapFetch(BitWrapper bitWrapper, int nextScreen) {
        if ((bitWrapper.getBitmapRef() != null) && (this.locationCache != null) && !this.useThumbnailMode) {
            Log.d("Hustler", "postBitmapFetch: before synchronized mLocationCache");
            synchronized (this.locationCache) {
                this.locationCache.put(nextScreen, bitWrapper.getLocation());
                String currentLocation = getLocation(this.screenNumber);
                Log.d("Hustler", "LastReadingPoint: location = " + currentLocation + ", mScreenNumberCurrent = " + this.screenNumber);
                if (currentLocation != null) {
                    // The native settings and lastReadLocation receive the current screen's
                    // location, which need not be the screen just fetched.
                    ReaderActivity.getSettings().setLocation(currentLocation);
                    this.lastReadLocation = currentLocation;
                    List <Integer> IntegerArray = new ArrayList();
                    for (Iterator idstIt = this.locationCache.keySet().iterator(); idstIt.hasNext();) {
                        Integer key = (Integer) idstIt.next();
                        // Keeps only keys within cacheSize / 2 of the current screen; if cacheSize
                        // were 5, screen 3 would keep keys 1 to 5 and drop the rest.
                        if ((key.intValue() < this.screenNumber - NavigationManager.Defaults.cacheSize / 2)
                                || (key.intValue() > this.screenNumber + NavigationManager.Defaults.cacheSize / 2)) {
                            IntegerArray.add(key);
                        }
                    }
                    // Keys are collected first and removed in a second pass, because removing from
                    // the map while iterating its key set would throw
                    // ConcurrentModificationException.
                    for (int i = 0; i < IntegerArray.size(); i++) {
                        Integer key = (Integer) IntegerArray.get(i);
                        this.locationCache.remove(key);
                    }
                }
            }
            Log.d("Hustler", "postBitmapFetch: after synchronized mLocationCache");
        }

        // cacheFull turns on once cacheSize different screens were fetched (a current page drawn
        // again is not a new one). From then on, showNextPage and showPreviousPage move the
        // current screen before picking the target.
        if (!this.cacheFull && this.fetchedScreens.add(nextScreen)) {
            // If cacheSize were 5, the fifth distinct screen would make fetchCount 5, which
            // exceeds 4 and sets cacheFull.
            this.fetchCount += 1;
            if (this.fetchCount > (NavigationManager.Defaults.cacheSize - 1))
                this.cacheFull = true;
        }
    }

    /**
     * Moves the native reader to the wrapper's target page, renders it into a bitmap of the right
     * size and draws its extra layers. On success the wrapper gets the new location through
     * updateLocation(true, ...); on failure its bitmap is discarded and the host is stepped in the
     * same direction. Returns early when there is no activity or wrapper.
     */
    private void processPageLoad(BitWrapper bitWrapper) {
        ReaderActivity readerActivity = this.pageHost == null ? null : this.pageHost.getReaderActivity();
        if (readerActivity == null)
            return;
        // Cleared before the wrapper check, so it is reset even when there is nothing to draw.
        EpubVideoInfo.currentPath = null;
        if (bitWrapper == null)
            return;

        boolean loadPageOK = true;
        String location = bitWrapper.getBaseLocation();
        int pagesToShift = bitWrapper.getOffset();
        this.currentPageSpan = bitWrapper.getScreenNumber();
        // Type 2 (a page ahead, as the page managers queue it) shifts forward and type 0 (a page
        // behind) shifts backward from the base location by the wrapper's offset. Type 1 renders
        // wherever the native reader already is.
        switch (bitWrapper.getType()) {
            case 2:
                // Jumping back to the base location first makes the loop count its steps from
                // there rather than from wherever the native reader was left.
                ReaderActivity.getSettings().setLocation(location);
                for (int i = 0; i < pagesToShift; ++i) {
                    // When the book isDrp() and a shared reader is open, that reader steps the
                    // page; a false return discards the bitmap and leaves loadPageOK false.
                    if ((ReadingProgress.getInstance().isDrp()) && (ReaderActivity.getSharedReader() != null) && (!ReaderActivity.getSharedReader().isClosed())) {
                        loadPageOK = ReaderActivity.getSharedReader().shiftPageForward();
                        if (!loadPageOK) {
                            discardBitWrapper(bitWrapper);
                        }
                    } else if ((EpdUtils.isEnabled()) && (ReadingProgress.getInstance().isSample())) {
                        // For a sample book with EpdUtils enabled, reaching a position that
                        // contains the end location means there is nothing further, so the wrapper
                        // is discarded; nextPage is still called.
                        String afterPosition = ReaderActivity.getSettings().getPdfLocation();
                        String beforePosition = ReaderActivity.getSettings().getEndLocation();
                        if ((afterPosition != null) && (beforePosition != null) && (afterPosition.contains(beforePosition))) {
                            discardBitWrapper(bitWrapper);
                            loadPageOK = false;
                        }
                        ReaderActivity.getSettings().nextPage();
                    } else if (!ReaderActivity.getSettings().nextPage()) {
                        discardBitWrapper(bitWrapper);
                        loadPageOK = false;
                    } else if ((location != null) && (location.equals(ReaderActivity.getSettings().getCurrentLocation()))) {
                        Log.d("Hustler", "current page location equals previous page location, shift page again");
                        ReaderActivity.getSettings().nextPage();
                    }
                }
                break;

            case 1:
                // empty page, only keep the native position in step
                if (this.isPdf) {
                    ReaderActivity.getSettings().getPdfLocation();
                } else {
                    ReaderActivity.getSettings().getCurrentLocation();
                }
                break;

            case 0:
                // Same pattern as case 2 but stepping backward; there is no sample-book or
                // repeated-location check in this direction.
                ReaderActivity.getSettings().setLocation(location);
                for (int i = 0; i < pagesToShift; ++i) {
                    if ((ReadingProgress.getInstance().isDrp()) && (ReaderActivity.getSharedReader() != null) && (!ReaderActivity.getSharedReader().isClosed())) {
                        loadPageOK = ReaderActivity.getSharedReader().shiftPageBackward();
                        if (!loadPageOK) {
                            discardBitWrapper(bitWrapper);
                        }
                    } else if (!ReaderActivity.getSettings().previousPage()) {
                        discardBitWrapper(bitWrapper);
                        loadPageOK = false;
                    }
                }
                break;
        }
        if (loadPageOK) {
            PointF naturalSize = null;
            int iNaturalWidth = 0, iNaturalHeight = 0;
            float zoom = 0.0F;
            // For a PDF the page is fitted to the viewport by getPdfSize, and the returned ratio
            // is passed to the native reader as its zoom with the fitted size.
            if (this.isPdf) {
                naturalSize = new PointF();
                zoom = getPdfSize(naturalSize);
                iNaturalWidth = (int) naturalSize.x;
                iNaturalHeight = (int) naturalSize.y;
                ReaderActivity.getSettings().setZoom(zoom, iNaturalWidth, iNaturalHeight);
            } else {
                // Reflowable pages fill the viewport: its width comes from getChapterCount() and
                // its height from getTotalChapters().
                iNaturalWidth = readerActivity.getChapterCount();
                iNaturalHeight = readerActivity.getTotalChapters();
                naturalSize = new PointF(iNaturalWidth, iNaturalHeight);
            }
            BitmapRef bitmapRef = bitWrapper.getBitmapRef();
            boolean needCreateNewBitmap = false;

            // Check the bitmap size before to update
            if (bitmapRef != null) {
                Log.d("Hustler", "processPageLoad: before synchronized bitmapRef.getLock() 1");
                synchronized (bitmapRef.getLock()) {
                    Bitmap bit = bitmapRef.getBitmap("Hustler.processPageLoad_checkSize");
                    if (bit != null) {
                        if ((bit.getWidth() != iNaturalWidth) || (bit.getHeight() != iNaturalHeight)) {
                            Log.d("Hustler", "processPageLoad: Desire render size: " + iNaturalWidth + "x" + iNaturalHeight + " is different than Bitmap size: " + bit.getWidth() + "x" + bit.getHeight() + ", cache the Bitmap...");
                            needCreateNewBitmap = true;
                        }
                    }
                    bitmapRef.release("Hustler.processPageLoad_checkSize");
                }
                Log.d("Hustler", "processPageLoad: after synchronized bitmapRef.getLock() 1");
            }

            // Create a new bitmap when the size does not match
            if (needCreateNewBitmap) {
                bitWrapper.applyTo(this);
                bitmapRef = null;
            }
            // read position
            String currentLocation = null;
            // Read after stepping and before rendering; this is the location the wrapper is marked
            // with once drawing succeeds.
            if (this.isPdf) {
                currentLocation = ReaderActivity.getSettings().getPdfLocation();
            } else {
                currentLocation = ReaderActivity.getSettings().getCurrentLocation();
            }
            Canvas canvas = null;
            // A curl view is present: the page is drawn in place and copied to the view's buffer
            // at the end.
            if (this.curlView != null) {
                if (bitmapRef == null) {
                    bitmapRef = retainBitmapRef(iNaturalWidth, iNaturalHeight);
                    bitWrapper.setBitmapRef(bitmapRef);
                    Log.d("Hustler", "processPageLoad: before synchronized bitmapRef.getLock() 2");
                    synchronized (bitmapRef.getLock()) {
                        bitmapRef.release("processPageLoad_curl_set");
                    }
                    Log.d("Hustler", "processPageLoad: after synchronized bitmapRef.getLock() 2");
                } else {
                    Log.d("Hustler", "processPageLoad: before synchronized bitmapRef.getLock() 3");
                    synchronized (bitmapRef.getLock()) {
                        Bitmap bit = bitmapRef.getBitmap("Hustler.processPageLoad_curl_bg");
                        Canvas c = new Canvas(bit);
                        c.drawColor(ReaderThemeUtils.getThemeColor(readerActivity.getUserPreferences().getTheme()));
                        bitmapRef.release("Hustler.processPageLoad_curl_bg");
                    }
                    Log.d("Hustler", "processPageLoad: after synchronized bitmapRef.getLock() 3");
                }
                Log.d("Hustler", "processPageLoad: before synchronized bitmapRef.getLock() 4");
                synchronized (bitmapRef.getLock()) {
                    // Rendering, updateScale and the note icons all happen under one hold of the
                    // bitmap's lock, so no other holder of that lock sees a half-drawn page.
                    ReaderActivity.getSettings().renderToBitmap(bitmapRef);
                    bitWrapper.updateScale();
                    Bitmap bit;
                    bit = bitmapRef.getBitmap("Hustler.processPageLoad_curl_note");
                    Canvas c = new Canvas(bit);
                    canvas = c;
                    List<AnnotationView> pageList = this.pageHost.getPageList();
                    if (!pageList.isEmpty()) {
                        Bitmap noteIcon = readerActivity.getUserPreferences().getNoteIcon(readerActivity);
                        for (AnnotationView a : pageList) {
                            // Icons go at the right edge by default, e.g. width 1000 and a
                            // 40-pixel icon give left 960; on a large layout an annotation whose x
                            // offset is under 500 puts its icon at 0.
                            int left = readerActivity.getChapterCount() - noteIcon.getWidth();
                            int top = a.getYOffset();
                            if (readerActivity.isLargeLayout() && (a.getXOffset() < readerActivity.getChapterCount() / 2)) {
                                left = 0;
                            }
                            bit = ReaderHelper.composeBitmap(bit, noteIcon, c, left, top);
                        }
                        // The icon is fetched once per page and recycled once after every
                        // annotation has used it.
                        if ((noteIcon != null) && (!noteIcon.isRecycled()))
                            noteIcon.recycle();
                    }
                    bitmapRef.release("Hustler.processPageLoad_curl_note");
                }
                Log.d("Hustler", "processPageLoad: after synchronized bitmapRef.getLock() 4");
                // Location, posters and title come before syncBitmapToBuffer, so the buffer is
                // filled only after all layers are on the bitmap.
                bitWrapper.updateLocation(true, currentLocation, null);
                addVideoPosterImages(bitWrapper, canvas);
                addTitleBitmap(bitWrapper, canvas);
                bitWrapper.syncBitmapToBuffer();

            } else {
                try {
                    if (bitmapRef == null) {
                        bitmapRef = retainBitmapRef(iNaturalWidth, iNaturalHeight);
                        bitWrapper.setBitmapRef(bitmapRef);
                        Log.d("Hustler", "processPageLoad: before synchronized bitmapRef.getLock() 5");
                        synchronized (bitmapRef.getLock()) {
                            bitmapRef.release("Hustler.processPageLoad_swipe_set");
                        }
                        Log.d("Hustler", "processPageLoad: after synchronized bitmapRef.getLock() 5");
                    }
                    // The shared reader draws through the wrapper itself, and the location is then
                    // read from the activity instead of from the settings.
                    if ((ReadingProgress.getInstance().isDrp()) && (ReaderActivity.getSharedReader() != null) && (!ReaderActivity.getSharedReader().isClosed())) {
                        ReaderActivity.getSharedReader().renderToBitmap(bitWrapper, iNaturalWidth, iNaturalHeight);
                        currentLocation = readerActivity.getCurrentLocation();
                    } else {
                        Log.d("Hustler", "processPageLoad: before synchronized bitmapRef.getLock() 6");
                        synchronized (bitmapRef.getLock()) {
                            ReaderActivity.getSettings().renderToBitmap(bitmapRef);
                        }
                        Log.d("Hustler", "processPageLoad: after synchronized bitmapRef.getLock() 6");
                    }
                    List<AnnotationView> pageList = this.pageHost.getPageList();
                    Canvas c = null;
                    // The wrapper's reference is read again rather than reusing the local one, so
                    // the icons go onto whatever bitmap the wrapper holds after rendering.
                    BitmapRef bitmapRef1 = bitWrapper.getBitmapRef();
                    Log.d("Hustler", "processPageLoad: before synchronized bitmapRef.getLock() 7");
                    synchronized (bitmapRef1.getLock()) {
                        Bitmap bit = bitmapRef1.getBitmap("Hustler.processPageLoad_swipe_note");
                        if (bit != null) {
                            c = new Canvas(bit);
                        }
                        if ((c != null) && (pageList != null) && (!pageList.isEmpty())) {
                            Bitmap noteIcon = readerActivity.getUserPreferences().getNoteIcon(readerActivity);
                            for (AnnotationView a : pageList) {
                                int left = bit.getWidth() - noteIcon.getWidth();
                                int top = a.getYOffset();
                                if (readerActivity.isLargeLayout() && (a.getXOffset() < readerActivity.getChapterCount() / 2)) {
                                    left = 0;
                                }
                                bit = ReaderHelper.composeBitmap(bit, noteIcon, c, left, top);
                            }
                            if ((noteIcon != null) && (!noteIcon.isRecycled())) {
                                noteIcon.recycle();
                            }
                        }
                        bitmapRef1.release("Hustler.processPageLoad_swipe_note");
                    }
                    Log.d("Hustler", "processPageLoad: after synchronized bitmapRef.getLock() 7");
                    bitWrapper.updateLocation(true, currentLocation, naturalSize);
                } catch (Exception e) {
                    if (DebugFlags.DEBUG) {
                        Log.d("Hustler", "processPageLoad", e);
                    } else {
                        Log.d("Hustler", "processPageLoad: " + e.getMessage());
                    }
                }
            }
        } else {
            // Stepping failed in this direction, so the host is moved the same way before the
            // wrapper is cleared.
            if (bitWrapper.getType() == 2) {
                if (this.pageHost != null)
                    this.pageHost.nextPage();
            }
            if (bitWrapper.getType() == 0) {
                if (this.pageHost != null)
                    this.pageHost.previousPage();
            }
            bitWrapper.applyTo(this);
            bitWrapper.updateLocation(false, null, null);
        }
    }

    /**
     * Releases all media pages, cached bitmaps and location state so a new onInit starts empty.
     * Locks are taken in the order this, videoPages, imagePages, locationCache, bitmapCache and
     * then each reference's own lock. titleBitmapRef, totalPages, maxPageIndex, startPage and
     * useThumbnailMode are not touched.
     */
    private synchronized void reset() {
        Log.d("Hustler", "reset: synchronized started");
        CrashTracker.leaveBreadcrumb("Reader Hustler reset start");
        if (DebugFlags.DEBUG)
            Log.d("Hustler", "reset");
        Log.d("Hustler", "reset: before synchronized mPagesVideo");
        synchronized (this.videoPages) {
            for (MediaPageList pageWrap : this.videoPages) {
                pageWrap.release();
            }
            this.videoPages.clear();
        }
        Log.d("Hustler", "reset: after synchronized mPagesVideo");
        Log.d("Hustler", "reset: before synchronized mPagesImage");
        synchronized (this.imagePages) {
            for (PageVideos pageWrap : this.imagePages) {
                pageWrap.release();
            }
            this.imagePages.clear();
        }
        Log.d("Hustler", "reset: after synchronized mPagesImage");

        // Cleared before the field is set to null further down, so any code that still holds the
        // old map also sees it empty.
        clearLocationCache();
        CrashTracker.leaveBreadcrumb("Reader Hustler reset before mBitmapCache lock");

        Log.d("Hustler", "reset: before synchronized mBitmapCache");
        synchronized (this.bitmapCache) {
            Iterator t = this.bitmapCache.iterator();
            BitmapRef bitmapRef;
            while (t.hasNext()) {
                bitmapRef = (BitmapRef) t.next();
                Log.d("Hustler", "reset: before synchronized bitmapRef.getLock()");
                synchronized (bitmapRef.getLock()) {
                    bitmapRef.release("(field) Hustler.reset");
                }
                Log.d("Hustler", "reset: after synchronized bitmapRef.getLock()");
            }
            // After this, retainBitmapRef always creates a new bitmap until cacheBitmapRef refills
            // the list.
            this.bitmapCache.clear();
            this.cacheFull = false;
            this.isPdf = false;
            this.fetchCount = 0;
            this.fetchedScreens.clear();
            this.locationBase = null;
            // With the map gone, getLocation returns null and postBitmapFetch skips recording
            // until onInit creates a new one.
            this.locationCache = null;
            this.lastReadLocation = null;
            this.cachedLocation = null;
            this.posterImagePath = null;
            this.naturalSize = null;
            this.screenNumber = 0;
            this.currentPageSpan = 0;
            this.lastPageSpan = 0;
        }
        Log.d("Hustler", "reset: after synchronized mBitmapCache");
        CrashTracker.leaveBreadcrumb("Reader Hustler reset after mBitmapCache lock");
        Log.d("Hustler", "reset: synchronized finished");
    }

    /**
     * Lets the ellipsis writer step back two places from an index of 0 or 1 without an exception.
     */
    private void setCharSafe(StringBuilder ellipsisTitle, int index, char c) {
        if (index < 0) {
            return;
        }
        ellipsisTitle.setCharAt(index, c);
    }

    /**
     * Gives the wrapper a bitmap of the viewport size, or of the fitted page size for a PDF,
     * through retainBitmapRef.
     */
    private void createRefreshedBitmap(BitWrapper bitWrapper) {
        int width = this.pageHost.getReaderActivity().getChapterCount();
        int height = this.pageHost.getReaderActivity().getTotalChapters();
        if (this.isPdf) {
            PointF size = new PointF();
            getPdfSize(size);
            width = (int) size.x;
            height = (int) size.y;
        }
        if (DebugFlags.DEBUG)
            Log.d("Hustler", "createRefreshedBitwrapper: create new Bitmap with size: " + width + "x" + height);
        BitmapRef bitmapRef = retainBitmapRef(width, height);
        bitWrapper.setBitmapRef(bitmapRef);
        Log.d("Hustler", "updateBitWrapper: before synchronized br.getLock()");
        // Drops the hold retainBitmapRef returned with once setBitmapRef has been given the
        // reference, matching the same pattern in processPageLoad and loadPageAsThumbnails.
        synchronized (bitmapRef.getLock()) {
            bitmapRef.release("Hustler.createRefreshedBitwrapper_set");
        }
        Log.d("Hustler", "updateBitWrapper: after synchronized br.getLock()");
    }

    /**
     * Draws a placeholder over each video or audio region recorded for the wrapper's location. The
     * region's own poster is used when it decodes; otherwise a bundled resource is chosen by media
     * type. Does nothing when the wrapper has no location or bitmap, or when no media page
     * matches.
     */
    private void addVideoPosterImages(BitWrapper bitWrapper, Canvas c) {
        if ((bitWrapper == null) ||
                (bitWrapper.getLocation() == null) ||
                (bitWrapper.getBitmapRef() == null))
            return;
        //And we need add place holder video image here:
        MediaPageList page_wrp = getVideoPageByLocation(bitWrapper.getLocation());
        if (page_wrp != null) {
            Vector<VideoItem> videos = page_wrp.getVideos();
            if ((videos != null) && (videos.size() > 0)) {
                for (VideoItem v : videos) {
                    String posterPath = v.getPosterPath();
                    String path = v.getPath();
                    int vx = v.getOffsetX();
                    int vy = v.getOffsetY();
                    int vw = v.getWidth();
                    int vh = v.getHeight();

                    boolean isAudioFile = false;
                    // The type is decided by a plain case-sensitive suffix test on the media path;
                    // any other ending counts as video.
                    if (path.endsWith("mp3") ||
                            path.endsWith("aac") ||
                            path.endsWith("m4a") ||
                            path.endsWith("ogg") ||
                            path.endsWith("wav")) {
                        isAudioFile = true;
                    }

                    if (DebugFlags.DEBUG) {
                        Log.d("Hustler", "addVideoPosterImages: x = " + vx + ", y = " + vy + ", vw = " + vw + ", vh = " + vh);
                        Log.d("Hustler", "addVideoPosterImages: posterPath = " + posterPath);
                    }

                    int placeHolderImage = DrawableIds.video_poster;
                    Bitmap nookPlaceHolder = null;
                    if (posterPath != null) {
                        nookPlaceHolder = BitmapFactory.decodeFile(posterPath);
                    }
                    // A null poster path or a file that fails to decode both fall back to the
                    // bundled resource.
                    if (nookPlaceHolder == null) {
                        if (isAudioFile)
                            placeHolderImage = DrawableIds.audio_poster;
                        nookPlaceHolder = BitmapFactory.decodeResource(this.pageHost.getReaderActivity().getResources(), placeHolderImage);
                    }

                    // Scaled to the region's size; the source is recycled only when
                    // createScaledBitmap returned a different object.
                    if ((nookPlaceHolder.getWidth() != vw) || (nookPlaceHolder.getHeight() != vh)) {
                        Bitmap sBm = Bitmap.createScaledBitmap(nookPlaceHolder, vw, vh, false);
                        if (sBm != nookPlaceHolder) {
                            if ((nookPlaceHolder != null) && (!nookPlaceHolder.isRecycled())) {
                                nookPlaceHolder.recycle();
                            }
                            nookPlaceHolder = sBm;
                        }
                    }

                    BitmapRef bitmapRef = bitWrapper.getBitmapRef();
                    Log.d("Hustler", "addVideoPosterImages: before synchronized bitmapRef.getLock()");
                    synchronized (bitmapRef.getLock()) {
                        Bitmap b = bitmapRef.getBitmap("Hustler.addVideoPosterImages");
                        if ((b != null) && (!b.isRecycled())) {
                            ReaderHelper.composeBitmap(b, nookPlaceHolder, c, vx, vy);
                        }
                        bitmapRef.release("Hustler.addVideoPosterImages");
                        // The placeholder is recycled after each region because every iteration
                        // decodes a new one.
                        if ((nookPlaceHolder != null) && (!nookPlaceHolder.isRecycled())) {
                            nookPlaceHolder.recycle();
                        }
                    }
                    Log.d("Hustler", "addVideoPosterImages: after synchronized bitmapRef.getLock()");
                }
            }
        }
    } //void addVideoPosterImages()

    /**
     * Places two thumbnails side by side on a canvas with the aspect ratio of maxWidth by
     * maxHeight, centering them on the axis that has slack. Returns null only when both pages are
     * missing.
     */
    private Bitmap mergeSpreadBitmaps(Bitmap leftPage, Bitmap rightPage, int maxWidth, int maxHeight) {
        Bitmap merged;
        if ((leftPage == null) && (rightPage == null))
            return null;
        if (leftPage == null) {
            // With no left page, the right picture is cut at its middle and its two halves serve
            // as the left and right pages.
            Bitmap leftHalf = Bitmap.createBitmap(rightPage.getWidth() / 2, rightPage.getHeight(), rightPage.getConfig());
            Canvas canvas1 = new Canvas(leftHalf);
            canvas1.drawBitmap(rightPage, new Rect(0, 0, rightPage.getWidth() / 2, rightPage.getHeight()), new Rect(0, 0, leftHalf.getWidth(), leftHalf.getHeight()), null);
            leftPage = leftHalf;

            Bitmap rightHalf = Bitmap.createBitmap(rightPage.getWidth() / 2, rightPage.getHeight(), rightPage.getConfig());
            Canvas canvas2 = new Canvas(rightHalf);
            canvas2.drawBitmap(rightPage, new Rect(rightPage.getWidth() / 2, 0, rightPage.getWidth(), rightPage.getHeight()), new Rect(0, 0, rightHalf.getWidth(), rightHalf.getHeight()), null);
            rightPage = rightHalf;
        } else if (rightPage == null) {
            // A missing right page becomes an empty bitmap of the left page's size and config.
            rightPage = Bitmap.createBitmap(leftPage.getWidth(), leftPage.getHeight(), leftPage.getConfig());
        }
        int w = leftPage.getWidth() + rightPage.getWidth();
        int h = leftPage.getHeight();
        float r1 = (float) (maxWidth) / (float) maxHeight;
        float r2 = (float) w / (float) h;
        // Canvas wider than the pair: with a 1600 x 1200 target and two 500 x 900 pages, w is
        // 1000, the canvas becomes 1200 x 900, the left page starts at x 100 and the right at x
        // 600.
        if (r1 > r2) {
            merged = Bitmap.createBitmap((int) ((float) h * (float) maxWidth / (float) maxHeight), h, leftPage.getConfig());
            Canvas c = new Canvas(merged);
            c.drawBitmap(leftPage, (merged.getWidth() - w) / 2, 0, null);
            // rightPage starts at the center line. That line meets leftPage's right edge only when
            // both have the same width.
            c.drawBitmap(rightPage, merged.getWidth() / 2, 0, null);
        } else {
            // Canvas taller than the pair: two 800 x 600 pages against 1600 x 1200 give a 1600 x
            // 1200 canvas with both pages at y 300.
            merged = Bitmap.createBitmap(w, (int) ((float) w * ((float) maxHeight / (float) maxWidth)), leftPage.getConfig());
            Canvas c = new Canvas(merged);
            c.drawBitmap(leftPage, 0, (merged.getHeight() - h) / 2, null);
            c.drawBitmap(rightPage, leftPage.getWidth(), (merged.getHeight() - h) / 2, null);
        }
        return merged;
    }

    /**
     * ARGB_8888 only for a PDF when EpdUtils is disabled; every other case, including reflowable
     * books, gets RGB_565.
     */
    public static Bitmap createEmptyBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, ((EpdUtils.isEnabled() != true) && (ReadingProgress.getInstance().isPdf())) ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    }

    /*
     * Makes sure the bitWrapper has a bitmap and draws the page, the notes,
     * the video posters and the title into it.
     */
    private void refreshBitWrapper(BitWrapper bitWrapper) {
        // A null wrapper is ignored; the title and posters are drawn with the canvas created over
        // the rendered bitmap.
        if (bitWrapper != null) {
            BitmapRef bitmapRef = bitWrapper.getBitmapRef();
            if (bitmapRef != null) {
                Bitmap bit = null;
                Log.d("Hustler", "createRefreshedBitwrapper: before synchronized bitmapRef.getLock() 1");
                synchronized (bitmapRef.getLock()) {
                    bit = bitmapRef.getBitmap("Hustler.createRefreshedBitwrapper_checkSize");
                    bitmapRef.release("Hustler.createRefreshedBitwrapper_checkSize");
                }
                Log.d("Hustler", "createRefreshedBitwrapper: after synchronized bitmapRef.getLock() 1");
                // Only a missing bitmap leads to a new one here; unlike processPageLoad, the size
                // of an existing bitmap is not compared.
                if (bit == null) {
                    createRefreshedBitmap(bitWrapper);
                }
            } else {
                // No bitmap yet. Create a new Bitmap.
                createRefreshedBitmap(bitWrapper);
            }
            Canvas c = null;
            bitmapRef = bitWrapper.getBitmapRef();
            if (bitmapRef != null) {
                Bitmap bit = null;
                Log.d("Hustler", "createRefreshedBitwrapper: before synchronized bitmapRef.getLock() 2");
                synchronized (bitmapRef.getLock()) {
                    // The page is rendered at the native reader's current position; this method
                    // does not step or set a location.
                    ReaderActivity.getSettings().renderToBitmap(bitmapRef);
                    bitWrapper.updateScale();
                    List<AnnotationView> pageList = this.pageHost.getPageList();
                    bit = bitmapRef.getBitmap("Hustler.createRefreshedBitwrapper_note");
                    Canvas c2 = new Canvas(bit);
                    c = c2;
                    if ((pageList != null) && (!pageList.isEmpty())) {
                        Bitmap noteIcon = this.pageHost.getReaderActivity().getUserPreferences().getNoteIcon(this.pageHost.getReaderActivity());
                        for (AnnotationView a : pageList) {
                            int left = this.pageHost.getReaderActivity().getChapterCount() - noteIcon.getWidth();
                            int top = a.getYOffset();
                            if (this.pageHost.getReaderActivity().isLargeLayout() && (a.getXOffset() < this.pageHost.getReaderActivity().getChapterCount() / 2)) {
                                left = 0;
                            }
                            bit = ReaderHelper.composeBitmap(bit, noteIcon, c2, left, top);
                        }
                        if ((noteIcon != null) && (!noteIcon.isRecycled()))
                            noteIcon.recycle();
                    }
                    bitmapRef.release("Hustler.createRefreshedBitwrapper_note");
                }
                Log.d("Hustler", "createRefreshedBitwrapper: after synchronized bitmapRef.getLock() 2");
                addVideoPosterImages(bitWrapper, c);
                addTitleBitmap(bitWrapper, c);
            }
        }
    }

    public int getMaxPageIndex() {
        return this.maxPageIndex;
    }

    /**
     * Linear search under the list's lock; returns the first page whose position equals page, or
     * null.
     */
    public MediaPageList getVideoPageByNumber(int page) {
        Log.d("Hustler", "getVideoPage num: before synchronized mPagesVideo");
        synchronized (this.videoPages) {
            for (MediaPageList pageWrap : this.videoPages) {
                if (pageWrap.getPosition() == page) {
                    Log.d("Hustler", "getVideoPage num: after synchronized mPagesVideo");
                    return pageWrap;
                }
            }
        }
        Log.d("Hustler", "getVideoPage num: after synchronized mPagesVideo");
        return null;
    }

    /**
     * First page whose location equals the given string; a null argument simply matches nothing.
     */
    public MediaPageList getVideoPageByLocation(String location) {
        Log.d("Hustler", "getVideoPage loc: before synchronized mPagesVideo");
        synchronized (this.videoPages) {
            for (MediaPageList pageWrap : this.videoPages) {
                if (pageWrap.getLocation().equals(location)) {
                    Log.d("Hustler", "getVideoPage loc: after synchronized mPagesVideo");
                    return pageWrap;
                }
            }
        }
        Log.d("Hustler", "getVideoPage loc: after synchronized mPagesVideo");
        return null;
    }

    /**
     * The lock is held only while returning, so the caller receives the live list and must lock it
     * itself while iterating.
     */
    public ArrayList<MediaPageList> getVideoPages() {
        Log.d("Hustler", "getVideoPages: before synchronized mPagesVideo");
        synchronized (this.videoPages) {
            Log.d("Hustler", "getVideoPages: after synchronized mPagesVideo");
            return this.videoPages;
        }
    }

    /**
     * A missing cached location also counts as out of step, because equalsIgnoreCase returns false
     * for null.
     */
    public void checkCacheInSync() {
        String currentLocation = null;
        currentLocation = ReaderActivity.getSettings().getCurrentLocation();
        if (!currentLocation.equalsIgnoreCase(getLocation(this.screenNumber))) {
            // The native location no longer matches the cached one
            if (DebugFlags.DEBUG)
                Log.d("Hustler", "isCacheInSync: CACHE NOT IN SYNC @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            if (this.curlView != null) {
                this.curlView.resetCacheAndHideBars();
            }
        }
    }

    /**
     * Binds this loader to a controller and starts a new session. Nothing happens when the
     * activity is missing or finishing, so all previous state stays as it was.
     */
    public void onInit(ReaderController controller, boolean isPdf) {
        ReaderActivity readerActivity = controller.getReaderActivity();
        if ((readerActivity == null) || (readerActivity.isFinishing()))
            return;

        if (DebugFlags.DEBUG) {
            Log.d("Hustler", "onInit");
        }
        // reset runs first, so screenNumber is 0 when the location map is seeded at the end.
        reset();

        this.pageHost = controller;
        // Only a CurlManager controller enables the curl drawing path in processPageLoad and the
        // buffer copies in fillPage.
        this.curlView = ((controller instanceof CurlManager) ? (CurlManager) controller : null);
        this.isPdf = isPdf;
        this.useThumbnailMode = readerActivity.isAudioBookMode();
        this.locationCache = new HashMap();

        // From here the native reader calls setImage, setVideo and setPosterImage on this object
        // while it renders.
        ReaderActivity.getSettings().setVideoInterface(this);
        if (this.isPdf)
            this.locationBase = ReaderActivity.getSettings().getPdfLocation();
        else
            this.locationBase = ReaderActivity.getSettings().getCurrentLocation();
        this.totalPages = (int) ReaderActivity.getSettings().getCurrentPage();
        this.maxPageIndex = 0;

        Log.d("Hustler", "onInit: mIsPDF = " + this.isPdf + ", mLocationBase = " + this.locationBase);

        // Seeds screen 0 with the base location so getLocation and checkCacheInSync have a value
        // before any page is fetched.
        if (this.locationCache != null) {
            this.locationCache.put(Integer.valueOf(this.screenNumber), this.locationBase);
        }
    }

    /**
     * Keeps image pages whose position is within one of the given value and releases the rest; for
     * 5, positions 4, 5 and 6 stay.
     */
    public void releaseImagePage(int pageFilpDirection) {
        Log.d("Hustler", "releaseImagePage: before synchronized mPagesImage");
        synchronized (this.imagePages) {
            Iterator<PageVideos> t = this.imagePages.iterator();
            while (t.hasNext()) {
                PageVideos pageWrap = t.next();
                if ((pageWrap.getPosition() < (pageFilpDirection - 1)) || (pageWrap.getPosition() > (pageFilpDirection + 1))) {
                    t.remove();
                    pageWrap.release();
                }
            }
        }
        Log.d("Hustler", "releaseImagePage: after synchronized mPagesImage");
    }

    /**
     * Same window as releaseImagePage, applied to video pages: positions outside the given value
     * plus or minus one are removed and released.
     */
    public void releaseVideoPage(int pageFlipDirection) {
        Log.d("Hustler", "releaseVideoPage: before synchronized mPagesImage");
        synchronized (this.videoPages) {
            Iterator<MediaPageList> t = this.videoPages.iterator();
            while (t.hasNext()) {
                MediaPageList pageWrap = t.next();
                if ((pageWrap.getPosition() < (pageFlipDirection - 1)) || (pageWrap.getPosition() > (pageFlipDirection + 1))) {
                    t.remove();
                    pageWrap.release();
                }
            }
        }
        Log.d("Hustler", "releaseVideoPage: after synchronized mPagesImage");
    }

    /**
     * Hands out a bitmap reference of exactly width by height, taking one from the cache when
     * possible and creating one otherwise. A zero width or height is logged and returns null.
     */
    public BitmapRef retainBitmapRef(int width, int height) {
        if ((width != 0) && (height != 0)) {
            Log.d("Hustler", "retainCachedBitmapRef: before synchronized mBitmapCache");
            synchronized (this.bitmapCache) {
                // Walking from the end tries the most recently cached reference first and keeps
                // indexes valid when an entry is removed.
                for (int i = this.bitmapCache.size() - 1; i >= 0; --i) {
                    BitmapRef bitmapRef = (BitmapRef) this.bitmapCache.get(i);
                    Log.d("Hustler", "retainCachedBitmapRef: before synchronized bitmapRef.getLock()");
                    synchronized (bitmapRef.getLock()) {
                        Bitmap b = bitmapRef.getBitmap("Hustler.retainCachedBitmapRef_checkSize");
                        boolean bDiscard = false;
                        boolean bGetBmp = false;
                        // A reference whose bitmap is gone is dropped from the cache and its cache
                        // hold released.
                        if (b == null) {
                            bDiscard = true;
                        } else {
                            if ((b.getWidth() == width) && (b.getHeight() == height))
                                bGetBmp = true;
                        }
                        bitmapRef.release("Hustler.retainCachedBitmapRef_checkSize");
                        if (bDiscard) {
                            this.bitmapCache.remove(bitmapRef);
                            bitmapRef.release("(field) Hustler.retainCachedBitmapRef");
                        } else if (bGetBmp) {
                            bitmapRef.getBitmap("Hustler.retainCachedBitmapRef");
                            this.bitmapCache.remove(bitmapRef);
                            bitmapRef.release("(field) Hustler.retainCachedBitmapRef");
                            return bitmapRef;
                        }
                    }
                    Log.d("Hustler", "retainCachedBitmapRef: after synchronized bitmapRef.getLock()");
                }
            }
            Log.d("Hustler", "retainCachedBitmapRef: after synchronized mBitmapCache");
            // The new reference is created with a hold under this tag; callers release it after
            // handing the reference to a wrapper.
            return BitmapRef.create(createEmptyBitmap(width, height), "Hustler.retainCachedBitmapRef");
        }
        Log.e("Hustler", "retainCachedBitmapRef got wrong size, width:" + width + ", height:" + height);
        return null;
    }

    /**
     * Records an image region for the page the native reader is on, creating that page's entry on
     * first use. A region that matches an existing one by position, size and path is ignored.
     */
    @Override
    public void setImage(String path, int x, int y, int w, int h) {
        if (DebugFlags.DEBUG)
            Log.d("Hustler", "setImage: path = " + path + ", x = " + x + ", y = " + y + ", w = " + w + ", h = " + h);

        PageVideos page_wrp = null;
        String p = null;
        if (this.isPdf == true) {
            p = ReaderActivity.getSettings().getPdfLocation();
        } else {
            p = ReaderActivity.getSettings().getCurrentLocation();
        }
        page_wrp = getImagePageByLocation(p);
        if (page_wrp == null) {
            // The new entry is tagged with currentPageSpan, the screen of the wrapper being drawn
            // when the callback arrived.
            page_wrp = new PageVideos(this.pageHost.getReaderActivity(), p, this.currentPageSpan);
            Log.d("Hustler", "setImage: before synchronized mPagesImage");
            synchronized (this.imagePages) {
                this.imagePages.add(page_wrp);
            }
            Log.d("Hustler", "setImage: after synchronized mPagesImage");
        } else {
            Vector<ImageRegion> imageRegions = page_wrp.getAnnotations();
            if ((imageRegions != null) && (imageRegions.size() > 0)) {
                Iterator tr = imageRegions.iterator();
                while (tr.hasNext()) {
                    // check to see if already added:
                    if (((ImageRegion) tr.next()).matches(x, y, w, h, path)) {
                        // found already added, just return:
                        return;
                    }
                }
            }
        }

        // Reached both for a new page and for an existing page with no matching region.
        page_wrp.addAnnotation(path, x, y, w, h);

    } // setImage

    @Override
    public void setPosterImage(String path) {
        if (DebugFlags.DEBUG) {
            Log.d("Hustler", "setPosterImage: " + path);
        }
        // Only the latest path is kept; the next setVideo that adds a video consumes it.
        this.posterImagePath = path;
    } // void

    @Override
    public void setAudio(double position) {
    }

    /**
     * Records a video region for the native reader's current page and attaches any pending poster
     * path to it. A region already on that page, by position, size and path, is skipped.
     */
    @Override
    public void setVideo(String path, int x, int y, int w, int h, int poster_width, int poster_height, int page_order) {
        ReadingProgress.getInstance().setBookOpened(true);

        MediaPageList page_wrp = null;
        String p = null;
        if (this.isPdf == true) {
            p = ReaderActivity.getSettings().getPdfLocation();
        } else {
            p = ReaderActivity.getSettings().getCurrentLocation();
        }
        page_wrp = getVideoPageByLocation(p);
        if (DebugFlags.DEBUG) {
            Log.d("Hustler", "setVideo: location = : " + p + ", path = " + path + ", x = " + x + ", y = " + y + ", w = " + w + ", h = " + h + ", posterWidth = " + poster_width + ", posterHeight = " + poster_height + ", mPosterImagePath = " + this.posterImagePath);
        }
        if (page_wrp == null) {
            // The entry added to videoPages is a PageVideos, tagged with the screen being drawn.
            page_wrp = new PageVideos(this.pageHost.getReaderActivity(), p, this.currentPageSpan);
            Log.d("Hustler", "setVideo: before synchronized mPagesVideo");
            synchronized (this.videoPages) {
                this.videoPages.add(page_wrp);
            }
            Log.d("Hustler", "setVideo: after synchronized mPagesVideo");
            String p2 = null;
            // The poster path is copied and cleared, so each reported poster belongs to one video
            // only.
            if (!TextUtils.isEmpty(this.posterImagePath)) {
                p2 = new String(this.posterImagePath);
                this.posterImagePath = null;
            }
            page_wrp.addVideo(path, p2, p, x, y, w, h, poster_width, poster_height, page_order);
        } else {
            // Returning on a duplicate happens before the poster is taken, so a pending poster
            // path stays for a later video.
            Vector<VideoItem> videos = page_wrp.getVideos();
            if ((videos != null) && (videos.size() > 0)) {
                Iterator tr = videos.iterator();
                while (tr.hasNext()) {
                    // check to see if already added:
                    if (((VideoItem) tr.next()).matches(x, y, w, h, path)) {
                        // found already added, just return:
                        return;
                    }
                }
            }
            String p3 = null;
            if (!TextUtils.isEmpty(this.posterImagePath)) {
                p3 = new String(this.posterImagePath);
                this.posterImagePath = null;
            }
            page_wrp.addVideo(path, p3, p, x, y, w, h, poster_width, poster_height, page_order);
        }
    } // void

    /**
     * Draws the title strip at the top of the wrapper's bitmap. It is skipped when
     * isPageAtPosition accepts the wrapper's scale, when no strip can be built, or when the
     * wrapper has no bitmap.
     */
    public void addTitleBitmap(BitWrapper bitWrapper, Canvas canvas) {
        if (bitWrapper != null && ReadingProgress.getInstance().isPageAtPosition(bitWrapper.getScale())) {
            return;
        }
        BitmapRef titleRef = getTitleBitmap();
        if ((titleRef == null) || (bitWrapper == null) || (!bitWrapper.hasBitmap()))
            return;

        BitmapRef br = bitWrapper.getBitmapRef();
        if (br != null) {
            Log.d("Hustler", "addTitleBitmap: before synchronized titleBitmapRef.getLock()");
            // The title lock is taken before the page lock; code that takes both should keep this
            // order.
            synchronized (titleRef.getLock()) {
                Bitmap titleBitmap = titleRef.getBitmap("mTitleBitmapRef: Hustler.addTitleBitmap");
                if ((titleBitmap != null) && (!titleBitmap.isRecycled())) {
                    ReaderActivity activity = this.pageHost.getReaderActivity();
                    Log.d("Hustler", "addTitleBitmap: before synchronized bitmapRef.getLock()");
                    synchronized (br.getLock()) {
                        Bitmap b = br.getBitmap("Hustler.addTitleBitmap");
                        // In portrait outside multi-window mode the strip is moved down by the
                        // cutout height; otherwise it starts at 0.
                        if ((activity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) && (!DeviceUtils.isInMultiWindow(activity))) {
                            int cutheight = ReaderCommonUIUtils.getCutoutHeight();
                            ReaderHelper.composeBitmap(b, titleBitmap, canvas, 0, cutheight);
                        } else {
                            ReaderHelper.composeBitmap(b, titleBitmap, canvas, 0, 0);
                        }
                        br.release("Hustler.addTitleBitmap");
                    }
                    Log.d("Hustler", "addTitleBitmap: after synchronized bitmapRef.getLock()");
                }
                titleRef.release("mTitleBitmapRef: Hustler.addTitleBitmap");
            }
            Log.d("Hustler", "addTitleBitmap: after synchronized titleBitmapRef.getLock()");
        }
    }

    /**
     * Adds a reference to the recycle list with its own hold. When the list grows past five, the
     * oldest entry is removed and that hold released; a null reference is ignored.
     */
    public void cacheBitmapRef(BitmapRef bitmapRef) {
        Log.d("Hustler", "cacheBitmapRef: before synchronized mBitmapCache");
        synchronized (this.bitmapCache) {
            if (bitmapRef != null) {
                bitmapRef.getBitmap("(field) Hustler.cacheBitmapRef");
                this.bitmapCache.add(bitmapRef);
                if (this.bitmapCache.size() > 5) {
                    BitmapRef removedBitmapRef = (BitmapRef) this.bitmapCache.remove(0);
                    Log.d("Hustler", "cacheBitmapRef: before synchronized removedBitmapRef.getLock()");
                    synchronized (removedBitmapRef.getLock()) {
                        removedBitmapRef.release("(field) Hustler.cacheBitmapRef");
                    }
                    Log.d("Hustler", "cacheBitmapRef: after synchronized removedBitmapRef.getLock()");
                }
            }
        }
        Log.d("Hustler", "cacheBitmapRef: after synchronized mBitmapCache");
    }

    /**
     * reset runs on the caller's thread; only removing the native listener is moved to a new
     * thread.
     */
    public void resetAsync() {
        reset();
        new Thread(() -> clearReaderListener()).start();
    }

    /**
     * Moves the wrapper's bitmap into the recycle list, detaches it, and marks the wrapper as
     * having no valid location.
     */
    public void discardBitWrapper(BitWrapper bitWrapper) {
        cacheBitmapRef(bitWrapper.getBitmapRef());
        bitWrapper.setBitmapRef(null);
        bitWrapper.updateLocation(false, null, null);
    }

    /**
     * Locks this before the map, the same order reset uses when it calls this method.
     */
    public synchronized void clearLocationCache() {
        Log.d("Hustler", "clearLocationCache: synchronized started");
        if (this.locationCache != null) {
            Log.d("Hustler", "clearLocationCache: before synchronized mLocationCache");
            synchronized (this.locationCache) {
                this.locationCache.clear();
            }
            Log.d("Hustler", "clearLocationCache: after synchronized mLocationCache");
        }
        Log.d("Hustler", "clearLocationCache: synchronized finished");
    }

    /**
     * The field is set to null inside the lock, so a later getTitleBitmap builds a new strip.
     */
    public void clearTitleBitmap() {
        Log.d("Hustler", "clearTitleBitmap: before synchronized mTitleBitmapRef.getLock()");
        if (this.titleBitmapRef != null)
            synchronized (this.titleBitmapRef.getLock()) {
                if (this.titleBitmapRef != null) {
                    this.titleBitmapRef.release("(field) mTitleBitmapRef: Hustler.clearTitleBitmap");
                }
                this.titleBitmapRef = null;
            }
        Log.d("Hustler", "clearTitleBitmap: after synchronized mTitleBitmapRef.getLock()");
    }

    /**
     * Redraws only the current screen's wrapper at the native reader's present position; other
     * wrappers in the map are left as they are.
     */
    public void fillPage(SparseArray<BitWrapper> bitWrapperMap) {
        this.startPage = ReaderActivity.getSettings().getCurrentPage();
        BitWrapper bitWrapper = (BitWrapper) bitWrapperMap.get(this.screenNumber);
        if (DebugFlags.DEBUG) {
            Log.d("Hustler", "fillPage: mScreenNumberCurrent = " + this.screenNumber + ", bitWrapper = " + bitWrapper);
        }
        if (bitWrapper != null) {
            refreshBitWrapper(bitWrapper);
            if (this.curlView != null) {
                // With a curl view, the redrawn bitmap is copied to the view's buffer.
                bitWrapper.syncBitmapToBuffer();
            }
        }
    }

    /**
     * Draws the current screen at the base location with no offset; used to fill the slot the
     * other two navigation methods count from.
     */
    public void renderPage(BitWrapper bitWrapper) {
        bitWrapper.setPosition(this.locationBase, 0, this.screenNumber);
        if (this.useThumbnailMode) {
            loadPageAsThumbnails(bitWrapper);
        } else {
            processPageLoad(bitWrapper);
        }

        // Only a drawn page updates the pair that later offsets are counted from.
        if (bitWrapper.getBitmapRef() != null) {
            this.cachedLocation = bitWrapper.getLocation();
            this.lastPageSpan = bitWrapper.getScreenNumber();
        }
        // Counts the current screen itself toward cacheFull and records its location.
        postBitmapFetch(bitWrapper, this.screenNumber);
    }

    public int getStartPage() {
        return this.startPage;
    }

    public int getScreenNumber() {
        return this.screenNumber;
    }

    public PageVideos getImagePageByNumber(int page) {
        Log.d("Hustler", "getImagePage num: before synchronized mPagesImage");
        synchronized (this.imagePages) {
            for (PageVideos pageWrap : this.imagePages) {
                if (pageWrap.getPosition() == page) {
                    Log.d("Hustler", "getImagePage num: after synchronized mPagesImage");
                    return pageWrap;
                }
            }

        }
        Log.d("Hustler", "getImagePage num: after synchronized mPagesImage");
        return null;
    }

    public PageVideos getImagePageByLocation(String loc) {
        Log.d("Hustler", "getImagePage loc: before synchronized mPagesImage");
        synchronized (this.imagePages) {
            for (PageVideos pageWrap : this.imagePages) {
                String wrapLoc = pageWrap.getLocation();
                if (DebugFlags.DEBUG) {
                    Log.d("Hustler", "getImagePage: loc=" + loc + ", wrapLoc=" + wrapLoc);
                }
                if (TextUtils.isEmpty(wrapLoc) || TextUtils.isEmpty(loc))
                    continue;
                if (wrapLoc.equals(loc)) {
                    Log.d("Hustler", "getImagePage loc: after synchronized mPagesImage");
                    return pageWrap;
                }
            }
        }
        Log.d("Hustler", "getImagePage loc: after synchronized mPagesImage");
        return null;
    }

    public String getLocation(int screenNumber) {
        if (this.locationCache != null) {
            Log.d("Hustler", "getLocation: before synchronized mLocationCache");
            synchronized (this.locationCache) {
                Log.d("Hustler", "getLocation: after synchronized mLocationCache");
                return (String) this.locationCache.get(Integer.valueOf(screenNumber));
            }
        }
        return null;
    }

    /**
     * Draws the screen after the current one. Before cacheFull the current screen stays fixed, so
     * repeated calls reach screens 1, 2 and so on.
     */
    public void showNextPage(BitWrapper bitWrapper) {
        if (this.cacheFull)
            this.screenNumber += 1;
        int nextScreen = this.screenNumber + 1;
        // In thumbnail mode every offset is counted from locationBase, since cached locations
        // there are page indexes.
        String location = ((this.cachedLocation == null) || (this.useThumbnailMode)) ? this.locationBase : this.cachedLocation;
        // After renderPage with lastPageSpan 0, nextScreen 1 gives offset 1; once screen 1 is
        // drawn, lastPageSpan is 1 and screen 2 again needs offset 1.
        int offset = nextScreen - ((this.cachedLocation != null) ? this.lastPageSpan : 0);
        // Only the distance is passed; the sign is dropped.
        bitWrapper.setPosition(location, offset >= 0 ? offset : -offset, nextScreen);
        if (this.useThumbnailMode)
            loadPageAsThumbnails(bitWrapper);
        else
            processPageLoad(bitWrapper);

        if ((bitWrapper.getBitmapRef() != null) && (bitWrapper.getLocation() != null)) {
            this.cachedLocation = bitWrapper.getLocation();
            this.lastPageSpan = bitWrapper.getScreenNumber();
        }
        // Equals nextScreen, so the screen just drawn is the one recorded.
        postBitmapFetch(bitWrapper, this.screenNumber + 1);
    }

    /**
     * Fits the native page size into the viewport, writes the rounded-up size into bookSize and
     * returns the scale. It returns 0 and leaves bookSize untouched when there is no page size or
     * no activity.
     */
    public float getPdfSize(PointF bookSize) {
        double[] naturalSizeArray = ReaderActivity.getSettings().getNaturalPageSize();
        if ((naturalSizeArray == null) || (naturalSizeArray.length < 2)) {
            return 0.0F;
        }

        ReaderActivity readerActivity = this.pageHost.getReaderActivity();
        if (readerActivity == null) {
            return 0.0F;
        }
        // The smaller ratio fits the page on both axes: a 1200 x 1800 viewport and a 600 x 800
        // page give 2.0 and 2.25, so the ratio is 2 and the size 1200 x 1600.
        float widthRatio = readerActivity.getChapterCount() / (float) naturalSizeArray[0];
        float heightRatio = readerActivity.getTotalChapters() / (float) naturalSizeArray[1];
        // In two-page landscape mode the page keeps its native size, with a ratio of 1.
        float ratio =
                (readerActivity.toggleDisplayMode() && readerActivity.isLandscape()) ? 1.0F :
                        heightRatio < widthRatio ? heightRatio : widthRatio;
        // Rounding up keeps the size from falling a pixel short when the product has a fraction.
        int iNaturalWidth = (int) Math.ceil((float) naturalSizeArray[0] * ratio);
        int iNaturalHeight = (int) Math.ceil((float) naturalSizeArray[1] * ratio);
        bookSize.x = iNaturalWidth;
        bookSize.y = iNaturalHeight;

        if (DebugFlags.DEBUG) {
            Log.d("Hustler", "getPDFSize: widthRatio = " + widthRatio + ", heightRatio = " + heightRatio + ", ratio = " + ratio);
            Log.d("Hustler", "getPDFSize: naturalSizeArray: " + naturalSizeArray[0] + "x" + naturalSizeArray[1]);
            Log.d("Hustler", "getPDFSize: naturalSize: " + bookSize.x + "x" + bookSize.y);
            Log.d("Hustler", "getPDFSize: viewport size: " + readerActivity.getChapterCount() + "x" + readerActivity.getTotalChapters());
        }
        return ratio;
    }

    /**
     * Returns a copy of naturalSize whatever the thumbnail's size; the ratios below are computed
     * only for the debug log. naturalSize must already be set, as loadPageAsThumbnails does before
     * calling.
     */
    public PointF getPdfSizeFromThumbnail(int thumbnailWidth, int thumbnailHeight) {
        PointF ret = new PointF();
        ret.x = this.naturalSize.x;
        ret.y = this.naturalSize.y;
        if (DebugFlags.DEBUG) {
            ReaderActivity readerActivity = this.pageHost.getReaderActivity();
            if (readerActivity == null) {
                return ret;
            }
            float widthRatio = (float) readerActivity.getChapterCount() / thumbnailWidth;
            float heightRatio = (float) readerActivity.getTotalChapters() / thumbnailHeight;
            float ratio =
                    (readerActivity.toggleDisplayMode() && readerActivity.isLandscape()) ? 1.0F :
                            heightRatio < widthRatio ? heightRatio : widthRatio;

            Log.d("Hustler", "getPDFSizeFromThumbnail: mNaturalSize: " + this.naturalSize.x + "x" + this.naturalSize.y);
            Log.d("Hustler", "getPDFSizeFromThumbnail: widthRatio = " + widthRatio + ", heightRatio = " + heightRatio + ", ratio = " + ratio);
            Log.d("Hustler", "getPDFSizeFromThumbnail: thumbnailSize: " + thumbnailWidth + "x" + thumbnailHeight);
            Log.d("Hustler", "getPDFSizeFromThumbnail: ret: " + ret.x + "x" + ret.y);
            Log.d("Hustler", "getPDFSizeFromThumbnail: viewport size: " + readerActivity.getChapterCount() + "x" + readerActivity.getTotalChapters());
        }
        return ret;
    }

    /**
     * Draws the screen before the current one, moving the current screen back first once cacheFull
     * is set.
     */
    public void showPreviousPage(BitWrapper bitWrapper) {
        if (this.cacheFull)
            this.screenNumber -= 1;
        int screenNumI = this.screenNumber - 1;
        String location = ((this.cachedLocation == null) || (this.useThumbnailMode)) ? this.locationBase : this.cachedLocation;
        // With lastPageSpan 1 and screenNumber 0, the target screen is -1 and the distance 2 is
        // counted back from screen 1's location.
        int offset =
                ((this.cachedLocation != null) ? this.lastPageSpan : 0) - screenNumI;
        bitWrapper.setPosition(location, offset >= 0 ? offset : -offset, screenNumI);
        if (this.useThumbnailMode)
            loadPageAsThumbnails(bitWrapper);
        else
            processPageLoad(bitWrapper);

        if ((bitWrapper.getBitmapRef() != null) && (bitWrapper.getLocation() != null)) {
            this.cachedLocation = bitWrapper.getLocation();
            this.lastPageSpan = bitWrapper.getScreenNumber();
        }
        // Fall back to the cached location of the current screen, or of the next one
        else if ((this.curlView != null) && (bitWrapper.getLocation() == null)) {
            // Takes the current screen's recorded location, or the next screen's when that is
            // missing, and uses that screen as lastPageSpan.
            int screen = this.screenNumber;
            this.cachedLocation = getLocation(screen);
            if (this.cachedLocation == null) {
                screen++;
                this.cachedLocation = getLocation(screen);
            }
            this.lastPageSpan = screen;
        }
        // Equals screenNumI, so the screen just drawn is the one counted and recorded.
        postBitmapFetch(bitWrapper, this.screenNumber - 1);
    }

    /**
     * Returns the current page read in onInit, not a count computed from the book.
     */
    public int getPageCount() {
        return totalPages;
    }
}
