/*
 * Applies an annotation change broadcast to the open reader when it is about the book being read.
 * The intent's EAN is compared, ignoring case, with the EAN from the current reading progress. A
 * matching, non-null annotation is passed to the lookup words manager together with the remove
 * flag.
 */
package com.bn.nook.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;

import app.reader.ReadingProgress;

import reader.annotation.Annotation2;

import reader.theme.DebugFlags;

public class ReceiverForHighlightUpdated extends BroadcastReceiver {
    public ReaderActivity readerActivity;

    public ReceiverForHighlightUpdated(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    public void onReceive(Context context, Intent intent) {
        // A missing remove extra counts as false.
        boolean removeAnnotation = intent.getBooleanExtra("com.bn.nook.highlightnotes.extra.REMOVE_ANNOTATION", false);
        String ean = intent.getStringExtra("ean");
        String myEan = ReadingProgress.getInstance().getEan();
        Annotation2 annotation = (Annotation2)intent.getParcelableExtra("extra_ugc_annotation");
        if(DebugFlags.debug) {
            Log.d("ReceiverForHighlightUpdated", "onReceive: ean = " + ean + ", myEan = " + myEan + ", annotation = " + annotation);
        }

        // All three conditions must hold, so an annotation for another book, a missing annotation
        // or a missing activity leaves the reader unchanged.
        if(myEan.equalsIgnoreCase(ean) && annotation != null && this.readerActivity != null) {
            // The background loader is started before the annotation is passed on.
            this.readerActivity.startBackgroundLoader();
            this.readerActivity.getLookupWordsManager().updateAnnotation(annotation, removeAnnotation, false);
        }

    }
}
