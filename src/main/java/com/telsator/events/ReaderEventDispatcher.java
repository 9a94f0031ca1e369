package com.telsator.events;

import com.telsator.reader.dmobjects.AudioObject;
import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Hotspot;
import com.telsator.reader.dmobjects.Video;
import com.telsator.reader.dmobjects.callbacks.FullscreenCallback;
import com.telsator.reader.dmobjects.callbacks.ObjectCallback;
import com.telsator.reader.dmobjects.listeners.ActivationListener;
import com.telsator.reader.dmobjects.listeners.ContentListener;
import com.telsator.reader.dmobjects.listeners.DisplayListener;
import com.telsator.reader.dmobjects.listeners.MediaListener;
import com.telsator.reader.dmobjects.listeners.ObjectListener;
import com.telsator.reader.media.PlaybackController;
import com.telsator.util.WeakSet;

/** Notifies concerned {@link ObjectListener}, {@link ActivationListener}, {@link DisplayListener},
 * {@link MediaListener}, {@link ContentListener} about changes occurring in the reader.
 */
public final class ReaderEventDispatcher {

	/**
	 * Each listener kind has its own set. An object implementing several interfaces must be added
	 * to each set it should hear from.
	 */
	private WeakSet<ObjectListener> objectListeners = new WeakSet<ObjectListener>();

	/**
	 * Despite its name, this set holds ActivationListener. addActivationListener,
	 * removeActivationListener and both notifyLayoutChanged overloads use it.
	 */
	private WeakSet<ActivationListener> layoutListeners = new WeakSet<ActivationListener>();

	private WeakSet<MediaListener> mediaListeners = new WeakSet<MediaListener>();

	private WeakSet<DisplayListener> displayListeners = new WeakSet<DisplayListener>();

	private WeakSet<ContentListener> contentListeners = new WeakSet<ContentListener>();

	/** Notifies all {@link DisplayListener} about a display refresh.
	 *
	 * {@link #notifyDisplayChanged(int)} should be used to notify about a particular page change. */
	public final void notifyDisplayRefreshed() {

		// Listeners run synchronously on the calling thread. One that throws ends the loop, so
		// later listeners are not notified. With no listeners the call does nothing.
		for (final DisplayListener listener : this.displayListeners.toSet()) {
			listener.onDisplayRefreshed();
		}
	}

	/** Notifies all {@link DisplayListener} about a page change.
	 *
	 * {@link #notifyDisplayRefreshed()} should be used to notify about a general display refresh. */
	public final void notifyDisplayChanged(final int position) {

		// The position is passed through unchanged; no range check is made here.
		for (final DisplayListener listener : this.displayListeners.toSet()) {
			listener.onDisplayChanged(position);
		}
	}

	/** Unregister the given {@link DisplayListener}.
	 * @param listener the {@link DisplayListener} */
	public final void removeDisplayListener(final DisplayListener listener) {

		this.displayListeners.remove(listener);
	}

	/** Register a {@link DisplayListener} to be notified about display refreshes of the reader.
	 * @param listener the {@link DisplayListener} */
	public final void addDisplayListener(final DisplayListener listener) {

		this.displayListeners.add(listener);
	}

	/** Notifies all {@link MediaListener} about the release of all media.
	 *
	 * {@link #notifyMediaUpdated(AudioObject, PlaybackController)} should be used to notify about a media update. */
	public final void notifyMediaReleased() {

		// Takes no argument and signals the release of all media. notifyMediaUpdated instead
		// reports one AudioObject with its controller.
		for (final MediaListener listener : this.mediaListeners.toSet()) {
			listener.onMediaReleased();
		}
	}

	/** Unregister the given {@link MediaListener}.
	 * @param listener the {@link MediaListener} */
	public final void removeMediaListener(final MediaListener listener) {

		this.mediaListeners.remove(listener);
	}

	/** Notifies all {@link ObjectListener} about the release of an object.
	 *
	 * {@link #notifyObjectLoaded(DMObject)} should be used to notify about loading an object. */
	public final void notifyObjectReleased(final DMObject released) {

		for (final ObjectListener listener : this.objectListeners.toSet()) {
			listener.onObjectReleased(released);
		}
	}

	/** Register an {@link ObjectListener} to be notified about loaded and released objects.
	 * @param listener the {@link ObjectListener} */
	public final void addObjectListener(final ObjectListener listener) {

		this.objectListeners.add(listener);
	}

	/** Notifies all {@link ActivationListener} about a layout change of the given hotspot. */
	public final void notifyLayoutChanged(final Hotspot activated) {

		// Calls the single-argument onLayoutChanged. Use the overload with a flag to pass the
		// active state.
		for (final ActivationListener listener : this.layoutListeners.toSet()) {
			listener.onLayoutChanged(activated);
		}
	}

	/** Notifies all {@link ActivationListener} about a layout change of the given hotspot, with a state flag. */
	public final void notifyLayoutChanged(final Hotspot hotspot, final boolean active) {

		// The flag is forwarded unchanged to each listener's two-argument onLayoutChanged.
		for (final ActivationListener listener : this.layoutListeners.toSet()) {
			listener.onLayoutChanged(hotspot, active);
		}
	}

	/** Unregister the given {@link ActivationListener}.
	 * @param listener the {@link ActivationListener} */
	public final void removeActivationListener(final ActivationListener listener) {

		this.layoutListeners.remove(listener);
	}

	/** Register an {@link ActivationListener} to be notified about object activation updates.
	 * @param listener the {@link ActivationListener} */
	public final void addActivationListener(final ActivationListener listener) {

		this.layoutListeners.add(listener);
	}

	/** Register an {@link MediaListener} to be notified about media updates.
	 * @param listener the {@link MediaListener} */
	public final void addMediaListener(final MediaListener listener) {

		this.mediaListeners.add(listener);
	}

	/** Notifies all {@link ObjectListener} about loading an object.
	 *
	 * {@link #notifyObjectReleased(DMObject)} should be used to notify about releasing an object. */
	public final void notifyObjectLoaded(final DMObject loaded) {

		for (final ObjectListener listener : this.objectListeners.toSet()) {
			listener.onObjectLoaded(loaded);
		}
	}

	/** Unregister the given {@link ContentListener}.
	 *
	 * @param listener the {@link ContentListener} */
	public final void removeContentListener(final ContentListener listener) {

		this.contentListeners.remove(listener);
	}

	/** Register an {@link ContentListener} to be notified about content updates.
	 *                 @param listener the {@link ContentListener} */
	public final void addContentListener(final ContentListener listener) {

		this.contentListeners.add(listener);
	}

	/** Notifies all {@link ContentListener} about an reset.
	 *                 {@link #notifyContentUpdated(Video, PlaybackController)} should be used for updated content data. */
	public final void notifyContentReset() {

		for (final ContentListener listener : this.contentListeners) {
			listener.onContentReset();
		}
	}

	/** Notifies all {@link ContentListener} about updated content and it's {@link PlaybackController}.
	 *                 {@link #notifyContentReset()} should be used for resets of  media or objects.
     *
     * @param media the {@link Video}
     * @param controller the {@link PlaybackController}
     */
	public final void notifyContentUpdated(final Video media, final PlaybackController controller) {

		// Media and controller are forwarded as given, including null, with no check here.
		for (final ContentListener listener : this.contentListeners) {
			listener.onContentUpdated(media, controller);
		}
	}

	/** Notifies all {@link MediaListener} about updated media and it's {@link PlaybackController}.
	 *                 {@link #notifyMediaReleased()} should be used for overall media releases.
     *
     * @param media the {@link AudioObject}
     * @param controller the {@link PlaybackController}
     */
	public final void notifyMediaUpdated (AudioObject media, PlaybackController controller) {

		// Media and controller are forwarded as given, including null, with no check here.
		for (final MediaListener listener : this.mediaListeners.toSet()) {
			listener.onMediaUpdated(media, controller);
		}
	}

	private WeakSet<FullscreenCallback> fullscreenCallbacks = new WeakSet<FullscreenCallback>();

	private WeakSet<ObjectCallback> downloadCallbacks = new WeakSet<ObjectCallback>();

	public final void addListener(final FullscreenCallback listener) {
		this.fullscreenCallbacks.add(listener);
	}

	public final void removeListener(final FullscreenCallback listener) {
		this.fullscreenCallbacks.remove(listener);
	}

	/** A page object opened its full-screen view. */
	public final void register(final DMObject object) {
		for (final FullscreenCallback listener : this.fullscreenCallbacks.toSet()) {
			listener.onFullscreenOpened(object);
		}
	}

	/** A page object closed its full-screen view. */
	public final void unregister(final DMObject object) {
		for (final FullscreenCallback listener : this.fullscreenCallbacks.toSet()) {
			listener.onFullscreenClosed(object);
		}
	}

	public final void addListener(final ObjectCallback listener) {
		this.downloadCallbacks.add(listener);
	}

	public final void removeListener(final ObjectCallback listener) {
		this.downloadCallbacks.remove(listener);
	}

	public final void onArticleDownloaded(final int articleId) {
		for (final ObjectCallback listener : this.downloadCallbacks.toSet()) {
			listener.onPageReached(articleId);
		}
	}

	public final void onIssueDownloaded() {
		for (final ObjectCallback listener : this.downloadCallbacks.toSet()) {
			listener.removeListener();
		}
	}
}
