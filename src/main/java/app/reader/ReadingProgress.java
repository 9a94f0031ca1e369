/*
 * Holds the state of the one open book as a lazily created singleton: its file location, identity,
 * layout flags, chapter table, current page and reading-speed totals. onNewBook resets the
 * per-book fields and derives the folder, file name and PDF flag from the URI. loadChapters then
 * fills the chapter table under the shared lock, either from rows cached in the chapters content
 * provider, from engine page metrics, or by walking an EPUB 3 table of contents through Readium,
 * and finally sorts it by page. The page-to-chapter lookups and the reading estimates all assume
 * that ascending page order. recordPageReading builds up the word, time and turn totals that
 * calculateReadingSpeed, getAvgTimePerPageTurn and isReadingTooSlow read.
 */
package app.reader;

import nook.data.ChaptersContract;
import nook.data.DocumentEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.adept.epub.TextDirection;
import app.entitlements.ProfileManager;
import app.entitlements.Range;
import app.resources2.StringIds;
import app.support.FileUtils2;
import app.support.TimeFormatUtil;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.lorvoro.lib.epdcommon.EpdUtils;

import drm.SideLoadingUtils;

import model.ContentsItem;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;

import reader.theme.DebugFlags;
import reader.theme.DebugFlags.BookType;

public class ReadingProgress {
    private static final String LOG_TAG = "Book";
    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static ReadingProgress mInstance;
    private String mFileName;
    private String mCoverPath;
    private String mBookFolder;
    private String mBasePath;
    /**
     * Null means no page is known for this book, and hasChapterPosition,
     * getChapterIndexForCurrentPage and getCurrentChapter all test for that. onNewBook sets it
     * back to null.
     */
    private Integer mCurrentPage;
    private String mTitle;
    private String mAuthor;
    private String mLanguage;
    private String mEan;
    private boolean mIsBookOpened;
    /**
     * A plain counter that is only stored and returned here, and kept apart from mCurrentPage.
     */
    private int mCurrentPageIndex;
    private String mMediaType;
    private int mProductType;
    private boolean mFixedLayout;
    private boolean mTwoPageMode;
    private boolean mIsPdf;
    /**
     * -1 means no chapter is selected; clearChapters puts it back to -1.
     */
    private int mCurrentChapterPosition = -1;
    /**
     * Lines up with mChapters by list position, and sortChaptersByPage swaps both lists together.
     * It can hold more entries than mChapters, because loadChapters leaves some PDF entries out of
     * mChapters but keeps their names.
     */
    private ArrayList<String> mChapterNames;
    private ArrayList<Chapter2> mChapters;

    /**
     * Milliseconds credited to logical page turns only. Time from non-logical turns is counted
     * here only after the next logical turn that passes the filter in recordPageReading.
     */
    private long mReadingElapsedTime ;
    // time of non-logical page turns, added on the next logical page turn
    private long mPendingElapsedTime;
    /**
     * Guards the replacement and mutation of mChapters and mChapterNames. getLock hands it out so
     * callers can hold it across several reads.
     */
    private Object lock = new Object();
    private DebugFlags.BookType mBookType = DebugFlags.BookType.LOCKER_BOOK;
    private boolean mReflowable;
    private boolean mEncrypted;
    private boolean mDrp;
    private boolean mLocked;
    private boolean mSample;
    private String mDisplayName;
    private String mPackageName;
    /**
     * Counts only logical turns accepted by recordPageReading; estimates stay off until it reaches
     * MIN_PAGE_TURNS.
     */
    private int mPageTurnCount ;
    /**
     * Sum of word counts from every accepted page, logical or not.
     */
    private long mTotalPageWordCount;
    /**
     * Read and written through isPageTurnEnabled and setPageTurnEnabled.
     */
    private boolean sampleMode = false;
    private TextDirection mPageDirection = TextDirection.leftToRight;
    /**
     * Margin added to the average seconds per turn before a page counts as slow in
     * isReadingTooSlow.
     */
    private static final Integer SLOW_PAGE_SECONDS = 5 * 60; // 5 minutes
    /**
     * Fewer logical turns than this make calculateReadingSpeed return null, make
     * getAvgTimePerPageTurn return 0 and make reportUserStats skip reporting.
     */
    private static final Integer MIN_PAGE_TURNS = 20;
    /**
     * A logical page must last longer than this many whole seconds before recordPageReading counts
     * it.
     */
    private static final Integer MIN_PAGE_SECONDS = 5;
    private String mSourceHref;
    private int mTotalPageCount;


    public static ReadingProgress getInstance() {
        if (mInstance == null) {
            mInstance = new ReadingProgress();
        }
        return mInstance;
    }

    /**
     * Compared with the parsed EPUB version in loadChapters. Only versions above 2 trigger the
     * Readium table-of-contents walk.
     */
    private static final int PUB_3 = 2;

    /**
     * Builds a snapshot contents list from mChapters while holding the lock. PDFs show the
     * engine's label for the zero-based page, so a chapter on page 1 asks getNameAt(0). On an EPD
     * device a DRP entry on page 0 shows the cover string. Every other entry shows its page number
     * as text. Null entries are logged and left out.
     */
    public CopyOnWriteArrayList<ContentsItem> buildTocInfo(Context context, DocumentEngine docEngine) {
        CopyOnWriteArrayList<ContentsItem> headItems = new CopyOnWriteArrayList();

        // mChapters is replaced or changed under this same lock, so holding it keeps the list
        // steady while the loop walks it.
        synchronized (lock) {
            for (Chapter2 chap : mChapters) {
                String pageLabel;
                if (chap == null) {
                    Log.d(LOG_TAG, "Get TOC info: getChapterList: chap = null");
                } else {
                    if (isPdf()) {
                        pageLabel = docEngine.getNameAt(chap.getPageNumber() - 1);
                    } else if (EpdUtils.isEnabled() && isDrp() && chap.getPageNumber() == 0) {
                        pageLabel = context.getString(StringIds.cover);
                    } else {
                        pageLabel = String.valueOf(chap.getPageNumber());
                    }
                     headItems.add(new ContentsItem(chap.getTitle(), chap.getPageNumber(), pageLabel));
                }
            }
        }
        return headItems;
    }

    private boolean chaptersLoaded;
    /**
     * True only once parsePubChapters has published at least one chapter. A cache hit or engine
     * metrics in loadChapters never set it, and onNewBook clears it.
     */
    public boolean isChaptersLoaded(){
        return chaptersLoaded;
    }

    /**
     * Copies the names under the lock so the caller can iterate the copy without holding the lock.
     */
    public CopyOnWriteArrayList<String> getChapterNames() {
        CopyOnWriteArrayList<String> names = new CopyOnWriteArrayList<>();
        synchronized (lock) {
            for (String name : mChapterNames) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * The first bounds check runs without the lock. The size is checked again inside the lock
     * because the list may have been replaced in between. An index out of range either time yields
     * "".
     */
    public String getChapterName(int index) {
        String name = "";
        if (index >= 0 && index < mChapterNames.size()) {
            synchronized (lock) {
                if (index < mChapterNames.size()) {
                    name = mChapterNames.get(index);
                }
            }
            return name;
        }
        return "";
    }

    public void setSourceHref(String sourceHref){
        this.mSourceHref = sourceHref;
    }

    public String getSourceHref() {
        return mSourceHref;
    }

    public void setTotalPageWordCount(long wordCount){
        this.mTotalPageWordCount = wordCount;
    }

    public long getTotalPageWordCount() {
        return mTotalPageWordCount;
    }

    /**
     * Replaces the accumulated total that calculateReadingSpeed, getAvgTimePerPageTurn and
     * reportUserStats read.
     */
    public void setReadingElapsedTime(long time){
        this.mReadingElapsedTime = time;
    }

    /**
     * Estimates the time left as pages left times the average whole seconds per logical turn, with
     * integer division throughout. For example, 1,200,000 ms is 1200 s; over 25 turns that is 48 s
     * per page, and 10 pages left gives 480, returned as "480" or as formatDuration(480). Below
     * MIN_PAGE_TURNS it returns null. isInChapter, the word total and the minutes value only feed
     * the log.
     */
    private String calculateReadingSpeed(int logicalPagesLeft, boolean isInChapter, boolean timeUnitInSeconds) {
        float totalWordCount = mTotalPageWordCount;
        int totalTurnCount = mPageTurnCount;
        long timeInMS = mReadingElapsedTime ;
        long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMS);
        long timeInMinutes = TimeUnit.MILLISECONDS.toMinutes(timeInMS);
        Log.d(LOG_TAG, "calculateReadingSpeed : InMS : " + timeInMS + "InSec: " + timeInSeconds+ " InMin: " + timeInMinutes + " logicalPagesLeft: " + logicalPagesLeft +
                " totalWordCount: " + totalWordCount + " totalTurncount: " + totalTurnCount);
        if (totalTurnCount >= MIN_PAGE_TURNS) {
            long timeTakenToReadThisPage = (timeInSeconds / totalTurnCount);
            long timeToReadChapter = (logicalPagesLeft * timeTakenToReadThisPage);
            Log.d(LOG_TAG, "calculateReadingSpeed : Estimate Time in Seconds to complete a " + (isInChapter ? "chapter" : "book") + " : " + timeToReadChapter);
            return timeUnitInSeconds ? Long.toString(timeToReadChapter) : TimeFormatUtil.formatDuration(timeToReadChapter);
        }
        return null;
    }

    public boolean hasChapterPosition() {
        // True once setCurrentPage has run since the last onNewBook.
        return mCurrentPage != null;
    }

    /**
     * Asks the engine for the position of the book's own path and checks whether that position
     * sits at the start of a chapter page.
     */
    public boolean isOnChapterStart(DocumentEngine docEngine) {
        if (isPageAtPosition(docEngine.getDoubleSetting(docEngine.getPath()))) {
            return true;
        }
        return false;
    }

    /**
     * Bubble sort into ascending page order, stopping early after a pass with no swap. Because
     * only a strictly greater page swaps, entries on the same page keep their table-of-contents
     * order. For example, pages [5,3,9] become [3,5,9] after one pass, and the second pass swaps
     * nothing and stops. It takes no lock itself; loadChapters calls it while holding the lock.
     */
    private void sortChaptersByPage() {
        if (getInstance().isPdf()){
            // PDF chapters keep their original order.
            return;
        }

        Chapter2 chap2;
        String name;
        boolean sorted;
        for (int i = 0; i <= mChapters.size() - 1; i++) {
            sorted = false;
            for (int j = 0; j <= mChapters.size() - 2 - i; j++) {
                if (mChapters.get(j).getPageNumber() > mChapters.get(j + 1).getPageNumber()) {
                    chap2 = mChapters.get(j);
                    mChapters.set(j, mChapters.get(j + 1));
                    mChapters.set(j + 1, chap2);
                    sorted = true;

                    // sort the chapterNames array also
                    if (j + 1 < mChapterNames.size()) {
                        name = mChapterNames.get(j);
                        mChapterNames.set(j, mChapterNames.get(j + 1));
                        mChapterNames.set(j + 1, name);
                    }

                }
            }
            if (!sorted) {
                break;
            }
        }
    }
 

    /**
     * Puts in fresh empty lists rather than clearing the old ones. A later loadChapters appends to
     * these lists.
     */
    private void clearChapters() {
        synchronized (lock) {
            mChapterNames = new ArrayList<String>();
            mChapters = new ArrayList<Chapter2>();
            mCurrentChapterPosition = -1;
        }
    }

    /**
     * Logs each Readium SDK error and always returns true to the SDK.
     */
    private static boolean handleSdkError(int code, String msg, boolean isSevere) {
        Log.d(LOG_TAG, ("handleSdkError: isSevereEpubError? " + isSevere + ", #" + code + ", " + msg));
        return true;
    }

    /**
     * Opens the book at getFullPath() with Readium and walks its top-level table-of-contents
     * points into new lists. It publishes them under the lock only if at least one chapter
     * resolved. The finally block closes the container and removes the error handler even when the
     * walk throws.
     */
    private void parsePubChapters(DocumentEngine docEngine) {
        EPub3.setSdkErrorHandler((int code, String msg, boolean isSevere) -> {
            return handleSdkError(code, msg, isSevere);
        });
        Container container = EPub3.openBook(getFullPath(), "");
        try {
        org.readium.sdk.android.Package pkg = container.getDefaultPackage();

        List<NavigationElement> chapters = pkg.getTableOfContents().getChildren();
        // The path segments of the table-of-contents document decide which directory content links
        // are resolved against.
        List<String> sourceHrefSegments = null;
        String sourceHref = pkg.getTableOfContents().getSourceHref();
        if (sourceHref != null) {
            Uri uri = Uri.parse(sourceHref);
            sourceHrefSegments = uri.getPathSegments();
        } else {
            sourceHrefSegments = new ArrayList<String>();
        }
        ArrayList<String> chapNames = new ArrayList<String>();
        ArrayList<Chapter2> chapters2 = new ArrayList<Chapter2>();
        Log.d(LOG_TAG, "parseChapters: pkg.getBasePath() = " + pkg.getBasePath() + ", NavigationTable.getSourceHref() = " + sourceHref + ", sourceHrefSegments.size() = " + sourceHrefSegments.size());

        for (NavigationElement nav : chapters) {
            if (nav instanceof NavigationPoint) {
                NavigationPoint navPoint = (NavigationPoint) nav;
                String startingBaseUrl;
                if (sourceHrefSegments.size() > 1) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(pkg.getBasePath());
                    /* If the sourceHref is not just pointing to a file at the root directory.
                     * e.g. OEBPS/toc.ncx. Then we need to append the same path to the basePath
                     * to come with the starting path of the first content. */
                    for (int i = 0; i < sourceHrefSegments.size() - 1; i++) {
                        sb.append(sourceHrefSegments.get(i)).append('/');
                    }
                    startingBaseUrl = sb.toString();
                } else {
                    // A table of contents at the package root needs nothing added to the base
                    // path.
                    startingBaseUrl = pkg.getBasePath();
                }
                collectChapters(startingBaseUrl, navPoint, docEngine, chapNames, chapters2, 0);
            }
        }

        // With nothing resolved, the existing lists stay as they were and chaptersLoaded stays
        // false.
        if (chapters2.size() > 0) {
            synchronized (lock) {
                mChapters = chapters2;
                mChapterNames = chapNames;
                chaptersLoaded = true;
            }
        }
        } finally {
            EPub3.closeBook(container);
            EPub3.setSdkErrorHandler(null);
        }
    }

    /**
     * Inserts one provider row per chapter, keyed by EAN, with the file name, the book type
     * ordinal and one timestamp shared by the whole batch. Sideloaded books and a null list write
     * nothing. Existing rows are not removed here; loadCachedChapters deletes rows that no longer
     * match.
     */
    private void saveChapters(Context context, ArrayList<Chapter2> chapters) {
        if (chapters != null  && getBookType()!= BookType.SIDELOADED_BOOK) {
            long date = System.currentTimeMillis();
            for (int ii = 0; ii < chapters.size(); ii++) {
                ContentValues cv = new ContentValues();
                Chapter2 chap = chapters.get(ii);
                cv.put("ean", getEan());
                cv.put("filename", getFileName());
                cv.put("bookdna", getBookType().ordinal());
                cv.put("chapter_index", chap.getIndex());
                cv.put("chapter_title", chap.getTitle());
                cv.put("page_number", chap.getPageNumber());
                cv.put("last_updated", date);
                context.getContentResolver().insert(ChaptersContract.CONTENT_URI, cv);
            }
        }
    }

    /**
     * First refills mChapterNames from the engine's getFontNames, or keeps the current names when
     * that returns null. Then it reads the cached rows for this EAN in chapter_index order. The
     * rows are used only when the first row's file name equals the current file name and the row
     * count equals the name count. If the file name is empty and the count matches, it returns
     * null and keeps the rows. Any other mismatch deletes every row for the EAN. A null result,
     * including after an exception, makes loadChapters rebuild the table.
     */
    private ArrayList<Chapter2> loadCachedChapters(Context context, DocumentEngine docEngine) {
        String[] names = docEngine.getFontNames();
        if (names  != null) {
            // Changes the shared names list without taking the lock itself; loadChapters calls
            // this while holding it.
            mChapterNames.clear();
            for (int i = 0; i < names.length; i++) {
                mChapterNames.add(names[i]);
            }
        }
        if (getBookType() == BookType.SIDELOADED_BOOK) {
            // sideloaded books do not save chapters to db currently.
            if (DebugFlags.DEBUG) {
                Log.d(LOG_TAG, "loadCachedChapters: getBookDNA() = " + getBookType());
            }
            return null;
        }
        Cursor c = null;
        ArrayList<Chapter2> cachedChapters = null;
        try {
            c = context.getContentResolver().query(
                    ChaptersContract.CONTENT_URI,
                    null,
                    "ean=?",
                    new String[] { getEan() },
                    "chapter_index ASC");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Only the first row's file name is compared; all rows for the EAN are accepted or
                // rejected together.
                String filename = c.getString(c.getColumnIndex("filename"));
                if (!TextUtils.isEmpty(filename) && filename.equals(getFileName()) && c.getCount() == mChapterNames.size()) {
                    cachedChapters = new ArrayList<Chapter2>();
                    do {
                        Chapter2 reference = new Chapter2(c
                                .getInt(c.getColumnIndex("chapter_index")),
                                 c.getString(c
                                        .getColumnIndex("chapter_title")),
                                 c.getInt(c.getColumnIndex("page_number")));
                        cachedChapters.add(reference);
                    } while (c.moveToNext());
                } else if (TextUtils.isEmpty(filename) && c.getCount() == mChapterNames.size()) {
                    // an empty filename with a matching chapter count keeps the cached rows
                } else {
                    int count = context.getContentResolver().delete(ChaptersContract.CONTENT_URI, "ean=?", new String [] { getEan() });
                    if (DebugFlags.DEBUG) {
                        Log.d(LOG_TAG, "loadCachedChapters: filename = " + filename + ", num rows in Cursor = " + c.getCount()+ ", mChapterNames.size() = " + mChapterNames.size());
                        Log.d(LOG_TAG, "loadCachedChapters: " + count + " deleted...");
                    }
                }
            }
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                Log.e(LOG_TAG, "loadCachedChapters" + e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "loadCachedChapters: number for chapters: " + (cachedChapters != null ? cachedChapters.size() : -1));
        }
        return cachedChapters;
    }

    /**
     * Fills mChapters while holding the lock. A cache hit replaces the list. Otherwise the number
     * of names picks the path: 1 to 999 names take pages from engine metrics and are saved; 1000
     * or more get page 0 and are not saved; no names on an EPUB 3 device fall back to parsing the
     * table of contents. Entries are appended, so this relies on clearChapters (through onNewBook)
     * having emptied mChapters. The result is always sorted by page.
     */
    public void loadChapters(Context context, DocumentEngine docEngine) {
        synchronized (lock) {
            ArrayList<Chapter2> cachedChapters = loadCachedChapters(context, docEngine);
            if (cachedChapters != null) {
                mChapters = cachedChapters;
            } else {
                int numChapters = mChapterNames.size();
                if (DebugFlags.DEBUG) {
                    Log.d(LOG_TAG, "loadChapters: numChapters = " + numChapters);
                }
                if (numChapters > 0 && numChapters < 1000) {
                    for (int ii = 0; ii < numChapters; ii++) {
                        int pageNumber;
                        // The size counts entries added so far in this loop. On an EPD device with
                        // 300 names and none skipped, indices 0 to 200 get engine pages, and every
                        // later index gets -1, which the final sort moves to the front.
                        if (mChapters.size() > 200 && EpdUtils.isEnabled()){
                            // Large chapter lists on EPD devices skip the page lookup.
                            pageNumber = -1;
                        } else {
                            // The engine metric is zero-based, so a metric of 0 becomes page 1.
                            pageNumber = (int) docEngine.getMetric(ii) + 1;
                        }
                        Chapter2 chap = new Chapter2(ii, mChapterNames.get(ii),
                                pageNumber);

                        // A PDF entry whose computed page is 0, meaning a metric of -1, is left
                        // out of mChapters but keeps its place in the names list.
                        if (!getInstance().isPdf() || chap.getPageNumber() != 0) {
                            mChapters.add(chap);
                            mChapterNames.set(ii, chap.getTitle());
                        }
                    }
                    
                    // Only this branch writes to the cache, so a later open of the same file can
                    // skip the engine lookups.
                    saveChapters(context, mChapters);
                } else if (numChapters >= 1000) {
                    for (int ii = 0; ii < numChapters; ii++) {
                        // Every entry gets page 0 and nothing is cached, so the next open rebuilds
                        // the list the same way.
                        Chapter2 chap = new Chapter2(ii, mChapterNames.get(ii), 0);
                        mChapters.add(chap);
                    }
                } else if (DeviceUtils.supportEPub3(context)) {
                    String versionString = SideLoadingUtils.getEpubVersion(getInstance().getFullPath());

                    Log.d(LOG_TAG, "loadChapters: versionString = " + versionString);
                    // An empty or non-numeric version stays 0, which skips the parse. For example,
                    // "3.0" parses to 3.0, which is above PUB_3 (2) and triggers the parse, while
                    // "2.0" does not.
                    double version = 0;
                    if(!TextUtils.isEmpty(versionString)) {
                        try {
                            version = Double.parseDouble(versionString);
                        } catch(NumberFormatException ne) {
                            Log.w(LOG_TAG, "loadChapters: " + ne.toString());
                        }
                    }
                    if(version > PUB_3) {
                        parsePubChapters(docEngine);
                    }
                }
            }
            // Sorting applies to every source, including cached rows that arrive in chapter_index
            // order. The page lookups below rely on this ascending page order.
            sortChaptersByPage();
        }
    }

    public int getCurrentPageIndex(){
        return mCurrentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        mCurrentPageIndex = currentPageIndex;
    }

    /**
     * Clean current book data
     */
    public void onNewBook(Uri fileUri) {
        // Clears the chapters, the opened, locked, encrypted, sample, layout and chaptersLoaded
        // flags, the current page and the metadata. The EAN, book type, DRP flag, page counts and
        // reading totals keep their values.
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "onNewBook: " + fileUri);
        }
        // Clearing runs on the calling thread, so the chapter lists are empty when this returns.
        clearChapters();
        mEncrypted = false;
        mIsBookOpened = false;
        mLocked = false;
        mCurrentPage = null;
        mTitle = null;
        mAuthor = null;
        mLanguage = null;
        mFileName = null;
        mBookFolder = null;
        // updateFromUri reads mBookType, which this method does not reset, so setBookIdAndType
        // must run first for a sideloaded book to get its own file-name rule.
        updateFromUri(fileUri);
        mSample = false;
        mFixedLayout = false;
        mReflowable = false;
        chaptersLoaded = false;
    }

    public void setBookIdAndType(String bookId, BookType bookType) {
        mEan = bookId;
        mBookType = bookType;
    }

    public BookType getBookType() {
        return mBookType;
    }

    /**
     * Returns the file's extension, except for sideloaded books, deferred books or a missing name,
     * which all give "NA".
     */
    public String getBookFileType() {
        BookType bookType = mBookType;
        if (bookType != BookType.SIDELOADED_BOOK && bookType != BookType.DEFERRED_BOOK && !TextUtils.isEmpty(mFileName)) {
            return FileUtils2.getFileExtension(mFileName);
        }
        return "NA";
    }

    public void updateFromUri(Uri fileUri) {
        List<String> segments = fileUri.getPathSegments();
        String lastPathSegments = fileUri.getLastPathSegment();

        StringBuilder bookPath = new StringBuilder();
        for (int i = 0; i < segments.size() - 1; i++) {
            bookPath.append("/");
            bookPath.append(segments.get(i));
        }
        mBookFolder = bookPath.toString();

        // For sideloaded books the name is the text after the last '/' of the whole URI string.
        // Unlike getLastPathSegment it is not decoded, so "my%20book.epub" stays as written.
        if (mBookType ==BookType.SIDELOADED_BOOK) {
            String[] fileNameParts = fileUri.toString().split("/");

            if (fileNameParts.length > 0) {
                lastPathSegments = fileNameParts[fileNameParts.length-1];
            }
        }
        mFileName = lastPathSegments;

        // ".pdf" or ".PDF" anywhere in the name sets the flag, not only at the end; a mixed-case
        // ".Pdf" does not.
        if (mFileName != null && (mFileName.contains(".PDF") || mFileName.contains(".pdf"))) {
            mIsPdf = true;
        } else {
            mIsPdf = false;
        }
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setTitle(String title) {
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "setTitle: " + title);
        }
        mTitle = title;
    }

    public void setTotalPageCount(int n) {
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "setTotalPageCount: " + n);
        }
        mTotalPageCount =  n;
    }

    public int getTotalPageCount() {
        return mTotalPageCount;

    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getBookFolder() {
        return mBookFolder;
    }

    public boolean isBookOpened() {
        return mIsBookOpened;
    }

    public void setBookOpened(boolean isOpened) {
        mIsBookOpened = isOpened;
    }

    public void setEncrypted(boolean low_border_encrypted) {
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "setEncrypted: " + low_border_encrypted);
        }
        mEncrypted = low_border_encrypted;
    }

    /** Pages carry the engine's own labels (getNameAt) in PDFs, as the contents list reads them. */
    public boolean hasPageLabels() {
        return isPdf();
    }

    public boolean isPdf() {
        return mIsPdf;
    }

    public void setPdf(boolean isPdf) {
        mIsPdf = isPdf;
    }

    public boolean isSample() {
        return mSample;
    }

    public void setIsSample(boolean isSample) {
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "setIsSample: " + isSample);
        }
        mSample = isSample;
    }

    public void setFixedLayout(boolean fixedLayout) {
        mFixedLayout = fixedLayout;
    }

    public boolean isFixedLayout() {
        return mFixedLayout;
    }

    public void setReflowable(boolean reflowable) {
        mReflowable = reflowable;
    }

    public boolean isReflowable() {
        return mReflowable;
    }

    public void setTwoPageMode(boolean twoPageMode) {
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "set2Page: " + twoPageMode);
        }
        mTwoPageMode = twoPageMode;
    }

    public boolean isTwoPageMode() {
        return mTwoPageMode;
    }

    public void setPageDirection(final TextDirection direction) {
        mPageDirection = direction;
    }

    public boolean isRightToLeft() {
        return (mPageDirection == TextDirection.rightToLeft);
    }

    /**
     * Besides answering, this stores the DRP flag from the MIME type of the argument. For anything
     * that is not DRP it also forces left-to-right paging.
     */
    public boolean isDrpBook(String bookType) {
        if ("application/drp".equals(ReaderUtils.getMimeType(bookType))){
            mDrp = true;
        } else {
            mDrp = false;
            setPageDirection(TextDirection.leftToRight);
        }
        return mDrp;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    public boolean isDrp() {
        return mDrp;
    }

    /**
     * True only for a DRP book whose direction was set to right-to-left.
     */
    public boolean isRightToLeftDrp() {
        return isRightToLeft() && isDrp();
    }

    public int getCurrentChapterPosition() {
        return mCurrentChapterPosition;
    }

    public void setCurrentChapterPosition(int currentChapterPosition) {
        this.mCurrentChapterPosition = currentChapterPosition;
    }

    public Object getLock() {
        return lock;
    }

    public int getChapterCount() {
    	// Counts names, which can exceed the number of entries in mChapters.
    	synchronized (lock) {
    	    return mChapterNames.size();	
        }
    }

    public boolean isLocked() {
        return mLocked;
    }

    public boolean isPageTurnEnabled() {
        return sampleMode;
    }

    public void setPageTurnEnabled(boolean pageTurnEnable) {
        this.sampleMode = pageTurnEnable;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public String getTitle() {
        return mTitle;
    }

    public Integer getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Returns null for -1 and any other position outside the list. It reads without the lock.
     */
    public Chapter2 getChapterAt(int listIndex) {
        if (mChapters != null && listIndex >= 0 && listIndex < mChapters.size()) {
            return mChapters.get(listIndex);
        }
        return null;
    }

    public void setBasePath(String basePath) {
        mBasePath = basePath;
    }


    /**
     * Scans from the end and returns the chapter index of the last entry on the same page, or 0 if
     * none matches. With pages [1,5,5,9] and indices [0,1,2,3], a chapter on page 5 gives 2, while
     * findChapterIndexByPage gives 1.
     */
    public int findLastChapterIndexForPage(Chapter2 currentChapter) {
        int curChapterIndex = 0;
        Chapter2 currentChapter2 = null;
        for (int ii = mChapters.size() - 1; ii >= 0; ii--) {
            currentChapter2 = mChapters.get(ii);
            if (currentChapter.getPageNumber() == currentChapter2.getPageNumber()) {
                curChapterIndex = currentChapter2.getIndex();
                break;
            }
        }
        return curChapterIndex;
    }

    /**
     * Rounds the position up to a page and matches it only when the fraction is under .03. For
     * example, 12.02 becomes 13 and matches a chapter starting on page 13, 13.0 also matches 13,
     * and 12.5 does not. The loop stops at the first chapter beyond that page, which relies on the
     * ascending sort.
     */
    public boolean isPageAtPosition(double position) {
        int floorPage = (int) Math.ceil(position);
        synchronized (lock) {
            for (Chapter2 chap : mChapters) {
                if (chap.getPageNumber() == floorPage) {
                    // only a position just past a whole page counts as the chapter's page
                    if ((position - Math.floor(position)) < .03) {
                        return true;
                    }
                }
                if (chap.getPageNumber() > floorPage) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Steps two pages in landscape unless the two-page mode equals leftSideBar (2), and one page
     * otherwise. The current page is unboxed, so a current page must have been set. For example,
     * with current page 99 of 100, the two-page step reaches 101 and returns false, while the
     * one-page step reaches 100 and returns true.
     */
    public boolean hasNextPage(Context context) {
        int nextPageNumber = 0;
        int leftSideBar = 2;

        if (context == null) {
            return false;
        }

        boolean isLandScape = DeviceUtils.isOrientationLandscape(context);
        long currentProfileId = ProfileManager.getCurrentProfileIdOrDefault(context);
        int orientationMode = DisplayUtil.getTwoPageMode(context, currentProfileId);
        if (isLandScape && orientationMode != leftSideBar) {
            nextPageNumber = ReadingProgress.getInstance().getCurrentPage() + 2;
        } else {
            nextPageNumber = ReadingProgress.getInstance().getCurrentPage() + 1;
        }

        int totalPageNumber = ReadingProgress.getInstance().getTotalPageCount();
        Log.d(LOG_TAG, "nextPageNumber = " + nextPageNumber + ", totalPageNumber = " + totalPageNumber);
        if (nextPageNumber <= totalPageNumber) {
            return true;
        }
        return false;
    }

    /**
     * Compares with the first entry in page order, so it needs a current page and at least one
     * chapter.
     */
    public boolean isOnFirstChapter() {
        // Is the current page on or before the first chapter's page?
        return (mCurrentPage <= mChapters.get(0).getPageNumber());    
    }
  
    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public String getBasePath() {
        return mBasePath;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /** The open book's publisher, as its metadata names it. */
    public String getPublisher() {
        return NookApplication.getReaderEngine().getMetadataValue("DC.publisher");
    }

    /** The title, which the shop searches for a sideloaded book's details. */
    public String getSideloadKeyword() {
        return getTitle();
    }

    /** The product type (1 book, 2 magazine, 3 newspaper) under the names the reader reads it by. */
    public int getFormatType() {
        return getProductType();
    }

    public int getLayoutMode() {
        return getProductType();
    }

    /** The location a link was followed from, which going back returns to (held as the language). */
    public void setLastLinkLocation(String location) {
        setLanguage(location);
    }

    public String getEan() {
        return mEan;
    }
    public String getDisplayNameOrEan() {
        // Falls back to the EAN while no display name has been set.
        return mDisplayName == null ? mEan : mDisplayName; }


    public String getFileName() {
        return mFileName;
    }

    public String getFullPath() {
        return mBookFolder + "/" + mFileName;
    }

    public String getMediaType() {
        return mMediaType;
    }

    /**
     * Spaces of indent per nesting level in collectChapters titles.
     */
    private final static int INDENT_INSET = 10;

    /**
     * Reports only after MIN_PAGE_TURNS logical turns. The elapsed milliseconds go in the Range
     * start and the word total in its end for saveWordsReadInfo.
     */
    public void reportUserStats(Context context ) {
        Log.d(LOG_TAG, "User Stats: mPageTurnCount = " + mPageTurnCount + ", mReadingElapsedTime = " + mReadingElapsedTime + ", mPageWordCount = " + mTotalPageWordCount);
        if (mPageTurnCount < MIN_PAGE_TURNS) {
            return;
        }
        Range range = new Range();
        range.setStart(mReadingElapsedTime );
        range.setEnd(mTotalPageWordCount);
        UsageStatisticsUtil.saveWordsReadInfo(context, range);
    }

    /**
     * Walks one navigation point and its children, depth first, for at most three levels (0 to 2).
     * Each point's link is URL-decoded against the base, normalized, and looked up in the engine.
     * A negative offset throws inside the try, so that entry is skipped. The id is the running
     * name count, so ids follow visit order. For example, at depth 1 with offset 41.7, the title
     * gets 20 leading spaces and the page is 42.
     */
    private void collectChapters( String startingBaseUrl, NavigationPoint navPoint, DocumentEngine docEngine, ArrayList<String> chapNames, ArrayList<Chapter2> chapters2, int numberOfRecursive) {
        Log.d(LOG_TAG, "getChapters: numberOfRecursive = " + numberOfRecursive);
        if (numberOfRecursive < 3) { // Cannot handle more than 3 level for now
            try {
                String currentBaseUrl = startingBaseUrl;
                String content = URLDecoder.decode(currentBaseUrl + navPoint.getContent(), "UTF-8");
                // Normalizing removes "." and ".." steps, so "OEBPS/text/../ch1.xhtml" becomes
                // "OEBPS/ch1.xhtml", which is the form the engine lookup receives.
                String baseUrl = new URI(content).normalize().toString();
                double offset = docEngine.getDoubleSetting(baseUrl);
                if (offset < 0) {
                    throw new Exception("Unable to parse chapters location. " + baseUrl);
                }
                int chapterId = chapNames.size();
                char chars [] = new char[INDENT_INSET * (numberOfRecursive+1)];
                Arrays.fill(chars, ' ');
                String title = new String(chars) + navPoint.getTitle();
                chapNames.add(title);
                Chapter2 chapter = new Chapter2(chapterId, title, (((int) offset) + 1), baseUrl);
                chapters2.add(chapter);
                Log.d(LOG_TAG, "getChapters(" + chapterId + "): title = '" + title + "', content = " + navPoint.getContent());
                Log.d(LOG_TAG, "getChapters(" + chapterId + "): Normalized path = " + baseUrl + ", pagePostion = " + offset);
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "parseChapters: " + e.toString());
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "parseChapters: " + e.toString());
            } catch (Exception e) {
                Log.e(LOG_TAG, "parseChapters: " + e.toString());
            }

            // Children are still visited when the parent failed to resolve; each child resolves
            // against the same starting base URL.
            for (NavigationElement navPoint2 : navPoint.getChildren()) {
                if (navPoint2 instanceof NavigationPoint) {
                    NavigationPoint navPoint2Child = (NavigationPoint) navPoint2;
                    collectChapters( startingBaseUrl, navPoint2Child, docEngine, chapNames, chapters2, numberOfRecursive + 1);
                }
            }
        } else {
            // Points below the third level are dropped along with all their descendants.
            Log.i(LOG_TAG, "getChapters: Exceed maximum chapter recursive level, break!");
        }
    }

    public long getReadingElapsedTime(){
        return this.mReadingElapsedTime;
    }

    /** The open product's type as the library gives it (2 and 3 are periodicals). */
    public int getProductType() {
        return mProductType;
    }

    public void setProductType(int productType) {
        mProductType = productType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Does nothing unless feature 73 is on, and does nothing for PDFs. An accepted page needs a
     * word count above 0, and its words are always added. A logical turn must last more than
     * MIN_PAGE_SECONDS whole seconds. It then adds its time plus any pending time, counts the turn
     * and clears the pending time. For example, a non-logical 3000 ms page followed by a logical
     * 8000 ms page adds 11000 ms and one turn. A logical 5999 ms page counts as 5 seconds and is
     * ignored entirely.
     */
    public void recordPageReading(int pageWordCount, long pageTimeInMS, boolean updateTurnCount) {
        if (!NookApplication.hasFeature(73))
            return;
        if (getInstance().isPdf()){
            return;
        }
        Log.d(LOG_TAG, "recordReadingSpeedOnPage");
        long totalPageWordCount = mTotalPageWordCount;
        int totalTurnCount = mPageTurnCount;
        long previousElapsedTime = mReadingElapsedTime ;
        Log.d(LOG_TAG, "recordReadingSpeedOnPage : mReadingElapsedTime : " + mReadingElapsedTime );
        long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(pageTimeInMS);
        Log.d(LOG_TAG, "recordReadingSpeedOnPage : pageWordCount" + pageWordCount + " timeTakenToReadAPageInSec :" + timeInSeconds
                + " updateTurnCount: " + updateTurnCount + " totalTurnCount : " + totalTurnCount + " **** timeTakenToReadAPageInMS : " + pageTimeInMS);

        // logical page turns shorter than MIN_PAGE_SECONDS are not counted
        if ((!updateTurnCount || (timeInSeconds > MIN_PAGE_SECONDS)) && pageWordCount > 0) {
            Log.d(LOG_TAG, "recordReadingSpeedOnPage : Storing elapsed time , pageWordCount and mPAgeTurnCount   **** previousElapsedTime: " + previousElapsedTime);
            mTotalPageWordCount = totalPageWordCount + pageWordCount;

            if (updateTurnCount) {
                mReadingElapsedTime  = (previousElapsedTime + pageTimeInMS + mPendingElapsedTime);
                Log.d(LOG_TAG, "Total Reading elapsed Time : " + mReadingElapsedTime );
                totalTurnCount++;
                mPageTurnCount = totalTurnCount;
                mPendingElapsedTime = 0;
            } else{
                // non logical page turn
                Log.d(LOG_TAG, "Storing time in temp for non-logical page turn");
                // Held back so the time only counts toward speed together with a logical turn.
                mPendingElapsedTime = mPendingElapsedTime + pageTimeInMS;
            }
        }
    }
    public void setPageTurnCount(int pageTurnCount){
        this.mPageTurnCount = pageTurnCount;
    }

    public int getPageTurnCount() {
        return mPageTurnCount;
    }

    public int getPageNumberAtIndex(int index) {
    	synchronized (lock) {
    	    // -1 for a position past the end, read under the lock.
    	    if (index >= mChapters.size()) return -1;
    	    return mChapters.get(index).getPageNumber();
    	}
    }

    /** The last page of a chapter: the page before the next chapter starts, or the book's last page. */
    public int getLastPageOfChapter(int chapterIndex) {
        // With chapters on pages [1,10,25] and 40 pages in total, chapter 1 ends on page 24 and
        // chapter 2 ends on page 40. A next start of 0 or -1 also falls back to the total page
        // count.
        int next = getPageNumberAtIndex(chapterIndex + 1);
        return next > 0 ? next - 1 : getTotalPageCount();
    }

    public int getChapterIndentLevel(int index) {
        // A negative index gives -1; any other failed lookup, such as a position past the end, is
        // logged and gives 0.
        if (index < 0) return -1;
        try {
            return mChapters.get(index).getIndentLevel();
        } catch (Exception ex) {
            Log.e(LOG_TAG, " Exception in getChapterIndentLevel " + ex);
            return 0;
        }
    }

    public Integer getChapterIndexForCurrentPage() {
        // Null while no current page is set; otherwise the list position of the chapter holding
        // that page.
        return mCurrentPage == null ? null : getPageListIndexForPage(mCurrentPage);
    }

    public Chapter2 getCurrentChapter() {
        return mCurrentPage == null ? null : getChapterAtPage(mCurrentPage);
    }

    /**
     * Returns the last chapter whose start page is at or before the page, or the first chapter
     * when the page comes before all of them. With pages [1,10,25], page 12 gives the chapter at
     * position 1, page 25 gives position 2, page 0 gives position 0 and page 50 gives position 2.
     * An empty list leaves -1, so getChapterAt returns null.
     */
    public Chapter2 getChapterAtPage(int pageNum) {
        int actualPageNumber = -1;
    	synchronized (lock) {
            int i = -1;
            for (Chapter2 chapter : mChapters) {
                int chapterPage = chapter.getPageNumber();
                i++;

                if (pageNum < chapterPage) {
                    actualPageNumber = i <= 0 ? i : i - 1;
                    break;
                } else if (pageNum == chapterPage) {
                    actualPageNumber = i;
                    break;
                } else {
                    actualPageNumber = i;
                }
            }
            if (i >= mChapters.size()) {
                actualPageNumber = (mChapters.size() - 1);
            }
        }
    	return getChapterAt(actualPageNumber);
    }

    /**
     * Uses the same rule as getChapterAtPage but returns the list position, which is -1 for an
     * empty list.
     */
    public int getPageListIndexForPage(int pageNum) {
        int actualPageNumber = -1;
        synchronized (lock) {
            int i = -1;
            for (Chapter2 chapter : mChapters) {
                int chapterPage = chapter.getPageNumber();
                i++;

                if (pageNum < chapterPage) {
                    actualPageNumber = i <= 0 ? i : i - 1;
                    break;
                } else if (pageNum == chapterPage) {
                    actualPageNumber = i;
                    break;
                } else {
                    actualPageNumber = i;
                }
            }
            if (i >= mChapters.size()) {
                actualPageNumber = (mChapters.size() - 1);
            }
        }
        return actualPageNumber;
    }

    /**
     * Converts a list position, which can differ from the chapter index after sorting, into the
     * chapter's own index. A bad position is logged and gives 0.
     */
    public int getChapterIndexAt(int listPosition) {
        try {
            synchronized (lock) {
                return mChapters.get(listPosition).getIndex();
            }
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                Log.d(LOG_TAG, "getChapterIndexBasedOnListPosition", e);
            } else {
                Log.w(LOG_TAG, "getChapterIndexBasedOnListPosition: " + e);
            }
        }
        return 0;
    }


    /**
     * Finds the entry with this chapter index and returns the index of the entry after it in page
     * order. The last entry returns its own index, and an unknown index gives 0.
     */
    public int getNextChapterIndex(int currentChapterIndex) {
        Chapter2 chap = null;
        for (int ii = 0; ii <= mChapters.size() - 1; ii++) {
            chap = mChapters.get(ii);
            if (currentChapterIndex == chap.getIndex()) {
                if (ii + 1 <= mChapters.size() -1) {
                    return mChapters.get(ii + 1).getIndex();
                } else {
                    return mChapters.get(ii).getIndex();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the chapter index of the first entry in page order that shares the given chapter's
     * start page, or 0 when none does.
     */
    public int findChapterIndexByPage(Chapter2 currentChapter) {
        int curChapterIndex = 0;
        Chapter2 currentChapter2 = null;
        for (int ii = 0; ii <= mChapters.size() - 1; ii++) {
            currentChapter2 = mChapters.get(ii);
            if (currentChapter.getPageNumber() == currentChapter2.getPageNumber()) {
                curChapterIndex = mChapters.get(ii).getIndex();
                break;
            }
        }
        return curChapterIndex;
    }

    /**
     * For the entry with this index: if the current page is past its start, it returns that same
     * chapter; if the current page is on its start, it returns the entry before it, or itself when
     * it is first. With no match it returns null. A current page must be set.
     */
    public Chapter2 findPreviousChapter(int currentChapterIndex) {
        Chapter2 prevChapter = null;
         for (int ii = 0; ii <= mChapters.size() - 1; ii++) {
            Chapter2 chap = mChapters.get(ii);
            if (currentChapterIndex == chap.getIndex()) {
                if (mCurrentPage.intValue() > chap.getPageNumber()) {
                    return chap;
                } else if (mCurrentPage.intValue() == chap.getPageNumber()) {
                    if (ii - 1 >= 0) {
                        return mChapters.get(ii - 1);
                    } else {
                        return mChapters.get(ii);
                    }
                }
            }
        }
        return prevChapter;
    }

    /* Check if the book's reading speed for current chapter or current book is too slow or not.
    * */
    public boolean isReadingTooSlow(long currentPageTimeInterval) {
        // An average below 1 covers both fewer than MIN_PAGE_TURNS turns and averages that round
        // down to 0 seconds.
        long avgTimePagerPerTurn = getAvgTimePerPageTurn();
        if (avgTimePagerPerTurn < 1) {
            // data not available, dont do anything.
            return false;
        }

        long currentPageTimeIntervalInSec = TimeUnit.MILLISECONDS.toSeconds(currentPageTimeInterval);
        // For example, with an average of 48 s the limit is 348 s, so a page open for 400,000 ms
        // (400 s) counts as slow.
        if ((SLOW_PAGE_SECONDS + avgTimePagerPerTurn) < currentPageTimeIntervalInSec) {
            Log.d(LOG_TAG, "getAvgTimePagePerTurn : " + avgTimePagerPerTurn + " currentPageTimeIntervalInSec : " + currentPageTimeIntervalInSec);
            return true;
        }
        return false;
    }

    /**
     * Whole elapsed seconds divided by the turn count with integer division, or 0 below
     * MIN_PAGE_TURNS. The minutes value only feeds the log.
     */
    public long getAvgTimePerPageTurn() {
        long timeIntervalInSeconds = TimeUnit.MILLISECONDS.toSeconds(mReadingElapsedTime);
        long timeIntervalInMin = TimeUnit.MILLISECONDS.toMinutes(mReadingElapsedTime);
        long avgTimePagePerTurn = 0;
        if (getPageTurnCount() >= MIN_PAGE_TURNS ) {
            Log.d(LOG_TAG, "getAvgTimePagePerTurn : getPageTurnCount " + getPageTurnCount() + " timeIntervalInMin " + timeIntervalInMin);
            avgTimePagePerTurn = (timeIntervalInSeconds / getPageTurnCount());
            Log.d(LOG_TAG, "getAvgTimePagePerTurn : avgTimePagerPerTurn " + avgTimePagePerTurn);
        }
        return avgTimePagePerTurn;
    }

    public String getBookReadingSpeed() {
        return getReadingSpeedInBook(false);
    }


    public String getReadingSpeedInBook(boolean timeUnitInSeconds){
        Integer currentPage = getCurrentPage();
        if(currentPage == null) {
            return null;
        }
        Log.d(LOG_TAG, "calculateReadingSpeedInBook : " + timeUnitInSeconds);
        // The current page counts as left to read: with 300 pages in total and current page 281,
        // 20 pages remain.
        int logicalPagesLeftInBook = getTotalPageCount() + 1 - currentPage;
        return calculateReadingSpeed(logicalPagesLeftInBook, false, timeUnitInSeconds);
    }

    public String getChapterReadingSpeed() {
        return getReadingSpeedInChapter(false);
    }

    /**
     * Counts pages from the current page up to the next chapter's start page, or to the total plus
     * one for the last chapter. With chapters on pages [1,10,25], 40 pages in total and current
     * page 12, the chapter is at position 1 and 13 pages remain. If no chapter sits at that
     * position, the count stays 0.
     */
    public String getReadingSpeedInChapter(boolean timeUnitInSeconds){
        Log.d(LOG_TAG, "calculateReadingSpeedInChapter : " + timeUnitInSeconds);
        Integer currentPage = getCurrentPage();
        Integer currentChapterIndex = getChapterIndexForCurrentPage();
        int logicalPagesLeftInChapter = 0;
        if (currentPage == null || currentChapterIndex == null){
            return null;
        }
        Chapter2 chapterData = getChapterAt(currentChapterIndex);
        if (chapterData != null) {
            Chapter2 nextChapterData = getChapterAt(currentChapterIndex + 1);
            int pageNumber = currentPage;
            int nextChapterPageFirstPageNo = nextChapterData != null
                    ? nextChapterData.getPageNumber()
                    : (getTotalPageCount() + 1);
            logicalPagesLeftInChapter = nextChapterPageFirstPageNo - pageNumber;
        }
        return calculateReadingSpeed(logicalPagesLeftInChapter, true, timeUnitInSeconds);
    }

    /**
     * Counts pages from the given page to the end of the book, current page included, and always
     * returns the estimate in seconds as text.
     */
    public String getReadingSpeedFromPage(int currentPage){
        Log.file(LOG_TAG, "getReadingSpeedForBook : fromPageNumber : " + currentPage);
        int logicalPagesLeftInBook = getTotalPageCount() + 1 - currentPage;
        return calculateReadingSpeed(logicalPagesLeftInBook, true, true);
    }

    /* Reading speed for Chapter starts from the start page of chapter list
     * and logical pages are till the next chapter.
     *  if next chapter exist :
     *      logicallypagesleftinchapter = get the startPageNumber for NextChapter - startPagesNumber of current chapter.
     * else : logicalPagesLeftInChapter is till end of book.
     * */
    public String getReadingSpeedForChapter(int currentChapterIndex, int startPageNumberForChapter) {
        // For the last chapter, the passed start page is not used and the chapter's own start page
        // is used instead; for example, a last chapter starting on page 25 in a 40-page book gives
        // 16 pages.
        Log.file(LOG_TAG, "getReadingSpeedForChapter:  chapterIndex : " + currentChapterIndex  + " startPageNumberForChapter: " + startPageNumberForChapter);
        Chapter2 chapterData = getChapterAt(currentChapterIndex);
        int logicalPagesLeftInChapter = 0;
        if (chapterData != null) {
            Chapter2 nextChapterData = getChapterAt(currentChapterIndex + 1);
            int pageNumber;
            int nextChapterPageFirstPageNo;
            if (nextChapterData != null) {
                pageNumber = startPageNumberForChapter;
                nextChapterPageFirstPageNo = nextChapterData.getPageNumber();
            } else {
                pageNumber = chapterData.getPageNumber();
                nextChapterPageFirstPageNo = (getTotalPageCount() + 1);
            }
            logicalPagesLeftInChapter = nextChapterPageFirstPageNo - pageNumber;
        }
        return calculateReadingSpeed(logicalPagesLeftInChapter, true, true);
    }
}
