package com.telsator.reader.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telsator.bitmap.ExternalResourceManager;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gui.DMVideoView;
import com.telsator.util.WeakSet;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The controller of the MediaPlayer implementation.
 */
public final class PlaybackController implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback
{
    private static final String LOG_CAT = "Media";

    private MediaPlayer mediaPlayer;
    private ExternalResourceManager source;

    /**
     * The state callers asked for; surfaceCreated and onPrepared use it to finish a start that
     * could not run at request time.
     */
    private PlaybackState targetState = PlaybackState.RELEASED;
    /**
     * Tracks the MediaPlayer state machine; mediaPlayer is null exactly when this is RELEASED.
     */
    private PlaybackState mediaPlayerState = PlaybackState.RELEASED;
    private float volume = 1.0f;
    private String url;
    private String title;
    private String description;
    private WeakSet<PlaybackListener> listeners = new WeakSet<PlaybackListener>();
    private SurfaceView surfaceView;
    private boolean isVideo;
    private boolean isSurfaceReady;
    private Bundle savedState;
    private DMVideoView videoView;

    public PlaybackController(ExternalResourceManager source) {
        super();
        this.source = source;
    }

    /**
     * Releases the media player. If the media player is in use it will be stopped and reset first.
     */
    public final void release() {
        // A player in use is reset to IDLE first; resetPlayer may itself release a player that is
        // still PREPARING, hence the second check.
        if (mediaPlayerState != PlaybackState.IDLE && mediaPlayerState != PlaybackState.RELEASED) {
            resetPlayer();
        }
        if (mediaPlayerState != PlaybackState.RELEASED) {
            releasePlayer();
        }
    }

    /**
     * Saves the state of the controller in case the media player is active.
     *
     * @return The current state of the player.
     */
    public final Bundle saveState() {
        Bundle state = new Bundle();
        // Stored as an ordinal, so the PlaybackState constant order must stay stable between save
        // and restore.
        state.putInt("mediaPlayerState", mediaPlayerState.ordinal());
        state.putFloat("volume", volume);
        state.putBoolean("isVideo", isVideo);
        state.putString("url", url);
        state.putString("title", title);
        state.putString("description", description);
        // Holds -1 when no position is available, for example while PREPARING.
        state.putInt("position", getCurrentPosition());
        return state;
    }

    /**
     * Sets the volume of the media player.
     *
     * @param volume The volume; a value between 0.0f and 1.0f.
     */
    public final void setVolume(float volume) {
        if (this.volume != volume) {
            this.volume = volume;
            // No player exists when RELEASED; the stored volume is applied when setDataSource
            // creates the next one.
            if (mediaPlayerState != PlaybackState.RELEASED && mediaPlayerState != PlaybackState.ERROR) {
                this.mediaPlayer.setVolume(volume, volume);
            }
            for(PlaybackListener listener : listeners) {
                listener.onVolumeChanged(volume);
            }

        }
    }

    /**
     * Removes the given listener from the media controller.
     *
     * @param listener The listener to be removed.
     */
    public final void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the currently playing position in milliseconds.
     *
     * @param milliSeconds The new currently playing position in milliseconds.
     */
    public final void seekTo(int milliSeconds) {
        if (mediaPlayerState == PlaybackState.PREPARED || mediaPlayerState == PlaybackState.STARTED
                || mediaPlayerState == PlaybackState.PAUSED || mediaPlayerState == PlaybackState.COMPLETED) {
            this.mediaPlayer.seekTo(milliSeconds);
        }
    }

    /**
     * Restores the state of the controller.
     *
     * @param state The state of the controller.
     */
    public final void restoreState(Bundle state) {
        // Bundle.getInt returns 0 for a missing key, which maps to IDLE, so nothing is restored.
        PlaybackState saveState = PlaybackState.values()[state.getInt("mediaPlayerState")];

        if (saveState != PlaybackState.IDLE && saveState != PlaybackState.RELEASED && saveState != PlaybackState.ERROR) {
            if (state.getBoolean("isVideo")) {
                throw new UnsupportedOperationException("Cannot restore playback of a video without a surface.");
            } else {
                // setSource resets the controller, which clears savedState, so savedState must be
                // assigned after this call.
                setSource(state.getString("url"), state.getString("title"), state.getString("description"));
                setVolume(state.getFloat("volume", volume));
                this.savedState = state;
                // Is ERROR instead when the data source could not be opened; nothing is prepared
                // then.
                if (mediaPlayerState == PlaybackState.INITIALIZED) {
                    // onPrepared sees savedState and seeks to the saved position; onSeekComplete
                    // then restores the saved state.
                    this.prepareMediaPlayer();
                }
            }
        }
    }

    /**
     * Adds the given listener to the controller.
     *
     * @param listener The listener to be added.
     */
    public final void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    /**
     * Sets the source of the controller and prepares the controller to receive video surface.
     *
     * @param url The source path to be set.
     * @param videoViewWrapper The view to display the source on.
     */
    public final void setVideoSource(String url, DMVideoView videoViewWrapper) {
        // Must run before the fields are set, since reset clears url and detaches any previous
        // surface.
        resetPlayer();

        this.isVideo = true;
        this.url = url;
        this.videoView = videoViewWrapper;
        this.surfaceView = videoViewWrapper.getSurfaceView();
        // Surface callbacks decide when a video may be prepared and started.
        this.surfaceView.getHolder().addCallback(this);

        // Any target other than PREPARED lets onPrepared start playback.
        targetState = PlaybackState.INITIALIZED;
        setDataSource();
    }

    /**
     * Sets the source of the media controller and prepares it directly (or at a later time when the surface as required is ready).
     *
     * @param url The source path to be set.
     * @param title The title of the source.
     * @param description The description of the source.
     */
    public final void setSource(String url, String title, String description) {
        resetPlayer();

        this.url = url;
        this.title = title;
        this.description = description;

        targetState = PlaybackState.INITIALIZED;
        setDataSource();
    }

    /**
     * Prepares the media player asynchronously.
     */
    private void prepareMediaPlayer() {
        FlipViewer.logDebug(LOG_CAT, "prepareMediaPlayer()");

        // Set before prepareAsync so that stop() and pause() during preparation are recorded in
        // targetState instead.
        mediaPlayerState = PlaybackState.PREPARING;

        for(PlaybackListener listener : listeners) {
            listener.onPreparing();
        }

        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException ex) {
            // No listener is told of this failure, unlike an IOException in setDataSource.
            mediaPlayerState = PlaybackState.ERROR;
            ex.printStackTrace();
        }
    }

    /**
     * Sets the data source of the media player.
     */
    private void setDataSource() {
        FlipViewer.logDebug(LOG_CAT, "setDataSource()#url = "+url);

        // A player reset to IDLE is reused; only a released one is replaced, and a new one needs
        // every listener and the volume applied.
        if (mediaPlayerState == PlaybackState.RELEASED) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayerState = PlaybackState.IDLE;
        }

        try {
            if (url.startsWith("http://")) {
                mediaPlayer.setDataSource(url);
            } else if(url.startsWith("file:///android_asset/")) {
                AssetFileDescriptor assetFd = source.openAssetFd(url);
                try {
                    // Assets live inside the package file, so offset and length select the asset's
                    // bytes.
                    mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
                } finally {
                    // MediaPlayer permits closing the descriptor as soon as setDataSource returns.
                    assetFd.close();
                }
            } else {
                // The stream owns the descriptor, so it is closed here as the asset's is.
                FileInputStream fileStream = new FileInputStream(url);
                try {
                    mediaPlayer.setDataSource(fileStream.getFD());
                } finally {
                    fileStream.close();
                }
            }

            mediaPlayerState = PlaybackState.INITIALIZED;
        } catch (IOException ex) {
            mediaPlayerState = PlaybackState.ERROR;
            ex.printStackTrace();
            for(PlaybackListener listener : listeners) {
                // -1 for both codes marks an open failure rather than a MediaPlayer error.
                listener.onError(-1, -1);
            }
        }
    }

    /**
     * Reset the player to the IDLE state: stopped and no longer prepared.
     */
    private void resetPlayer() {
        // Stopping first moves STARTED or PAUSED into STOPPED, so the reset branch below handles
        // them too.
        if (mediaPlayerState == PlaybackState.STARTED || mediaPlayerState == PlaybackState.PAUSED) {
            stop();
        }

        if (mediaPlayerState == PlaybackState.STOPPED || mediaPlayerState == PlaybackState.INITIALIZED
                || mediaPlayerState == PlaybackState.PREPARED || mediaPlayerState == PlaybackState.COMPLETED
                || mediaPlayerState == PlaybackState.ERROR) {
            mediaPlayer.reset();
            mediaPlayerState = PlaybackState.IDLE;
            for(PlaybackListener listener : listeners) {
                // Runs before url is cleared below, so listeners receive the old source.
                listener.onReset(url);
            }
        } else if(mediaPlayerState == PlaybackState.PREPARING) {
            releasePlayer();
            for(PlaybackListener listener : listeners) {
                listener.onReset(url);
            }
        }

        if (isVideo == true) {
            // Detached so events from the old surface cannot start the next source.
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
            videoView = null;
            isVideo = false;
        }

        this.savedState = null;
        this.url = null;
        this.title = null;
        this.description = null;
        this.isSurfaceReady = false;
    }

    /**
     * Release the player to the RELEASED state: stopped, no longer prepared and no longer referenced.
     */
    private void releasePlayer() {
        // Listeners are detached before release so that no further callbacks reach this
        // controller. Requires a non-null player.
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnPreparedListener(null);

        mediaPlayer.release();
        mediaPlayer = null;
        mediaPlayerState = PlaybackState.RELEASED;
    }

    /**
     * @return The url of the current source.
     */
    public final String getUrl() {
        return this.url;
    }

    /**
     * @return True when the player is ready to start.
     */
    public final boolean isReady() {
        // STOPPED counts as ready although start() prepares again from it.
        return (mediaPlayerState == PlaybackState.PREPARED || mediaPlayerState == PlaybackState.STARTED
                    || mediaPlayerState == PlaybackState.PAUSED || mediaPlayerState == PlaybackState.STOPPED
                    || mediaPlayerState == PlaybackState.COMPLETED);
    }

    /**
     * @return True when the media player is playing.
     */
    public final boolean isPlaying() {
        return mediaPlayerState == PlaybackState.STARTED;
    }

    /**
     * @return True when the media player can start from its current state.
     */
    public final boolean canStart() {
        return (mediaPlayerState == PlaybackState.PAUSED || mediaPlayerState == PlaybackState.PREPARED);
    }

    /**
     * @return True when the media player has completed.
     */
    public final boolean isCompleted() {
        return mediaPlayerState == PlaybackState.COMPLETED;
    }

    /**
     * @return True when the active source is a video source.
     */
    public final boolean isVideo() {
        return isVideo;
    }

    /**
     * @return The volume of the player.
     */
    public final float getVolume() {
        return this.volume;
    }

    /**
     * Starts or resumes playback. If playback had previously been paused, playback will continue from where it was paused.
     * If playback had been stopped, or never started before, playback will start at the beginning.
     */
    public final void start() {
        FlipViewer.logDebug(LOG_CAT, "start()#mediaPlayerState = "+mediaPlayerState.toString());

        // Recorded first so a start blocked on preparation or on the surface completes later in
        // onPrepared or surfaceCreated.
        targetState = PlaybackState.STARTED;

        if(mediaPlayerState == PlaybackState.INITIALIZED || mediaPlayerState == PlaybackState.STOPPED ) {
            if (isSurfaceReady == true) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            // A video without a surface is not prepared yet; surfaceCreated calls start() again.
            if(isVideo == false || isSurfaceReady == true) {
                this.prepareMediaPlayer();
            }
        }

        // After prepareAsync the state is PREPARING, so this block does not run; onPrepared starts
        // playback instead.
        if(mediaPlayerState == PlaybackState.PREPARED || mediaPlayerState == PlaybackState.PAUSED || mediaPlayerState == PlaybackState.COMPLETED) {
            mediaPlayerState = PlaybackState.STARTED;
            mediaPlayer.start();
            for(PlaybackListener listener : listeners) {
                listener.onStarted();
            }
        }
    }

    /**
     * Stops playback after playback has been started or paused.
     */
    public final void stop() {
        FlipViewer.logDebug(LOG_CAT, "stop()");
        if (mediaPlayerState == PlaybackState.PREPARED || mediaPlayerState == PlaybackState.STARTED
                || mediaPlayerState == PlaybackState.PAUSED || mediaPlayerState == PlaybackState.COMPLETED) {
            mediaPlayerState = PlaybackState.STOPPED;
            mediaPlayer.stop();
            for(PlaybackListener listener : listeners) {
                listener.onStopped(url);
            }
        } else {
            // Preparation cannot be stopped; setting the target to PREPARED keeps onPrepared from
            // starting playback.
            if (mediaPlayerState == PlaybackState.PREPARING) {
                targetState = PlaybackState.PREPARED;
            }
        }
    }

    /**
     * Pauses playback. Call start() to resume.
     */
    public final void pause() {
        FlipViewer.logDebug(LOG_CAT, "pause()#mediaPlayerState = "+mediaPlayerState);
        if (mediaPlayerState == PlaybackState.STARTED) {
            mediaPlayerState = PlaybackState.PAUSED;
            mediaPlayer.pause();
            for(PlaybackListener listener : listeners) {
                listener.onPaused();
            }
        } else {
            if (mediaPlayerState == PlaybackState.PREPARING) {
                // Same as stop(): playback stays prepared instead of starting when preparation
                // finishes.
                targetState = PlaybackState.PREPARED;
            }
        }
    }

    /**
     * Gets the current playback position.
     *
     * @return The current position in milliseconds.
     */
    public final int getCurrentPosition() {
        // Returns -1 for PREPARING, ERROR and RELEASED, where no position is available.
        if ((mediaPlayerState == PlaybackState.IDLE || mediaPlayerState == PlaybackState.INITIALIZED
                || mediaPlayerState == PlaybackState.PREPARED || mediaPlayerState == PlaybackState.STARTED
                || mediaPlayerState == PlaybackState.PAUSED || mediaPlayerState == PlaybackState.STOPPED
                || mediaPlayerState == PlaybackState.COMPLETED)) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return -1;
        }
    }

    /**
     * Gets the duration of the file.
     *
     * @return The duration in milliseconds.
     */
    public final int getDuration() {
        // Duration is known only once prepared; otherwise returns -1.
        if ((mediaPlayerState == PlaybackState.PREPARED || mediaPlayerState == PlaybackState.STARTED
                || mediaPlayerState == PlaybackState.PAUSED || mediaPlayerState == PlaybackState.STOPPED
                || mediaPlayerState == PlaybackState.COMPLETED)) {
            return mediaPlayer.getDuration();
        } else {
            return -1;
        }
    }

    /**
     * @return The title of the active source.
     */
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        FlipViewer.logDebug(LOG_CAT, "onBufferingUpdate()#percent = "+percent);
        for(PlaybackListener listener : listeners) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        FlipViewer.logDebug(LOG_CAT, "onCompletion()");
        mediaPlayerState = PlaybackState.COMPLETED;
        int position = mp.getCurrentPosition();
        for(PlaybackListener listener : listeners) {
            listener.onCompletion(position);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        FlipViewer.logDebug(LOG_CAT, "onError()");
        mediaPlayerState = PlaybackState.ERROR;

        String error = "unknown";
        // Only used for the log; unmatched codes are logged as "unknown".
        switch(what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: error = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK"; break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: error = "MEDIA_ERROR_SERVER_DIED"; break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: error = "MEDIA_ERROR_UNKNOWN"; break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: error = "MEDIA_INFO_BAD_INTERLEAVING"; break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: error = "MEDIA_INFO_METADATA_UPDATE"; break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: error = "MEDIA_INFO_NOT_SEEKABLE"; break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: error = "MEDIA_INFO_VIDEO_TRACK_LAGGING"; break;
        }

        FlipViewer.logDebug(LOG_CAT, "what: "+error);

        for(PlaybackListener listener : listeners) {
            listener.onError(what, extra);
        }

        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        FlipViewer.logDebug(LOG_CAT, "onInfo()#what = "+what+"; extra = "+extra);
        // False means the info event is not handled here.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        FlipViewer.logDebug(LOG_CAT, "onPrepared()");
        mediaPlayerState = PlaybackState.PREPARED;

        for(PlaybackListener listener : listeners) {
            listener.onPrepared();
        }

        // When restoring, the start decision is deferred to onSeekComplete, after the saved
        // position has been reached.
        if(this.savedState != null) {
            this.mediaPlayer.seekTo(this.savedState.getInt("position"));
        } else if (targetState != PlaybackState.PREPARED && (isVideo == false || isSurfaceReady == true)) {
            this.start();
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        FlipViewer.logDebug(LOG_CAT, "onSeekComplete()");
        // Only the seek issued by onPrepared during a restore takes this path; clearing savedState
        // leaves later seeks unaffected.
        if(this.savedState != null) {
            PlaybackState saveState = PlaybackState.values()[this.savedState.getInt("mediaPlayerState")];
            targetState = saveState;
            this.savedState = null;
            // A saved STARTED or COMPLETED state resumes playback. For example, STARTED at 42000
            // ms is prepared, seeks to 42000 and then starts; PAUSED stays paused there.
            if(saveState != PlaybackState.PREPARED && saveState != PlaybackState.PAUSED
                    && saveState != PlaybackState.INITIALIZED && saveState != PlaybackState.STOPPED) {
                this.start();
            }
        }
        for(PlaybackListener listener : listeners) {
            listener.onSeekComplete();
        }
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        FlipViewer.logDebug(LOG_CAT, "onVideoSizeChanged("+width+", "+height+")");
        // Null for audio sources and after a reset.
        if (videoView != null) {
            videoView.setVideoSize(width, height);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        FlipViewer.logDebug(LOG_CAT, "surfaceChanged()");
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        FlipViewer.logDebug(LOG_CAT, "surfaceCreated()");
        isSurfaceReady = true;

        // Completes a start() that was waiting for the surface; start() attaches the display now
        // that the surface is ready.
        if (targetState == PlaybackState.STARTED) {
            start();
        }

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        FlipViewer.logDebug(LOG_CAT, "surfaceDestroyed()");
        this.isSurfaceReady = false;
        // Without a surface video cannot render; during preparation this only sets the target to
        // PREPARED.
        this.stop();
    }
}
