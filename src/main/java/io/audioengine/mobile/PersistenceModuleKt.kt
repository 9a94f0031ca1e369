/*
 * Registers the persistence layer as Koin singletons: a database helper, a SqlBrite database that
 * wraps it and runs queries on the io scheduler, a download event bus, and the storage and
 * download managers.
 */
package io.audioengine.mobile

import android.database.sqlite.SQLiteOpenHelper
import com.squareup.sqlbrite.BriteDatabase
import com.squareup.sqlbrite.SqlBrite
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import rx.schedulers.Schedulers

val persistenceModule = module {

    single {
        DatabaseHelper.getInstance(androidContext())
    }

    // Binding under SQLiteOpenHelper lets the BriteDatabase definition resolve it.
    single<SQLiteOpenHelper> {
        DatabaseHelper.getInstance(androidContext())
    }

    single<BriteDatabase> {
        SqlBrite.Builder()
            .build()
            .wrapDatabaseHelper(get<SQLiteOpenHelper>(), Schedulers.io())
    }

    single {
        DownloadEventBus()
    }

    single {
        PersistenceEngine()
    }

    single {
        StorageManager(androidContext(), get(), get())
    }

    // The AudioEngineConfig is passed in as a definition parameter
    single { DownloadRequestManager(androidContext(), it.get(), get(), get(), get()) }
    // Its argument comes from definition parameters, so the first resolution must pass them.
    single { DownloadEngine(it.get()) }
}
