/*
 * Tappable page image that, when activated, shows its optional active area, popup and close
 * button, and on deactivation takes them down again. createView builds the ImageView, starts the
 * bitmap load and may activate at once from saved state or restoreOnLoad. activate and deactivate
 * run each child through the same lifecycle calls a page would. While active, the hotspot is
 * registered as an activation listener with the store, and layout-change calls from other hotspots
 * decide by priority whether it closes. The active area is created on the page layout, while the
 * popup and button go into the shared content layer.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.dmobjects.listeners.ActivationListener;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.repositories.RepositoryScope;

public final class Hotspot extends DMObject implements ActivationListener {

	// fields
	private Hotspot previousHotspot = null;
	/**
	 * Path handed to the reader cache's loadScaledBitmap in createView.
	 */
	private String imagePath;
	private Popup popup;
	private CloseButtonObject button;
	/**
	 * True from activate until deactivate or releaseViews; package-visible so
	 * HotspotClickListener2 can read it.
	 */
	boolean active = false;
	/**
	 * Created in createView and cleared by releaseViews; HotspotImageCallback sets its drawable.
	 */
	ImageView imageView;
	private FrameLayout.LayoutParams layoutParams;
	/**
	 * Set by onPageLoad; activate creates the active area on it, so onPageLoad must run before
	 * activation.
	 */
	private FrameLayout pageLayout;
	/**
	 * Makes createView activate when there is no saved state, and is also passed to
	 * sendHotspotOpen.
	 */
	private boolean restoreOnLoad;
	/**
	 * Compared against other hotspots' priority in onLayoutChanged.
	 */
	private int priority;
	private ActiveArea activeArea;
	/**
	 * Page container from the reader settings, set in createView; the popup and button are loaded
	 * into it rather than onto the page.
	 */
	private FrameLayout contentLayer;

	// constructors
	public Hotspot(int priority, String category, int left, int top,
			int width, int height, RepositoryScope repositories) {
		super(category, left, top, width, height, repositories);
		this.priority = priority;
	}

	// methods
	public final int getPriority() {
		return priority;
	}

	/**
	 * Release internal references to external objects to
	 * avoid context leaks and allow for garbage collection to do
	 * its work. 
	 */
	private void releaseViews(){
		// A null imageView means createView never ran or views were already released, so there is
		// nothing to drop.
		if (imageView != null){
			if (active) {
				repositories.getStore().removeActivationListener(this);
			}
			// The content layer reference is dropped only when a popup is set.
			if (popup != null){
				contentLayer = null;
			}
			imageView.setImageDrawable(null);
			imageView = null;
			layoutParams = null;
			// Reset without calling deactivate, so children are not torn down here; callers
			// recycle or unload them first.
			active = false;
		}
	}

	@Override
	public final void scale(float scaleX, float scaleY) {
		// Children get the same factors so their bounds stay aligned with this hotspot.
		super.scale(scaleX, scaleY);
		if (activeArea != null) {
			activeArea.scale(scaleX, scaleY);
		}
		if (button != null) {
			button.scale(scaleX, scaleY);
		}
		if (popup != null) {
			popup.scale(scaleX, scaleY);
		}
	}

	@Override
	public final void onPageLoad(FrameLayout page) {
		// set the current page
		FlipViewer.logDebug("Hotspot",
				"onPageLoad(): @" + getLeft() + "," + getTop()
				+ " [" + getWidth() + "x" + getHeight() + "]");
		// Kept for activate, which loads and creates the active area on this layout.
		pageLayout = page;
	}

	@Override
	public final void onPageInView() {
		FlipViewer.logDebug("Hotspot", "pageInView()");
	}

	@Override
	public final void onPageRecycled(FrameLayout page) {
		FlipViewer.logDebug("Hotspot", "onPageRecycled()");
		// Children have views only while active, so they are recycled only then; button and popup
		// get contentLayer because that is where they were created.
		if (active) {
			if (activeArea != null) {
				activeArea.onPageRecycled(page);
			}
			if (button != null) {
				button.onPageRecycled(contentLayer);
			}
			if (popup != null) {
				popup.onPageRecycled(contentLayer);
			}
		}
		releaseViews();
	}

	@Override
	public final void onPageOutOfView() {
		FlipViewer.logDebug("Hotspot", "pageOutOfView()");
		if (active) {
			// Scrolling the page out of view closes an open hotspot as non-sticky.
			deactivate(false);
		}
	}

	@Override
	public final void onPageUnload(FrameLayout page) {
		if (active) {
			if (activeArea != null) {
				activeArea.onPageUnload(page);
			}
			if (button != null) {
				button.onPageUnload(contentLayer);
			}
			if (popup != null) {
				popup.onPageUnload(contentLayer);
			}
		}
		releaseViews();
	}

	@Override
	public final void onPageDisappearing(FrameLayout page) {
		// Forwarded only while active; unlike unload, no views are released here.
		if (active) {
			if (activeArea != null) {
				activeArea.onPageDisappearing(page);
			}
			if (button != null) {
				button.onPageDisappearing(contentLayer);
			}
			if (popup != null) {
				popup.onPageDisappearing(contentLayer);
			}
		}
	}

	@Override
	public final void onPageDisappearingStopped(FrameLayout page) {
		if (active) {
			if (activeArea != null) {
				activeArea.onPageDisappearingStopped(page);
			}
			if (button != null) {
				button.onPageDisappearingStopped(contentLayer);
			}
			if (popup != null) {
				popup.onPageDisappearingStopped(contentLayer);
			}
		}
	}

	@Override
	public final void createView(FrameLayout page, Bundle savedState) {
		// The cast assumes the page container is a FrameLayout.
		contentLayer = (FrameLayout) repositories.getReaderSettings().getPageContainer();
		imageView = new ImageView(page.getContext());
		layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		// Top-left gravity with left and top margins places the image at the object's (possibly
		// scaled) position inside the page FrameLayout.
		layoutParams.setMargins(getLeft(), getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		imageView.setLayoutParams(layoutParams);
		imageView.setOnClickListener(new HotspotClickListener2(this));
		repositories.getSettingsHub();
		// A gesture touch listener is attached only when the gesture-touch setting is on.
		if (DMSettingsLoader.getBoolean(SettingKeys.GESTURE_TOUCH_ENABLED)) {
			GestureTouchListener gesture = new GestureTouchListener(repositories.getReaderSettings());
			imageView.setOnTouchListener(gesture);
		}
		// The drawable is set later by HotspotImageCallback once the cache delivers the bitmap.
		repositories.getReaderCache().loadScaledBitmap(imagePath, scaleX, scaleY, new HotspotImageCallback(this));
		page.addView(imageView);
		boolean forceActivation = this.restoreOnLoad;
		// Saved state overrides restoreOnLoad: with restoreOnLoad true but a saved isHotspotActive
		// of false the hotspot stays closed, and a missing key counts as false.
		if (savedState != null) {
			forceActivation = savedState.getBoolean("isHotspotActive", false);
		}
		if (forceActivation){
			// The saved bundle is passed on so the popup and active area can restore their own
			// sub-bundles.
			activate(savedState); // enabling the activation of the hotspot
		}
	}

	@Override
	public final void onLayoutChanged(Hotspot other) {
		// This overload closes on equal priority too: an active hotspot of priority 2 closes when
		// another of priority 2 reports, but one of priority 1 stays open.
		if (active && (priority >= other.priority)) {
			deactivate(false);
		}
	}

	@Override
	public final void onLayoutChanged(Hotspot other, boolean sticky) {
		// Here equal priority keeps it open unless sticky; a sticky change closes any active
		// hotspot.
		if (active && (sticky || priority > other.priority)) {
			deactivate(false);
		}
	}

	@Override
	public final Bundle saveState() {
		Bundle hotspotSettings = new Bundle();
		hotspotSettings.putBoolean("isHotspotActive", active);

		// Child bundles are saved only while active, under the keys that activate reads back.
		if (active) {
			if (popup != null) {
				hotspotSettings.putBundle("popupContent", popup.saveState());
			}
			if (activeArea != null) {
				hotspotSettings.putBundle("activeArea", activeArea.saveState());
			}
		}
		return hotspotSettings;
	}

	public final void activate(Bundle previousState){
		// The guard makes a second activate a no-op.
		if (!active) {
			active = true;
			// Other hotspots are told before this one registers as a listener at the end of
			// activation.
			repositories.getDataStore().notifyLayoutChanged(this);
			if (activeArea != null) {
				// The image is hidden while the active area shows; deactivate makes it visible
				// again.
				imageView.setVisibility(View.INVISIBLE);
				// Children follow the page lifecycle order: load, in view, then create.
				activeArea.onPageLoad(pageLayout);
				activeArea.onPageInView();
				// getBundle returns null for a missing key, so an absent child state still reaches
				// createView as null.
				if (previousState != null) {
					activeArea.createView(pageLayout, previousState.getBundle("activeArea"));
				} else {
					activeArea.createView(pageLayout, null);
				}
			}
			if (popup != null) {
				popup.onPageLoad(contentLayer);
				popup.onPageInView();
				if (previousState != null) {
					popup.createView(contentLayer, previousState.getBundle("popupContent"));
				} else {
					popup.createView(contentLayer, null);					
				}
			}
			if (hasButton()) {
				button.onPageLoad(contentLayer);
				button.onPageInView();
				button.createView(contentLayer, null);
				// Once a close button exists the image stops toggling, so closing goes through the
				// button; deactivate puts the listener back.
				imageView.setOnClickListener(null);
			}
			repositories.getStore().addActivationListener(this);
			repositories.getMediaCache().sendHotspotOpen(getPageId(), restoreOnLoad);
		}
	}

	public final void deactivate(boolean sticky) {
		if (active) {
			active = false;
			// Children are taken down in reverse order of creation: button, popup, then active
			// area, each through disappearing, out of view, unload and recycled.
			repositories.getStore().removeActivationListener(this);
			imageView.setVisibility(View.VISIBLE);
			if (hasButton()) {
				button.onPageDisappearing(contentLayer);
				button.onPageOutOfView();
				button.onPageUnload(contentLayer);
				button.onPageRecycled(contentLayer);
				imageView.setOnClickListener(new HotspotClickListener2(this));
			}
			if (popup != null) {
				popup.onPageDisappearing(contentLayer);
				popup.onPageOutOfView();
				popup.onPageUnload(contentLayer);
				popup.onPageRecycled(contentLayer);
			}
			if (activeArea != null) {
				activeArea.onPageDisappearing(pageLayout);
				activeArea.onPageOutOfView();
				activeArea.onPageUnload(pageLayout);
				activeArea.onPageRecycled(pageLayout);
			}
			// sticky is forwarded so listeners' two-argument onLayoutChanged can act on it.
			repositories.getDataStore().notifyLayoutChanged(this, sticky);
		}
	}

	public final Popup getPopup() {
		return popup;
	}

	public final void setPopup(Popup popup) {
		this.popup = popup;
	}

	public final Hotspot getPreviousHotspot() {
		return previousHotspot;
	}

	public final void setPreviousHotspot(Hotspot previousHotspot) {
		this.previousHotspot = previousHotspot;
	}

	public final void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public final void setButton(CloseButtonObject closeButton) {
		this.button = closeButton;
		// Back-link so the button can close this hotspot; a null button throws here.
		closeButton.setHotspot(this);
	}

	public final boolean hasButton() {
		return (button != null);
	}

	public final void setRestoreOnLoad(boolean restoreOnLoad) {
		this.restoreOnLoad = restoreOnLoad;
	}

	public final void setActiveArea(ActiveArea activeArea) {
		this.activeArea = activeArea;
		// Back-link to this hotspot; a null area throws here.
		activeArea.setPageInfo(this);
	}
}
