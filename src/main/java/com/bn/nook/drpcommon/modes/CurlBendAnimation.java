/*
 * Animates a page curl by moving the curl point and curl value linearly from start to end with the
 * progress that Animation2 supplies. On each frame the renderer gets a zoom of one over the curl
 * and a point kept within pageRect. A LayoutAnimation, when one exists, gets the same progress on
 * every frame and is finished first. The frame delay is derived from the distance to travel.
 */
package com.bn.nook.drpcommon.modes;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public class CurlBendAnimation extends Animation2 {
	public static final Animation2.Interpolator2 easeCurve;
	private float startCurl;
	private float endCurl;
	private PointF startPoint;
	private PointF endPoint;
	private RectF pageRect;
	private LayoutAnimation flipHelper;

	static {
		// S-shaped easing that maps 0 to 0, 0.5 to 0.5 and 1 to 1, and the 0.7 power makes the
		// curve steepest around the middle and flatter near both ends. Dividing by 2 and by
		// 0.5^0.7 rescales the top value, 2·0.5^0.7, to exactly 1.
		easeCurve = new Animation2.Interpolator2() {
			@Override
			public double interpolate(final double input) {
				final double norm;
				double temp = input;
				if (temp > 0.5) {
					temp = Math.pow(input - 0.5, 0.7) + Math.pow(0.5, 0.7);
					norm = Math.pow(0.5, 0.7);
				} else {
					temp = -Math.pow(0.5 - input, 0.7) + Math.pow(0.5, 0.7);
					norm = Math.pow(0.5, 0.7);
				}

				double half = temp / 2;

				return half / norm;
			}
		};
	}

	protected CurlBendAnimation(CurlView view, long duration, float X1, float Y1, float X2, float Y2, float Z1,
			float Z2, Boolean flipDirection, View leftTop1, View leftTop2, View rightBottom1, View rightBottom2) {
		super(view, duration);
		this.startPoint = new PointF();
		this.endPoint = new PointF();

		this.setCurlPoints(X1, Y1, X2, Y2, Z1, Z2);

		// Without a flip direction no LayoutAnimation is created, and animate, finish and
		// layoutHelper then skip it.
		if (flipDirection != null) {
			this.flipHelper =
					new LayoutAnimation(view, leftTop1, leftTop2, rightBottom1, rightBottom2, flipDirection);
		}
	}

	private void setCurlPoints(float X1, float Y1, float X2, float Y2, float Z1, float Z2) {
		float diffX = X2 - X1;
		float diffY = Y2 - Y1;
		float animPointDiffScale = (float) Math.sqrt(diffX * diffX + diffY * diffY);
		float animAngleDiffScale = (Z2 - Z1);
		// Both terms are non-negative, so atan returns a value in [0, π/2), and dividing by π/2
		// below gives a fraction under 1. Example: going from (0,0) to (3,4) with equal curls
		// gives atan(5) ≈ 1.373, which is about 0.874 of π/2, or 17 after truncation, so the delay
		// is 37.
		double animScale = Math.atan(animPointDiffScale + (float) Math.sqrt(animAngleDiffScale * animAngleDiffScale));
		// the frame delay grows with the distance to travel, from 20 up to 40
		int nextDelay = (int) ((animScale / 1.5707963267948966) * 20);
		nextDelay += 20;

		this.frameDelay = nextDelay;
		this.startPoint.x = X1;
		this.startPoint.y = Y1;
		this.startCurl = Z1;
		this.endCurl = Z2;
		this.endPoint.x = X2;
		this.endPoint.y = Y2;
	}

	private void applyCurl() {
		this.renderer.setZoom(1 / this.endCurl);
		this.renderer.setCurlPointWithin(this.endPoint, this.pageRect);
	}

	@Override
	public void animate() {
		PointF newCurlPoint = new PointF();
		float newCurl = this.startCurl + (this.endCurl - this.startCurl) * ((float) this.progress);
		newCurlPoint.x = this.startPoint.x + (this.endPoint.x - this.startPoint.x) * ((float) this.progress);
		newCurlPoint.y = this.startPoint.y + (this.endPoint.y - this.startPoint.y) * ((float) this.progress);

		this.renderer.setZoom(1 / newCurl);
		this.renderer.setCurlPointWithin(newCurlPoint, this.pageRect);

		if (this.flipHelper != null) {
			this.flipHelper.progress = this.progress;
			this.flipHelper.animate();
		}
	}

	@Override
	public void finish() {
		if (this.flipHelper != null) {
			this.flipHelper.finish();
		}

		// applyCurl sets the exact end zoom and end point, so the final state does not depend on
		// the progress of the last frame drawn.
		this.applyCurl();
		super.finish();
	}

	protected void layoutHelper(RectF pageRectL, RectF pageRectR) {
		if (this.flipHelper != null) {
			this.flipHelper.setBounds(pageRectL, pageRectR);
		}
	}

	protected void setPageRect(RectF pageRect) {
		this.pageRect = pageRect;
	}
}
