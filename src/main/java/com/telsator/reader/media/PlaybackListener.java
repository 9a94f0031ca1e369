package com.telsator.reader.media;

/**
 * Listens for events related to playback of media.
 *
 */
public interface PlaybackListener {

    /**
     * Called when the player is playing.
     */
    public void onStarted();

    /**
     * Called when the player is prepared.
     */
    public void onPrepared();

    /**
     * Called when the player is preparing.
     */
    public void onPreparing();

    /**
     * Called when the player is paused.
     */
    public void onPaused();

    /**
     * Called when the player is stopped.
     */
    public void onStopped(String url);

    /**
     * Called when the player playback is completed.
     */
    public void onCompletion(int position);

    /**
     * Called when an error occurs.
     */
    public void onError(int what, int extra);

    /**
     * Called when the volume is changed.
     */
    public void onVolumeChanged(float volume);

    /**
     * Called when the buffer is updating.
     */
    public void onBufferingUpdate(int percent);

    /**
     * Called when a seeking has finished.
     */
    public void onSeekComplete();

    /**
     * Called when the player was reset.
     */
    public void onReset(String url);

}
