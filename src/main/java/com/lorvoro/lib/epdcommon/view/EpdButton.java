/*
 * A Button whose invalidate() sends redraws through EpdUtils.invalidateView with a stored waveform
 * code when EpdUtils.isEnabled() is true, and uses normal invalidation otherwise. Every
 * constructor calls init(), so the code starts at its default of 0 until setWaveform changes it.
 */
package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdButton extends Button implements EpdViewInterface {
	public EpdButton(Context context) {
		super(context);
		init();
	}

	public EpdButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EpdButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EpdButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private int mWaveForm;

	private void init() {
		setDefaultWaveform();
	}

	@Override
	public void invalidate() {
		// The check runs on every invalidation, so toggling EpdUtils at runtime takes effect on
		// the next redraw.
		if (EpdUtils.isEnabled()) {
			EpdUtils.invalidateView(this, mWaveForm);
		} else {
			super.invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch handling is delegated unchanged, so the waveform stays as set by callers.
		return super.onTouchEvent(event);
	}

	@Override
	public void setDefaultWaveform() {
		mWaveForm = 0;
	}

	@Override
	public void setWaveform(int p_mode) {
		mWaveForm = p_mode;
	}

	@Override
	public View toView() {
		return this;
	}
}
