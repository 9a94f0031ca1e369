/*
 * Drives a night-mode settings screen with two groups of controls: a front-light brightness slider
 * with an on/off checkbox, and color-temperature (CTM) controls made of an on/off checkbox, an
 * auto/manual mode group and a temperature slider. Each listener writes user changes through
 * GlowLightUtils. It then works out again which CTM controls are visible or enabled from the
 * current brightness and CTM mode, where mode 0 selects manual, 1 selects auto and -1 means off. A
 * broadcast receiver and a CTM-mode callback pull outside changes back into the widgets, with
 * mLock set during that sync so listeners don't write values back. Views are bound in
 * onCreateView, but the night-mode listeners are attached only in onResume.
 */
package com.lorvoro.lib.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.CallbackHandler;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import app.display.GlowLightUtils;

public class NightModeSettingsFragment extends BaseCtmModeFragment {
    public static final String TAG = "NightModeSettingsFragment";

    private CheckBox mGlowlightCheckBox;
    private SeekBar mGlowLightSeekBar;
    private SeekBar mNightModeSeekBar;
    private CheckBox mNightModeCheckBox;
    private ImageView mGlowIcon;
    private RadioGroup mGroup;
    private View.OnClickListener mOnModeSelected;

    private int mGlowLightProgress;
    private int mNightModeProgress;

    private View mRootView;

    /**
     * Message code posted by mGlowLightReceiver and handled by mHandler.
     */
    private final int MSG_UPDATE_GLOW_LIGHT_SEEK_BAR = 0;
    /**
     * Values written to the "front_light_mode" system setting on supported models when the
     * brightness slider crosses zero.
     */
    private final int FRONT_LIGHT_OFF = 0;
    private final int FRONT_LIGHT_ON = 1;

    private Drawable mGlowlightThumbDrawable;
    private Drawable mNightModeThumbDrawable;
    private Drawable mEmptyNightModeThumbDrawable;
    private Drawable mEmptyGlowLightModeThumbDrawable;

    // Suppresses CTM updates while the UI is being synced programmatically.
    private Boolean mLock = false;
    /**
     * setProgress here runs the brightness slider listener, which writes the same brightness back
     * and resyncs the checkbox and CTM controls. The thumb uses the empty drawable when brightness
     * is 0, and a failed read is logged with the slider left unchanged.
     */
    private final Handler mHandler = new CallbackHandler(new CallbackHandler.MessageListener() {
        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_GLOW_LIGHT_SEEK_BAR:
                    try {
                        int mbrightness = GlowLightUtils.getBrightness(NookApplication.getContext());
                        mGlowLightSeekBar.setProgress(mbrightness);
                        mGlowLightSeekBar.setThumb(mbrightness>0?mGlowlightThumbDrawable:mEmptyGlowLightModeThumbDrawable);
                    }catch (Exception e) {
                        Log.e(TAG,"get brightness fail:"+e);
                    }
                    break;
            }
        }
    });

    /**
     * On model 1100 the slider runs opposite to the stored temperature, so values are mirrored
     * around 100: stored 30 shows as 70, and slider 70 writes 30. Applying it twice gives back the
     * input, so the same method converts both ways.
     */
    private int getAdjustedColorTemp(int inputColorTemp) {
        if (EpdUtils.isModel1100()) {
            return 100 - inputColorTemp;
        }
        return inputColorTemp;
    }

    private void initModeSelected(View root) {
        // Checks only the clicked item and unchecks the rest; every child of mGroup must be a
        // ScheduleModeItem or the cast fails. While mLock is set only the checked states change;
        // otherwise the child at index 0 sets CTM mode 1 and any other child sets mode 0.
        mOnModeSelected = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0; i<mGroup.getChildCount(); i++){
                    ScheduleModeItem child = (ScheduleModeItem) mGroup.getChildAt(i);
                    child.setChecked(child.getId() == v.getId());
                    if(mLock) {
                        continue;
                    }
                    if(child.getId() == v.getId()) {
                        if(i == 0) {
                            GlowLightUtils.setCtmMode(getActivity(), 1);
                        } else {
                            GlowLightUtils.setCtmMode(getActivity(), 0);
                        }
                    }
                }
            }
        };
    }

    /**
     * Must run after initModeSelected, since it attaches mOnModeSelected to both items and that
     * field is null before then.
     */
    private void initModes(View root) {
        int ctmMode = GlowLightUtils.getCtmMode();
        setupModeOptions(ctmMode);

        final View autoMode = root.findViewById(ViewIds.auto);
        autoMode.setOnClickListener(mOnModeSelected);

        final View manualMode = root.findViewById(ViewIds.manual);
        manualMode.setOnClickListener(mOnModeSelected);
    }

    /**
     * With brightness at 0 both items are cleared and the CTM controls disabled whatever the mode.
     * Otherwise mode 0 checks manual, 1 checks auto, and -1 clears both and disables; any other
     * value leaves items and enablement as they are. Example: brightness 40 with mode 1 checks
     * auto and enables the controls. setupSeekBar runs in every case.
     */
    private void setupModeOptions(int mode) {
        if (mGlowLightSeekBar.getProgress() <= 0) {
            boolean checked = false;
            ((ScheduleModeItem) mRootView.findViewById(ViewIds.manual)).setChecked(checked);
            ((ScheduleModeItem) mRootView.findViewById(ViewIds.auto)).setChecked(checked);
            setCTMModeEnable(false);
        } else {
            if (mode == 0) {
                ((ScheduleModeItem) mRootView.findViewById(ViewIds.manual)).setChecked(true);
                setCTMModeEnable(true);
            } else if (mode == 1) {
                ((ScheduleModeItem) mRootView.findViewById(ViewIds.auto)).setChecked(true);
                setCTMModeEnable(true);
            } else if (mode == -1) {
                ((ScheduleModeItem) mRootView.findViewById(ViewIds.manual)).setChecked(false);
                ((ScheduleModeItem) mRootView.findViewById(ViewIds.auto)).setChecked(false);
                setCTMModeEnable(false);
            }
        }
        setupSeekBar(mode);
    }

    private void setupSeekBar(int mode) {
        // The temperature slider and its description show only in manual mode (0) with the light
        // on; auto mode or brightness 0 hides them.
        if (mode == 0 && mGlowLightSeekBar.getProgress() > 0) {
            mRootView.findViewById(ViewIds.seek_bar_description).setVisibility(View.VISIBLE);
            mNightModeSeekBar.setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(ViewIds.seek_bar_description).setVisibility(View.GONE);
            mNightModeSeekBar.setVisibility(View.GONE);
        }
    }

    private void setCTMModeEnable(boolean enable) {
        // This branch re-reads GlowLightUtils.getCtmMode() instead of trusting the caller, so a
        // mode of -1 still shows the disabled description, hides the group and greys the title.
        if (enable) {
            mRootView.findViewById(ViewIds.disable_description).setVisibility(GlowLightUtils.getCtmMode() == -1 ? View.VISIBLE : View.GONE);
            mGroup.setVisibility(GlowLightUtils.getCtmMode() == -1 ? View.GONE : View.VISIBLE);
            mNightModeSeekBar.setVisibility(GlowLightUtils.getCtmMode() == 0 && mGlowLightSeekBar.getProgress() > 0 ? View.VISIBLE : View.GONE);
            mRootView.findViewById(ViewIds.seek_bar_description).setVisibility(GlowLightUtils.getCtmMode() == 0 && mGlowLightSeekBar.getProgress() > 0 ? View.VISIBLE : View.GONE);
            ((TextView) mRootView.findViewById(ViewIds.night_mode_title)).setTextColor(GlowLightUtils.getCtmMode() == -1 ? 0xFF888888 : 0xFF000000);
        } else {
            mRootView.findViewById(ViewIds.disable_description).setVisibility(View.VISIBLE);
            ((TextView) mRootView.findViewById(ViewIds.disable_description)).setText(mGlowLightSeekBar.getProgress() == 0 ? StringResources.disable_when_brightness_off : StringResources.night_mode_disable);
            mGroup.setVisibility(View.GONE);
            mNightModeSeekBar.setVisibility(View.GONE);
            mRootView.findViewById(ViewIds.seek_bar_description).setVisibility(View.GONE);
            ((TextView) mRootView.findViewById(ViewIds.night_mode_title)).setTextColor(android.graphics.Color.GRAY);
        }
    }

    private void initBrightness(View root) {
        mGlowIcon = (ImageView) root.findViewById(ViewIds.light);
        mGlowlightCheckBox = (CheckBox) root.findViewById(ViewIds.glowlight_check);
        mGlowLightSeekBar = (SeekBar) root.findViewById(ViewIds.glowlight_seekbar);
        // On supported models the slider spans 0 to 100; other models keep the layout's maximum.
        if (EpdUtils.isSupportedModel()) {
            mGlowLightSeekBar.setMax(100);
        }

        mGlowLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Runs for user drags and for setProgress alike. The checkbox flips only when
            // brightness crosses zero, which fires the checkbox listener; that listener then finds
            // the slider already matching and does not toggle the light. Example: dragging from 20
            // to 0 unchecks the box, writes FRONT_LIGHT_OFF on supported models and hides the
            // night-mode checkbox. It uses mNightModeCheckBox, mRootView and mGroup, so they must
            // be bound first.
            @Override
            public void onProgressChanged(SeekBar seekBar, int mbrightness, boolean fromUser) {
                mGlowLightProgress = mbrightness;
                GlowLightUtils.setBrightness(getContext(), mbrightness);
                if (mbrightness == 0 && mGlowlightCheckBox.isChecked()) {
                    mGlowlightCheckBox.setChecked(false);
                    if (EpdUtils.isSupportedModel()) {
                        Settings.System.putInt(getContext().getContentResolver(), "front_light_mode", FRONT_LIGHT_OFF);
                    }
                } else if (mbrightness > 0 && !mGlowlightCheckBox.isChecked()) {
                    mGlowlightCheckBox.setChecked(true);
                    if (EpdUtils.isSupportedModel()) {
                        Settings.System.putInt(getContext().getContentResolver(), "front_light_mode", FRONT_LIGHT_ON);
                    }
                }
                mGlowIcon.setImageResource(mbrightness != 0 ? DrawableRes2.ic_qs_glowlight : DrawableRes2.ic_qs_glowlight_off);
                mNightModeCheckBox.setVisibility(mbrightness == 0 ? View.INVISIBLE : View.VISIBLE);
                setupModeOptions(GlowLightUtils.getCtmMode());
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Stays 0 if reading the brightness throws.
        float glowBrightness = 0;
        try {
            glowBrightness = GlowLightUtils.getBrightness(NookApplication.getContext());
        }catch (Exception e) {
            Log.e(TAG,"getBrightness fail:"+e);
        }
        // The listener is already attached, so a change here sets mGlowLightProgress, which the
        // following lines read; that field is set only through the callback.
        mGlowLightSeekBar.setProgress((int) glowBrightness);
        mGlowIcon.setImageResource(glowBrightness != 0? DrawableRes2.ic_qs_glowlight : DrawableRes2.ic_qs_glowlight_off);
        // Set before the listener below is attached, so this initial sync neither writes a color
        // temperature nor toggles the light.
        mGlowlightCheckBox.setChecked(mGlowLightProgress != 0);
        mGlowlightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes -1 to setColorTemperature when unchecked and -2 when checked.
                if (!isChecked) {
                    GlowLightUtils.setColorTemperature(getActivity(), -1);
                } else {
                    GlowLightUtils.setColorTemperature(getActivity(), -2);
                }
                // Toggles only when the checkbox and slider disagree: checking with the slider at
                // 0, or unchecking with it above 0. Changes that come from the slider listener
                // already agree, so they skip the toggle.
                if ((isChecked && mGlowLightSeekBar.getProgress() == 0) ||
                        (!isChecked && mGlowLightSeekBar.getProgress() > 0)) {
                    GlowLightUtils.toggleGlowLight();
                }
            }
        });

        if (mGlowLightProgress == 0) {
            mNightModeCheckBox.setVisibility(View.INVISIBLE);
        }
        updateGlowlightSeekBar();
    }

    private void updateGlowlightSeekBar() {
        mGlowLightSeekBar.setThumb(mGlowlightCheckBox.isChecked() ? mGlowlightThumbDrawable : mEmptyGlowLightModeThumbDrawable);
    }

    /**
     * Returns early while the night-mode slider isn't bound; otherwise mode -1 shows the empty
     * thumb.
     */
    private void updateCTMSeekBar() {
        if (mNightModeSeekBar == null) {
            return;
        }
        mNightModeSeekBar.setThumb(GlowLightUtils.getCtmMode() == -1 ? mEmptyNightModeThumbDrawable : mNightModeThumbDrawable);
    }

    @Override
    protected void onCTMModeChange(Intent intent) {
        super.onCTMModeChange(intent);
        int ctmMode = GlowLightUtils.getCtmMode();
        mLock = true;
        if (ctmMode == -1 && mNightModeCheckBox != null && mNightModeCheckBox.isChecked()) {
            mNightModeCheckBox.setChecked(false);
        } else if (ctmMode != -1 && mNightModeCheckBox != null && !mNightModeCheckBox.isChecked()) {
            mNightModeCheckBox.setChecked(true);
        }
        int mbrightness = GlowLightUtils.getColorTemperature();
        mNightModeSeekBar.setProgress(getAdjustedColorTemp(mbrightness));
        setupModeOptions(ctmMode);
        mLock = false;
        updateCTMSeekBar();
    }

    /**
     * Only forwards to mHandler, so the widget update happens in the handler's message callback
     * rather than inside onReceive.
     */
    private BroadcastReceiver mGlowLightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_GLOW_LIGHT_SEEK_BAR));
        }
    };

    private void initNightMode(View root) {
        // Example: on model 1100 a stored temperature of 25 shows as 75.
        mNightModeSeekBar.setProgress(getAdjustedColorTemp(GlowLightUtils.getColorTemperature()));
        mNightModeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                synchronized (mLock) {
                    mNightModeProgress = progress;

                    if (mLock) {
                        return;
                    }
                    if (getActivity() != null && fromUser && GlowLightUtils.getCtmMode() == 0) {
                        GlowLightUtils.setColorTemperature(getActivity(), getAdjustedColorTemp(progress));
                    }
                    // Any user drag while night mode is unchecked writes the temperature and
                    // checks the box. That runs the checkbox listener, which sets mLock.
                    if (fromUser && !mNightModeCheckBox.isChecked()) {
                        GlowLightUtils.setColorTemperature(getActivity(), getAdjustedColorTemp(progress));
                        mNightModeCheckBox.setChecked(true);
                    }
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // GlowLightUtils.enableCtmIntent is called once on release rather than on every
                // progress step.
                mNightModeProgress = seekBar.getProgress();
                GlowLightUtils.enableCtmIntent(getActivity());
            }
        });

        updateCTMSeekBar();
        int mode = GlowLightUtils.getCtmMode();
        // With CTM off the slider shows 0 instead of the stored temperature.
        if (mode == -1) {
            mNightModeSeekBar.setProgress(0);
        }
        mNightModeCheckBox.setChecked(GlowLightUtils.getCtmMode() != -1);
        mNightModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLock = true;
                if (isChecked && GlowLightUtils.getCtmMode() == -1 && GlowLightUtils.getCtmMode() != GlowLightUtils.getPreviousCtmMode()) {
                    GlowLightUtils.setCtmMode(getActivity(), GlowLightUtils.getPreviousCtmMode());
                } else if (!isChecked && GlowLightUtils.getCtmMode() != -1) {
                    GlowLightUtils.setCtmMode(getActivity(), -1);
                }
                if (GlowLightUtils.getCtmMode() == -1) {
                    mNightModeSeekBar.setProgress(0);
                } else {
                    mNightModeSeekBar.setProgress(getAdjustedColorTemp(GlowLightUtils.getColorTemperature()));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The disabled-look thumbs are shown when the light or CTM is off.
        mEmptyNightModeThumbDrawable = getResources().getDrawable(DrawableRes2.scrubber_control_disabled_holo);
        mEmptyGlowLightModeThumbDrawable = getResources().getDrawable(DrawableRes2.scrubber_control_disabled_holo);

        mGlowlightThumbDrawable = getResources().getDrawable(DrawableRes2.scrubber_control);
        mNightModeThumbDrawable = getResources().getDrawable(DrawableRes2.scrubber_control);

        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // fragment's whole lifetime, not just while it is visible.
        IntentFilter filter = new IntentFilter("com.lorvoro.intent.action.GLOW_LIGHT_CHANGED");
        getActivity().registerReceiver(mGlowLightReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.night_mode_activity, container, false);
        // Order matters: the seek bars, group, night-mode checkbox and mRootView must be bound
        // before initBrightness, whose slider listener and setupModeOptions use them, and
        // initModeSelected must come before initModes.
        mNightModeSeekBar = (SeekBar) rootView.findViewById(ViewIds.night_mode_seekbar);
        mGroup = (RadioGroup) rootView.findViewById(ViewIds.modes);

        TextView descriptiveText = (TextView) rootView.findViewById(ViewIds.night_mode_tips);
        descriptiveText.setText(Html.fromHtml(getActivity().getResources().getString(StringResources.night_mode_description)));

        mNightModeCheckBox = (CheckBox) rootView.findViewById(ViewIds.auto_mode);
        mRootView = rootView;
        initBrightness(rootView);
        initModeSelected(rootView);
        initModes(rootView);
        setupModeOptions(GlowLightUtils.getCtmMode());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mGlowLightReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the temperature slider and night-mode checkbox are re-read from
        // the current CTM state and their listeners are attached again each time.
        initNightMode(mRootView);
    }
}
