/*
 * Static helpers that apply a per-row sync_status state machine to SQLite inserts, updates,
 * deletes and queries, choosing behavior by an integer uriType from 1 to 6. Extra clauses are
 * built with appendSelection and appendArgs, so added placeholders always follow the caller's.
 * Client writes (type 1) set status 1 or 2, or mark deletes as 3. Sync-out queries (types 4, 5, 6)
 * move rows from 1, 2, 3 to 4, 5, 6. Acknowledgements (type 3) reset 4 and 5 to 0 or delete rows
 * at 6, and incoming sync (type 2) writes status 0.
 */
package app.sync.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Random;

public abstract class SyncDbHelper {

  /**
   * Seeded once per class load from System.nanoTime; used only to invent missing luids.
   */
  private static Random random = new Random(System.nanoTime());

  /**
   * Parenthesizes both parts so an OR inside either keeps its precedence: "a=? OR b=?" plus
   * "sync_status=?" gives "(a=? OR b=?) AND (sync_status=?)". A null or empty original returns the
   * appended clause alone.
   */
  public static String appendSelection(String originalSelection, String appendedString) {
    return TextUtils.isEmpty(originalSelection) ? appendedString
        : "(" + originalSelection + ") AND (" + appendedString + ")";
  }

  /**
   * Appended values go after the caller's, matching appendSelection's placeholder order: ["x"]
   * plus "1","4" gives ["x","1","4"]. A null original returns the varargs array itself.
   */
  public static String[] appendArgs(String[] originalArgs, String... appendedArgs) {
    if (originalArgs == null) {
      originalArgs = appendedArgs;
    } else {
      String[] combinedArgs = new String[originalArgs.length + appendedArgs.length];
      System.arraycopy(originalArgs, 0, combinedArgs, 0, originalArgs.length);
      System.arraycopy(appendedArgs, 0, combinedArgs, originalArgs.length, appendedArgs.length);
      originalArgs = combinedArgs;
    }
    return originalArgs;
  }

  /**
   * Throws SQLException when luid is absent, null or empty.
   */
  public static void validateLuid(ContentValues values) {
    if (TextUtils.isEmpty(values.getAsString("luid")))
      throw new SQLException("Cannot insert record from incoming sync without luid!");
  }

  /**
   * Type 1 counts deleted plus re-marked rows, type 3 deletes only rows at status 6, and any other
   * type deletes the selection as given.
   */
  public static int deleteBySyncState(int uriType, SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
    int count;
    if (uriType == 1) {
      // rows with status 1 or 4 are removed, the remaining matches are marked with status 3
      ContentValues statusValues = new ContentValues();
      Integer deletedStatus = Integer.valueOf(3);
      statusValues.put("sync_status", deletedStatus);
      String addedSelection = appendSelection(selection, "sync_status IN (?,?)");
      Integer addedStatus = Integer.valueOf(1);
      String[] addedArgs = appendArgs(selectionArgs, addedStatus.toString(), Integer.valueOf(4).toString());
      try {
        db.beginTransaction();
        // Deleting first keeps rows at 1 or 4 from being marked 3 by the update. Example: 2
        // matches at status 1 and 3 at status 0 give 2 deleted plus 3 marked, returning 5.
        int deletedCount = db.delete(table, addedSelection, addedArgs);
        int markedCount = db.update(table, statusValues, selection, selectionArgs);
        db.setTransactionSuccessful();
        count = deletedCount + markedCount;
      } finally {
        db.endTransaction();
      }
    } else if (uriType == 3) {
      String ackSelection = appendSelection(selection, "sync_status=?");
      Integer deletingStatus = Integer.valueOf(6);
      String[] ackArgs = appendArgs(selectionArgs, deletingStatus.toString());
      count = db.delete(table, ackSelection, ackArgs);
    } else {
      count = db.delete(table, selection, selectionArgs);
    }
    return count;
  }

  /**
   * Type 1 forces status 1 and fills a random luid (any long, negatives included) only when none
   * is given. Type 2 requires a luid and forces status 0. Any other type throws
   * IllegalArgumentException. Both paths write into the caller's ContentValues.
   */
  public static long insertBySyncState(int uriType, SQLiteDatabase db, String table, ContentValues values) {
    if (uriType != 1) {
      if (uriType == 2) {
        validateLuid(values);
        Integer syncedStatus = Integer.valueOf(0);
        values.put("sync_status", syncedStatus);
        return db.insert(table, "luid", values);
      } else {
        throw new IllegalArgumentException("Cannot insert unsycned column, use SYNC_IN or CLIENT uri");
      }
    }

    Integer addedStatus = Integer.valueOf(1);
    values.put("sync_status", addedStatus);
    if (TextUtils.isEmpty(values.getAsString("luid"))) {
      long randomLuid = random.nextLong();
      Long luid = Long.valueOf(randomLuid);
      values.put("luid", luid);
    }
    return db.insert(table, "luid", values);
  }

  /**
   * Type 1 hides rows at status 3 or 6. Types 4, 5 and 6 claim rows instead: they select rows at
   * the pending status or already at its in-flight status, then set all of them to in-flight in
   * one transaction. As a result, rows still in flight from an earlier call are returned again.
   */
  public static Cursor queryBySyncState(int uriType, SQLiteDatabase db, String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    boolean isClient;
    if (uriType == 1) {
      isClient = true;
    } else {
      isClient = false;
    }
    if (isClient) {
      selection = appendSelection(selection, "sync_status NOT IN (?,?)");
      Integer deletedStatus = Integer.valueOf(3);
      Integer deletingStatus = Integer.valueOf(6);
      selectionArgs = appendArgs(selectionArgs, deletedStatus.toString(), deletingStatus.toString());
    }

    // sync-out queries select rows in the pending status and move them to the matching in-flight status
    Integer pendingStatus;
    Integer inFlightStatus;
    if (uriType != 4) {
      if (uriType != 5) {
        if (uriType == 6) {
          pendingStatus = Integer.valueOf(3);
          inFlightStatus = Integer.valueOf(6);
        } else {
          pendingStatus = null;
          inFlightStatus = null;
        }
      } else {
        pendingStatus = Integer.valueOf(2);
        inFlightStatus = Integer.valueOf(5);
      }
    } else {
      pendingStatus = Integer.valueOf(1);
      inFlightStatus = Integer.valueOf(4);
    }

    boolean claimsRows;
    if (pendingStatus != null)
      claimsRows = true;
    else
      claimsRows = false;

    if (claimsRows) {
      selection = appendSelection(selection, "sync_status IN (?,?)");
      String pendingArg = pendingStatus.toString();
      String inFlightArg = inFlightStatus.toString();
      selectionArgs = appendArgs(selectionArgs, pendingArg, inFlightArg);
    }
    try {
      if (claimsRows)
        db.beginTransaction();
      Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
      // The update reuses the query's selection and arguments, so it touches the same rows the
      // query matched; it is skipped when none matched.
      if (claimsRows && (cursor.getCount() > 0)) {
        ContentValues statusValues = new ContentValues();
        statusValues.put("sync_status", inFlightStatus);
        db.update(table, statusValues, selection, selectionArgs);
      }
      if (claimsRows)
        db.setTransactionSuccessful();
      return cursor;
    } finally {
      if (claimsRows)
        db.endTransaction();
    }
  }

  /**
   * Type 2 forces status 0; type 3 sets status 0 only on rows at 4 or 5; other non-client types
   * update as given. Types 2 and 3 write sync_status into the caller's values.
   */
  public static int updateBySyncState(int uriType, SQLiteDatabase db, String table, ContentValues values, String selection, String[] selectionArgs) {
    int count;
    if (uriType != 1) {
      if (uriType == 2) {
        Integer syncedStatus = Integer.valueOf(0);
        values.put("sync_status", syncedStatus);
        return db.update(table, values, selection, selectionArgs);
      } else if (uriType == 3) {
        String ackSelection = appendSelection(selection, "sync_status IN (?,?)");
        Integer addingStatus = Integer.valueOf(4);
        Integer updatingStatus = Integer.valueOf(5);
        String[] ackArgs = appendArgs(selectionArgs, addingStatus.toString(), updatingStatus.toString());
        Integer syncedStatus = Integer.valueOf(0);
        values.put("sync_status", syncedStatus);
        return db.update(table, values, ackSelection, ackArgs);
      } else {
        count = db.update(table, values, selection, selectionArgs);
      }
    } else {
      // client updates mark changed rows with status 2 unless they still have status 1, 4, 3 or 6
      ContentValues statusValues = values;
      String changedSelection = appendSelection(selection, "sync_status NOT IN (?,?,?,?)");
      Integer addedStatus = Integer.valueOf(1);
      Integer addingStatus = Integer.valueOf(4);
      String[] changedArgs = appendArgs(selectionArgs, addedStatus.toString(), addingStatus.toString(),
          Integer.valueOf(3).toString(), Integer.valueOf(6).toString());
      try {
        db.beginTransaction();
        int updatedCount = db.update(table, values, selection, selectionArgs);
        statusValues.clear();
        Integer updatedStatus = Integer.valueOf(2);
        statusValues.put("sync_status", updatedStatus);
        db.update(table, statusValues, changedSelection, changedArgs);
        db.setTransactionSuccessful();
        count = updatedCount;
      } finally {
        db.endTransaction();
      }
    }
    return count;
  }
}
