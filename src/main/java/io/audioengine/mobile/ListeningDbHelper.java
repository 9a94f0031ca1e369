/*
 * Opens the listening-events SQLite database at version 2 through a lazily created shared
 * instance. A fresh install creates the table in onCreate. An upgrade from version 1 to 2 creates
 * the same table in onUpgrade, and every other version pair changes nothing.
 */
package io.audioengine.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ListeningDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "audio-engine-listening.db";
    private static final int DATABASE_VERSION = 2;
    static ListeningDbHelper instance = null;

    private Context context;

    ListeningDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The first call's context is kept. Later calls return that same instance whatever context
     * they pass.
     */
    static ListeningDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ListeningDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE listenedEventsv4 (id INTEGER NOT NULL PRIMARY KEY, playlistToken VARCHAR(50), partNumber INT, chapterNumber INT, startPosition BIGINT, endPosition BIGINT, timestamp VARCHAR(50), pathToEar VARCHAR(50), screenState VARCHAR(50), speedControl REAL)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact pair 1 to 2 is handled, so any other version jump leaves the schema
        // untouched.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("CREATE TABLE listenedEventsv4 (id INTEGER NOT NULL PRIMARY KEY, playlistToken VARCHAR(50), partNumber INT, chapterNumber INT, startPosition BIGINT, endPosition BIGINT, timestamp VARCHAR(50), pathToEar VARCHAR(50), screenState VARCHAR(50), speedControl REAL)");
        }
    }
}
