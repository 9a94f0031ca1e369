package io.audioengine.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import zd.e_2;

/**
 * Exposes only inject(ListeningTracker), which fills the tracker's database field and nothing
 * else.
 */
public final class DaggerListeningComponent implements ListeningComponent {
  private ce.a_2<Context> contextProvider;

  private ce.a_2<e_2> provideSqlBriteProvider;

  private ce.a_2<SQLiteOpenHelper> provideSQLiteOpenHelperProvider;

  private ce.a_2<zd.a_2> provideDatabaseProvider;

  /**
   * Private, so instances come only from Builder.build().
   */
  private DaggerListeningComponent(ListeningModule listeningModule) {
    initialize(listeningModule);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ListeningModule listeningModule) {

    this.contextProvider =
        be.a_2.a(ListeningModule_ProvideContextFactory.create(listeningModule));

    this.provideSqlBriteProvider =
        be.a_2.a(ListeningModule_ProvideSqlBriteFactory.create(listeningModule));

    this.provideSQLiteOpenHelperProvider =
        be.a_2.a(
            ListeningModule_ProvideSQLiteOpenHelperFactory.create(
                listeningModule, contextProvider));

    this.provideDatabaseProvider =
        be.a_2.a(
            ListeningModule_ProvideDatabaseFactory.create(
                listeningModule, provideSqlBriteProvider, provideSQLiteOpenHelperProvider));
  }

  /**
   * Takes a database from the provider on every injection.
   */
  private ListeningTracker injectListeningTracker(ListeningTracker instance) {
    ListeningTracker_MembersInjector.injectDb(instance, provideDatabaseProvider.get());
    return instance;
  }

  @Override
  public void inject(ListeningTracker target) {
    injectListeningTracker(target);
  }

  public static final class Builder {
    private ListeningModule listeningModule;

    private Builder() {}

    /**
     * Call listeningModule() before build(), because the module is the component's only input.
     */
    public ListeningComponent build() {
      be.b_2.a(listeningModule, ListeningModule.class);
      return new DaggerListeningComponent(listeningModule);
    }

    public Builder listeningModule(ListeningModule listeningModule) {
      this.listeningModule = be.b_2.b(listeningModule);
      return this;
    }
  }
}
