package io.audioengine.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DaggerListeningComponent creates this with contextProvider, so that field must already be
 * assigned.
 */
public final class ListeningModule_ProvideSQLiteOpenHelperFactory
    implements ce.a_2<SQLiteOpenHelper> {
  private final ListeningModule module;

  private final ce.a_2<Context> contextProvider;

  public ListeningModule_ProvideSQLiteOpenHelperFactory(
      ListeningModule module, ce.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SQLiteOpenHelper get() {
    // The context is fetched on every call; the helper comes from ListeningDbHelper.getInstance.
    return provideSQLiteOpenHelper(module, contextProvider.get());
  }

  public static ListeningModule_ProvideSQLiteOpenHelperFactory create(
      ListeningModule module, ce.a_2<Context> contextProvider) {
    return new ListeningModule_ProvideSQLiteOpenHelperFactory(module, contextProvider);
  }

  public static SQLiteOpenHelper provideSQLiteOpenHelper(
      ListeningModule instance, Context context) {
    return be.b_2.c(instance.provideSQLiteOpenHelper(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
