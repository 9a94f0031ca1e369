/*
 * Runs a fold animation of fixed length 250 that moves the curl renderer between two fold values.
 * When folding down (start at or above end), the zoom moves linearly between the two reciprocals
 * and the curl point slides from the renderer's current curl centre to (0.5, 0.5). Otherwise the
 * fold value itself moves linearly, its reciprocal becomes the zoom, and the curl point stays on
 * the target.
 */
package com.bn.nook.drpcommon.modes;

import android.graphics.PointF;

public class CurlFoldAnimation extends Animation2 {
	private static final Animation2.Interpolator2 cubicEase; // cubicEaseIn
	private float startValue;
	private float endValue;
	private PointF targetPoint;
	private PointF centerPoint;

	static {
		cubicEase = new Animation2.Interpolator2() {

			@Override
			public double interpolate(double input) {
				return Math.pow(input, 3);
			}
		};
	}

	protected CurlFoldAnimation(CurlView view, float X, float Y, float fold1, float fold2) {
		super(view, 250L);
		this.targetPoint = new PointF();
		this.centerPoint = new PointF();
		this.init(X, Y, fold1, fold2);

	}

	private void init(float X, float Y, float fold1, float fold2) {
		this.targetPoint.x = X;
		this.targetPoint.y = Y;
		this.startValue = fold1;
		this.endValue = fold2;
		this.centerPoint = this.renderer.getCurlCenter();
		if (this.startValue > this.endValue) {
			// Cubic ease-in starts slowly and speeds up, and it is set only when start is strictly
			// larger than end.
			super.setInterpolator(CurlFoldAnimation.cubicEase);
		}
	}

	@Override
	public void animate() {
		super.view.requestRender();
		PointF zoomPoint = new PointF();
		// Equal values take this branch too, which leaves the zoom constant. Example: start 2 and
		// end 1 at progress 0.5 give zoom 0.75, while the other branch with start 1 and end 2
		// gives 1/1.5 ≈ 0.667.
		if (this.startValue >= this.endValue) {
			float zoomScale = 1 / this.startValue + (1 / this.endValue - 1 / this.startValue)
					* ((float) super.progress);

			this.renderer.setZoom(zoomScale);
			zoomPoint.x = this.centerPoint.x + (0.5F - this.centerPoint.x) * ((float) super.progress);
			zoomPoint.y = this.centerPoint.y + (0.5F - this.centerPoint.y) * ((float) super.progress);
			this.renderer.setCurlPointRaw(zoomPoint);
		} else {
			float zoomScale = this.startValue + (this.endValue - this.startValue) * ((float) super.progress);
			this.renderer.setZoom(1 / zoomScale);
			this.renderer.setCurlPoint(this.targetPoint);
		}
	}
}
