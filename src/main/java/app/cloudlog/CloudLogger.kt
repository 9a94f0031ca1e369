/*
 * Records cloud requests and responses into a per-session SQLite database while recording mode is
 * on, and exports those database files to the Downloads folder. Each log call first checks the
 * mode, then moves to one dedicated thread through runInExecutor and waits for it to finish. Every
 * shown path that touches dbHelper or the database runs on that thread. Request and response bytes
 * are decoded by the ServiceCommand found from the command and version, turned into JSON with
 * Gson, and stored beside the raw bytes. Each item of a sync request or response also gets its own
 * sync_item row, and clearLogs and exportDatabases close the helper so the next log call starts a
 * new timestamped file.
 */
package app.cloudlog

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import app.cloudlog.CloudLogger.CloudLogDbHelper.CloudLogTable
import app.cloudlog.CloudLogger.CloudLogDbHelper.NetworkColumn
import app.cloudlog.CloudLogger.CloudLogDbHelper.SyncItemColumn

import com.bn.cloud.BnCloudRequest
import com.bn.cloud.BnCloudUtils
import com.bn.gpb.GpbCommons
import com.bn.gpb.sync.SyncGPB
import com.google.gson.Gson
import com.google.protobuf.MessageLite

import com.lorvoro.lib.epdcommon.EpdUtils

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

object CloudLogger {
    /**
     * Gives the single worker thread the name "CloudLog" so it can be picked out in thread dumps
     * and logs.
     */
    private class LogThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable?): Thread {
            return Thread(r, "CloudLog")
        }
    }

    private val gson = Gson()
    /**
     * Only one thread backs this dispatcher, so log writes run one at a time in the order their
     * callers reach runInExecutor.
     */
    private val dispatcher = Executors.newSingleThreadExecutor(LogThreadFactory()).asCoroutineDispatcher()
    /**
     * Builds the database file name in openDatabase, with millisecond precision and the zone
     * offset.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS_Z", Locale.US)
    /**
     * Keyed by ServiceCommand.commandKey(command, version), the same key findParser builds from a
     * request.
     */
    private val requestParsers = ServiceCommand.commandsByKey()
    private val syncItemParsers = SyncCategory.byType
    /**
     * Null until the first log write opens a database, and set back to null by clearLogs and
     * exportDatabases; it is only read or written inside runInExecutor blocks.
     */
    private var dbHelper: CloudLogDbHelper? = null

    /**
     * Placeholder order must match the bind indexes 1 to 8 in logRequest; columns that are not
     * listed, such as the response fields, stay NULL in request rows.
     */
    private val requestSql = "INSERT INTO ${CloudLogTable.Network.tableName} (" +
            "${NetworkColumn.Time.columnName}," +
            "${NetworkColumn.RequestId.columnName}," +
            "${NetworkColumn.RequestCommand.columnName}," +
            "${NetworkColumn.RequestVersion.columnName}," +
            "${NetworkColumn.RequestMessageJson.columnName}," +
            "${NetworkColumn.RequestMessage.columnName}," +
            "${NetworkColumn.RequestTimeout.columnName}," +
            "${NetworkColumn.RequestIdentifier.columnName}" +
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
    /**
     * Responses go into the same network table as a separate row, linked to their request only by
     * request_id; the request columns stay NULL here.
     */
    private val responseSql = "INSERT INTO ${CloudLogTable.Network.tableName} (" +
            "${NetworkColumn.Time.columnName}," +
            "${NetworkColumn.RequestId.columnName}," +
            "${NetworkColumn.ResponseJson.columnName}," +
            "${NetworkColumn.Response.columnName}," +
            "${NetworkColumn.ErrorCode.columnName}," +
            "${NetworkColumn.ErrorJson.columnName}," +
            "${NetworkColumn.PlatformErrorJson.columnName}" +
            ") VALUES (?, ?, ?, ?, ?, ?, ?)"
    /**
     * The time column name is taken from NetworkColumn, whose value "time" is the same as
     * SyncItemColumn.Time's.
     */
    private val syncItemSql = "INSERT INTO ${CloudLogTable.SyncItem.tableName} (" +
            "${NetworkColumn.Time.columnName}," +
            "${SyncItemColumn.RequestId.columnName}," +
            "${SyncItemColumn.IsResponse.columnName}," +
            "${SyncItemColumn.ItemIndex.columnName}," +
            "${SyncItemColumn.Json.columnName}," +
            "${SyncItemColumn.Bytes.columnName}" +
            ") VALUES (?, ?, ?, ?, ?, ?)"

    /**
     * Returns null for a null request or for a command and version pair that has no entry in
     * requestParsers.
     */
    private fun findParser(request: BnCloudRequest?): ServiceCommand? {
        return if (request != null)
            requestParsers[ServiceCommand.commandKey(request.command, request.version)]
        else null
    }

    /**
     * Returns null when the request or its message bytes are missing, when no parser is
     * registered, or when parsing throws; failures are only logged, so a bad payload still gets
     * its row with raw bytes.
     */
    private fun parseRequest(request: BnCloudRequest?): MessageLite? {
        if (request == null)
            return null

        val requestBytes = request.message ?: return null
        val parser = findParser(request)

        return if (parser != null) {
            try {
                return parser.parseRequest(requestBytes)
            } catch (e: Exception) {
                Log.d("CloudLog", "parseRequestFrom ${request.command} ${request.version}: $e")
                null
            }
        }
        else {
            Log.d("CloudLog", "parseRequestFrom ${request.command} ${request.version}: not supported")
            null
        }
    }

    /**
     * Always decodes as GpbCommons.Error, whatever the command; the request is used only for the
     * log text.
     */
    private fun parseError(request: BnCloudRequest?, errorBytes: ByteArray?): MessageLite? {
        return if (errorBytes != null) {
            try {
                GpbCommons.Error.parseFrom(errorBytes)
            } catch (e: Exception) {
                Log.d("CloudLog", "parseErrorFrom ${request?.command} ${request?.version}: $e")
                null
            }
        } else null
    }

    /**
     * Mirrors parseRequest for response bytes: null request, null bytes, unknown command or a
     * failing parse all give null.
     */
    private fun parseResponse(request: BnCloudRequest?, responseBytes: ByteArray?): MessageLite? {
        if (request == null)
            return null

        if (responseBytes == null)
            return null

        val parser = findParser(request)
        return if (parser != null) {
            try {
                return parser.parseResponse(responseBytes)
            } catch (e: Exception) {
                Log.d("CloudLog", "parseResponseFrom ${request.command} ${request.version}: $e")
                null
            }
        }
        else {
            Log.d("CloudLog", "parseResponseFrom ${request.command} ${request.version}: not supported")
            null
        }
    }

    private fun findSyncItemParser(categoryType: SyncGPB.SyncCategoryType): SyncCategory? {
        return syncItemParsers[categoryType]
    }

    /**
     * Looks up the decoder by the item's category type; null bytes, an unknown category or a parse
     * exception give null, so the item row keeps only its raw bytes.
     */
    private fun parseSyncItem(categoryType: SyncGPB.SyncCategoryType, itemBytes: ByteArray?): MessageLite? {
        if (itemBytes == null)
            return null

        val parser = findSyncItemParser(categoryType)
        return if (parser != null) {
            try {
                return parser.parseItem(itemBytes)
            } catch (e: Exception) {
                Log.d("CloudLog", "parseSyncItemFrom $categoryType: $e")
                null
            }
        }
        else {
            Log.d("CloudLog", "parseSyncItemFrom $categoryType: not supported")
            null
        }
    }

    // Runs the block on the single log thread and waits for it to finish.
    private fun runInExecutor(block: () -> Unit) {
        // runBlocking holds the calling thread until the block ends, and any exception from the
        // block is caught and logged here, so a database error never reaches the app code that
        // asked for logging.
        try {
            runBlocking(dispatcher) { block() }
        } catch (e: Exception) {
            Log.d("CloudLog", "runInExecutor: $e")
        }
    }

    /**
     * Uses the first entry of getExternalFilesDirs (primary external storage) plus a "cloudlog"
     * subfolder; returns null if the context is null or the first entry is null.
     */
    private fun findLogDir(context: Context?): String? {
        val dirs = context?.applicationContext?.getExternalFilesDirs(null)
        return dirs?.firstOrNull()?.let { "${it.path}/cloudlog" }
    }

    /**
     * Reuses the open helper, so one database file serves all writes until the helper is cleared.
     */
    private fun openDatabase(context: Context?): SQLiteDatabase? {
        val helper = dbHelper
        if (helper != null)
            return helper.writableDatabase

        val logDir = findLogDir(context) ?: return null
        val timeString = dateFormat.format(Date())
        val dbName = "$logDir/cloudlog_$timeString.db"

        Log.d("CloudLog", "getDatabase: create $dbName")
        // Passes the application context, so this long-lived singleton holds no reference to the
        // caller's activity.
        dbHelper = CloudLogDbHelper(context?.applicationContext, dbName)

        // The first writableDatabase call creates the file and runs onCreate to build both tables.
        return dbHelper!!.writableDatabase
    }

    @JvmStatic
    fun setRecordingEnabled(context: Context?, enabled: Boolean) {
        // The mode is stored through BnCloudUtils; this object only reads it back in isRecording.
        BnCloudUtils.setMode(context,
            if (enabled) BnCloudUtils.DummyDataMode.RECORDING
            else BnCloudUtils.DummyDataMode.DISABLED)
    }

    @JvmStatic
    fun isRecording(context: Context?): Boolean {
        return BnCloudUtils.DummyDataMode.RECORDING == BnCloudUtils.getMode(context)
    }

    @JvmStatic
    fun clearLogs(context: Context?) {
        // Closing and dropping the helper first means the deleted directory holds no open
        // database, and the next log call creates a new file.
        runInExecutor {
            dbHelper?.close()
            dbHelper = null

            val logDir = findLogDir(context) ?: return@runInExecutor
            File(logDir).deleteRecursively()
        }
    }

    private fun toJson(message: Any?): String? {
        return if (message != null) gson.toJson(message) else null
    }

    @JvmStatic
    fun logRequest(context: Context?,
                   time: Long,
                   requestId: Long,
                   request: BnCloudRequest) {
        // Checks on the caller's thread so nothing is queued while recording is off.
        if (!isRecording(context))
            return

        runInExecutor {
            // Checks again because the mode can change while this block waits behind earlier ones
            // on the log thread.
            if (!isRecording(context))
                return@runInExecutor

            val db = openDatabase(context = context)
            if (db == null)
                return@runInExecutor

            val message = parseRequest(request)

            // Values that are null are left unbound and so are stored as NULL.
            val statement = db.compileStatement(requestSql)
            statement.bindLong(1, time)
            statement.bindLong(2, requestId)
            request.command?.let { statement.bindString(3, it) }
            request.version?.let { statement.bindString(4, it) }
            toJson(message)?.let { statement.bindString(5, it) }
            request.message?.let { statement.bindBlob(6, it) }
            statement.bindLong(7, request.timeout.toLong())
            request.tag?.let { statement.bindString(8, it) }

            statement.use { it.executeInsert() }

            // Writes one sync_item row per item, with is_response 0 and item_index equal to its
            // position; for example, a request with three items adds rows with indexes 0, 1 and 2,
            // all sharing this time and requestId.
            if (message is SyncGPB.SyncRequestV1) {
                message.itemsList.forEachIndexed { index, item ->
                    val bytes = item.data.toByteArray()
                    val syncItem = parseSyncItem(item.categoryType, bytes)
                    val syncItemStatement = db.compileStatement(syncItemSql)
                    syncItemStatement.bindLong(1, time)
                    syncItemStatement.bindLong(2, requestId)
                    syncItemStatement.bindLong(3, 0L)
                    syncItemStatement.bindLong(4, index.toLong())
                    toJson(syncItem)?.let { syncItemStatement.bindString(5, it) }
                    bytes?.let { syncItemStatement.bindBlob(6, it) }
                    syncItemStatement.use { it.executeInsert() }
                }
            }
        }
    }

    @JvmStatic
    fun logResponse(context: Context?,
                    time: Long,
                    requestId: Long,
                    request: BnCloudRequest,
                    response: ByteArray?,
                    errorCode: Int,
                    errorBytes: ByteArray?,
                    platformError: MessageLite?) {
        // Same fast check as in logRequest, repeated inside the block for the same reason.
        if (!isRecording(context))
            return

        runInExecutor {
            if (!isRecording(context))
                return@runInExecutor

            val db = openDatabase(context = context)
            if (db == null)
                return@runInExecutor

            // Null when there is no response, no parser for the request's command, or a parse
            // failure.
            val message = parseResponse(request, response)

            val statement = db.compileStatement(responseSql)
            statement.bindLong(1, time)
            statement.bindLong(2, requestId)
            toJson(message)?.let { statement.bindString(3, it) }
            response?.let { statement.bindBlob(4, it) }
            statement.bindLong(5, errorCode.toLong())
            // error_json stays NULL when there are no error bytes or they fail to parse as
            // GpbCommons.Error.
            if (errorBytes != null)
                toJson(parseError(request, errorBytes))?.let { statement.bindString(6, it) }
            // platformError arrives already decoded, so it is only serialized.
            toJson(platformError)?.let { statement.bindString(7, it) }

            statement.use { it.executeInsert() }

            // Mirrors the request item loop, but marks rows with is_response 1.
            if (message is SyncGPB.SyncResponseV1) {
                message.itemsList.forEachIndexed { index, item ->
                    val bytes = item.data.toByteArray()
                    val syncItem = parseSyncItem(item.categoryType, bytes)
                    val syncItemStatement = db.compileStatement(syncItemSql)
                    syncItemStatement.bindLong(1, time)
                    syncItemStatement.bindLong(2, requestId)
                    syncItemStatement.bindLong(3, 1L)
                    syncItemStatement.bindLong(4, index.toLong())
                    toJson(syncItem)?.let { syncItemStatement.bindString(5, it) }
                    bytes?.let { syncItemStatement.bindBlob(6, it) }
                    syncItemStatement.use { it.executeInsert() }
                }
            }
        }
    }

    /**
     * When EpdUtils.isEnabled() is true, copies straight to a fixed Download path; otherwise
     * creates a MediaStore Downloads entry and streams the file into it.
     */
    @SuppressLint("SdCardPath")
    fun exportFile(context: Context?, file: File, mimeType: String) {
        if (EpdUtils.isEnabled()) {
            try {
                // copyTo does not overwrite by default, so an existing file of the same name
                // throws; that error is only logged.
                file.copyTo(File("/sdcard/Download/${file.name}"))
            } catch (e: Exception) {
                Log.d("CloudLog", "copyToDownloadFolder: $e")
            }
        }
        else {
            val resolver = context?.contentResolver ?: return
            // Returns without writing if the MediaStore entry could not be created.
            val uri = insertToDownloads(resolver, file.name, mimeType) ?: return
            // Mode "wt" opens the entry for writing and truncates it; read returns -1 at end of
            // stream, which ends the loop.
            FileInputStream(file).use { inStream ->
                resolver.openOutputStream(uri, "wt")?.use { outStream ->
                    // Copy in 1 MB chunks.
                    val buf = ByteArray(1024 * 1024)
                    var len: Int = inStream.read(buf)
                    while (len > 0) {
                        outStream.write(buf, 0, len)
                        len = inStream.read(buf)
                    }
                    outStream.flush()
                }
            }
        }
    }

    /**
     * Same two paths as exportFile, but writes an in-memory byte array.
     */
    @SuppressLint("SdCardPath")
    fun exportBytes(context: Context?, name: String, mimeType: String, bytes: ByteArray) {
        if (EpdUtils.isEnabled()) {
            try {
                // writeBytes replaces an existing file of the same name instead of failing like
                // copyTo in exportFile.
                File("/sdcard/Download/$name").writeBytes(bytes)
            } catch (e: Exception) {
                Log.d("CloudLog", "copyToDownloadFolder: $e")
            }
        }
        else {
            val resolver = context?.contentResolver ?: return
            val uri = insertToDownloads(resolver, name, mimeType) ?: return
            resolver.openOutputStream(uri, "wt")?.use { outStream ->
                outStream.write(bytes)
                outStream.flush()
            }
        }
    }

    /**
     * Creates an empty Downloads entry on the external volume with the given display name and MIME
     * type, and returns its URI or null when the insert throws or returns nothing.
     */
    private fun insertToDownloads(cr: ContentResolver,
                                  filename: String,
                                  mimeType: String): Uri? {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }

        val uri: Uri? = try {
            cr.insert(MediaStore.Files.getContentUri("external"), contentValues)
        } catch (e: Exception) {
            Log.d("CloudLog", "insertToDownloadFolder: $e")
            null
        }

        if (uri == null) {
            Log.d("CloudLog", "insertToDownloadFolder: could not insert file to download golder")
            return null
        }
        else return uri
    }

    @JvmStatic
    fun exportDatabases(context: Context?) {
        // Closing the helper first lets the database currently in use be copied as a closed file;
        // the next log call then starts a new one.
        runInExecutor {
            dbHelper?.close()
            dbHelper = null

            val logDir = findLogDir(context) ?: return@runInExecutor
            val mimeType = "application/vnd.sqlite3"

            // Exports every .db file in the log folder, including those from earlier sessions;
            // files such as "-journal" or "-wal" do not end in ".db" and are skipped.
            File(logDir).listFiles()?.forEach {
                if (it.isFile && it.path.endsWith(".db"))
                    exportFile(context, it, mimeType)
            }
        }
    }

    /**
     * name is a full path built in openDatabase, and the schema version is 1.
     */
    class CloudLogDbHelper(context: Context?, name: String?) :
        SQLiteOpenHelper(context,
            name,
            null,
            1) {

        /**
         * These enums supply the table and column names both to the INSERT strings above and to
         * onCreate, so a renamed value changes both together.
         */
        enum class CloudLogTable(val tableName: String) {
            Network("network"),
            SyncItem("sync_item")
        }

        /**
         * Declaration order sets the column order in the CREATE TABLE statement; the INSERT
         * strings name their columns, so they do not depend on that order.
         */
        enum class NetworkColumn(val columnName: String, val columnType: String) {
            Id("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
            Time("time", "INTEGER"),
            RequestId("request_id", "INTEGER"),

            // request
            RequestCommand("request_command", "TEXT"),
            RequestVersion("request_version", "TEXT"),
            RequestMessageJson("request_message_json", "TEXT"),
            RequestMessage("request_message", "BLOB"),
            RequestTimeout("request_timeout", "INTEGER"),
            RequestIdentifier("request_identifier", "TEXT"),

            // response
            ResponseJson("response_json", "TEXT"),
            Response("response", "BLOB"),

            ErrorCode("error_code", "INTEGER"),
            ErrorJson("error_json", "TEXT"),
            PlatformErrorJson("platform_error_json", "TEXT");

            /**
             * Returns one column definition for CREATE TABLE, such as "time INTEGER".
             */
            fun getCreateStr(): String {
                return "$columnName $columnType"
            }
        }

        enum class SyncItemColumn(val columnName: String, val columnType: String) {
            Id("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
            Time("time", "INTEGER"),
            RequestId("request_id", "INTEGER"),

            IsResponse("is_response", "INTEGER"),
            ItemIndex("item_index", "INTEGER"),
            Json("json", "TEXT"),
            Bytes("bytes", "BLOB");

            fun getCreateStr(): String {
                return "$columnName $columnType"
            }
        }

        /**
         * Builds each CREATE TABLE from the enum values, giving for example "CREATE TABLE IF NOT
         * EXISTS sync_item(_id INTEGER PRIMARY KEY AUTOINCREMENT,time INTEGER,request_id
         * INTEGER,is_response INTEGER,item_index INTEGER,json TEXT,bytes BLOB);".
         */
        override fun onCreate(db: SQLiteDatabase?) {
            val strBuilder: StringBuilder = StringBuilder()
            strBuilder.append("CREATE TABLE IF NOT EXISTS ${CloudLogTable.Network.tableName}(")

            run {
                var iteration = 0
                for (column in NetworkColumn.values()) {
                    // Adds a comma before every column except the first.
                    if (iteration++ > 0)
                        strBuilder.append(",")
                    strBuilder.append(column.getCreateStr())
                }
            }

            strBuilder.append(");")
            db?.execSQL(strBuilder.toString())

            // Reuses the same builder for the second table, so it must be cleared first.
            strBuilder.clear()
            strBuilder.append("CREATE TABLE IF NOT EXISTS ${CloudLogTable.SyncItem.tableName}(")

            run {
                var iteration = 0
                for (column in SyncItemColumn.values()) {
                    if (iteration++ > 0)
                        strBuilder.append(",")
                    strBuilder.append(column.getCreateStr())
                }
            }

            strBuilder.append(");")
            db?.execSQL(strBuilder.toString())
        }

        /**
         * Runs only when an existing file's stored version is lower than the version passed to the
         * constructor.
         */
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db?.execSQL("DROP TABLE ${CloudLogTable.Network.tableName}")
            db?.execSQL("DROP TABLE ${CloudLogTable.SyncItem.tableName}")
        }
    }
}
