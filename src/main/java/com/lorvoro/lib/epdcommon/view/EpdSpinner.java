/*
 * A Spinner that stores a waveform number and, while EpdUtils reports it is enabled, sends every
 * invalidate through EpdUtils.invalidateView with that number instead of the normal redraw.
 * Construction sets the default waveform 0 and the spinner and popup backgrounds. EpdScroll
 * changes the waveform through the interface methods.
 */
package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import app.display.EpdResources;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdSpinner extends Spinner implements EpdViewInterface {
    private int mWaveForm;

    public EpdSpinner(Context context) {
        super(context);

        init();
    }

    public EpdSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EpdSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public EpdSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);

        init();
    }

    private void init() {
        setDefaultWaveform();

        setBackgroundResource(EpdResources.spinner_2px_line_bg);
        setPopupBackgroundResource(EpdResources.popup_background);
    }

    @Override
    public void invalidate() {
        if (EpdUtils.isEnabled()) {
            EpdUtils.invalidateView(this, mWaveForm);
        } else {
            super.invalidate();
        }
    }

    @Override
    public void setDefaultWaveform() {
        mWaveForm = 0;
    }

    @Override
    public void setWaveform(int waveForm) {
        mWaveForm = waveForm;
    }

    @Override
    public View toView() {
        return this;
    }
}
