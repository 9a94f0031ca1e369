/*
 * Keeps at most one worker thread per pending row of the downloads table. A start command and the
 * binder's requestUpdate both run updateFromProvider, which queries rows with the pending status
 * and starts a thread for each row whose id is not already in the running set. Each thread removes
 * its id when it ends, so a later update can start that row again if it is still pending.
 */
package com.bn.nook.downloads.provider;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

import downloads.DownloadsContract;

/**
 * Runs the downloads that wait in the downloads table, one thread each, when asked to update.
 */
public class DownloadService extends Service {
    /**
     * Ids of rows whose thread is still running, guarded by the set's own lock because updates and
     * finishing threads touch it from different threads.
     */
    private final Set<Long> running = new HashSet<>();

    private final IDownloadRequestHandler.Stub binder = new IDownloadRequestHandler.Stub() {
        @Override
        public void requestUpdate() {
            updateFromProvider();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateFromProvider();
        return START_NOT_STICKY;
    }

    /** Starts a thread for each waiting row that has none yet. */
    void updateFromProvider() {
        Cursor cursor = getContentResolver().query(DownloadsContract.allDownloadsUri, null, "status=?",
                new String[]{String.valueOf(DownloadStore.STATUS_PENDING)}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                final DownloadInfo info = DownloadInfo.fromCursor(cursor);
                synchronized (running) {
                    // add returns false for an id already present, so a row seen by two updates
                    // gets only one thread.
                    if (!running.add(info.mId)) {
                        continue;
                    }
                }
                final DummyDownloadThread download = new DummyDownloadThread(this, info);
                new Thread(() -> {
                    try {
                        download.run();
                    } finally {
                        synchronized (running) {
                            running.remove(info.mId);
                        }
                    }
                }).start();
            }
        } finally {
            cursor.close();
        }
    }
}
