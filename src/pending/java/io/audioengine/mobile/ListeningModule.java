package io.audioengine.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import rx.schedulers.Schedulers;

import zd.e_2;

/**
 * Holds the Context the providers use; getContext() returns it unchanged.
 */
public class ListeningModule {

  private Context context;

  public ListeningModule(Context context) {
    this.context = context;
  }

  Context getContext() {
    return context;
  }

  zd.a_2 provideDatabase(e_2 sqlBrite, SQLiteOpenHelper helper) {
    return sqlBrite.a(helper, Schedulers.io());
  }

  /**
   * This method and provideSQLiteOpenHelper both return ListeningDbHelper.getInstance(context);
   * only the declared type differs.
   */
  ListeningDbHelper provideDatabaseHelper(Context context) {
    return ListeningDbHelper.getInstance(context);
  }

  SQLiteOpenHelper provideSQLiteOpenHelper(Context context) {
    return ListeningDbHelper.getInstance(context);
  }

  e_2 provideSqlBrite() {
    return new e_2.c().a();
  }

  SharedPreferences providesSharedPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

}
