/*
 * Widget launch trampoline. When the device is provisioned, or feature 16 is present, it opens the
 * shop or the library according to the activeshelf entry extra and finishes; otherwise it restarts
 * the application.
 */
package com.lorvoro.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.NookSystemUtils;

public class WidgetLaunchWrapperActivity extends Activity {
    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NookApplication.hasFeature(16) || NookSystemUtils.isDeviceProvisioned(this)) {
            Intent it = getIntent();
            if (it != null) {
                String entry = it.getStringExtra("com.lorvoro.home.widget.activeshelf.entry");
                // The match ignores case; a missing or unknown entry opens nothing, and the
                // activity simply finishes.
                if ("entry_shop".equalsIgnoreCase(entry)) {
                    CommonLaunchUtils.openShop(this, null);
                } else if ("entry_library".equalsIgnoreCase(entry)) {
                    CommonLaunchUtils.openLibraryDefault(this);
                }
            }
            finish();
            return;
        }
        // This path does not call finish.
        NookSystemUtils.restartApplication(this, this, false, false);
    }
}
