package com.bn.nook.cloud.iface;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import app.sync.db.SyncDbHelper;

import cloud.CloudInitializer;

/**
 * Wrapper for normal synced content provider with some syntactic sugar
 *  
 */
public abstract class SyncedContentProvider extends ContentProvider {

   private SQLiteOpenHelper dbHelper;
   private final UriMatcher uriIdMatcher = new UriMatcher(UriMatcher.NO_MATCH);
   private final UriMatcher tableMatcher = new UriMatcher(UriMatcher.NO_MATCH);
   /**
    * Runs during field initialization, before any subclass constructor body. createTables() cannot
    * rely on subclass fields set there.
    */
   private final SyncTable[] tables = createTables();
   /**
    * Table name to SyncTable. A later table with the same name replaces the earlier one.
    */
   private final HashMap tablesByName = new HashMap();

   /**
    * Get the duplicate rows query
    */
   protected String getDuplicateRowsQuery() {
      // Needed only when the "duplicaterowswithsameid" URI (code 100) is queried.
      throw new RuntimeException("Subclass did not implement method getRawQueryForRowsWithSameId");
   }

   /**
    * Checks whether <code>values</code> holds any key not listed in <code>columns</code>.
    * 
    * @param columns is the columns to look for
    * @param values is the ContentValues
    * 
    * @return true if <code>values</code> has more keys than those of <code>columns</code> it contains.
    */
   public static boolean hasExtraColumns(String[] columns, ContentValues values) {
      // Example: columns {a, b} with values {a, c} gives common = 1 and size 2, so true. Null
      // columns make any non-empty values true. Empty values are always false.
      int common = 0;
      if (columns != null) {
         for (String col : columns) {
            if (values.containsKey(col)) {
               ++common;
            }
         }
      }
      return (values.size() > common);
   }

   /**
    * Callback to create the database helper object.
    */
   protected abstract SQLiteOpenHelper createDatabaseHelper();

   /**
    * Callback to return the tables served by this provider.<br>
    * <br>
    * Each <code>SyncTable</code> declares whether the table is synced, and may list columns whose updates alone are
    * applied without sync.
    * 
    * @return an array of <code>SyncTables</code> supported by this provider
    */
   protected abstract SyncTable[] createTables();

   /**
    * Callback to get the authority for the provider.
    * 
    * @return the authority for the provider
    */
   protected abstract String getAuthority();

   /**
    * Maps a URI to a table name. Works for synched and non-synched tables and the sync uris.
    */
   protected String getTableName(Uri uri) {
      // tableMatcher codes are indexes into tables.
      int code = tableMatcher.match(uri);
      if (code == UriMatcher.NO_MATCH) {
         throw new RuntimeException("Could not find table corresponding to uri: " + uri);
      }
      return SyncTable.getTableName(tables[code]);
   }

   /**
    * Removes the last path segment from the provided URI.
    *
    * @param uri an arbitrary URI.
    * @return a URI with the last path segment removed.
    */
   private Uri stripLastPathSegment(Uri uri) {
      Uri.Builder builder = uri.buildUpon().path("");
      List<String> pathSegments = uri.getPathSegments();
      final int count = pathSegments.size() - 1;
      for (int i = 0; i < count; ++i) {
         builder.appendPath(pathSegments.get(i));
      }
      return builder.build();
   }

   /**
    * @param values may be null.
    */
   @Override
   public Uri insert(Uri uri, ContentValues values) {
      int syncCode = -1;
      long rowId;

      if (values == null) {
         values = new ContentValues();
      }

      String tableName = getTableName(uri);

      SQLiteDatabase db = dbHelper.getWritableDatabase();
      if (isSynced(tableName)) {
         // May be -1 when the URI matches no sync pattern. SyncDbHelper receives it unchanged.
         syncCode = getUriCode(uri);
         rowId = SyncDbHelper.insertBySyncState(syncCode, db, tableName, values);
      }
      else {
         rowId = db.insert(tableName, null, values);
      }

      // A failed insert returns null and sends no notification.
      if (rowId < 0) {
         return null;
      }

      Uri newUri = ContentUris.withAppendedId(uri, rowId);
      notifyChange(syncCode, newUri);
      return newUri;
   }

   @Override
   public int bulkInsert(Uri uri, ContentValues[] values) {
      int syncCode = -1;
      long res = 0;

      String tableName = getTableName(uri);

      boolean synced = isSynced(tableName);

      if (synced) {
         syncCode = getUriCode(uri);
      }

      SQLiteDatabase db = dbHelper.getWritableDatabase();
      db.beginTransaction();
      try {
         for (ContentValues val : values) {
            res = synced ? SyncDbHelper.insertBySyncState(syncCode, db, tableName, val) : db.insert(tableName, null,
                                                                                                    val);
            // Returning before setTransactionSuccessful rolls back every row already inserted in
            // this call. No notification is sent.
            if (res == -1) {
               return 0;
            }
         }
         db.setTransactionSuccessful();
      }
      finally {
         db.endTransaction();
      }
      // Sent once, for the URI as given. Sync codes 3 to 6 send nothing.
      notifyChange(syncCode, uri);
      return values.length;
   }

   /**
    * @param selection may be null.
    * @param selectionArgs may be null.
    */
   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      int count;
      int syncCode = -1;
      boolean notify = true;

      String tableName = getTableName(uri);

      SQLiteDatabase db = dbHelper.getWritableDatabase();

      if (isSynced(tableName)) {
         syncCode = getUriCode(uri);
         if (syncCode == 100) {
            // The duplicate-rows URI deletes directly and sends no notification
            count = db.delete(tableName, selection, selectionArgs);
            notify = false;
         }
         else {
            count = SyncDbHelper.deleteBySyncState(syncCode, db, tableName, selection, selectionArgs);
         }
      }
      else {
         count = db.delete(tableName, selection, selectionArgs);
      }

      // Nothing is sent when no rows were removed.
      if (notify && count > 0) {
         notifyChange(syncCode, uri);
      }
      return count;
   }

   /**
    * @param selection may be null.
    * @param selectionArgs may be null.
    */
   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      int syncCode = -1;
      Cursor cur;
      String tableName = getTableName(uri);

      SQLiteDatabase db = dbHelper.getWritableDatabase();

      if (isSynced(tableName)) {
         syncCode = getUriCode(uri);
         if (syncCode == 100) {
            String rawQuery = getDuplicateRowsQuery();
            // Only selectionArgs is used. Projection, selection and sortOrder are ignored for this
            // URI.
            cur = db.rawQuery(rawQuery, selectionArgs);
         }
         else {
            cur = SyncDbHelper.queryBySyncState(syncCode, db, tableName, projection, selection, selectionArgs,
                  sortOrder);
         }
      }
      else {
         cur = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
      }

      // Applies to unsynced tables, unmatched synced URIs (-1) and client URIs (1). The parent URI
      // is used because a cursor's observer also receives notifications for descendants such as
      // .../syncin.
      if (cur != null && syncCode <= 1) {
         // Client URIs register for notifications on the URI without its last segment
         Uri modUri = (1 == syncCode) ? stripLastPathSegment(uri) : uri;
         cur.setNotificationUri(getContext().getContentResolver(), modUri);
      }
      return cur;
   }

   /**
    * @param values may be null.
    * @param selection may be null.
    * @param selectionArgs may be null.
    */
   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      if (values == null)
         values = new ContentValues();

      int count = 0;
      int syncCode = -1;
      String tableName = getTableName(uri);

      SQLiteDatabase db = dbHelper.getWritableDatabase();
      try {
         // Synced tables bypass sync handling when every updated key is listed in the table's
         // columns.
         if (shouldSyncUpdate(tableName, values)) {
            syncCode = getUriCode(uri);
            count = SyncDbHelper.updateBySyncState(syncCode, db, tableName, values, selection, selectionArgs);
         }
         else {
            count = db.update(tableName, values, selection, selectionArgs);
         }
      }
      catch (Exception e) {
         Log.d("SyncedContentProvider", "update(): " + e);
         count = 0;
      }

      if (count > 0) {
         notifyChange(syncCode, uri);
      }
      return count;
   }

   @Override
   public boolean onCreate() {

      CloudInitializer.init(getContext());

      String authority = getAuthority();

      // With a single table, the unprefixed sync URIs, "*" and the bare authority all resolve to
      // table 0. The loop below still adds the prefixed forms.
      if (tables.length == 1) {
         if (!SyncTable.isSynced(tables[0])) {
            throw new RuntimeException("The table in this single table SyncedContentProvider must be synced");
         }
         addDefaultSyncUris(uriIdMatcher, authority);
         tableMatcher.addURI(authority, "*", 0);
         tableMatcher.addURI(authority, null, 0);
      }
      for (int x = 0; x < tables.length; ++x) {
         SyncTable table = tables[x];
         if (SyncTable.isSynced(table)) {
            // Synced tables match only "<name>/<segment>", while unsynced tables match only the
            // bare name.
            tableMatcher.addURI(authority, SyncTable.getTableName(table) + "/*", x);
            addSyncUris(uriIdMatcher, authority, SyncTable.getTableName(table));
         }
         else {
            tableMatcher.addURI(authority, SyncTable.getTableName(table), x);
         }
         tablesByName.put(SyncTable.getTableName(table), table);
      }
      // Has no table prefix and shares one code across all tables.
      uriIdMatcher.addURI(authority, "duplicaterowswithsameid", 100);
      dbHelper = createDatabaseHelper();
      return true;
   }

   private boolean shouldSyncUpdate(String tableName, ContentValues values) {
      SyncTable table = (SyncTable) tablesByName.get(tableName);
      if (!SyncTable.isSynced(table))
         return false;
      String[] columns = SyncTable.getColumns(table);
      return hasExtraColumns(columns, values);
   }

   /**
    * Notifies observers of a change to <code>uri</code> for sync codes -1 through 2.
    *
    * @param syncCode the sync code used to describe the kind of URI to notify.
    * @param uri the URI that has changed.
    */
   private void notifyChange(int syncCode, Uri uri) {
      // Codes 3 to 6 and 100 produce no notification.
      switch (syncCode) {
         case -1:
         case 0:
         case 1:
         case 2:
            getContext().getContentResolver().notifyChange(uri, null);
            break;
      }
   }

   /**
    * Maps a URI to a sync code. This code represents a combination of the table as well that sync operation the URI
    * represents.
    */
   protected int getUriCode(Uri uri) {
      int code = uriIdMatcher.match(uri);
      if (code == UriMatcher.NO_MATCH) {
         // The error is logged, but -1 is still returned, and callers carry on with it.
         Log.e("SyncedContentProvider", "The tablename in this single table SyncedContentProvider uri is missing: "
               + uri);
      }
      return code;
   }

   private static void addSyncUris(UriMatcher uriIdMatcher, String authority, String tableName) {
      // A null or empty name puts "client", "syncin" and the other sync paths directly under the
      // authority.
      String base = (TextUtils.isEmpty(tableName)) ? "" : tableName + "/";
      uriIdMatcher.addURI(authority, base + "client", 1);
      uriIdMatcher.addURI(authority, base + "syncin", 2);
      uriIdMatcher.addURI(authority, base + "syncack", 3);
      uriIdMatcher.addURI(authority, base + "syncoutadds", 4);
      uriIdMatcher.addURI(authority, base + "syncoutupdates", 5);
      uriIdMatcher.addURI(authority, base + "syncoutdeletes", 6);
   }

   private static void addDefaultSyncUris(UriMatcher uriIdMatcher, String authority) {
      addSyncUris(uriIdMatcher, authority, null);
   }

   private boolean isSynced(String tableName) {
      SyncTable table = (SyncTable) tablesByName.get(tableName);
      return SyncTable.isSynced(table);
   }

   public static class SyncTable {

      private final String[] columns;
      private final String tableName;
      private final boolean synced;

      public SyncTable(String tableName, boolean synced) {
         this(tableName, synced, null);
      }

      public SyncTable(String tableName, boolean synced, String[] columns) {
         this.tableName = tableName;
         this.synced = synced;
         this.columns = columns;
      }

      static boolean isSynced(SyncTable table) {
         return table.synced;
      }

      static String[] getColumns(SyncTable table) {
         return table.columns;
      }

      static String getTableName(SyncTable table) {
         return table.tableName;
      }
   }
}
