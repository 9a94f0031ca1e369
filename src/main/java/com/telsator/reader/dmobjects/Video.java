/*
 * Plays a video inside a page region. It starts from a placeholder whose tap builds the video
 * container, an optional controller overlay and a PlaybackController taken from the repositories,
 * with this object as the playback listener. Playback callbacks enable the controls, refresh the
 * play/pause icon and report open, play, end and close events to the media cache. Full screen
 * moves the same DMVideoView from the in-page container into the reader view until it returns.
 * saveState and createView carry the playing, paused, position and full-screen state across page
 * rebuilds, and unload and recycle release the player and views.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telsator.bookmarks.BookmarkCursor;
import com.telsator.digimagsolution.R;
import com.telsator.net.CustomObjectsReader;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.reader.gui.DMVideoView;
import com.telsator.reader.gui.InPageView;
import com.telsator.reader.gui.ParentInterceptTouchListener;
import com.telsator.reader.gui.callbacks.ViewListener;
import com.telsator.reader.media.PlaybackController;
import com.telsator.reader.media.PlaybackListener;
import com.telsator.repositories.RepositoryScope;

public final class Video extends DMObject implements PlaybackListener {
	Handler handler;
	PlaybackController player;
	/**
	 * hideTimer holds the ProgressUpdater and updateTimer holds the ControlsHider. Both exist only
	 * while controllerCreated is true.
	 */
	ProgressUpdater hideTimer;
	ControlsHider updateTimer;
	/**
	 * The configured wish to start in full screen. fullScreenActive tracks whether the view is
	 * actually in the reader view right now.
	 */
	boolean fullScreen;
	private InPageView videoContainer;
	private ViewGroup initialContainer;
	private ViewGroup controller;
	ViewGroup controlsContainer;
	private ImageView initialIcon;
	private ImageView playPauseButton;
	private ImageView rewindButton;
	private ImageView forwardButton;
	private ImageView fullscreenButton;
	private ViewListener fullScreenHost;
	private FrameLayout pageLayout;
	private String videoUrl;
	private boolean showControls = true;
	private SeekBar progressBar;
	private boolean autoPlay;
	private boolean hidden;
	/**
	 * Records whether the placeholder icon was enabled when showInitialView ran, so that
	 * showVideoView can disable it again.
	 */
	private boolean initialEnabled;
	/**
	 * Position restored from saved state. onStarted seeks to it once and then zeroes it.
	 */
	private int resumePosition = 0;
	/**
	 * When true, the next completed seek pauses playback, which restores a paused state after the
	 * resume seek.
	 */
	private boolean wasPaused = false;
	/**
	 * True from onPrepared until the next onPreparing.
	 */
	boolean canSeek = false;
	boolean controllerCreated = false;
	DMVideoView videoView;
	boolean fullScreenActive = false;

	public Video(final String left, final int top, final int width, final int height, final int id, final RepositoryScope scope) {
		super(left, top, width, height, id, scope);
	}

	private void updatePlayPauseIcon() {
		// Skipped while the page is disappearing. Callers check controllerCreated because the
		// button exists only with the controller.
		if (!hidden) {
			if (player != null && player.isPlaying()) {
				playPauseButton.setImageResource(R.drawable.pause);
				return;
			}
			playPauseButton.setImageResource(R.drawable.play);
		}
	}

	final void startPlayback() {
		// The player is bound to videoView only once, so createVideoView must have run. Later
		// calls just restart the player.
		if (player == null) {
			player = repositories.getReader();
			player.addListener(this);
			player.setVideoSource(videoUrl, videoView);
		}
		if (player != null) {
			player.start();
		}
	}

	/**
	 * Pauses a playing video; otherwise starts it, acquiring a new player if the last one was
	 * released.
	 */
	static void togglePlayPause(final Video video) {
		if (video.player != null && video.player.isPlaying()) {
			video.player.pause();
			return;
		}
		video.startPlayback();
	}

	final void enterFullScreen() {
		// The controller is created even when showControls is false, because the full-screen
		// button icon is set next.
		if (!controllerCreated) {
			createController();
		}
		fullscreenButton.setImageResource(R.drawable.minimize);
		fullScreenHost = repositories.getReaderSettings().getReaderView();
		videoContainer.detach(videoView);
		fullScreenHost.onViewAttached(videoView);
		// Reassigning the view's own layout params makes it lay itself out again in its new
		// parent.
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		videoView.setLayoutParams(layoutParams);
		fullScreenActive = true;
		repositories.getStore().register(this);
	}

	@Override
	public final void onPageInView() {
		FlipViewer.logDebug("Video", "onPageVisible()");
	}

	@Override
	public final void onPageOutOfView() {
		FlipViewer.logDebug("Video", "onPageNonVisible()");
	}

	@Override
	public final Bundle saveState() {
		final Bundle savedState = new Bundle();
		if (player != null) {
			// canStart is stored as paused, and counts as playing. Example: a player paused at
			// 12000 saves playing true, paused true and position 12000; createView then starts it,
			// onStarted seeks to 12000 and onSeekComplete pauses it.
			savedState.putBoolean("wasPlaying", player.canStart() || player.isPlaying());
			savedState.putBoolean("wasPaused", player.canStart());
			savedState.putInt("resumePosition", player.getCurrentPosition());
			savedState.putBoolean("wasFullScreen", fullScreenActive);
		} else {
			savedState.putBoolean("wasPlaying", false);
			savedState.putBoolean("wasPaused", false);
			savedState.putInt("resumePosition", 0);
			savedState.putBoolean("wasFullScreen", false);
		}
		return savedState;
	}

	public final void showInitialView() {
		if (videoContainer != null) {
			videoContainer.setVisibility(View.INVISIBLE);
		}
		// Without a placeholder, initialEnabled stays false and enableInitialView does nothing.
		if (initialContainer == null) {
			initialEnabled = false;
		} else {
			initialEnabled = initialIcon.isEnabled();
		}
		if (!initialEnabled) {
			enableInitialView();
		}
		showInitialContainer();
	}

	@Override
	public final void onStarted() {
		FlipViewer.logDebug("Video", "Video#onStarted#resumePosition = " + resumePosition);
		// A fresh start reports play with the position divided by 1000. A resumed start seeks
		// instead and sends no play report.
		if (resumePosition <= 0) {
			repositories.getMediaCache().sendMediaPlay(videoUrl, player.getCurrentPosition() / 1000);
		} else {
			player.seekTo(resumePosition);
			resumePosition = 0;
		}
		if (controllerCreated) {
			updatePlayPauseIcon();
			// If the controls are showing, progress updates start at once.
			if (isControllerVisible()) {
				hideTimer.runNow();
			}
		}
	}

	@Override
	public final void onSeekComplete() {
		if (wasPaused) {
			player.pause();
			wasPaused = false;
		}
		if (controllerCreated && isControllerVisible()) {
			updateProgress();
		}
	}

	/**
	 * Also nulls pageLayout, so the next createView rebuilds the placeholder from scratch.
	 */
	private void releaseResources() {
		if (player != null) {
			releasePlayer();
		}
		if (videoView != null) {
			releaseVideoView();
		}
		updateTimer = null;
		hideTimer = null;
		handler = null;
		initialIcon = null;
		initialContainer = null;
		pageLayout = null;
	}

	static void toggleController(final Video video) {
		// Does nothing until a controller exists. Showing the controls starts progress updates
		// only when seeking is possible, and always schedules them to hide again.
		if (video.controlsContainer != null) {
			if (video.isControllerVisible()) {
				video.hideController();
				return;
			}
			if (video.canSeek) {
				video.hideTimer.runNow();
			}
			video.controlsContainer.setVisibility(View.VISIBLE);
			video.updateTimer.scheduleHide();
		}
	}

	final boolean isControllerVisible() {
		// Requires a controller; callers check controllerCreated or controlsContainer first.
		return controlsContainer.getVisibility() == View.VISIBLE;
	}

	final void hideController() {
		// INVISIBLE keeps the controls' space in the layout. Stopping both timers keeps them from
		// touching the hidden controls.
		controlsContainer.setVisibility(View.INVISIBLE);
		hideTimer.stop();
		updateTimer.cancelHide();
	}

	static void toggleFullScreen(final Video video) {
		if (video.fullScreenActive) {
			video.exitFullScreen(false);
			return;
		}
		video.enterFullScreen();
	}

	final void createVideoView() {
		// Taps on the placeholder are ignored while a video view exists. releaseVideoView restores
		// the listener.
		initialContainer.setOnClickListener(null);
		videoContainer = (InPageView) View.inflate(pageLayout.getContext(), R.layout.video, null);
		// Requires createView to have set pageLayout and initialContainer.
		videoView = (DMVideoView) videoContainer.findViewById(R.id.videoViewContainer);
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		videoContainer.setLayoutParams(layoutParams);
		if (showControls) {
			createController();
		}
		pageLayout.addView(videoContainer);
	}

	@Override
	public final void onVolumeChanged(final float volume) {
	}

	@Override
	public final void onBufferingUpdate(final int percent) {
	}

	@Override
	public final void onPageUnload(final FrameLayout parent) {
		releaseResources();
	}

	@Override
	public final void onPageDisappearing(final FrameLayout parent) {
		// While hidden, icon updates are skipped. The video is also taken out of full screen so it
		// goes back into the page before the page leaves.
		hidden = true;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		if (fullScreenActive) {
			exitFullScreen(false);
		}
	}

	public final void showVideoView() {
		if (videoContainer != null) {
			videoContainer.setVisibility(View.VISIBLE);
		}
		// Puts the placeholder icon back into the disabled state recorded by showInitialView.
		if (!initialEnabled) {
			disableInitialView();
		}
		hideInitialContainer();
	}

	private void exitFullScreen(final boolean updateFullScreenButton) {
		// releaseVideoView passes true, because the controller holding this button is discarded
		// right after.
		if (!updateFullScreenButton) {
			fullscreenButton.setImageResource(R.drawable.maximize);
		}
		fullScreenHost.onViewDetached(videoView);
		videoContainer.attach(videoView);
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		videoView.setLayoutParams(layoutParams);
		fullScreenHost = null;
		fullScreenActive = false;
		repositories.getStore().unregister(this);
	}

	@Override
	public final void onCompletion(final int position) {
		repositories.getMediaCache().setPlayPosition(position);
		repositories.getMediaCache().sendMediaEnd(videoUrl);
		// Releasing here means the next play acquires a new player and sets the source again.
		releasePlayer();
	}

	@Override
	public final void onError(final int what, final int extra) {
		FlipViewer.logDebug("Video", "onError()#what=" + what + "; extra=" + extra);
		releasePlayer();
		Toast.makeText(repositories.getActivity(), R.string.error_media_cannot_be_played, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onPageDisappearingStopped(final FrameLayout parent) {
		hidden = false;
		if (controllerCreated) {
			updatePlayPauseIcon();
		}
	}

	@Override
	public final void onPageLoad(final FrameLayout parent) {
		FlipViewer.logDebug("Video", "onPageLoad()");
	}

	@Override
	public final void onPageRecycled(final FrameLayout parent) {
		FlipViewer.logDebug("Video", "onPageRecycled()");
		releaseResources();
	}

	public final void setVideoUrl(final String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public final void createView(final FrameLayout frameLayout, final Bundle savedState) {
		hidden = false;
		// The placeholder is built once per page layout, starting hidden and disabled until the
		// branch below picks a state.
		if (pageLayout == null) {
			pageLayout = frameLayout;
			handler = new Handler();
			initialContainer = (ViewGroup) View.inflate(frameLayout.getContext(), R.layout.video_initial, null);
			initialIcon = (ImageView) initialContainer.findViewById(R.id.initialIcon);
			// A remote URL with no network gets the disabled icon.
			if (!BookmarkCursor.isLocalPath(videoUrl) && !CustomObjectsReader.isNetworkAvailable(repositories.getActivity())) {
				initialIcon.setImageResource(R.drawable.videodisabledicon);
				initialIcon.setEnabled(false);
			}
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
			layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			initialContainer.setLayoutParams(layoutParams);
			initialContainer.setOnClickListener(new InitialPlayClickListener(this));
			disableInitialView();
			hideInitialContainer();
			repositories.getSettingsHub();
			if (DMSettingsLoader.getBoolean(SettingKeys.PAGE_GESTURES)) {
				final GestureTouchListener gestureTouchInitial = new GestureTouchListener(repositories.getReaderSettings());
				initialContainer.setOnTouchListener(gestureTouchInitial);
			}
			frameLayout.addView(initialContainer);
		}
		// Configured autoplay and full screen apply unless saved state overrides all four values.
		// Without saved state, the paused flag and position are cleared.
		boolean wasPlaying = autoPlay;
		boolean wasFullScreen = fullScreen;

		if (savedState != null) {
			wasPlaying = savedState.getBoolean("wasPlaying", false);
			wasPaused = savedState.getBoolean("wasPaused", false);
			resumePosition = savedState.getInt("resumePosition", 0);
			wasFullScreen = savedState.getBoolean("wasFullScreen", false);
		} else {
			wasPaused = false;
			resumePosition = 0;
		}
		if (wasPlaying) {
			// The video view must exist before full screen moves it and before startPlayback binds
			// the source to it.
			createVideoView();
			if (wasFullScreen && wasPlaying) {
				enterFullScreen();
			}
			startPlayback();
		} else {
			showInitialContainer();
			enableInitialView();
		}
		// Sent on every createView, whichever branch ran.
		repositories.getMediaCache().sendMediaOpen(videoUrl);
	}

	public final void setShowControls(final boolean showC) {
		showControls = showC;
	}

	@Override
	public final void onReset(final String urlRequest) {
		if (videoUrl.equals(urlRequest)) {
			// Requires videoView whenever the URL matches. The store is notified of the refresh in
			// either case.
			videoView.post(new VideoUpdater(this));
		}
		repositories.getStore().notifyDisplayRefreshed();
	}

	static void seekTo(final Video video, final int position) {
		// Positions outside 0 to the duration are ignored.
		if (position >= 0 && position <= video.player.getDuration()) {
			video.player.seekTo(position);
		}
	}

	public final void setFullScreen(final boolean full) {
		fullScreen = full;
	}

	@Override
	public final void onStopped(final String urlRequest) {
		if (videoUrl.equals(urlRequest)) {
			repositories.getMediaCache().sendMediaClose(urlRequest);
			releasePlayer();
		}
	}

	public final void setAutoPlay(final boolean play) {
		autoPlay = play;
	}

	final void enableInitialView() {
		if (initialContainer != null) {
			initialContainer.setEnabled(true);
			initialIcon.setEnabled(true);
		}
	}

	private void disableInitialView() {
		if (initialContainer != null) {
			initialContainer.setEnabled(false);
			initialIcon.setEnabled(false);
		}
	}

	private void releasePlayer() {
		// After releasing, the listener is removed and the field cleared, so startPlayback
		// acquires a new player.
		if (player != null) {
			player.release();
			if (player != null) {
				player.removeListener(this);
				player = null;
			}
		}
	}

	final void updateProgress() {
		// Percentage that matches the bar's maximum of 100; for example, 30000 of 120000 gives 25.
		// A zero duration gives NaN, cast to 0, or infinity, which the bar clamps to its maximum.
		final float progress = (float) player.getCurrentPosition() / player.getDuration() * 100;
		progressBar.setProgress((int) progress);
	}

	final void releaseVideoView() {
		// Full screen is left first so the video view is back in its container before that
		// container is removed.
		if (fullScreenActive) {
			exitFullScreen(true);
		}
		if (pageLayout != null) {
			pageLayout.removeView(videoContainer);
		}
		if (controllerCreated) {
			controller.setOnTouchListener(null);
			videoView.removeView(controller);
			// Timers are stopped before their fields are nulled so they don't act on the discarded
			// controls.
			updateTimer.cancelHide();
			hideTimer.stop();
			updateTimer = null;
			hideTimer = null;
			progressBar = null;
			playPauseButton = null;
			controlsContainer = null;
			controller = null;
			rewindButton = null;
			forwardButton = null;
			fullscreenButton = null;
			controllerCreated = false;
		}
		videoView = null;
		fullScreenHost = null;
		fullScreenActive = false;
		videoContainer = null;
		// Tapping the placeholder can start playback again.
		if (initialContainer != null) {
			initialContainer.setOnClickListener(new InitialPlayClickListener(this));
		}
	}

	private void createController() {
		FlipViewer.logDebug("Video", "createController()");
		controller = (ViewGroup) View.inflate(pageLayout.getContext(), R.layout.video_controller, null);
		controlsContainer = (ViewGroup) controller.findViewById(R.id.controlsContainer);
		rewindButton = (ImageView) controller.findViewById(R.id.rewind);
		playPauseButton = (ImageView) controller.findViewById(R.id.playPause);
		forwardButton = (ImageView) controller.findViewById(R.id.forward);
		fullscreenButton = (ImageView) controller.findViewById(R.id.fullscreen);
		progressBar = (SeekBar) controller.findViewById(R.id.progressBar);

		controller.setOnClickListener(new VideoControllerClickListener(this));
		controller.setOnTouchListener(new ParentInterceptTouchListener());
		rewindButton.setOnClickListener(new RewindClickListener(this));
		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
		forwardButton.setOnClickListener(new FastForwardListener(this));
		fullscreenButton.setOnClickListener(new FullscreenClickListener(this));
		progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

		// Matches the percentage scale used by updateProgress.
		progressBar.setMax(100);
		hideTimer = new ProgressUpdater(this);
		updateTimer = new ControlsHider(this);
		// Runs after both timers exist, because hiding stops them.
		hideController();
		repositories.getSettingsHub();
		if (DMSettingsLoader.getBoolean(SettingKeys.PAGE_GESTURES)) {
			final GestureTouchListener gestureTouch = new GestureTouchListener(repositories.getReaderSettings());
			// The gesture listener replaces the ParentInterceptTouchListener set above.
			controller.setOnTouchListener(gestureTouch);
			playPauseButton.setOnTouchListener(gestureTouch);
			rewindButton.setOnTouchListener(gestureTouch);
			forwardButton.setOnTouchListener(gestureTouch);
			fullscreenButton.setOnTouchListener(gestureTouch);
		}
		// videoView must already exist.
		videoView.addView(controller);
		controllerCreated = true;
	}

	final void showInitialContainer() {
		if (initialContainer != null) {
			initialContainer.setVisibility(View.VISIBLE);
		}
	}

	final void hideInitialContainer() {
		// Unlike showInitialContainer, this requires the placeholder to exist.
		initialContainer.setVisibility(View.INVISIBLE);
	}
	// PlaybackListener
	@Override
	public final void onPaused() {
		if (controllerCreated) {
			hideTimer.stop();
			updatePlayPauseIcon();
		}
	}

	@Override
	public final void onPreparing() {
		// The rewind, play/pause, forward and progress controls stay disabled until the player
		// reports prepared.
		canSeek = false;
		if (controllerCreated) {
			rewindButton.setEnabled(false);
			playPauseButton.setEnabled(canSeek);
			forwardButton.setEnabled(canSeek);
			progressBar.setEnabled(canSeek);
		}
		repositories.getStore().notifyContentUpdated(this, player);
	}

	@Override
	public final void onPrepared() {
		canSeek = true;
		repositories.getMediaCache().setMediaDuration(player.getDuration());
		if (controllerCreated) {
			rewindButton.setEnabled(canSeek);
			playPauseButton.setEnabled(canSeek);
			forwardButton.setEnabled(canSeek);
			progressBar.setEnabled(canSeek);
		}
	}
}
