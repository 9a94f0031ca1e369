/*
 * Serves three SQLite tables of audiobook download records, part download flags and settings
 * through a content provider. onCreate builds the open helper and maps three paths under one
 * authority to match codes. Query, insert, update and delete each switch on that code to pick the
 * table, then pass selection, arguments and values straight to SQLiteDatabase. A URI that matches
 * no path falls through every branch, so queries and inserts return null and deletes and updates
 * return 0. The inner helper builds the schema by running the same stepwise upgrade for a new
 * database as for an old one.
 */
package com.lorvoro.bnaudiobooksdk

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.bn.nook.cloud.iface.Log

class BNAudiobookProvider : ContentProvider() {
    /**
     * Null until onCreate runs; every access goes through safe calls, so before then writes give 0
     * and reads and inserts give null.
     */
    private var dbHelper: AudiobookDbHelper? = null
    /**
     * -1 is the code a URI with no registered path gets, and no branch below handles it.
     */
    private val uriMatcher = UriMatcher(-1)

    companion object {
        private const val CONTENT_ID = "content_id"
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var rowsDeleted = 0
        // Returns the count from SQLiteDatabase.delete; a null selection removes every row of the
        // chosen table.
        when (uriMatcher.match(uri)) {
            10000 -> rowsDeleted = dbHelper?.writableDatabase?.delete("download_info", selection, selectionArgs)?:0
            20000 -> rowsDeleted = dbHelper?.writableDatabase?.delete("audiobook_settings", selection, selectionArgs)?:0
            30000 -> rowsDeleted = dbHelper?.writableDatabase?.delete("download_part_info", selection, selectionArgs)?:0
        }
        return rowsDeleted;
    }


    /**
     * One fixed MIME type for every URI, matched or not.
     */
    override fun getType(uri: Uri): String {
        return "vnd.android.cursor.item/vnd.nook.audiobook"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var returnUri: Uri? = null
        var value: Long? = null
        when (uriMatcher.match(uri)) {
            10000 -> {
                // content_id is the column SQLite fills with NULL if values is empty, so the row
                // still names one column.
                value = dbHelper?.writableDatabase?.insert("download_info", CONTENT_ID, values)
                // insert gives -1 on failure, so only a real row id becomes a URI; id 7 gives
                // DOWNLOAD_INFO_URI with 7 appended.
                if (value != null && value != -1L) {
                    returnUri = ContentUris.withAppendedId(AudioBookUtils.DOWNLOAD_INFO_URI, value)
                }
            }

            20000 -> {
                // No null-column name is passed here, unlike the other two tables.
                value = dbHelper?.writableDatabase?.insert(
                    "audiobook_settings",
                    null,
                    values
                )
                if (value != null && value != -1L) {
                    returnUri = ContentUris.withAppendedId(AudioBookUtils.SETTINGS_URI, value)
                }
            }
            30000 -> {
                value = dbHelper?.writableDatabase?.insert("download_part_info", CONTENT_ID, values)
                if (value != null && value != -1L) {
                    returnUri = ContentUris.withAppendedId(AudioBookUtils.PART_INFO_URI, value)
                }
            }
        }
        return returnUri
    }


    override fun onCreate(): Boolean {
        // Version 4 equals the last step in onUpgrade, so a database already at 4 runs no steps;
        // the file is opened on the first readableDatabase or writableDatabase access.
        dbHelper = AudiobookDbHelper(this.context, "bnaudiobook.db", null, 4)
        // Each table name is also its path; codes 10000, 20000 and 30000 select download_info,
        // audiobook_settings and download_part_info in every method below.
        uriMatcher.addURI("com.lorvoro.app.lib.providers.audiobook", "download_info", 10000)
        uriMatcher.addURI("com.lorvoro.app.lib.providers.audiobook", "audiobook_settings", 20000)
        uriMatcher.addURI("com.lorvoro.app.lib.providers.audiobook", "download_part_info", 30000)

        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {
        var cursor: Cursor? = null
        // Grouping and having are null, so rows come back ungrouped; the caller owns the returned
        // Cursor and must close it.
        when (uriMatcher.match(uri)) {
            10000 -> {
                cursor = dbHelper?.readableDatabase?.query(
                    "download_info",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                )
            }
            20000 -> {
                cursor = dbHelper?.readableDatabase?.query(
                    "audiobook_settings",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                )
            }
            30000 -> {
                cursor = dbHelper?.readableDatabase?.query(
                    "download_part_info",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                )
            }
        }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        var rowsUpdated = 0
        // Returns the number of rows changed; an unmatched URI leaves the count at 0.
        when (uriMatcher.match(uri)) {
            10000 -> {
                rowsUpdated = dbHelper?.writableDatabase?.update("download_info", values, selection, selectionArgs)?:0
            }
            20000 -> {
                rowsUpdated = dbHelper?.writableDatabase?.update("audiobook_settings", values, selection, selectionArgs)?:0
            }
            30000 -> {
                rowsUpdated = dbHelper?.writableDatabase?.update("download_part_info", values, selection, selectionArgs)?:0
            }
        }
        return rowsUpdated
    }

    inner class AudiobookDbHelper : SQLiteOpenHelper {
        constructor(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) : super(
            context,
            name,
            factory,
            version
        )

        override fun onCreate(db: SQLiteDatabase?) {
            // A new database runs the full chain from version 0, so install and upgrade share one
            // schema path and steps 1 through 4 all run.
            onUpgrade(db, 0, 4)
        }

        /**
         * Each step runs when oldVersion is below its number, so steps add up: going from 2 to 4
         * runs only steps 3 and 4, adding download_part_info and the profile_id column. Each step
         * catches and logs its own exception, so one failing step does not stop the later ones.
         */
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            Log.d("BNAudiobookProvider", "onUpgrade: from $oldVersion to $newVersion")
            if (oldVersion < 1) {
                try {
                    // number_of_retry is 0 when an insert leaves it out.
                    db?.execSQL("CREATE TABLE download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,ean TEXT NOT NULL, content_id TEXT NOT NULL, request_id TEXT NOT NULL, chapter_number INT, last_request_time BIGINT, number_of_retry INTEGER DEFAULT 0)")
                } catch (e: java.lang.Exception) {
                    Log.e(
                        "BNAudiobookProvider",
                        "Upgrade to: 1 + $e"
                    )
                }
            }
            if (oldVersion < 2) {
                try {
                    db?.execSQL("CREATE TABLE audiobook_settings(_id INTEGER PRIMARY KEY AUTOINCREMENT,setting_name TEXT, setting_value TEXT)")
                } catch (e: java.lang.Exception) {
                    Log.e(
                        "BNAudiobookProvider",
                        "Upgrade to: 2 + $e"
                    )
                }
            }
            if (oldVersion < 3) {
                try {
                    db?.execSQL("CREATE TABLE download_part_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,content_id TEXT NOT NULL, part_download_in_progress BOOLEAN)")
                } catch (e: java.lang.Exception) {
                    Log.e(
                        "BNAudiobookProvider",
                        "Upgrade to: 3 + $e"
                    )
                }
            }
            if (oldVersion < 4) {
                try {
                    // Rows already in the table get NULL for the new profile_id column.
                    db?.execSQL("ALTER TABLE audiobook_settings ADD COLUMN profile_id TEXT")
                } catch (e: java.lang.Exception) {
                    Log.e(
                        "BNAudiobookProvider",
                        "Upgrade to: 4 + $e"
                    )
                }
            }

        }

    }

}
