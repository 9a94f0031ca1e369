package io.audioengine.mobile;

import zd.e_2;

/**
 * Every get() builds a new instance through the module; keeping a single instance is left to
 * whatever wraps this provider.
 */
public final class ListeningModule_ProvideSqlBriteFactory implements ce.a_2<e_2> {
  private final ListeningModule module;

  public ListeningModule_ProvideSqlBriteFactory(ListeningModule module) {
    this.module = module;
  }

  @Override
  public e_2 get() {
    return provideSqlBrite(module);
  }

  public static ListeningModule_ProvideSqlBriteFactory create(ListeningModule module) {
    return new ListeningModule_ProvideSqlBriteFactory(module);
  }

  public static e_2 provideSqlBrite(ListeningModule instance) {
    return be.b_2.c(instance.provideSqlBrite(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
