package io.audioengine.mobile;

public final class ListeningTracker_MembersInjector implements ae.a_2<ListeningTracker> {
  private final ce.a_2<zd.a_2> dbProvider;

  public ListeningTracker_MembersInjector(ce.a_2<zd.a_2> dbProvider) {
    this.dbProvider = dbProvider;
  }

  public static ae.a_2<ListeningTracker> create(
      ce.a_2<zd.a_2> dbProvider) {
    return new ListeningTracker_MembersInjector(dbProvider);
  }

  @Override
  public void injectMembers(ListeningTracker instance) {
    injectDb(instance, dbProvider.get());
  }

  /**
   * Writes the field directly, so ListeningTracker.database must stay visible to this package.
   */
  public static void injectDb(ListeningTracker instance, zd.a_2 db) {
    instance.database = db;
  }
}
