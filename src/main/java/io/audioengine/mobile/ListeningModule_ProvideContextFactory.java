/*
 * Provider that hands out the context stored in a ListeningModule.
 */
package io.audioengine.mobile;

import android.content.Context;

public final class ListeningModule_ProvideContextFactory implements javax.inject.Provider<Context> {
  private final ListeningModule module;

  public ListeningModule_ProvideContextFactory(ListeningModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ListeningModule_ProvideContextFactory create(ListeningModule module) {
    return new ListeningModule_ProvideContextFactory(module);
  }

  /**
   * Returns the module's context, or throws NullPointerException with the message shown when it is
   * null, so a null context given to the module fails here on first request.
   */
  public static Context provideContext(ListeningModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
