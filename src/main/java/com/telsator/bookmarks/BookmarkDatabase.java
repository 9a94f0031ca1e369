/*
 * Stores bookmarks in a single SQLite table in a version-1 database and opens one writable
 * connection in the constructor, which it keeps. It answers whether an issue path and article
 * index pair is bookmarked, lists all rows in sortOrder, inserts a row only if its pair is absent,
 * and deletes rows by pair. Each pair is kept unique by the insert's NOT EXISTS clause rather than
 * by a table constraint. The manager's tasks make all the calls.
 */
package com.telsator.bookmarks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.telsator.reader.FlipViewer;

public class BookmarkDatabase extends SQLiteOpenHelper {
	private static final String LOG_TAG = "b";
	private SQLiteDatabase database;

	public BookmarkDatabase(Context context) {
		super(context, "bookmarks.sqlite3", null, 1);
		// Opening may create the file and run onCreate, and it blocks the calling thread, which is
		// why OpenDatabaseTask runs it on the executor.
		database = getWritableDatabase();
	}

	public boolean isBookmarked(String issuePath, int articleIndex) {
        // The article index goes into the selection as an int, while the issue path is a bound
        // argument.
        Cursor cursor = database.query(
        		"bookmarks",
        		new String[] {"_id"},
        		"issuePath=? AND articleIndex=" + articleIndex,
        		new String[] {issuePath},
        		null,
        		null,
        		null
		);
		// Only exactly one matching row counts; zero gives false.
		boolean isBookmarked = cursor.getCount() == 1;
        cursor.close();
        return isBookmarked;
	}
	
	public BookmarkCursor queryBookmarks() {
        // Ascending sortOrder gives insertion order, since each insert takes the current maximum
        // plus one; the cursor is returned open.
        Cursor cursor = database.query(
        		"bookmarks",
        		new String[] { "_id", "issuePath", "issueName", "articleIndex", "articleTitle", "articleDescription", "thumbnailUrl", "sortOrder" },
        		null,
        		null,
        		null,
        		null,
        		"sortOrder"
		);
        return new BookmarkCursor(cursor);
	}

	public void addBookmark(String issuePath, String issueName, int articleIndex, String title, String description, String thumbUrl) {
		// Example: with sortOrder values 1, 2 and 5 the new row gets 6, and an empty table gives
		// 1; if the pair already exists the SELECT produces no row and nothing is inserted.
		SQLiteStatement statement = database.compileStatement("" +
				"INSERT INTO bookmarks ( " +
					"issuePath, " +
					"issueName, " +
					"articleIndex, " +
					"articleTitle, " +
					"articleDescription, " +
					"thumbnailUrl, " +
					"sortOrder " +
				") " +
				"SELECT ?, ?, ?, ?, ?, ?, (SELECT coalesce(max(sortOrder), 0) FROM bookmarks)+1 " +
				"WHERE NOT EXISTS (SELECT 1 FROM bookmarks WHERE issuePath = ? AND articleIndex = ?);"
		);
		// bindString rejects null, so every string argument must be non-null; placeholders 7 and 8
		// repeat the path and index for the NOT EXISTS check.
		statement.bindString(1, issuePath);
		statement.bindString(2, issueName);
		statement.bindLong(3, articleIndex);
		statement.bindString(4, title);
		statement.bindString(5, description);
		statement.bindString(6, thumbUrl);
		statement.bindString(7, issuePath);
		statement.bindLong(8, articleIndex);
		database.beginTransaction();
		try {
			// executeInsert returns -1 when no row was inserted, for example for a duplicate pair,
			// and then the transaction is ended without being marked successful.
			boolean bookmarkAdded = ( statement.executeInsert() != -1 );
			FlipViewer.logDebug(LOG_TAG, bookmarkAdded ? "Insert of bookmark successful." : "Insert of bookmark failed.");
			if (bookmarkAdded) {
				database.setTransactionSuccessful();
			}
		} finally {
			// Runs even if the insert throws, so the transaction is always ended and the statement
			// released.
			database.endTransaction();
			statement.close();
		}
	}
	
	public void deleteBookmark(String issuePath, int articleIndex) {
		// Both values are bound as strings; the number of deleted rows is only logged, and zero is
		// not treated as an error.
		int rowsAffected = database.delete(
        		"bookmarks",
        		"issuePath = ? AND articleIndex = ?",
        		new String[] {issuePath, String.valueOf(articleIndex)}
		);
		FlipViewer.logDebug(LOG_TAG, "deleteBookmark()#rowsAffected = " + rowsAffected + "; issuePath = " + issuePath + "; articleIndex = " + articleIndex);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// _id as INTEGER PRIMARY KEY is the rowid; no column is unique, so addBookmark's insert
		// query prevents duplicates.
		database.execSQL("" +
			"CREATE TABLE bookmarks (" +
				"_id INTEGER PRIMARY KEY, " +
				"sortOrder INTEGER, " +
				"issuePath VARCHAR, " +
				"issueName VARCHAR, " +
				"articleIndex INTEGER, " +
				"articleTitle VARCHAR, " +
				"articleDescription VARCHAR, " +
				"thumbnailUrl VARCHAR" +
			");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
