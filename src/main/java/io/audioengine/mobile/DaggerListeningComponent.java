/*
 * Dagger component that builds the listening storage graph and injects its database into a
 * ListeningTracker. The builder needs a ListeningModule. initialize wires providers in dependency
 * order: context and SqlBrite first, then the open helper from the context, then the database from
 * SqlBrite and the helper. inject takes the database from its provider and writes it into the
 * target's field, so trackers injected by one component share one database instance.
 */
package io.audioengine.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

public final class DaggerListeningComponent implements ListeningComponent {
  private javax.inject.Provider<Context> contextProvider;

  private javax.inject.Provider<SqlBrite> provideSqlBriteProvider;

  private javax.inject.Provider<SQLiteOpenHelper> provideSQLiteOpenHelperProvider;

  private javax.inject.Provider<BriteDatabase> provideDatabaseProvider;

  private DaggerListeningComponent(ListeningModule listeningModule) {
    initialize(listeningModule);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each factory is wrapped in DoubleCheck, so it runs at most once per component and later get
   * calls return the cached instance.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ListeningModule listeningModule) {

    this.contextProvider =
        dagger.internal.DoubleCheck.provider(ListeningModule_ProvideContextFactory.create(listeningModule));

    this.provideSqlBriteProvider =
        dagger.internal.DoubleCheck.provider(ListeningModule_ProvideSqlBriteFactory.create(listeningModule));

    this.provideSQLiteOpenHelperProvider =
        dagger.internal.DoubleCheck.provider(
            ListeningModule_ProvideSQLiteOpenHelperFactory.create(
                listeningModule, contextProvider));

    this.provideDatabaseProvider =
        dagger.internal.DoubleCheck.provider(
            ListeningModule_ProvideDatabaseFactory.create(
                listeningModule, provideSqlBriteProvider, provideSQLiteOpenHelperProvider));
  }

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

    public ListeningComponent build() {
      // Throws IllegalStateException when listeningModule was never called, so a component cannot
      // be built without a module.
      dagger.internal.Preconditions.checkBuilderRequirement(listeningModule, ListeningModule.class);
      return new DaggerListeningComponent(listeningModule);
    }

    public Builder listeningModule(ListeningModule listeningModule) {
      this.listeningModule = dagger.internal.Preconditions.checkNotNull(listeningModule);
      return this;
    }
  }
}
