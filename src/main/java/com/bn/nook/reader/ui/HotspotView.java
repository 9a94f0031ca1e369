/*
 * Shows a marker at a point, or covers a non-empty rectangle with an area whose image is hidden
 * and whose container ignores clicks, using a FrameLayout that holds a 64x64 ImageView. A caller
 * adds the container to a parent with attachTo, gives it its area with setBounds, then places it
 * with layoutHotspot. setVisibilityDelayed then shows the marker after the hotspot's delay and
 * pulses it with a three-step scale animation. The pending show and pulse runnables are kept in
 * fields so that a later hide can cancel them.
 */
package com.bn.nook.reader.ui;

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

import app.resources3.Dimensions;
import app.resources3.DrawableIds;

public class HotspotView {
   private FrameLayout container;
   private ImageView hotspotImage;
   /**
    * Used for layout when the bounds are empty; setBounds replaces it with the bounds' centre.
    */
   private PointF center;
   /**
    * Set only by the rectangle constructor; it stays null for point hotspots.
    */
   private RectF rect;
   /**
    * Null until setBounds runs, and layoutHotspot does nothing while it is null.
    */
   private RectF bounds;
   private AnimationSet animation;
   private Runnable showRunnable;
   private Runnable animationRunnable;
   private long delay;
   /**
    * Half the side of the square that layoutHotspot uses when the bounds are empty.
    */
   private int touchRadius;
   private View.OnClickListener clickListener;

   public HotspotView(Context context, PointF center, View.OnClickListener listener, long delay) {
      this.touchRadius = 32;
      this.container = new FrameLayout(context);
      this.hotspotImage = new ImageView(context);
      // The dimension resource replaces the initial 32, and the cast drops any fractional pixels.
      this.touchRadius = (int)context.getResources().getDimension(Dimensions.hotspot_touch_radius);
      // A 64x64 px image, centred in the container.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(64, 64);
      params.gravity = Gravity.CENTER;
      this.container.addView(this.hotspotImage, params);
      this.container.setOnClickListener(listener);
      this.center = new PointF(center.x, center.y);
      this.delay = delay;
      // false: each child keeps its own interpolator instead of sharing the set's interpolator.
      this.animation = new AnimationSet(false);
      // Three 200 ms scales about the view centre, run back to back by start offsets of 0, 200 and
      // 400 ms: 1.0 to 0.5, then 0.5 to 1.5, then 1.5 back to 1.0, for 600 ms in all.
      Animation anim1 = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      Animation anim2 = new ScaleAnimation(0.5F, 1.5F, 0.5F, 1.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      Animation anim3 = new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      anim1.setDuration(200L);
      anim2.setDuration(200L);
      anim3.setDuration(200L);
      anim2.setStartOffset(200L);
      anim3.setStartOffset(400L);
      anim1.setFillEnabled(true);
      anim2.setFillEnabled(true);
      // A set composes every child's transform, so without fillBefore false the later steps would
      // apply their start scales (0.5 and 1.5) during their offset and distort the first step.
      anim2.setFillBefore(false);
      anim3.setFillEnabled(true);
      anim3.setFillBefore(false);
      this.animation.addAnimation(anim1);
      this.animation.addAnimation(anim2);
      this.animation.addAnimation(anim3);
   }

   /**
    * A non-empty rect hides the image and makes the container unclickable,
    * keeping the listener in clickListener. An empty rect behaves like a point hotspot.
    */
   public HotspotView(Context context, RectF rect, View.OnClickListener listener, long delay) {
      // The point constructor runs first, so the hotspot's initial centre is the rect's centre.
      this(context, new PointF(rect.centerX(), rect.centerY()), listener, delay);
      this.rect = rect;
      if (rect.width() > 0.0F && rect.height() > 0.0F) {
         this.hotspotImage.setVisibility(View.INVISIBLE);
         this.container.setClickable(false);
         this.clickListener = listener;
      }

   }

   public void attachTo(FrameLayout parent) {
      parent.addView(this.container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
   }

   public void detachFrom(FrameLayout parent) {
      parent.removeView(this.container);
   }

   public RectF getRect() {
      // Returns a copy, so callers cannot change the stored rect.
      return new RectF(this.rect);
   }

   public void layoutHotspot() {
      if (this.bounds != null) {
         // Non-empty bounds are used as they are, truncated to ints. Otherwise a square of side
         // 2*touchRadius is laid out around center, e.g. center (100,200) with touchRadius 24
         // gives (76,176)-(124,224).
         if (this.bounds.width() > 0.0F && this.bounds.height() > 0.0F) {
            this.container.layout((int)this.bounds.left, (int)this.bounds.top, (int)this.bounds.right, (int)this.bounds.bottom);
         } else {
            this.container.layout((int)this.center.x - this.touchRadius, (int)this.center.y - this.touchRadius, (int)this.center.x + this.touchRadius, (int)this.center.y + this.touchRadius);
         }

      }
   }

   public void setBounds(RectF bounds) {
      // The argument is copied, so later changes by the caller do not move the hotspot; center
      // follows the bounds and is used when they are empty.
      this.bounds = new RectF(bounds);
      this.center = new PointF(this.bounds.centerX(), this.bounds.centerY());
   }

   public void setVisibility3(int visibility) {
      this.setVisibilityDelayed(visibility, true);
   }

   public void setVisibilityDelayed(final int visibility, boolean animate) {
      // 4 is View.INVISIBLE: the running animation, the pending show and the pending pulses are
      // cancelled, then the container is hidden at once.
      if (visibility == 4) {
         this.hotspotImage.clearAnimation();
         this.hotspotImage.removeCallbacks(this.showRunnable);
         this.hotspotImage.removeCallbacks(this.animationRunnable);
         this.container.setVisibility(View.INVISIBLE);
      } else if (this.hotspotImage.getVisibility() == View.VISIBLE) {
         // Each call replaces the stored runnables, so a later hide can remove only those posted
         // by the most recent call.
         this.showRunnable = new Runnable() {
            @Override
            public void run() {
               HotspotView.this.hotspotImage.setBackgroundDrawable(null);
               HotspotView.this.container.setVisibility(visibility);
               // The animation drawable is set here, so the pulse runnable, posted at least 1000
               // ms later, can cast the background to AnimationDrawable.
               HotspotView.this.hotspotImage.setBackgroundResource(DrawableIds.hotspot_animation);
            }
         };
         this.animationRunnable = new Runnable() {
            @Override
            public void run() {
               ((AnimationDrawable)HotspotView.this.hotspotImage.getBackground()).setVisible(true, true);
               HotspotView.this.hotspotImage.startAnimation(HotspotView.this.animation);
            }
         };
         // Example: a delay of 500 shows the image at 500 ms and, when animate is true, pulses it
         // at 1500, 3500 and 5500 ms.
         this.hotspotImage.postDelayed(this.showRunnable, this.delay);
         if (animate) {
            this.hotspotImage.postDelayed(this.animationRunnable, this.delay + 1000L);
            this.hotspotImage.postDelayed(this.animationRunnable, this.delay + 3000L);
            this.hotspotImage.postDelayed(this.animationRunnable, this.delay + 5000L);
         }
      }

   }
}
