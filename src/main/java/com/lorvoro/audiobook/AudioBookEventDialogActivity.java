/*
 * Shows a non-cancelable dialog as the activity's whole content, asking whether to download the
 * product from the extra_product extra over a cellular connection. Confirming starts the download,
 * and either choice finishes the activity.
 */
package com.lorvoro.audiobook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.view.NookAlertDialog;

import app.resources4.StringResources;

public class AudioBookEventDialogActivity extends AppCompatActivity {
    private ProductModel product;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra must be present, because showDownloadConfirmDialog reads its file length and
        // title with no null check.
        product = intent.getParcelableExtra("extra_product");
        showDownloadConfirmDialog();
    }

    private void showDownloadConfirmDialog() {
        // The byte length is formatted as a localized, human-readable size string for the message.
        String fileSize = Formatter.formatFileSize(this, product.getFileLength());
        // The download action sits on the negative button and cancel on the positive one;
        // setCancelable(false) leaves these two buttons as the only way out.
        new NookAlertDialog.Builder(this)
                .setTitle5(StringResources.download_over_cellular_title)
                .setMessage2(getString(StringResources.download_over_cellular_message,
                        product.getTitle(),
                        fileSize))
                .setCancelable(false)
                .setNegativeButton(StringResources.btn_download, (DialogInterface.OnClickListener) (dialog, which) -> onDownloadConfirmed(dialog, which))
                .setPositiveButton(StringResources.cancel_label, (DialogInterface.OnClickListener) (dialog, which) -> onDownloadCancelled(dialog, which))
                .show3();
    }

    private void onDownloadConfirmed(DialogInterface dialog, int which) {
        // Passes null as the third argument and closes the dialog activity right away.
        ProductUtils.startDownload(AudioBookEventDialogActivity.this, product, null);
        finish();
    }

    private void onDownloadCancelled(DialogInterface dialog, int which) {
        finish();
    }
}
