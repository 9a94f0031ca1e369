/*
 * Shows a brightness seek bar for the front light and keeps it in step with the device. Moving the
 * bar writes the brightness through GlowLightUtils and, on supported models, switches the front
 * light mode when the value crosses zero. A receiver registered in the constructor posts to
 * mHandler, which reloads the brightness into the bar. Callers must call close to unregister that
 * receiver.
 */
package com.lorvoro.lib.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import app.display.GlowLightUtils;

public class EpdGlowLightView extends LinearLayout
        implements SeekBar.OnSeekBarChangeListener {

    private final String TAG = "EpdGlowLightView";
    private final int MSG_UPDATE_GLOW_LIGHT_SEEK_BAR = 0;
    private final int FRONT_LIGHT_OFF = 0;
    private final int FRONT_LIGHT_ON = 1;

    private SeekBar mBrightnessSeekBar;
    /**
     * The previous progress value, compared with the new one to detect a crossing of zero.
     */
    private int mProgress;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the view, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_GLOW_LIGHT_SEEK_BAR) {
                try {
                    // setProgress also notifies onProgressChanged when the value differs, which
                    // writes the same brightness back and updates mProgress.
                    mBrightnessSeekBar.setProgress(GlowLightUtils.getBrightness(getContext()));
                } catch (Exception e) {
                    Log.e(TAG, "update brightness seek bar error:" + e);
                }
            }
        }
    };

    private BroadcastReceiver mGlowLightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_GLOW_LIGHT_SEEK_BAR));
        }
    };

    public EpdGlowLightView(Context context) {
        this(context, null);
    }

    public EpdGlowLightView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.glowlight_dialog_view, this, true);
        setGravity(Gravity.CENTER);

        mBrightnessSeekBar = findViewById(ViewIds.settings_brightness_seekbar);
        // Only this model gets a maximum of 100; other models keep the maximum set in the layout.
        if (EpdUtils.isModel1000()) {
            mBrightnessSeekBar.setMax(100);
        }

        // The listener is attached before the initial setProgress, so if that value differs from
        // the bar's current progress, onProgressChanged runs and seeds mProgress.
        mBrightnessSeekBar.setOnSeekBarChangeListener(this);
        float val = 0;
        try {
            val = GlowLightUtils.getBrightness(getContext());
        } catch (Exception e) {
            Log.e(TAG, "getBrightness error:" + e);
        }
        mBrightnessSeekBar.setProgress((int) val);
        IntentFilter filter = new IntentFilter("com.lorvoro.intent.action.GLOW_LIGHT_CHANGED");
        getContext().registerReceiver(mGlowLightReceiver, filter);
    }

    public void close() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // a repeated close is swallowed here.
            getContext().unregisterReceiver(mGlowLightReceiver);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (EpdUtils.isSupportedModel()) {
            int nookprogressData = 0;
            // The mode is written only on transitions. Going from 0 to a positive value, for
            // example 0 then 5, writes on, and going from positive to 0 writes off. Moves between
            // two positive values leave the mode alone.
            if (mProgress == 0 && progress > 0) {
                nookprogressData = FRONT_LIGHT_ON;
                Settings.System.putInt(getContext().getContentResolver(),
                        "front_light_mode", nookprogressData);
            } else if (mProgress > 0 && progress <= 0) {
                nookprogressData = FRONT_LIGHT_OFF;
                Settings.System.putInt(getContext().getContentResolver(),
                        "front_light_mode", nookprogressData);
            }
        }
        mProgress = progress;
        // The brightness is written on every change, whether it comes from the user or from
        // setProgress.
        GlowLightUtils.setBrightness(getContext(), mProgress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
