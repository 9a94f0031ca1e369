/*
 * Keeps a book's user content in memory (annotations, bookmarks, dictionary lookup words and the
 * annotations near the current page) and keeps it in step with the stores and with the reader.
 * Loads run as AsyncTasks on the application executor, and each reload cancels the task of its
 * kind still running. Edits run as one-off AsyncTasks that disable the reader's annotations or
 * bookmarks in the background and enable them again in onPostExecute. The reader host sits in a
 * static field shared by every instance, so release() cuts it off for all of them, and tasks
 * re-read it and skip reader calls when it is null. Four monitors split the state: annotationsLock
 * for the annotation list, the instance itself for bookmarks, bookmarksLock for the nearby list
 * and lookupLock for lookup words. When feature 71 is on, loading can find content saved against a
 * newer file version, record migration analytics and offer to redownload the book.
 */
package reader.annotation;

import nook.data.AnnotationStore;
import nook.data.AnnotationsContract;
import nook.data.BookmarksContract;
import nook.data.ChapterStore;
import nook.data.LookupEntry;
import nook.data.AppContext;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;

import app.entitlements.ProfileManager;

import app.reader.ReadingProgress;
import app.reader.listener.ReaderHost;

import app.resources2.StringIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NetworkMonitor;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

/**
 * onNewBook must run before highlighting or migration, because the annotation list starts out null
 * and highlightAnnotations and migrateAnnotations call methods on it without a null check.
 */
public class UgcTasks {
    private static final String TAG = "UGCTasks";
    /**
     * Static, so a second instance built from a ReaderHost replaces the host for the first one
     * too, and release() on any instance clears it for all of them.
     */
    private static ReaderHost reader;
    /**
     * Supplies the content resolver, resources and dialog host. The dialog methods cast it to
     * FragmentActivity, and release() sets it to null.
     */
    private Activity activity;
    /**
     * Guarded by annotationsLock. It stays null until onNewBook or AnnotationsTask creates it, and
     * sortAnnotations keeps it sorted with each element's index equal to its position.
     */
    private List annotations;
    /**
     * Despite its name, bookmarksLock guards this list; updateNearbyAnnotations rebuilds it and
     * getNearbyAnnotations reads it.
     */
    private List nearbyAnnotations;
    /**
     * pendingEan and pendingOffset are passed to onHighlightsApplied once a highlight pass ends,
     * and are cleared to null right after that.
     */
    private String pendingEan;
    private String pendingOffset;
    /**
     * Set to false by finishLoad and to true by setHighlightEnabled(true). isRefreshEnabled
     * exposes it.
     */
    private boolean refreshEnabled = true;
    /**
     * When true, the next highlight pass also asks the reader to reformat and then clears the
     * flag. The constructor, finishLoad and onNewBook set it again.
     */
    private boolean needsReformat = true;
    /**
     * Orders bookmarks by page number and then by position on the page. addBookmark and
     * BookmarksTask sort with it.
     */
    private final Comparator bookmarkComparator = new Comparator<BookmarkData>() {
        public int compare(BookmarkData t0, BookmarkData t1) {
            ReaderHost reader = UgcTasks.getReader();
            int retVal = 0;
            try {
                // Page numbers are parsed first, so "7" sorts before "12"; compared as strings,
                // "12" would come first.
                retVal = Double.compare(Integer.parseInt(t0.getPageNumber()), Integer.parseInt(t1.getPageNumber()));
                if (retVal == 0) {
                    // Only equal pages reach this tie-break, which ranks the two locations by the
                    // offset position the reader reports for them.
                    retVal = Double.compare(reader.getOffsetPosition(t0.getLocation()), reader.getOffsetPosition(t1.getLocation()));
                }
            } catch (Exception ex) {
                // A non-numeric page number, or a null reader, lands here and returns 0, so the
                // pair keeps its relative order and the failure is left as a crash breadcrumb.
                String msg = "UGCBookmark sort failed: " + ex + ", t0: " + t0 + ", t1: " + t1;
                CrashTracker.leaveBreadcrumb(msg);
                Log.e(TAG, msg);
            }
            return retVal;
        }
    };
    /**
     * Guarded by the instance monitor (synchronized on this), not by bookmarksLock. BookmarksTask
     * replaces the whole Vector on each load.
     */
    private Vector bookmarks;

    private BookmarksTask bookmarksTask;
    /**
     * Both loaded flags are set only in their task's onPostExecute. isReady needs both of them.
     */
    private boolean bookmarksLoaded = false;
    private boolean annotationsLoaded = false;

    private AnnotationsTask annotationsTask;

    /**
     * Public so callers outside the class can take the same monitor as LookupWordsTask while they
     * read the lookup list.
     */
    public final Object lookupLock = new Object();

    private Vector lookupWords;
    private LookupWordsTask lookupTask;
    private HighlightAllTask highlightTask;
    private final Object annotationsLock;
    private final Object bookmarksLock;
    /**
     * True from the moment the newer-version dialog is requested until it is dismissed; while it
     * is true, isReady returns false.
     */
    private boolean migrationDialogShowing = false;

    public UgcTasks(Context context) {
        // A context that is not a ReaderHost leaves the static reader as it was, which may be a
        // host set by an earlier instance.
        if (context instanceof ReaderHost) {
            reader = (ReaderHost) context;
        }
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        needsReformat = true;
        annotationsLock = new Object();
        bookmarksLock = new Object();
    }

    /**
     * This method and the other static helpers below that take an instance let the inner task
     * classes reach private state through a plain static call.
     */
    static void resortAnnotations(UgcTasks tasks) {
        tasks.sortAnnotations();
    }

    static ReaderHost getReader() {
        return reader;
    }

    /**
     * Marks every counted annotation migration as having succeeded and reports the data. It runs
     * only when the user accepts a redownload while the network is up.
     */
    private void setAnnotationsMigrationData() {
        AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getAnnotationsMigratedData();
        ugcMigratedData.mSucceededWithUpgradeForHigherVersion = ugcMigratedData.mTotalMigrations;
        ugcMigratedData.mSucceededPercentage = 100;
        AnalyticsManager.reportAnnotationsMigratedData();
    }

    /**
     * Same as the annotation version, but for the bookmark migration record.
     */
    private void setBookmarksMigrationData() {
        AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getBookmarkMigratedData();
        ugcMigratedData.mSucceededWithUpgradeForHigherVersion = ugcMigratedData.mTotalMigrations;
        ugcMigratedData.mSucceededPercentage = 100;
        AnalyticsManager.reportBookmarksMigratedData();
    }

    /**
     * Stores the current file version as the row's last validated version. migrateAnnotations then
     * skips the row on later loads, because its check requires a different value.
     */
    private void updateAnnotationVersion(Annotation2 annotation, int currentVersion) {
        ContentResolver contentResolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("lastValidatedVersion", Integer.valueOf(currentVersion));
        contentResolver.update(AnnotationsContract.CLIENT_URI, values, "_id=?", new String[]{Long.toString(annotation.getId())});
    }

    private void updateBookmarkVersion(String ean, String offset, int currentFileVersion) {
        ContentResolver contentResolver = activity.getContentResolver();
        // The profile id is written into the selection text, while the ean and the offset go in as
        // bound arguments. Only bookmarks of the current profile are updated.
        String selection = "ean=? AND profileId=" + ProfileManager.getCurrentProfileInfo2(contentResolver).getProfileId() + " AND offsetrmsdk=?";
        ContentValues values = new ContentValues();
        values.put("lastValidatedVersion", Integer.valueOf(currentFileVersion));
        // A failed update is logged and swallowed, so the migration loop goes on with the next
        // bookmark.
        try {
            contentResolver.update(BookmarksContract.CLIENT_URI, values, selection, new String[]{String.valueOf(ean), String.valueOf(offset)});
        } catch (Exception ex) {
            Log.e(TAG, "updateBookmark", ex);
        }
    }

    /**
     * Counts annotations saved against a file version newer than the open book's and not yet
     * validated for it, and marks each one as validated. The return value tells whether a
     * newer-version dialog is needed.
     */
    private boolean migrateAnnotations() {
        if (reader == null) {
            return false;
        }
        boolean isMigrated = false;
        int currentVersion = reader.getFileVersion();
        AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getAnnotationsMigratedData();
        // The analytics header (type, ean, format, local version) is filled before counting, so
        // the record describes this book even when nothing is counted.
        setAnnotationsMigrationDataForAnnotations();
        for (Annotation2 annotation : (List<Annotation2>) this.annotations) {
            // Example with current version 3: an annotation from version 5 last validated at 2 is
            // updated and counted, and mLatestVersion becomes 5. On the next load its last
            // validated version is 3, so it is skipped.
            if (annotation.getFileVersion() > currentVersion && annotation.getLastValidatedVersion() != currentVersion) {
                updateAnnotationVersion(annotation, currentVersion);
                int i = ugcMigratedData.mTotalMigrations;
                ugcMigratedData.mTotalMigrations = i + 1;
                if (annotation.getFileVersion() > ugcMigratedData.mLatestVersion) {
                    ugcMigratedData.mLatestVersion = annotation.getFileVersion();
                }
                isMigrated = true;
            }
        }
        return isMigrated;
    }

    /**
     * The bookmark counterpart of migrateAnnotations, over the bookmark Vector, with each hit also
     * logged.
     */
    private boolean migrateBookmarks() {
        if (reader == null) {
            return false;
        }
        boolean isMigrated = false;
        int currentFileVersion = reader.getFileVersion();
        AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getBookmarkMigratedData();
        setBookmarksMigrationDataForBookmarks();
        for (BookmarkData bookmark : (Vector<BookmarkData>) this.bookmarks) {
            if (bookmark.getFileVersion() > currentFileVersion && bookmark.getLastValidatedVersion() != currentFileVersion) {
                String info = "More recent version of book available. Local fileVersion " + currentFileVersion + " Bookmark file version " + bookmark.getFileVersion();
                Log.e(TAG, info);
                // The bookmark's location serves as the offset value matched against the stored
                // row.
                updateBookmarkVersion(reader.getEan(), bookmark.getLocation(), currentFileVersion);
                int i = ugcMigratedData.mTotalMigrations;
                ugcMigratedData.mTotalMigrations = i + 1;
                if (bookmark.getFileVersion() > ugcMigratedData.mLatestVersion) {
                    ugcMigratedData.mLatestVersion = bookmark.getFileVersion();
                }
                isMigrated = true;
            }
        }
        return isMigrated;
    }

    /**
     * Builds its dialog later in a BuilderDialogFragment, so the title and message are resolved
     * now and captured by the lambda.
     */
    private void showHigherVersionDialog(boolean isBookmarkMigration) {
        // Holding a local copy means the dialog callbacks keep this host even if release() clears
        // the static field first.
        ReaderHost currentReader = reader;
        if (currentReader == null) {
            return;
        }
        // Set before the dialog exists so that isReady turns false at once. Only the dismiss
        // listener below sets it back.
        migrationDialogShowing = true;

        String dialogTitle = activity.getResources().getString(StringIds.title_lrp_from_higher_version);

        String higherVersionAlertMessage;

        if (isBookmarkMigration) {
            higherVersionAlertMessage = activity.getResources().getString(StringIds.msg_bookmark_migration_failed_from_higher_version);
        } else {
            higherVersionAlertMessage = activity.getResources().getString(StringIds.msg_annotation_migration_failed_from_higher_version);
        }

        BuilderDialogFragment.create(((FragmentActivity) activity).getSupportFragmentManager(), null,
                fragment -> buildHigherVersionDialog(dialogTitle, higherVersionAlertMessage, isBookmarkMigration, currentReader, fragment))
                .setDismissListener(dialog -> onMigrationDialogDismissed(dialog));
    }

    /**
     * Shown when the user wants the redownload but no network is available. Unlike the
     * newer-version dialog, it does not touch migrationDialogShowing.
     */
    private void showRedownloadDialog(boolean isBookmarkMigration) {
        ReaderHost currentReader = reader;
        if (currentReader == null) {
            return;
        }

        BuilderDialogFragment.create(((FragmentActivity) activity).getSupportFragmentManager(), null,
                fragment -> buildRedownloadDialog(isBookmarkMigration, currentReader, fragment));
    }

    /**
     * Sorts with the reader's annotation comparator and then renumbers every element, so an
     * annotation's index equals its list position. removeAnnotation and updateAnnotation pass that
     * index to the reader.
     */
    private void sortAnnotations() {
        try {
            if (this.annotations.size() > 0) {
                // A null reader or a comparator failure throws here. The exception is logged at
                // debug level and the list keeps its old indices.
                Collections.sort(this.annotations, reader.getAnnotationComparator());
                for (int i = 0; i < this.annotations.size(); i++) {
                    ((Annotation2) this.annotations.get(i)).setIndex(i);
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "sortAnnotation Failed.", ex);
        }
    }

    /**
     * Runs inside AnnotationsTask while annotationsLock is held. When nothing was counted, the
     * annotations are validated against the current file version instead of asking the user.
     */
    private void handleAnnotationMigration() {
        if (reader == null) {
            return;
        }
        boolean isHigherVersion = migrateAnnotations();
        if (isHigherVersion) {
            showHigherVersionDialog(false);
        } else {
            // The cast needs an ArrayList, which is the type onNewBook and AnnotationsTask create.
            BookmarkSync.validateAnnotations(ReaderApplication.getContext(), reader.getEan(), (ArrayList) annotations, reader.getFileVersion());
        }
    }

    /**
     * EPUB and EPUB3 have their own validation calls. For any other format, with nothing counted,
     * nothing is validated.
     */
    private void handleBookmarkMigration() {
        if (reader == null) {
            return;
        }
        boolean isHigherVersion = migrateBookmarks();
        if (isHigherVersion) {
            showHigherVersionDialog(true);
        } else if (reader.getBookFormat() == ReaderHost.BookFormat.EPUB) {
            BookmarkSync.validateBookmarks(ReaderApplication.getContext(), reader.getEan(), bookmarks, reader.getFileVersion());
        } else if (reader.getBookFormat() == ReaderHost.BookFormat.EPUB3) {
            BookmarkSync.validateEpub3Bookmarks(ReaderApplication.getContext(), reader.getEan(), bookmarks, reader.getEpub3Info(), reader.getFileVersion());
        }
    }

    /**
     * Records the whole counted total as failed when the user declines or cancels the redownload.
     * Nothing is reported from here.
     */
    private void reportAnnotationsFailedVersion() {
        AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getAnnotationsMigratedData();
        ugcMigratedData.mFailedWithHigherVersion = ugcMigratedData.mTotalMigrations;
    }

    private void reportBookmarksFailedVersion() {
        AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getBookmarkMigratedData();
        ugcMigratedData.mFailedWithHigherVersion = ugcMigratedData.mTotalMigrations;
    }

    /**
     * EPUB books are split into PDF, DRP and EPUB by the ReadingProgress flags, with PDF checked
     * first. Every other format reports EPUB3.
     */
    private String getFormatType() {
        if (reader.getBookFormat() == ReaderHost.BookFormat.EPUB) {
            if (ReadingProgress.getInstance().isPdf()) {
                return "PDF";
            } else if (ReadingProgress.getInstance().isDrp()) {
                return "DRP";
            } else {
                return "EPUB";
            }
        }
        return "EPUB3";
    }

    /**
     * Returns the reader's page for an offset as a decimal string. It returns null with no reader,
     * for a negative page, or when the lookup throws.
     */
    public static String getPageNumber(String offset_rmsdk) {
        Log.d(TAG, "getPageNumberFromReader");
        ReaderHost reader = UgcTasks.getReader();
        if (reader == null) {
            return null;
        }
        String pageNumber = null;
        try {
            int reload = reader.getPageNumberForOffset(offset_rmsdk);
            if (reload >= 0) {
                pageNumber = Integer.toString(reload);
            }
        } catch (Exception ex) {
            Log.d(TAG, "getPageNumberFromReader", ex);
        }
        return pageNumber;
    }

    /**
     * Both are static and filled lazily by formatTimestamp, so all instances share them.
     * onDateFormatChanged replaces them when the system setting changes.
     */
    static DateFormat dateFormat;
    static boolean is24Hour;


    /**
     * A timestamp of 0 means none and yields null. Otherwise the result is the locale date, a
     * space, and the time formatted by DateUtils.
     */
    public static String formatTimestamp(long timestamp) {
        if (timestamp == 0L) {
            return null;
        }
        if (dateFormat == null) {
            dateFormat = android.text.format.DateFormat.getDateFormat(ReaderApplication.getContext());
            is24Hour = android.text.format.DateFormat.is24HourFormat(ReaderApplication.getContext());
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        String date = dateFormat.format(c.getTime());
        // The DateUtils flag value is chosen by the cached is24Hour setting, so the hour style
        // follows the system choice read when the cache was filled.
        return date + " " + DateUtils.formatDateTime(ReaderApplication.getContext(), timestamp, is24Hour ? 129 : 1);
    }

    /**
     * Ends a load without highlighting: refreshing stops, the reader's highlights are cleared and
     * the page redrawn, and the next highlight pass will reformat again.
     */
    private void finishLoad() {
        setRefreshEnabled(false);
        if (reader != null) {
            reader.clearHighlights();
            reader.redrawPage();
        }
        needsReformat = true;
    }

    /**
     * Hands every annotation's range and color to the reader in one call under annotationsLock. It
     * returns true when this pass also reformatted, which callers pass on to onHighlightsApplied.
     */
    private boolean highlightAnnotations() {
        synchronized (annotationsLock) {
            // Needs a non-null list, so onNewBook or AnnotationsTask must have run first.
            int count = this.annotations.size();
            int[] colors = new int[count];
            int[] positions = new int[count];
            String[] offset_rmsdk_starts = new String[count];
            String[] offset_rmsdk_ends = new String[count];
            String[] highlightColors = new String[count];

            // Highlights are cleared even when the list is empty, so deleting the last annotation
            // also removes its mark.
            if (reader != null) {
                reader.clearHighlights();
            }

            int idx = 0;
            for (Annotation2 annotation : (List<Annotation2>) this.annotations) {
                offset_rmsdk_starts[idx] = annotation.getStartOffset();
                offset_rmsdk_ends[idx] = annotation.getEndOffset();
                String color = annotation.getColor();
                highlightColors[idx] = ReaderCommonUIUtils.toColorHex(color);
                // Without EPD support only the three standard highlight colors are allowed
                if (!EpdUtils.isEnabled() && !"0xA6E0A4".equalsIgnoreCase(highlightColors[idx])
                        && !"0xFFDD90".equalsIgnoreCase(highlightColors[idx])
                        && !"0x66BBD6".equalsIgnoreCase(highlightColors[idx])) {
                    // Any other color falls back to the first of the three standard ones.
                    highlightColors[idx] = "0xA6E0A4";
                }
                // colors holds the theme value for each adjusted hex string, at the same index as
                // that annotation's start and end offsets.
                colors[idx] = ReaderThemeUtils.getHighlightColorOf(highlightColors[idx]);
                idx++;
            }
            boolean repeatNeeded = false;
            // An empty list skips the reader calls and returns false, so an empty book never
            // triggers a reformat or clears needsReformat.
            if (count > 0) {
                try {
                    long start = System.currentTimeMillis();
                    if (reader != null) {
                        // positions is passed as a zero-filled array of the same length as the
                        // other arrays.
                        reader.highlightAll(offset_rmsdk_starts, offset_rmsdk_ends, colors, positions);
                    }
                    // Only the first pass after needsReformat was set reformats. Once the flag is
                    // cleared, later passes return false until something sets it again.
                    if (this.needsReformat) {
                        if (reader != null) {
                            reader.reformat();
                        }
                        repeatNeeded = true;
                        this.needsReformat = false;
                    }
                    Log.d(TAG, "highlightAnnotations: Took " + (System.currentTimeMillis() - start) + " ms");
                    // Re-sorting after the reader call refreshes every index from the current
                    // order.
                    sortAnnotations();
                } catch (Exception ex) {
                    // A failure here is logged. repeatNeeded stays false unless the reformat step
                    // had already run.
                    Log.d(TAG, "highlightAnnotations", ex);
                }
            }
            return repeatNeeded;
        }
    }

    /**
     * Fills the fields that identify the book in the annotation migration record: type, ean,
     * format and local file version.
     */
    private void setAnnotationsMigrationDataForAnnotations() {
        if (reader == null) {
            return;
        }
        AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getAnnotationsMigratedData();
        ugcMigratedData.mUGCType = "ANNOTATION";
        ugcMigratedData.mEan = reader.getEan();
        ugcMigratedData.mFormatType = getFormatType();
        ugcMigratedData.mLocalVersion = reader.getFileVersion();
    }

    /**
     * Same as above, for the bookmark migration record.
     */
    private void setBookmarksMigrationDataForBookmarks() {
        if (reader == null) {
            return;
        }
        AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getBookmarkMigratedData();
        ugcMigratedData.mUGCType = "BOOKMARK";
        ugcMigratedData.mEan = reader.getEan();
        ugcMigratedData.mFormatType = getFormatType();
        ugcMigratedData.mLocalVersion = reader.getFileVersion();
    }

    static List getAnnotations(UgcTasks tasks) {
        return tasks.annotations;
    }

    /**
     * Returns the live list, not a copy. Callers that iterate it should hold the monitor from
     * getLock while they do.
     */
    public List<Annotation2> getAnnotations() {
        return (List<Annotation2>) annotations;
    }

    /**
     * The same object as annotationsLock, so outside code can take part in the same locking as the
     * tasks.
     */
    public Object getLock() {
        return getAnnotationsLock(this);
    }

    static Object getAnnotationsLock(UgcTasks tasks) {
        return tasks.annotationsLock;
    }

    static String getPendingOffset(UgcTasks tasks) {
        return tasks.pendingOffset;
    }

    /**
     * If the network is down, the redownload dialog is shown instead. Otherwise the migration is
     * recorded as fully successful before the book is redownloaded.
     */
    private void onHigherVersionYes(boolean isBookmarkMigration, ReaderHost reader, DialogInterface dialog, int which) {
        if (!NetworkMonitor.isNetworkAvailable(activity)) {
            showRedownloadDialog(isBookmarkMigration);
        } else {
            if (isBookmarkMigration) {
                setBookmarksMigrationData();
            } else {
                setAnnotationsMigrationData();
            }
            if (reader != null) {
                reader.redownloadBook();
            }
        }
    }

    /**
     * Declining keeps the content: the counted total is recorded as failed, and the items are then
     * validated against the current file version, as if no newer version had been found.
     */
    private void onHigherVersionNo(boolean isBookmarkMigration, ReaderHost reader, DialogInterface dialog, int which) {
        if (isBookmarkMigration) {
            reportBookmarksFailedVersion();
            // EPUB3 books use the EPUB3 validation with the book's EPUB3 info. Every other format
            // here uses the plain bookmark validation.
            if (reader != null && reader.getBookFormat() == ReaderHost.BookFormat.EPUB3) {
                BookmarkSync.validateEpub3Bookmarks(ReaderApplication.getContext(), reader.getEan(), bookmarks, reader.getEpub3Info(), reader.getFileVersion());
            } else if (reader != null) {
                BookmarkSync.validateBookmarks(ReaderApplication.getContext(), reader.getEan(), bookmarks, reader.getFileVersion());
            }
        } else {
            reportAnnotationsFailedVersion();
            if (reader != null) {
                BookmarkSync.validateAnnotations(ReaderApplication.getContext(), reader.getEan(), (ArrayList) annotations, reader.getFileVersion());
            }
        }
    }

    static Comparator getBookmarkComparator(UgcTasks tasks) {
        return tasks.bookmarkComparator;
    }

    static Vector getBookmarks(UgcTasks tasks) {
        return tasks.bookmarks;
    }

    static Vector getLookupWords(UgcTasks tasks) {
        return tasks.lookupWords;
    }

    static boolean getNeedsReformat(UgcTasks tasks) {
        return tasks.needsReformat;
    }

    static void setAnnotations(UgcTasks tasks, List list) {
        tasks.annotations = list;
    }

    static void setAnnotationsLoaded(UgcTasks tasks, boolean newValue) {
        tasks.annotationsLoaded = newValue;
    }

    static void setPendingOffset(UgcTasks tasks, String offset) {
        tasks.pendingOffset = offset;
    }

    static void setPendingEan(UgcTasks tasks, String ean) {
        tasks.pendingEan = ean;
    }

    static void setBookmarks(UgcTasks tasks, Vector vector) {
        tasks.bookmarks = vector;
    }

    static void setBookmarksLoaded(UgcTasks tasks, boolean newValue) {
        tasks.bookmarksLoaded = newValue;
    }

    static void setLookupWords(UgcTasks tasks, Vector vector) {
        tasks.lookupWords = vector;
    }

    static void triggerAnnotationMigration(UgcTasks tasks) {
        tasks.handleAnnotationMigration();
    }

    static void triggerBookmarkMigration(UgcTasks tasks) {
        tasks.handleBookmarkMigration();
    }

    static boolean runHighlightAnnotations(UgcTasks tasks) {
        return tasks.highlightAnnotations();
    }


    /**
     * The negative-position button carries the yes label and runs onHigherVersionYes, while the
     * positive-position button carries the no label and runs onHigherVersionNo. The dialog cannot
     * be cancelled, so one of the two must be chosen.
     */
    private Dialog buildHigherVersionDialog(String dialogTitle, String higherVersionAlertMessage, boolean isBookmarkMigration, ReaderHost reader, BuilderDialogFragment fragment) {
        return new NookAlertDialog.Builder(this.activity).setTitle4(dialogTitle).setMessage2(higherVersionAlertMessage)
                .setNegativeButton(this.activity.getResources().getString(StringIds.yes),
                        (dialog, which) -> onHigherVersionYes(isBookmarkMigration, reader, dialog, which))
                .setPositiveButton(this.activity.getResources().getString(StringIds.no),
                        (dialog, which) -> onHigherVersionNo(isBookmarkMigration, reader, dialog, which)).setCancelable(false).create();
    }

    /**
     * Dismissal is the only point where the flag is cleared, which lets isReady return true again.
     */
    private void onMigrationDialogDismissed(DialogInterface dialog) {
        this.migrationDialogShowing = false;
    }


    /**
     * A cancellable dialog with a single OK button that has no handler, so closing it only
     * dismisses it.
     */
    private Dialog buildMigrationFailedDialog(String dialogTitle, String alertMessage, BuilderDialogFragment fragment) {
        return new NookAlertDialog.Builder(this.activity).setTitle4(dialogTitle).setMessage2(alertMessage).setNegativeButton(this.activity.getResources().getString(StringIds.ok), null).setCancelable(true).create();
    }

    /**
     * Checks the network again on each try. While it stays down the same dialog is shown again, so
     * the user can retry as often as needed.
     */
    private void onRedownloadRetry(boolean isBookmarkMigration, ReaderHost reader, DialogInterface dialog, int which) {
        if (!NetworkMonitor.isNetworkAvailable(activity)) {
            showRedownloadDialog(isBookmarkMigration);
        } else {
            if (isBookmarkMigration) {
                setBookmarksMigrationData();
            } else {
                setAnnotationsMigrationData();
            }
            if (reader != null) {
                reader.redownloadBook();
            }
        }
    }

    /**
     * Cancelling ends the same way as declining in the first dialog: the failure is recorded and
     * the current-version validation runs.
     */
    private void onRedownloadCancel(boolean isBookmarkMigration, ReaderHost reader, DialogInterface dialog, int which) {
        if (isBookmarkMigration) {
            reportBookmarksFailedVersion();
            if (reader != null && reader.getBookFormat() == ReaderHost.BookFormat.EPUB3) {
                BookmarkSync.validateEpub3Bookmarks(ReaderApplication.getContext(), reader.getEan(), bookmarks, reader.getEpub3Info(), reader.getFileVersion());
            } else if (reader != null) {
                BookmarkSync.validateBookmarks(ReaderApplication.getContext(), reader.getEan(), bookmarks, reader.getFileVersion());
            }
        } else {
            reportAnnotationsFailedVersion();
            if (reader != null) {
                BookmarkSync.validateAnnotations(ReaderApplication.getContext(), reader.getEan(), (ArrayList) annotations, reader.getFileVersion());
            }
        }
    }

    /**
     * Not cancellable. Try again and cancel are its only exits, and both carry the migration kind
     * and host captured when it was shown.
     */
    private Dialog buildRedownloadDialog(boolean isBookmarkMigration, ReaderHost reader, BuilderDialogFragment fragment) {
        return new NookAlertDialog.Builder(this.activity).setTitle4(this.activity.getResources().getString(StringIds.title_lrp_from_higher_version)).setMessage2(this.activity.getResources().getString(StringIds.msg_no_network_for_redownload)).setNegativeButton(this.activity.getResources().getString(StringIds.try_again), (dialog, which) -> onRedownloadRetry(isBookmarkMigration, reader, dialog, which)).setPositiveButton(this.activity.getResources().getString(StringIds.cancel_label), (dialog, which) -> onRedownloadCancel(isBookmarkMigration, reader, dialog, which)).setCancelable(false).create();
    }

    /**
     * Cancels a highlight pass still running, so only the newest pass reports to the reader
     * through onHighlightsApplied.
     */
    private void launchHighlightAll() {
        Log.d(TAG, "launchHighlightAllAnnotationsTask");
        if (highlightTask != null) {
            highlightTask.cancel(true);
            highlightTask = null;
        }
        highlightTask = new HighlightAllTask();
        highlightTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    static String getPendingEan(UgcTasks task) {
        return task.pendingEan;
    }

    /**
     * Reloads annotations with migration off, so their dates are shown again in the new format
     * without repeating the version check.
     */
    public void refreshAnnotationsForDateFormat() {
        Log.d(TAG, "refreshAnnotationsForDateFormatChange");
        if (this.annotationsTask != null) {
            this.annotationsTask.cancel(true);
            this.annotationsTask = null;
        }
        this.annotationsTask = new AnnotationsTask(false);
        this.annotationsTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Opens the dictionary lookup of a word from the lookup-words list, on the page where it was
     * looked up.
     */
    public void lookUp(String term, int pageNumber) {
        ReaderHost reader = UgcTasks.getReader();
        if (reader != null) {
            reader.openDictionaryLookup(term, pageNumber);
        }
    }

    /**
     * Replaces any lookup load still running with a new one.
     */
    public void reloadLookupWords() {
        if (lookupTask != null) {
            lookupTask.cancel(true);
            lookupTask = null;
        }
        lookupTask = new LookupWordsTask();
        lookupTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Stores the annotation under the locker book type, whatever the open book's type is.
     */
    public Uri insertLockerAnnotation(String offset, AnnotationStore.Annotation annotation) {
        return ReaderApplication.getCoreContext().getBookmarkStore().insertAnnotation(offset, annotation, DebugFlags.BookType.LOCKER_BOOK.ordinal());
    }

    /**
     * Removal goes through saveAnnotation, the same store call removeAnnotation uses.
     */
    public void deleteAnnotation(String offset, AnnotationStore.Annotation annotation) {
        ReaderApplication.getCoreContext().getBookmarkStore().saveAnnotation(offset, annotation);
    }

    /**
     * Adds the annotation to the store and the in-memory list in the background while the reader
     * shows the annotation as busy. locallySaved decides whether the highlight is drawn at once
     * and which reader callback ends the add.
     */
    public void addAnnotation(final Annotation2 annotation, final ReadingProgress readingProgress, boolean locallySaved) {
        final boolean finalIsLocal = locallySaved;
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setAnnotationBusy(true);
                }
            }

            protected Void doInBackground(Void... voids) {
                Log.d(UgcTasks.TAG, "addAnnotation");
                int colorId = ReaderThemeUtils.getHighlightColorOf(annotation.getColor());
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(false);
                    // Only a locally made annotation is drawn at once. A non-local one is shown
                    // through the onAnnotationUpdated callback once the add ends.
                    if (finalIsLocal) {
                        reader.addHighlight(annotation.getStartOffset(), annotation.getEndOffset(), colorId);
                        reader.refreshHighlights();
                    }
                }
                // The store insert runs outside annotationsLock, so readers of the list are not
                // blocked by the database write.
                Uri insertedUri = ReaderApplication.getCoreContext().getBookmarkStore().insertAnnotation(readingProgress.getEan(), new StoredAnnotation(annotation), readingProgress.getBookType().ordinal());
                synchronized (UgcTasks.getAnnotationsLock(UgcTasks.this)) {
                    UgcTasks.getAnnotations(UgcTasks.this).add(annotation);
                    // The row id comes from the last path segment of the returned URI; a URI
                    // ending in /42 gives id 42. A null URI or a non-numeric segment leaves the id
                    // unchanged.
                    if (insertedUri != null) {
                        Log.d(UgcTasks.TAG, "addAnnotation: uri = " + insertedUri);
                        try {
                            annotation.setId(Long.parseLong(insertedUri.getLastPathSegment()));
                        } catch (NumberFormatException ex) {
                            Log.w(UgcTasks.TAG, "annotationAdd: Cannot parse the row ID, uri = " + insertedUri);
                        }
                    }
                    // The new annotation is appended and then sorted into place, and every index
                    // is renumbered while the lock is still held.
                    UgcTasks.resortAnnotations(UgcTasks.this);
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(true);
                    reader.setAnnotationBusy(false);
                    reader.onAnnotationsChanged();
                    if (!finalIsLocal) {
                        reader.onAnnotationUpdated();
                    }
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Re-reads the system date format and 24-hour setting. It reloads annotations only when the
     * hour style changed or a cached format exists and differs from the new one.
     */
    public void onDateFormatChanged() {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ReaderApplication.getContext());
        boolean is24 = android.text.format.DateFormat.is24HourFormat(ReaderApplication.getContext());
        boolean timeFormatChanged = is24Hour != is24;
        if (timeFormatChanged) {
            is24Hour = is24;
        }
        // With no cached format yet, only a change in hour style causes a reload. formatTimestamp
        // fills the cache on its first use.
        if (!timeFormatChanged && (UgcTasks.dateFormat == null || dateFormat == null || UgcTasks.dateFormat.equals(dateFormat))) {
            return;
        }
        UgcTasks.dateFormat = dateFormat;
        refreshAnnotationsForDateFormat();
    }

    /**
     * Marks the annotation as changed and writes it back through insertAnnotation. onPostExecute
     * then tells the reader that a note was added.
     */
    public void addAnnotationNote(final Annotation2 annotation) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setAnnotationsEnabled(false);
                    reader.setUgcChanged(true);
                }
                synchronized (UgcTasks.getAnnotationsLock(UgcTasks.this)) {
                    for (Annotation2 existing : (List<Annotation2>) UgcTasks.getAnnotations(UgcTasks.this)) {
                        // The match is by object identity, so only the instance that was passed in
                        // gets the new modified time, and only if the list holds that same
                        // instance.
                        if (existing == annotation) {
                            existing.setModifiedTime(System.currentTimeMillis());
                        }
                    }
                }
                Log.d(UgcTasks.TAG, "annotationAddNote: " + annotation);
                if (reader != null) {
                    // The store write needs the host for the ean and book type, so with no host
                    // the change stays in memory only.
                    ReaderApplication.getCoreContext().getBookmarkStore().insertAnnotation(reader.getEan(), new StoredAnnotation(annotation), reader.getBookType().ordinal());
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(true);
                    reader.onNoteAdded();
                    reader.onAnnotationsChanged();
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Redraws the highlight in the new color before the annotation object takes that color, then
     * stores it. The Integer result is not read.
     */
    public void changeAnnotationColor(final Annotation2 annotation, final String color) {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... voids) {
                Log.d(UgcTasks.TAG, " [READER]      [ANNOTATION COLOR CHANGE] " + annotation);
                int colorId = ReaderThemeUtils.getHighlightColorOf(color);
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(false);
                    reader.changeHighlightColor(annotation.getStartOffset(), annotation.getEndOffset(), colorId);
                    reader.refreshHighlights();
                }
                // Set outside annotationsLock, on the object the list may share with other
                // threads.
                annotation.setColor(color);
                if (reader != null) {
                    ReaderApplication.getCoreContext().getBookmarkStore().insertAnnotation(reader.getEan(), new StoredAnnotation(annotation), reader.getBookType().ordinal());
                }
                return Integer.valueOf(1);
            }

            protected void onPostExecute(Integer integer) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(true);
                    reader.onAnnotationsChanged();
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Takes the highlight off the page, removes the annotation from the list and deletes it from
     * the store, in that order.
     */
    public void removeAnnotation(final Annotation2 annotation) {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... voids) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setAnnotationsEnabled(false);
                    reader.setUgcChanged(true);
                    // The index from the last sort is used before the removal below, because
                    // removing and re-sorting renumbers the remaining annotations.
                    reader.removeHighlight(annotation.getIndex());
                    reader.refreshHighlights();
                }
                synchronized (UgcTasks.getAnnotationsLock(UgcTasks.this)) {
                    UgcTasks.getAnnotations(UgcTasks.this).remove(annotation);
                    UgcTasks.resortAnnotations(UgcTasks.this);
                }
                if (reader != null) {
                    // The store call runs after the in-memory removal and only when a host is
                    // present.
                    ReaderApplication.getCoreContext().getBookmarkStore().saveAnnotation(reader.getEan(), new StoredAnnotation(annotation));
                }
                return Integer.valueOf(1);
            }

            protected void onPostExecute(Integer integer) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(true);
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Empties the note text and clears the has-note flag, then stores the annotation again. The
     * highlight is left as it is.
     */
    public void clearAnnotationNote(final Annotation2 annotation) {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... voids) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(false);
                }
                annotation.setNote("");
                annotation.setHasNote(false);
                if (reader != null) {
                    ReaderApplication.getCoreContext().getBookmarkStore().insertAnnotation(reader.getEan(), new StoredAnnotation(annotation), reader.getBookType().ordinal());
                }
                return Integer.valueOf(1);
            }

            protected void onPostExecute(Integer integer) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(true);
                    reader.onNoteCleared();
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Empties the in-memory list under its lock and then makes one store call for the whole book,
     * passing a null annotation with the ean from readingProgress.
     */
    public void clearAnnotations(final ReadingProgress readingProgress) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                AppContext coreContext = ReaderApplication.getCoreContext();
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setAnnotationsEnabled(false);
                    reader.setUgcChanged(true);
                }
                synchronized (UgcTasks.getAnnotationsLock(UgcTasks.this)) {
                    UgcTasks.getAnnotations(UgcTasks.this).clear();
                }
                coreContext.getBookmarkStore().saveAnnotation(readingProgress.getEan(), null);
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(true);
                    reader.onAnnotationsCleared();
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /** The range whose highlights are applied next, as HighlightAllTask hands it to the reader. */
    public void setHighlightRange(String start, String end) {
        setPendingLocation(start, end);
    }

    public void setPendingLocation(String ean, String location) {
        pendingEan = ean;
        pendingOffset = location;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Builds a bookmark for the current location and page, records it in the chapter store and
     * inserts it into the sorted Vector. With no host, nothing happens.
     */
    public void addBookmark(final String location, final int currentPageNumber) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader == null) {
                    return null;
                }
                AppContext appContext = ReaderApplication.getCoreContext();
                // The current time is recorded, and the open file version is passed in both
                // version parameters.
                BookmarkData sbookmark = new BookmarkData(location, reader.getCurrentTitle(), String.valueOf(currentPageNumber), System.currentTimeMillis(), reader.getFileVersion(), DeviceUtils.getModelName(), reader.getFileVersion());
                Log.d(UgcTasks.TAG, "bookmarkAdd location = " + location + ", currentPageNumber = " + currentPageNumber);
                // Uses the instance monitor, the same one that guards every read of the bookmark
                // Vector in this class.
                synchronized (UgcTasks.this) {
                    reader.setBookmarksEnabled(false);
                    appContext.getChapterStore().updateChapter(reader.getEan(), sbookmark.getLocation(), sbookmark.getTitle(), sbookmark.getPageNumber(), reader.getBookType().ordinal(), sbookmark.getFileVersion(), sbookmark.getDeviceModel());
                    UgcTasks.getBookmarks(UgcTasks.this).add(sbookmark);
                    // The whole Vector is re-sorted after each append, so its order always follows
                    // the bookmark comparator.
                    Collections.sort(UgcTasks.getBookmarks(UgcTasks.this), UgcTasks.getBookmarkComparator(UgcTasks.this));
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setBookmarksEnabled(true);
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }


    /**
     * Uses the lower-version strings for the chosen kind and does not change
     * migrationDialogShowing.
     */
    public void showMigrationFailedDialog(boolean isBookmarkMigration) {
        if (reader == null) {
            return;
        }

        String dialogTitle;
        String alertMessage;

        if (isBookmarkMigration) {
            dialogTitle = this.activity.getResources().getString(StringIds.title_bookmark_migration_failed);
            alertMessage = this.activity.getResources().getString(StringIds.msg_bookmark_migration_failed_from_lower_version);
        } else {
            dialogTitle = this.activity.getResources().getString(StringIds.title_annotation_migration_failed);
            alertMessage = this.activity.getResources().getString(StringIds.msg_annotation_migration_failed_from_lower_version);
        }

        BuilderDialogFragment.create(((FragmentActivity) activity).getSupportFragmentManager(), null,
                fragment -> buildMigrationFailedDialog(dialogTitle, alertMessage, fragment));
    }


    /**
     * The method-level lock is held only while the task is created. The removal itself takes the
     * instance monitor in the background.
     */
    public synchronized void removeBookmark(final String location, final int currentPageNumber) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                synchronized (UgcTasks.this) {
                    AppContext appContext = ReaderApplication.getCoreContext();
                    ReaderHost reader = UgcTasks.getReader();
                    if (reader != null) {
                        reader.setBookmarksEnabled(false);
                    }
                    List<BookmarkData> pageBookmarks = new ArrayList<>();
                    // An empty or null location is logged and nothing is removed, even when a
                    // matching page number exists.
                    if (TextUtils.isEmpty(location)) {
                        Log.e(UgcTasks.TAG, " [READER]      Error: cannot remove a bookmark - the location is null");
                    } else {
                        String curPageNum = String.valueOf(currentPageNumber);
                        Log.d(UgcTasks.TAG, "bookmarkRemove location = " + location + ", currentPageNumber = " + currentPageNumber);
                        for (BookmarkData bookmarkData : (Vector<BookmarkData>) UgcTasks.getBookmarks(UgcTasks.this)) {
                            // A bookmark matches by location or by page number, so every bookmark
                            // on the same page is removed. With page 12, a bookmark whose page is
                            // "12" goes even if its location differs.
                            if (location.equalsIgnoreCase(bookmarkData.getLocation()) || curPageNum.equalsIgnoreCase(bookmarkData.getPageNumber())) {
                                pageBookmarks.add(bookmarkData);
                            }
                        }
                        if (pageBookmarks.size() > 0) {
                            UgcTasks.getBookmarks(UgcTasks.this).removeAll(pageBookmarks);
                            ArrayList<String> offsets = new ArrayList<>();
                            for (BookmarkData bookmark : pageBookmarks) {
                                offsets.add(bookmark.getLocation());
                            }
                            if (reader != null) {
                                // The store receives the location of each removed bookmark, and is
                                // only called when a host is present.
                                appContext.getChapterStore().saveChapters(reader.getEan(), offsets);
                            }
                        } else {
                            Log.w(UgcTasks.TAG, " [READER]        Error: cannot find the bookmark to remove: location = " + location);
                        }
                    }
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setBookmarksEnabled(true);
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Empties the bookmark Vector and deletes every chapter row for the ean by passing a null
     * position. onBookmarksCleared is the callback that ends it.
     */
    public synchronized void removeAllBookmarks(final String ean) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                AppContext appContext = ReaderApplication.getCoreContext();
                synchronized (UgcTasks.this) {
                    ReaderHost reader = UgcTasks.getReader();
                    if (reader != null) {
                        reader.setBookmarksEnabled(false);
                        reader.setUgcChanged(true);
                    }
                    UgcTasks.getBookmarks(UgcTasks.this).removeAllElements();
                    appContext.getChapterStore().deleteChapter(ean, null);
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setBookmarksEnabled(true);
                    reader.onBookmarksCleared();
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Replaces the stored in-memory copy that has the same id, or removes it when removeAnnotation
     * is set. reformat decides whether the highlight is redrawn now and which reader callback ends
     * the update.
     */
    public void updateAnnotation(final Annotation2 annotation, final boolean removeAnnotation, final boolean reformat) {
        final boolean finalReformat = reformat;
        final boolean finalRemoveAnnotation = removeAnnotation;
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setAnnotationBusy(true);
                }
            }

            protected Void doInBackground(Void... voids) {
                Log.d(UgcTasks.TAG, "updateAnnotations: " + annotation + ", removeAnnotation = " + removeAnnotation);
                boolean isExist = false;
                boolean colorChanged = false;
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(false);
                }
                synchronized (UgcTasks.getAnnotationsLock(UgcTasks.this)) {
                    for (Annotation2 existing : (List<Annotation2>) UgcTasks.getAnnotations(UgcTasks.this)) {
                        // The match is by id, not identity. Only the first match is handled,
                        // because the loop breaks right after removing it.
                        if (existing.getId() == annotation.getId()) {
                            Log.d(UgcTasks.TAG, "updateAnnotations: " + "Find annotation: " + existing);
                            isExist = true;
                            // Removing during the for-each is only safe because of the break
                            // below, which ends the loop before the iterator advances again.
                            UgcTasks.getAnnotations(UgcTasks.this).remove(existing);
                            // A change in has-note state counts as a visual change and triggers a
                            // refresh further down.
                            if (existing.hasNote() != annotation.hasNote()) {
                                colorChanged = true;
                            }
                            if (reader != null) {
                                if (finalRemoveAnnotation) {
                                    // For a removal, the old copy's index drops its highlight.
                                    // When no note is present, the reader updates the highlight
                                    // from the old copy.
                                    reader.removeHighlight(existing.getIndex());
                                } else if (!annotation.hasNote()) {
                                    reader.updateHighlight(existing);
                                }
                            }
                            break;
                        }
                    }
                    // For an update the new object is appended, whether or not an old copy was
                    // found, and the sort below moves it into place.
                    if (!finalRemoveAnnotation) {
                        UgcTasks.getAnnotations(UgcTasks.this).add(annotation);
                        // An id with no stored match is treated as new, and its highlight is drawn
                        // only when reformat is set.
                        if (!isExist) {
                            int colorId = ReaderThemeUtils.getHighlightColorOf(annotation.getColor());
                            if (reader != null && finalReformat) {
                                reader.addHighlight(annotation.getStartOffset(), annotation.getEndOffset(), colorId);
                                reader.refreshHighlights();
                            }
                        } else if (colorChanged && reader != null && finalReformat) {
                            reader.refreshHighlights();
                        }
                    }
                    UgcTasks.resortAnnotations(UgcTasks.this);
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                ReaderHost reader = UgcTasks.getReader();
                if (reader != null) {
                    reader.setUgcChanged(true);
                    reader.setAnnotationsEnabled(true);
                    reader.setAnnotationBusy(false);
                    // reformat true ends with onAnnotationsChanged; false ends with
                    // onAnnotationUpdated.
                    if (finalReformat) {
                        reader.onAnnotationsChanged();
                    } else {
                        reader.onAnnotationUpdated();
                    }
                }
            }
        }.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Clears the in-memory lookup list and asks the lookup store to remove the book's entries,
     * passing a null word. The store call needs a host for the ean.
     */
    public void clearLookupWords() {
        AppContext appContext = ReaderApplication.getCoreContext();
        if (lookupWords != null) {
            lookupWords.clear();
        }
        if (reader != null) {
            appContext.getLookupHistoryStore().removeLookup(reader.getEan(), null);
        }
    }

    /**
     * Returns null for an index past the end or when the list is null. A negative index still
     * reaches get and throws.
     */
    public Annotation2 getAnnotation(int index) {
        synchronized (this.annotationsLock) {
            // getAnnotationCount takes the same monitor again, which is allowed because Java
            // monitors are reentrant.
            if (index < getAnnotationCount()) {
                return (Annotation2) this.annotations.get(index);
            }
            return null;
        }
    }

    public int getAnnotationCount() {
        synchronized (this.annotationsLock) {
            if (this.annotations != null) {
                return this.annotations.size();
            }
            return 0;
        }
    }

    /**
     * Returns the list object itself, so a caller iterating it can see updateNearbyAnnotations
     * clear and refill it.
     */
    public List<Annotation2> getNearbyAnnotations() {
        List<Annotation2> list;
        synchronized (this.bookmarksLock) {
            list = this.nearbyAnnotations;
        }
        return list;
    }

    /**
     * Synchronized on the instance, the monitor the bookmark tasks use, but the returned Vector is
     * the live one.
     */
    public synchronized Vector<BookmarkData> getBookmarkList() {
        return this.bookmarks;
    }

    public Vector<LookupEntry> getLookupWordList() {
        return this.lookupWords;
    }

    public Object getBookmarksLock() {
        return this.bookmarksLock;
    }


    /**
     * Reloads annotations from the store into the in-memory list and sorts them. With
     * migrateOnLoad it may start the version migration, and onPostExecute marks annotations as
     * loaded.
     */
    private class AnnotationsTask extends AsyncTask<Void, Void, Void> {
        private boolean migrateOnLoad = false;

        AnnotationsTask(boolean migrateOnLoad) {
            this.migrateOnLoad = migrateOnLoad;
        }

        protected Void doInBackground(Void... voids) {
            Log.d(TAG, "SetAnnotationsTask.doInBackground");
            ReaderHost reader = UgcTasks.getReader();
            if (reader == null) {
                return null;
            }
            // Disabled before waiting for the lock. The early returns below leave re-enabling to
            // onPostExecute.
            reader.setAnnotationsEnabled(false);
            synchronized (UgcTasks.getAnnotationsLock(UgcTasks.this)) {
                // The store is read while annotationsLock is held, so list readers wait for the
                // query as well as the rebuild.
                List<AnnotationStore.Annotation> annotations = ReaderApplication.getCoreContext().getBookmarkStore().getAnnotations(reader.getEan());
                // A null result leaves the list exactly as it was, including when it is still
                // null.
                if (annotations == null) {
                    return null;
                }
                int size = annotations.size();
                // An empty store result empties the list but never creates it, so a list that was
                // null stays null.
                if (size == 0) {
                    if (UgcTasks.getAnnotations(UgcTasks.this) != null) {
                        UgcTasks.getAnnotations(UgcTasks.this).clear();
                    }
                    return null;
                }
                // The existing list is cleared and refilled rather than replaced, so holders of
                // the object from getAnnotations see the new content.
                if (UgcTasks.getAnnotations(UgcTasks.this) == null) {
                    UgcTasks.setAnnotations(UgcTasks.this, new ArrayList());
                } else {
                    UgcTasks.getAnnotations(UgcTasks.this).clear();
                }
                for (AnnotationStore.Annotation record : annotations) {
                    Annotation2 annotation = StoredAnnotation.toAnnotation2(record);
                    UgcTasks.getAnnotations(UgcTasks.this).add(annotation);
                }
                UgcTasks.resortAnnotations(UgcTasks.this);
                Log.e(TAG, " Is Content Drp? " + ReadingProgress.getInstance().isDrp());
                // The version migration only runs when feature 71 is on, migrateOnLoad was
                // requested, and the book is a locker EPUB that is not DRP.
                boolean isUgcVersionMigrationEnabled = NookApplication.hasFeature(71);
                boolean isEpub = reader.getBookFormat() == ReaderHost.BookFormat.EPUB;
                boolean isDrpContent = ReadingProgress.getInstance().isDrp();
                boolean isUserLockerBook = reader.getBookType() == DebugFlags.BookType.LOCKER_BOOK;

                if (isUgcVersionMigrationEnabled && this.migrateOnLoad && isEpub && !isDrpContent && isUserLockerBook) {
                    // Runs while annotationsLock is still held, so migrateAnnotations iterates the
                    // freshly sorted list without another thread changing it.
                    UgcTasks.triggerAnnotationMigration(UgcTasks.this);
                }
                return null;
            }
        }

        /**
         * Runs after every return path of doInBackground, so annotations count as loaded even when
         * the store returned null. A task cancelled through AsyncTask.cancel never reaches here,
         * so its flag stays false.
         */
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "SetAnnotationsTask.onPostExecute");
            ReaderHost reader = UgcTasks.getReader();
            if (reader != null) {
                reader.setAnnotationsEnabled(true);
                reader.onAnnotationsChanged();
                reader.onSetAnnotation();
            }
            UgcTasks.setAnnotationsLoaded(UgcTasks.this, true);
        }
    }

    /**
     * Runs highlightAnnotations off the main thread, then passes the pending location and the
     * reformat result to the reader and clears that location.
     */
    private class HighlightAllTask extends AsyncTask<Void, Void, Void> {
        private boolean reformatted = false;

        private HighlightAllTask() {
            this.reformatted = false;
        }

        protected Void doInBackground(Void... params) {
            Log.d(UgcTasks.TAG, "HighlightAllAnnotationsTask.doInBackground: mNeedReformat = " + UgcTasks.getNeedsReformat(UgcTasks.this));
            // Its result records whether this pass reformatted. onPostExecute passes it on to the
            // reader.
            this.reformatted = UgcTasks.runHighlightAnnotations(UgcTasks.this);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            Log.d(UgcTasks.TAG, "HighlightAllAnnotationsTask.onPostExecute: mReformated = " + this.reformatted);
            ReaderHost reader = UgcTasks.getReader();
            if (reader != null) {
                reader.onHighlightsApplied(UgcTasks.getPendingEan(UgcTasks.this), UgcTasks.getPendingOffset(UgcTasks.this), this.reformatted);
            }
            UgcTasks.setPendingEan(UgcTasks.this, null);
            UgcTasks.setPendingOffset(UgcTasks.this, null);
        }
    }

    /**
     * Rebuilds the bookmark Vector from the chapter store under the instance monitor, converting
     * stored positions to RMSDK offsets where needed, then sorts it. With migrateOnLoad it may
     * start the bookmark migration.
     */
    private class BookmarksTask extends AsyncTask<Void, Void, Void> {
        private boolean migrateOnLoad = false;

        BookmarksTask(boolean migrateOnLoad) {
            this.migrateOnLoad = migrateOnLoad;
        }

        protected Void doInBackground(Void... voids) {
            Log.d(TAG, "SetBookmarksTask.doInBackground");
            AppContext appContext = ReaderApplication.getCoreContext();
            ReaderHost reader = UgcTasks.getReader();
            List<ChapterStore.Chapter> chapters = new ArrayList();
            // With no app context or no host, chapters stays an empty list, so the loop below is
            // skipped and an empty Vector is installed.
            if (!(appContext == null || reader == null)) {
                chapters = appContext.getChapterStore().getChapters(reader.getEan());
            }
            synchronized (UgcTasks.this) {
                if (reader != null) {
                    reader.setBookmarksEnabled(false);
                }
                // A new Vector replaces the old one, so anyone still holding the old object keeps
                // seeing the bookmarks from before the reload.
                UgcTasks.setBookmarks(UgcTasks.this, new Vector<BookmarkData>(chapters.size()));
                for (ChapterStore.Chapter chap : chapters) {
                    BookmarkData bookmarkData;
                    double pagenumber;
                    String rmsdk;
                    // Positions that are not yet RMSDK offsets are converted and stored again with their page number
                    if (reader != null && reader.getBookFormat() != ReaderHost.BookFormat.EPUB
                            && !reader.isRmsdkOffset(chap.getPosition())
                            && !TextUtils.isEmpty(rmsdk = reader.toRmsdkOffset(chap.getPosition()))
                            && (pagenumber = reader.getPageNumberForOffset(rmsdk)) >= 0.0d) {
                        // The page number is cut to an int before being stored as a string, so a
                        // page of 14.0 becomes "14". The converted bookmark is also written back
                        // through insertChapter.
                        String pageNumber = String.valueOf((int) pagenumber);
                        Vector vector = UgcTasks.getBookmarks(UgcTasks.this);
                        bookmarkData = new BookmarkData(rmsdk, chap.getTitle(), pageNumber, chap.getId(), reader.getFileVersion(), DeviceUtils.getModelName(), reader.getFileVersion());
                        vector.add(bookmarkData);
                        // The original position and the new RMSDK offset are both passed, together
                        // with the page, file version and device model.
                        appContext.getChapterStore().insertChapter(reader.getEan(), chap.getPosition(), rmsdk, pageNumber, reader.getFileVersion(), DeviceUtils.getModelName());
                    } else {
                        String href = chap.getHref();
                        // For DRP content with no href, a numeric position is used as the href. A
                        // position that does not parse leaves the href empty.
                        if (ReadingProgress.getInstance().isDrp() && TextUtils.isEmpty(href)) {
                            try {
                                href = String.valueOf(Integer.parseInt(chap.getPosition()));
                            } catch (Exception e) {
                            }
                        }
                        bookmarkData = new BookmarkData(chap.getPosition(), chap.getTitle(), href, chap.getId(), chap.getIndex(), chap.getFileName(), chap.getLevel());
                        UgcTasks.getBookmarks(UgcTasks.this).add(bookmarkData);
                    }
                }
                // The bookmarks are sorted once after all of them are added, inside the same
                // monitor, so no reader of the Vector ever sees it half sorted.
                Collections.sort(UgcTasks.getBookmarks(UgcTasks.this), UgcTasks.getBookmarkComparator(UgcTasks.this));
                boolean isUgcVersionMigrationEnabled = NookApplication.hasFeature(71);
                boolean isLockerUser = reader != null && reader.getBookType() == DebugFlags.BookType.LOCKER_BOOK;
                // The bookmark migration checks only the feature, migrateOnLoad and the locker
                // book type, with no EPUB or DRP test as the annotation migration has.
                if (isUgcVersionMigrationEnabled && this.migrateOnLoad && isLockerUser) {
                    UgcTasks.triggerBookmarkMigration(UgcTasks.this);
                }
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "SetBookmarksTask.onPostExecute");
            ReaderHost reader = UgcTasks.getReader();
            if (reader != null) {
                reader.setBookmarksEnabled(true);
            }
            UgcTasks.setBookmarksLoaded(UgcTasks.this, true);
        }
    }

    /**
     * Reloads the lookup words for the open book under lookupLock, then tells the reader they are
     * loaded.
     */
    private class LookupWordsTask extends AsyncTask<Void, Void, Void> {
        private LookupWordsTask() {
        }

        protected Void doInBackground(Void... voids) {
            Log.d(UgcTasks.TAG, "SetLookupWordsTask.doInBackground");
            AppContext appContext = ReaderApplication.getCoreContext();
            synchronized (lookupLock) {
                Log.d(UgcTasks.TAG, "performLookup: SetLookupWordsTask synchronized start");
                // The old Vector is emptied before the new one is fetched, so a holder of the
                // previous object sees it empty, even if the fetch is skipped.
                if (UgcTasks.getLookupWords(UgcTasks.this) != null) {
                    UgcTasks.getLookupWords(UgcTasks.this).clear();
                }
                ReaderHost reader = UgcTasks.getReader();
                if (!(appContext == null || reader == null)) {
                    // The field is replaced with the store's result, and only when both the app
                    // context and the host exist.
                    UgcTasks.setLookupWords(UgcTasks.this, appContext.getLookupHistoryStore().getLookupHistory(reader.getEan()));
                }
                Log.d(UgcTasks.TAG, "performLookup: SetLookupWordsTask synchronized end");
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            Log.d(UgcTasks.TAG, "SetLookupWordsTask.onPostExecute");
            ReaderHost reader = UgcTasks.getReader();
            if (reader != null) {
                reader.onLookupWordsLoaded();
            }
        }
    }

    /**
     * True until onNewBook or AnnotationsTask creates the list. A store result that is null or
     * empty does not create it.
     */
    public boolean isAnnotationsUnloaded() {
        boolean unloaded;
        synchronized (this.annotationsLock) {
            unloaded = this.annotations == null;
        }
        return unloaded;
    }

    /**
     * Checks for a bookmark on the page under the instance monitor. In EPD mode with DRP content,
     * a bookmark also counts when its location equals the page number as text.
     */
    public boolean hasBookmarkOnPage(int pageNumber) {
        synchronized (this) {
            if (this.bookmarks != null) {
                String pString = String.valueOf(pageNumber);
                Iterator it = this.bookmarks.iterator();
                while (it.hasNext()) {
                    BookmarkData bookmark = (BookmarkData) it.next();
                    // For page 7 in EPD mode with DRP content, a bookmark whose location is "7"
                    // matches. Otherwise it falls through to the page-number comparison in the
                    // next branch.
                    if (EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp() && pString.equalsIgnoreCase(bookmark.getLocation())) {
                        return true;
                    } else if (pString.equalsIgnoreCase(bookmark.getPageNumber())) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Ready only once both loads have finished and no newer-version dialog is open.
     */
    public boolean isReady() {
        return this.bookmarksLoaded && this.annotationsLoaded && !this.migrationDialogShowing;
    }

    public boolean isRefreshEnabled() {
        return this.refreshEnabled;
    }


    /**
     * With needsRefresh, highlights are applied on the calling thread and the pending location is
     * handed to the reader and cleared. Otherwise the load ends through finishLoad.
     */
    public void finishHighlight(boolean needsRefresh) {
        if (needsRefresh) {
            // The parameter is reused to carry whether this pass reformatted, which is what
            // onHighlightsApplied receives.
            needsRefresh = highlightAnnotations();
            if (reader != null) {
                reader.onHighlightsApplied(this.pendingEan, this.pendingOffset, needsRefresh);
            }
            this.pendingEan = null;
            this.pendingOffset = null;
            return;
        }
        finishLoad();
    }

    /**
     * Enabling starts a background highlight pass and turns refresh on; disabling ends the load
     * through finishLoad.
     */
    public void setHighlightEnabled(boolean enabled) {
        if (enabled) {
            launchHighlightAll();
            setRefreshEnabled(true);
            return;
        }
        finishLoad();
    }

    /**
     * Cancels a running annotation load before starting a new one. migrateOnLoad decides whether
     * this load may start the version migration.
     */
    public void reloadAnnotations(boolean migrateOnLoad) {
        if (this.annotationsTask != null) {
            this.annotationsTask.cancel(true);
            this.annotationsTask = null;
        }
        this.annotationsTask = new AnnotationsTask(migrateOnLoad);
        this.annotationsTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Reads the store directly for any ean, without touching the in-memory list or its lock.
     */
    public List<AnnotationStore.Annotation> getAnnotationsFromDb(String ean) {
        return ReaderApplication.getCoreContext().getBookmarkStore().getAnnotations(ean);
    }

    /**
     * Cancels a running bookmark load before starting a new one with the given migration setting.
     */
    public void reloadBookmarks(boolean migrateOnLoad) {
        if (this.bookmarksTask != null) {
            this.bookmarksTask.cancel(true);
            this.bookmarksTask = null;
        }
        this.bookmarksTask = new BookmarksTask(migrateOnLoad);
        this.bookmarksTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Starts a bookmark load and an annotation load, both with migration allowed, then a lookup
     * load, cancelling any earlier task of each kind.
     */
    public void loadUgc() {
        Log.d(TAG, "loadUGC");
        reloadBookmarks(true);
        reloadAnnotations(true);
        if (this.lookupTask != null) {
            this.lookupTask.cancel(true);
            this.lookupTask = null;
        }
        this.lookupTask = new LookupWordsTask();
        this.lookupTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Clears the static host, which every instance shares, and this instance's activity. Tasks
     * that run afterwards find no host and skip their reader calls.
     */
    public void release() {
        reader = null;
        this.activity = null;
    }

    /** Stops the loads still running when the reader closes. */
    public void shutdown() {
        // The fields keep the cancelled tasks, so a later reload calls cancel on them again, which
        // has no effect on a task already cancelled.
        if (this.annotationsTask != null) {
            this.annotationsTask.cancel(true);
        }
        if (this.bookmarksTask != null) {
            this.bookmarksTask.cancel(true);
        }
        if (this.lookupTask != null) {
            this.lookupTask.cancel(true);
        }
        if (this.highlightTask != null) {
            this.highlightTask.cancel(true);
        }
    }

    /**
     * Resets state for a new book: the next highlight pass reformats, and new empty containers
     * replace the annotations, nearby annotations, bookmarks and lookup words.
     */
    public void onNewBook() {
        Log.d(TAG, "onNewBook()");
        this.needsReformat = true;
        synchronized (this.annotationsLock) {
            // A new list replaces the old one, so anyone holding the previous list from
            // getAnnotations keeps the old book's annotations.
            this.annotations = new ArrayList();
        }
        synchronized (this.bookmarksLock) {
            this.nearbyAnnotations = new ArrayList();
        }
        this.bookmarks = null;
        this.bookmarks = new Vector();
        this.lookupWords = null;
        this.lookupWords = new Vector();
    }

    /**
     * Rebuilds the nearby list from the sorted annotations, holding bookmarksLock and then
     * annotationsLock. This is the only method shown that holds both, and it takes them in that
     * order.
     */
    public void updateNearbyAnnotations() {
        if (reader == null) {
            return;
        }
        // The reader's current page is cut to an int before the comparison below.
        int currentPageNumber = (int) reader.getCurrentPage();
        synchronized (this.bookmarksLock) {
            this.nearbyAnnotations.clear();
            synchronized (this.annotationsLock) {
                for (Annotation2 ann : (List<Annotation2>) this.annotations) {
                    int annotationPage;
                    try {
                        // An annotation whose page is not a number is skipped and cannot end the
                        // loop.
                        annotationPage = Integer.parseInt(ann.getPageNumber());
                    } catch (NumberFormatException ex) {
                        continue;
                    }
                    // Measured from the page after the current one. With current page 9,
                    // annotations on pages 9, 10 and 11 give distances -1, 0 and 1 and are kept.
                    int distance = annotationPage - (currentPageNumber + 1);
                    if (distance == 0 || distance == 1 || distance == -1) {
                        this.nearbyAnnotations.add(ann);
                    } else if (distance > 1) {
                        // The loop stops at the first annotation more than one page past that
                        // point, so annotations later in the list are never examined, even when
                        // they would match.
                        break;
                    }
                }
            }
        }
    }
}
