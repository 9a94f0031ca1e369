package audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The one player of short audio files (a book's narration, a recorded reading). play replaces
 * whatever was playing; errors go to the error listener, and the end of a file to the playback
 * listener when play was asked to report it.
 */
public final class AudioPlayer {
    public interface PlaybackListener {
        void onPlaybackComplete();
    }

    public interface ErrorListener {
        void onPlaybackFailed(String error);
    }

    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private PlaybackListener playbackListener;
    private ErrorListener errorListener;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** Plays the file at uri from its start; reportCompletion tells the playback listener when it ends. */
    public synchronized void play(Uri uri, Boolean reportCompletion, Context context) throws IOException {
        release();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnCompletionListener(mp -> {
            PlaybackListener listener = playbackListener;
            if (Boolean.TRUE.equals(reportCompletion) && listener != null) {
                listener.onPlaybackComplete();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            ErrorListener listener = errorListener;
            if (listener != null) {
                listener.onPlaybackFailed("MediaPlayer error " + what + "/" + extra);
            }
            return true;
        });
        player.setDataSource(context, uri);
        player.prepare();
        player.start();
    }

    public synchronized void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
