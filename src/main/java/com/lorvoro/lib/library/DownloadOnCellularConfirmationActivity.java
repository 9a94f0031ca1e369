/*
 * Asks, in a dialog that cannot be cancelled, whether the product named by the extra_product_ean
 * extra may download over cellular. The "just once" button deletes that product's local files
 * through ProductUtils, and the "no" button cancels its download; both then finish the activity.
 */
package com.lorvoro.lib.library;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.view.NookAlertDialog;
import app.resources4.StringResources;

public class DownloadOnCellularConfirmationActivity extends AppCompatActivity {

    /**
     * Read from the launching intent in onCreate before the dialog appears; both button handlers
     * use it.
     */
    private String productEan;

    private void onDownloadJustOnce(DialogInterface dialog, int id) {
        ProductUtils.deleteLocalFiles(this, productEan);
        finish();
    }

    private void onDeclineCellularDownload(DialogInterface dialog, int id) {
        ProductUtils.cancelDownload(this, productEan);
        finish();
    }

    private void showWifiOnlyDialog() {
        new NookAlertDialog.Builder(this).setTitle5(StringResources.wifi_only_dialog_title)
                .setMessage2(getString(StringResources.wifi_only_dialog_message))
                .setCancelable(false)
                .setNegativeButton(StringResources.wifi_only_dialog_just_once, this::onDownloadJustOnce)
                .setPositiveButton(StringResources.wifi_only_dialog_no, this::onDeclineCellularDownload)
                .show3();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productEan = this.getIntent().getStringExtra("extra_product_ean");
        showWifiOnlyDialog();
    }
}
