/*
 * ExoPlayer data source factory that returns a new EncryptedChapterSource on each request, all
 * sharing the same context and persistence engine fixed at construction.
 */
package io.audioengine.mobile;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

class PersistenceEngineFactory implements DataSource.Factory {

    private final Context context;
    private final PersistenceEngine persistenceEngine;

    PersistenceEngineFactory(Context context, PersistenceEngine persistenceEngine) {
        this.context = context;
        this.persistenceEngine = persistenceEngine;
    }

    @Override
    public DataSource createDataSource() {
        return new EncryptedChapterSource(context, persistenceEngine);
    }
}
