/*
 * Applies a Migration to an SQLite database in two phases. Construction runs the schema statements
 * the migration builds, so tables exist before any rows are copied. runMigrations then copies rows
 * table by table from content-resolver cursors through the migration's callbacks, and this class
 * closes each cursor.
 */
package app.cache.cursor

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.bn.nook.cloud.provider.DbSchemaBuilder

class DbMigrator(
    private val migration: Migration,
    private val db: SQLiteDatabase
) {
    private val tag = "DBMigrator"
    init {
        val builder = DbSchemaBuilder()
        migration.defineSchema(builder)
        // The !! throws if the builder yields null. Each statement runs on its own, and an
        // SQLException is printed and skipped so the later statements still run.
        for (s in builder.createStatements()!!) {
            Log.i(tag, "exec SQL: $s")

            try {
                db.execSQL(s)
                Log.i(tag, "COMPLETE: $s")
            } catch (ex: SQLException) {
                ex.printStackTrace()
            }
        }
    }
    fun runMigrations(context: Context) {
        val tables = migration.tables
        val cr = context.contentResolver
        for (tableName in tables) {
            // A null cursor skips that table. The finally closes each cursor even when migrateRows
            // throws, and that exception still stops the remaining tables.
            val c = migration.queryTable(cr!!, tableName)
            if (c != null) {
                try {
                    migration.migrateRows(db, tableName, c)
                } finally {
                    c.close()
                }
            }
        }
    }
}
