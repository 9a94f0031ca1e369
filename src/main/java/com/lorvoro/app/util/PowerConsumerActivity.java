package com.lorvoro.app.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;

import app.resources4.StringResources;

/**
 * Diagnostics (e-paper only): draws power while it is in front, to measure the battery's drain.
 * The screen stays on and every processor core runs a busy loop until the screen leaves the front.
 */
public class PowerConsumerActivity extends Activity {
    private static final String TAG = "PowerConsumerActivity";

    private volatile boolean consuming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextView text = new TextView(this);
        text.setText(StringResources.power_consumer);
        setContentView(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        consuming = true;
        int cores = Runtime.getRuntime().availableProcessors();
        Log.d(TAG, "consuming on " + cores + " cores");
        for (int i = 0; i < cores; i++) {
            new Thread(this::consume, TAG + "-" + i).start();
        }
    }

    @Override
    protected void onPause() {
        consuming = false;
        super.onPause();
    }

    private void consume() {
        double x = 0;
        while (consuming) {
            x = Math.sin(x) + 1;
        }
    }
}
