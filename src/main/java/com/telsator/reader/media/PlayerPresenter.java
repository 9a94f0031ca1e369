/*
 * Connects a PlaybackController to a DialogController. The constructor registers the presenter
 * with both sides and pushes the player's current state to the view. After that, player callbacks
 * update the view, and the public methods forward view actions to the player. A ProgressTicker
 * runs while playback is active and is stopped on pause, stop, completion or close. close() undoes
 * both registrations.
 */
package com.telsator.reader.media;

import android.os.Handler;

import com.telsator.reader.gui.callbacks.DialogController;

public final class PlayerPresenter implements PlaybackListener {
    PlaybackController player;
    DialogController view;
    private float savedVolume;
    private ProgressTicker ticker;
    Handler handler;

    public PlayerPresenter(PlaybackController player, DialogController view) {
        this.player = player;
        this.view = view;

        player.addListener(this);
        view.setPlayer(this);

        // new Handler() binds to the constructing thread's Looper, so the presenter must be built
        // on a thread that has one. It is assigned before the ticker starts because every tick
        // posts through it.
        handler = new Handler();
        ticker = new ProgressTicker(this);

        // When the player is ready, mode starts at 0 and the ticker's immediate first run replaces
        // it with the current position. Otherwise -1 for page index and mode means no duration or
        // position is known yet.
        if (player.isReady()) {
            view.setOffset(0);
            view.setEnabled(player.isPlaying());
            view.setVisible(player.getVolume() == 0f);
            view.setPageIndex(player.getDuration());
            view.setMode(0);
            ticker.start();
        } else {
            view.setPageIndex(-1);
            view.setMode(-1);
        }

        view.setTitle(player.getTitle());
        view.setScale(player.getVolume());
    }

    public final void close() {
        ticker.stop();
        player.removeListener(this);
        view.setPlayer(null);
    }

    public final void seek(int position) {
        player.seekTo(position);
    }

    public final void mute() {
        // Calling mute() twice in a row saves 0, so a later unmute() restores 0. Before any mute,
        // savedVolume is also 0.
        savedVolume = player.getVolume();
        player.setVolume(0);
    }

    public final void unmute() {

        player.setVolume(savedVolume);
    }

    public final void pause() {
        player.start();
    }

    public final void play() {

        player.pause();
    }

    @Override
    public final void onBufferingUpdate(int percent) {
        view.setOffset(percent);
    }

    @Override
    public final void onCompletion(int position) {
        view.setMode(player.getDuration());
        ticker.stop();
        view.setEnabled(false);
    }

    @Override
    public final void onError(int what, int extra) {
    }

    @Override
    public final void onReset(String path) {
    }

    @Override
    public final void onPaused() {
        ticker.stop();
        view.setEnabled(false);
    }

    @Override
    public final void onPrepared() {
        view.setPageIndex(player.getDuration());
        view.setMode(0);
    }

    @Override
    public final void onPreparing() {
        view.setPageIndex(-1);
        view.setMode(-1);
        view.setTitle(player.getTitle());
        view.setScale(player.getVolume());
    }

    @Override
    public final void onSeekComplete() {
    }

    @Override
    public final void onStarted() {
        view.setEnabled(true);
        view.setVisible(false);
        view.setPageIndex(player.getDuration());
        view.setMode(player.getCurrentPosition());
        ticker.start();
    }

    @Override
    public final void onStopped(String path) {
        ticker.stop();
        view.setEnabled(false);
    }

    public final void dismiss() {
        view.dismiss();
    }

    @Override
    public final void onVolumeChanged(float volume) {
        view.setScale(volume);
        view.setVisible(volume == 0f);
    }

    public final void setVolume(float volume) {
        player.setVolume(volume);
    }
}
