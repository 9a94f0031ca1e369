/*
 * Provider that builds a BriteDatabase by getting a SqlBrite and an open helper from their own
 * providers and passing both to the module.
 */
package io.audioengine.mobile;

import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

public final class ListeningModule_ProvideDatabaseFactory implements javax.inject.Provider<BriteDatabase> {
  private final ListeningModule module;

  private final javax.inject.Provider<SqlBrite> sqlBriteProvider;

  private final javax.inject.Provider<SQLiteOpenHelper> helperProvider;

  public ListeningModule_ProvideDatabaseFactory(
      ListeningModule module, javax.inject.Provider<SqlBrite> sqlBriteProvider,
      javax.inject.Provider<SQLiteOpenHelper> helperProvider) {
    this.module = module;
    this.sqlBriteProvider = sqlBriteProvider;
    this.helperProvider = helperProvider;
  }

  @Override
  public BriteDatabase get() {
    // Both dependencies are fetched on every get, so any reuse comes from the providers passed in;
    // the component passes memoizing DoubleCheck ones.
    return provideDatabase(module, sqlBriteProvider.get(), helperProvider.get());
  }

  public static ListeningModule_ProvideDatabaseFactory create(
      ListeningModule module, javax.inject.Provider<SqlBrite> sqlBriteProvider,
      javax.inject.Provider<SQLiteOpenHelper> helperProvider) {
    return new ListeningModule_ProvideDatabaseFactory(module, sqlBriteProvider, helperProvider);
  }

  /**
   * Static entry point that calls the module directly and rejects a null result with
   * NullPointerException and the message shown, rather than returning null.
   */
  public static BriteDatabase provideDatabase(
      ListeningModule instance, SqlBrite sqlBrite, SQLiteOpenHelper helper) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideDatabase(sqlBrite, helper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
