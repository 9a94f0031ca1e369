/*
 * Exposes one synced table, info, holding recommendations kept in a local SQLite database under a
 * fixed authority. The overrides hand SyncedContentProvider the singleton helper, the authority
 * and the table list. The helper creates the table at schema version 6 and upgrades older tables
 * through chained steps 4, 5 and 6, each in its own transaction. It rebuilds the table empty when
 * that chain stops short of version 6.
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
 * Synced content provider backed by the local recommendation database.
 */
public class RecommendationProvider extends SyncedContentProvider {

  public static final String TABLE_INFO = "info";

  private static final String AUTHORITY = "com.lorvoro.app.lib.providers.social.recommend";
  public static final String CONTENT_TYPE =
    "vnd.android.cursor.item/vnd.nook.recommendations";

  /**
   * Helper class to manage the database tables
   */
  private static class RecommendationDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "recommendation.db";

    private static RecommendationDbHelper mInstance = null;

    /**
     * Synchronized so only one helper is created; later calls return it and ignore their context
     * argument.
     */
    public static synchronized RecommendationDbHelper getInstance(Context context) {
      if (mInstance == null) {
        mInstance = new RecommendationDbHelper(NookApplication.getMainContext(context));
      }
      return mInstance;
    }

    RecommendationDbHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Holds every column the upgrade steps add (product_price, sync_status, contact_picture,
      // product_type), so a fresh install needs no upgrade.
      db.execSQL("create table " + TABLE_INFO + " ("
        + "_id integer primary key autoincrement, "
        + "luid text unique, "
        + "contact_account_id long , "
        + "contact_email text , "
        + "contact_first_name text , "
        + "contact_last_name int , "
        + "contact_picture text , "
        + "contact_message text , "
        + "product_author text , "
        + "product_ean text , "
        + "product_sample_ean text , "
        + "product_thumb_image_url text , "
        + "product_title text , "
        + "product_price text , "
        + "product_type integer , "
        + "record_id long , "
        + "record_added_timestamp long , "
        + "record_view_state int, "
        + "sync_status int);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

      updateDatabase(db, oldV, newV);
    }

    private void updateDatabase(SQLiteDatabase db, int oldV, int newV) {
      Log.d("Nook", "updateDatabase called: oldV = " + oldV + " newV = " + newV);

      // Version left by the last successful upgrade step; anything but the current one is rebuilt
      int upgradedVersion = oldV;

      // Only oldV below 4 enters. It adds product_price and sync_status and marks every existing
      // row with sync_status 0 in the same transaction, so either all three statements take effect
      // or none do.
      if (oldV < 4) {
        db.beginTransaction();
        try {
          Log.d("Nook", "UPGRADING to version " + (4) + "...");
          Log.d("Nook", "updateDatabase : calling update sql to add sync status column");
          String upgradeStatement = "ALTER TABLE " + TABLE_INFO + " ADD COLUMN product_price TEXT;";
          db.execSQL(upgradeStatement);
          upgradeStatement = "ALTER TABLE " + TABLE_INFO + " ADD COLUMN sync_status INTEGER;";
          db.execSQL(upgradeStatement);
          Log.d("Nook", "updateDatabase : setting sync status column to synced status");

          upgradeStatement = "UPDATE " + TABLE_INFO + " SET sync_status=0";
          db.execSQL(upgradeStatement);

          db.setTransactionSuccessful();
          upgradedVersion = 4;
        } catch (SQLException e) {
          Log.e("Nook", e.getMessage(), e);
        } finally {
          db.endTransaction();
        }
      }

      // Each later step is gated on upgradedVersion, not oldV, so it runs only after the previous
      // step succeeded or when the database started at that version; e.g. oldV 4 skips the first
      // step and goes 4, 5, 6.
      if (upgradedVersion >= 4 && upgradedVersion < 5) {
        db.beginTransaction();
        try {
          Log.d("Nook", "UPGRADING to version " + (5) + "...");
          String upgradeStatement = "ALTER TABLE " + TABLE_INFO + " ADD COLUMN contact_picture TEXT;";
          db.execSQL(upgradeStatement);

          db.setTransactionSuccessful();
          upgradedVersion = 5;
        } catch (SQLException e) {
          Log.e("Nook", e.getMessage(), e);
        } finally {
          db.endTransaction();
        }
      }

      // If step 4 failed for oldV 3, upgradedVersion stays 3, and both this step and the one above
      // are skipped.
      if (upgradedVersion >= 5 && upgradedVersion < 6) {
        db.beginTransaction();
        try {
          Log.d("Nook", "UPGRADING to version " + (6) + "...");
          String upgradeStatement =
            "ALTER TABLE " + TABLE_INFO + " ADD COLUMN product_type integer;";
          db.execSQL(upgradeStatement);
          db.setTransactionSuccessful();
          upgradedVersion = 6;
        } catch (SQLException e) {
          Log.e("Nook", e.getMessage(), e);
        } finally {
          db.endTransaction();
        }
      }

      // A chain that stops short, such as that oldV 3 case, drops the table and recreates it
      // empty, losing all stored recommendations.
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
    return RecommendationDbHelper.getInstance(getContext());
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

  /**
   * Returns the same item type for any URI, without checking whether it belongs to this authority.
   */
  @Override
  public String getType(Uri uri) {
    return CONTENT_TYPE;
  }
}
