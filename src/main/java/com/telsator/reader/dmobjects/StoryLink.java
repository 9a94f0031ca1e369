/*
 * Places a transparent click area over a page region, and taps on it go to a
 * StoryLinkClickListener built around this object. createView adds the area to the page layout at
 * the object's offsets. Unload and recycle only drop the reference. When page gestures are
 * enabled, the area also gets a gesture touch listener.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.repositories.RepositoryScope;

public final class StoryLink extends DMObject {
	/**
	 * Set through the setters and package-private, so other classes in this package, such as the
	 * click listener, can read them.
	 */
	int linkIndex;
	int storyIndex;
	private View clickArea;

	public StoryLink(final String left, final int top, final int width, final int height, final int id, final RepositoryScope scope) {
		super(left, top, width, height, id, scope);
	}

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

	@Override
	public final void onPageUnload(final FrameLayout frameLayout) {
		clickArea = null;
	}

	public final void setStoryIndex(final int story) {
		storyIndex = story;
	}

	public final void setLinkIndex(final int link) {
		linkIndex = link;
	}

	@Override
	public final void onPageLoad(final FrameLayout parent) {
		FlipViewer.logDebug("StoryLink", "paint(): @"+super.getLeft()+","+super.getTop()+" ["+super.getWidth()+"x"+super.getHeight()+"]");
	}

	@Override
	public final void onPageRecycled(final FrameLayout frameLayout) {
		clickArea = null;
	}

	@Override
	public final void createView(final FrameLayout frameLayout, final Bundle savedState) {
		clickArea = new View(frameLayout.getContext());
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		// No background, so the area draws nothing over the page and only catches input.
		clickArea.setBackgroundDrawable(null);
		layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
		// Top-left gravity makes the left and top margins act as absolute offsets inside the page.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		clickArea.setLayoutParams(layoutParams);
		final StoryLinkClickListener clickListener = new StoryLinkClickListener(this);
		clickArea.setOnClickListener(clickListener);
		frameLayout.addView(clickArea);
		repositories.getSettingsHub();
		// An Android touch listener receives events before the view's own click handling.
		if (DMSettingsLoader.getBoolean(SettingKeys.PAGE_GESTURES)) {
			final GestureTouchListener gestureTouch = new GestureTouchListener(repositories.getReaderSettings());
			clickArea.setOnTouchListener(gestureTouch);
		}
	}
}
