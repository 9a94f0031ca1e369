package com.bn.nook.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.bn.nook.cloud.iface.Log;

import readerhost.ReaderHost;

/**
 * Joins an open reader screen to the library: when the library deletes, archives or removes from
 * the device the product the reader shows (its DELETE_PRODUCT broadcast names the product by EAN
 * or by path), the reader hears of it through ReaderHost.onProductRemoved. release() ends the
 * connection.
 */
public class ReaderConnection {

    static final String ACTION_DELETE_PRODUCT = "com.lorvoro.lib.library.action.DELETE_PRODUCT";
    static final String EXTRA_DELETED_PRODUCT = "com.lorvoro.lib.library.action.delete.product.ean";

    private final Activity activity;
    private BroadcastReceiver receiver;

    public ReaderConnection(Activity activity) {
        this.activity = activity;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String removed = intent.getStringExtra(EXTRA_DELETED_PRODUCT);
                if (removed != null && shows(removed) && ReaderConnection.this.activity instanceof ReaderHost) {
                    Log.d("ReaderConnection", "product removed while open: " + removed);
                    ((ReaderHost) ReaderConnection.this.activity).onProductRemoved();
                }
            }
        };
        IntentUtils.registerReceiver(activity, receiver, new IntentFilter(ACTION_DELETE_PRODUCT));
    }

    /** Whether the reader's launch intent names this product, by its EAN or by its file's path. */
    private boolean shows(String product) {
        Intent launch = activity.getIntent();
        if (launch == null) {
            return false;
        }
        Uri data = launch.getData();
        return product.equals(launch.getStringExtra("product_details_ean"))
                || (data != null && (product.equals(data.getPath()) || product.equals(data.toString())));
    }

    public void release() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
