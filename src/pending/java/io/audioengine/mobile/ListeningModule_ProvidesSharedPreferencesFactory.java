package io.audioengine.mobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each get() returns PreferenceManager's default preferences for whatever context the provider
 * supplies.
 */
public final class ListeningModule_ProvidesSharedPreferencesFactory
    implements ce.a_2<SharedPreferences> {
  private final ListeningModule module;

  private final ce.a_2<Context> contextProvider;

  public ListeningModule_ProvidesSharedPreferencesFactory(
      ListeningModule module, ce.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreferences(module, contextProvider.get());
  }

  public static ListeningModule_ProvidesSharedPreferencesFactory create(
      ListeningModule module, ce.a_2<Context> contextProvider) {
    return new ListeningModule_ProvidesSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences providesSharedPreferences(
      ListeningModule instance, Context context) {
    return be.b_2.c(instance.providesSharedPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
