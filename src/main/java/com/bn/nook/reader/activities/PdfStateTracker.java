package com.bn.nook.reader.activities;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;

import app.reader.ReadingProgress;
import nook.data.DocumentEngine;

/**
 * The reader and the PDF thumbnail service share one engine: while the reader is away the
 * service may open another document in it. The reader's PDF state is dirty when the engine no
 * longer holds the PDF the reader has open; clean() opens it there again.
 */
final class PdfStateTracker {
    private PdfStateTracker() {
    }

    static boolean isDirty() {
        ReadingProgress progress = ReadingProgress.getInstance();
        if (!progress.isPdf() || !progress.isBookOpened()) {
            return false;
        }
        return !progress.getFullPath().equals(NookApplication.getReaderEngine().getLastOpenedUri());
    }

    static void clean() {
        DocumentEngine engine = NookApplication.getReaderEngine();
        int status = engine.openDocument(ReadingProgress.getInstance().getFullPath());
        Log.d("PdfStateTracker", "clean: reopened the reader's PDF, status = " + status);
    }
}
