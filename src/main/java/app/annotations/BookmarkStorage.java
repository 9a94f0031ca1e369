/*
 * Keeps a book's bookmarks in a content provider, scoping every read, write and delete by the
 * book's ean and by the profile id that ProfileManager reports at call time. Each public
 * ChapterStore method takes the context's ContentResolver and hands off to one private helper:
 * getChapters queries rows sorted by page number and copies each into a BookmarkEntry,
 * saveChapters batch-deletes the listed offsets, insertChapter rewrites an existing row's offset,
 * updateChapter inserts a new row, and deleteChapter removes one offset or the whole book.
 * Provider calls sit inside try blocks that log failures instead of throwing them.
 */
package app.annotations;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.entitlements.ProfileManager;

import com.bn.nook.cloud.iface.Log;

import nook.data.BookmarksContract;
import nook.data.ChapterStore;

import debug.DebugConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Storage for bookmarks implemented using a content provider.
 *
 */
public class BookmarkStorage implements ChapterStore {
    
    /**
     * Only used to get a ContentResolver on each public call; no resolver is kept.
     */
    private final Context context;

    public BookmarkStorage(Context context) {
        this.context = context;
    }

    /**
     * Builds one row for the current profile and inserts it. Snippet and page number are left out
     * of the values when null or empty, while every other column is always written. Any exception,
     * including one from the profile lookup, is logged and not rethrown, so the caller cannot tell
     * whether the row was stored.
     */
    private void insertBookmark(final ContentResolver resolver, final String ean,
            final String bookmarkPosition, final String snippet, final String pageNumber,
            final int bookDna, final int fileVersion, final String deviceModel) {
        try {
            ContentValues values = new ContentValues();
        	long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
            values.put("ean", ean);
            values.put("offsetrmsdk", bookmarkPosition);
            if (!TextUtils.isEmpty(snippet))
                values.put("snippet", snippet);
            if (!TextUtils.isEmpty(pageNumber))
                values.put("pagenumber", pageNumber);
            values.put("bookdna", bookDna);
            // Wall-clock milliseconds at insert time; BookmarkEntry later hands this value out as
            // its id.
            values.put("lastupdated", System.currentTimeMillis());
            values.put("profileId", profileId);
            values.put("fileVersion", fileVersion);
            values.put("deviceModel", deviceModel);
            // A new row starts out validated against the same file version it was created from.
            values.put("lastValidatedVersion", fileVersion);
            resolver.insert(BookmarksContract.CLIENT_URI, values);
        } catch (Exception e) {
            Log.e("BookmarksStorageImpl", "addBookmark", e);
        }
    }

    /**
     * Returns a cursor over the current profile's rows for the ean, ordered by the pagenumber
     * column. Returns null when the query or the profile lookup throws. The caller owns the cursor
     * and has to close it.
     */
    private Cursor queryBookmarks(final ContentResolver resolver, final String ean) {
        Cursor cursor = null;
        try {
        	// Order matters: the first argument fills the ean placeholder of
        	// SELECT_BOOKMARKS_BY_EAN and the second fills the profileId one.
        	String[] selectArgs = new String[2];
            selectArgs[0] = ean;
            long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
            selectArgs[1] = Long.toString(profileId);

            cursor = resolver.query(BookmarksContract.CLIENT_URI, null,
                    BookmarkStorage.SELECT_BOOKMARKS_BY_EAN, selectArgs, 
                    "pagenumber ASC");

        } catch (Exception e) {
            Log.e("BookmarksStorageImpl", "loadBookmarks", e);
        }
        return cursor;
    }

    // delete a single bookmark at the given offset, or all of the book's bookmarks if no offset is given
    private void deleteBookmark(final ContentResolver resolver, final String ean,
            final String startloc) {
    	// The profile lookup sits outside the try, so an exception from ProfileManager reaches the
    	// caller, while a failing delete is only logged.
    	long profileId;
    	profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        // Clause and arguments must stay in step. An empty or null startloc gives "ean=? AND
        // profileId=?" with two arguments and removes every bookmark of the book for this profile.
        // A startloc of "loc1" appends the offset test and a third argument, removing only rows
        // stored at exactly that offset.
        String where = "ean=? AND profileId=?"
        		+ (TextUtils.isEmpty(startloc) ? "" : // delete all bookmarks in the book
        			" AND offsetrmsdk=?");
        String[] whereArgs = TextUtils.isEmpty(startloc)
                ? new String[] { ean, String.valueOf(profileId) }
                : new String[] { ean, String.valueOf(profileId), startloc };
        try {
        	resolver.delete(BookmarksContract.CLIENT_URI, where, whereArgs);
        } catch (Exception e) {
            Log.e("BookmarksStorageImpl", "removeBookmark", e);
        }
    }

    // delete multiple bookmarks in one batch
    private void deleteBookmarks(final ContentResolver resolver, final String ean,
            final List<String> startlocs) {
    	// Builds one delete operation per offset, each matching the ean, the current profile and
    	// that exact offset, and submits them together. An empty list produces an empty batch, and
    	// a null list throws in the loop before anything is sent.
    	long profileId;
    	profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        for (String startloc : startlocs) {
            String where = "ean=? AND profileId=? AND offsetrmsdk=?";
            String[] whereArgs = new String[] { ean, String.valueOf(profileId), startloc };
            operations.add(ContentProviderOperation.newDelete(BookmarksContract.CLIENT_URI).withSelection(where, whereArgs).build());
        }
        try {
            // ContentResolver.applyBatch picks the provider by this authority string, so it has to
            // name the provider behind BookmarksContract.CLIENT_URI for the deletes to reach the
            // bookmark rows. A failing batch is only logged.
            resolver.applyBatch("com.lorvoro.app.lib.providers.reader.bookmarks", operations);
        } catch (Exception e) {
            Log.e("BookmarksStorageImpl", "removeBookmark", e);
        }
    }

    /**
     * Moves a bookmark from its old offset to a new one and refreshes its page number and version
     * fields. The row is matched by ean, current profile and old offset.
     */
    private void updateBookmarkRow(final ContentResolver resolver, final String ean,
            final String oldBookmarkPosition, final String newBookmarkPosition, 
            final String pageNumber, final int fileVersion, final String deviceModel) {
        // Resolved outside the try, so a ProfileManager failure propagates while a failing update
        // is only logged.
        final long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        final String where = "ean=? AND profileId=? AND offsetrmsdk=?";
        final String[] whereArgs = new String[] { ean, String.valueOf(profileId), oldBookmarkPosition };
        // Only these five columns change; snippet, bookdna and lastupdated keep their stored
        // values. If no row has the old offset, the update matches nothing and no row is created.
        final ContentValues values = new ContentValues();
        values.put("offsetrmsdk", newBookmarkPosition);
        values.put("pagenumber", pageNumber);
        values.put("fileVersion", fileVersion);
        values.put("deviceModel", deviceModel);
        values.put("lastValidatedVersion", fileVersion);
        try {
            resolver.update(BookmarksContract.CLIENT_URI, values, where, whereArgs);
        } catch (Exception e) {
            Log.e("BookmarksStorageImpl", "updateBookmark", e);
        }
    }

   
    /**
     * Two placeholders, filled in order by queryBookmarks with the ean and then the current
     * profile id.
     */
    private static final String SELECT_BOOKMARKS_BY_EAN  = "ean=? AND profileId=?";
	@Override
	public List<Chapter> getChapters(String ean) {
        // A null cursor, which means the query failed, yields Collections.emptyList, which cannot
        // be added to. Otherwise the result is a mutable ArrayList.
        final Cursor cursor = queryBookmarks(context.getContentResolver(), ean);
        if (null == cursor) {
            return Collections.emptyList();
        }
        final ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        int numRows = cursor.getCount();
        if (cursor.getCount() > 0) {
            // prepopulate the list with the results of the database query
            chapters.ensureCapacity(numRows);
            // moveToFirst is what makes the first row readable. The count check above makes sure
            // the do-while starts on a real row, and moveToNext returning false ends the loop
            // after the last row.
            cursor.moveToFirst();
            do {
                // Column indexes are looked up again for every row. A snippet or page number that
                // insertBookmark skipped because it was empty may come back as null here.
                final String snippet = 
                        cursor.getString(cursor.getColumnIndex("snippet"));
                
                final String startloc = 
                		cursor.getString(cursor.getColumnIndex("offsetrmsdk"));

                final String pageNumber = 
                        cursor.getString(cursor.getColumnIndex("pagenumber"));
                
                final long time = 
                        cursor.getLong(cursor.getColumnIndex("lastupdated"));
                
                final int bookDNA = 
                        cursor.getInt(cursor.getColumnIndex("bookdna"));

                final int fileVersion = 
                        cursor.getInt(cursor.getColumnIndex("fileVersion"));
                
                final String deviceModel = 
                        cursor.getString(cursor.getColumnIndex("deviceModel"));
                
                final int lastValidatedVersion = 
                        cursor.getInt(cursor.getColumnIndex("lastValidatedVersion"));
                
                // The offset read from offsetrmsdk goes in as startloc and comes back out through
                // getPosition.
                BookmarkEntry entry = new BookmarkEntry(snippet, startloc, pageNumber, time, bookDNA,
                		fileVersion, deviceModel, lastValidatedVersion);
                chapters.add(entry);
            } while (cursor.moveToNext());
        }
        // Closed before returning so the provider's cursor is released. The debug log below prints
        // the list after closing, which works because the entries already hold the values they
        // read.
        cursor.close();
        if (DebugConfig.enabled)
            Log.d("BookmarksStorageImpl", "load: " + chapters);
        return chapters;
	}

	@Override
	public void saveChapters(String ean, List<String> chapterIds) {
        // Treats each chapterId as a bookmark offset and deletes those bookmarks of the book in
        // one batch; nothing is inserted.
        deleteBookmarks(context.getContentResolver(), ean, chapterIds);
	}

	@Override
	public void insertChapter(String ean, String chapterId, String oldLocation, String title, int fileVersion, String deviceModel) {
        // Moves the current profile's row whose offset equals chapterId to the offset given as
        // oldLocation, and stores title as its page number.
        updateBookmarkRow(context.getContentResolver(), ean, chapterId, oldLocation, title, fileVersion, deviceModel);
	}

	@Override
	public void updateChapter(String ean, String chapterId, String location, String title, int bookDna, int fileVersion, String deviceModel) {
        // Inserts a new row with chapterId as the offset, location as the snippet and title as the
        // page number.
        insertBookmark(context.getContentResolver(), ean, chapterId, location, title, bookDna, fileVersion, deviceModel);
	}

	@Override
	public void deleteChapter(String ean, String chapterId) {
        // A null or empty chapterId removes every bookmark of the book for the current profile;
        // any other value removes only the row at that offset.
        deleteBookmark(context.getContentResolver(), ean, chapterId);
	}

	/**
	 * Read-only snapshot of one bookmark row behind the Chapter accessors. The id is the
	 * last-updated time, the index is the file version, the level is the last validated version,
	 * the href is the page number, the file name is the device model, the position is the offset
	 * and the title is the snippet.
	 */
	private final class BookmarkEntry implements Chapter {

        /**
         * Each field is set once from a single cursor row and never changed, so an entry stays a
         * fixed snapshot even if the row is later updated or deleted.
         */
        private final String snippet;
        private final String offsetRmsdk;
        private final String pageNumber;
        private final long lastUpdated;
        private final int bookDna;
        private final int fileVersion;
        private final String deviceModel;
        private final int lastValidatedVersion;

        public BookmarkEntry(
                final String snippet, 
                final String startloc, 
                final String pageNumber,
                final long time, 
                final int bookDna, 
                final int fileVersion, 
                final String deviceModel, 
                final int lastValidatedVersion) {
        	
            this.snippet = snippet;
            this.offsetRmsdk = startloc;
            this.pageNumber = pageNumber;
            this.lastUpdated = time;
            this.bookDna = bookDna;
            this.fileVersion = fileVersion;
            this.deviceModel = deviceModel;
            this.lastValidatedVersion = lastValidatedVersion;
        }
        
		@Override
		public long getId() {
			// Because the id is the lastupdated timestamp, two bookmarks written in the same
			// millisecond report the same id.
			return lastUpdated;
		}

		@Override
		public int getIndex() {
			return fileVersion;
		}

		@Override
		public String getHref() {
			return pageNumber;
		}

		@Override
		public int getLevel() {
			return lastValidatedVersion;
		}

		@Override
		public String getFileName() {
			return deviceModel;
		}

		@Override
		public String getPosition() {
			return offsetRmsdk;
		}

		@Override
		public String getTitle() {
			return snippet;
		}
	}

}
