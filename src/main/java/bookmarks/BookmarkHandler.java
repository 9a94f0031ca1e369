/*
 * Reads, inserts and deletes bookmark rows for one book (ean) and profile through asynchronous
 * content provider calls. A BookmarkToken cookie carries ean and profile id into each completion
 * callback. Every completed insert, delete or update starts a fresh query, so the handler receives
 * the reloaded list. Each query result becomes a list of Bookmark objects, unique by offset,
 * posted as message 935. Unless skipMigration is set, the list is then compared with localVersion:
 * newer rows get lastValidatedVersion written back and counted for analytics, giving message 957;
 * otherwise rows still behind give 958.
 */
package bookmarks;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import app.entitlements.ProfileManager;

import app.provider.contract.BookmarksContract;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.usage.AnalyticsManager;

import callbacks.BookmarkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import reader.annotation.BookmarkData;
import reader.annotation.BookmarkSync;
import reader.annotation.UgcTasks;


/**
 * Bookmark handler. This class reads, writes and deletes bookmarks through a ContentResolver provider.
 */

public class BookmarkHandler extends AsyncQueryHandler implements BookmarkListener {
    /**
     * Receives result messages 935, 957 and 958; when null, results are still read but nothing is
     * posted.
     */
    private Handler handler;
    /**
     * Also used directly for the synchronous update and the profile lookup, which bypass the async
     * queue.
     */
    private ContentResolver resolver;
    /**
     * When true, onQueryComplete posts the list but skips the migration check.
     */
    private boolean skipMigration;
    /**
     * Version that each bookmark's fileVersion and lastValidatedVersion are compared with during
     * migration; it is also written as lastValidatedVersion on migrated rows.
     */
    private int localVersion;

    /**
     * Provides reference to an object that handles query. handler is the object that will be notified with the query asynchronous results,
     * resolver represents the bookmark provider
     */
    public BookmarkHandler(Handler handler, ContentResolver resolver, int localVersion, boolean skipMigration) {
        super(resolver);
        this.handler = handler;
        this.resolver = resolver;
        this.localVersion = localVersion;
        this.skipMigration = skipMigration;
    }

    /**
     * Marks as validated every bookmark whose fileVersion is above localVersion and not yet
     * validated at it, and returns true if any row was written. Example with localVersion 3: a row
     * with fileVersion 5 and lastValidatedVersion 0 is updated to 3 and counted. On the next query
     * its lastValidatedVersion is 3, so it is skipped.
     */
    private boolean migrateBookmarks(String ean, List<Bookmark> bookmarks) {
        boolean dirty = false;
        AnalyticsManager.UGCMigratedData data = AnalyticsManager.getBookmarkMigratedData();
        // The analytics record is filled even when no row ends up migrated.
        setMigrationData(ean);

        for (Bookmark b : bookmarks) {
            if (b.getFileVersion() > localVersion && b.getLastValidatedVersion() != localVersion) {
                updateLocalVersion(ean, String.valueOf(Bookmark.offsetOf(b)), localVersion);
                data.mTotalMigrations++;
                // mLatestVersion keeps the highest fileVersion seen across migrated rows.
                if (b.getFileVersion() > data.mLatestVersion) {
                    data.mLatestVersion = b.getFileVersion();
                }
                dirty = true;
            }
        }
        return dirty;
    }

    /**
     * Returns true on the first bookmark that was never versioned (both values 0), or that is
     * older than localVersion and not validated at it. For example, fileVersion 2 and
     * lastValidatedVersion 0 with localVersion 3 gives true. An empty list gives false.
     */
    private boolean needsMigration(List<Bookmark> bookmarks) {
        for (Bookmark b : bookmarks) {
            if (b.getFileVersion() == 0 && b.getLastValidatedVersion() == 0) {
                return true;
            } else if (b.getFileVersion() < localVersion && b.getLastValidatedVersion() != localVersion) {
                return true;
            }
        }
        return false;
    }

    private void notifyMigrationResult(List<Bookmark> bookmarks, String ean) {
        // Report either a completed migration or bookmarks that still need one.
        if (migrateBookmarks(ean, bookmarks)) {
            if (handler != null) {
                handler.obtainMessage(957).sendToTarget();
            }
        } else if (needsMigration(bookmarks)) {
            if (handler != null) {
                handler.obtainMessage(958).sendToTarget();
            }
        }
    }

    private void setMigrationData(String ean) {
        AnalyticsManager.UGCMigratedData data = AnalyticsManager.getBookmarkMigratedData();
        data.mUGCType = "BOOKMARK";
        data.mEan = ean;
        data.mFormatType = "DRP";
        data.mLocalVersion = localVersion;
    }

    /**
     * This method converts cursor to a list of bookmarks
     */
    private List<Bookmark> readBookmarks(Cursor cursor) {
        List<Bookmark> list = new ArrayList<Bookmark>();
        // A null cursor yields an empty list; a non-null one is closed in finally even if reading
        // throws.
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String offsetAsString = cursor.getString(cursor.getColumnIndex("offsetrmsdk"));
                        int fileVersion = cursor.getInt(cursor.getColumnIndex("fileVersion"));
                        String deviceModel = cursor.getString(cursor.getColumnIndex("deviceModel"));
                        int lastValidatedVersion = cursor.getInt(cursor
                                .getColumnIndex("lastValidatedVersion"));
                        long lastUpdated = cursor.getLong(cursor
                                .getColumnIndex("lastupdated"));
                        try {
                            // Offsets are stored as text. A row whose text is not an integer is
                            // logged and skipped, and for a repeated offset only the first row
                            // read is kept.
                            int nOffset = Integer.parseInt(offsetAsString);
                            if (!containsBookmark(list, nOffset)) {
                                list.add(new Bookmark(nOffset, fileVersion, deviceModel, lastValidatedVersion, lastUpdated));
                            }
                        } catch (NumberFormatException e) {
                            Log.e("BookmarkHandler", e.getMessage());
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Writes lastValidatedVersion (passed in as fileVersion) for the single row matching ean,
     * current profile and offset. It calls resolver.update directly rather than startUpdate, so it
     * runs synchronously and does not trigger onUpdateComplete or another reload.
     */
    private void updateLocalVersion(String mEan, String offsetAsString, int fileVersion) {
        // update the record in the database.
        String bookInfoSelection = "ean=? AND profileId=? AND offsetrmsdk=?";
        String[] selectionArgs = new String[] {
                mEan, String.valueOf(ProfileManager.getCurrentProfileInfo2(this.resolver).getProfileId()), offsetAsString
        };
        ContentValues v = new ContentValues();
        v.put("lastValidatedVersion", fileVersion);

        try {
            Uri clientUri = BookmarksContract.clientUri;
            resolver.update(clientUri, v, bookInfoSelection, selectionArgs);
        } catch (Exception ex) {
            Log.e("BookmarkHandler", "updateBookmark", ex);
        }
    }

    /**
     * paramaters: bookmark offset, bookdna, ean, profile id, data version, inserts a bookmark at offset for the book
     */
    @Override
    public void saveBookmark(int offset, int bookdna, String ean, long profileId, int fileVersion) {
        try {
            ContentValues values = new ContentValues();
            String offsetString = Integer.toString(offset);
            values.put("offsetrmsdk", offsetString);
            values.put("ean", ean);
            values.put("bookdna", bookdna);
            values.put("lastupdated", System.currentTimeMillis());
            values.put("profileId", profileId);
            values.put("fileVersion", fileVersion);
            values.put("deviceModel", DeviceUtils.getModelName());
            startInsert(0, new BookmarkToken(ean, profileId), BookmarksContract.clientUri, values);
        } catch (Exception ex) {
            if (DrpConstants.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks if a bookmark exists at a particular offset
     */
    @Override
    public boolean containsBookmark(List<Bookmark> bookmarks, int offset) {
        // Linear scan comparing offsets only; an empty list gives false.
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.getOffset() == offset) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a bookmark with no validated version and no update time.
     */
    @Override
    public Bookmark createBookmark(int offset, int fileVersion, String deviceModel) {
        return new Bookmark(offset, fileVersion, deviceModel, 0, 0);
    }

    /**
     * Delete bookmark in provider table
     */
    @Override
    public void deleteBookmarks(int offset, String ean, long profileId) {
        try {
            String whereClause = "ean=?" + " AND "
                    + "profileId=?";
            // An offset of -1 drops the offset condition, deleting every bookmark of the book for
            // that profile. Any other offset is appended as a literal integer, while ean and
            // profileId stay bound arguments.
            if (offset != -1) {
                whereClause += " AND " + "offsetrmsdk" + "=" + offset;
            }
            startDelete(0, new BookmarkToken(ean, profileId), BookmarksContract.clientUri, whereClause, new String[] {
                    ean, Long.toString(profileId)
            });
        } catch (Exception ex) {
            if (DrpConstants.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Method to asynchronously retrieve the bookmarks of a book and profile from the content table
     */
    @Override
    public void loadBookmarks(String ean, long profileId) {
        try {
            // Queries all columns with no sort order; the result arrives in onQueryComplete with
            // the token as cookie.
            startQuery(0, new BookmarkToken(ean, profileId), BookmarksContract.clientUri, null,
                    "ean =?" + " AND " + "profileId=?",
                    new String[] {
                            ean, Long.toString(profileId)
                    }, null);
        } catch (Exception ex) {
            if (DrpConstants.debugEnabled) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void sortBookmarks(List<Bookmark> bookmarks) {
        // Sorts in place by ascending offset.
        Collections.sort(bookmarks, new BookmarkComparator());
    }

    /**
     * Does nothing when the localVersion argument is 0 or below. The argument shadows the field:
     * BookmarkSync receives the field value first and the argument second. Each bookmark's offset
     * is passed as text in two places, along with its file version, device model and last
     * validated version.
     */
    public void syncBookmarks(String ean, List<Bookmark> bookmarks, int cloudVersion, int localVersion) {
        if (localVersion <= 0) {
            return;
        }
        List<BookmarkData> flushBookmarks = new ArrayList<BookmarkData>();
        for (Bookmark bookmark : bookmarks) {
            flushBookmarks.add(new BookmarkData(String.valueOf(Bookmark.offsetOf(bookmark)), null, String.valueOf(Bookmark
                    .offsetOf(bookmark)), 0, bookmark.getFileVersion(), bookmark.getDeviceModel(), bookmark
                            .getLastValidatedVersion()));
        }

        // send to BookmarkSync for processing.
        BookmarkSync.sync(ReaderApplication.getContext(), ean, flushBookmarks, this.localVersion, localVersion);
    }

    /**
     * Callback method to notify object that it is OK to proceed after the delete operation was completed
     */
    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        // Ignores callbacks without a BookmarkToken cookie; otherwise reloads the same book and
        // profile so the handler sees the list after the delete.
        if (cookie == null || !(cookie instanceof BookmarkToken)) {
            return;
        }
        BookmarkToken cookieToken = ((BookmarkToken) cookie);
        loadBookmarks(cookieToken.ean, cookieToken.profileId);
    }

    /**
     * Callback method to notify object that it is OK to proceed after the insert operation was completed
     */
    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (cookie == null || !(cookie instanceof BookmarkToken)) {
            return;
        }
        BookmarkToken cookieToken = ((BookmarkToken) cookie);
        loadBookmarks(cookieToken.ean, cookieToken.profileId);
    }

    /**
     * Callback method to notify object that it is OK to proceed after the query operation was completed
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // readBookmarks closes the cursor, so the cursor is not usable after this line.
        List<Bookmark> bookmarks = readBookmarks(cursor);
        if (handler != null) {
            Log.d("BookmarkHandler", "onQueryComplete SET_BOOKMARKS_CMD");
            handler.obtainMessage(935, bookmarks).sendToTarget();
        }

        // Migration needs the ean from the token, so a query started with another cookie only
        // posts the list.
        if (cookie instanceof BookmarkToken && skipMigration == false) {
            notifyMigrationResult(bookmarks, ((BookmarkToken) cookie).ean);
        }
    }

    /**
     * Callback method to notify object that it is OK to proceed after the update operation was completed
     */
    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        // Same reload as after insert and delete, for updates started through this handler's
        // queue.
        if (cookie == null || !(cookie instanceof BookmarkToken)) {
            return;
        }
        BookmarkToken cookieToken = ((BookmarkToken) cookie);
        loadBookmarks(cookieToken.ean, cookieToken.profileId);
    }

    /**
     * Cookie passed through every async call so callbacks know which book and profile to reload;
     * profileId is boxed from the long argument.
     */
    private class BookmarkToken {
        public String ean;
        public Long profileId;

        public BookmarkToken(String ean, Long profileId) {
            this.ean = ean;
            this.profileId = profileId;
        }
    }

    /** @class Bookmark Class for retrieving bookmark data */
    public static class Bookmark {
        /**
         * offset is the key used for lookup, dedupe and sorting. lastUpdated is the stored time
         * value, 0 for bookmarks made by createBookmark.
         */
        private int offset;
        private String deviceModel;
        private int fileVersion;
        private int lastValidatedVersion;
        private long lastUpdated;

        Bookmark(int offset, int fileVersion, String deviceModel, int lastValidatedVersion, long lastUpdated) {
            this.offset = offset;
            this.fileVersion = fileVersion;
            this.deviceModel = deviceModel;
            this.lastValidatedVersion = lastValidatedVersion;
            this.lastUpdated = lastUpdated;
        }

        /**
         * Package-level static accessor returning the same value as getOffset.
         */
        static int offsetOf(Bookmark bookmark) {
            return bookmark.offset;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public int getFileVersion() {
            return fileVersion;
        }

        public int getLastValidatedVersion() {
            return lastValidatedVersion;
        }

        public int getOffset() {
            return offset;
        }

        public long getLastUpdated() {
            return lastUpdated;
        }

        /**
         * Formats lastUpdated through UgcTasks for display.
         */
        public String getLastUpdatedText() {
            return UgcTasks.formatTimestamp(lastUpdated);
        }
    }

    public static final class BookmarkComparator implements Comparator<Bookmark> {
        @Override
        public int compare(Bookmark lhs, Bookmark rhs) {
            // Integer.compare orders by ascending offset without the overflow that subtraction
            // could give on extreme values.
            return Integer.compare(lhs.getOffset(), rhs.getOffset());
        }
    }
}
