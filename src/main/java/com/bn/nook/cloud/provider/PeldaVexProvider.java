/*
 * Serves one SQLite library database through a content provider: sideloaded docs, products,
 * entitlements, shelves, shelf items, video tables and annotations, plus views that merge them.
 * Each public entry point (query, insert, bulkInsert, update, delete) wraps an internal method
 * that routes the URI through uriMatcher to a table or view. The internal method prepares the row
 * values and, for synced tables, passes SyncedDatabaseUtils a sync code taken from the URI's last
 * path segment. Every successful write bumps the static changeCount and clears the cursor cache
 * that raw queries use. buildSchema describes the schema as of any version boundary, and
 * upgradeDatabase walks an existing database forward one numbered step at a time.
 */
package com.bn.nook.cloud.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import annotations.AnnotationTable;

import app.annotations2.BookFiles;

import app.cache.cursor.CursorCacheManager;
import app.cache.cursor.DbMigrator;
import app.cache.cursor.PeldaVexUpgradeHelper;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.downloads.provider.DownloadFileHelper;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;

import entitlement.ClientEntitlementUris;
import entitlement.DocUris;
import entitlement.EntitlementAccessUpdater;
import entitlement.ProductExtraInfoUris;
import entitlement.ProductUris;
import entitlement.ShelfContract;
import entitlement.ShelfItemContract;
import entitlement.SyncUris;
import entitlement.SyncedDatabaseUtils;

import app.entitlements.Entitlements;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import vellalia.LegacyMigrationTask;

import app.devicecontent.ProductSyncAdapter;

/**
 * State that matters across calls is static and shared by every instance in the process: the
 * helper, the lazily built schema, changeCount and cacheDisabled. Only queryCache is per instance.
 */
public class PeldaVexProvider
        extends ContentProvider {

    /**
     * Package-visible entry to the logging helper, so the nested DatabaseHelper can write a debug
     * log line and a crash-tracker breadcrumb in one call.
     */
    static void logBreadcrumb(String message) {
        logAndLeaveBreadcrumb(message);
    }

    /**
     * Match codes that uriMatcher returns for the docs table: MEDIA for the collection path and
     * MEDIA_ID for a path ending in a numeric row id. The code interfaces below follow the same
     * pair pattern, and every switch in the class keys on these values, so each code must stay
     * unique.
     */
    static interface DocsInternal {
        static final int MEDIA = 10100;
        static final int MEDIA_ID = 10101;
    }

    /**
     * Codes for the merged library views. The PRODUCT, DOCS and FILES pairs select a single-source
     * view instead of the combined library_items view.
     */
    static interface LibraryItems {
        static final int MEDIA = 10300;
        static final int MEDIA_ID = 10301;
        static final int MEDIA_PRODUCT = 11700;
        static final int MEDIA_PRODUCT_ID = 11701;
        static final int MEDIA_DOCS = 11800;
        static final int MEDIA_DOCS_ID = 11801;
        static final int MEDIA_FILES = 11900;
        static final int MEDIA_FILES_ID = 11901;
    }

    static interface ProductsInternal {
        static final int PRODUCTS_MEDIA = 10200;
        static final int PRODUCTS_MEDIA_ID = 10201;
    }

    /**
     * Has no _id variant: the productsExtraInfo path is registered only as a collection, so its
     * rows are picked by selection alone, usually on ean.
     */
    static interface ProductsExtraInfoInternal {
        static final int PRODUCTS_EXTRA_INFO = 102000;
    }

    /**
     * RAW_QUERY results may be served from queryCache and stored in it. RAW_QUERY_NOCACHE runs the
     * same SQL taken from the path but never stores its cursor.
     */
    static interface RawQueryInternal {
        static final int RAW_QUERY = 10500;
        static final int RAW_QUERY_NOCACHE = 10600;
    }

    /**
     * Codes for the shelf_display view. It is reached through the two-level path
     * shelf_content/library_items, which is why queryInternal reads the id from path segment 2
     * instead of 1.
     */
    static interface ShelfContentDisplay {
        static final int MEDIA = 10802;
        static final int MEDIA_ID = 10803;
    }

    static interface ShelfInternal {
        static final int SHELF_MEDIA = 10700;
        static final int SHELF_MEDIA_ID = 10701;
    }

    static interface ShelfItemInternal {
        static final int SHELF_ITEM_MEDIA = 10800;
        static final int SHELF_ITEM_MEDIA_ID = 10801;
    }

    static interface EntitlementsSyncInternal {
        static final int MEDIA = 10900;
        static final int MEDIA_ID = 10901;
    }

    static interface ViewEntitlementsLibItems {
        static final int MEDIA = 11000;
        static final int MEDIA_ID = 11001;
    }

    static interface ViewEntitlementsAndProducts {
        static final int MEDIA = 11100;
        static final int MEDIA_ID = 11101;
    }

    static interface ShelfStacks {
        static final int MEDIA = 11200;
        static final int MEDIA_ID = 11201;
    }

    static interface VideoPlaybackSync {
        static final int MEDIA = 11300;
        static final int MEDIA_ID = 11301;
    }

    /**
     * Used only by insert, which executes the SQL carried in the second path segment, and by
     * getType.
     */
    static interface ExecSqlInternal {
        static final int EXEC_SQL = 11400;
    }

    static interface NookVideosInternal {
        static final int MEDIA = 11500;
        static final int MEDIA_ID = 11501;
    }

    static interface ViewProductAndVideo {
        static final int MEDIA = 11600;
        static final int MEDIA_ID = 11601;
    }

    /**
     * These values equal the two codes passed to the AnnotationTable constructor. Annotation URIs
     * registered by annotationStore therefore land in the annotation cases of every switch.
     */
    static interface AnnotationsInternal {
        static final int MEDIA = 12000;
        static final int MEDIA_ID = 12001;
    }

    /**
     * Query-only code. It returns the in-memory changeCount instead of reading the database.
     */
    static interface ChangeCountInternal {
        static final int CHANGE_COUNT = 13000;
    }

    /**
     * Update-only code. The work is delegated to EntitlementAccessUpdater with the open database,
     * and the caller's values, selection and arguments are not passed on.
     */
    static interface LastAccessDateInternal {
        static final int LAST_ACCESS_DATE = 14000;
    }

    /**
     * Process-wide SQLiteOpenHelper. The provider holds one instance from getInstance, so every
     * provider call works on the same database object, and both creation and upgrade are routed
     * into upgradeDatabase.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // The helper always opens on the application's main context, whatever context the
            // caller passes. DB_NAME picks the file, and DB_VERSION decides when SQLiteOpenHelper
            // calls onUpgrade.
            super(NookApplication.getMainContext(context), DB_NAME, null, DB_VERSION);
            // Kept for upgradeDatabase, which needs a context for broadcasts, feature checks and
            // marker files.
            mContext = context;
        }

        private Context mContext = null;

        /**
         * Synchronized lazy singleton: the first caller creates the helper, and later callers get
         * that same object even if they pass a different context.
         */
        public static synchronized DatabaseHelper getInstance(Context context) {
            if (mInstance == null) {
                mInstance = new DatabaseHelper(NookApplication.getMainContext(context));
            }
            return mInstance;
        }

        private static DatabaseHelper mInstance = null;

        @Override
        public void onCreate(SQLiteDatabase db) {
            logBreadcrumb("onCreate: Populating new database");
            // Creation is treated as an upgrade from version 0. upgradeDatabase answers that by
            // executing the full schema with views and returning before any later steps.
            onUpgrade(db, 0, DB_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            logBreadcrumb("onUpgrade: from:" + oldVersion + ", to:" + newVersion);
            // SQLiteOpenHelper stores newVersion only after this returns without throwing. An
            // exception escaping upgradeDatabase therefore leaves the stored version unchanged.
            upgradeDatabase(db, oldVersion, newVersion, mContext);
            logBreadcrumb("onUpgrade: finish");
        }
    }

    /**
     * Written as a quoted SQL string literal so it can be placed in view SQL. buildSchema passes
     * it to createMergedView for the two product-based library views, and passes the docs literal
     * below for the two docs-based views.
     */
    static final String csv_longhand_places = "\'content://com.lorvoro.app.lib.providers.nookdata/products/\'";
    static final String csv_longhand_sideloads = "\'content://com.lorvoro.app.lib.providers.nookdata/docs/\'";
    // Constants
    private static final String TAG = "PeldaVexProvider";
    private static final String URI_AUTHORITY = "com.lorvoro.app.lib.providers.nookdata";
    /**
     * Database file name opened by DatabaseHelper.
     */
    static final String DB_NAME = "peldavex.db";
    /**
     * Current schema version. Raising it makes SQLiteOpenHelper call onUpgrade with the stored
     * version as oldVersion, and a new step in upgradeDatabase should be guarded by the same
     * number.
     */
    static final int DB_VERSION = 560;

    /**
     * Set in onCreate from DatabaseHelper.getInstance. Every internal method reaches the database
     * through it, so none may run before onCreate.
     */
    private static DatabaseHelper dbHelper = null;
    /**
     * Counts successful writes. Insert, update, delete and the bulk paths bump it, and the
     * change_count query exposes it so readers can tell cheaply whether anything changed. Being
     * static, it starts again from 0 in each new process.
     */
    private static int changeCount = 0;
    /**
     * Once onLowMemory sets this, raw_query stops storing cursors in queryCache. Nothing in this
     * class sets it back to false.
     */
    private static boolean cacheDisabled = false;
    /**
     * Handles the annotation URIs, schema, queries and writes. Its two constructor arguments match
     * AnnotationsInternal.MEDIA and MEDIA_ID.
     */
    private static final AnnotationTable annotationStore = new AnnotationTable(12000, 12001);

    /**
     * Tries a single table-level bulk insert for the tables that have a fast path. If there is no
     * fast path, or the fast path returns false or throws, it inserts each row through insert()
     * inside one transaction. It returns values.length on success and 0 when any fallback row
     * fails; that transaction is then ended without being marked successful, so no fallback row is
     * kept. Row preparation changes the caller's ContentValues in place.
     */
    private int bulkInsertInternal(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        int sync = getSyncCode(uri);
        // The schema is built lazily and without views, because only its table definitions are
        // needed here. The static field is then reused by later bulk inserts and by the annotation
        // path.
        if (PeldaVexProvider.schema == null) {
            PeldaVexProvider.schema = createSchema(false);
        }
        long startTime = System.currentTimeMillis();
        try {
            switch (uriType) {
                case DocsInternal.MEDIA: {
                    for (ContentValues value : values) {
                        prepareDoc(value);
                    }
                    // Each fast path notifies observers, bumps changeCount and clears queryCache
                    // only when the table-level bulkInsert reports success. A false result breaks
                    // out of the switch into the row-by-row fallback below.
                    if (schema.getTable("docs").bulkInsert(db, values)) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        changeCount++;
                        queryCache.clearCache();
                        Log.d(TAG, "uri = " + uri + " bulk insert spend = " + (System.currentTimeMillis() - startTime) + " length = " + values.length);
                        return values.length;
                    }
                    break;
                }

                case ProductsInternal.PRODUCTS_MEDIA: {
                    for (ContentValues value : values) {
                        prepareProduct(sync, value);
                    }
                    if (schema.getTable("products").bulkInsert(db, values)) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        changeCount++;
                        queryCache.clearCache();
                        Log.d(TAG, "uri = " + uri + " bulk insert spend = " + (System.currentTimeMillis() - startTime) + " length = " + values.length);
                        return values.length;
                    }
                    break;
                }
                case ShelfInternal.SHELF_MEDIA: {
                    // One timestamp is taken for the whole batch, so every shelf row stamped here
                    // gets the same added and modified time.
                    long currentTimestamp = System.currentTimeMillis();
                    for (ContentValues value : values) {
                        stampShelf(sync, value, currentTimestamp);
                    }
                    if (schema.getTable("shelf").bulkInsert(db, values)) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        changeCount++;
                        queryCache.clearCache();
                        Log.d(TAG, "uri = " + uri + " bulk insert spend = " + (System.currentTimeMillis() - startTime) + " length = " + values.length);
                        return values.length;
                    }
                    break;
                }
                case ShelfItemInternal.SHELF_ITEM_MEDIA: {
                    long currentTimestamp = System.currentTimeMillis();
                    for (ContentValues value : values) {
                        stampShelfItem(sync, value, currentTimestamp);
                    }
                    if (schema.getTable("shelf_item").bulkInsert(db, values)) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        changeCount++;
                        queryCache.clearCache();
                        Log.d(TAG, "uri = " + uri + " bulk insert spend = " + (System.currentTimeMillis() - startTime) + " length = " + values.length);
                        return values.length;
                    }
                    break;
                }
                case EntitlementsSyncInternal.MEDIA: {
                    for (ContentValues value : values) {
                        stampEntitlement(sync, value);
                    }
                    if (schema.getTable("entitlements").bulkInsert(db, values)) {
                        // Entitlement writes notify the two entitlement observer URIs instead of
                        // the URI that was written, the same as insert, update and delete do for
                        // this table.
                        getContext().getContentResolver().notifyChange(entitlementsUpdateUri, null);
                        getContext().getContentResolver().notifyChange(Entitlements.getDefaultUri(), null);
                        changeCount++;
                        queryCache.clearCache();
                        Log.d(TAG, "uri = " + uri + " bulk insert spend = " + (System.currentTimeMillis() - startTime) + " length = " + values.length);
                        return values.length;
                    }
                    break;
                }

                // Video playback rows go in as given, with no preparation and no sync stamping.
                case VideoPlaybackSync.MEDIA: {
                    if (schema.getTable("video_playback_position").bulkInsert(db, values)) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        changeCount++;
                        queryCache.clearCache();
                        Log.d(TAG, "uri = " + uri + " bulk insert spend = " + (System.currentTimeMillis() - startTime) + " length = " + values.length);
                        return values.length;
                    }
                    break;
                }

                case NookVideosInternal.MEDIA: {
                    if (schema.getTable("nookvideos").bulkInsert(db, values)) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        changeCount++;
                        queryCache.clearCache();
                        Log.d(TAG, "uri = " + uri + " bulk insert spend = " + (System.currentTimeMillis() - startTime) + " length = " + values.length);
                        return values.length;
                    }
                    break;
                }

                case AnnotationsInternal.MEDIA: {
                    // Use special insertion logic for Annotations when using a bulk insert...
                    if (annotationStore.bulkInsert(sync, PeldaVexProvider.schema, db, values)) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        changeCount++;
                        queryCache.clearCache();
                        Log.d(TAG, "uri = " + uri + " bulk insert spend = " + (System.currentTimeMillis() - startTime) + " length = " + values.length);
                        return values.length;
                    }
                    break;
                }

                // Any other code, including the _id forms and the views, has no fast path. It goes
                // straight to the row-by-row fallback, where insert() decides whether the URI is
                // supported at all.
                default: {
                    break;
                }
            } // switch
        } catch (Exception exx) {
            // A failure in the fast path is only logged, so the same rows are retried one by one
            // below. Rows already prepared keep the fields the preparation step added.
            Log.e(TAG, "bulkInsertInternal", exx);
        }

        // Fall back to inserting the rows one by one in a single transaction
        long startSlowTime = System.currentTimeMillis();
        // insert() opens the writable database through the same helper and gets the same
        // SQLiteDatabase object, so its per-row replaces join this transaction.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // insert() returns null for a failed replace or an unsupported URI. Returning here
                // skips setTransactionSuccessful, so endTransaction in the finally block rolls
                // back the rows already written. Each earlier successful inner insert has still
                // bumped changeCount and cleared the cache.
                if (insert(uri, value) == null) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "uri = " + uri + " slow insert spend = " + (System.currentTimeMillis() - startSlowTime) + " length = " + values.length);
        // Reaching this point means every row produced a URI. The count returned is the input
        // length, not a number read back from the database.
        return values.length;
    } // method

    /**
     * Tells whether values holds any key outside cols. It counts how many listed columns are
     * present and compares that with the total size. For example, {title, last_accessed_date}
     * against entitlementOnlyColumns gives 1 match out of 2 keys, so true; empty values give
     * false.
     */
    private static boolean hasKeysOutside(ContentValues values, String[] cols) {
        int matchCount = 0;
        for (String col : cols) {
            if (values.containsKey(col)) {
                matchCount++;
            }
        }

        return values.size() > matchCount;
    } // method

    /**
     * Stores the last path component of sidePath as _display_name. "/sdcard/Books/a.epub" becomes
     * "a.epub", a path without a slash is kept whole, a trailing slash gives an empty name, and
     * null gives an empty string.
     */
    private static void setDisplayName(String sidePath, ContentValues ldvals) {
        String path;
        if (sidePath == null) {
            path = "";
        }
        else {
            path = sidePath.toString();
        }
        int lastIdx = path.lastIndexOf('/');
        if (lastIdx >= 0) {
            path = path.substring(lastIdx + 1);
        }
        ldvals.put("_display_name", path);
    } // method

    /**
     * Full current schema: Integer.MAX_VALUE as the boundary passes every version gate in
     * buildSchema, so each conditional column, table and constraint check resolves as it does for
     * the newest version.
     */
    static DbSchemaBuilder createSchema(boolean createViews) {
        return buildSchema(createViews, Integer.MAX_VALUE);
    } // method

    /**
     * Describes the schema as it stood at version boundary. Each block guarded by boundary >= N
     * adds what version N introduced; for example, buildSchema(false, 546) includes
     * fileDownloadTime from 544 but not the audio columns from 554. upgradeDatabase uses this to
     * rebuild a table exactly as a past version defined it. Views and triggers are added only when
     * createViews is true, and the view calls take the table objects built above, so the tables
     * must be declared first.
     */
    static DbSchemaBuilder buildSchema(boolean createViews, int boundary) {

        long startTime = System.currentTimeMillis();

        DbSchemaBuilder schema = new DbSchemaBuilder();

        // Products table: one of the two sources of library items (products and sideloaded docs)
        DbSchemaBuilder.Table productTbl = schema.createTable("products");
        // Integer primary key. The numeric URI forms in queryInternal compare their path id
        // against this column.
        productTbl.addColumn("_id", DbSchemaBuilder.ColumnType.INTEGER).setPrimaryKey();
        // ean is NOT NULL and UNIQUE. Because insert uses replace, a second product with the same
        // ean replaces the existing row instead of failing. products_extra_info and the video
        // table point their foreign keys at this column.
        productTbl.addColumn("ean", DbSchemaBuilder.ColumnType.TEXT).setNotNull().setUnique();
        productTbl.addColumn("productEAN", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("subscription_ean", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("fulfilment_ean", DbSchemaBuilder.ColumnType.TEXT);
        // luid is NOT NULL. insert names it as the null-column argument for replace, so replace
        // can still form a statement from empty values.
        productTbl.addColumn("luid", DbSchemaBuilder.ColumnType.TEXT).setNotNull();
        // Defaults to 0 for rows written without a status. Every product write path first passes
        // the values through SyncedDatabaseUtils.applySyncStatus with the URI's sync code.
        productTbl.addColumn("sync_status", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);

        // Path to the file on the Device Filesystem
        productTbl.addColumn("_data", DbSchemaBuilder.ColumnType.TEXT);
        // Size of the downloaded data (bytes)
        productTbl.addColumn("_size", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("product_type", DbSchemaBuilder.ColumnType.INTEGER).setNotNull();
        productTbl.addColumn("product_code", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("format_code", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("category_hint", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        productTbl.addColumn("purchase_status", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        // Basic product metadata
        productTbl.addColumn("title", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("authors", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("mainAuthorFirstName", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("mainAuthorMiddleName", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        // NOT NULL, which is why prepareProduct stores "Unknown" when the incoming value is
        // missing.
        productTbl.addColumn("mainAuthorLastName", DbSchemaBuilder.ColumnType.TEXT).setNotNull();
        productTbl.addColumn("publisher", DbSchemaBuilder.ColumnType.TEXT).setNotNull();
        productTbl.addColumn("date_published", DbSchemaBuilder.ColumnType.INTEGER).setNotNull();
        productTbl.addColumn("date_added", DbSchemaBuilder.ColumnType.INTEGER).setNotNull();
        productTbl.addColumn("thumb_image", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("cover_image", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("rating", DbSchemaBuilder.ColumnType.REAL).setDefaultLong(0L);
        productTbl.addColumn("user_rating", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        productTbl.addColumn("isSubscription", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        productTbl.addColumn("isSample", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        productTbl.addColumn("locker_delivery_id", DbSchemaBuilder.ColumnType.INTEGER).setNotNull();
        productTbl.addColumn("locker_status", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        productTbl.addColumn("short_synopsis", DbSchemaBuilder.ColumnType.TEXT);
        // Defaults to 1 for products, while the docs table defaults storage_location to 0.
        productTbl.addColumn("storage_location", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(1L);
        productTbl.addColumn("isNew", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        productTbl.addColumn("lendable", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        productTbl.addColumn("lending_state", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("category", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("page_count", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("rating_count", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("local_thumb_image", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("local_cover_image", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("launcher_type", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("isDownloadable", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(1L);
        productTbl.addColumn("isComingSoon", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("DeliveryFrequency", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("seriesTitle", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("soldBy", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("trialExpirationDate", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("productSubTypeCode", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("versionCode", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("subscriptionTitle", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("date_current_issue", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("isbn", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("lenderPartyType", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("downloadRestrictionCause", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        productTbl.addColumn("analytics", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();

        productTbl.addColumn("isAutoUpdatable", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        productTbl.addColumn("isMature", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        // Both age bounds default to Integer.MAX_VALUE, 2147483647.
        productTbl.addColumn("ageRangeMin", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(2147483647L);
        productTbl.addColumn("ageRangeMax", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(2147483647L);
        productTbl.addColumn("seriesId", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("seriesNumber", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("isHidden", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        productTbl.addColumn("version", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("supportedDeviceVersion", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("requiresConnectivity", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        productTbl.addColumn("supportPhone", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("supportEmail", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("supportUrl", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("packageName", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("className", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("installedVersionCode", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        productTbl.addColumn("installedVersionString", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("appVersionCode", DbSchemaBuilder.ColumnType.INTEGER);

        productTbl.addColumn("lendee", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("lender", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("lend_message", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("lend_id", DbSchemaBuilder.ColumnType.TEXT);
        productTbl.addColumn("lend_offer_expires", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("lend_starts", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("lend_ends", DbSchemaBuilder.ColumnType.INTEGER);
        productTbl.addColumn("content_url", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("country", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("language", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        productTbl.addColumn("dc_item_type", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();

        // fileDownloadTime arrived at 544. The 544 upgrade adds it to both products and docs with
        // the same default of 0.
        if (boundary >= 544) {
            productTbl.addColumn("fileDownloadTime", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        }

        // Audio and narrator columns of version 554. The 554 upgrade adds the same thirteen
        // columns with ALTER TABLE, so the two lists must stay in step.
        if (boundary >= 554) {
            productTbl.addColumn("chapters", DbSchemaBuilder.ColumnType.BLOB);
            productTbl.addColumn("audioBookID", DbSchemaBuilder.ColumnType.TEXT);
            productTbl.addColumn("audio_runtime", DbSchemaBuilder.ColumnType.TEXT);
            productTbl.addColumn("audio_sample_url", DbSchemaBuilder.ColumnType.TEXT);
            productTbl.addColumn("licenseKey", DbSchemaBuilder.ColumnType.TEXT);
            productTbl.addColumn("narrators", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
            productTbl.addColumn("mainNarratorFirstName", DbSchemaBuilder.ColumnType.TEXT);
            productTbl.addColumn("mainNarratorMiddleName", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
            productTbl.addColumn("mainNarratorLastName", DbSchemaBuilder.ColumnType.TEXT);
            productTbl.addColumn("downloadProgress", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
            productTbl.addColumn("editionType", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
            productTbl.addColumn("contributors", DbSchemaBuilder.ColumnType.BLOB);
            productTbl.addColumn("isPartDownloaded", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        } // if

        // Each later products column needs an ALTER TABLE step under the same number in
        // upgradeDatabase, as fileVersion has at 556 and mediaDrmId at 559.
        if (boundary >= 556) {
            productTbl.addColumn("fileVersion", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        }

        if (boundary >= 559) {
            productTbl.addColumn("mediaDrmId", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        }

        // Products extra info: checksums of the downloaded files
        if (boundary >= 543) {
            // The whole table is new at 543, so that upgrade creates it from buildSchema(true,
            // 543) rather than with ALTER statements. Its later columns are gated separately and
            // added by the 545 and 547 steps.
            DbSchemaBuilder.Table productExtraInfoTbl = schema.createTable("products_extra_info");
            productExtraInfoTbl.addColumn("_id", DbSchemaBuilder.ColumnType.INTEGER).setPrimaryKey();
            productExtraInfoTbl.addColumn("ean", DbSchemaBuilder.ColumnType.TEXT).setNotNull().setUnique();
            productExtraInfoTbl.addColumn("fileMD5", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
            productExtraInfoTbl.addColumn("licenseMD5", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
            productExtraInfoTbl.addColumn("keyMD5", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();

            productExtraInfoTbl.setForeignKey("ean", "products", "ean", true);

            if (boundary >= 545) {
                productExtraInfoTbl.addColumn("serverContentMD5", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
            } // if version

            if (boundary >= 547) {
                productExtraInfoTbl.addColumn("injectionFileMD5", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
                productExtraInfoTbl.addColumn("injectionLicenseMD5", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
                productExtraInfoTbl.addColumn("injectionDrmKeyMD5", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
            } // if version
        } // if v543

        // Video metadata, keyed by a unique ean that also references products.
        // product_with_video_view left-joins it to products on ean.
        DbSchemaBuilder.Table nookVideosTbl = schema.createTable("nookvideos");
        nookVideosTbl.addColumn("_id", DbSchemaBuilder.ColumnType.INTEGER).setPrimaryKey();
        nookVideosTbl.addColumn("ean", DbSchemaBuilder.ColumnType.TEXT).setNotNull().setUnique();

        nookVideosTbl.addColumn("assetID", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("rightID", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("titleID", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("seasonEAN", DbSchemaBuilder.ColumnType.TEXT);

        nookVideosTbl.addColumn("fulfillmentEAN", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("isSeason", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        nookVideosTbl.addColumn("numberOfEpisodes", DbSchemaBuilder.ColumnType.INTEGER);

        nookVideosTbl.addColumn("seasonTitle", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("seasonSeqNo", DbSchemaBuilder.ColumnType.INTEGER);
        nookVideosTbl.addColumn("episodeSeqNO", DbSchemaBuilder.ColumnType.INTEGER);

        nookVideosTbl.addColumn("isUV", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        nookVideosTbl.addColumn("duration", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("videorating", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("ratingType", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("contributor", DbSchemaBuilder.ColumnType.BLOB);
        nookVideosTbl.addColumn("resolution", DbSchemaBuilder.ColumnType.TEXT);

        nookVideosTbl.addColumn("rightType", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("effectiveDate", DbSchemaBuilder.ColumnType.INTEGER);
        nookVideosTbl.addColumn("purchaseExpDate", DbSchemaBuilder.ColumnType.INTEGER);
        nookVideosTbl.addColumn("calculatedExpDate", DbSchemaBuilder.ColumnType.INTEGER);
        nookVideosTbl.addColumn("licensor", DbSchemaBuilder.ColumnType.TEXT);
        nookVideosTbl.addColumn("firstPlayTime", DbSchemaBuilder.ColumnType.INTEGER);
        nookVideosTbl.addColumn("isCCAvailable", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        nookVideosTbl.addColumn("rental_days", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);

        nookVideosTbl.setForeignKey("ean", "products", "ean", true);

        // Video playback position table
        DbSchemaBuilder.Table videoplaybackTbl = schema.createTable("video_playback_position");
        // A TEXT primary key does not alias SQLite's rowid. The row id that insert returns and
        // appends to the URI is therefore separate from this _id value.
        videoplaybackTbl.addColumn("_id", DbSchemaBuilder.ColumnType.TEXT).setPrimaryKey();
        videoplaybackTbl.addColumn("ean", DbSchemaBuilder.ColumnType.TEXT);
        videoplaybackTbl.addColumn("fullfillment_ean", DbSchemaBuilder.ColumnType.TEXT);
        videoplaybackTbl.addColumn("profileId", DbSchemaBuilder.ColumnType.LONG);
        videoplaybackTbl.addColumn("position", DbSchemaBuilder.ColumnType.LONG);
        videoplaybackTbl.addColumn("sync_status", DbSchemaBuilder.ColumnType.LONG).setDefaultLong(0L);

        // Docs table: the sideloaded documents, the other source of library items
        DbSchemaBuilder.Table sideloadTbl = schema.createTable("docs");
        sideloadTbl.addColumn("_id", DbSchemaBuilder.ColumnType.INTEGER).setPrimaryKey();
        // ean is not unique in docs, so several files may carry the same ean. The delete trigger
        // and the 538 constraint both work with that.
        sideloadTbl.addColumn("ean", DbSchemaBuilder.ColumnType.TEXT);
        // path to the file on the Device Filesystem
        sideloadTbl.addColumn("_data", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("_size", DbSchemaBuilder.ColumnType.INTEGER);
        sideloadTbl.addColumn("product_type", DbSchemaBuilder.ColumnType.INTEGER);
        sideloadTbl.addColumn("mime_type", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("_display_name", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("locker_status", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        // basic product metadata
        sideloadTbl.addColumn("title", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("authors", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("mainAuthorFirstName", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("mainAuthorMiddleName", DbSchemaBuilder.ColumnType.TEXT).setNullDefault();
        sideloadTbl.addColumn("mainAuthorLastName", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("publisher", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("date_added", DbSchemaBuilder.ColumnType.INTEGER);
        sideloadTbl.addColumn("date_modified", DbSchemaBuilder.ColumnType.INTEGER);
        sideloadTbl.addColumn("date_published", DbSchemaBuilder.ColumnType.INTEGER);
        sideloadTbl.addColumn("valid", DbSchemaBuilder.ColumnType.INTEGER);
        sideloadTbl.addColumn("thumb_image", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("cover_image", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("storage_location", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        sideloadTbl.addColumn("launcher_type", DbSchemaBuilder.ColumnType.TEXT);
        sideloadTbl.addColumn("assetID", DbSchemaBuilder.ColumnType.INTEGER);
        sideloadTbl.addColumn("isHidden", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);

        // Docs columns added from 536 to 544. Each has an ALTER TABLE or a rebuild step of the
        // same number in upgradeDatabase.
        if (boundary >= 536) {
            sideloadTbl.addColumn("isNewEanUsed", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        }

        if (boundary >= 537) {
            sideloadTbl.addColumn("short_synopsis", DbSchemaBuilder.ColumnType.TEXT);
        }

        // From 538, the (ean, _data) pair is declared unique with the IGNORE conflict algorithm.
        // insert writes docs with replace, and a statement-level REPLACE takes precedence over a
        // constraint's own conflict clause in SQLite, so an existing row with the same pair is
        // replaced there.
        if (boundary >= 538) {
            sideloadTbl.addUniqueConstraint("c1", DbSchemaBuilder.ConflictAlgorithm.IGNORE, "ean", "_data");
        }

        if (boundary >= 539) {
            sideloadTbl.addColumn("referenced_ean", DbSchemaBuilder.ColumnType.TEXT);
        }

        if (boundary >= 542) {
            sideloadTbl.addColumn("page_count", DbSchemaBuilder.ColumnType.INTEGER);
        }

        if (boundary >= 544) {
            sideloadTbl.addColumn("fileDownloadTime", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        }

        DbSchemaBuilder.Table entitlementTbl = schema.createTable("entitlements");
        entitlementTbl.addColumn("_id", DbSchemaBuilder.ColumnType.INTEGER).setPrimaryKey();
        entitlementTbl.addColumn("profileId", DbSchemaBuilder.ColumnType.LONG);
        entitlementTbl.addColumn("ean", DbSchemaBuilder.ColumnType.TEXT);
        entitlementTbl.addColumn("luid", DbSchemaBuilder.ColumnType.TEXT);
        entitlementTbl.addColumn("product_type", DbSchemaBuilder.ColumnType.INTEGER);
        entitlementTbl.addColumn("sync_status", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        entitlementTbl.addColumn("locker_delivery_id", DbSchemaBuilder.ColumnType.INTEGER);
        // This default is computed once, when buildSchema runs, and written into the DDL as a
        // fixed number of seconds; it is not a per-row current time. stampEntitlement sets 0 for
        // rows inserted through this provider that lack the column.
        entitlementTbl.addColumn("last_accessed_date", DbSchemaBuilder.ColumnType.LONG).setNotNull().setDefaultLong(System.currentTimeMillis() / 1000L);
        entitlementTbl.addColumn("isEntitled", DbSchemaBuilder.ColumnType.BOOLEAN).setNotNull().setDefaultLong(0L);
        entitlementTbl.addColumn("sideload_path", DbSchemaBuilder.ColumnType.TEXT);
        entitlementTbl.addColumn("time_added", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        entitlementTbl.addColumn("isHideOnHome", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        entitlementTbl.addColumn("skipAutoDownload", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);

        if (boundary >= 548) {
            entitlementTbl.addColumn("isSideLoaded", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        }

        if (boundary >= 549) {
            entitlementTbl.addColumn("pagenumber", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        }

        if (boundary >= 550) {
            entitlementTbl.addColumn("markasread", DbSchemaBuilder.ColumnType.BOOLEAN).setDefaultLong(0L);
        }

        if (boundary >= 554) {
            entitlementTbl.addColumn("offsetrmsdk", DbSchemaBuilder.ColumnType.TEXT);
        } // if v554

        // c1 makes (profileId, ean) unique with ABORT. Because insert uses replace, a second
        // entitlement for the same pair replaces the first instead of aborting.
        entitlementTbl.addUniqueConstraint("c1", DbSchemaBuilder.ConflictAlgorithm.ABORT, "profileId", "ean");
        // Schemas built for boundaries below 556, such as the 533 rebuild, also make (profileId,
        // sideload_path) unique. The full current schema no longer declares it.
        if (boundary < 556) {
            entitlementTbl.addUniqueConstraint("c2", DbSchemaBuilder.ConflictAlgorithm.IGNORE, "profileId", "sideload_path");
        }

        // Shelf table: the names of the shelves
        DbSchemaBuilder.Table shelfTbl = schema.createTable("shelf");
        shelfTbl.addColumn("_id", DbSchemaBuilder.ColumnType.INTEGER).setPrimaryKey();
        shelfTbl.addColumn("luid", DbSchemaBuilder.ColumnType.TEXT).setNotNull();
        shelfTbl.addColumn("sync_status", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        // shelf_name is unique across the whole table, not per profile, even though rows carry a
        // profileId.
        shelfTbl.addColumn("shelf_name", DbSchemaBuilder.ColumnType.TEXT).setNotNull().setUnique();
        shelfTbl.addColumn("shelf_position", DbSchemaBuilder.ColumnType.INTEGER);
        shelfTbl.addColumn("total_library_items", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        shelfTbl.addColumn("shelf_date_added", DbSchemaBuilder.ColumnType.INTEGER).setNotNull();
        shelfTbl.addColumn("shelf_date_modified", DbSchemaBuilder.ColumnType.INTEGER);
        shelfTbl.addColumn("profileId", DbSchemaBuilder.ColumnType.LONG);

        // Shelf item table: the library items placed on each shelf
        DbSchemaBuilder.Table shelfItemTbl = schema.createTable("shelf_item");
        shelfItemTbl.addColumn("_id", DbSchemaBuilder.ColumnType.INTEGER).setPrimaryKey();
        shelfItemTbl.addColumn("shelf_id", DbSchemaBuilder.ColumnType.INTEGER);
        shelfItemTbl.addColumn("luid", DbSchemaBuilder.ColumnType.TEXT).setNotNull();
        shelfItemTbl.addColumn("sync_status", DbSchemaBuilder.ColumnType.INTEGER).setDefaultLong(0L);
        shelfItemTbl.addColumn("library_item_id", DbSchemaBuilder.ColumnType.TEXT);
        shelfItemTbl.addColumn("shelf_item_position", DbSchemaBuilder.ColumnType.INTEGER);
        shelfItemTbl.addColumn("shelf_item_date_added", DbSchemaBuilder.ColumnType.INTEGER).setNotNull();
        shelfItemTbl.addColumn("shelf_item_date_modified", DbSchemaBuilder.ColumnType.INTEGER);

        // An item may appear on a given shelf only once, because (shelf_id, library_item_id) is
        // unique with ABORT.
        shelfItemTbl.addUniqueConstraint("c1", DbSchemaBuilder.ConflictAlgorithm.ABORT, "shelf_id", "library_item_id");
        // shelf_id references shelf._id. With foreign keys switched on in deleteInternal, this
        // reference applies when shelf rows are deleted.
        shelfItemTbl.setForeignKey("shelf_id", "shelf", "_id", true);

        // Annotation definitions are registered on the same builder object as the tables above.
        AnnotationTable.Companion.createSchema(schema);

        // Views and triggers are needed only when a whole database is created or its views are
        // dropped; bulkInsertInternal builds the schema with createViews false.
        if (createViews) {
            DbSchemaBuilder.Table[] videoTables = { nookVideosTbl };
            // library_items joins the two *_with_videos views with UNION ALL, which SQLite accepts
            // only when both sides have the same number of columns. The product side is therefore
            // given the docs column names, and the docs side the product and video column names.
            ArrayList[] productAndVideoColumns = new ArrayList[2];
            ArrayList[] productColumns = new ArrayList[1];

            // A left join keeps products that have no video row and attaches the video columns
            // when a row with the same ean exists.
            DbSchemaBuilder.View compositeProductItemsTbl = schema.leftJoinView("product_with_video_view", productTbl, "ean", videoTables);

            // products the user is entitled to
            schema.innerJoinView("entitlements_products_view", compositeProductItemsTbl, "ean", entitlementTbl);

            schema.createMergedView("library_items_products", productTbl, true, csv_longhand_places, sideloadTbl.getColumnNames());
            schema.createMergedView("library_items_products_with_videos", compositeProductItemsTbl, true, csv_longhand_places, sideloadTbl.getColumnNames());

            productColumns[0] = productTbl.getColumnNames();
            schema.createMergedView("library_items_docs", sideloadTbl, true, csv_longhand_sideloads, productColumns);

            productAndVideoColumns[0] = productTbl.getColumnNames();
            productAndVideoColumns[1] = nookVideosTbl.getColumnNames();
            schema.createMergedView("library_items_docs_with_videos", sideloadTbl, true, csv_longhand_sideloads, productAndVideoColumns);

            // Combines products with videos and docs with videos into one list. shelf_display and
            // shelf_stacks both read from this view.
            schema.putViewSql(
                "library_items",
                    "CREATE VIEW library_items AS SELECT * from library_items_products_with_videos UNION ALL SELECT * from library_items_docs_with_videos;");

            // Each shelf_display row gets an _id made of the shelf_item content URI prefix
            // followed by the item's numeric id, so item 7 gets a string ending in /shelf_item/7.
            // The inner joins drop items whose library_item_id matches no library_items _id.
            String shelfDisplaySql = "CREATE VIEW shelf_display AS SELECT "
                    + "'content://com.lorvoro.app.lib.providers.nookdata/shelf_item/'"
                    + "||si._id AS _id, si.shelf_id AS shelf_id, si.library_item_id AS library_item_id, * FROM shelf s INNER JOIN shelf_item si ON s._id = si.shelf_id JOIN library_items li ON si.library_item_id = li._id;";

            // Outer joins keep shelves with no items and items with no library entry. The two
            // sync_status columns are aliased first because both tables have a column of that
            // name. Items are matched to library items by ean here, whereas shelf_display matches
            // library_item_id against _id.
            schema.putViewSql(
                "shelf_stacks",
                    "CREATE VIEW IF NOT EXISTS shelf_stacks AS SELECT shelf.sync_status as shelf_sync_status, shelf_item.sync_status as item_sync_status, * FROM shelf LEFT OUTER JOIN shelf_item ON shelf._id = shelf_item.shelf_id LEFT OUTER JOIN library_items ON library_items.ean = shelf_item.library_item_id;");

            schema.putViewSql("shelf_display", shelfDisplaySql);

            // Before a docs row is deleted, its entitlements are removed only if it is the last
            // docs row with that ean. With two rows sharing ean X, deleting the first leaves the
            // entitlements; deleting the second, when the count is 1, removes them.
            schema.addExtraStatement("CREATE TRIGGER delete_entitlements_of_docs_by_ean BEFORE DELETE ON docs FOR EACH ROW BEGIN DELETE FROM entitlements WHERE entitlements.ean = old.ean AND (SELECT COUNT(*) FROM docs WHERE docs.ean = old.ean) IS 1; END;");

            // Once no docs row with the deleted ean remains, rows that pointed at it through
            // referenced_ean are unhidden and their reference is cleared to an empty string.
            schema.addExtraStatement("CREATE TRIGGER show_unreferenced_product AFTER DELETE ON docs FOR EACH ROW WHEN NOT EXISTS (SELECT ean FROM docs WHERE ean=OLD.ean) BEGIN UPDATE docs SET isHidden='0', referenced_ean ='' WHERE referenced_ean=OLD.ean; END");
        }

        Log.d(TAG, "Prepare DB object spends:" + (System.currentTimeMillis() - startTime));
        return schema;
    } // method | buildSchema(...)


    /**
     * Built lazily by bulkInsertInternal and reused afterwards. It holds tables only, no views.
     */
    private static DbSchemaBuilder schema = null;
    /**
     * updateInternal uses a plain update instead of updateSynced when a change touches only these
     * columns.
     */
    private static final String[] entitlementOnlyColumns = new String[] { "ejected", "banished", "last_accessed_date", "pagenumber", "markasread", "offsetrmsdk" };
    /**
     * Index definitions. They are applied by call("genDbIndex") and at the end of the 533 upgrade
     * once initial sync has completed; IF NOT EXISTS makes repeated runs harmless.
     */
    private static final String[] indexStatements = new String[] {
            "CREATE INDEX IF NOT EXISTS products_ean_index on products(ean);",
            "CREATE INDEX IF NOT EXISTS products_luid_index on products(luid);",
            "CREATE INDEX IF NOT EXISTS products_query_index on products(product_type, locker_status, isHidden, isSubscription, downloadRestrictionCause);",
            "CREATE INDEX IF NOT EXISTS products_series_title_index on products(seriesTitle);",
            "CREATE INDEX IF NOT EXISTS products_sync_status_index on products(sync_status);",
            "CREATE INDEX IF NOT EXISTS sideload_ean_index on docs(ean);",
            "CREATE INDEX IF NOT EXISTS nookvideos_ean_index on nookvideos(ean);",
            "CREATE INDEX IF NOT EXISTS video_playback_position_ean_index on video_playback_position(ean);",
            "CREATE INDEX IF NOT EXISTS entitlements_profile_ean_index on entitlements(profileId, ean, last_accessed_date);",
            "CREATE INDEX IF NOT EXISTS entitlements_profile_entitled_ean_index on entitlements(profileId, isEntitled, ean, last_accessed_date);",
            "CREATE INDEX IF NOT EXISTS entitlements_sideload_profile_path_index on entitlements(profileId, sideload_path);"
    };

    /**
     * Extra observer URI notified on entitlement writes. Updates that only touch
     * last_accessed_date, ejected, or both skip it.
     */
    private static final Uri entitlementsUpdateUri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/entitlements/updatechange");

    /**
     * Runs each statement in order and skips those that are blank after trimming. The first
     * failing statement throws, and the remaining ones are not run.
     */
    private static void execStatements(SQLiteDatabase db, String[] statements) {
        for (String stmt : statements) {
            String tstmt = stmt.trim();
            if (tstmt.length() > 0) {
                Log.d(TAG, "exec SQL:\"" + tstmt + "\"");
                db.execSQL(tstmt);
            }
        }

    } // method

    /**
     * Returns the shelf _id, as a string, for a shelf luid. It returns null when no shelf matches
     * or no cursor comes back; if several shelves share the luid, the first row wins.
     */
    private String findShelfId(SQLiteDatabase readableDatabase, String shelfLuid) {
        String id = null;
        String where = "luid=?";
        String[] wargs = new String[] { shelfLuid };
        Cursor c = readableDatabase.query("shelf", new String[] { "_id" }, where, wargs, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    id = c.getString(0);
                }
            }
            c.close();
        }
        return id;
    }

    /**
     * Maps the last path segment to a sync code: client 1, syncin 2, syncack 3, syncoutadds 4,
     * syncoutupdates 5, syncoutdeletes 6, anything else 0. So products/syncin gives 2, while
     * products/42 gives 0 because its last segment is the id.
     */
    private static int getSyncCode(Uri uri) {
        String pathSegment = uri.getLastPathSegment();
        if ("client".equals(pathSegment)) {
            return 1;
        }
        else if ("syncin".equals(pathSegment)) {
            return 2;
        }
        if ("syncack".equals(pathSegment)) {
            return 3;
        }
        else if ("syncoutadds".equals(pathSegment)) {
            return 4;
        }
        else if ("syncoutupdates".equals(pathSegment)) {
            return 5;
        }
        else if ("syncoutdeletes".equals(pathSegment)) {
            return 6;
        }
        else {
            return 0;
        }
    }

    /**
     * Only logs and leaves a breadcrumb. The callers then return 0 or null, so a non-fatal SQLite
     * error reaches the client as an empty result rather than an exception.
     */
    private void handleSqlError(SQLiteException e) {
        logErrorBreadcrumb("handleSQLiteException", e);
    }

    /**
     * Fills entitlement defaults before a write: time_added in epoch seconds and
     * last_accessed_date as 0 when absent. It then applies the sync status for the URI's code, and
     * it changes and returns the same ContentValues.
     */
    private ContentValues stampEntitlement(int sync, ContentValues fields) {
        if (!fields.containsKey("time_added")) {
            fields.put("time_added", System.currentTimeMillis() / 1000L);
        }
        if (!fields.containsKey("last_accessed_date")) {
            fields.put("last_accessed_date", 0L);
        }
        SyncedDatabaseUtils.applySyncStatus(sync, fields);
        return fields;
    } // method

    /**
     * Completes product values before a write. When _data is missing it looks for the local file:
     * subtype B0 asks BookFiles for a path, and any other subtype asks DownloadFileHelper for a
     * content path and also records its total size. An empty result leaves _data unset. A missing
     * mainAuthorLastName becomes "Unknown" because that column is NOT NULL.
     */
    private ContentValues prepareProduct(int sync, ContentValues fields) {
        Object objDataPath = fields.get("_data");
        if (objDataPath == null) {
            // The casts expect productSubTypeCode to have been put as a String and product_type as
            // an Integer. A value of another type throws ClassCastException.
            String subtype = (String) fields.get("productSubTypeCode");
            if ("B0".equals(subtype)) {
                String bookPath = BookFiles.getFilePath((String) fields.get("ean"));
                if (!TextUtils.isEmpty(bookPath)) {
                    fields.put("_data", bookPath);
                }
            }
            else {
                String contentPath = DownloadFileHelper.resolveContentPath(getContext(), (String) fields.get("ean"), (Integer) fields.get("product_type"));
                if (!TextUtils.isEmpty(contentPath)) {
                    long size = DownloadFileHelper.getTotalSize(new File(contentPath));
                    fields.put("_size", size);
                    fields.put("_data", contentPath);
                }
            } // else

        } // if

        if (fields.get("mainAuthorLastName") == null) {
            Log.w(TAG, "NULL MAIN_AUTHOR_LASTNAME > set to unknown");
            fields.put("mainAuthorLastName", "Unknown");
        }
        SyncedDatabaseUtils.applySyncStatus(sync, fields);
        return fields;

    } // method

    /**
     * When shelf_item_date_modified is absent, both date columns are set from currentTimestamp,
     * which also replaces any caller-supplied shelf_item_date_added. When it is present, neither
     * date is touched. The sync status is applied either way.
     */
    private ContentValues stampShelfItem(int sync, ContentValues fields, long currentTimestamp) {
        if (!fields.containsKey("shelf_item_date_modified")) {
            fields.put("shelf_item_date_added", currentTimestamp);
            fields.put("shelf_item_date_modified", currentTimestamp);
        }
        SyncedDatabaseUtils.applySyncStatus(sync, fields);
        return fields;
    } // method

    /**
     * Same date rule as stampShelfItem, applied to the shelf date columns, followed by the sync
     * status for the URI's code.
     */
    private ContentValues stampShelf(int sync, ContentValues fields, long currentTimestamp) {
        if (!fields.containsKey("shelf_date_modified")) {
            fields.put("shelf_date_added", currentTimestamp);
            fields.put("shelf_date_modified", currentTimestamp);
        }
        SyncedDatabaseUtils.applySyncStatus(sync, fields);
        return fields;
    } // method

    /**
     * Completes docs values. date_added falls back to date_modified, and is stored as null if that
     * is missing too. _display_name falls back to the file name from _data. When authors is
     * present, the first author is split into name parts: "John R. Smith, Jane Doe" gives John,
     * R., Smith, so last name Smith, first name John and middle name R.
     */
    private ContentValues prepareDoc(ContentValues fields) {
        Long lastModified = fields.getAsLong("date_modified");
        if (!fields.containsKey("date_added")) {
            fields.put("date_added", lastModified);
        }
        String path = fields.getAsString("_data");
        if (!fields.containsKey("_display_name")) {
            setDisplayName(path, fields);
        }

        if (fields.containsKey("authors")) {
            String authors = fields.getAsString("authors");
            String[] authorsAry = splitAuthors(authors);
            if (authorsAry != null) {
                int len = authorsAry.length;
                if (len > 0) {
                    // The last token is always the last name. The first token is the first name
                    // when there are two or more tokens, and the second token is the middle name
                    // when there are three or more; any tokens between the second and the last are
                    // not stored.
                    fields.put("mainAuthorLastName", authorsAry[len - 1]);
                    if (len > 1) {
                        fields.put("mainAuthorFirstName", authorsAry[0]);
                        if (len > 2) {
                            fields.put("mainAuthorMiddleName", authorsAry[1]);
                        }
                    }
                }
            }
        }

        return fields;
    } // method

    /**
     * Writes the message to the debug log and, prefixed with the tag, to the crash tracker.
     */
    private static void logAndLeaveBreadcrumb(String message) {
        Log.d(TAG, message);
        CrashTracker.leaveBreadcrumb(TAG + ": " + message);
    }

    private static void logErrorBreadcrumb(String message, Throwable t) {
        Log.d(TAG, message, t);
        CrashTracker.leaveBreadcrumb(TAG + ": " + message + " " + t.toString());
    }

    /**
     * Keeps only the first author and tokenizes it. The cut is at the first comma, or else at the
     * first " and " matched on the lowercased text, so "A.B.Smith and J. Doe" keeps "A.B.Smith".
     * Each dot then gets a following space, which turns that name into the tokens A., B., Smith.
     * Null or empty input returns null.
     */
    private static String[] splitAuthors(String authors) {
        if (authors == null || authors.length() == 0) {
            return null;
        }

        // cut-off another authors if any
        int cutterIdx = authors.indexOf(',');
        if (-1 == cutterIdx) {
            cutterIdx = authors.toLowerCase().indexOf(" and ");
        }

        String mainAuthors = authors;
        if (-1 != cutterIdx) {
            mainAuthors = authors.substring(0, cutterIdx);
        }

        // separate firstName and lastName of the author; initials with or without a dot are split alike
        return mainAuthors
                    .replace(".", ". ")
                    .split(" +");
    }

    /**
     * Resolves the URI code to a table or view. A delegate answers the synced collections, raw
     * SQL, annotations and the change count; every other case falls through to one
     * SQLiteQueryBuilder query with the caller's projection, selection, sort order and the
     * optional limit parameter. Unmatched URIs return null, and the database is opened writable
     * even for reads.
     */
    private Cursor queryInternal(@NonNull Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        // limit comes from the URI's query string, for example library_items?limit=20. It is
        // applied only on the SQLiteQueryBuilder path.
        String limit = uri.getQueryParameter("limit");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        Log.d(TAG, "query: uri = " + Uri.decode(uri.toString()));

        switch (uriType) {
            case DocsInternal.MEDIA: {
                sqb.setTables("docs");
                break;
            } // case
            case DocsInternal.MEDIA_ID: {
                sqb.setTables("docs");
                // The # pattern in uriMatcher ensures this segment is digits, which is why it can
                // be appended straight into the WHERE clause. For docs/12, segment 1 is "12".
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case ProductsInternal.PRODUCTS_MEDIA: {
                // Collection URIs of synced tables, including their client and sync suffixes, go
                // to querySynced with the code from the last segment instead of the builder. The
                // shelf, shelf_item and entitlements collections below do the same.
                return SyncedDatabaseUtils.querySynced(getSyncCode(uri), db, "products", columns, selection, selectionArgs, sortOrder);
            } // case

            case ProductsInternal.PRODUCTS_MEDIA_ID: {
                sqb.setTables("products");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case LibraryItems.MEDIA: {
                sqb.setTables("library_items");
                break;
            } // case

            case LibraryItems.MEDIA_ID: {
                sqb.setTables("library_items");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case RawQueryInternal.RAW_QUERY:
            case RawQueryInternal.RAW_QUERY_NOCACHE: {
                boolean fauxCach = (uriType == RawQueryInternal.RAW_QUERY);
                // The SQL text is the whole second path segment, already decoded by Uri, and
                // selectionArgs bind its placeholders.
                String sql = uri.getPathSegments().get(1);

                int key = (sql + selectionArgs).hashCode();

                // reuse a cached cursor for the same query if there is one
                Cursor cursor = queryCache.getCachedCursor(key);

                // A cache hit is returned even for raw_query_nocache, because the lookup happens
                // before the two modes are told apart.
                if (cursor != null) {
                    Log.d(TAG, "Found cached cursor! key:" + key);
                    return cursor;
                } // fi cached_cursor is_null

                try {
                    cursor = db.rawQuery(sql, selectionArgs);
                    // pre-read the data
                    cursor.getCount();
                }
                catch (RuntimeException e) {
                    // The class is compared by simple name below, so any exception whose class is
                    // named CursorWindowAllocationException triggers the retry.
                    String exceptionName = e.getClass().getSimpleName();
                    String message = "RAW query exception:" + exceptionName + ", cached size:" + queryCache.cachedCount();
                    logAndLeaveBreadcrumb(message);

                    // leave a breadcrumb for the first app frame outside the provider
                    StackTraceElement[] stack = e.getStackTrace();
                    // Walks the stack to the first frame from the app's own packages that is
                    // outside this provider and LibraryDao, and records only that caller.
                    for (StackTraceElement item : stack) {
                        String trace = item.toString();
                        if ((trace.contains("nook.") || trace.contains("bn.")) && !trace.contains("PeldaVexProvider") && !trace.contains("LibraryDao")) {
                            CrashTracker.leaveBreadcrumb("Caller:" + trace);
                            break;
                        }
                    }
                    Log.e(TAG, message);

                    // Out of cursor windows: clear the cached cursors and retry once
                    if (exceptionName.equals("CursorWindowAllocationException")) {
                        // The cache is cleared before the single retry. If the retry throws as
                        // well, that exception leaves this method.
                        queryCache.clearCache();
                        cursor = db.rawQuery(sql, selectionArgs);
                    }
                    else {
                        // Any other runtime failure is rethrown after the breadcrumbs. query()
                        // then handles it if it is a SQLiteException.
                        throw e;
                    }
                }

                // raw_query_nocache returns the fresh cursor here without storing it.
                if (!fauxCach)
                {
                    return cursor;
                } // if URI_did_not_contain_NoCache_Part

                // try to cache the Cursor object
                if (cacheDisabled == false) {
                    // cacheCursor may return a different cursor object for the key. Null means
                    // caching failed, and the fresh cursor is returned instead.
                    Cursor ret = queryCache.cacheCursor(key, cursor);
                    if (ret == null) {// cursor cache failed, return the new cursor instance.
                        ret = cursor;
                    }
                    return ret;
                }
                else {
                    return cursor;
                }
            } // case

            case ShelfInternal.SHELF_MEDIA: {
                return SyncedDatabaseUtils.querySynced(getSyncCode(uri), db, "shelf", columns, selection, selectionArgs, sortOrder);
            } // case

            case ShelfInternal.SHELF_MEDIA_ID: {
                sqb.setTables("shelf");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case ShelfItemInternal.SHELF_ITEM_MEDIA: {
                return SyncedDatabaseUtils.querySynced(getSyncCode(uri), db, "shelf_item", columns, selection, selectionArgs, sortOrder);
            } // case

            case ShelfItemInternal.SHELF_ITEM_MEDIA_ID: {
                sqb.setTables("shelf_item");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case ShelfContentDisplay.MEDIA: {
                sqb.setTables("shelf_display");
                break;
            } // case

            case ShelfContentDisplay.MEDIA_ID: {
                sqb.setTables("shelf_display");
                // In shelf_content/library_items/#, segment 1 is the literal library_items, so the
                // id is segment 2.
                sqb.appendWhere("_id=" + uri.getPathSegments().get(2));
                break;
            } // case

            case EntitlementsSyncInternal.MEDIA: {
                return SyncedDatabaseUtils.querySynced(getSyncCode(uri), db, "entitlements", columns, selection, selectionArgs, sortOrder);
            } // case

            case EntitlementsSyncInternal.MEDIA_ID: {
                sqb.setTables("entitlements");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case ViewEntitlementsLibItems.MEDIA: {
                sqb.setTables("entitlements_libitems_view");
                break;
            } // case

            case ViewEntitlementsLibItems.MEDIA_ID: {
                sqb.setTables("entitlements_libitems_view");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case ViewEntitlementsAndProducts.MEDIA: {
                sqb.setTables("entitlements_products_view");
                break;
            } // case

            case ViewEntitlementsAndProducts.MEDIA_ID: {
                sqb.setTables("entitlements_products_view");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case ShelfStacks.MEDIA: {
                sqb.setTables("shelf_stacks");
                break;
            } // case

            case ShelfStacks.MEDIA_ID: {
                sqb.setTables("shelf_stacks");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case VideoPlaybackSync.MEDIA: {
                sqb.setTables("video_playback_position");
                break;
            } // case

            case VideoPlaybackSync.MEDIA_ID: {
                sqb.setTables("video_playback_position");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case NookVideosInternal.MEDIA: {
                sqb.setTables("nookvideos");
                break;
            } // case

            case NookVideosInternal.MEDIA_ID: {
                sqb.setTables("nookvideos");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case ViewProductAndVideo.MEDIA: {
                sqb.setTables("product_nookvideos_view");
                break;
            } // case

            case ViewProductAndVideo.MEDIA_ID: {
                sqb.setTables("product_nookvideos_view");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case LibraryItems.MEDIA_PRODUCT: {
                sqb.setTables("library_items_products");
                break;
            } // case

            case LibraryItems.MEDIA_PRODUCT_ID: {
                sqb.setTables("library_items_products");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case LibraryItems.MEDIA_DOCS: {
                sqb.setTables("library_items_docs");
                break;
            } // case

            case LibraryItems.MEDIA_DOCS_ID: {
                sqb.setTables("library_items_docs");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case LibraryItems.MEDIA_FILES: {
                sqb.setTables("library_items_files");
                break;
            } // case

            case LibraryItems.MEDIA_FILES_ID: {
                sqb.setTables("library_items_files");
                sqb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            } // case

            case AnnotationsInternal.MEDIA:
            case AnnotationsInternal.MEDIA_ID: {
                android.util.Log.d(TAG, "(ANNOTATIONS) QUERY: " + uri);
                // Both annotation codes go to the annotation store, which receives the matched
                // code together with the caller's query arguments.
                return annotationStore.query2(uriType, uri, db, columns, selection, selectionArgs, sortOrder);
            }

            case ChangeCountInternal.CHANGE_COUNT: {
                // One-row cursor with a single changeCount column. Reading it never touches the
                // database, so readers can check for changes cheaply.
                MatrixCursor matrixCursor = new MatrixCursor(new String[] { "changeCount" }, 1);
                matrixCursor.newRow().add(changeCount);
                return matrixCursor;
            }

            // Extra-info rows are read through the builder, so the limit parameter applies here as
            // well.
            case ProductsExtraInfoInternal.PRODUCTS_EXTRA_INFO: {
                sqb.setTables("products_extra_info");
                break;
            } // case

            default: {
                return null;
            } // default
        } // switch

        // Every builder case ends here. SQLiteQueryBuilder ANDs any appendWhere id condition with
        // the caller's selection, and groupBy and having are not used.
        return sqb.query(db, columns, selection, selectionArgs, null, null, sortOrder, limit);
    } // method | queryInternal(...)

    /**
     * Filled once per process in the static block below. match returns NO_MATCH, -1, for
     * unregistered paths, which lands in each switch's default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(URI_AUTHORITY, "docs", DocsInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "docs/#", DocsInternal.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "library_items", LibraryItems.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "library_items/#", LibraryItems.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "products", ProductsInternal.PRODUCTS_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "products/#", ProductsInternal.PRODUCTS_MEDIA_ID);
        // The sync suffixes map to the same collection code as products, and getSyncCode reads the
        // suffix later; a new suffix must be registered here and mapped there. products/# does not
        // catch them because # matches digits only.
        uriMatcher.addURI(URI_AUTHORITY, "products/client", ProductsInternal.PRODUCTS_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "products/syncin", ProductsInternal.PRODUCTS_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "products/syncack", ProductsInternal.PRODUCTS_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "products/syncoutadds", ProductsInternal.PRODUCTS_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "products/syncoutupdates", ProductsInternal.PRODUCTS_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "products/syncoutdeletes", ProductsInternal.PRODUCTS_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "productsExtraInfo", ProductsExtraInfoInternal.PRODUCTS_EXTRA_INFO);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements", EntitlementsSyncInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements/#", EntitlementsSyncInternal.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements/client", EntitlementsSyncInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements/syncin", EntitlementsSyncInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements/syncack", EntitlementsSyncInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements/syncoutadds", EntitlementsSyncInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements/syncoutupdates", EntitlementsSyncInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements/syncoutdeletes", EntitlementsSyncInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf", ShelfInternal.SHELF_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf/#", ShelfInternal.SHELF_MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "shelf/client", ShelfInternal.SHELF_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf/syncin", ShelfInternal.SHELF_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf/syncack", ShelfInternal.SHELF_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf/syncoutadds", ShelfInternal.SHELF_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf/syncoutupdates", ShelfInternal.SHELF_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf/syncoutdeletes", ShelfInternal.SHELF_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_item", ShelfItemInternal.SHELF_ITEM_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_item/#", ShelfItemInternal.SHELF_ITEM_MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_item/client", ShelfItemInternal.SHELF_ITEM_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_item/syncin", ShelfItemInternal.SHELF_ITEM_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_item/syncack", ShelfItemInternal.SHELF_ITEM_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_item/syncoutadds", ShelfItemInternal.SHELF_ITEM_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_item/syncoutupdates", ShelfItemInternal.SHELF_ITEM_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_item/syncoutdeletes", ShelfItemInternal.SHELF_ITEM_MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_content/library_items/", ShelfContentDisplay.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_content/library_items/#", ShelfContentDisplay.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements_libitems_view", ViewEntitlementsLibItems.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements_libitems_view/#", ViewEntitlementsLibItems.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements_products_view", ViewEntitlementsAndProducts.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "entitlements_products_view/#", ViewEntitlementsAndProducts.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_stacks", ShelfStacks.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "shelf_stacks/#", ShelfStacks.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "video_playback_position", VideoPlaybackSync.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "video_playback_position/#", VideoPlaybackSync.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "video_playback_position/client", VideoPlaybackSync.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "video_playback_position/syncin", VideoPlaybackSync.MEDIA);
        // * matches one whole path segment, so the SQL must be URI-encoded into a single segment;
        // Uri decodes it when the segment is read back.
        uriMatcher.addURI(URI_AUTHORITY, "raw_query/*", RawQueryInternal.RAW_QUERY);
        uriMatcher.addURI(URI_AUTHORITY, "raw_query_nocache/*", RawQueryInternal.RAW_QUERY_NOCACHE);
        uriMatcher.addURI(URI_AUTHORITY, "exec_sql/*", ExecSqlInternal.EXEC_SQL);
        uriMatcher.addURI(URI_AUTHORITY, "nookvideos", NookVideosInternal.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "nookvideos/#", NookVideosInternal.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "product_nookvideos_view", ViewProductAndVideo.MEDIA);
        uriMatcher.addURI(URI_AUTHORITY, "product_nookvideos_view/#", ViewProductAndVideo.MEDIA_ID);
        uriMatcher.addURI(URI_AUTHORITY, "library_items_products", LibraryItems.MEDIA_PRODUCT);
        uriMatcher.addURI(URI_AUTHORITY, "library_items_products/#", LibraryItems.MEDIA_PRODUCT_ID);
        uriMatcher.addURI(URI_AUTHORITY, "library_items_docs", LibraryItems.MEDIA_DOCS);
        uriMatcher.addURI(URI_AUTHORITY, "library_items_docs/#", LibraryItems.MEDIA_DOCS_ID);
        uriMatcher.addURI(URI_AUTHORITY, "library_items_files", LibraryItems.MEDIA_FILES);
        uriMatcher.addURI(URI_AUTHORITY, "library_items_files/#", LibraryItems.MEDIA_FILES_ID);
        // change_count is answered only by query, and last_access_date only by update.
        uriMatcher.addURI(URI_AUTHORITY, "change_count", ChangeCountInternal.CHANGE_COUNT);
        uriMatcher.addURI(URI_AUTHORITY, "last_access_date", LastAccessDateInternal.LAST_ACCESS_DATE);

        // Annotations Schema Extensions
        annotationStore.registerUris(uriMatcher);

    } // static

    /**
     * Public bulk entry. Disk I/O and corruption errors sign the user out, restart the app and
     * report 0 rows, and other SQLite errors are logged and also report 0. The two specific
     * catches must stay ahead of SQLiteException, their superclass, or the code does not compile.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        try {
            return bulkInsertInternal(uri, values);
        } catch (SQLiteDiskIOException sqDiskIoEx) {
            Log.e(TAG, "DB fatal error when bulkInsert: " + sqDiskIoEx);
            CommonLaunchUtils.signOutWithRestart(getContext());
            return 0;
        } catch (SQLiteDatabaseCorruptException sqDbCorruptEx) {
            Log.e(TAG, "DB fatal error when bulkInsert: " + sqDbCorruptEx);
            CommonLaunchUtils.signOutWithRestart(getContext());
            return 0;
        } catch (SQLiteException e) {
            handleSqlError(e);
            return 0;
        }
    }

    /**
     * Only "genDbIndex" is recognized: it builds the indexes from indexStatements and swallows any
     * failure. Every call returns null, so callers cannot tell whether indexing succeeded.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (method.equals("genDbIndex")) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Log.d(TAG, "call: Start to create DB index");
                execStatements(db, indexStatements);
            } catch (Exception e) {
                Log.e(TAG, "call", e);
            }
        }

        return null;
    }

    /**
     * Same error policy as bulkInsert, applied around deleteInternal.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        try {
            return deleteInternal(uri, selection, selectionArgs);
        } catch (SQLiteDiskIOException sqDiskIoEx) {
            Log.e(TAG, "DB fatal error:" + sqDiskIoEx);
            CommonLaunchUtils.signOutWithRestart(getContext());
            return 0;
        } catch (SQLiteDatabaseCorruptException sqDbCorruptEx) {
            Log.e(TAG, "DB fatal error:" + sqDbCorruptEx);
            CommonLaunchUtils.signOutWithRestart(getContext());
            return 0;
        } catch (SQLiteException e) {
            handleSqlError(e);
            return 0;
        }
    }

    /**
     * Deletes from the table chosen by the matched code. Only selection and selectionArgs decide
     * which rows go, for collection and _id URIs alike. Synced tables go through deleteSynced with
     * the URI's sync code. Unmatched URIs return -1 with nothing deleted, and any positive count
     * bumps changeCount and clears the cache.
     */
    private int deleteInternal(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
        int count;
        Log.d(TAG, "delete: '" + uri + "'");

        // make sure foreign key constraints are honoured
        sqldb.execSQL("PRAGMA foreign_keys = ON;");

        switch (uriType) {
            case DocsInternal.MEDIA:
            case DocsInternal.MEDIA_ID: {
                Log.d(TAG, "delete: SIDELOAD_MEDIA, matchID:" + uriType);
                // Deleting from docs fires the docs triggers created with the views, which may
                // remove entitlements and unhide docs rows that referenced the deleted ean.
                count = sqldb.delete("docs", selection, selectionArgs);
                if (count > 0) {
                    Log.d(TAG, "delete: DOCS_MEDIA: notifying registered ContentObserver");
                    getContext().getContentResolver().notifyChange(uri, null);
                } // if
                break;
            } // case
            case ProductsInternal.PRODUCTS_MEDIA:
            case ProductsInternal.PRODUCTS_MEDIA_ID: {
                Log.d(TAG, "delete: PRODUCTS_MEDIA");
                count = SyncedDatabaseUtils.deleteSynced(getSyncCode(uri), sqldb, "products", selection, selectionArgs);
                if (count > 0) {
                    Log.d(TAG, "delete: PRODUCTS_MEDIA: notifying registered ContentObserver");
                    getContext().getContentResolver().notifyChange(uri, null);
                } // if
                break;
            } // case
            case ShelfInternal.SHELF_MEDIA:
            case ShelfInternal.SHELF_MEDIA_ID: {
                Log.d(TAG, "delete: SHELF");
                // Shelf, shelf item, video playback and video metadata deletes send no change
                // notification; they only get the changeCount bump and cache clear below.
                count = SyncedDatabaseUtils.deleteSynced(getSyncCode(uri), sqldb, "shelf", selection, selectionArgs);
                break;
            } // case
            case ShelfItemInternal.SHELF_ITEM_MEDIA:
            case ShelfItemInternal.SHELF_ITEM_MEDIA_ID: {
                Log.d(TAG, "delete: SHELF_ITEM");
                count = SyncedDatabaseUtils.deleteSynced(getSyncCode(uri), sqldb, "shelf_item", selection, selectionArgs);
                break;
            } // case
            case EntitlementsSyncInternal.MEDIA:
            case EntitlementsSyncInternal.MEDIA_ID: {
                Log.d(TAG, "delete: ENTITLEMENTS_MEDIA");
                count = SyncedDatabaseUtils.deleteSynced(getSyncCode(uri), sqldb, "entitlements", selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(entitlementsUpdateUri, null);
                    getContext().getContentResolver().notifyChange(Entitlements.getDefaultUri(), null);
                } // if
                break;
            }
            case VideoPlaybackSync.MEDIA:
            case VideoPlaybackSync.MEDIA_ID: {
                Log.d(TAG, "delete: VIDEO_PLAYBACK");
                count = SyncedDatabaseUtils.deleteSynced(getSyncCode(uri), sqldb, "video_playback_position", selection, selectionArgs);
                break;
            } // case
            case NookVideosInternal.MEDIA:
            case NookVideosInternal.MEDIA_ID: {
                Log.d(TAG, "delete: NOOK_VIDEOS");
                count = sqldb.delete("nookvideos", selection, selectionArgs);
                break;
            } // case
            case AnnotationsInternal.MEDIA:
            case AnnotationsInternal.MEDIA_ID: {
                count = annotationStore.delete(this.getContext(), uri, sqldb, selection, selectionArgs);
                android.util.Log.d(TAG, "(ANNOTATIONS) DELETE: " + uri + ", delete count = " + count);
                break;
            }
            case ProductsExtraInfoInternal.PRODUCTS_EXTRA_INFO: {
                Log.d(TAG, "delete: PRODUCTS_EXTRA_INFO");
                count = sqldb.delete("products_extra_info", selection, selectionArgs);
                if (count > 0) {
                    Log.d(TAG, "delete: PRODUCTS_EXTRA_INFO: notifying registered ContentObserver");
                    getContext().getContentResolver().notifyChange(uri, null);
                } // if
                break;
            } // case

            default: {
                // -1 marks an unsupported URI. It is returned as is and skips the change
                // bookkeeping.
                count = -1;
            } // default
        } // switch

        if (count > 0) {
            changeCount++;
            queryCache.clearCache();
        }

        return count;
    }

    /**
     * Returns a MIME type per code. Every collection code gets a dir type, and so do most _id
     * codes; only products, library_items, shelf, shelf_item and shelf_display have item types.
     * exec_sql reports the entitlements type, the raw query codes report the library_items type,
     * and unmatched URIs get null.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ProductsInternal.PRODUCTS_MEDIA: {
                return "vnd.android.cursor.dir/products";
            }
            case ProductsInternal.PRODUCTS_MEDIA_ID: {
                return "vnd.android.cursor.item/products";
            }
            case LibraryItems.MEDIA:
            case RawQueryInternal.RAW_QUERY:
            case RawQueryInternal.RAW_QUERY_NOCACHE: {
                return "vnd.android.cursor.dir/library_items";
            }
            case LibraryItems.MEDIA_ID: {
                return "vnd.android.cursor.item/library_items";
            }
            case ShelfInternal.SHELF_MEDIA: {
                return "vnd.android.cursor.dir/shelf";
            }
            case ShelfInternal.SHELF_MEDIA_ID: {
                return "vnd.android.cursor.item/shelf";
            }
            case ShelfItemInternal.SHELF_ITEM_MEDIA: {
                return "vnd.android.cursor.dir/shelf_item";
            }
            case ShelfItemInternal.SHELF_ITEM_MEDIA_ID: {
                return "vnd.android.cursor.item/shelf_item";
            }
            case ShelfContentDisplay.MEDIA: {
                return "vnd.android.cursor.dir/shelf_display";
            }
            case ShelfContentDisplay.MEDIA_ID: {
                return "vnd.android.cursor.item/shelf_display";
            }
            case EntitlementsSyncInternal.MEDIA:
            case EntitlementsSyncInternal.MEDIA_ID:
            case ExecSqlInternal.EXEC_SQL: {
                return "vnd.android.cursor.dir/entitlements";
            }
            case ViewEntitlementsLibItems.MEDIA:
            case ViewEntitlementsLibItems.MEDIA_ID: {
                return "vnd.android.cursor.dir/entitlements_libitems_view";
            }
            case ViewEntitlementsAndProducts.MEDIA:
            case ViewEntitlementsAndProducts.MEDIA_ID: {
                return "vnd.android.cursor.dir/entitlements_products_view";
            }
            case ShelfStacks.MEDIA:
            case ShelfStacks.MEDIA_ID: {
                return "vnd.android.cursor.dir/shelf_stacks";
            }
            case VideoPlaybackSync.MEDIA:
            case VideoPlaybackSync.MEDIA_ID: {
                return "vnd.android.cursor.dir/video_playback_position";
            }
            case NookVideosInternal.MEDIA:
            case NookVideosInternal.MEDIA_ID: {
                return "vnd.android.cursor.dir/nookvideos";
            }
            case ViewProductAndVideo.MEDIA:
            case ViewProductAndVideo.MEDIA_ID: {
                return "vnd.android.cursor.dir/product_nookvideos_view";
            }
            case LibraryItems.MEDIA_PRODUCT:
            case LibraryItems.MEDIA_PRODUCT_ID: {
                return "vnd.android.cursor.dir/library_items_products";
            }
            case LibraryItems.MEDIA_DOCS:
            case LibraryItems.MEDIA_DOCS_ID: {
                return "vnd.android.cursor.dir/library_items_docs";
            } // case
            case LibraryItems.MEDIA_FILES:
            case LibraryItems.MEDIA_FILES_ID: {
                return "vnd.android.cursor.dir/library_items_files";
            } // case
            case AnnotationsInternal.MEDIA:
            case AnnotationsInternal.MEDIA_ID: {
                return annotationStore.getType(uri);
            }
            default: {
                return null;
            }
        } // switch
    }

    /**
     * Inserts one row with replace, so a row that conflicts on a unique column replaces the
     * existing one instead of being rejected. replace returns -1 on failure, which leaves retUri
     * null. On success the result is a content URI built from the first path segment with the new
     * row id appended. Only a non-null result bumps changeCount and clears the cache, and
     * unmatched URIs return null at once.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Uri retUri = null;
        SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        int sync = getSyncCode(uri);
        long rowId;

        Log.d(TAG, "insert: " + uri);

        switch (uriType) {
            case DocsInternal.MEDIA: {
                Log.d(TAG, "Insert SIDELOAD_CASE, match:" + uriType);
                // The bulk path runs prepareDoc too, so both routes store the same derived date,
                // display-name and author fields.
                if ((rowId = sqldb.replace("docs", "dummyValue", prepareDoc(values))) <= 0) {
                    break;
                }
                // For a docs URI the first segment is "docs", and that name goes to the URI
                // builder together with the new row id.
                retUri = ContentUris.withAppendedId(ProductUris.buildUri(uri.getPathSegments().get(0)), rowId);
                Log.d(TAG, "insert: SIDELOAD_CASE: notifying registered ContentObserver");
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case ProductsInternal.PRODUCTS_MEDIA: {
                Log.d(TAG, "Insert PRODUCTS_MEDIA");
                // prepareProduct runs before the write, so _data, _size and mainAuthorLastName are
                // filled in before the row is stored.
                if ((rowId = sqldb.replace("products", "luid", prepareProduct(sync, values))) <= 0) {
                    break;
                }
                retUri = ContentUris.withAppendedId(ProductUris.buildUri(uri.getPathSegments().get(0)), rowId);
                Log.d(TAG, "insert: PRODUCTS_MEDIA: notifying registered ContentObserver");
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case ShelfInternal.SHELF_MEDIA: {
                Log.d(TAG, "SHELF:");
                // Shelf rows are stamped with the current time before replace. Unlike docs and
                // products, this case sends no change notification.
                stampShelf(sync, values, System.currentTimeMillis());
                if ((rowId = sqldb.replace("shelf", "luid", values)) <= 0) {
                    retUri = null;
                }
                else {
                    retUri = ContentUris.withAppendedId(ShelfContract.buildUri(uri.getPathSegments().get(0)), rowId);
                }
                break;
            }
            case ShelfItemInternal.SHELF_ITEM_MEDIA: {
                Log.d(TAG, "SHELF_ITEM:");
                stampShelfItem(sync, values, System.currentTimeMillis());
                if ((rowId = sqldb.replace("shelf_item", "luid", values)) <= 0) {
                    break;
                }
                retUri = ContentUris.withAppendedId(ShelfItemContract.buildUri(uri.getPathSegments().get(0)), rowId);
                break;
            }
            case EntitlementsSyncInternal.MEDIA: {
                Log.d(TAG, "Insert: ENTITLEMENT_MEDIA");
                stampEntitlement(sync, values);
                if ((rowId = sqldb.replace("entitlements", "luid", values)) <= 0) {
                    Log.d(TAG, "row Id is -ve, returning null");
                    break;
                }

                retUri = ContentUris.withAppendedId(ClientEntitlementUris.buildUri(uri.getPathSegments().get(0)), rowId);
                // Insert notifies the same two entitlement URIs as the bulk path, not the URI that
                // was written.
                getContext().getContentResolver().notifyChange(entitlementsUpdateUri, null);
                getContext().getContentResolver().notifyChange(Entitlements.getDefaultUri(), null);
                break;
            }
            case VideoPlaybackSync.MEDIA: {
                Log.d(TAG, "VIDEO PLAYBACK POSITION INSERT");
                if ((rowId = sqldb.replace("video_playback_position", "dummyValue", values)) <= 0) {
                    break;
                }
                retUri = ContentUris.withAppendedId(SyncUris.buildUri(uri.getPathSegments().get(0)), rowId);
                break;
            }
            case ExecSqlInternal.EXEC_SQL: {
                // Executes the decoded second path segment as SQL and returns the input URI, so a
                // statement that runs without error counts as a change. insert itself does not
                // catch SQLiteException, so a failing statement reaches the caller.
                sqldb.execSQL(uri.getPathSegments().get(1));
                retUri = uri;
                break;
            }
            case NookVideosInternal.MEDIA: {
                Log.d(TAG, "NOOK VIDEO RECORDED INSERT");
                if ((rowId = sqldb.replace("nookvideos", "dummyValue", values)) <= 0) {
                    break;
                }
                retUri = ContentUris.withAppendedId(DocUris.buildUri(uri.getPathSegments().get(0)), rowId);
                break;
            }

            case AnnotationsInternal.MEDIA: {
                retUri = annotationStore.insert(this.getContext(), uri, sqldb, values);
                android.util.Log.d(TAG, "(ANNOTATIONS) INSERTED: " + retUri);
                break;
            }

            case ProductsExtraInfoInternal.PRODUCTS_EXTRA_INFO: {
                // keep one row per ean: delete the old row first, then insert
                Log.d(TAG, "Insert PRODUCTS_EXTRA_INFO");
                sqldb.delete("products_extra_info", "ean=?", new String[] { values.getAsString("ean") });
                if ((rowId = sqldb.replace("products_extra_info", "ean", values)) <= 0) {
                    break;
                }
                // The returned URI is built from the fixed extra-info base, not from the request
                // path.
                retUri = ContentUris.withAppendedId(ProductExtraInfoUris.buildUri(), rowId);
                Log.d(TAG, "insert: PRODUCTS_EXTRA_INFO: notifying registered ContentObserver");
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            default: {
                return null;
            } // default
        } // switch

        if (retUri != null) {
            changeCount++;
            queryCache.clearCache();
        }
        return retUri;
    }

    /**
     * Stores the shared singleton helper. The database file is only opened when a provider method
     * first calls getWritableDatabase.
     */
    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        dbHelper = DatabaseHelper.getInstance(getContext());
        return false;
    } // method

    /**
     * Per-instance cursor cache for raw_query results. Each change counted in changeCount also
     * clears it.
     */
    private CursorCacheManager queryCache = new CursorCacheManager();

    /**
     * Disables raw-query caching for the rest of the process and drops whatever is already cached.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory: disable cursor cache");
        cacheDisabled = true;
        CursorCacheManager cache = queryCache;
        if (cache != null) {
            cache.clearCache();
        }
    }

    /**
     * Fatal disk or corruption errors restart the app and return an empty cursor with no columns.
     * Other SQLite errors return null, as does an unmatched URI.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] cols, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return queryInternal(uri, cols, selection, selectionArgs, sortOrder);
        } catch (SQLiteDiskIOException sqDiskIoEx) {
            Log.e(TAG, "DB fatal error when query: " + sqDiskIoEx);
            CommonLaunchUtils.signOutWithRestart(getContext());
            return new MatrixCursor(new String[] {}, 0);
        } catch (SQLiteDatabaseCorruptException sqDbCorruptEx) {
            Log.e(TAG, "DB fatal error when query: " + sqDbCorruptEx);
            CommonLaunchUtils.signOutWithRestart(getContext());
            return new MatrixCursor(new String[] {}, 0);
        } catch (SQLiteException e) {
            handleSqlError(e);
            return null;
        }
    }

    /**
     * Same wrapper pattern around updateInternal; every failure returns 0.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            return updateInternal(uri, values, selection, selectionArgs);
        } catch (SQLiteDiskIOException sqDiskIoEx) {
            Log.e(TAG, "DB fatal error when upgrade: " + sqDiskIoEx);
            CommonLaunchUtils.signOutWithRestart(getContext());
            return 0;
        } catch (SQLiteDatabaseCorruptException sqDbCorruptEx) {
            Log.e(TAG, "DB fatal error when upgrade: " + sqDbCorruptEx);
            CommonLaunchUtils.signOutWithRestart(getContext());
            return 0;
        } catch (SQLiteException e) {
            handleSqlError(e);
            return 0;
        }
    }

    /**
     * Moves a database from oldVersion to the current schema by running, in ascending order, each
     * step whose number is greater than oldVersion, so a version 540 database runs steps 541
     * through 559. A fresh database, oldVersion 0, instead gets the full schema with views and
     * returns before the sideload-scan broadcast at the end. Most steps catch Throwable and only
     * leave a breadcrumb, so a failed step does not stop later ones. Steps without a catch let
     * their exception escape to SQLiteOpenHelper.
     */
    public static void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {

        long startTime = System.currentTimeMillis();

        Log.d(TAG, "updateDatabase: from=" + oldVersion + ", to=" + newVersion);
        if (oldVersion == 0) {
            // new database: create the full schema
            PeldaVexProvider.execStatements(db, createSchema(true).createStatements());

            return;
        }

        if (oldVersion < 532) {
            // Databases older than 532 first go through the separate upgrade helper, then continue
            // with the 533 rebuild below.
            new PeldaVexUpgradeHelper().updateDatabase2(db, false, oldVersion, newVersion, context);
        }

        if (oldVersion < 533) {
            Log.d(TAG, "Start to upgrade to NOOK media DB v2");
            // The schema is frozen at 533 so the rebuilt tables match that version exactly. The
            // later steps then add their own columns on top.
            DbSchemaBuilder schemaV533 = PeldaVexProvider.buildSchema(true, 533);
            try {
                // These tables are renamed aside in step 1 and dropped in step 5. If one does not
                // exist, its ALTER TABLE throws and the catch below ends the whole 533 step.
                final String[] oldTables = new String[] {
                        "docs_0", "docs_sdcard", "entitlements", "home_items", "library_change_log",
                        "nookvideos", "products", "shelf", "shelf_item_0", "video_playback_position" };
                final String[] oldViews = new String[] {
                        "entitlements_products_view", "library_items_0", "library_items_docs_0",
                        "library_items_products", "library_search_0", "product_nookvideos_view",
                        "shelf_display_0", "shelf_stacks_0" };

                Log.d(TAG, "STEP 1: backup old tables");
                for (String tableName : oldTables) {
                    // Renaming keeps the old rows readable under a _legacy name while the new
                    // tables are created under the original names.
                    db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_legacy");
                }

                Log.d(TAG, "STEP 2: drop old views");
                for (String view : oldViews) {
                    db.execSQL("DROP VIEW IF EXISTS " + view);
                }

                Log.d(TAG, "STEP 3: create DBV2 schema");
                execStatements(db, schemaV533.createStatements());

                Log.d(TAG, "STEP 4: migrate old data");
                Log.d(TAG, "  ==> Handle sideload");
                ArrayList<String> exceptions = new ArrayList<>();
                exceptions.add("locker_status");
                // docs_0 rows keep their _id. locker_status is left out of the copy and takes its
                // default.
                String sideloadColumns = schemaV533.columnNamesExcluding("docs", exceptions);
                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s (%s) SELECT %s FROM %s",
                        "docs", sideloadColumns, sideloadColumns, "docs_0_legacy"));
                // The sdcard rows also leave out _id, so SQLite assigns fresh ids that cannot
                // collide with the docs_0 ids copied just before.
                exceptions.add("_id");
                String sdcardColumns = schemaV533.columnNamesExcluding("docs", exceptions);
                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s (%s) SELECT %s FROM %s",
                        "docs", sdcardColumns, sdcardColumns, "docs_sdcard_legacy"));

                Log.d(TAG, "  ==> Handle entitlement");
                exceptions.clear();
                // The target list is every entitlements column. The source list takes the same
                // columns from e, except isHideOnHome and skipAutoDownload, which are appended
                // last from the joined home_items and products rows. This only lines up because
                // those two are the last entitlements columns in the 533 schema, in that order.
                String entitlementColumns = schemaV533.columnNamesExcluding("entitlements", exceptions);
                exceptions.add("skipAutoDownload");
                exceptions.add("isHideOnHome");
                db.execSQL(String.format(
                    Locale.ENGLISH,
                        "INSERT INTO %s (%s) SELECT %s FROM %s",
                        "entitlements",
                        entitlementColumns,
                        schemaV533.columnNamesWithPrefix("entitlements", "e.", exceptions) + ",h.isHideOnHome, p.skipAutoDownload",
                        "entitlements_legacy AS e LEFT JOIN products_legacy AS p ON e.ean = p.ean LEFT JOIN home_items_legacy AS h ON e.profileId = h.profile_id AND e.ean = h.ean"));

                Log.d(TAG, "  ==> Handle products");
                exceptions.clear();
                exceptions.add("locker_status");
                exceptions.add("category_hint");
                String productColumns = schemaV533.columnNamesExcluding("products", exceptions);
                // Legacy products stored locker_status as the enum's name. Each pass copies the
                // rows holding one name and writes that enum value's getNumber() in its place.
                for (SyncGPB.DisplaytStatus lockerStatus : SyncGPB.DisplaytStatus.values()) {
                    db.execSQL(String.format(
                        Locale.ENGLISH,
                            "INSERT INTO %s (%s, locker_status) SELECT %s,%d as locker_status FROM %s WHERE locker_status='%s'",
                            "products", productColumns, productColumns,
                            lockerStatus.getNumber(), "products_legacy", lockerStatus.toString()));
                }
                // Rows with a NULL status are copied with 0. A row whose text matches none of the
                // enum names is not copied by either statement.
                db.execSQL(String.format(
                    Locale.ENGLISH,
                        "INSERT INTO %s (%s, locker_status) SELECT %s,0 as locker_status FROM %s WHERE locker_status IS NULL",
                        "products", productColumns, productColumns, "products_legacy"));

                // The loop below ORs each clause's bit into category_hint, so a row matching
                // several clauses collects all their bits. A product_type 1 row with format_code
                // K1 matches clause 1 and the K1 clause, so it ends with 1|64 = 65, starting from
                // the default 0.
                Map<Integer, String> contentHintWhereClause = new LinkedHashMap<Integer, String>();
                contentHintWhereClause.put(1,
                        "(l.product_type=1 AND (productSubTypeCode IS NULL OR productSubTypeCode NOT IN ('B7','BA') OR format_code IS NULL OR format_code NOT IN ('KA','KB', 'RV','RW','RY','RZ', 'KM', 'KN')))");
                contentHintWhereClause.put(2,
                        "(l.product_type=1 AND (productSubTypeCode IS NULL OR productSubTypeCode NOT IN ('B7','BA') OR format_code IS NULL OR format_code NOT IN ('KA','KB', 'RV','RW','RY','RZ', 'KM', 'KN')) AND ((format_code IS NULL OR format_code NOT IN ('K1','K2','K3','Q5','Q6','Q7','Q8','Q9','QX'))))");
                contentHintWhereClause.put(4,
                        "(l.product_type=1 AND productSubTypeCode IN ('B7','BA') AND format_code IN ('KA','KB', 'RV','RW','RY','RZ', 'KM', 'KN'))");
                contentHintWhereClause.put(128, "(l.product_type=4 AND category LIKE '%game%')");
                contentHintWhereClause.put(64, "(format_code IN ('K1','K2','K3','Q5','Q6','Q7','Q8','Q9','QX'))");

                for (Integer categoryHint : contentHintWhereClause.keySet()) {
                    // Removing "l." turns l.product_type into product_type for the unaliased
                    // UPDATE.
                    String where = contentHintWhereClause.get(categoryHint).replace("l.", "");
                    db.execSQL(String.format(Locale.ENGLISH,
                            "UPDATE %s SET category_hint = category_hint|%d WHERE %s", "products",
                            categoryHint, where));
                }

                Log.d(TAG, "  ==> Handle nook videos");
                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s (%s) SELECT %s FROM %s",
                        "nookvideos", schemaV533.columnNames("nookvideos"),
                        schemaV533.columnNames("nookvideos"), "nookvideos_legacy"));

                Log.d(TAG, "  ==> Handle video playback");
                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s (%s) SELECT %s FROM %s",
                        "video_playback_position", schemaV533.columnNames("video_playback_position"),
                        schemaV533.columnNames("video_playback_position"), "video_playback_position_legacy"));

                Log.d(TAG, "  ==> Handle shelf");
                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s (%s) SELECT %s FROM %s",
                        "shelf", schemaV533.columnNames("shelf"),
                        schemaV533.columnNames("shelf"), "shelf_legacy"));

                Log.d(TAG, "  ==> Handle shelf item");
                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s (%s) SELECT %s FROM %s",
                        "shelf_item", schemaV533.columnNames("shelf_item"),
                        schemaV533.columnNames("shelf_item"), "shelf_item_0_legacy"));

                Log.d(TAG, "STEP 5: drop old tables");
                for (String oldTableName : oldTables) {
                    db.execSQL("DROP TABLE IF EXISTS " + oldTableName + "_legacy");
                }

                // Indexes are created during this upgrade only when the initial sync has already
                // completed; otherwise this step creates none.
                if (NookSystemUtils.isInitialSyncCompleted(context)) {
                    Log.d(TAG, "STEP 6: create index");
                    PeldaVexProvider.execStatements(db, indexStatements);
                }
            } catch (Throwable ex) {
                // A failure anywhere in the 533 step is only logged. Whatever was already renamed
                // or created stays as it is, and the later steps still run.
                logErrorBreadcrumb("Exception upgrading to version 533", ex);
            }

        } // if

        if (oldVersion < 535) {
            Log.d(TAG, "Upgrade: To 535");
            // shelf_item is recreated from the 535 definition, with its unique pair and foreign
            // key, and refilled with SELECT *. That copy needs the legacy table to have the same
            // columns in the same order.
            DbSchemaBuilder schemaV535 = buildSchema(false, 535);
            try {
                db.execSQL("ALTER TABLE shelf_item RENAME TO shelf_item_legacy");
                db.execSQL(schemaV535.getTable("shelf_item").toString());

                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s  SELECT * FROM %s", "shelf_item",
                        "shelf_item_legacy"));
                db.execSQL("DROP TABLE IF EXISTS shelf_item_legacy");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 535", t);
            }

        } // if

        if (oldVersion < 536) {
            Log.d(TAG, "Upgrade: To 536");

            try {
                // Sets category_hint to 4 for every product with format KB, whatever its
                // product_type.
                db.execSQL(String.format(Locale.ENGLISH, "UPDATE %s "
                        + "SET category_hint = '%d' "
                        + "WHERE format_code='KB' "
                        + "AND category_hint!='%d'", "products",
                        Integer.valueOf(4), Integer.valueOf(4)));
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 536", t);
            }

            try {
                Log.d(TAG,
                        "Adding column isNewEanUsed to docs for version 535...");

                // In its own try, so an ALTER that fails, for instance because the column already
                // exists, only logs a breadcrumb and does not affect the category update above.
                db.execSQL("ALTER TABLE docs ADD COLUMN isNewEanUsed INTEGER DEFAULT 0");
            } catch (Throwable t) {
                logErrorBreadcrumb(
                        "Exception upgrading to version 536, or column isNewEanUSed already exists",
                        t);
            }
        }

        if (oldVersion < 537) {
            Log.d(TAG, "Upgrade: To 537");

            DbSchemaBuilder dbSchemeVersion537 = PeldaVexProvider.buildSchema(true, 537);
            try {
                db.execSQL("ALTER TABLE docs ADD COLUMN short_synopsis TEXT");
            } catch (Throwable ex) {
                logErrorBreadcrumb("Exception upgrading to version 537, or ADD column short_synopsis",
                        ex);
            }

            // Only the drop statements for the 537 views are run here. This step creates no views.
            String[] dropStatements = dbSchemeVersion537.dropViewStatements();
            try {
                PeldaVexProvider.execStatements(db, dropStatements);
            } catch (Throwable ex) {
                logErrorBreadcrumb("Exception upgrading to version 537, recreate views failed", ex);
            }

            // Runs whatever happened in the two try blocks above, so the marker file is written
            // even if both of them failed.
            NookSystemUtils.createRequerySideloadInfoFile();
        }

        if (oldVersion < 538) {
            Log.d(TAG, "Upgrade: To 538");
            DbSchemaBuilder schemaV538 = buildSchema(true, 538);
            try {
                // docs is rebuilt because ALTER TABLE cannot add the (ean, _data) uniqueness of
                // 538. The copy names the 538 columns explicitly.
                db.execSQL("ALTER TABLE docs RENAME TO docs_legacy");
                db.execSQL(schemaV538.getTable("docs").toString());

                String columns = schemaV538.columnNames("docs");
                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s (%s) SELECT %s FROM %s",
                        "docs", columns, columns, "docs_legacy"));
                db.execSQL("DROP TABLE IF EXISTS docs_legacy");
                NookSystemUtils.createRequerySideloadInfoFile();
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 538", t);
            }

        }

        if (oldVersion < 539) {
            Log.d(TAG, "Upgrade: To 539");
            try {
                db.execSQL("ALTER TABLE docs ADD COLUMN referenced_ean TEXT");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 539 - add column referenced_ean", t);
            }

            try {
                // Dropping first keeps CREATE TRIGGER from failing when the trigger already
                // exists. The trigger writes referenced_ean, so this follows the column add above.
                db.execSQL("DROP TRIGGER IF EXISTS show_unreferenced_product");

                String SQL = "CREATE TRIGGER show_unreferenced_product AFTER DELETE ON docs FOR EACH ROW WHEN NOT EXISTS (SELECT ean FROM docs WHERE ean=OLD.ean) BEGIN UPDATE docs SET isHidden='0', referenced_ean ='' WHERE referenced_ean=OLD.ean; END";

                db.execSQL(SQL);
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 539 - create trigger " +
                        "show_unreferenced_product", t);
            }
        }

        if (oldVersion < 540) {
            Log.d(TAG, "Upgrade: To 540");
            try {
                // Four old triggers are dropped, each in its own try so one failure does not block
                // the others. IF EXISTS already covers triggers that were never created.
                db.execSQL("DROP TRIGGER IF EXISTS delete_shelf_item_before_docs");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 540 - drop trigger delete_shelf_item_before_docs", t);
            }

            try {
                db.execSQL("DROP TRIGGER IF EXISTS delete_shelf_item_before_products");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 540 - drop trigger delete_shelf_item_before_products", t);
            }

            try {
                db.execSQL("DROP TRIGGER IF EXISTS delete_shelf_items_after_unentitle_1");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 540 - drop trigger delete_shelf_items_after_unentitle_1", t);
            }

            try {
                db.execSQL("DROP TRIGGER IF EXISTS delete_shelf_items_after_unentitle_2");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 540 - drop trigger delete_shelf_items_after_unentitle_2", t);
            }

            // The marker file is written after the drops, whatever their outcome.
            NookSystemUtils.createManageShelfInfoFile();
        }

        if (oldVersion < 541) {
            Log.d(TAG, "Upgrade: To 541");

            // Unlike the 533 step, this recomputation assigns the value instead of ORing it, and
            // runs without a try. A row therefore ends with the key of the last clause it matches
            // in map order: a product_type 1 row with format_code K1 is set to 1 and then to 64.
            // The != condition skips rows that already hold the value.
            Map<Integer, String> contentHintWhereClause = new LinkedHashMap<Integer, String>();
            contentHintWhereClause.put(1,
                    "(l.product_type=1 AND (productSubTypeCode IS NULL OR productSubTypeCode NOT IN ('B7','BA') OR format_code IS NULL OR format_code NOT IN ('KA','KB', 'RV','RW','RY','RZ', 'KM', 'KN')))");
            contentHintWhereClause.put(3,
                    "(l.product_type=1 AND (productSubTypeCode IS NULL OR productSubTypeCode NOT IN ('B7','BA') OR format_code IS NULL OR format_code NOT IN ('KA','KB', 'RV','RW','RY','RZ', 'KM', 'KN')) AND ((format_code IS NULL OR format_code NOT IN ('K1','K2','K3','Q5','Q6','Q7','Q8','Q9','QX'))))");
            contentHintWhereClause.put(4,
                    "(l.product_type=1 AND productSubTypeCode IN ('B7','BA') AND format_code IN ('KA','KB', 'RV','RW','RY','RZ', 'KM', 'KN'))");
            contentHintWhereClause.put(128, "(l.product_type=4 AND category LIKE '%game%')");
            contentHintWhereClause.put(64, "(format_code IN ('K1','K2','K3','Q5','Q6','Q7','Q8','Q9','QX'))");

            for (Integer categoryHint : contentHintWhereClause.keySet()) {
                String where = contentHintWhereClause.get(categoryHint).replace("l.", "");
                db.execSQL(String.format(Locale.ENGLISH,
                        "UPDATE %s SET category_hint = %d WHERE %s AND category_hint !='%d'",
                        "products", categoryHint, where, categoryHint));
            }

        }

        if (oldVersion < 542) {
            Log.d(TAG, "Upgrade: To 542");
            try {
                db.execSQL("ALTER TABLE docs ADD COLUMN page_count INTEGER");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 542 - add column page_count", t);
            }

            try {
                // Recreated exactly as in the 539 step, this time after page_count has been added.
                db.execSQL("DROP TRIGGER IF EXISTS show_unreferenced_product");

                String SQL = "CREATE TRIGGER show_unreferenced_product AFTER DELETE ON docs FOR EACH ROW WHEN NOT EXISTS (SELECT ean FROM docs WHERE ean=OLD.ean) BEGIN UPDATE docs SET isHidden='0', referenced_ean ='' WHERE referenced_ean=OLD.ean; END";

                db.execSQL(SQL);
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 542 - create trigger " +
                        "show_unreferenced_product", t);
            }
        }

        if (oldVersion < 543) {
            Log.d(TAG, "Upgrade: To 543");
            DbSchemaBuilder dbSchemeVersion543 = PeldaVexProvider.buildSchema(true, 543);
            try {
                // Creates the extra-info table with its 543 columns only. The 545 and 547 steps
                // add the remaining columns.
                db.execSQL(dbSchemeVersion543.getTable("products_extra_info").toString());
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 543 - create product extra info" +
                        " table", t);
            }
        }

        if (oldVersion < 544) {
            Log.d(TAG, "Upgrade: To 544");
            try {
                // Both ALTERs share one try, so if the products ALTER fails, the docs column, the
                // view drops and the broadcast are all skipped.
                db.execSQL("ALTER TABLE products ADD COLUMN fileDownloadTime INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE docs ADD COLUMN fileDownloadTime INTEGER DEFAULT 0");
                // recreate the views to pick up the new column
                PeldaVexProvider.execStatements(db, PeldaVexProvider.buildSchema(true, 544).dropViewStatements());
                // The broadcast is sent only when both columns were added and the view drops
                // succeeded.
                IntentUtils.sendBroadcastIntent(context, new Intent(
                        "com.bn.nook.intent.UPDATE_FILE_DOWNLOAD_TIME"));
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 544 - ADD column " +
                        "file_download_time", t);
            }
        }
        if (oldVersion < 545) {
            Log.d(TAG, "Upgrade: To 545");
            try {
                db.execSQL("ALTER TABLE products_extra_info ADD COLUMN serverContentMD5 TEXT");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 545 - ADD column serverContentMD5", t);
            }
        }

        if (oldVersion < 546) {
            Log.d(TAG, "Upgrade: To 546. Support ePub3? "
                    + NookApplication.hasFeature(56));
            // When feature 56 is absent, docs rows whose launcher_type is 'epub3' have it set to
            // NULL.
            if (!NookApplication.hasFeature(56)) {
                try {
                    db.execSQL("UPDATE docs SET launcher_type = NULL WHERE launcher_type = 'epub3'");
                } catch (Exception ex) {
                    logErrorBreadcrumb("Exception upgrading to version 546 - Remove all epub3 "
                            + "launcherType from docs table", ex);
                }
            }
        }

        // A second block with the same 546 condition, running after the one above. products is
        // rebuilt from the 546 definition and refilled with SELECT *, so the live products columns
        // must match that definition in count and order.
        if (oldVersion < 546) {
            Log.d(TAG, "Upgrade: To 546");
            DbSchemaBuilder schemaV546 = buildSchema(false, 546);
            try {
                db.execSQL("ALTER TABLE products RENAME TO products_legacy");
                db.execSQL(schemaV546.getTable("products").toString());

                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO %s  SELECT * FROM %s", "products",
                        "products_legacy"));
                db.execSQL("DROP TABLE IF EXISTS products_legacy");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 546", t);
            }

        } // if

        if (oldVersion < 547) {
            Log.d(TAG, "Upgrade: To 547");
            try {
                db.execSQL("ALTER TABLE products_extra_info ADD COLUMN injectionFileMD5 TEXT");
                db.execSQL("ALTER TABLE products_extra_info ADD COLUMN injectionLicenseMD5 TEXT");
                db.execSQL("ALTER TABLE products_extra_info ADD COLUMN injectionDrmKeyMD5 TEXT");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 547", t);
            }
        }

        if (oldVersion < 548) {
            Log.d(TAG, "Upgrade: To 548");
            try {
                db.execSQL("ALTER TABLE entitlements ADD COLUMN isSideLoaded INTEGER DEFAULT 0");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 548", t);
            }

            // The marker file is written even if the ALTER above failed.
            NookSystemUtils.createInsertSideloadedEntitlementFile();
        }

        if (oldVersion < 549) {
            Log.d(TAG, "Upgrade: To 549");
            try {
                db.execSQL("ALTER TABLE entitlements ADD COLUMN pagenumber INTEGER DEFAULT 0");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 549", t);
            }

        }

        if (oldVersion < 550) {
            Log.d(TAG, "Upgrade: To 550");
            try {
                db.execSQL("ALTER TABLE entitlements ADD COLUMN markasread BOOLEAN DEFAULT 0");
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 550", t);
            }

        }

        if (oldVersion < 551) {
            // Runs only for databases stored at 548, 549 or 550. Older databases pass the 548 step
            // in this same upgrade, which writes its own marker file.
            if (oldVersion >= 548) {
                Log.d(TAG, "Upgrade: From 548 To 551");
                NookSystemUtils.createFixChildSideloadedFile();
            }
        }

        if (oldVersion < 552) {
            Log.d(TAG, "Upgrade: To 552");
            // LIKE patterns without wildcards compare whole values and ignore ASCII case, so last
            // names such as "Inc" or "LLC." match.
            String justEanCondition = "mainAuthorLastName LIKE ? OR mainAuthorLastName LIKE ? "
                    + "OR mainAuthorLastName LIKE ? OR mainAuthorLastName LIKE ? ";
            String[] args = new String[] { "inc", "inc.", "llc", "llc." };
            String[] cols = new String[] { "_id", "mainAuthorFirstName", "mainAuthorLastName" };
            // Rows are read and normalized first and written afterwards, so the cursor is closed
            // before any update runs.
            Cursor c = db.query("products", cols, justEanCondition, args, null, null, null);
            ArrayList<ContentValues> needUpdated = new ArrayList<ContentValues>();
            if (c != null) {
                while (c.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    // normalizeAuthorName changes the name fields in cv. _id is then removed below
                    // so that it is used only in the WHERE clause.
                    ProductSyncAdapter.normalizeAuthorName(cv);
                    needUpdated.add(cv);
                }
                c.close();
            }
            // All updates share one transaction. This step has no catch, so an exception here
            // escapes upgradeDatabase.
            db.beginTransaction();
            for (ContentValues cv : needUpdated) {
                int _id = cv.getAsInteger("_id");
                cv.remove("_id");
                db.update("products", cv, "_id=?",
                        new String[] { String.valueOf(_id) });
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 553) {
            // Starts the legacy migration task with an empty argument array.
            new LegacyMigrationTask().execute(new Void[0]);
        }

        if (oldVersion < 554) {
            Log.d(TAG, "Upgrade: To 554");
            try {
                // Thirteen product columns and one entitlements column for 554, all in a single
                // try. A failure stops the remaining ALTERs and the view drops.
                db.execSQL("ALTER TABLE products ADD COLUMN chapters BLOB");
                db.execSQL("ALTER TABLE products ADD COLUMN audioBookID TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN audio_runtime TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN audio_sample_url TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN licenseKey TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN narrators TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN mainNarratorFirstName TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN mainNarratorMiddleName TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN mainNarratorLastName TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN downloadProgress INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE products ADD COLUMN editionType TEXT");
                db.execSQL("ALTER TABLE products ADD COLUMN contributors BLOB");
                db.execSQL("ALTER TABLE products ADD COLUMN isPartDownloaded BOOLEAN DEFAULT 0");

                db.execSQL("ALTER TABLE entitlements ADD COLUMN offsetrmsdk TEXT");

                // recreate the views to pick up the new columns
                PeldaVexProvider.execStatements(db, PeldaVexProvider.buildSchema(true, 554).dropViewStatements());
            } catch (Throwable t) {
                logErrorBreadcrumb("Exception upgrading to version 554 ", t);
            }
        }

        if (oldVersion < 555) {
            Log.d(TAG, "Upgrade: To 555");
            try {
                db.execSQL("DROP TRIGGER IF EXISTS delete_entitlements_of_docs");
                db.execSQL("DROP INDEX IF EXISTS entitlements_sideload_profile_path_index");

                // remove duplicate sideloaded entitlements and those without an ean
                db.execSQL("DELETE FROM entitlements WHERE isSideloaded=1 AND _id NOT IN (SELECT _id FROM entitlements WHERE isSideloaded=1 GROUP BY ean, profileId ORDER BY isEntitled DESC) OR ean IS NULL OR ean IS ''");

                // Sideloaded entitlements keep no path after this step.
                db.execSQL("UPDATE entitlements SET sideload_path=NULL WHERE isSideloaded=1");

                // Replaces the trigger dropped above with one matched by ean; the same statement
                // appears among the extra statements in buildSchema.
                db.execSQL("CREATE TRIGGER delete_entitlements_of_docs_by_ean BEFORE DELETE ON docs FOR EACH ROW BEGIN DELETE FROM entitlements WHERE entitlements.ean = old.ean AND (SELECT COUNT(*) FROM docs WHERE docs.ean = old.ean) IS 1; END;");

                NookSystemUtils.createInsertSideloadedEntitlementFile();
                NookSystemUtils.createMigrateSideloadedFile();

                // Applies the single category-4 clause from the 541 map again, with the same
                // assignment rule.
                String where = "(l.product_type=1 AND productSubTypeCode IN ('B7','BA') AND format_code IN ('KA','KB', 'RV','RW','RY','RZ', 'KM', 'KN'))"
                        .replace("l.", "");
                db.execSQL(String.format(Locale.ENGLISH,
                                         "UPDATE %s SET category_hint = %d WHERE %s AND category_hint !='%d'",
                                         "products", 4, where, 4));

            } catch (Throwable t) {
                // Only a message is logged here; the exception itself is not recorded.
                logAndLeaveBreadcrumb("Exception upgrading to version 555");
            }
        }

        if (oldVersion < 556) {
            Log.d(TAG, "Upgrade: To 556");
            try {
                db.execSQL("ALTER TABLE products ADD COLUMN fileVersion INTEGER DEFAULT 0");
                // recreate the views to pick up the new column
                PeldaVexProvider.execStatements(db, PeldaVexProvider.buildSchema(true, 556).dropViewStatements());
            } catch (Throwable t) {
                CrashTracker.leaveBreadcrumb("Upgrade PeldaVexProvider to version 556 failed");
                Log.e(TAG, "Upgrade PeldaVexProvider to version 556 failed " + t);
            }
        }

        if (oldVersion < 557) {
            Log.d(TAG, "Upgrade: To 557");

            // Runs the annotation migrations on this same database with no try around them, so
            // their failure escapes upgradeDatabase.
            final DbMigrator dbMigrator = new DbMigrator(
                    AnnotationTable.Companion.getMigration(), db);
            dbMigrator.runMigrations(context);

        }
        if (oldVersion < 558) {
            Log.d(TAG, "Upgrade: To 558");
            try {
                // Adds the created column. Any failure, such as the column already existing, is
                // ignored without a log entry.
                db.execSQL("ALTER TABLE annotations ADD COLUMN created LONG DEFAULT 0");
                Log.d(TAG, "Upgrade: To 558 completed : Altered Table : annotations Added column : created");
            } catch (Exception e) {
            }
        }

        if (oldVersion < 559) {
            Log.d(TAG, "Upgrade: To 559");
            try {
                db.execSQL("ALTER TABLE products ADD COLUMN mediaDrmId INTEGER DEFAULT 0");
                // recreate the views to pick up the new column
                PeldaVexProvider.execStatements(db, PeldaVexProvider.buildSchema(true, 559).dropViewStatements());
            } catch (Throwable t) {
                CrashTracker.leaveBreadcrumb("Upgrade PeldaVexProvider to version 559 failed");
                Log.e(TAG, "Upgrade PeldaVexProvider to version 559 failed " + t);
            }
        }

        // after any upgrade, rescan the sideload folder
        IntentUtils.sendBroadcastIntent(context, new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT"));

        // Every upgrade path, but not a fresh create, ends with the scan broadcast and this marker
        // file.
        NookSystemUtils.createForceScanSideloadedMarker();

        long endTime = System.currentTimeMillis();
        Log.d(TAG, "upgrade from=" + oldVersion + ",to=" + newVersion + " took:" + (endTime - startTime) + " mills");

    } // method | upgradeDatabase(...)

    /**
     * Updates the table chosen by the matched code, and only the caller's selection picks the
     * rows. Synced tables go through updateSynced with the URI's sync code; the products,
     * shelf_item, entitlements and video playback cases first remove _id from a copy of the
     * values. Unmatched URIs return -1, and any positive count bumps changeCount and clears the
     * cache.
     */
    private int updateInternal(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);

        int count;
        switch (uriType) {
            case DocsInternal.MEDIA: {
                count = db.update("docs",
                        values, selection, selectionArgs);
                if (count > 0) {
                    Log.d(TAG, "Sideload data updated");
                }
                break;
            } // case
            case LastAccessDateInternal.LAST_ACCESS_DATE: {
                // values, selection and arguments are not passed on; the count comes back from
                // EntitlementAccessUpdater.
                count = EntitlementAccessUpdater.updateEntitlementsLastAccessed(getContext(), db);
                break;
            }
            case ProductsExtraInfoInternal.PRODUCTS_EXTRA_INFO: {
                count = db.update("products_extra_info", values, selection, selectionArgs);
                if (count > 0) {
                    Log.d(TAG, "update: PRODUCTS_EXTRA_INFO: notifying registered ContentObserver");
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;
            }
            case ProductsInternal.PRODUCTS_MEDIA:
            case ProductsInternal.PRODUCTS_MEDIA_ID: {
                // The copy is what gets changed, so the caller's ContentValues stay untouched.
                ContentValues newValues = new ContentValues(values);
                // remove ID because update will change this value
                newValues.remove("_id");
                count = SyncedDatabaseUtils.updateSynced(getSyncCode(uri), db, "products", newValues, selection, selectionArgs);
                if (count > 0) {
                    Log.d(TAG, "update: PRODUCTS_MEDIA: notifying registered ContentObserver");
                    getContext().getContentResolver().notifyChange(uri, null);
                } else {
                    Log.w(TAG, "update: PRODUCTS_MEDIA: Zero count after updateSynced()");
                }
                break;
            }
            case ShelfInternal.SHELF_MEDIA:
            case ShelfInternal.SHELF_MEDIA_ID: {
                ContentValues newValues = new ContentValues(values);
                // If client didn't provide date modified then update to current date.
                if (!ShelfContract.contentUri.equals(uri) && !newValues.containsKey("shelf_date_modified")) {
                    newValues.put("shelf_date_modified",
                            System.currentTimeMillis());
                }
                count = SyncedDatabaseUtils.updateSynced(getSyncCode(uri), db, "shelf", newValues, selection, selectionArgs);
                break;
            }
            case ShelfItemInternal.SHELF_ITEM_MEDIA:
            case ShelfItemInternal.SHELF_ITEM_MEDIA_ID: {
                count = 0;
                ContentValues newValues = new ContentValues(values);
                // remove ID because update will change this value
                newValues.remove("_id");

                // On ShelfItemContract's base URI, the values only serve to carry a shelf luid.
                // Every item on that shelf is updated through updateSynced with an empty
                // ContentValues, selected by shelf_id, and nothing changes if no shelf has the
                // luid.
                if (ShelfItemContract.contentUri.equals(uri)) {
                    // update all items of the shelf with the given luid
                    String shelfId = findShelfId(db, values.getAsString("luid"));
                    if (shelfId != null) {
                        newValues = new ContentValues();
                        count = SyncedDatabaseUtils.updateSynced(getSyncCode(uri), db, "shelf_item", newValues, "shelf_id=?", new String[] { shelfId });
                    }
                } else {
                    if (!newValues.containsKey("shelf_item_date_modified")) {
                        // If client didn't provide date modified then update to current date.
                        newValues.put("shelf_item_date_modified",
                                System.currentTimeMillis());
                    }
                    count = SyncedDatabaseUtils.updateSynced(getSyncCode(uri), db, "shelf_item", newValues, selection, selectionArgs);
                }
                break;
            }
            case EntitlementsSyncInternal.MEDIA:
            case EntitlementsSyncInternal.MEDIA_ID: {
                boolean needNotifyAllEntitlementChange = true;
                // An update made only of last_accessed_date, ejected, or exactly those two skips
                // the entitlementsUpdateUri notification; the default entitlements URI is still
                // notified. For example, {last_accessed_date} alone notifies one URI, while
                // {last_accessed_date, isEntitled} notifies both.
                if ((values.size() == 1 && (values.containsKey("last_accessed_date")
                        || values.containsKey("ejected")))
                        || (values.size() == 2 && values.containsKey("last_accessed_date")
                        && values.containsKey("ejected"))) {
                    needNotifyAllEntitlementChange = false;
                }

                ContentValues newValues = new ContentValues(values);
                newValues.remove("_id");

                // ejected never reaches the database. It only affects the notification choice
                // above.
                if (newValues.containsKey("ejected")) {
                    newValues.remove("ejected");
                }

                // bump the sync status only if columns other than the entitlement-only ones change
                if (hasKeysOutside(newValues, entitlementOnlyColumns)) {
                    // {pagenumber, markasread} would take the plain update below, while adding any
                    // other key, such as isEntitled, routes the whole change through updateSynced.
                    count = SyncedDatabaseUtils.updateSynced(getSyncCode(uri), db, "entitlements", newValues, selection, selectionArgs);
                } else {
                    count = db.update("entitlements", newValues, selection, selectionArgs);
                }

                if (count > 0) {
                    if (needNotifyAllEntitlementChange) {
                        Log.d(TAG, "Notifying new Uri for entitlements table update");
                        getContext().getContentResolver().notifyChange(entitlementsUpdateUri, null);
                    }
                    getContext().getContentResolver().notifyChange(Entitlements.getDefaultUri(), null);
                }
                break;
            }
            case VideoPlaybackSync.MEDIA:
            case VideoPlaybackSync.MEDIA_ID: {
                ContentValues newValues = new ContentValues(values);
                newValues.remove("_id");
                count = SyncedDatabaseUtils.updateSynced(getSyncCode(uri), db, "video_playback_position", newValues, selection, selectionArgs);
                break;
            }
            case NookVideosInternal.MEDIA:
            case NookVideosInternal.MEDIA_ID: {
                // Video metadata updates are written as given, including any _id present in the
                // values.
                count = db.update("nookvideos", values, selection, selectionArgs);
                break;
            }
            case AnnotationsInternal.MEDIA:
            case AnnotationsInternal.MEDIA_ID: {
                count = annotationStore.update(this.getContext(), uri, db, values, selection, selectionArgs);
                if (count > 0) {
                    Log.d(TAG, "(ANNOTATIONS) " + count + " annotations updated");
                }
                break;
            }
            default: {
                // -1 tells callers the URI cannot be updated. It skips the change bookkeeping.
                count = -1;
                break;
            }
        } // switch

        // Shared by every case: only a positive count counts as a change, so updates that touch 0
        // rows leave the cursor cache intact.
        if (count > 0) {
            changeCount++;
            queryCache.clearCache();
        }

        return count;
    }
} // class
