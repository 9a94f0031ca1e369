/*
 * Imports sample books and wishlists that were deferred until a current profile exists. Broadcasts
 * are ignored while the current profile id is 0. The sync-start and clean actions purchase each
 * deferred sample EAN for that profile. The initial-sync-completed action imports the deferred
 * wishlist and then disables this receiver. The deferred EANs and the import flag are kept in the
 * shared system utilities and are read and written back on each run.
 */
package com.lorvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.NookSystemUtils;

import java.util.HashSet;
import java.util.Set;

import app.entitlements.ProfileManager;

public class ImportDeferredSampleReceiver extends BroadcastReceiver {
    private static final String TAG = "ImportDeferredSampleReceiver";

    private void importDeferredSamples(Context context) {
        // Does nothing unless the import flag is set.
        if (NookSystemUtils.isImportDeferredSamples(context)) {
            long currentProfileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
            if (currentProfileId != 0) {
                long[] jArr = {currentProfileId};
                Set<String> deferredSamplesEans = NookSystemUtils.getDeferredSamplesEans(context);
                // The loop walks the stored set and removes entries from this copy, so the set
                // being iterated never changes. Every EAN is removed whether or not it was
                // purchased, so a finished loop writes back an empty set and clears the flag.
                HashSet hashSet = new HashSet(deferredSamplesEans);
                Log.d(TAG, "importDeferredSamples list " + deferredSamplesEans);
                for (String str : deferredSamplesEans) {
                    ProductModel productByEan = ProductUtils.getProductByEan(context, str);
                    // Samples already in the library are not purchased, but they are still dropped
                    // from the list.
                    if (productByEan == null || !productByEan.isInLibrary()) {
                        purchaseSample(context, str, jArr);
                    }
                    if (productByEan != null) {
                        // Each product model is closed after its lookup.
                        productByEan.close();
                    }
                    hashSet.remove(str);
                }
                NookSystemUtils.setDeferredSamplesEans(context, hashSet);
                if (hashSet.size() == 0) {
                    NookSystemUtils.setImportDeferredSamples(context, false);
                }
            }
        }
    }

    private void importDeferredWishlists(Context context) {
        Log.d(TAG, "importDeferredWishlists");
        ProfileManager.importDeferredWishList(context);
    }

    private void purchaseSample(Context context, String str, long[] jArr) {
        Log.d(TAG, "purchaseSample " + str);
        CloudHandler.purchaseBookWithProfiles(context, str, jArr);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId() != 0) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (!"com.bn.nook.intent.action.init.sync".equals(action) && !"com.lorvoro.action.CLEAN_DEFERRED_SAMPLES".equals(action)) {
                if ("com.bn.nook.intent.action.initial_sync_completed".equals(action)) {
                    importDeferredWishlists(context);
                    // The wishlist import runs once, because the receiver is switched off right
                    // after it.
                    NookSystemUtils.setImportDeferredSampleReceiverEnabled(context, false);
                }
            } else {
                importDeferredSamples(context);
            }
        }
    }
}
