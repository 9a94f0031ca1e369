/*
 * Provider of a ListeningDbHelper that gets the context from another provider and asks the module
 * for the helper on each get. No caching happens at this level.
 */
package io.audioengine.mobile;

import android.content.Context;

public final class ListeningModule_ProvideDatabaseHelperFactory implements javax.inject.Provider<ListeningDbHelper> {
  private final ListeningModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ListeningModule_ProvideDatabaseHelperFactory(
      ListeningModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ListeningDbHelper get() {
    return provideDatabaseHelper(module, contextProvider.get());
  }

  public static ListeningModule_ProvideDatabaseHelperFactory create(
      ListeningModule module, javax.inject.Provider<Context> contextProvider) {
    return new ListeningModule_ProvideDatabaseHelperFactory(module, contextProvider);
  }

  /**
   * Delegates to the module's provideDatabaseHelper and throws NullPointerException with the
   * message shown if it returns null, instead of handing null to the caller.
   */
  public static ListeningDbHelper provideDatabaseHelper(ListeningModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideDatabaseHelper(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
