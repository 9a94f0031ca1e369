package io.audioengine.mobile;

import android.database.sqlite.SQLiteOpenHelper;

import zd.e_2;

/**
 * Each get() fetches a sqlBrite and a helper from their providers and asks the module again;
 * nothing is stored here.
 */
public final class ListeningModule_ProvideDatabaseFactory implements ce.a_2<zd.a_2> {
  private final ListeningModule module;

  private final ce.a_2<e_2> sqlBriteProvider;

  private final ce.a_2<SQLiteOpenHelper> helperProvider;

  public ListeningModule_ProvideDatabaseFactory(
      ListeningModule module, ce.a_2<e_2> sqlBriteProvider,
      ce.a_2<SQLiteOpenHelper> helperProvider) {
    this.module = module;
    this.sqlBriteProvider = sqlBriteProvider;
    this.helperProvider = helperProvider;
  }

  @Override
  public zd.a_2 get() {
    // Fetches sqlBrite first and then the helper, matching the parameter order of provideDatabase.
    return provideDatabase(module, sqlBriteProvider.get(), helperProvider.get());
  }

  public static ListeningModule_ProvideDatabaseFactory create(
      ListeningModule module, ce.a_2<e_2> sqlBriteProvider,
      ce.a_2<SQLiteOpenHelper> helperProvider) {
    return new ListeningModule_ProvideDatabaseFactory(module, sqlBriteProvider, helperProvider);
  }

  public static zd.a_2 provideDatabase(
      ListeningModule instance, e_2 sqlBrite, SQLiteOpenHelper helper) {
    return be.b_2.c(instance.provideDatabase(sqlBrite, helper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
