/*
 * Activity that hands an incoming deep-link URI to the shared launch helper and closes itself
 * within onCreate.
 */
package com.lorvoro.app;

import android.widget.Toast;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.view.SafeToast;
import com.lorvoro.webviewer.WebViewer;

public class DeepLinkActivity extends Activity {
    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        Log.d("DeepLinkActivity", "received uri: " + data);
        // With no URI nothing is launched, but the activity still finishes below.
        if (data != null) {
            if (DeviceUtils.isDebugBuild(this)) {
                SafeToast.makeText(this, "DeepLinkActivity " + data.toString(), Toast.LENGTH_LONG).show();
            }
            // Set before handleDeepLinkSimple runs, so any code it reaches already sees the flag
            // as true.
            WebViewer.faqDeepLinkEnabled = true;
            CommonLaunchUtils.handleDeepLinkSimple(this, data.toString());
        }
        finish();
    }
}
