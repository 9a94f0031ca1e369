/*
 * Callbacks that DbMigrator drives: defineSchema supplies the statements run first. Then, for each
 * name in tables, a non-null cursor from queryTable goes to migrateRows.
 */
package app.cache.cursor

import android.content.ContentResolver
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.bn.nook.cloud.provider.DbSchemaBuilder

abstract class Migration {
    abstract fun defineSchema(builder: DbSchemaBuilder)
    abstract val tables: Array<String>
    abstract fun queryTable(cr: ContentResolver, table: String): Cursor?
    abstract fun migrateRows(db: SQLiteDatabase, table: String, cursor: Cursor)
}
