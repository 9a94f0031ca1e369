/*
 * Adds sync bookkeeping to SQLite insert, query, update and delete calls by reading and writing a
 * sync_status column, with the behavior chosen by an integer URI id. andSelection and appendArgs
 * add extra conditions to the caller's selection and keep the placeholders and arguments in the
 * same order. Inserts stamp a status and, for id 1, a random luid. Queries for ids 4, 5 and 6
 * return the matching rows and move them to a new status inside one transaction.
 */
package entitlement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import java.util.Random;

public abstract class SyncedDatabaseUtils {

    /**
     * Shared by every caller and seeded once from nanoTime; it supplies the luid for rows inserted
     * under id 1.
     */
    public static Random random = new Random(System.nanoTime());

    /**
     * Wraps both sides in parentheses so that an OR in the caller's selection cannot bind across
     * the added clause; a null or empty selection returns the element alone, e.g. ("a=?", "b=?")
     * gives "(a=?) AND (b=?)".
     */
    public static String andSelection(String aSelection, String aElement) {
        return TextUtils.isEmpty(aSelection) ? aElement : "(" + aSelection + ") AND (" + aElement + ")";
    }

    /**
     * New args go after the caller's, which matches the placeholders that andSelection appends
     * last; e.g. {"x"} plus {"1","4"} gives {"x","1","4"}. With a null original, aNew itself is
     * returned.
     */
    public static String[] appendArgs(String[] aOriginal, String... aNew) {
        String[] merged;
        if (aOriginal != null) {
            merged = new String[aNew.length + aOriginal.length];
            System.arraycopy(aOriginal, 0, merged, 0, aOriginal.length);
            System.arraycopy(aNew, 0, merged, aOriginal.length, aNew.length);
        } else {
            merged = aNew;
        }
        return merged;
    }

    /**
     * Used for incoming-sync inserts (id 2); a null or empty luid stops the insert with
     * SQLException.
     */
    public static void validateLuid(ContentValues aValues) {
        if (TextUtils.isEmpty(aValues.getAsString("luid"))) {
            throw new SQLException("Cannot insert record from incoming sync without luid!");
        }
    }

    public static int deleteSynced(int aUriId, SQLiteDatabase aDatabase, String aTable, String aSelection, String[] aSelectionArgs) {
        int count;
        switch (aUriId) {
            default:
                count = aDatabase.delete(aTable, aSelection, aSelectionArgs);
                break;

            // Rows in status 1 or 4 are deleted outright, then the remaining matching rows are set
            // to status 3. The transaction rolls back both steps if either fails, and the returned
            // count adds deleted and updated rows together.
            case 1:
                ContentValues values = new ContentValues();
                values.put("sync_status", 3);
                String where = andSelection(aSelection, "sync_status IN (?,?)");
                String[] whereArgs = appendArgs(aSelectionArgs, new String[]{
                        Integer.toString(1), Integer.toString(4)
                });

                aDatabase.beginTransaction();
                try {
                    count = aDatabase.delete(aTable, where, whereArgs);
                    count += aDatabase.update(aTable, values, aSelection, aSelectionArgs);
                    aDatabase.setTransactionSuccessful();
                } finally {
                    aDatabase.endTransaction();
                }

                break;

            // Only rows already in status 6 are removed.
            case 3:
                aSelection = andSelection(aSelection, "sync_status=?");
                aSelectionArgs = appendArgs(aSelectionArgs, Integer.toString(6));
                count = aDatabase.delete(aTable, aSelection, aSelectionArgs);
                break;
        }

        return count;
    }

    public static long insertSynced(int aUriId, SQLiteDatabase aDatabase, String aTable, ContentValues aValues) {
        // Runs first and can throw, so an unsupported id never reaches the insert; "luid" is
        // passed as the null-column hack.
        applySyncStatus(aUriId, aValues);
        return aDatabase.insert(aTable, "luid", aValues);
    }

    /**
     * Writes into the caller's ContentValues. Only ids 1 and 2 are accepted; every other id throws
     * IllegalArgumentException.
     */
    public static void applySyncStatus(int aUriId, ContentValues aValues) {
        switch (aUriId) {
            case 1:
                aValues.put("sync_status", 1);
                // nextLong can be negative; any long value is stored as the luid.
                aValues.put("luid", random.nextLong());
                break;

            case 2:
                validateLuid(aValues);
                aValues.put("sync_status", 0);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            default:
                throw new IllegalArgumentException("Cannot insert unsycned column, use SYNC_IN or CLIENT uri");
        }
    }

    public static Cursor querySynced(int aUriId, SQLiteDatabase aDatabase, String aTable, String[] aProjection, String aSelection, String[] aSelectionArgs, String aSortOrder) {
        Integer newSyncStatus = null;
        Integer oldSyncStatus = null;

        boolean updateRowsReturned = false;

        if (aUriId == 1) {
            // Id 1 hides rows in status 3 or 6 from the caller.
            aSelection = andSelection(aSelection, "sync_status NOT IN (?,?)");
            aSelectionArgs = appendArgs(aSelectionArgs, new String[]{Integer.toString(3), Integer.toString(6)});
        }

        // Ids 4, 5 and 6 pair an old status with a new one: 1 to 4, 2 to 5, 3 to 6.
        switch (aUriId) {
            case 4:
                oldSyncStatus = 1;
                newSyncStatus = 4;
                break;
            case 5:
                oldSyncStatus = 2;
                newSyncStatus = 5;
                break;
            case 6:
                oldSyncStatus = 3;
                newSyncStatus = 6;
                break;
        }

        updateRowsReturned = newSyncStatus != null;

        if (updateRowsReturned) {
            // Matching both statuses means rows already moved by an earlier query are returned
            // again together with new ones.
            aSelection = andSelection(aSelection, "sync_status IN (?,?)");
            aSelectionArgs = appendArgs(aSelectionArgs, new String[]{Integer.toString(oldSyncStatus), Integer.toString(newSyncStatus)});
        }

        Cursor result;
        try {
            if (updateRowsReturned) {
                aDatabase.beginTransaction();
            }
            result = aDatabase.query(aTable, aProjection, aSelection, aSelectionArgs, null, null, aSortOrder);
            // Rows handed out are moved to their next sync status in the same transaction
            if (updateRowsReturned && result.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("sync_status", newSyncStatus);
                // Uses the same selection as the query, so every matched row in either status ends
                // in the new status; e.g. with id 5, rows in status 2 become 5.
                aDatabase.update(aTable, values, aSelection, aSelectionArgs);
            }

            if (updateRowsReturned) {
                aDatabase.setTransactionSuccessful();
            }
        } finally {
            // The transaction was only begun when rows are moved, so it is only ended then.
            if (updateRowsReturned) {
                aDatabase.endTransaction();
            }
        }

        return result;
    }

    public static int updateSynced(int aUriId, SQLiteDatabase aDatabase, String aTable, ContentValues aValues, String aSelection, String[] aSelectionArgs) {
        int count;
        switch (aUriId) {
            default:
                count = aDatabase.update(aTable, aValues, aSelection, aSelectionArgs);
                break;

            // Caller values go to every matching row, then matching rows not in status 1, 4, 3 or
            // 6 are set to status 2; only the first update's count is returned.
            case 1:
                String where = andSelection(aSelection, "sync_status NOT IN (?,?,?,?)");
                String[] whereArgs = appendArgs(aSelectionArgs, new String[]{
                        Integer.toString(1),
                        Integer.toString(4),
                        Integer.toString(3),
                        Integer.toString(6),
                });
                try {
                    aDatabase.beginTransaction();
                    count = aDatabase.update(aTable, aValues, aSelection, aSelectionArgs);
                    // Clears and reuses the caller's ContentValues, so the caller gets it back
                    // holding only sync_status.
                    aValues.clear();
                    aValues.put("sync_status", 2);
                    aDatabase.update(aTable, aValues, where, whereArgs);
                    aDatabase.setTransactionSuccessful();
                } finally {
                    aDatabase.endTransaction();
                }
                break;

            case 2:
                boolean fix_required = false;
                try {
                    // Checked only for the products table keyed exactly by "ean=?", reading the
                    // status of the first matching row.
                    if ("products".equals(aTable) && aSelection.equals("ean=?")) {
                        Cursor cursor = aDatabase.query(aTable, new String[]{"ean",
                                "sync_status"}, aSelection, aSelectionArgs, null, null, null);
                        if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
                            int syncstatus = cursor.getInt(cursor.getColumnIndex("sync_status"));
                            // A row in status 2 or 5 skips the incoming update, and the method
                            // still reports 1 row.
                            fix_required = (2 == syncstatus)
                                    || (5 == syncstatus);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    // Any exception is logged and leaves fix_required false, so the update still
                    // runs.
                    Log.e("SyncedDatabaseUtils", "updatedSynced error: " + e.getMessage());
                }
                if (fix_required) {
                    count = 1;
                } else {
                    aValues.put("sync_status", 0);
                    count = aDatabase.update(aTable, aValues, aSelection, aSelectionArgs);
                }
                break;

            case 3:
                // Status 0 is written only to rows currently in status 4 or 5.
                String where2 = andSelection(aSelection, "sync_status IN (?,?)");
                String[] whereArgs2 = appendArgs(aSelectionArgs, new String[]{
                        Integer.toString(4),
                        Integer.toString(5)
                });

                aValues.put("sync_status", 0);
                count = aDatabase.update(aTable, aValues, where2, whereArgs2);
                break;
        }
        return count;

    }
}
