/*
 * Lets the framework MediaController drive any PlayerControl: setMediaPlayer wraps the player in
 * an anonymous MediaPlayerControl that forwards each call the controller makes, so the
 * controller's buttons and seek bar act on the player. PlayerControl also declares stopPlayback,
 * which the framework interface lacks, so the wrapper never calls it.
 */
package com.bn.nook.video;

import android.content.Context;
import android.widget.MediaController;

/**
 * The framework's play/pause/seek bar, driven by a {@link PlayerControl} such as {@link VideoView}.
 */
public class BNMediaController extends MediaController {

    /** What the controller asks of the player it drives. */
    public interface PlayerControl {
        void start();

        void pause();

        void stopPlayback();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int msec);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();
    }

    public BNMediaController(Context context) {
        super(context);
    }

    /**
     * Each call builds a new wrapper around the given player and hands it to the framework
     * controller in place of the one set before.
     */
    public void setMediaPlayer(final PlayerControl player) {
        super.setMediaPlayer(new MediaPlayerControl() {
            @Override public void start() { player.start(); }
            @Override public void pause() { player.pause(); }
            @Override public int getDuration() { return player.getDuration(); }
            @Override public int getCurrentPosition() { return player.getCurrentPosition(); }
            @Override public void seekTo(int msec) { player.seekTo(msec); }
            @Override public boolean isPlaying() { return player.isPlaying(); }
            @Override public int getBufferPercentage() { return player.getBufferPercentage(); }
            @Override public boolean canPause() { return player.canPause(); }
            @Override public boolean canSeekBackward() { return player.canSeekBackward(); }
            @Override public boolean canSeekForward() { return player.canSeekForward(); }
            // The framework interface asks for an audio session id, which PlayerControl does not
            // offer, so 0 is returned in its place.
            @Override public int getAudioSessionId() { return 0; }
        });
    }
}
