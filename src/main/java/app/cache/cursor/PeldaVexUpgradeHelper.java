/*
 * Builds and upgrades the SQLite schema of a content library: a products table with a nookvideos
 * side table, shared and per-user document tables, shelves and shelf items, entitlements, a change
 * log, and views that merge products and documents into one library listing. updateDatabase2 is
 * the entry point. It checks oldDbVersion against version thresholds in ascending order and runs
 * every step whose threshold is above it, so a database several versions behind replays each
 * missing step in sequence. Each step sits in its own try/catch, so a failing step is logged and
 * the later steps still run. A database below 500 first gets the whole base schema from
 * getPeldaVexSchema, applied by createPeldaVexSchema in one transaction. Per-user objects come
 * from createSchemaForUser, whose bit flags choose what to drop and what to create.
 */
package app.cache.cursor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import debug.DebugConfig;
import app.settings.SettingsAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PeldaVexUpgradeHelper {
    /**
     * The tag for the log calls that pass logTag; several calls below pass the same text as a
     * literal, so changing this field does not retag them.
     */
    private final String logTag = "LegacyPeldaVexUpgradeHelper";
    /**
     * Concatenated into the content-URI prefixes that triggers and views store in _id and
     * library_item_id, in getPeldaVexSchema and in the 503 and 506 steps. The per-user templates,
     * createDocsSdcardSchema, createNewLibraryItemsView and the 514 step spell the prefix out
     * literally, so a new value here reaches only some of the stored URIs.
     */
    public final String authority = "com.lorvoro.app.lib.providers.nookdata";
    private int schemaVersion = 535;

    /**
     * Runs every base-schema statement inside one transaction, so either all of the base tables,
     * indexes, triggers and views exist afterwards or none of them do. An SQLException rolls back
     * the whole batch and is only logged, so updateDatabase2 carries on with its later steps
     * either way. Any other runtime exception still ends the transaction in finally and then
     * reaches the caller's catch at the version-500 step.
     */
    private void createPeldaVexSchema(SQLiteDatabase db,boolean debug_mode) {
        Log.d(logTag, "PeldaVexSchema()");
        // Opening the transaction before the first statement is what makes the batch
        // all-or-nothing; without it, a failure midway would leave a half-built schema that later
        // steps would then alter.
        db.beginTransaction();
        try {
            execStatements(db, getPeldaVexSchema(debug_mode));
            // Reached only after execStatements has run every statement without throwing. Only
            // then does endTransaction commit instead of rolling back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Swallowed after logging, so the caller cannot tell from a return value that the base
            // schema is missing.
            Log.d("Error creating tables and debug data", e.toString());
        } finally {
            // In finally so that the transaction is always closed, on success, on a caught
            // SQLException and on any other exception that passes through. endTransaction commits
            // only if setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }

    /**
     * Creates the shared docs_sdcard table, six indexes on it, three change-log triggers that key
     * rows by the /docs/sdcard/ URI prefix, and a trigger that removes entitlements whose
     * sideload_path equals the deleted row's _data. No statement uses IF NOT EXISTS, so running
     * this on a database that already has any of these objects throws. There is no transaction
     * here: objects created before a failing statement stay in place and the exception goes to the
     * caller.
     */
    private void createDocsSdcardSchema(SQLiteDatabase db) {
        // The order matters: the table must come first, because CREATE INDEX and CREATE TRIGGER on
        // docs_sdcard fail while the table does not exist.
        String[] sqls = new String[]{"CREATE TABLE docs_sdcard(_id INTEGER PRIMARY KEY, ean TEXT, _data TEXT, _size INTEGER, product_type INTEGER, mime_type TEXT, _display_name TEXT, title TEXT, authors TEXT, mainAuthorFirstName TEXT, mainAuthorMiddleName TEXT DEFAULT NULL, mainAuthorLastName TEXT, publisher TEXT, date_added INTEGER, date_modified INTEGER, date_published INTEGER, date_last_accessed INTEGER DEFAULT 0, valid INTEGER, thumb_image TEXT, cover_image TEXT,rating INTEGER DEFAULT 0, user_rating INTEGER DEFAULT 0, storage_location INTEGER DEFAULT 0, category TEXT, page_count INTEGER, launcher_type TEXT, volume_id INTEGER DEFAULT 0, assetID INTEGER, isHidden BOOLEAN DEFAULT 0);", "CREATE INDEX docs_category_index_sdcard on docs_sdcard(category);", "CREATE INDEX docs_date_last_accessed_INDEX_sdcard on docs_sdcard(date_last_accessed);", "CREATE INDEX docs_ean_index_sdcard on docs_sdcard(ean);", "CREATE INDEX docs_product_type_index_sdcard on docs_sdcard(product_type);", "CREATE INDEX docs_volume_index_sdcard on docs_sdcard(volume_id);", "CREATE INDEX docs_data_index_sdcard on docs_sdcard(_data);", "CREATE TRIGGER library_change_log_delete_docs_sdcard DELETE ON docs_sdcard FOR EACH ROW BEGIN INSERT OR REPLACE INTO library_change_log(_id, ean, file_path, operation, timestamp) VALUES ('content://com.lorvoro.app.lib.providers.nookdata/docs/sdcard/'||old._id, old.ean, old._data, 'DELETE', 1303930464); END;", "CREATE TRIGGER library_change_log_insert_docs_sdcard AFTER INSERT ON docs_sdcard FOR EACH ROW BEGIN INSERT OR REPLACE INTO library_change_log(_id, ean, file_path, operation, timestamp) VALUES ('content://com.lorvoro.app.lib.providers.nookdata/docs/sdcard/'||new._id, new.ean, new._data, 'INSERT', 1303930464); END;", "CREATE TRIGGER library_change_log_update_docs_sdcard UPDATE ON docs_sdcard FOR EACH ROW WHEN old._id = new._id BEGIN INSERT OR REPLACE INTO library_change_log(_id, ean, file_path, operation, timestamp) VALUES ('content://com.lorvoro.app.lib.providers.nookdata/docs/sdcard/'||old._id, new.ean, new._data, 'UPDATE', 1303930464); END;", "CREATE TRIGGER delete_entitlements_of_docs_sdcard BEFORE DELETE ON docs_sdcard FOR EACH ROW BEGIN delete from entitlements where entitlements.sideload_path = old._data; END;"};
        int count = sqls.length;

        for(int i = 0; i < count; ++i) {
            String statement = sqls[i];
            // When debug logging is on, each statement is logged before it runs, so after a
            // failure the last logged statement is the one that threw.
            if (DebugConfig.enabled) {
                Log.d("LegacyPeldaVexUpgradeHelper", "createDocsSdcardSchema: s = " + statement);
            }

            // A throw here ends the loop. Every statement already executed stays applied.
            db.execSQL(statement);
        }

    }

    /**
     * Builds library_items_products, the product half of every library_items_<user> view. It maps
     * product_nookvideos_view onto the shared column list and turns the numeric _id into a content
     * URI, keeping the number as row_id. All errors are caught and logged here, so a caller's try
     * block never sees them and its later statements still run.
     */
    private void createNewLibraryItemsView(SQLiteDatabase db, int operation) {
        // Only bit 1 is read. Callers pass 3, which drops and recreates the view. A value without
        // bit 1 tries only the CREATE, which throws (and is logged) if the view already exists.
        int BIT_DROP = operation & 1;

        try {
            if (BIT_DROP != 0) {
                // IF EXISTS lets the drop pass on a database where the view was never built, such
                // as one that skipped step 506.
                db.execSQL("DROP VIEW IF EXISTS library_items_products");
            }

            // library_items_<user> combines this view with library_items_docs_<user> using SELECT
            // * on both sides of UNION ALL. SQLite requires the same number of columns on each
            // side, so any column added here needs a matching column, or a NULL placeholder, in
            // the docs view. Columns that products lack, such as mime_type, volume_id and
            // media_type, are emitted as NULL.
            db.execSQL("CREATE VIEW library_items_products AS SELECT 'content://com.lorvoro.app.lib.providers.nookdata/products/'||_id AS _id, _id AS row_id, ean, _data, _size, product_type, NULL as mime_type, NULL as _display_name, storage_location, product_code, title, format_code, purchase_status, authors, mainAuthorFirstName, mainAuthorMiddleName, mainAuthorLastName, publisher, date_published, date_added, date_modified, date_last_accessed, thumb_image, cover_image, rating, user_rating, subscription_ean, isSubscription ,isSample, locker_delivery_id, locker_status, short_synopsis, lendable, lending_state, lendee, lender, lend_message, lend_id, lend_offer_expires, lend_starts, lend_ends, category, luid, sync_status, isNew, page_count, rating_count, local_thumb_image, local_cover_image, launcher_type, isDownloadable, productEAN, isComingSoon, DeliveryFrequency, seriesTitle, soldBy, trialExpirationDate, NULL AS volume_id, packageName, className, productSubTypeCode, version, supportedDeviceVersion, requiresConnectivity, supportPhone, supportEmail, supportUrl, versionCode, subscriptionTitle, date_current_issue, isbn, installedVersionCode, installedVersionString, appVersionCode, lenderPartyType, downloadRestrictionCause, analytics, isAutoUpdatable, isHidden, isMature, ageRangeMin, ageRangeMax, duration, assetID, rightID, titleID, seasonEAN, fulfillmentEAN, isSeason, numberOfEpisodes, seasonTitle, seasonSeqNo, episodeSeqNO, isUV, duration, videorating, ratingType, contributor, resolution, rightType, effectiveDate, purchaseExpDate, calculatedExpDate, trailerID, licensor, firstPlayTime, isCCAvailable, rental_days, NULL AS media_type, fulfilment_ean, seriesId, seriesNumber FROM product_nookvideos_view;");
        } catch (Exception e) {
            Log.d("LegacyPeldaVexUpgradeHelper", "createNewLibraryItemsProductView", e);
        }

    }

    // In each flag, bit 1 drops the objects of that kind and bit 2 creates them.
    private void createSchemaForUser(SQLiteDatabase db, int user, int docContent, int index, int trigger, int library) {
        // Statements are collected as format templates and run together at the end, each formatted
        // with the user number. docs_<user> objects come before shelf_item_<user> objects, and
        // within each kind a drop comes before a create, so a flag of 3 rebuilds and a flag of 0
        // leaves that kind alone. Example: flags (0,1,1,1) for user 12 drop the docs_*_12 indexes,
        // every trigger named for 12, and the library_items_12 and shelf views, but keep both
        // tables.
        List sqls = new ArrayList();
        if ((docContent & 1) != 0) {
            // This template uses %d and the others use %1$d. Both read the single user argument,
            // so user 0 gives docs_0 either way.
            sqls.add("DROP TABLE IF EXISTS docs_%d;");
        }

        if ((docContent & 2) != 0) {
            // Same column layout as docs_sdcard, so the two SELECTs in library_items_docs_<user>
            // can read both tables with one column list.
            sqls.add("CREATE TABLE docs_%d(_id INTEGER PRIMARY KEY, ean TEXT, _data TEXT, _size INTEGER, product_type INTEGER, mime_type TEXT, _display_name TEXT, title TEXT, authors TEXT, mainAuthorFirstName TEXT, mainAuthorMiddleName TEXT DEFAULT NULL, mainAuthorLastName TEXT, publisher TEXT, date_added INTEGER, date_modified INTEGER, date_published INTEGER, date_last_accessed INTEGER DEFAULT 0, valid INTEGER, thumb_image TEXT, cover_image TEXT,rating INTEGER DEFAULT 0, user_rating INTEGER DEFAULT 0, storage_location INTEGER DEFAULT 0, category TEXT, page_count INTEGER, launcher_type TEXT, volume_id INTEGER DEFAULT 0, assetID INTEGER, isHidden BOOLEAN DEFAULT 0);");
        }

        if ((index & 1) != 0) {
            // Index names carry the user number, so these drops find only indexes created for this
            // same user. Indexes created under another number are left untouched.
            sqls.add("DROP INDEX IF EXISTS docs_category_index_%1$d");
            sqls.add("DROP INDEX IF EXISTS docs_date_last_accessed_INDEX_%1$d");
            sqls.add("DROP INDEX IF EXISTS docs_ean_index_%1$d");
            sqls.add("DROP INDEX IF EXISTS docs_product_type_index_%1$d");
            sqls.add("DROP INDEX IF EXISTS docs_volume_index_%1$d");
            sqls.add("DROP INDEX IF EXISTS docs_data_index_%1$d");
        }

        if ((index & 2) != 0) {
            sqls.add("CREATE INDEX docs_category_index_%1$d on docs_%1$d(category);");
            sqls.add("CREATE INDEX docs_date_last_accessed_INDEX_%1$d on docs_%1$d(date_last_accessed);");
            sqls.add("CREATE INDEX docs_ean_index_%1$d on docs_%1$d(ean);");
            sqls.add("CREATE INDEX docs_product_type_index_%1$d on docs_%1$d(product_type);");
            sqls.add("CREATE INDEX docs_volume_index_%1$d on docs_%1$d(volume_id);");
            sqls.add("CREATE INDEX docs_data_index_%1$d on docs_%1$d(_data);");
        }

        if ((trigger & 1) != 0) {
            // Trigger names carry the user number even when the trigger sits on a shared table, so
            // each user's triggers can be dropped without touching another user's.
            sqls.add("DROP TRIGGER IF EXISTS delete_shelf_item_before_docs_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS delete_shelf_item_before_docs_sdcard_%1$d");
            sqls.add("DROP TRIGGER IF EXISTS library_change_log_delete_docs_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS library_change_log_insert_docs_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS library_change_log_update_docs_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS delete_entitlements_of_docs_%1$d;");
        }

        if ((trigger & 2) != 0) {
            // Deleting a docs_<user> row first removes the shelf items that point at it by its
            // content URI. For example, deleting doc 7 removes shelf_item_<user> rows whose
            // library_item_id is the /docs/7 URI.
            sqls.add("CREATE TRIGGER delete_shelf_item_before_docs_%1$d BEFORE DELETE ON docs_%1$d FOR EACH ROW BEGIN delete from shelf_item_%1$d where shelf_item_%1$d.library_item_id = 'content://com.lorvoro.app.lib.providers.nookdata/docs/'||old._id; END;");
            // Placed on the shared docs_sdcard table but scoped to one user's shelf_item table, so
            // every user set up here adds one more delete trigger on docs_sdcard.
            sqls.add("CREATE TRIGGER delete_shelf_item_before_docs_sdcard_%1$d BEFORE DELETE ON docs_sdcard FOR EACH ROW BEGIN delete from shelf_item_%1$d where shelf_item_%1$d.library_item_id = 'content://com.lorvoro.app.lib.providers.nookdata/docs/sdcard/'||old._id; END;");
            // INSERT OR REPLACE on library_change_log's text primary key keeps a single row per
            // item, holding its latest operation. For example, inserting and then deleting doc 7
            // leaves one row for the /docs/7 URI with operation 'DELETE'. The timestamp column is
            // written with a fixed literal, not the current time.
            sqls.add("CREATE TRIGGER library_change_log_delete_docs_%1$d DELETE ON docs_%1$d FOR EACH ROW BEGIN INSERT OR REPLACE INTO library_change_log(_id, ean, file_path, operation, timestamp) VALUES ('content://com.lorvoro.app.lib.providers.nookdata/docs/'||old._id, old.ean, old._data, 'DELETE', 1303930464); END;");
            sqls.add("CREATE TRIGGER library_change_log_insert_docs_%1$d AFTER INSERT ON docs_%1$d FOR EACH ROW BEGIN INSERT OR REPLACE INTO library_change_log(_id, ean, file_path, operation, timestamp) VALUES ('content://com.lorvoro.app.lib.providers.nookdata/docs/'||new._id, new.ean, new._data, 'INSERT', 1303930464); END;");
            // The WHEN clause limits logging to updates that keep _id. An update that changes _id
            // writes no change-log row.
            sqls.add("CREATE TRIGGER library_change_log_update_docs_%1$d UPDATE ON docs_%1$d FOR EACH ROW WHEN old._id = new._id BEGIN INSERT OR REPLACE INTO library_change_log(_id, ean, file_path, operation, timestamp) VALUES ('content://com.lorvoro.app.lib.providers.nookdata/docs/'||old._id, new.ean, new._data, 'UPDATE', 1303930464); END;");
            // Runs before the row goes, so old._data is still available to match
            // entitlements.sideload_path. Entitlements for other paths are kept.
            sqls.add("CREATE TRIGGER delete_entitlements_of_docs_%1$d BEFORE DELETE ON docs_%1$d FOR EACH ROW BEGIN delete from entitlements where entitlements.sideload_path = old._data; END;");
        }

        if ((library & 1) != 0) {
            sqls.add("DROP VIEW IF EXISTS library_items_docs_%1$d");
            sqls.add("DROP VIEW IF EXISTS library_items_%1$d");
            sqls.add("DROP VIEW IF EXISTS library_search_%1$d");
        }

        if ((library & 2) != 0) {
            // Stacks docs_<user> over docs_sdcard. The URI prefixes differ (/docs/ and
            // /docs/sdcard/), so a row numbered 3 in each table still gets a distinct _id. Columns
            // that only products have come out as NULL, and isNew is fixed at 0. Because the view
            // reads docs_sdcard, that table must already exist when this runs.
            sqls.add("CREATE VIEW library_items_docs_%1$d AS SELECT 'content://com.lorvoro.app.lib.providers.nookdata/docs/'||_id AS _id, _id AS row_id, ean, _data, _size, product_type, mime_type, _display_name, storage_location, NULL AS product_code, title, NULL as format_code, NULL as purchase_status, authors, mainAuthorFirstName, mainAuthorMiddleName, mainAuthorLastName, publisher, date_published, date_added, date_modified, date_last_accessed, thumb_image, cover_image, rating, user_rating, NULL AS subscription_ean, NULL AS isSubscription, NULL AS isSample, NULL as locker_delivery_id, NULL as locker_status, NULL AS short_synopsis, NULL as lendable, NULL as lending_state, NULL AS lendee, NULL AS lender, NULL AS lend_message, NULL AS lend_id, NULL AS lend_offer_expires, NULL AS lend_starts, NULL AS lend_ends, category, NULL AS luid, NULL AS sync_status, 0 AS isNew, page_count, NULL as rating_count, thumb_image AS local_thumb_image, cover_image AS local_cover_image, launcher_type, NULL AS isDownloadable, NULL AS productEAN, NULL AS isComingSoon, NULL AS DeliveryFrequency,NULL AS seriesTitle, NULL AS soldBy, NULL AS trialExpirationDate, volume_id, NULL AS packageName, NULL AS className, NULL AS productSubTypeCode, NULL AS version, NULL AS supportedDeviceVersion, NULL AS requiresConnectivity, NULL AS supportPhone, NULL AS supportEmail, NULL AS supportUrl, NULL AS versionCode, NULL AS subscriptionTitle, NULL AS date_current_issue, NULL AS isbn, NULL AS installedVersionCode, NULL AS installedVersionString, NULL AS appVersionCode, NULL AS lenderPartyType, NULL AS downloadRestrictionCause, NULL AS analytics, NULL AS isAutoUpdatable, isHidden, NULL AS isMature, NULL AS ageRangeMin, NULL AS ageRangeMax, NULL AS duration, assetID, NULL AS rightID, NULL AS titleID, NULL AS seasonEAN, NULL AS fulfillmentEAN, NULL AS isSeason, NULL AS numberOfEpisodes, NULL AS seasonTitle, NULL AS seasonSeqNo, NULL AS episodeSeqNO, NULL AS isUV, NULL AS duration, NULL AS videorating, NULL AS ratingType, NULL AS contributor, NULL AS resolution, NULL AS rightType, NULL AS effectiveDate, NULL AS purchaseExpDate, NULL AS calculatedExpDate, NULL AS trailerID, NULL AS licensor, NULL AS firstPlayTime, NULL AS isCCAvailable,NULL AS rental_days, NULL AS media_type, NULL as fulfilment_ean,NULL AS seriesId, NULL AS seriesNumber FROM docs_%1$d UNION ALL SELECT 'content://com.lorvoro.app.lib.providers.nookdata/docs/sdcard/'||_id AS _id, _id AS row_id, ean, _data, _size, product_type, mime_type, _display_name, storage_location, NULL AS product_code, title, NULL as format_code, NULL as purchase_status, authors, mainAuthorFirstName, mainAuthorMiddleName, mainAuthorLastName, publisher, date_published, date_added, date_modified, date_last_accessed, thumb_image, cover_image, rating, user_rating, NULL AS subscription_ean, NULL AS isSubscription, NULL AS isSample, NULL as locker_delivery_id, NULL as locker_status, NULL AS short_synopsis, NULL as lendable, NULL as lending_state, NULL AS lendee, NULL AS lender, NULL AS lend_message, NULL AS lend_id, NULL AS lend_offer_expires, NULL AS lend_starts, NULL AS lend_ends, category, NULL AS luid, NULL AS sync_status, 0 AS isNew, page_count, NULL as rating_count, thumb_image AS local_thumb_image, cover_image AS local_cover_image, launcher_type, NULL AS isDownloadable, NULL AS productEAN, NULL AS isComingSoon, NULL AS DeliveryFrequency,NULL AS seriesTitle, NULL AS soldBy, NULL AS trialExpirationDate, volume_id, NULL AS packageName, NULL AS className, NULL AS productSubTypeCode, NULL AS version, NULL AS supportedDeviceVersion, NULL AS requiresConnectivity, NULL AS supportPhone, NULL AS supportEmail, NULL AS supportUrl, NULL AS versionCode, NULL AS subscriptionTitle, NULL AS date_current_issue, NULL AS isbn, NULL AS installedVersionCode, NULL AS installedVersionString, NULL AS appVersionCode, NULL AS lenderPartyType, NULL AS downloadRestrictionCause, NULL AS analytics, NULL AS isAutoUpdatable, isHidden, NULL AS isMature, NULL AS ageRangeMin, NULL AS ageRangeMax, NULL AS duration, assetID, NULL AS rightID, NULL AS titleID, NULL AS seasonEAN, NULL AS fulfillmentEAN, NULL AS isSeason, NULL AS numberOfEpisodes, NULL AS seasonTitle, NULL AS seasonSeqNo, NULL AS episodeSeqNO, NULL AS isUV, NULL AS duration, NULL AS videorating, NULL AS ratingType, NULL AS contributor, NULL AS resolution, NULL AS rightType, NULL AS effectiveDate, NULL AS purchaseExpDate, NULL AS calculatedExpDate, NULL AS trailerID, NULL AS licensor, NULL AS firstPlayTime, NULL AS isCCAvailable,NULL AS rental_days, NULL AS media_type, NULL as fulfilment_ean, NULL AS seriesId, NULL AS seriesNumber FROM docs_sdcard;");
            // Depends on library_items_products already existing and on library_items_docs_<user>
            // created just above. This is why the callers at 526 and 529 rebuild the products view
            // before calling this with library flag 3.
            sqls.add("CREATE VIEW library_items_%1$d AS SELECT * from library_items_products UNION ALL SELECT * from library_items_docs_%1$d;");
            // IFNULL turns a missing part into an empty string, so match and globalsearch are
            // never NULL as a whole. For example, title 'A', authors NULL and publisher 'P' give
            // match 'A  P' (with two spaces) and globalsearch 'A '.
            sqls.add("CREATE VIEW library_search_%1$d AS SELECT _id, ean , _data, _size, product_type, mime_type, _display_name, storage_location, product_code, title,format_code, purchase_status, authors, mainAuthorFirstName, mainAuthorMiddleName, mainAuthorLastName, publisher, date_published, date_added, date_modified, date_last_accessed, thumb_image, cover_image, rating, user_rating, subscription_ean, isSubscription, isSample, locker_delivery_id, locker_status, short_synopsis, lendable, lending_state, lendee, lender, lend_message, lend_id, lend_offer_expires, lend_starts, lend_ends, category, luid, sync_status, isNew, page_count, rating_count, local_thumb_image, local_cover_image, launcher_type, isDownloadable, productEAN, isComingSoon, DeliveryFrequency, seriesTitle, soldBy, trialExpirationDate, volume_id, IFNULL(title,'') || ' ' || IFNULL(authors,'') || ' ' || IFNULL(publisher,'') AS match, IFNULL(title,'') || ' ' || IFNULL(authors,'') AS globalsearch, packageName, className, productSubTypeCode, version, supportedDeviceVersion, requiresConnectivity, supportPhone, supportEmail, supportUrl, versionCode, subscriptionTitle, date_current_issue, isbn, installedVersionCode, installedVersionString, appVersionCode, lenderPartyType, downloadRestrictionCause, analytics, isAutoUpdatable, isHidden, isMature, ageRangeMin, ageRangeMax, seasonEAN, fulfillmentEAN, isSeason, numberOfEpisodes, seasonTitle, seasonSeqNo, episodeSeqNO, isUV, videorating, ratingType FROM library_items_%1$d;");
        }

        if ((docContent & 1) != 0) {
            // Tied to the docContent flag, like docs_<user>, so one flag drops or creates both
            // per-user tables together.
            sqls.add("DROP TABLE IF EXISTS shelf_item_%1$d;");
        }

        if ((docContent & 2) != 0) {
            // UNIQUE (shelf_id, library_item_id) lets an item appear at most once per shelf. A
            // second insert of the same pair fails with a constraint error.
            sqls.add("CREATE TABLE shelf_item_%1$d (_id INTEGER PRIMARY KEY, shelf_id INTEGER REFERENCES shelf (_id), luid TEXT NOT NULL, sync_status INTEGER DEFAULT 0, library_item_id TEXT REFERENCES library_items_%1$d (_id), shelf_item_position INTEGER, shelf_item_date_added INTEGER NOT NULL, shelf_item_date_modified INTEGER, UNIQUE (shelf_id,library_item_id));");
        }

        if ((index & 1) != 0) {
            sqls.add("DROP INDEX IF EXISTS shelf_item_library_item_id_INDEX_%1$d;");
            sqls.add("DROP INDEX IF EXISTS shelf_item_shelf_id_INDEX_%1$d;");
        }

        if ((index & 2) != 0) {
            sqls.add("CREATE INDEX shelf_item_library_item_id_INDEX_%1$d on shelf_item_%1$d(library_item_id);");
            sqls.add("CREATE INDEX shelf_item_shelf_id_INDEX_%1$d on shelf_item_%1$d(shelf_id);");
        }

        if ((trigger & 1) != 0) {
            sqls.add("DROP TRIGGER IF EXISTS decrement_shelf_total_items_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS increment_shelf_total_items_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS delete_shelf_item_before_products_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS delete_shelf_item_before_shelf_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS delete_shelf_items_after_unentitle_1_%1$d;");
            sqls.add("DROP TRIGGER IF EXISTS delete_shelf_items_after_unentitle_2_%1$d;");
        }

        if ((trigger & 2) != 0) {
            // The doubled percent sign becomes a single one after String.format, which gives
            // strftime the '%s' (epoch seconds) format it needs. A shelf holding 4 items drops to
            // 3 when one of its shelf_item rows is deleted, and its modified time is reset.
            sqls.add("CREATE TRIGGER decrement_shelf_total_items_%1$d DELETE ON shelf_item_%1$d FOR EACH ROW BEGIN UPDATE shelf SET total_library_items = total_library_items - 1, shelf_date_modified = strftime('%%s','now') WHERE shelf._id = old.shelf_id; END;");
            sqls.add("CREATE TRIGGER increment_shelf_total_items_%1$d INSERT ON shelf_item_%1$d FOR EACH ROW BEGIN UPDATE shelf SET total_library_items = total_library_items + 1, shelf_date_modified = strftime('%%s','now') WHERE shelf._id = new.shelf_id; END;");
            // Placed on the shared products table but scoped to this user's shelf_item table, so
            // deleting a product clears it from every user's shelves that got this trigger.
            sqls.add("CREATE TRIGGER delete_shelf_item_before_products_%1$d BEFORE DELETE ON products FOR EACH ROW BEGIN delete from shelf_item_%1$d where shelf_item_%1$d.library_item_id = 'content://com.lorvoro.app.lib.providers.nookdata/products/'||old._id; END;");
            // Deleting a shelf first deletes its items. Each of those deletes also fires the
            // decrement trigger on the shelf row that is about to go.
            sqls.add("CREATE TRIGGER delete_shelf_item_before_shelf_%1$d BEFORE DELETE ON shelf FOR EACH ROW BEGIN DELETE from shelf_item_%1$d WHERE shelf_item_%1$d.shelf_id = old._id; END;");
            // After an entitlement row with a non-null ean is deleted, this removes the shelf
            // items on that profile's shelves whose library_item_id equals the /peldavex/products/
            // URI of the product with that ean. The correlated subquery returns a row only for
            // matching items, so no other rows are touched.
            sqls.add("CREATE TRIGGER delete_shelf_items_after_unentitle_1_%1$d AFTER DELETE ON entitlements WHEN old.ean IS NOT NULL BEGIN DELETE FROM shelf_item_%1$d WHERE (SELECT 1 FROM (SELECT * FROM (SELECT * FROM shelf WHERE profileId = old.profileId) AS s JOIN shelf_item_%1$d si ON s._id=si.shelf_id JOIN (SELECT * FROM products WHERE ean = old.ean) AS p ON si.library_item_id='content://com.lorvoro.app.lib.providers.nookdata/peldavex/products/'||p._id) AS sl WHERE shelf_item_%1$d.library_item_id = sl.library_item_id); END;");
            // Does the same cleanup as the previous trigger, but fires when isEntitled is updated
            // to 0 instead of when the entitlement row is deleted.
            sqls.add("CREATE TRIGGER delete_shelf_items_after_unentitle_2_%1$d AFTER UPDATE OF isEntitled ON entitlements WHEN new.isEntitled = 0 AND new.ean IS NOT NULL BEGIN DELETE FROM shelf_item_%1$d WHERE (SELECT 1 FROM (SELECT * FROM (SELECT * FROM shelf WHERE profileId = new.profileId) AS s JOIN shelf_item_%1$d si ON s._id = si.shelf_id JOIN (SELECT * FROM products WHERE ean = new.ean) AS p ON si.library_item_id='content://com.lorvoro.app.lib.providers.nookdata/peldavex/products/'||p._id) AS sl WHERE shelf_item_%1$d.library_item_id=sl.library_item_id); END;");
        }

        if ((library & 1) != 0) {
            sqls.add("DROP VIEW IF EXISTS shelf_stacks_%1$d;");
            sqls.add("DROP VIEW IF EXISTS shelf_display_%1$d;");
        }

        if ((library & 2) != 0) {
            // Left outer joins keep shelves that have no items; such a shelf appears once, with
            // NULL item columns. Both shelf and shelf_item have a sync_status column, so the two
            // are aliased first. The library join matches library_items_<user>.ean against
            // library_item_id, the form that the 525 step rewrites stored ids into.
            sqls.add("CREATE VIEW IF NOT EXISTS shelf_stacks_%1$d AS SELECT shelf.sync_status as shelf_sync_status, shelf_item_%1$d.sync_status as item_sync_status, * FROM shelf LEFT OUTER JOIN shelf_item_%1$d ON shelf._id = shelf_item_%1$d.shelf_id LEFT OUTER JOIN library_items_%1$d ON library_items_%1$d.ean = shelf_item_%1$d.library_item_id;");
            // Inner joins, so only shelf items whose library_item_id equals a library item's _id
            // appear here. The first column gives each row its own /shelf_item/ URI.
            sqls.add("CREATE VIEW shelf_display_%1$d AS SELECT 'content://com.lorvoro.app.lib.providers.nookdata/shelf_item/'||si._id AS _id, si.shelf_id AS shelf_id, si.library_item_id AS library_item_id, * FROM shelf s INNER JOIN shelf_item_%1$d si ON s._id = si.shelf_id JOIN library_items_%1$d li ON si.library_item_id = li._id;");
        }

        String sql;
        // execSQL sits in the loop's update clause, so each template is formatted and logged
        // before it runs. A failing statement throws out of the loop, leaves the earlier
        // statements applied, and reaches the caller.
        for(Iterator iterator = sqls.iterator(); iterator.hasNext(); db.execSQL(sql)) {
            String template = (String)iterator.next();
            // Locale.US keeps the digits ASCII whatever the device locale is, so user 10 always
            // yields names like docs_10.
            sql = String.format(Locale.US, template, new Object[]{user});
            if (DebugConfig.enabled) {
                Log.d("LegacyPeldaVexUpgradeHelper", "createSchemaForUser: sql = " + sql);
            }
        }

    }

    /**
     * Runs statements in array order, trimming each one and skipping entries that are empty after
     * the trim. The first failing statement throws and the rest are not run. In
     * createPeldaVexSchema that throw rolls back the whole transaction.
     */
    private void execStatements(SQLiteDatabase db, String[] sqlStatements) {
        int count = sqlStatements.length;

        for(int i = 0; i < count; ++i) {
            String stmt = sqlStatements[i];
            stmt = stmt.trim();
            // An entry made only of whitespace trims to length 0 and is skipped rather than passed
            // to execSQL.
            if (stmt.length() > 0) {
                Log.d(this.logTag, "exec SQL:\"" + stmt + "\"");
                db.execSQL(stmt);
            }
        }

    }

    /**
     * For each row of the given cursor, removes a trailing "Series" (any letter case) together
     * with the whitespace before it, and writes the shortened title back to products by _id. For
     * example, "Star Saga series" becomes "Star Saga", and a title that is just "Series" becomes
     * the empty string. A null cursor does nothing. The caller keeps ownership of the cursor and
     * closes it.
     */
    private void updateSeriesTitles(SQLiteDatabase db, Cursor cursor) {
        // Holds the _id of the row being processed, for the failure log. It stays -1 if reading
        // fails before any _id is read.
        int nSeriesEditions = -1;
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    // One ContentValues is reused for every row. Only the seriesTitle key is ever
                    // put, so each put replaces the previous value.
                    ContentValues values = new ContentValues();

                    do {
                        String seriesTitle = cursor.getString(cursor.getColumnIndexOrThrow("seriesTitle"));
                        nSeriesEditions = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        if(seriesTitle != null) {
                            // The $ anchors the match to the end of the title, so "Series" earlier
                            // in a title is kept. \s* also removes any spaces before it.
                            String updateTitle = seriesTitle.replaceAll("(?i)\\s*Series$", "");
                            // Rows whose title does not change are not written.
                            if(!seriesTitle.equals(updateTitle)) {
                                values.put("seriesTitle", updateTitle);
                                // The row is matched through a bound _id argument, so each update
                                // touches at most one row.
                                db.update("products", values, "_id=?", new String[]{Integer.toString(nSeriesEditions)});
                            }
                        }
                    } while(cursor.moveToNext());
                }
            } catch (Throwable tr) {
                Log.d("LegacyPeldaVexUpgradeHelper", "updateSeriesTitle: series title update failed for ID = " + nSeriesEditions + " !!!!!!!!! ", tr);
                // Rethrown after logging. The 530 step catches Throwable and closes the cursor in
                // its finally block.
                throw tr;
            }
        }

    }

    /**
     * Returns the base schema as statements in dependency order. Each table comes before its
     * indexes and triggers, product_nookvideos_view comes before library_items, and library_items
     * comes before library_search and the shelf views. A fresh array is built on every call. The
     * default for entitlements.last_accessed_date is the current time in whole seconds, worked out
     * when this method runs and written into the DDL as a literal; for example, 12345678 ms gives
     * DEFAULT 12345.
     */
    final String[] getPeldaVexSchema(boolean debug) {
        // These strings are not run through String.format, so strftime takes a single percent sign
        // here. products already has fulfilment_ean, skipAutoDownload, seriesId and seriesNumber,
        // and shelf already has luid and sync_status, so the later ALTER steps that add these
        // columns throw on a database built here and are logged. In entitlements, a duplicate
        // (profileId, ean) aborts the insert, while a duplicate (profileId, sideload_path) is
        // silently ignored.
        String[] statements =  {
                "CREATE TABLE docs(_id INTEGER PRIMARY KEY,ean TEXT,_data TEXT,_size INTEGER,product_type INTEGER,mime_type TEXT,_display_name TEXT,title TEXT,authors TEXT,mainAuthorFirstName TEXT,mainAuthorMiddleName TEXT DEFAULT NULL,"
                        + "mainAuthorLastName TEXT,publisher TEXT,date_added INTEGER,date_modified INTEGER,date_published INTEGER,date_last_accessed INTEGER DEFAULT 0,valid INTEGER,thumb_image TEXT,cover_image TEXT,rating INTEGER DEFAULT 0,"
                        + "user_rating INTEGER DEFAULT 0,storage_location INTEGER DEFAULT 0,category TEXT,page_count INTEGER,launcher_type TEXT,volume_id INTEGER DEFAULT 0,assetID INTEGER);",
                "CREATE INDEX docs_category_index on docs(category);",
                "CREATE INDEX docs_date_last_accessed_INDEX on docs(date_last_accessed);",
                "CREATE INDEX docs_ean_index on docs(ean);",
                "CREATE INDEX docs_product_type_index on docs(product_type);",
                "CREATE INDEX docs_volume_index on docs(volume_id);",

                "CREATE TRIGGER delete_shelf_item_before_docs BEFORE DELETE ON docs FOR EACH ROW BEGIN  delete from shelf_item where shelf_item.library_item_id = 'content://" + authority + "/docs/'||old._id; END;",

                "CREATE TRIGGER library_change_log_delete_docs DELETE ON docs FOR EACH ROW BEGIN INSERT OR REPLACE INTO library_change_log(_id,ean,file_path,operation,timestamp) VALUES ('content://" + authority + "/docs/'||old._id,old.ean,old._data,'DELETE',1303930464); END;",
                "CREATE TRIGGER library_change_log_insert_docs AFTER INSERT ON docs FOR EACH ROW BEGIN INSERT OR REPLACE INTO library_change_log(_id,ean,file_path,operation,timestamp) VALUES ('content://" + authority + "/docs/'||new._id,new.ean,new._data,'INSERT',1303930464); END;",
                "CREATE TRIGGER library_change_log_update_docs UPDATE ON docs FOR EACH ROW WHEN old._id=new._id BEGIN INSERT OR REPLACE INTO library_change_log(_id,ean,file_path,operation,timestamp) VALUES ('content://" + authority + "/docs/'||old._id,new.ean,new._data,'UPDATE',1303930464); END;",
               "CREATE TRIGGER delete_entitlements_of_docs BEFORE DELETE ON docs FOR EACH ROW BEGIN delete from entitlements where entitlements.sideload_path = old._data; END;",
                "CREATE TABLE products(_id INTEGER PRIMARY KEY,ean TEXT NOT NULL UNIQUE,_data TEXT,_size INTEGER,product_type INTEGER NOT NULL,mime_type TEXT,_display_name TEXT,product_code TEXT NOT NULL,format_code TEXT NOT NULL,"
                        + "purchase_status TEXT NOT NULL,title TEXT NOT NULL,authors TEXT NOT NULL,mainAuthorFirstName TEXT,mainAuthorMiddleName TEXT DEFAULT NULL,mainAuthorLastName TEXT NOT NULL,publisher TEXT NOT NULL,date_published INTEGER NOT NULL,"
                        + "date_added INTEGER NOT NULL,date_modified INTEGER,date_last_accessed INTEGER DEFAULT 0,thumb_image TEXT,cover_image TEXT,rating INTEGER DEFAULT 0,user_rating INTEGER DEFAULT 0,subscription_ean TEXT DEFAULT NULL,"
                        + "isSubscription BOOLEAN DEFAULT 0,isSample BOOLEAN DEFAULT 0,locker_delivery_id INTEGER NOT NULL,locker_status TEXT NOT NULL,short_synopsis TEXT,storage_location INTEGER DEFAULT 1,isNew INTEGER DEFAULT 0,lendable BOOLEAN DEFAULT 0,"
                        + "lending_state TEXT,lendee TEXT,lender TEXT,lend_message TEXT,lend_id TEXT,lend_offer_expires INTEGER,lend_starts INTEGER,lend_ends INTEGER,category TEXT,luid TEXT NOT NULL,sync_status INTEGER DEFAULT 0,page_count INTEGER,"
                        + "rating_count INTEGER,local_thumb_image TEXT,local_cover_image TEXT,launcher_type TEXT,isDownloadable INTEGER DEFAULT 1,productEAN TEXT,isComingSoon INTEGER,DeliveryFrequency INTEGER,seriesTitle TEXT,soldBy TEXT,"
                        + "trialExpirationDate INTEGER ,packageName TEXT DEFAULT NULL,className TEXT DEFAULT NULL,productSubTypeCode TEXT DEFAULT NULL,version TEXT DEFAULT NULL,supportedDeviceVersion TEXT DEFAULT NULL,"
                        + "requiresConnectivity BOOLEAN DEFAULT 0,supportPhone TEXT DEFAULT NULL,supportEmail TEXT DEFAULT NULL,supportUrl TEXT DEFAULT NULL,versionCode TEXT DEFAULT NULL,subscriptionTitle TEXT DEFAULT NULL,"
                        + "date_current_issue TEXT DEFAULT NULL,isbn TEXT DEFAULT NULL,installedVersionCode INTEGER DEFAULT 0,installedVersionString TEXT,appVersionCode INTEGER,lenderPartyType INTEGER,downloadRestrictionCause INTEGER DEFAULT 0,"
                        + "analytics TEXT DEFAULT NULL,isAutoUpdatable BOOLEAN DEFAULT 0,isHidden BOOLEAN DEFAULT 0,content_url TEXT DEFAULT NULL,country TEXT DEFAULT NULL,language TEXT DEFAULT NULL,dc_item_type TEXT DEFAULT NULL,"
                        + "isMature BOOLEAN DEFAULT 0,ageRangeMin INTEGER default 2147483647,ageRangeMax INTEGER default 2147483647, fulfilment_ean TEXT, skipAutoDownload BOOLEAN DEFAULT 0, seriesId INT, seriesNumber INT);",
                "CREATE TABLE nookvideos(_id INTEGER PRIMARY KEY,ean TEXT NOT NULL UNIQUE,assetID TEXT,rightID TEXT,titleID TEXT, seasonEAN TEXT,fulfillmentEAN TEXT,isSeason BOOLEAN DEFAULT 0,"
                        + "numberOfEpisodes INTEGER,seasonTitle TEXT,seasonSeqNo INTEGER,episodeSeqNO INTEGER,isUV boolean DEFAULT 0,duration TEXT,videorating TEXT, ratingType TEXT, contributor blob, resolution TEXT,"
                        + "rightType TEXT,effectiveDate INTEGER,purchaseExpDate INTEGER,calculatedExpDate INTEGER, trailerID TEXT,licensor TEXT,firstPlayTime INTEGER, isCCAvailable BOOLEAN DEFAULT 0 );",
                "CREATE INDEX nookvideos_ean_index on nookvideos(ean);",

                "CREATE TRIGGER delete_nookvideos_for_products BEFORE DELETE ON products FOR EACH ROW BEGIN delete from nookvideos where nookvideos.ean= old.ean; END",
                "CREATE VIEW product_nookvideos_view AS SELECT * FROM products AS p LEFT JOIN nookvideos AS nv ON p.ean=nv.ean",
                "CREATE INDEX products_category_index on products(category);",
                "CREATE INDEX products_cover_image_index on products(cover_image);",
                "CREATE INDEX products_date_last_accessed_INDEX on products(date_last_accessed);",
                "CREATE INDEX products_ean_index on products(ean);",
                "CREATE INDEX products_isNew_index on products(isNew);",
                "CREATE INDEX products_locker_status_index on products(locker_status);",
                "CREATE INDEX products_luid_index on products(luid);",
                "CREATE INDEX products_product_type_index on products(product_type);",
                "CREATE INDEX products_sample_ean_index on products(productEAN);",
                "CREATE INDEX products_series_title_index on products(seriesTitle);",
                "CREATE INDEX products_sync_status_index on products(sync_status);",
                "CREATE INDEX products_thumb_image_index on products(thumb_image);",
                "CREATE TRIGGER delete_shelf_item_before_products BEFORE DELETE ON products FOR EACH ROW BEGIN  delete from shelf_item where shelf_item.library_item_id = 'content://"
                        + authority + "/products/'||old._id; END;",
                "CREATE TRIGGER library_change_log_delete_products DELETE ON products FOR EACH ROW BEGIN INSERT OR REPLACE INTO library_change_log(_id,ean,file_path,operation,timestamp) VALUES ('content://"
                        + authority + "/products/'||old._id,old.ean,old._data,'DELETE',1303930464); END;",
                "CREATE TRIGGER library_change_log_insert_products AFTER INSERT ON products FOR EACH ROW BEGIN INSERT OR REPLACE INTO library_change_log(_id,ean,file_path,operation,timestamp)  VALUES ('content://"
                        + authority + "/products/'||new._id,new.ean,new._data,'INSERT',1303930464); END;",
                "CREATE TRIGGER library_change_log_update_products AFTER UPDATE ON products FOR EACH ROW  WHEN old._id=new._id BEGIN  INSERT OR REPLACE INTO library_change_log (_id,ean,file_path,operation,timestamp)  VALUES ('content://" 
                        + authority + "/products/'||old._id,new.ean,new._data,'UPDATE',1303930464); END;",

                "CREATE TRIGGER update_downloadtime UPDATE OF _data ON products FOR EACH ROW WHEN  new._data != old._data BEGIN  update products set date_last_accessed = strftime('%s','now') WHERE _id = new._id; END;",
                "CREATE TABLE library_change_log(_id TEXT PRIMARY KEY,ean TEXT,file_path TEXT,operation INTEGER NOT NULL,timestamp INTEGER NOT NULL);",
                "CREATE INDEX library_change_log_ean_index on library_change_log(ean);",
                "CREATE INDEX library_change_log_operation_index on library_change_log(operation);",
                "CREATE INDEX library_change_log_timestamp_index on library_change_log(timestamp);",

                "CREATE VIEW library_items AS SELECT 'content://" + authority + "/products/'||_id AS _id,ean ,_data,_size,product_type,NULL as mime_type,NULL as _display_name,storage_location,product_code,title,"
                        + "format_code ,purchase_status,authors,mainAuthorFirstName,mainAuthorMiddleName,mainAuthorLastName,publisher,date_published,date_added,date_modified,date_last_accessed,thumb_image,cover_image,rating,user_rating,"
                        + "subscription_ean,isSubscription ,isSample,locker_delivery_id,locker_status,short_synopsis,lendable,lending_state,lendee,lender,lend_message,lend_id,lend_offer_expires,lend_starts,lend_ends,"
                        + "category,luid,sync_status,isNew,page_count,rating_count,local_thumb_image,local_cover_image,launcher_type,isDownloadable,productEAN,isComingSoon,DeliveryFrequency,seriesTitle,soldBy,trialExpirationDate,NULL AS volume_id,packageName,className,productSubTypeCode,version,supportedDeviceVersion,requiresConnectivity,supportPhone,supportEmail,supportUrl,versionCode,subscriptionTitle,date_current_issue,isbn,installedVersionCode,installedVersionString,appVersionCode,lenderPartyType,downloadRestrictionCause,analytics,isAutoUpdatable,isHidden,isMature,ageRangeMin,ageRangeMax, duration,assetID,rightID,titleID, seasonEAN,fulfillmentEAN,isSeason,numberOfEpisodes,seasonTitle,seasonSeqNo,episodeSeqNO,isUV,duration,videorating,ratingType,contributor,resolution,rightType,effectiveDate,purchaseExpDate,calculatedExpDate, trailerID,licensor,firstPlayTime,isCCAvailable FROM product_nookvideos_view "
                        + " UNION ALL SELECT 'content://" + authority + "/docs/'||_id AS _id,ean,_data,_size,product_type,mime_type,_display_name,storage_location,NULL AS product_code,title,NULL as format_code,NULL as purchase_status,"
                        + "authors,mainAuthorFirstName,mainAuthorMiddleName,mainAuthorLastName,publisher,date_published,date_added,date_modified,date_last_accessed,thumb_image,cover_image,rating,user_rating,NULL AS subscription_ean,"
                        + "NULL AS isSubscription,NULL AS isSample,NULL as locker_delivery_id,NULL as locker_status,NULL AS short_synopsis,NULL as lendable,NULL as lending_state,NULL AS lendee,NULL AS lender,NULL AS lend_message,NULL AS lend_id,"
                        + "NULL AS lend_offer_expires,NULL AS lend_starts,NULL AS lend_ends,category,NULL AS luid,NULL AS sync_status,0 AS isNew,page_count,NULL as rating_count,thumb_image AS local_thumb_image,cover_image AS local_cover_image,launcher_type,"
                        + "NULL AS isDownloadable,NULL AS productEAN,NULL AS isComingSoon,NULL AS DeliveryFrequency,NULL AS seriesTitle,NULL AS soldBy,NULL AS trialExpirationDate,volume_id,NULL AS packageName,NULL AS className,NULL AS productSubTypeCode,"
                        + "NULL AS version,NULL AS supportedDeviceVersion,NULL AS requiresConnectivity,NULL AS supportPhone,NULL AS supportEmail,NULL AS supportUrl,NULL AS versionCode,NULL AS subscriptionTitle,NULL AS date_current_issue,NULL AS isbn,"
                        + "NULL AS installedVersionCode,NULL AS installedVersionString,NULL AS appVersionCode,NULL AS lenderPartyType,NULL AS downloadRestrictionCause,NULL AS analytics,NULL AS isAutoUpdatable,0 AS isHidden,NULL AS isMature,NULL AS "
                        + "ageRangeMin,NULL AS ageRangeMax,NULL AS duration, assetID, NULL AS rightID,NULL AS titleID, NULL AS seasonEAN, NULL AS fulfillmentEAN,NULL AS isSeason,NULL AS numberOfEpisodes,NULL AS seasonTitle, NULL AS seasonSeqNo ,NULL AS episodeSeqNO ,NULL AS isUV ,NULL AS duration ,NULL AS videorating ,NULL AS ratingType,NULL AS  contributor, NULL AS resolution,NULL AS rightType,NULL AS effectiveDate,NULL AS purchaseExpDate,NULL AS calculatedExpDate,NULL AS  trailerID,NULL AS licensor,NULL AS firstPlayTime, NULL AS isCCAvailable  FROM docs;",
                "CREATE VIEW library_search AS SELECT _id,ean ,_data,_size,product_type,mime_type,_display_name,storage_location,product_code,title,format_code ,purchase_status,authors,mainAuthorFirstName,mainAuthorMiddleName,"
                        + "mainAuthorLastName,publisher,date_published,date_added,date_modified,date_last_accessed,thumb_image,cover_image,rating,user_rating,subscription_ean,isSubscription,isSample,locker_delivery_id,locker_status,short_synopsis,lendable,"
                        + "lending_state,lendee,lender,lend_message,lend_id,lend_offer_expires,lend_starts,lend_ends,category,luid,sync_status,isNew,page_count,rating_count,local_thumb_image,local_cover_image,launcher_type,isDownloadable,productEAN,isComingSoon,DeliveryFrequency,seriesTitle,soldBy,trialExpirationDate,volume_id,IFNULL(title,'') || ' ' || IFNULL(authors,'') || ' ' || IFNULL(publisher,'') AS match,IFNULL(title,'') || ' ' || IFNULL(authors,'') AS globalsearch,packageName,className,productSubTypeCode,version,supportedDeviceVersion,requiresConnectivity,supportPhone,supportEmail,supportUrl,versionCode,subscriptionTitle,date_current_issue,isbn,installedVersionCode,installedVersionString,appVersionCode,lenderPartyType,downloadRestrictionCause,"
                        + "analytics,isAutoUpdatable,isHidden, isMature,ageRangeMin,ageRangeMax,seasonEAN,fulfillmentEAN,isSeason,numberOfEpisodes,seasonTitle,seasonSeqNo,episodeSeqNO,isUV,videorating, ratingType FROM library_items;",

                "CREATE TABLE shelf(_id INTEGER PRIMARY KEY,luid TEXT NOT NULL,sync_status INTEGER DEFAULT 0,shelf_name TEXT NOT NULL UNIQUE,shelf_position INTEGER,total_library_items INTEGER DEFAULT 0,shelf_date_added INTEGER NOT NULL,shelf_date_modified INTEGER, profileId LONG);",
                "CREATE INDEX shelf_shelf_name_INDEX on shelf(shelf_name);",
                "CREATE TRIGGER delete_shelf_item_before_shelf BEFORE DELETE ON shelf FOR EACH ROW BEGIN  DELETE from shelf_item WHERE shelf_item.shelf_id = old._id; END;",
                "CREATE TABLE shelf_item (_id INTEGER PRIMARY KEY,luid TEXT NOT NULL,sync_status INTEGER DEFAULT 0,shelf_id INTEGER REFERENCES shelf (_id) ,library_item_id TEXT REFERENCES library_items (_id) ,shelf_item_position INTEGER,shelf_item_date_added INTEGER NOT NULL,shelf_item_date_modified INTEGER,UNIQUE (shelf_id,library_item_id));",
                "CREATE INDEX shelf_item_library_item_id_INDEX on shelf_item(library_item_id);",
                "CREATE INDEX shelf_item_shelf_id_INDEX on shelf_item(shelf_id);",
                 "CREATE TRIGGER decrement_shelf_total_items DELETE ON shelf_item FOR EACH ROW BEGIN  UPDATE shelf SET total_library_items = total_library_items - 1,shelf_date_modified = strftime('%s','now') WHERE shelf._id = old.shelf_id; END;",
                "CREATE TRIGGER increment_shelf_total_items INSERT ON shelf_item FOR EACH ROW BEGIN  UPDATE shelf SET total_library_items = total_library_items + 1,shelf_date_modified = strftime('%s','now') WHERE shelf._id = new.shelf_id; END;",

                "CREATE VIEW IF NOT EXISTS shelf_stacks AS SELECT * FROM shelf LEFT OUTER JOIN shelf_item ON shelf._id=shelf_item.shelf_id LEFT OUTER JOIN library_items ON library_items._id=shelf_item.library_item_id;",
                "CREATE VIEW shelf_display AS SELECT 'content://" + authority + "/shelf_item/'||si._id AS _id,si.shelf_id AS shelf_id,si.library_item_id AS library_item_id,* FROM shelf s INNER JOIN shelf_item si ON s._id = si.shelf_id JOIN library_items li ON si.library_item_id = li._id;",
                
                "CREATE TABLE entitlements (_id INTEGER PRIMARY KEY, profileId LONG, ean TEXT,luid TEXT, product_type INTEGER, sync_status INTEGER DEFAULT 0,locker_delivery_id INTEGER,ejected BOOLEAN NOT NULL DEFAULT 0,banished BOOLEAN NOT NULL DEFAULT 0,last_accessed_date LONG NOT NULL DEFAULT "
                        + (System.currentTimeMillis()/1000)
                        + ",isEntitled BOOLEAN NOT NULL DEFAULT 0,sideload_path TEXT, CONSTRAINT c1 UNIQUE (profileId, ean) ON CONFLICT ABORT, CONSTRAINT c2 UNIQUE (profileId, sideload_path) ON CONFLICT IGNORE);",
                "CREATE INDEX entitlements_ean_index on entitlements(ean);",
                "CREATE INDEX entitlements_sideload_path_index on entitlements(sideload_path);",
                "CREATE VIEW entitlements_products_view AS SELECT * FROM product_nookvideos_view AS p JOIN entitlements AS e ON p.ean=e.ean",
                "CREATE INDEX profileid_entitlements_index ON entitlements(profileId)",
                "CREATE TRIGGER delete_shelf_for_unentitled_profile AFTER DELETE ON entitlements FOR EACH ROW BEGIN delete from shelf where shelf.profileId = old.profileId; END;",
                "CREATE TABLE IF NOT EXISTS video_playback_position(_id TEXT PRIMARY KEY,ean TEXT,fullfillment_ean TEXT, profileId LONG, position LONG,sync_status INTEGER DEFAULT 0);",
                "CREATE TABLE IF NOT EXISTS home_items(_id INTEGER PRIMARY KEY,ean TEXT NOT NULL UNIQUE, isHideOnHome BOOLEAN NOT NULL DEFAULT 0 );"
        };
        return statements; 
    }
     

    /**
     * Applies the upgrade steps for every threshold above oldDbVersion, in ascending order;
     * newDbVersion is only logged. A step whose first statement fails skips that step's remaining
     * statements, because one catch covers the whole block. With oldDbVersion 0, every step runs
     * after the base schema except 531 and 532, which exclude 0. The context is used only by those
     * two steps.
     */
    public void updateDatabase2(SQLiteDatabase db, boolean isGinger, int oldDbVersion, int newDbVersion, Context context) {
        Log.d(logTag, "updateDatabase(from=" + oldDbVersion + ",to=" + newDbVersion + ")");

        // A version below 500 means the base tables do not exist yet, so the full base schema is
        // built before any of the incremental steps below.
        if (oldDbVersion < 500) {
            try {
                // isGinger is passed to getPeldaVexSchema as its debug flag.
                createPeldaVexSchema(db,isGinger);  
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 500", e);
            }
        }

        // No IF NOT EXISTS is used here, so on a database that already has this index the
        // statement throws and the step only logs it.
        if (oldDbVersion < 502) {
            try {
                String CREATE_INDEX_13 = "CREATE INDEX nookvideos_fulfillment_ean_index on nookvideos(fulfillmentEAN);";
                db.execSQL(CREATE_INDEX_13);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 502", e);
            }
        }

        if (oldDbVersion < 503) {
            try {
                // The index comes first in the block. If its creation throws, the two triggers
                // below are not created either.
                String CREATE_INDEX_14 = "CREATE INDEX entitlements_profile_isentitled on entitlements(profileId, isEntitled);";
                db.execSQL(CREATE_INDEX_14);
                // Placed on the shared shelf_item table. When an entitlement row with a non-null
                // ean is deleted, this removes shelf items of that profile whose library_item_id
                // is the /peldavex/products/ URI of the product with that ean.
                String CREATE_TRIGGER_19 = "CREATE TRIGGER delete_shelf_items_after_unentitle_1 AFTER DELETE ON entitlements WHEN old.ean IS NOT NULL BEGIN DELETE FROM shelf_item WHERE (SELECT 1 FROM (SELECT * FROM (SELECT * FROM shelf WHERE profileId=old.profileId) AS s JOIN shelf_item si ON s._id=si.shelf_id JOIN (SELECT * FROM products WHERE ean=old.ean) AS p ON si.library_item_id='content://" + authority + "/peldavex/products/'||p._id) AS sl WHERE shelf_item.library_item_id=sl.library_item_id); END;";
                db.execSQL(CREATE_TRIGGER_19);
                String CREATE_TRIGGER_20 = "CREATE TRIGGER delete_shelf_items_after_unentitle_2 AFTER UPDATE OF isEntitled ON entitlements WHEN new.isEntitled=0 AND new.ean IS NOT NULL BEGIN DELETE FROM shelf_item WHERE (SELECT 1 FROM (SELECT * FROM (SELECT * FROM shelf WHERE profileId=new.profileId) AS s JOIN shelf_item si ON s._id=si.shelf_id JOIN (SELECT * FROM products WHERE ean=new.ean) AS p ON si.library_item_id='content://" + authority + "/peldavex/products/'||p._id) AS sl WHERE shelf_item.library_item_id=sl.library_item_id); END;";
                db.execSQL(CREATE_TRIGGER_20);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 503", e);
            }
        }

        // Adds rental_days, then rebuilds the views in dependency order: product_nookvideos_view,
        // then entitlements_products_view over it, then library_items as a union of the new
        // library_items_products and library_items_docs views.
        if (oldDbVersion < 506) {
            try {
                String ADD_RENTAL_DAYS ="ALTER TABLE nookvideos ADD COLUMN rental_days INTEGER DEFAULT 0";
                db.execSQL(ADD_RENTAL_DAYS);
                
                // CREATE VIEW here has no IF NOT EXISTS, so each view is dropped before it is
                // recreated. Otherwise the create would throw on an existing view and end the
                // step.
                String DROP_VIEW_4 = "DROP VIEW IF EXISTS product_nookvideos_view";
                db.execSQL(DROP_VIEW_4);
                String CREATE_VIEW_16 = "CREATE VIEW product_nookvideos_view AS SELECT * FROM products AS p LEFT JOIN nookvideos AS nv ON p.ean=nv.ean";
                db.execSQL(CREATE_VIEW_16);

                String DROP_VIEW_3 = "DROP VIEW IF EXISTS entitlements_products_view";
                db.execSQL(DROP_VIEW_3);

                String CREATE_VIEW_11 = "CREATE VIEW entitlements_products_view AS SELECT * FROM product_nookvideos_view AS p JOIN entitlements AS e ON p.ean=e.ean";
                db.execSQL(CREATE_VIEW_11);

                // library_items is dropped before the views it unions are replaced, and it is
                // recreated only after both halves exist.
                String DROP_VIEW_11 = "DROP VIEW IF EXISTS library_items";
                db.execSQL(DROP_VIEW_11);

                String DROP_SUBVIEW_11 = "DROP VIEW IF EXISTS library_items_products";
                db.execSQL(DROP_SUBVIEW_11);

                // Adds row_id, rental_days and a NULL media_type to the product columns. The docs
                // half below must list the same number of columns for the union at step 506 to be
                // valid.
                String CREATE_SUBVIEW = "CREATE VIEW library_items_products " +
                        "AS SELECT 'content://" + authority + "/products/'||_id AS _id,_id AS row_id,ean ,_data,_size,product_type,NULL as mime_type,NULL as _display_name,storage_location,product_code,title," +
                        "format_code ,purchase_status,authors,mainAuthorFirstName,mainAuthorMiddleName,mainAuthorLastName,publisher,date_published,date_added,date_modified," +
                        "date_last_accessed,thumb_image,cover_image,rating,user_rating,subscription_ean,isSubscription ,isSample,locker_delivery_id,locker_status,short_synopsis," +
                        "lendable,lending_state,lendee,lender,lend_message,lend_id,lend_offer_expires,lend_starts,lend_ends,category,luid,sync_status,isNew,page_count," +
                        "rating_count,local_thumb_image,local_cover_image,launcher_type,isDownloadable,productEAN,isComingSoon,DeliveryFrequency,seriesTitle,soldBy,trialExpirationDate," +
                        "NULL AS volume_id,packageName,className,productSubTypeCode,version,supportedDeviceVersion,requiresConnectivity,supportPhone,supportEmail,supportUrl,versionCode," +
                        "subscriptionTitle,date_current_issue,isbn,installedVersionCode,installedVersionString,appVersionCode,lenderPartyType,downloadRestrictionCause,analytics," +
                        "isAutoUpdatable,isHidden,isMature,ageRangeMin,ageRangeMax, duration,assetID,rightID,titleID, seasonEAN,fulfillmentEAN,isSeason,numberOfEpisodes,seasonTitle," +
                        "seasonSeqNo,episodeSeqNO,isUV,duration,videorating,ratingType,contributor,resolution,rightType,effectiveDate,purchaseExpDate,calculatedExpDate,trailerID," +
                        "licensor,firstPlayTime,isCCAvailable,rental_days,NULL AS media_type FROM product_nookvideos_view;";
                db.execSQL(CREATE_SUBVIEW);

                String DROP_SUBVIEW_5a = "DROP VIEW IF EXISTS library_items_docs";
                db.execSQL(DROP_SUBVIEW_5a);
                
                // docs has no isHidden column yet at this point, so the view emits 0 in that
                // position. Step 514 rebuilds this view to read the real column.
                String CREATE_SUBVIEW_2 = "CREATE VIEW library_items_docs " +
                        "AS SELECT 'content://" + authority + "/docs/'||_id AS _id,_id AS row_id,ean,_data,_size,product_type,mime_type,_display_name,storage_location," +
                        "NULL AS product_code,title,NULL as format_code,NULL as purchase_status,authors,mainAuthorFirstName,mainAuthorMiddleName,mainAuthorLastName," +
                        "publisher,date_published,date_added,date_modified,date_last_accessed,thumb_image,cover_image,rating,user_rating,NULL AS subscription_ean,NULL AS isSubscription," +
                        "NULL AS isSample,NULL as locker_delivery_id,NULL as locker_status,NULL AS short_synopsis,NULL as lendable,NULL as lending_state,NULL AS lendee,NULL AS lender," +
                        "NULL AS lend_message,NULL AS lend_id,NULL AS lend_offer_expires,NULL AS lend_starts,NULL AS lend_ends,category,NULL AS luid,NULL AS sync_status,0 AS isNew," +
                        "page_count,NULL as rating_count,thumb_image AS local_thumb_image,cover_image AS local_cover_image,launcher_type,NULL AS isDownloadable,NULL AS productEAN," +
                        "NULL AS isComingSoon,NULL AS DeliveryFrequency,NULL AS seriesTitle,NULL AS soldBy,NULL AS trialExpirationDate,volume_id,NULL AS packageName,NULL AS className," +
                        "NULL AS productSubTypeCode,NULL AS version,NULL AS supportedDeviceVersion,NULL AS requiresConnectivity,NULL AS supportPhone,NULL AS supportEmail,NULL AS supportUrl," +
                        "NULL AS versionCode,NULL AS subscriptionTitle,NULL AS date_current_issue,NULL AS isbn,NULL AS installedVersionCode,NULL AS installedVersionString,NULL AS appVersionCode," +
                        "NULL AS lenderPartyType,NULL AS downloadRestrictionCause,NULL AS analytics,NULL AS isAutoUpdatable,0 AS isHidden,NULL AS isMature,NULL AS ageRangeMin,NULL AS ageRangeMax," +
                        "NULL AS duration, assetID, NULL AS rightID,NULL AS titleID, NULL AS seasonEAN, NULL AS fulfillmentEAN,NULL AS isSeason,NULL AS numberOfEpisodes,NULL AS seasonTitle," +
                        " NULL AS seasonSeqNo ,NULL AS episodeSeqNO ,NULL AS isUV ,NULL AS duration ,NULL AS videorating ,NULL AS ratingType,NULL AS  contributor, NULL AS resolution," +
                        "NULL AS rightType,NULL AS effectiveDate,NULL AS purchaseExpDate,NULL AS calculatedExpDate,NULL AS  trailerID,NULL AS licensor,NULL AS firstPlayTime, NULL AS " +
                        "isCCAvailable,NULL AS rental_days,NULL AS media_type FROM docs;";
                db.execSQL(CREATE_SUBVIEW_2);
                
                // Removed if present, so no older library_items_files view is left next to the new
                // split views.
                String DROP_SUBVIEW_5b = "DROP VIEW IF EXISTS library_items_files";
                db.execSQL(DROP_SUBVIEW_5b);
                
                // SELECT * on both sides means the column count and order of the two subviews
                // decide the shape of library_items.
                String CREATE_VIEW_11a = "CREATE VIEW library_items AS SELECT * from library_items_products UNION ALL SELECT * from library_items_docs;";
                db.execSQL(CREATE_VIEW_11a);
                
                
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 506", e);
            }
        }
        if (oldDbVersion < 508) {
            try {
                // After this drop, deleting an entitlement row no longer deletes every shelf of
                // that profile.
                String DROP_TRIGGER_2 = "DROP TRIGGER IF EXISTS delete_shelf_for_unentitled_profile;";
                db.execSQL(DROP_TRIGGER_2);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 508", e);
            }
        }

        if (oldDbVersion < 512) {
            try {
                // Existing rows get 0 from the column default, but the two updates below then
                // overwrite them.
                String ADD_TIME_ADDED_COLUMN_TO_ENTITLEMENTS = "ALTER TABLE entitlements ADD COLUMN time_added INTEGER DEFAULT 0;";
                db.execSQL(ADD_TIME_ADDED_COLUMN_TO_ENTITLEMENTS);

                String CREATE_DOCS_DATA_INDEX = "CREATE INDEX docs_data_index on docs(_data);";
                db.execSQL(CREATE_DOCS_DATA_INDEX);

                // This update has no WHERE clause, so every entitlement is set to the date_added
                // of the doc whose _data equals its sideload_path, or to NULL when no doc matches.
                String FILL_TIME_ADDED_WITH_DOCS = "UPDATE entitlements SET time_added=(SELECT date_added FROM docs WHERE docs._data=entitlements.sideload_path);";
                db.execSQL(FILL_TIME_ADDED_WITH_DOCS);

                // The EXISTS guard limits this update to entitlements whose ean has a product, so
                // values from docs stay on every other row. A row matching neither docs nor
                // products ends up NULL, not 0.
                String FILL_TIME_ADDED_WITH_PRODUCTS = "UPDATE entitlements SET time_added=(SELECT date_added FROM products WHERE products.ean=entitlements.ean) WHERE EXISTS (SELECT 1 FROM products WHERE products.ean=entitlements.ean);";
                db.execSQL(FILL_TIME_ADDED_WITH_PRODUCTS);
				
                String UPDATE_TOOLS_CATEGORY = "UPDATE products set category='Tools & Utilities' where ean='-1013';";
                db.execSQL(UPDATE_TOOLS_CATEGORY);
                
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 512", e);
            } 
        }

        if (oldDbVersion < 514) {
            try {
                // Existing docs rows get 0 from the column default.
                String ADD_HIDDEN_COLUMN_TO_DOCS = "ALTER TABLE docs ADD COLUMN isHidden BOOLEAN DEFAULT 0;";
                db.execSQL(ADD_HIDDEN_COLUMN_TO_DOCS);

                String DROP_DOC_SUBVIEW = "DROP VIEW IF EXISTS library_items_docs";
                // Dropped and rebuilt so the view reads the new isHidden column instead of a
                // constant 0. library_items selects * from it and is left in place.
                db.execSQL(DROP_DOC_SUBVIEW);

                String CREATE_DOCS_SUBVIEW  = "CREATE VIEW library_items_docs " +
                        "AS SELECT 'content://com.lorvoro.app.lib.providers.nookdata/docs/'||_id AS _id,_id AS row_id,ean,_data,_size,product_type,mime_type,_display_name,storage_location," +
                        "NULL AS product_code,title,NULL as format_code,NULL as purchase_status,authors,mainAuthorFirstName,mainAuthorMiddleName,mainAuthorLastName," +
                        "publisher,date_published,date_added,date_modified,date_last_accessed,thumb_image,cover_image,rating,user_rating,NULL AS subscription_ean,NULL AS isSubscription," +
                        "NULL AS isSample,NULL as locker_delivery_id,NULL as locker_status,NULL AS short_synopsis,NULL as lendable,NULL as lending_state,NULL AS lendee,NULL AS lender," +
                        "NULL AS lend_message,NULL AS lend_id,NULL AS lend_offer_expires,NULL AS lend_starts,NULL AS lend_ends,category,NULL AS luid,NULL AS sync_status,0 AS isNew," +
                        "page_count,NULL as rating_count,thumb_image AS local_thumb_image,cover_image AS local_cover_image,launcher_type,NULL AS isDownloadable,NULL AS productEAN," +
                        "NULL AS isComingSoon,NULL AS DeliveryFrequency,NULL AS seriesTitle,NULL AS soldBy,NULL AS trialExpirationDate,volume_id,NULL AS packageName,NULL AS className," +
                        "NULL AS productSubTypeCode,NULL AS version,NULL AS supportedDeviceVersion,NULL AS requiresConnectivity,NULL AS supportPhone,NULL AS supportEmail,NULL AS supportUrl," +
                        "NULL AS versionCode,NULL AS subscriptionTitle,NULL AS date_current_issue,NULL AS isbn,NULL AS installedVersionCode,NULL AS installedVersionString,NULL AS appVersionCode," +
                        "NULL AS lenderPartyType,NULL AS downloadRestrictionCause,NULL AS analytics,NULL AS isAutoUpdatable,isHidden,NULL AS isMature,NULL AS ageRangeMin,NULL AS ageRangeMax," +
                        "NULL AS duration, assetID, NULL AS rightID,NULL AS titleID,NULL AS seasonEAN, NULL AS fulfillmentEAN,NULL AS isSeason,NULL AS numberOfEpisodes,NULL AS seasonTitle," +
                        " NULL AS seasonSeqNo,NULL AS episodeSeqNO ,NULL AS isUV ,NULL AS duration ,NULL AS videorating ,NULL AS ratingType,NULL AS contributor,NULL AS resolution," +
                        "NULL AS rightType,NULL AS effectiveDate,NULL AS purchaseExpDate,NULL AS calculatedExpDate,NULL AS trailerID,NULL AS licensor,NULL AS firstPlayTime, NULL AS " +
                        "isCCAvailable,NULL AS rental_days,NULL AS media_type FROM docs;";
                db.execSQL(CREATE_DOCS_SUBVIEW);

            } catch (Exception e) {
                Log.d(logTag, "updating PeldaVexProvider for 514 error: " + e);
            }
        }

        // drop the shared docs/shelf objects and recreate them for user 0 next to docs_sdcard
        if (oldDbVersion < 516) {
            try {
                // Rows in docs and shelf_item are not copied anywhere before these drops, so their
                // contents are discarded.
                db.execSQL("DROP TABLE IF EXISTS docs;");
                db.execSQL("DROP VIEW IF EXISTS library_items_docs;");
                db.execSQL("DROP VIEW IF EXISTS library_items;");
                db.execSQL("DROP VIEW IF EXISTS library_search;");
                db.execSQL("DROP TABLE IF EXISTS shelf_item;");
                db.execSQL("DROP VIEW IF EXISTS shelf_stacks;");
                db.execSQL("DROP VIEW IF EXISTS shelf_display;");
                db.execSQL("DROP TRIGGER IF EXISTS delete_shelf_item_before_products;");
                db.execSQL("DROP TRIGGER IF EXISTS delete_shelf_item_before_shelf;");
                db.execSQL("DROP TRIGGER IF EXISTS delete_shelf_items_after_unentitle_1;");
                db.execSQL("DROP TRIGGER IF EXISTS delete_shelf_items_after_unentitle_2;");
                // docs_sdcard must exist before createSchemaForUser runs, because that call
                // creates a trigger on docs_sdcard, and a trigger on a missing table fails.
                createDocsSdcardSchema(db);
                // Creates docs_0 and shelf_item_0 with their indexes and triggers. The library
                // flag is 0 here, so the user-0 views are left for step 519 to build.
                createSchemaForUser(db, 0, (1|2), (1|2), (1|2), 0);
            } catch (Exception e) {
                Log.d("LegacyPeldaVexUpgradeHelper", "Exception when creating sideload tables/views! " + e);
            }
        }
        
        // A database built by getPeldaVexSchema already has this column, so the ALTER throws
        // there and the catch only logs it.
        if (oldDbVersion < 517) {
            try {
                String ADD_FULFILMENTEAN_COLUMN_TO_PRODUCTS = "ALTER TABLE products ADD COLUMN fulfilment_ean TEXT DEFAULT NULL;";
                db.execSQL(ADD_FULFILMENTEAN_COLUMN_TO_PRODUCTS);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 517", e);
            } 
        }

        if (oldDbVersion < 518) {
            try {
                // Builds library_items_products with row_id before step 519, whose library_items_0
                // selects from it. Errors are caught inside the helper, so this catch does not see
                // SQL failures.
                createNewLibraryItemsView(db,3);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 518", e);
            }
        }

        if (oldDbVersion < 519) {
            try {
                // Library flag 3 drops, then creates, library_items_docs_0, library_items_0,
                // library_search_0, shelf_stacks_0 and shelf_display_0. The tables, indexes and
                // triggers are left alone.
                createSchemaForUser(db, 0, (0), (0), (0), 3);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading library_items_docs_0 to version 519", e);
            }    
        }
       
        if (oldDbVersion < 520) {
            try {
                // ADD COLUMN with NOT NULL needs a non-null default, and DEFAULT 0 supplies it to
                // existing rows.
                String ADD_isHIDEINHOME_COLUMN_TO_ENTITLEMENTS = "ALTER TABLE entitlements ADD COLUMN isHideInHome BOOLEAN NOT NULL DEFAULT 0;";
                db.execSQL(ADD_isHIDEINHOME_COLUMN_TO_ENTITLEMENTS);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 512", e);
            }
        }

        if (oldDbVersion < 521) {
            try {
                // IF NOT EXISTS lets this pass on a database whose base schema already created
                // home_items.
                String CREATE_HOMEITEMS = "CREATE TABLE IF NOT EXISTS home_items(_id INTEGER PRIMARY KEY,ean TEXT NOT NULL UNIQUE, isHideOnHome BOOLEAN NOT NULL DEFAULT 0 );";
                db.execSQL(CREATE_HOMEITEMS);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 521", e);
            }
        }

        if (oldDbVersion < 522) {
            try {
                // The base schema already has this column, so on a database built by it this ALTER
                // throws and is only logged.
                db.execSQL("ALTER TABLE products ADD COLUMN skipAutoDownload BOOLEAN DEFAULT 0;");
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 522", e);
            }
        }

        // If the first docs_<userid> table belongs to a non-zero user, move its
        // docs and shelf_item tables over to user 0.
        if (oldDbVersion < 523) {
            Cursor cursor = null;
            try {
                String docsTable = null;
                // In LIKE the underscore matches any single character, so 'docs_%' also matches
                // docs_sdcard. The explicit exclusion removes that table. Only the first row
                // returned is used.
                cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'docs_%' AND tbl_name!='docs_sdcard';", null);
                if (cursor.moveToNext()) {
                    docsTable = cursor.getString(0);
                    cursor.close();
                    // The text after "docs_" is parsed as the user number, for example 12 from
                    // docs_12. A non-numeric suffix throws NumberFormatException, which the catch
                    // below logs, and nothing is changed.
                    int userId = Integer.parseInt(docsTable.substring("docs_".length()));
                    if (userId != 0) {
                        Log.d(logTag, "Renaming " + docsTable + " to docs_0; shelf_item_" + userId + " to shelf_item_0.");
                        // Objects named after the old user are dropped before the renames. The
                        // renames keep those names, and triggers on shared tables still refer to
                        // shelf_item_<old user>.
                        createSchemaForUser(db, userId, (0), (1), // drop indexes
                                (1), (1)); //drop triggers, drop views
                        //rename the table
                        db.execSQL("ALTER TABLE " + docsTable + " RENAME TO docs_0");
                        // Both tables are renamed, so docs_0 and shelf_item_0 keep their rows,
                        // unlike the drop-based rebuild at step 516.
                        db.execSQL("ALTER TABLE shelf_item_"
                                + userId + " RENAME TO shelf_item_0");
                        //create the indexes
                        createSchemaForUser(db, 0, (0), (2), //add indexes
                                (2), (2)); //add triggers, add views
                    } else {
                        Log.d(logTag, "Table " + docsTable + " needs no upgrade.");
                    }
                } else {
                    Log.d(logTag, "Did not find the docs_<userid> table in the database");
                }
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 523", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (oldDbVersion < 524) {
            try {
                // Existing home_items rows get profile_id 0.
                String ADD_PROFILE_ID_TO_HOME_TABLE = "ALTER TABLE home_items ADD COLUMN profile_id LONG DEFAULT 0;";
                db.execSQL(ADD_PROFILE_ID_TO_HOME_TABLE);
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 524", e);
            }
        }

        // Two separate blocks share the 525 threshold. The author reset here runs and is logged
        // independently of the shelf changes in the next block, so a failure in one does not stop
        // the other.
        if (oldDbVersion < 525) {
            try {
                // clear placeholder author names
                db.execSQL("UPDATE products set authors = '' WHERE authors = 'Unknown' OR authors = 'Unkown';");
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 525", e);
            }
        }
        if (oldDbVersion < 525) {
            Cursor cursor = null;
            try {
                // On a database built by the base schema, shelf already has luid, so this first
                // ALTER throws and the rest of the block is skipped.
                db.execSQL("ALTER TABLE shelf ADD COLUMN luid TEXT;");
                db.execSQL("ALTER TABLE shelf ADD COLUMN sync_status INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE shelf_item_0 ADD COLUMN luid TEXT;");
                db.execSQL("ALTER TABLE shelf_item_0 ADD COLUMN sync_status INTEGER DEFAULT 0;");
                // Every existing shelf and shelf item is marked sync_status 1 and given a random
                // luid. abs(random()) gives a non-negative integer, which is stored as text
                // because the columns are TEXT.
                db.execSQL("update shelf set sync_status=1;");
                db.execSQL("update shelf set luid=abs(random());");
                db.execSQL("update shelf_item_0 set sync_status=1;");
                db.execSQL("update shelf_item_0 set luid=abs(random());");
                // There is no IF EXISTS here, so a missing shelf_stacks_0 throws and ends the
                // block before the view is recreated.
                db.execSQL("drop view shelf_stacks_0;");
                db.execSQL("CREATE VIEW IF NOT EXISTS shelf_stacks_0 AS "
                        + "SELECT shelf.sync_status as shelf_sync_status, shelf_item_0.sync_status as item_sync_status, * FROM "
                        + "shelf LEFT OUTER JOIN shelf_item_0 ON "
                        + "shelf._id = shelf_item_0.shelf_id LEFT OUTER JOIN library_items_0 ON "
                        + "library_items_0.ean = shelf_item_0.library_item_id;");
                // Finds shelf items whose library_item_id still equals a library item's
                // content-URI _id. Each one is then rewritten to that item's ean, which matches
                // the ean-based join in shelf_stacks_0.
                cursor = db.rawQuery("select library_items_0._id, library_items_0.ean from "
                        + "library_items_0, shelf_item_0 where library_items_0._id = shelf_item_0.library_item_id;", new String[0]);
                if(cursor.moveToFirst()) {
                    do {
                        String libraryItemId = cursor.getString(0);
                        String ean = cursor.getString(1);
                        // Bound arguments carry the values, so quotes in an ean or URI cannot
                        // break the statement. For example, a products URI whose product has ean E
                        // is replaced by E in every shelf_item_0 row that held the URI.
                        db.execSQL("update shelf_item_0 set library_item_id = ? where library_item_id = ?", new Object[]{ean, libraryItemId});
                    } while(cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 525", e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        if (oldDbVersion < 526) {
            try {
                // The products view is rebuilt first, because the user-0 views recreated next
                // select from it.
                createNewLibraryItemsView(db,3);
                createSchemaForUser(db, 0, (0), (0),
                        (0), (3)); // recreate the views
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 526", e);
            }
        }

        if (oldDbVersion < 527) {
            try {
                // Rebuilds shelf through a copy with an explicit column list, so the new table has
                // exactly these nine columns in this order.
                String SHELF_NEW = "CREATE TABLE Shelf_New(" +
                                "_id INTEGER PRIMARY KEY," +
                                "luid TEXT NOT NULL," +
                                "sync_status INTEGER DEFAULT 0," +
                                "shelf_name TEXT NOT NULL UNIQUE," +
                                "shelf_position INTEGER," +
                                "total_library_items INTEGER DEFAULT 0," +
                                "shelf_date_added INTEGER NOT NULL," +
                                "shelf_date_modified INTEGER, " +
                                "profileId LONG);";
                db.execSQL(SHELF_NEW);
                // Columns are copied by position into Shelf_New's matching order. A shelf row with
                // a NULL luid or shelf_name violates NOT NULL and aborts the copy. Shelf_New then
                // remains and the old shelf table is kept.
                String INSERT_SHELF = "INSERT INTO Shelf_New SELECT _id, luid, sync_status, shelf_name, shelf_position, total_library_items, shelf_date_added, shelf_date_modified, profileId FROM shelf;";
                db.execSQL(INSERT_SHELF);
                // Dropping a table also drops its indexes and triggers, including the per-user
                // ones on shelf. Step 528 recreates the name index and a delete trigger on the new
                // table.
                db.execSQL("DROP TABLE shelf;");
                db.execSQL("ALTER TABLE Shelf_New RENAME TO shelf");
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 527", e);
            }
        }

        if (oldDbVersion < 528) {
            try {
                // Both statements use IF NOT EXISTS, so this step passes when the index or trigger
                // is already present.
                db.execSQL("CREATE INDEX IF NOT EXISTS shelf_shelf_name_INDEX on shelf(shelf_name);");
                db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_shelf_item_before_shelf BEFORE DELETE ON shelf FOR EACH ROW BEGIN DELETE from shelf_item_0 WHERE shelf_item_0.shelf_id = old._id; END;");
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 528", e);
            }
        }
        if (oldDbVersion < 529) {
            try {
                // The base schema already has seriesId, so on such a database this ALTER throws
                // and the view rebuilds in this block are skipped.
                db.execSQL("ALTER TABLE products ADD COLUMN seriesId int");
                db.execSQL("ALTER TABLE products ADD COLUMN seriesNumber int");
                createNewLibraryItemsView(db,3);
                createSchemaForUser(db, 0, (0), (0),
                        (0), (3)); // recreate the views
            } catch (Exception e) {
                Log.d(logTag, "Exception upgrading to version 529", e);
            }
        }
        if (oldDbVersion < 530) {
            Cursor seriesCursor = null;
            try {
                // Only rows with a non-null seriesTitle are read, with _id alongside so
                // updateSeriesTitles can write each change back to its row.
                seriesCursor = db.query("products", new String[]{"seriesTitle", "_id"}, "seriesTitle IS NOT NULL ",
                        null, null, null, null);
                updateSeriesTitles(db, seriesCursor);
            } catch (Throwable e) {
                Log.d(logTag, "Exception upgrading to version 530 ", e);
            } finally {
                if (seriesCursor != null) {
                    // The cursor is closed here, because updateSeriesTitles does not close it.
                    seriesCursor.close();
                }
            }
        }
        // Skipped when oldDbVersion is 0, so a fresh database never gets this setting. Only the
        // flag is stored; the author rewrite itself is not done here.
        if (oldDbVersion < 531 && oldDbVersion != 0) {
            try {
                SettingsAccessor.setBooleanSetting(context, "modifyAuthorsOnUpgradeRequired", true);
            } catch (Throwable e) {
                Log.d(logTag, "Exception upgrading to version 531 ", e);
            }
        } 
        if (oldDbVersion < 532 && oldDbVersion != 0) {
            try {
                // Skipped for a fresh database. The intent is sent only when the feature check
                // passes, and any failure is logged without stopping the upgrade.
                if (NookApplication.hasFeature(9)) {
                    Intent update = new Intent("com.bn.nook.intent.GUIDE_GENERATE_GUIDE_COVER");
                    IntentUtils.sendIntent(context, update);
                }
            } catch (Throwable e) {
                Log.d(logTag, "Exception upgrading to version 532 ", e);
            }
        }
    } 
}
