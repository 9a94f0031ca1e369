package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.telsator.repositories.RepositoryScope;

/**
 * Base class for objects placed on a page. Each one receives the page lifecycle callbacks and owns
 * its own views.
 */
public abstract class DMObject {

	private String pageId = null;

	private int left = 0;
	private int top = 0;
	private int width = 0;
	private int height = 0;
	protected float scaleX = 1.0f;
	protected float scaleY = 1.0f;

	RepositoryScope repositories = null;

	public DMObject(RepositoryScope repositories) {
		super();
		this.repositories = repositories;
	}

	/**
	 * Scales the object with specified scale factors.
	 *
	 * Subclasses can override this method for custom scaling behavior.
	 */
	public void scale(float scaleX, float scaleY) {
		// scaleX and scaleY keep only the latest factors, not their product.
		this.scaleX = scaleX;
		this.scaleY = scaleY;

		// The factors apply to the current values, so repeated calls compound: left 100 scaled by
		// 1.5 becomes 150, then scaled by 2 becomes 300. The cast truncates, so width 101 at 0.5
		// gives 50.
		left = (int) (left * scaleX);
		top = (int) (top * scaleY);
		width = (int) (width * scaleX);
		height = (int) (height * scaleY);
	}

	public DMObject(String pageId, int left, int top, int width,
			int height, RepositoryScope repositories) {
		this(repositories);
		this.pageId = pageId;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Create the views of the DMObject.
	 * Called when viewing the page.
	 *
	 * @param page page this object belongs to.
	 * @param savedState Bundle containing previously stored state if any, null in all other cases
	 */
	public abstract void createView(FrameLayout page, Bundle savedState);


	/**
	 * On a recycling run, all views are removed. Objects should
	 * save what they can to enable restoring the last settings
	 * as close as possible.
	 *
	 * @return Bundle containing relevant states for the object.
	 */
	public abstract Bundle saveState();

	public abstract void onPageInView();

	public abstract void onPageLoad(FrameLayout page);

	public abstract void onPageRecycled(FrameLayout page);

	public abstract void onPageOutOfView();

	public abstract void onPageUnload(FrameLayout page);

	public abstract void onPageDisappearing(FrameLayout page);

	public abstract void onPageDisappearingStopped(FrameLayout page);

	public final void setLeft(int left) {
		this.left = left;
	}

	public final void setTop(int top) {
		this.top = top;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final String getPageId() {
		return pageId;
	}

	public final int getLeft() {
		return left;
	}

	public final int getTop() {
		return top;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

}
