/*
 * Provider that asks the module for a SqlBrite instance on each get.
 */
package io.audioengine.mobile;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

public final class ListeningModule_ProvideSqlBriteFactory implements javax.inject.Provider<SqlBrite> {
  private final ListeningModule module;

  public ListeningModule_ProvideSqlBriteFactory(ListeningModule module) {
    this.module = module;
  }

  @Override
  public SqlBrite get() {
    return provideSqlBrite(module);
  }

  public static ListeningModule_ProvideSqlBriteFactory create(ListeningModule module) {
    return new ListeningModule_ProvideSqlBriteFactory(module);
  }

  /**
   * The module builds a new SqlBrite per call, so one shared instance exists only through the
   * component's DoubleCheck wrapper; a null result throws NullPointerException.
   */
  public static SqlBrite provideSqlBrite(ListeningModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideSqlBrite(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
