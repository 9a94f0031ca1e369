/*
 * Exposes one synced table, info, holding lend requests stored in a local SQLite database under a
 * fixed authority. The overrides hand SyncedContentProvider the singleton database helper, the
 * authority and the table list. The helper builds the table at the current schema. On upgrade it
 * adds columns step by step, and drops and rebuilds the table, losing its rows, when the steps do
 * not reach the current version.
 */
package com.lorvoro.app.social.share;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.iface.SyncedContentProvider;

/**
 * Synced content provider backed by the local lend request database.
 */
public class LendRequestProvider extends SyncedContentProvider {

  public static final String TABLE_INFO = "info";

  private static final String AUTHORITY = "com.lorvoro.app.lib.providers.social.lendrequest";
  public static final String CONTENT_TYPE =
    "vnd.android.cursor.item/vnd.nook.lendrequests";

  /**
   * Helper class to manage the database tables
   */
  private static class LendRequestDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "lendrequest.db";

    private static LendRequestDbHelper mInstance = null;

    /**
     * Synchronized lazy singleton: the first caller creates the helper, and every later call
     * returns that same instance whatever context it passes.
     */
    public static synchronized LendRequestDbHelper getInstance(Context context) {
      if (mInstance == null) {
        mInstance = new LendRequestDbHelper(NookApplication.getMainContext(context));
      }
      return mInstance;
    }

    LendRequestDbHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Builds the full current schema, including contact_picture and product_type, which the
      // upgrade steps add to older tables; luid is unique, so a second row with the same luid
      // violates that constraint.
      db.execSQL("create table " + TABLE_INFO + " ("
        + "_id integer primary key autoincrement, "
        + "luid text unique, "
        + "lend_party_type int, "
        + "contact_account_id long, "
        + "contact_email text, "
        + "contact_first_name text, "
        + "contact_last_name int, "
        + "contact_picture text, "
        + "contact_message text, "
        + "product_author text, "
        + "product_ean text, "
        + "product_sample_ean text, "
        + "product_thumb_image_url text , "
        + "product_title text, "
        + "product_type integer, "
        + "product_price text, "
        + "lend_request_id long, "
        + "lend_request_status int, "
        + "record_delivery_id long, "
        + "record_created_timestamp long , "
        + "record_view_state int, "
        + "sync_status int);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

      updateDatabase(db, oldV, newV);
    }

    private void updateDatabase(SQLiteDatabase db, int oldV, int newV) {
      Log.d("Nook", "updateDatabase called: oldV = " + oldV + " newV = " + newV);

      // Version the table is left at by the upgrade steps; anything but the current one is rebuilt
      int upgradedVersion = oldV;

      // From version 1 this step adds contact_picture and records version 2; if its ALTER fails,
      // the transaction rolls back and upgradedVersion keeps the old value.
      if (oldV < 2) {
        db.beginTransaction();
        try {
          Log.d("Nook", "UPGRADING to version " + (2) + "...");
          String upgradeStatement = "ALTER TABLE " + TABLE_INFO + " ADD COLUMN contact_picture TEXT;";
          db.execSQL(upgradeStatement);
          db.setTransactionSuccessful();
          upgradedVersion = 2;
        } catch (SQLException e) {
          Log.e("Nook", e.getMessage(), e);
        } finally {
          db.endTransaction();
        }
      }

      // Runs for any oldV below 3 but only advances upgradedVersion from 2, so a failed earlier
      // step still forces the rebuild below; e.g. oldV 1 with both steps succeeding goes 1, 2, 3
      // and keeps the data.
      if (oldV < 3) {
        db.beginTransaction();
        try {
          Log.d("Nook", "UPGRADING to version " + (3));
          String upgradeStatement =
            "ALTER TABLE " + TABLE_INFO + " ADD COLUMN product_type integer;";
          db.execSQL(upgradeStatement);
          db.setTransactionSuccessful();
          if (upgradedVersion == 2) {
            upgradedVersion = 3;
          }
        } catch (SQLException e) {
          Log.e("Nook", e.getMessage(), e);
        } finally {
          db.endTransaction();
        }
      }

      // Any path that did not end at version 3 drops the table and recreates it empty.
      if (upgradedVersion != DATABASE_VERSION) {
        Log.w("Nook", "Destroying all old data.");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO);
        //Re-create table
        onCreate(db);
      }
    }
  }

  @Override
  protected SQLiteOpenHelper createDatabaseHelper() {
    return LendRequestDbHelper.getInstance(getContext());
  }

  @Override
  protected String getAuthority() {
    return AUTHORITY;
  }

  @Override
  protected SyncTable[] createTables() {
    return new SyncTable[]{
      new SyncTable(
        TABLE_INFO,
        true
      )
    };
  }

  @Override
  public String getType(Uri uri) {
    return CONTENT_TYPE;
  }
}
