/*
 * Dialog-style screen that tracks one product's download before the product is read in store.
 * onCreate reads the "product" extra, disables the read button and registers a receiver for
 * progress, completion and failure broadcasts, matched on the product's path. Progress moves the
 * bar; completion fills it and enables the read button; failure shows an error dialog and closes.
 * The read button opens the file cached in LockerEanCache in the in-store reader and closes five
 * seconds later, while cancel stops any known download and closes. The receiver stays registered
 * until onDestroy.
 */
package com.lorvoro.lib.shop;

import nook.data.DownloadState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.cursor.PurchaseDownloadInstallManager;

import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LockerEanCache;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.view.ButtonBar;

import java.io.File;

import style.NookStyle;

import debug.DebugConfig;

public class InStoreProgressActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private ParcelableProduct product;
    /**
     * Created together with the activity, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private DownloadReceiver downloadReceiver = new DownloadReceiver();

    private void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                // The cached value is used as a local file path, and the reader launches only if
                // that file exists.
                String ean = LockerEanCache.getValue(product.getPath());
                try {
                    if (ean != null && new File(ean).exists()) {
                        if (DebugConfig.enabled) Log.d("InStoreProgressActivity", "File seems valid, launching reader in store, browse minutes: "
                                + product.getChapterCount());
                        // The reader gets a product built from this one, with its local file path
                        // set to the cached path.
                        final ParcelableProduct p = ParcelableProduct.fromProduct(product);
                        p.setLocalFilePathRaw(ean);
                        ReaderUtils.launchReaderInStore(this, p);
                    } else {
                        if (DebugConfig.enabled) Log.d("InStoreProgressActivity", "File is invalid, not launching reader in store");
                    }
                } catch (Exception e) {
                    Log.w("InStoreProgressActivity", e);
                }
                // Posted on the button's handler, so the screen closes five seconds after the
                // click whether or not the reader launched.
                v.getHandler().postDelayed(this::closeActivity, 5000);
                break;
            case android.R.id.button2: {
                DownloadState dState = PurchaseDownloadInstallManager.getInstance().getState(product.getPath());
                // Cancels only when the manager reports a known state for this path; the screen
                // closes either way.
                if (dState != DownloadState.STATE_UNKNOWN) {
                    ProductUtils.cancelDownload(this, product.getPath());
                }
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NookStyle.apply(this);
        setContentView(LayoutRes2.read_in_store_progress_dialog);
        this.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableRes2.dialog_full_holo_light));
        this.setTitle(StringResources.in_store_progress_title);
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
        }
        product = getIntent().getParcelableExtra("product");
        if (product == null) {
            if (DebugConfig.enabled) Log.w("InStoreProgressActivity", "Product is null!");
            finish();
        }
        ButtonBar buttons = (ButtonBar) findViewById(ViewIds.button_bar);
        buttons.setButtonPositiveOnClickListener(this);
        buttons.setButtonNegativeOnClickListener(this);
        // Read stays disabled until a completion broadcast arrives or a full bar is seen on
        // resume.
        findViewById(android.R.id.button1).setEnabled(false);
        progressBar = (ProgressBar) findViewById(ViewIds.progress);
        IntentUtils.registerReceiver(this, downloadReceiver, new DownloadIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is live from onCreate until onDestroy, so broadcasts sent while paused
        // are still seen.
        this.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A bar already at 100 means completion was seen, so the read button is enabled again on
        // return.
        if (progressBar != null && progressBar.getProgress() == 100) {
            findViewById(android.R.id.button1).setEnabled(true);
        }
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The product path is compared with the EAN extra of each broadcast, so broadcasts for
            // other products are ignored.
            String ean = product.getPath();
            String action = intent.getAction();

            if ("com.bn.nook.download.broadcast_progress".equals(action)) {
                if (intent.getStringExtra("com.bn.nook.download.downloading_ean").equals(ean)) {
                    // The percent falls back to 0 when the extra is missing.
                    int percent = intent.getIntExtra("com.bn.nook.download.downloading_percent", 0);
                    progressBar.setProgress(percent);
                }
            } else if ("com.bn.nook.download.DOWNLOAD_COMPLETED".equals(action)) {
                if (intent.getStringExtra("com.bn.nook.download.downloaded_ean").equals(ean)) {
                    progressBar.setProgress(100);
                    findViewById(android.R.id.button1).setEnabled(true);
                }
            } else if ("com.bn.nook.download.FAILED_DOWNLOAD".equals(action)
                    && ean.equals(intent.getStringExtra("com.bn.nook.download.FAILED_EAN"))) {
                findViewById(android.R.id.button1).setEnabled(false);
                progressBar.setVisibility(View.INVISIBLE);
                // The last argument is a detail string made of the action, the failed EAN and the
                // status, which falls back to 0 when missing.
                LaunchUtils.showErrorDialog(InStoreProgressActivity.this,
                        getResources().getString(StringResources.dialog_error_download_title),
                        getResources().getString(StringResources.dialog_error_download_msg), 0, null, action
                                + " ean=" + intent.getStringExtra("com.bn.nook.download.FAILED_EAN")
                                + " status=" + intent.getIntExtra("com.bn.nook.download.FAILED_STATUS", 0));
                finish();
            }
        }
    }

    private class DownloadIntentFilter extends IntentFilter {
        /**
         * These three actions correspond one to one to the branches in DownloadReceiver.
         */
        public DownloadIntentFilter() {
            addAction("com.bn.nook.download.broadcast_progress");
            addAction("com.bn.nook.download.DOWNLOAD_COMPLETED");
            addAction("com.bn.nook.download.FAILED_DOWNLOAD");
        }
    }
}
