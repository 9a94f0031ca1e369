/*
 * A text view that stores a waveform number, default 0, and routes invalidate through
 * EpdUtils.invalidateView with it while EpdUtils is enabled; otherwise it redraws normally.
 * Callers such as EpdScroll change the number through the interface.
 */
package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdTextView extends AppCompatTextView implements EpdViewInterface {

    private int mWaveForm;

    public EpdTextView(Context context) {
        super(context);

        init();
    }

    public EpdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EpdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        setDefaultWaveform();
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
