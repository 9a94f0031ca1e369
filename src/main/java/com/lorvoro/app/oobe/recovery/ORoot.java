package com.lorvoro.app.oobe.recovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.app.oobe.OobeManager;

/**
 * The root of the sign-in flow (the "com.lorvoro.app.oobe.REENABLE" action). It starts the flow
 * and stays under its screens; the flow comes back here with NEW_INTENT_SIGNAL set to
 * "OOBE_COMPLETED" or "OOBE_SKIPPED", and then the library opens, with the product that the
 * flow was started for, if any.
 */
public class ORoot extends Activity {

    private String launchEan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchEan = getIntent().getStringExtra("LAUNCH_PDP_PRODUCT_EAN");
        if (savedInstanceState == null) {
            OobeManager.getInstance().start(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String signal = intent.getStringExtra("NEW_INTENT_SIGNAL");
        Log.d("Oobe", "ORoot signal: " + signal);
        if ("OOBE_COMPLETED".equals(signal) || "OOBE_SKIPPED".equals(signal)) {
            CommonLaunchUtils.openLibraryDefault(this);
            if (!TextUtils.isEmpty(launchEan)) {
                LaunchUtils.openProductDetailsSimple(this, launchEan);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preference (1040) and restriction (1010) fetches go back into the routing.
        if (requestCode == 1010 || requestCode == 1040) {
            OobeManager.getInstance().startIntroOrRoute(this);
        }
    }
}
