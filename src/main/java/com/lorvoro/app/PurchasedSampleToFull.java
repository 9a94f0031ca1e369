/*
 * Carries a reader's position from a sample book to the full book bought from it, in three steps
 * driven by broadcasts. When a purchase starts, the background service looks up the sample EAN and
 * records it in the shared pendingSamples map, keyed by the full book's EAN. When the purchase
 * completes without error, the local reading position is moved from the sample EAN to the full
 * EAN. When the full book's download completes, the entry is removed and the reader is told by
 * broadcast to switch from sample to full. Reads and writes of the map here are made while holding
 * the map's own lock.
 */
package com.lorvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWrapper;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.lib.library.LibraryApplication;

import app.annotations.ReadingPointStorageImpl;

import java.util.HashMap;

/**
 * Receiver to handle update LRP from sample to full of full book after sample book purchase.
 * Also send intent to Reader to clear cached sample path to full path. 
 *
 */
public class PurchasedSampleToFull extends BroadcastReceiver {
    
    private static final String TAG = "PurchasedSampleToFull";
    
    // ean(full book) as key and ean (sample book)  as value
    private static HashMap<String, String> pendingSamples = new HashMap<String, String>();
    
    /**
     * Returns the live map itself, not a copy, so a caller should synchronize on it as the methods
     * here do.
     */
    static HashMap getPendingSamples() {
        return pendingSamples;
    }
    
    /**
     * Used by onReceive as a filter, so later steps are enqueued only for books whose sample was
     * recorded when the purchase started.
     */
    private static boolean hasPendingSample(String ean) {
        synchronized (pendingSamples) {
            return pendingSamples.containsKey(ean);
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The purchase-start step is enqueued without a map check because the entry does not exist
        // yet; the sample lookup through the library DAO runs in the job service, not in
        // onReceive.
        if ("com.bn.nook.intent.action.do.purchase".equals(action)) {
            // remember the sample of the book about to be purchased
            final String ean = intent.getStringExtra("com.bn.intent.extra.do.purchase.ean");
            final Intent updateIntent = new Intent(context, PurchaseFullIntentService.class);
            updateIntent.putExtra("com.bn.intent.extra.do.purchase.ean", ean);
            PurchaseFullIntentService.enqueueWork(context, updateIntent);
        } else if ("com.bn.nook.intent.action.purchase.complete".equals(action)) {
            // move the sample's reading position to the purchased book
            final String ean = intent.getStringExtra("com.bn.intent.extra.purchase.ean");
            // Only purchases whose sample was cached are forwarded, and the error flag travels
            // with the work so the service can skip the move on failure.
            if (hasPendingSample(ean)) {
                final Intent updateIntent = new Intent(context, PurchaseFullIntentService.class);
                updateIntent.putExtra("com.bn.intent.extra.purchase.ean", ean);
                final boolean error = intent.getBooleanExtra("com.bn.intent.extra.purchase.error", false);
                updateIntent.putExtra("com.bn.intent.extra.purchase.error", error);
                PurchaseFullIntentService.enqueueWork(context, updateIntent);
            }
        } else if ("com.bn.nook.download.DOWNLOAD_COMPLETED".equals(action)) {
            // notify reader to clear sample path
            String category = intent.getStringExtra("com.bn.nook.download.category");
            // In-store downloads are logged and ignored before any map lookup.
            if ("instore".equals(category)) {
                Log.d(TAG, "InStore product download complete.");
                return;
            }
            final String ean = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
            if (hasPendingSample(ean)) {
                final Intent notifyIntent = new Intent(context, PurchaseFullIntentService.class);
                notifyIntent.putExtra("com.bn.nook.download.downloaded_ean", ean);
                PurchaseFullIntentService.enqueueWork(context, notifyIntent);
            }
            
        }
    }
    
    /**
     * Does the three steps off the receiver; each enqueued intent names its step by the extra it
     * carries.
     */
    public static class PurchaseFullIntentService extends JobIntentServiceWrapper {
        @Override
        protected void onHandleWork(Intent intent) {
            CrashTracker.leaveBreadcrumb("PurchasedSampleToFull onHandleWork");
            Log.d(TAG, "PurchaseFullIntentService.onHandleWork: " + intent);
            // The steps are told apart only by which extra is present, checked in this order, so
            // if an intent carried several keys the first match would win.
            if (intent.hasExtra("com.bn.intent.extra.do.purchase.ean")) {
                cacheSamplePath(intent.getStringExtra("com.bn.intent.extra.do.purchase.ean"));
            } else if (intent.hasExtra("com.bn.intent.extra.purchase.ean")){
                updateLastReadPosition(intent.getStringExtra("com.bn.intent.extra.purchase.ean"),
                        intent.getBooleanExtra("com.bn.intent.extra.purchase.error", false));
            } else if (intent.hasExtra("com.bn.nook.download.downloaded_ean")) {
                notifyReaderToFull(intent.getStringExtra("com.bn.nook.download.downloaded_ean"));
            }
        }
        
        /**
         * A book with no sample EAN leaves the map untouched, so its later purchase and download
         * broadcasts are dropped by hasPendingSample.
         */
        private void cacheSamplePath(String ean) {
            final String sampleEan = ProductUtils.getSampleEan(LibraryApplication.getDao(), ean);
            if (!TextUtils.isEmpty(sampleEan)) {
                synchronized (pendingSamples) {
                    pendingSamples.put(ean, sampleEan);
                }
            }
            
        }
        
        /**
         * Removes the entry, which makes this the last step for a book; a second download
         * broadcast for the same EAN finds nothing and sends no broadcast.
         */
        private void notifyReaderToFull(final String ean) {
            final String sampleEan;
            synchronized (pendingSamples) {
                sampleEan = pendingSamples.remove(ean);
            }
            Log.d(TAG, "notifyReaderToFull " + ean + " sample " + sampleEan);
            if (!TextUtils.isEmpty(sampleEan)) {
                final Intent intent = new Intent("com.bn.nook.reader.action.sample_to_full");
                intent.putExtra("com.bn.intent.extra.book.ean", ean);
                IntentUtils.sendBroadcast(this, intent);
            }
            
        }
        /**
         * Reads without removing, so the entry survives for the download step; nothing moves on
         * error or when either EAN is empty.
         */
        private void updateLastReadPosition(String ean, boolean error) {
            final String sampleEan;
            synchronized (pendingSamples) {
                sampleEan = pendingSamples.get(ean);
            }
            Log.d(TAG, "updateLRPToFull " + ean + " sample " + sampleEan);
            if (!error && !TextUtils.isEmpty(ean) && !TextUtils.isEmpty(sampleEan)) {
                ReadingPointStorageImpl.updateFullEanForLocalReadingPosition(
                        this, sampleEan, ean);
            }
        }
        
        /**
         * Enqueue work.
         *
         * @param context   The context.
         * @param work      The work to enqueue.
         */
        static void enqueueWork(Context context, Intent work) {
            CrashTracker.leaveBreadcrumb("PurchasedSampleToFull enqueueWork");
            // Work goes to the application context with the fixed job id 20000, which
            // JobIntentService requires to be the same for all work enqueued for this service
            // class.
            JobIntentService.enqueueWork(context.getApplicationContext(), PurchaseFullIntentService.class, 20000, work);
        }
    }
    
    
}
