/*
 * Serves a content provider over one SQLite database with two tables: registry, holding name/value
 * rows with unique names, and cc_hash_data_tink, holding hash rows reached as a whole or by _id.
 * Query, insert, update and delete each go through database() first. On the provider's first call,
 * database() fills in a missing server URL, serial number and model before any reader sees the
 * table. update also acts as a command channel: two sentinel selection strings either refigure one
 * device field or rewrite the environment rows, instead of running an SQL update. Observers are
 * notified only when the URI carries notify=true.
 */
package com.bn.devicemanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.NookPropertiesStore;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * The device registry that com.lorvoro.app.DeviceManager reads and writes: name/value rows
 * (registry) and the stored card hashes (cc_hash_data_tink). The device's own fields (Android id,
 * serial number, model) are figured when missing and again on a refigure request; a
 * set-environment request writes the server URLs of a DeviceManager.ServerEnvironment, or of the
 * special one when the name is a machine's URL.
 */
public class DeviceManagerProvider extends ContentProvider {
    private static final String AUTHORITY = "com.lorvoro.app.lib.providers.devicemanager";
    private static final int REGISTRY = 1;
    private static final int HASHES = 2;
    private static final int HASH_ID = 3;
    /**
     * Maps the registry URI to REGISTRY, the hash table to HASHES, and a hash URI ending in a
     * number to HASH_ID; any other URI yields UriMatcher.NO_MATCH.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String ANDROID_ID = "com.bn.device.system.android_id";
    private static final String SERIAL_NUMBER = "com.bn.device.system.serial_number";
    private static final String MODEL = "com.bn.device.system.model";
    private static final String SERVER_URL = "com.bn.device.gpb.server_url";

    static {
        MATCHER.addURI(AUTHORITY, "registry", REGISTRY);
        MATCHER.addURI(AUTHORITY, "cc_hash_data_tink", HASHES);
        MATCHER.addURI(AUTHORITY, "cc_hash_data_tink/#", HASH_ID);
    }

    private SQLiteOpenHelper helper;
    /**
     * Set once database() has checked the device rows; it lives per provider instance, so a fresh
     * process checks again while leaving rows that already exist alone.
     */
    private boolean deviceFigured;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1 with an empty onUpgrade: the schema in onCreate is the only one this
            // helper knows.
            super(context, "devicemanager.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // name is UNIQUE so that put() replaces the row for a name instead of adding a second
            // one.
            db.execSQL("CREATE TABLE registry (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, value TEXT)");
            db.execSQL("CREATE TABLE cc_hash_data_tink (_id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Opens no file here; getWritableDatabase in database() creates and opens it on first use.
        helper = new Helper(getContext());
        return true;
    }

    /**
     * Both hash URIs map to the same table; the id of a HASH_ID URI is applied by withId, not
     * here. Unknown URIs throw IllegalArgumentException, which every caller lets propagate.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case REGISTRY:
                return "registry";
            case HASHES:
            case HASH_ID:
                return "cc_hash_data_tink";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Example: cc_hash_data_tink/7 with selection hash=? becomes _id=7 AND (hash=?); the
     * parentheses keep an OR in the caller's selection from reaching past the id. Other URIs pass
     * the selection through unchanged, null included.
     */
    private static String withId(Uri uri, String selection) {
        if (MATCHER.match(uri) != HASH_ID) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    /**
     * Fields of the device itself are figured on first use, so every reader finds them; the
     * servers are those of the chosen environment (env_config), bncs when none was chosen. This is
     * checked once per provider, not on every call.
     */
    private synchronized SQLiteDatabase database() {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!deviceFigured) {
            // The server URL row stands for the whole environment: if it is absent, every
            // environment row is written, from env_config or else bncs.
            if (DeviceManager.readRegistryRecord(db, SERVER_URL) == null) {
                String env = NookPropertiesStore.getProperty(getContext(), "env_config");
                setEnvironment(db, env != null ? env : DeviceManager.ServerEnvironment.bncs.name());
            }
            // Refiguring the serial number also stores the Android id it was derived from.
            if (DeviceManager.readRegistryRecord(db, SERIAL_NUMBER) == null) {
                refigure(db, SERIAL_NUMBER);
            }
            if (DeviceManager.readRegistryRecord(db, MODEL) == null) {
                refigure(db, MODEL);
            }
            deviceFigured = true;
        }
        return db;
    }

    private static void put(SQLiteDatabase db, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // CONFLICT_REPLACE relies on the UNIQUE name: SQLite deletes the old row and inserts a new
        // one, so a rewritten name gets a new _id.
        db.insertWithOnConflict("registry", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The serial number is a name-based UUID of the Android id, so it stays while the id does; a
     * device that reports none keeps the random id it was given first.
     */
    private void refigure(SQLiteDatabase db, String field) {
        // Only SERIAL_NUMBER and MODEL are handled; any other field name writes nothing.
        if (SERIAL_NUMBER.equals(field)) {
            String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = DeviceManager.readRegistryRecord(db, ANDROID_ID);
            }
            if (androidId == null) {
                androidId = UUID.randomUUID().toString();
            }
            // Writing the id back every time is what lets the stored-id fallback above find it on
            // the next refigure.
            put(db, ANDROID_ID, androidId);
            // nameUUIDFromBytes gives a version 3 (MD5-based) UUID, so the same id always yields
            // the same 36-character suffix after the Android-NOOK- prefix.
            put(db, SERIAL_NUMBER, "Android-NOOK-" + UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)));
        } else if (MODEL.equals(field)) {
            put(db, MODEL, Build.MODEL);
        }
    }

    /** A name that is no ServerEnvironment is the machine name of the special one. */
    private static void setEnvironment(SQLiteDatabase db, String env) {
        DeviceManager.ServerEnvironment environment;
        try {
            // valueOf needs the exact constant name and throws IllegalArgumentException otherwise,
            // which selects special; a null name throws NullPointerException, which is not caught
            // here.
            environment = DeviceManager.ServerEnvironment.valueOf(env);
        } catch (IllegalArgumentException e) {
            environment = DeviceManager.ServerEnvironment.special;
        }
        // The raw name is passed to getValues rather than the constant's, so the special
        // environment receives the name that did not match; each returned pair becomes a registry
        // row through put.
        for (Map.Entry<String, String> entry : environment.getValues(env).entrySet()) {
            put(db, entry.getKey(), entry.getValue());
        }
    }

    private void notifyChange(Uri uri) {
        // Notification is opt-in: only a URI such as .../registry?notify=true triggers it; any
        // other value, or no parameter, skips it.
        if ("true".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database().query(table(uri), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI and no
        // notification.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        // The selection string serves both as the command name and as the ContentValues key that
        // holds its argument. These branches skip table(uri), selectionArgs and notification, and
        // report 1 whatever was written.
        if ("DEVICE_MANAGER_REFIGURE_FIELD".equals(selection)) {
            refigure(db, values.getAsString(selection));
            return 1;
        }
        if ("DEVICE_MANAGER_SET_ENVIRONMENT".equals(selection)) {
            setEnvironment(db, values.getAsString(selection));
            return 1;
        }
        int count = db.update(table(uri), values, withId(uri, selection), selectionArgs);
        // Observers hear of an update only when at least one row changed; delete below follows the
        // same rule.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database().delete(table(uri), withId(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
