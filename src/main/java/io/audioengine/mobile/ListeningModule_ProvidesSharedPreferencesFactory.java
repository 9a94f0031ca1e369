/*
 * Provider of the default SharedPreferences for the context supplied by another provider, resolved
 * through the module on each get.
 */
package io.audioengine.mobile;

import android.content.Context;
import android.content.SharedPreferences;

public final class ListeningModule_ProvidesSharedPreferencesFactory
    implements javax.inject.Provider<SharedPreferences> {
  private final ListeningModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ListeningModule_ProvidesSharedPreferencesFactory(
      ListeningModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The context is fetched first, then passed to the module, which calls
    // PreferenceManager.getDefaultSharedPreferences with it.
    return providesSharedPreferences(module, contextProvider.get());
  }

  public static ListeningModule_ProvidesSharedPreferencesFactory create(
      ListeningModule module, javax.inject.Provider<Context> contextProvider) {
    return new ListeningModule_ProvidesSharedPreferencesFactory(module, contextProvider);
  }

  /**
   * Rejects a null preferences object with NullPointerException and the message shown rather than
   * returning it.
   */
  public static SharedPreferences providesSharedPreferences(
      ListeningModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNull(instance.providesSharedPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
