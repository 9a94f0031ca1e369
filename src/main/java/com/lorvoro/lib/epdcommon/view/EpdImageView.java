/*
 * An ImageView that changes its waveform code during a touch: a press sets code 4, and release or
 * cancel restores the default 0. Any invalidation while the finger is down therefore uses the
 * press code. Like the other views, invalidate() goes through EpdUtils.invalidateView only when
 * EpdUtils is enabled.
 */
package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdImageView extends ImageView implements EpdViewInterface {
	/**
	 * @see ImageView
	 */
	public EpdImageView(Context context) {
		super(context);
		init();
	}

	/**
	 * @see ImageView
	 */
	public EpdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @see ImageView
	 */
	public EpdImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * @see ImageView
	 */
	public EpdImageView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private long mLastInvalidate = 0;
	private int mWaveForm;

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
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// Set before super handles the event, so any redraw the press causes uses code 4.
				setWaveform(4);
				break;
			}
			// Cancel is handled with up, so a gesture taken over by a parent still restores the
			// default code.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				setDefaultWaveform();
				break;
			}
			default: {
				break;
			}
		}
		// The event always reaches ImageView, so click and long-press handling are unchanged and
		// the result is the superclass's.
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
