package com.bn.nook.util;

import android.app.Activity;
import android.os.Bundle;

import com.bn.nook.app.NookApplication;

/**
 * Clears the app's data (but its native libraries) and restarts the app into its first-run
 * sign-in flow. Started by NookApplication.clearApplicationDataAndLaunchOobe.
 */
public class ClearNookDataActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NookApplication.clearApplicationData();
        NookSystemUtils.restartApplication(this, this, true, true);
    }
}
