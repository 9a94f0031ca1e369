/*
 * Supplies the Android context, SqlBrite, open helper, database and shared preferences that the
 * generated factories call into.
 */
package io.audioengine.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import rx.schedulers.Schedulers;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

public class ListeningModule {

  private Context context;

  public ListeningModule(Context context) {
    this.context = context;
  }

  Context getContext() {
    return context;
  }

  /**
   * The I/O scheduler passed here is the one SqlBrite uses for this database's query observables.
   */
  BriteDatabase provideDatabase(SqlBrite sqlBrite, SQLiteOpenHelper helper) {
    return sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());
  }

  ListeningDbHelper provideDatabaseHelper(Context context) {
    return ListeningDbHelper.getInstance(context);
  }

  /**
   * Makes the same getInstance call as provideDatabaseHelper, typed as the base SQLiteOpenHelper
   * for consumers that only need that type.
   */
  SQLiteOpenHelper provideSQLiteOpenHelper(Context context) {
    return ListeningDbHelper.getInstance(context);
  }

  SqlBrite provideSqlBrite() {
    return new SqlBrite.Builder().build();
  }

  SharedPreferences providesSharedPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

}
