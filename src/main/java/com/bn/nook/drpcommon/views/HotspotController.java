package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.resources6.DimenResources;
import app.resources6.DrawableIds;

/**
 * Controller class for hotspots.
 */
public class HotspotController {
	/**
	 * Center in page coordinates; setTouchRect replaces it with the center of its rect.
	 */
	private PointF center;
	private RectF touchRect;
	// this is how wide in page coordinates a hotspot is
	private int touchRadius = 32;
	// the actual hotspot view
	private FrameLayout container;
	// the actual drawable
	private ImageView icon;
	private AnimationSet pulseAnimation;
	private Runnable visibilityRunnable;
	private Runnable animateRunnable;
	private long delay;
	private View.OnClickListener clickListener;
	private RectF bounds;

	/**
	 * Construct a hotspot controller that will manage the specificed hotspot
	 * created based on the supplied click listener
	 */
	public HotspotController(Context context, PointF center, View.OnClickListener clickListener, long delay) {
		// create the view
		container = new FrameLayout(context);
		icon = new ImageView(context);
		// Replaces the default of 32 with the dimension resource, truncated to int.
		touchRadius = (int)context.getResources().getDimension(DimenResources.hotspot_touch_radius);
		// The icon is a fixed 64x64 and stays centered in the container at any container size.
		FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(64, 64);
		iconLayoutParams.gravity = Gravity.CENTER;
		container.addView(icon, iconLayoutParams);
		container.setOnClickListener(clickListener);
		// track center for use in placing the view
		this.center = new PointF(center.x, center.y);
		this.delay = delay;
	    // Start offsets run the three 200 ms scales one after another, each applied only in its
	    // own window.
	    pulseAnimation = new AnimationSet(false);
		ScaleAnimation shrink = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation grow = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation settle = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		shrink.setDuration(200);
		grow.setDuration(200);
		settle.setDuration(200);
		shrink.setFillEnabled(true);
		grow.setStartOffset(200);
		grow.setFillEnabled(true);
		grow.setFillBefore(false);
		settle.setStartOffset(400);
		settle.setFillEnabled(true);
		settle.setFillBefore(false);
		pulseAnimation.addAnimation(shrink);
		pulseAnimation.addAnimation(grow);
		pulseAnimation.addAnimation(settle);
	}

	/**
	 * Construct a hotspot controller that will manage the specified hotspot
	 * created based on the supplied click listener. The view will have limits
	 * based on the bounds passed in
	 */
	public HotspotController(Context context, RectF bounds, View.OnClickListener clickListener, long delay) {
		this(context, new PointF(bounds.centerX(), bounds.centerY()), clickListener, delay);
		this.bounds = bounds;
		// Bounds with positive size hide the icon and stop touch clicks. The listener is kept only
		// for performClick. Zero-size bounds keep a visible, clickable icon, and performClick then
		// returns false.
		if (bounds.width() > 0 && bounds.height() > 0) {
			icon.setVisibility(View.INVISIBLE);
			container.setClickable(false);
			this.clickListener = clickListener;
		}
	}


	/**
	 * Attach the hotspot view to the supplied FrameLayout
	 */
	public void attachTo(FrameLayout parent) {
		parent.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Detach the hotspot from the supplied FrameLayout
	 */
	public void detachFrom(FrameLayout parent) {
		parent.removeView(container);
	}

	/**
	 * Return a copy of the bounds for the hotspot.
	 */
	public RectF getBounds() {
		return new RectF(bounds);
	}

	/**
	 * Return a copy of the touch area for the hotspot. This is used to verify
	 * that a touch point falls within a valid area for triggering the hotspot.
	 * This may be larger than the size of the drawable associated with the
	 * hotspot.
	 * 
	 * @return touch area for hotspot
	 */
	public RectF getTouchArea() {
		// Null until setTouchRect is called. An empty rect falls back to a square of side 2 *
		// touchRadius around the center, e.g. center (100,100) with radius 32 gives
		// (68,68,132,132).
		if (touchRect == null) {
			return null;
		} else if (touchRect.width() > 0 && touchRect.height() > 0) {
			return new RectF(touchRect);
		} else {
			return new RectF(center.x - touchRadius, center.y - touchRadius, center.x + touchRadius, center.y
					+ touchRadius);
		}
	}

	public int getVisibility() {
		return container.getVisibility();
	}

	/**
	 * Compute where the view should be placed and position it there
	 */
	public void layoutTouchArea() {
		// Does nothing before setTouchRect; uses the same fallback square as getTouchArea.
		if (touchRect == null)
			return;
		if (touchRect.width() > 0 && touchRect.height() > 0) {
			container.layout((int) touchRect.left, (int) touchRect.top, (int) touchRect.right, (int) touchRect.bottom);
		} else {
			container.layout((int) center.x - touchRadius, (int) center.y - touchRadius,
					(int) center.x + touchRadius, (int) center.y + touchRadius);
		}
	}

	/**
	 * Programmatically execute a click on the hotspot. This will cause the
	 * click listener provided at creation to be invoked
	 * 
	 * @return true if a click listener was present (regardless of whether it
	 *         actually handled the click)
	 */
	public boolean performClick() {
		if (clickListener != null) {
			clickListener.onClick(container);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the specific region of a hotspot to be active for detecting a click
	 */
	public void setTouchRect(RectF rect) {
		// Copies the rect so later changes by the caller do not move the hotspot, and recenters on
		// it.
		touchRect = new RectF(rect);
		center = new PointF(touchRect.centerX(), touchRect.centerY());
	}

	/**
	 * Set the view visibility, playing the animations
	 */
	public void setVisibility2(int visibility) {
		applyVisibility(visibility, true);
	}


	/**
	 * Set the view visibility with the possibility of not playing any
	 * animations. This is useful for cases where we just want to change the
	 * visibility for things like hiding or showing the housing
	 */
	public void applyVisibility(final int visibility, boolean animate) {
		// INVISIBLE cancels pending runnables and any running pulse. Other values take effect only
		// while the icon itself is visible.
		if (visibility == View.INVISIBLE) {
			// stop any animation
			icon.clearAnimation();
			// kill the runnables
			icon.removeCallbacks(visibilityRunnable);
			icon.removeCallbacks(animateRunnable);
			// hide the overall view
			container.setVisibility(View.INVISIBLE);
		} else if (icon.getVisibility() == View.VISIBLE) {
			// only make changes to the view if the icon is currently visible
			// this is because we want to avoid the case where we cancel the
			// runnables, but there is an existing animation and no runnables,
			// so an overally visibility == View.VISIBLE never restarts the
			// animation
			icon.removeCallbacks(visibilityRunnable);
			icon.removeCallbacks(animateRunnable);
			visibilityRunnable = new Runnable() {
				@Override
				public void run() {
					icon.setBackgroundDrawable(null);
					container.setVisibility(visibility);
					icon.setBackgroundResource(DrawableIds.hotspot_animation);
				}
			};
			animateRunnable = new Runnable() {
				@Override
				public void run() {
					// Relies on the background set by visibilityRunnable being an
					// AnimationDrawable; setVisible(true, true) restarts it from the first frame.
					AnimationDrawable d = (AnimationDrawable) icon.getBackground();
					d.setVisible(true, true);
					icon.startAnimation(pulseAnimation);
				}
			};
			// After delay ms the container takes the requested visibility and the animated
			// background is reset. Pulses then follow at delay plus 1, 3 and 5 seconds.
			icon.postDelayed(visibilityRunnable, delay);
			if (animate) {
				icon.postDelayed(animateRunnable, delay + 1000);
				icon.postDelayed(animateRunnable, delay + 3000);
				icon.postDelayed(animateRunnable, delay + 5000);
			}
		}
	}


}
