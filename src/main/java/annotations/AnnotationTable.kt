/*
 * Stores reading annotations (highlights, notes, page locations) in an "annotations" SQLite table
 * and serves content-provider insert, query, update, delete and bulk insert for it. Request URIs
 * are registered under two codes, one for the collection and one for a single row, and the last
 * path segment is then turned into a sync code that selects the matching SyncedDatabaseUtils
 * behaviour. Successful writes notify observers only for the client and sync-in codes. The nested
 * migration copies every row from a client URI into a local database built with the same schema.
 */
package annotations

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.util.Log
import app.cache.cursor.Migration
import app.provider.contract.AnnotationsContract
import com.bn.nook.cloud.provider.DbSchemaBuilder
import com.bn.nook.cloud.provider.DbSchemaBuilder.ColumnType
import entitlement.SyncedDatabaseUtils

class AnnotationTable(private val collectionCode: Int, private val itemCode: Int) {
    companion object {
        // Maps the URI's last path segment to the sync code used by SyncedDatabaseUtils
        private fun matchCode(uri: Uri): Int {
            // A null or unlisted segment falls to 0, so both "annotations" and an item path such
            // as "annotations/5" (last segment "5") give the plain code 0.
            val path = uri.lastPathSegment
            return when (path) {
                "client" -> 1
                "syncin" -> 2
                "syncack" -> 3
                "syncoutadds" -> 4
                "syncoutupdates" -> 5
                "syncoutdeletes" -> 6
                "duplicaterowswithsameid" -> 100
                else -> 0
            }
        }

        fun createSchema(builder: DbSchemaBuilder) {
            // This is the single schema definition shared by the provider and by
            // AnnotationMigration.defineSchema, so a column added here must also be copied in
            // toContentValues to survive migration.
            val t = builder.createTable("annotations")
            t.addColumn("_id", ColumnType.INTEGER).setPrimaryKey().setAutoIncrement()
            t.addColumn("ean", ColumnType.TEXT)
            t.addColumn("luid", ColumnType.TEXT)
            t.addColumn("lastupdated", ColumnType.LONG)
            t.addColumn("created", ColumnType.LONG)
            t.addColumn("bookdna", ColumnType.INTEGER)
            t.addColumn("startlocation", ColumnType.TEXT)
            t.addColumn("enlocation", ColumnType.TEXT)
            t.addColumn("note", ColumnType.TEXT)
            t.addColumn("highlighttext", ColumnType.TEXT)
            t.addColumn("pagenumber", ColumnType.TEXT)
            t.addColumn("timestamp", ColumnType.TEXT)
            t.addColumn("hasNote", ColumnType.INTEGER)
            t.addColumn("ishighlighted", ColumnType.TEXT)
            t.addColumn("color", ColumnType.TEXT)
            t.addColumn("sync_status", ColumnType.INTEGER)
            // fileVersion, lastValidatedVersion and profileId default to 0 when an insert leaves
            // them out.
            t.addColumn("fileVersion", ColumnType.INTEGER).setDefaultLong(0L)
            t.addColumn("deviceModel", ColumnType.TEXT)
            t.addColumn("lastValidatedVersion", ColumnType.INTEGER).setDefaultLong(0L)
            t.addColumn("profileId", ColumnType.LONG).setDefaultLong(0L)
        }

        fun getMigration(): AnnotationMigration {
            return AnnotationTable.migration
        }

        private val migration: AnnotationTable.AnnotationMigration = AnnotationTable.AnnotationMigration()
    }

    /**
     * type is only passed through to applySyncStatus for each row, so it must be set before the
     * rows reach the table insert; no change notification is sent.
     */
    fun bulkInsert(type: Int, dbSchemaBuilder: DbSchemaBuilder, db: SQLiteDatabase, valuesArray: Array<ContentValues>): Boolean {
        for (v in valuesArray) {
            SyncedDatabaseUtils.applySyncStatus(type, v)
        }

        val ret = dbSchemaBuilder.getTable("annotations").bulkInsert(db, valuesArray)
        Log.i("TableAnnotations", "(ANNOTATIONS) BULK INSERT ret: $ret")
        return ret
    }

    fun delete(context: Context, uri: Uri, db: SQLiteDatabase, where: String, selectionArgs: Array<String?>?): Int {
        val syncCode = matchCode(uri)
        var applySync = true
        var ret: Int
        // Duplicate-row cleanup deletes directly, without sync handling or change notification
        if (100 == syncCode) {
            applySync = false
            ret = db.delete("annotations", where, selectionArgs)
        } else {
            ret = SyncedDatabaseUtils.deleteSynced(syncCode, db, "annotations", where, selectionArgs)
        }

        // A zero count sends nothing, and notifyUri then drops every sync code except 0, 1 and 2.
        if (applySync && ret > 0) {
            notifyUri(context, syncCode, uri)
        }

        return ret
    }

    /**
     * Returns the same single-item type for every URI, collection paths included.
     */
    fun getType(uri: Uri): String {
        return "vnd.android.cursor.item/vnd.nook.books"
    }

    fun insert(context: Context, uri: Uri, db: SQLiteDatabase, values: ContentValues): Uri? {
        // The caller's ContentValues are copied before being handed to insertSynced.
        var v = ContentValues(values)
        val syncCode = matchCode(uri)
        val ret = SyncedDatabaseUtils.insertSynced(syncCode, db, "annotations", v)
        // A negative row id from insertSynced means the insert failed, and no notification is
        // sent.
        if (ret < 0) {
            return null
        }
        // The notification goes to the new row's URI, not the request URI; for example id 42 gives
        // the contract base URI with "/42" appended.
        val u = ContentUris.withAppendedId(AnnotationsContract.annotations, ret)
        notifyUri(context, syncCode, u)
        return u
    }

    private fun notifyUri(context: Context, syncCode: Int, uri: Uri) {
        // Sync-out and acknowledge traffic (codes 3 to 6) changes rows without waking observers;
        // for example "syncoutadds" maps to 4 and is silent.
        if (syncCode == 2 || syncCode == 0 || syncCode == 1 || syncCode == -1) {
            val cr = context.contentResolver
            cr.notifyChange(uri, null as android.database.ContentObserver?)
        }
    }

    fun query2(type: Int, uri: Uri, db: SQLiteDatabase, projection: Array<String?>?, selection: String?, selectionArgs: Array<String?>?, sortOrder: String?): Cursor {
        // Collection URIs, including every sync suffix, go through querySynced with the code taken
        // from the last segment.
        if (type == collectionCode) {
            val syncCode = matchCode(uri)
            return SyncedDatabaseUtils.querySynced(syncCode, db, "annotations", projection, selection, selectionArgs, sortOrder)
        } else if (type == itemCode) {
            // An absent "limit" parameter is null, which leaves the query unlimited.
            val limit = uri.getQueryParameter("limit")
            val qb = SQLiteQueryBuilder()
            qb.tables = "annotations"
            // For "annotations/7" the segments are ["annotations", "7"], giving "_id = 7".
            // SQLiteQueryBuilder ANDs this clause with the caller's selection. The item path
            // ignores sync codes entirely.
            qb.appendWhere("_id = " + uri.pathSegments[1])
            return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit)
        } else {
            throw IllegalArgumentException("Unknown action: $type")
        }
    }

    fun registerUris(matcher: UriMatcher) {
        val auth = AnnotationsContract.annotations.authority
        // Every sync suffix shares collectionCode, so the UriMatcher only tells collection from
        // item; matchCode recovers the suffix later. "#" matches only numeric segments, so the
        // named suffixes never reach itemCode.
        matcher.addURI(auth, "annotations", collectionCode)
        matcher.addURI(auth, "annotations/#", itemCode)
        matcher.addURI(auth, "annotations/client", collectionCode)
        matcher.addURI(auth, "annotations/syncin", collectionCode)
        matcher.addURI(auth, "annotations/syncack", collectionCode)
        matcher.addURI(auth, "annotations/syncoutadds", collectionCode)
        matcher.addURI(auth, "annotations/syncoutupdates", collectionCode)
        matcher.addURI(auth, "annotations/syncoutdeletes", collectionCode)
    }

    fun update(context: Context, uri: Uri, db: SQLiteDatabase, values: ContentValues?, where: String, selectionArgs: Array<String?>?): Int {
        // Like insert, the values are copied first, and observers hear only about updates that
        // touched at least one row.
        val v = ContentValues(values)
        val syncCode = matchCode(uri)
        val ret = SyncedDatabaseUtils.updateSynced(syncCode, db, "annotations", v, where, selectionArgs)
        if (ret > 0) {
            notifyUri(context, syncCode, uri)
        }
        return ret
    }

    /**
     * Copies annotation rows from a content provider into a local database that uses the schema
     * from createSchema.
     */
    class AnnotationMigration : Migration() {
        private val tag = "AnnotationMigration"
        private val tableNames = arrayOf("annotations")
        /**
         * Only the "annotations" table has a source URI; queryTable returns null for any other
         * name.
         */
        private val clientUris = mapOf(tableNames[0] to Uri.parse("content://com.lorvoro.app.lib.providers.reader.annotations/client"))

        override val tables: Array<String>
            get() = this.tableNames

        override fun migrateRows(db: SQLiteDatabase, table: String, cursor: Cursor) {
            // An empty cursor inserts nothing and logs nothing.
            if (cursor.moveToFirst()) {
                do {
                    val v = toContentValues(cursor)
                    // insertOrThrow stops the migration on the first failed row, such as a clash
                    // with an existing _id, instead of skipping it.
                    val id = db.insertOrThrow(table, null, v)
                    Log.i(this.tag, "insert row-$id into $table")
                } while (cursor.moveToNext())

                Log.i(this.tag, "Migrated ${cursor.count} rows to $table in ${db.path}")
            }
        }

        override fun queryTable(cr: ContentResolver, table: String): Cursor? {
            val uri = this.clientUris[table]
            return uri?.let { cr.query(it, null as Array<String?>?, null, null, null) }
        }

        override fun defineSchema(builder: DbSchemaBuilder) {
            AnnotationTable.createSchema(builder)
        }

        fun toContentValues(c: Cursor): ContentValues {
            val v = ContentValues()
            // _id is read as text and parsed, so source row ids are kept; a null or non-numeric
            // value throws NumberFormatException.
            v.put("_id", Integer.parseInt(c.getString(c.getColumnIndex("_id"))))
            v.put("ean", c.getString(c.getColumnIndex("ean")))
            v.put("luid", c.getString(c.getColumnIndex("luid")))
            // Each listed column is read by name from the source cursor, and the "created" column
            // from the schema is not among them.
            v.put("lastupdated", c.getLong(c.getColumnIndex("lastupdated")))
            v.put("bookdna", c.getInt(c.getColumnIndex("bookdna")))
            v.put("startlocation", c.getString(c.getColumnIndex("startlocation")))
            v.put("enlocation", c.getString(c.getColumnIndex("enlocation")))
            v.put("note", c.getString(c.getColumnIndex("note")))
            v.put("highlighttext", c.getString(c.getColumnIndex("highlighttext")))
            v.put("pagenumber", c.getString(c.getColumnIndex("pagenumber")))
            v.put("timestamp", c.getString(c.getColumnIndex("timestamp")))
            v.put("hasNote", c.getInt(c.getColumnIndex("hasNote")))
            v.put("ishighlighted", c.getString(c.getColumnIndex("ishighlighted")))
            v.put("color", c.getString(c.getColumnIndex("color")))
            v.put("sync_status", c.getInt(c.getColumnIndex("sync_status")))
            v.put("fileVersion", c.getInt(c.getColumnIndex("fileVersion")))
            v.put("deviceModel", c.getString(c.getColumnIndex("deviceModel")))
            v.put("lastValidatedVersion", c.getInt(c.getColumnIndex("lastValidatedVersion")))
            v.put("profileId", c.getLong(c.getColumnIndex("profileId")))
            return v
        }
    }
}
