package com.bn.nook.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import packages.AppPackages;

import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.usage.LocalyticsUtils;

/**
 * Activity that starts the target activity named in its metadata and then
 * finishes itself.
 */
public class RedirectActivity extends Activity {
    private final String targetKey = "target";
    private final String sourceKey = "source";

    /**
     * Returns null when the component is not found, the activity has no metadata or the key is
     * absent. A non-String value throws ClassCastException.
     */
    protected String getMetaDataValue(String key) {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            Bundle metadata = activityInfo.metaData;
            if (metadata != null) {
                return (String) metadata.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs in onCreate before app links are checked, so subclasses can prepare state before any
     * redirect.
     */
    protected void onPreRedirect() {
        // Override in subclasses
    }

    protected void redirectIfNeeded() {
        // Without feature 16 on an unprovisioned device, restart instead of redirecting.
        if (!NookApplication.hasFeature(16) &&
                !NookSystemUtils.isDeviceProvisioned(this)) {
            NookSystemUtils.restartApplication(this, this, false, false);
        } else {
            redirectToTarget(targetKey);
        }
    }

    /**
     * The parameter hides the field of the same name, so subclasses can redirect to a different
     * metadata key.
     */
    protected void redirectToTarget(String targetKey) {
        launchTarget(targetKey, true /* clearTop */);
    }

    protected void launchTarget(String key, boolean clearTop) {
        LocalyticsUtils.getInstance().handlePushTestMode(getIntent());
        String targetClass = getMetaDataValue(key);
        String source = getMetaDataValue(sourceKey);
        // Without a "target" entry, the library main activity is the default.
        if (targetClass == null) {
            targetClass = "com.lorvoro.lib.library.MainActivity";
        }

        Intent i = new Intent();
        i.setClassName(AppPackages.PACKAGE_NAME, targetClass);

        // Start the target in a fresh task, clearing any existing one.
        if (clearTop) {
            // The flag name suggests clear-top, but this sets NEW_TASK with CLEAR_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (source != null) {
            i.putExtra("source", source);
        }

        startActivity(i);
        // Finishing right after the launch keeps this activity out of the back stack.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreRedirect();

        // Check if there's an app link to direct the user; if not, go to the default target
        if (!CommonLaunchUtils.handleAppLink(this, getIntent())) {
            // Only reached when no app link was handled, so an app link always wins over the
            // metadata target.
            redirectIfNeeded();
        }
    }
}
