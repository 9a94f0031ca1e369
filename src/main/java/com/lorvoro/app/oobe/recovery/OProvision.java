/*
 * Starts device provisioning through OobeManager, with back navigation ignored. On EPD builds it
 * first looks for the partner OOBE OTA activity; if that activity resolves, it is started and
 * provisioning waits until it returns, otherwise provisioning runs at once.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources4.StringResources;
import hooks.ActivityHooks;

public class OProvision extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (OobeManager.isPortraitOnly(this)) IntentUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        ActivityHooks.attach(this);

        if (EpdUtils.isEnabled()) {
            OobeUtils.applyEpdRefresh(this, getString(StringResources.network_creation_title), null);
            // Show the partner OOBE OTA activity when it is installed
            Intent oobeOTAIntent = new Intent();
            oobeOTAIntent.setClassName("com.lorvoro.partner", "com.lorvoro.partner.oobe.OobeOtaActivity");
            // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category.
            // An empty list means the partner activity cannot be launched, so provisioning runs
            // directly.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(oobeOTAIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (!list.isEmpty())
                startActivityForResult(oobeOTAIntent, 0);
            else
                OobeManager.getInstance().provision(this);
        } else {
            OobeManager.getInstance().provision(this);
        }
        // Sent on every path right after provisioning or the OTA activity is started, not after
        // either of them completes.
        IntentUtils.dispatchIntent(this, new Intent("com.lorvoro.action.PROFILE_SET"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored, so provisioning continues however the OTA activity
        // ended.
        OobeManager.getInstance().provision(this);
    }

    @Override
    public void onBackPressed() {}
}
