/*
 * Provider of the SQLiteOpenHelper that the database factory consumes; each get resolves the
 * context and calls the module again.
 */
package io.audioengine.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public final class ListeningModule_ProvideSQLiteOpenHelperFactory
    implements javax.inject.Provider<SQLiteOpenHelper> {
  private final ListeningModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ListeningModule_ProvideSQLiteOpenHelperFactory(
      ListeningModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SQLiteOpenHelper get() {
    // Without an outer DoubleCheck wrapper this would call the module on every get; the component
    // adds that wrapper around it.
    return provideSQLiteOpenHelper(module, contextProvider.get());
  }

  public static ListeningModule_ProvideSQLiteOpenHelperFactory create(
      ListeningModule module, javax.inject.Provider<Context> contextProvider) {
    return new ListeningModule_ProvideSQLiteOpenHelperFactory(module, contextProvider);
  }

  /**
   * A null helper from the module raises NullPointerException with the message shown.
   */
  public static SQLiteOpenHelper provideSQLiteOpenHelper(
      ListeningModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideSQLiteOpenHelper(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
