package io.audioengine.mobile;

import android.content.Context;

import y6.e_2;

class PersistenceEngineFactory implements e_2.a_2 {

    private final Context context;
    private final PersistenceEngine persistenceEngine;

    PersistenceEngineFactory(Context context, PersistenceEngine persistenceEngine) {
        this.context = context;
        this.persistenceEngine = persistenceEngine;
    }

    /**
     * Every call creates a new EncryptedChapterSource that shares this context and persistence
     * engine.
     */
    @Override
    public e_2 a() {
        return new EncryptedChapterSource(context, persistenceEngine);
    }
}
