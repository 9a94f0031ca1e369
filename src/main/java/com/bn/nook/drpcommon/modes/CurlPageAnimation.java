/*
 * Animates the part of a page turn that is left by moving the view's zoom progress linearly from
 * the start value to 1, or to 0 when reversed. Duration and starting frame are scaled by how much
 * of the turn is already done. The second constructor adds a LayoutAnimation that follows the same
 * progress and the shortened duration. finish ends the view's flip animation before finishing the
 * helper and the base animation.
 */
package com.bn.nook.drpcommon.modes;

import android.graphics.RectF;
import android.view.View;

public class CurlPageAnimation extends Animation2 {
	private boolean reverse;
	private float startValue;
	private float endValue;
	private LayoutAnimation flipHelper;

	protected CurlPageAnimation(CurlView view, long duration, float _start, boolean _reverse) {
		super(view, duration);
		this.initAnimation(duration, _start, _reverse);
	}

	protected CurlPageAnimation(CurlView view, long duration, float _start, boolean _reverse, float X1, float Y1,
			float X2, float Y2, float Z1, float Z2, View leftTop1, View leftTop2, View rightBottom1, View rightBottom2,
			int nextDelay) {
		super(view, duration);
		this.flipHelper =
				new LayoutAnimation(view, leftTop1, leftTop2, rightBottom1, rightBottom2, true);
		// flipHelper is assigned before this call so that initAnimation can copy the shortened
		// duration into it. frameDelay is set before initAnimation runs because the starting frame
		// is derived from it.
		this.initWithSteps(duration, _start, _reverse, nextDelay);
	}

	private void initAnimation(long duration, float _start, boolean _reverse) {
		this.startValue = _start;
		this.endValue = ((!_reverse) ? 1f : 0f);
		this.reverse = _reverse;

		// only the part of the page movement that is left gets animated
		float total = duration;
		// Example: duration 400 and start 0.25 give 300 going forward (0.75 of the turn left) but
		// 100 when reversed.
		long newDuration = this.duration = (int) ((_reverse) ? total * _start : total * (1 - _start));
		double startFraction;
		if (!_reverse) {
			startFraction = _start;
		} else {
			startFraction = 1 - _start;
		}

		// startFraction is how much of the turn is already done, and past one half it is cubed
		// before scaling frameDelay. With frameDelay 30, a fraction of 0.4 gives frame 12, but 0.8
		// gives 0.512·30, which truncates to 15.
		if (startFraction < 0.5) {
			this.frame = (int) (startFraction * this.frameDelay);
		} else {
			this.frame = (int) (startFraction * startFraction * startFraction * this.frameDelay);
		}

		if (this.flipHelper != null) {
			this.flipHelper.duration = newDuration;
		}
	}

	private void initWithSteps(long duration, float _start, boolean _reverse, int nextDelay) {
		this.frameDelay = nextDelay;
		this.initAnimation(duration, _start, _reverse);
	}

	@Override
	public void animate() {
		float scale = this.startValue - (this.startValue - this.endValue) * ((float) super.progress);
		super.view.setZoomProgress(scale);

		if (this.flipHelper != null) {
			this.flipHelper.progress = this.progress;
			this.flipHelper.animate();
		}
	}

	@Override
	public void finish() {
		super.view.endFlipAnimation();

		if (this.flipHelper != null) {
			this.flipHelper.finish();
		}

		super.finish();
	}

	protected boolean isReverse() {
		return this.reverse;
	}

	protected void layoutHelper(RectF rightBottom, RectF leftTop) {
		if (this.flipHelper != null) {
			this.flipHelper.setBounds(rightBottom, leftTop);
		}
	}
}
