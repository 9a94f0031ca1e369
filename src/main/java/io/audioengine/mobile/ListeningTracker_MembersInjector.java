/*
 * Writes a BriteDatabase into ListeningTracker's package-private database field, either from a
 * held provider or passed in directly.
 */
package io.audioengine.mobile;

import com.squareup.sqlbrite.BriteDatabase;

public final class ListeningTracker_MembersInjector implements dagger.MembersInjector<ListeningTracker> {
  private final javax.inject.Provider<BriteDatabase> dbProvider;

  public ListeningTracker_MembersInjector(javax.inject.Provider<BriteDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  public static dagger.MembersInjector<ListeningTracker> create(
      javax.inject.Provider<BriteDatabase> dbProvider) {
    return new ListeningTracker_MembersInjector(dbProvider);
  }

  @Override
  public void injectMembers(ListeningTracker instance) {
    // Asks the provider on every call; the component bypasses this and calls injectDb with its
    // cached database.
    injectDb(instance, dbProvider.get());
  }

  public static void injectDb(ListeningTracker instance, BriteDatabase db) {
    instance.database = db;
  }
}
