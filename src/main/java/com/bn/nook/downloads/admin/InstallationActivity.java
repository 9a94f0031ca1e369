/*
 * Turns the file path in the launching intent into a content URI from a FileProvider. It starts
 * the system package installer on that URI with read access granted, then closes at once whether
 * or not that worked.
 */
package com.bn.nook.downloads.admin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.bn.nook.cloud.iface.Log;

import java.io.File;

/**
 * Hands a downloaded package file (the intent's file:// data, from StallerService) to the
 * system's package installer, then closes.
 */
public class InstallationActivity extends Activity {
    private static final String TAG = "InstallationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null && data.getPath() != null) {
            try {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths; the catch below logs that case.
                Uri apkUri = FileProvider.getUriForFile(this, "com.lorvoro.fileprovider", new File(data.getPath()));
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // The installer reads the file through the provider, so it needs this temporary
                // read grant.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            } catch (IllegalArgumentException | ActivityNotFoundException e) {
                Log.e(TAG, "cannot install " + data, e);
            }
        }
        // Runs on every path, including a missing URI or a failed start, so the activity never
        // stays open.
        finish();
    }
}
