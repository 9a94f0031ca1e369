/*
 * Shows a scaled bitmap as a tappable image over one region of a page. createView needs
 * setPageInfo and setImageKey to have run first. For a hotspot with positive priority, the image
 * is wrapped in a new frame placed relative to a popup, and that frame goes into the page layout's
 * parent instead of the page. Unload and recycle both tear the views down through releaseViews.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.repositories.RepositoryScope;

public final class ActiveArea extends DMObject {
	ImageView imageView;
	Hotspot pageInfo;
	private FrameLayout container;
	private FrameLayout parentView = null;
	private String imageKey;
	private boolean mirroredX = false;
	private boolean mirroredY = false;
	private int frameWidth;
	private int frameHeight;
	private int marginLeft;
	private int marginTop;

	@Override
	public final void onPageDisappearing(final FrameLayout parent) {
	}

	@Override
	public final void onPageDisappearingStopped(final FrameLayout parent) {
	}

	@Override
	public final Bundle saveState() {
		return null;
	}

	@Override
	public final void onPageInView() {
	}

	@Override
	public final void onPageOutOfView() {
	}

	/**
	 * Removes the image only while it is attached and clears its drawable, then detaches the
	 * wrapper frame from the parent it was added to. Every view reference ends up null, so a
	 * second call does nothing.
	 */
	private void releaseViews(final FrameLayout frameLayout) {
		if (imageView != null) {
			if (imageView.getParent() != null) {
				frameLayout.removeView(imageView);
			}
			imageView.setImageDrawable(null);
		}
		imageView = null;
		if (parentView != null) {
			parentView.removeView(container);
			parentView = null;
		}
		container = null;
	}

	@Override
	public final void onPageUnload(final FrameLayout frameLayout) {
		releaseViews(frameLayout);
	}

	@Override
	public final void onPageLoad(final FrameLayout frameLayout) {
	}

	@Override
	public final void onPageRecycled(final FrameLayout frameLayout) {
		releaseViews(frameLayout);
	}

	@Override
	public final void createView(final FrameLayout frameLayout, final Bundle savedState) {
		FlipViewer.logDebug("ActiveArea", "onPageSelected savedState = " + savedState);
		// Reset here so the non-priority path never inherits flags from an earlier createView,
		// because the image margins below read them.
		mirroredX = false;
		mirroredY = false;

		container = frameLayout;
		if (pageInfo.getPriority() > 0) {
			parentView = (FrameLayout) frameLayout.getParent();
			final FrameLayout frame = new FrameLayout(frameLayout.getContext());
			final DMObject popupHotspot = pageInfo.getPreviousHotspot().getPopup();

			// Example: left -20, width 100 and popup left 300 give a frame 100 wide at 280, with
			// the image at 0 inside it. Left 20 gives a frame 120 wide at 300, with the image at
			// 20, so the frame reaches from the popup edge to the image's far edge.
			if (super.getLeft() < 0) {
				frameWidth = super.getWidth();
				marginLeft = popupHotspot.getLeft() + super.getLeft();
				mirroredX = true;
			} else {
				frameWidth = super.getLeft()+super.getWidth();
				marginLeft = popupHotspot.getLeft();
				mirroredX = false;
			}

			// Same rule vertically, measured from the popup's top edge.
			if (super.getTop() < 0) {
				frameHeight = super.getHeight();
				marginTop = popupHotspot.getTop() + super.getTop();
				mirroredY = true;
			} else {
				frameHeight = super.getTop()+super.getHeight();
				marginTop = popupHotspot.getTop();
				mirroredY = false;
			}

			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			layoutParams.setMargins(marginLeft,  marginTop, 0, 0);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			frame.setLayoutParams(layoutParams);
			container = frame;
		}
		imageView = new ImageView(container.getContext());
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		// On a mirrored axis the frame's margin already carries the offset, so the image sits at 0
		// inside it.
		layoutParams.setMargins(mirroredX? 0 : super.getLeft(), mirroredY? 0 : super.getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The bitmap is delivered later through the callback, scaled by the inherited scale
		// factors.
		repositories.getReaderCache().loadScaledBitmap(imageKey, scaleX, scaleY, new ImageLoadCallback(this));
		imageView.setLayoutParams(layoutParams);
		// Tap handling is added only when the hotspot has no button.
		if (!pageInfo.hasButton()) {
			imageView.setOnClickListener(new HotspotClickListener(this));
		}
		repositories.getSettingsHub();
		if (DMSettingsLoader.getBoolean(SettingKeys.PAGE_GESTURES)) {
			final GestureTouchListener gestureTouch = new GestureTouchListener(repositories.getReaderSettings());
			imageView.setOnTouchListener(gestureTouch);
		}
		container.addView(imageView);
		// parentView is set only in the priority case, and the frame is attached only after it
		// already holds the image.
		if (parentView != null) {
			parentView.addView(container);
		}
	}

	public final void setPageInfo(final Hotspot parentHotspot) {
		pageInfo = parentHotspot;
	}

	public final void setImageKey(final String key) {
		imageKey = key;
	}

	public ActiveArea(final RepositoryScope scope) {
		super(scope);
	}
}
