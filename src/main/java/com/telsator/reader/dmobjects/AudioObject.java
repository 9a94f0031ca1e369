/*
 * Shows a tappable play/stop icon for an audio clip on a page and drives a shared playback
 * controller taken from repositories, reacting to its callbacks as a PlaybackListener. When the
 * object is not locked, createView inflates the icon with an AudioClickListener. It then
 * reattaches to the shared player if that player already holds this clip's URL, or starts playback
 * for autoplay clips. Playback callbacks refresh the icon and report open, play, end and close
 * events to the media cache. stopPlayer releases the controller, while detachPlayer only
 * unregisters from it. Page unload and recycle remove the icon and either stop the player or leave
 * it playing, depending on the KEEP_AUDIO_PLAYING setting.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.telsator.digimagsolution.R;
import com.telsator.bookmarks.BookmarkCursor;
import com.telsator.net.CustomObjectsReader;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.reader.media.PlaybackController;
import com.telsator.reader.media.PlaybackListener;
import com.telsator.repositories.RepositoryScope;

public final class AudioObject extends DMObject implements PlaybackListener {

	private String audioUrl;
	/**
	 * Passed with audioUrl to setSource when onGestureEnd first attaches to the shared player.
	 */
	private String altUrl;
	private String proxyUrl;
	/**
	 * Set through setLocked2; createView starts playback when this is true, no saved state is
	 * given and the shared player holds another clip.
	 */
	private boolean autoPlay;
	/**
	 * When true, no icon is created, and completion and stop callbacks change nothing.
	 */
	private boolean locked;
	/**
	 * Non-null from getReaderView until detachPlayer; while set, this object is registered as one
	 * of the controller's listeners.
	 */
	PlaybackController audioPlayer;
	private ImageView playIcon;
	private ViewGroup iconView;
	/**
	 * True between onPageDisappearing and onPageDisappearingStopped, and cleared on unload or
	 * recycle; while true, updateIcon leaves the icon alone.
	 */
	private boolean pageHidden;

	@Override
    public void onPageInView() {
    }

	@Override
    public void onPageOutOfView() {
    }

    @Override
    public Bundle saveState () {
        // Always an empty, non-null bundle; no playback position is saved.
        return new Bundle();
    }

	public String getAudioUrl() {
		return audioUrl;
	}

	@Override
	public void onPageDisappearing(FrameLayout pageLayout) {
		pageHidden = true;
	}

	@Override
	public void onPageDisappearingStopped(FrameLayout pageLayout) {
		pageHidden = false;
		// Repaints the icon now that updates are allowed again, because callbacks during the
		// hidden phase were skipped.
		updateIcon( false );
	}

	@Override
	public void onBufferingUpdate(int percent) {
		// Ignore
	}

	@Override
	public void onCompletion(int completeSecond) {
		if ( locked ) {
			// Playback of a locked audio object is not tracked
			return;
		}
		// The completion second is stored as the play position before the end event is sent.
		// Afterwards the controller is released and dropped, so a later onGestureEnd fetches the
		// player again and sets its source anew.
		repositories.getMediaCache().setPlayPosition( completeSecond );
        repositories.getMediaCache().sendMediaEnd( audioUrl );
		updateIcon( false );
		stopPlayer();
		repositories.getDataStore().notifyMediaReleased();
	}

	@Override
	public void onError(int what, int extra) {
		// A media error occurred, display message
		Toast.makeText( repositories.getActivity(), R.string.error_media_cannot_be_played, Toast.LENGTH_LONG ).show();
		// true forces the disabled icon, whatever the network state.
		updateIcon( true );
		stopPlayer();
		repositories.getDataStore().notifyMediaReleased();
	}

    @Override
    public void onStarted() {
        // Update play icon
        updateIcon( false );

        // Get playback position
        int playbackPosition = audioPlayer.getCurrentPosition() / 1000; // convert from millisecs to secs

        // Record audio URL and playback position
        repositories.getMediaCache().sendMediaPlay( audioUrl, playbackPosition );
    }

	@Override
	public void onPaused() {
		// Update play icon
		updateIcon( false );
	}

	@Override
	public void onStopped(String mediaSource) {
		// Several clips share one player, so a stop event for another source is ignored here.
		if ( !locked && audioUrl.equals(mediaSource)) {
            repositories.getMediaCache().sendMediaClose(mediaSource);
			// Update play icon
			updateIcon( false );
			stopPlayer();
			repositories.getDataStore().notifyMediaReleased();
		}
	}

	/**
	 * Chooses the icon. It is disabled when networkFailure is set, or when the clip is not a local
	 * path and no network is available; otherwise it shows stop while the player is playing and
	 * play in every other case. Nothing changes while the page is hidden or no icon exists.
	 */
	private void updateIcon( boolean networkFailure ) {
		if ( !pageHidden && playIcon != null ) {
			if (networkFailure || (!BookmarkCursor.isLocalPath( audioUrl ) &&
					!CustomObjectsReader.isNetworkAvailable( repositories.getActivity() ))) {
				playIcon.setImageResource( R.drawable.audioplaydisabledicon);
				playIcon.setEnabled(false);
			} else {
				if ( audioPlayer != null && audioPlayer.isPlaying() ) {
                    playIcon.setImageResource( R.drawable.audiostopenabledicon );
				} else {
					playIcon.setImageResource( R.drawable.audioplayenabledicon );
				}
			}
		}
	}

	@Override
	public void onPreparing() {
		// Hands this object and its player to the data store as the current media.
		repositories.getDataStore().notifyMediaUpdated( this, audioPlayer );
	}

	@Override
	public void onPrepared() {
        // Report the duration of the audio
        repositories.getMediaCache().setMediaDuration(audioPlayer.getDuration());
    }

	@Override
	public void onSeekComplete() {
		// Ignored
	}

	@Override
	public void onVolumeChanged( float volume ) {
		// Ignored
	}

	@Override
	public void onPageUnload(FrameLayout pageLayout) {
		pageHidden = false;
		// Removes the icon, then stops or detaches the player.
		getPageContainer();
	}

	@Override
	public void onPageLoad(FrameLayout pageLayout) {
		FlipViewer.logDebug( "Audio", "onPageLoad(): @" + getLeft() + "," + getTop() + " [" + getWidth() + "x" + getHeight() + "]" );
    }

	@Override
	public void onPageRecycled(FrameLayout pageLayout) {
		pageHidden = false;
		getPageContainer();
	}

	@Override
	public void createView(FrameLayout pageLayout, Bundle savedState) {
		FlipViewer.logDebug( "Audio", "onPageSelected(): @" + getLeft() + "," + getTop() + " [" + getWidth() + "x" + getHeight() + "]" );
		if ( !locked) {
            // Draw icon on top of container
    		ViewGroup iconContainer = (ViewGroup) View.inflate(pageLayout.getContext(), R.layout.audio, null);
    		this.playIcon = (ImageView) iconContainer.findViewById(R.id.audioPlayIcon);
    		updateIcon( false );

    		// Places the icon container at the object's left and top offsets with its width and
    		// height, anchored to the top-left of the page layout.
    		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
            layoutParams.setMargins(getLeft(), getTop(), 0, 0);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            iconContainer.setLayoutParams(layoutParams);
            iconContainer.setOnClickListener( new AudioClickListener( this ) );

            repositories.getSettingsHub();
            // With the swipe setting on, touches on the icon also go to a GestureTouchListener
            // built from the reader settings, alongside the click listener.
            boolean swipeActive = DMSettingsLoader.getBoolean(SettingKeys.SWIPE_ENABLED);
            if (swipeActive) {
                GestureTouchListener gestureTouchListener = new GestureTouchListener(repositories.getReaderSettings());
                iconContainer.setOnTouchListener( gestureTouchListener );
            }

            pageLayout.addView( iconContainer );
            this.iconView = iconContainer;
		}
		PlaybackController currentPlayer = repositories.obtainReader( false );
		// A shared player already loaded with this URL is reused without restarting. Autoplay runs
		// only when there is no saved state.
		if ( currentPlayer != null && audioUrl.equals(currentPlayer.getUrl()) ) {
			// This audio is already loaded in the shared player
			getReaderView();
		} else if ( savedState == null && autoPlay ) {
			onGestureEnd();
		}
        // The open event is sent on every createView, including for locked objects and reattached
        // players.
        repositories.getMediaCache().sendMediaOpen( audioUrl );
	}

	@Override
	public void onReset(String mediaSource) {
	}

	/**
	 * Clears and removes the icon, then handles the player. An unlocked object stops it unless
	 * KEEP_AUDIO_PLAYING is set, and returns still registered, so an onStopped for this URL can
	 * still release it. In every other case it only unregisters and leaves playback running.
	 */
	private void getPageContainer() {
		if ( playIcon != null ) {
			playIcon.setImageDrawable( null );
			playIcon = null;
		}
		if ( iconView != null ) {
			ViewGroup parent = (ViewGroup) iconView.getParent();
			if ( parent != null ) {
				parent.removeView( iconView );
			}
			iconView = null;
		}
		if ( audioPlayer != null ) {
			if ( !locked ) {
				repositories.getSettingsHub();
				if ( !DMSettingsLoader.getBoolean(SettingKeys.KEEP_AUDIO_PLAYING) ) {
					audioPlayer.stop();
					return;
				}
			}
			detachPlayer();
		}
	}

	private void getReaderView() {
		// Registers with the shared player. The icon is refreshed here only when that player is
		// already playing this clip's URL.
		audioPlayer = repositories.getReader();
		audioPlayer.addListener( this );
		if ( audioPlayer.isPlaying() && audioUrl.equals(audioPlayer.getUrl()) ) {
			updateIcon( false );
		}
	}

	private void detachPlayer() {
		if ( audioPlayer != null ) {
			audioPlayer.removeListener( this );
			audioPlayer = null;
		}
	}

	private void stopPlayer() {
		if ( audioPlayer != null ) {
			// Releases the controller before dropping the reference, so the release goes to the
			// instance this object held.
			audioPlayer.release();
			detachPlayer();
		}
	}

	/**
	 * Starts playback. On first use it attaches to the shared player and sets audioUrl, altUrl and
	 * proxyUrl as the source; when already attached, start runs on the current source without
	 * setting it again.
	 */
	final void onGestureEnd() {
		FlipViewer.logDebug( "Audio", "playAudio()" );
		if ( audioPlayer == null ) {
			// Get shared audio player
			getReaderView();
			// Initialize shared audio player
            audioPlayer.setSource(audioUrl, altUrl, proxyUrl);
        }
		audioPlayer.start();
	}

	/**
	 * audioUrl stays null until setAudioUrl, which must run before createView or any callback,
	 * since those call equals on it.
	 */
	public AudioObject(String id, int left, int top, int width, int height, RepositoryScope repositories) {
		super( id, left, top, width, height, repositories);
		this.autoPlay = false;
		this.altUrl = null;
		this.proxyUrl = null;
		this.locked = false;
	}

	public void setAltUrl(String altUrl) {
		this.altUrl = altUrl;
	}

	public final void setAudioUrl(String url) {
		this.audioUrl = url;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked2(boolean autoPlay) {
		// Sets the autoPlay flag that createView reads.
		this.autoPlay = autoPlay;
	}

	public void setProxyUrl(String proxyUrl) {
		this.proxyUrl = proxyUrl;
	}

}
