/*
 * Plays an audio URL for a WebView page and reports each player event back to its JavaScript
 * through ReadiumSDK.reader callbacks. loadFromUrl registers this object as its own listener and
 * starts asynchronous preparation. onPrepared, onSeekComplete and onCompletion then post to the
 * activity's UI thread, where evaluateJavascript has to run, and skip the script call when the
 * activity has no WebView. The startTime and playId from the latest load are echoed back so the
 * script can match replies to its requests.
 */
package app.reader2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.WebView;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.epub3.EPub3ReaderActivity;

import java.io.IOException;

public class JavaScriptAudioPlayer extends MediaPlayer implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * currentTime is the last seek target in seconds, reported as newCurrentTime after a seek;
     * playback does not update it.
     */
    double currentTime;
    EPub3ReaderActivity activity;
    String url;
    double startTime;
    int playId;

    public JavaScriptAudioPlayer(EPub3ReaderActivity host) {
        activity = host;
        this.url = null;
        this.startTime = 0;
        this.playId = 0;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Expects a player in the idle state, since setDataSource throws IllegalStateException
     * otherwise and only IOException is caught here; a failed load is only logged.
     */
    public void loadFromUrl(String url, double startTime, int playId) {
        this.url = url;
        this.startTime = startTime;
        this.playId = playId;

        try {
            setOnPreparedListener(this);
            setOnCompletionListener(this);
            setOnSeekCompleteListener(this);
            setOnErrorListener(this);

            setAudioStreamType(AudioManager.STREAM_MUSIC);
            setDataSource(this.url);
            prepareAsync();
        } catch (IOException e) {
            Log.e("JavaScriptAudioPlayer", "loadFromUrl: " + e.toString());
        }
    }

    public void seekToTime(double time, int playId) {
        if (playId != this.playId) {
            Log.w("JavaScriptAudioPlayer", "playId Mismatch! mPlayId = " + this.playId + ", playId = " + playId);
        }

        // Converts seconds to milliseconds with rounding: 2.5 gives 2500 and 1.0004 gives 1000. A
        // playId mismatch above is only logged, and the seek still happens.
        long millisecs = Math.round(1000 * time);
        Log.d("JavaScriptAudioPlayer", "seekTo: mNewCurrentTime = " + this.currentTime + ", seekToMs = " + millisecs);
        this.currentTime = time;
        super.seekTo((int) millisecs);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("JavaScriptAudioPlayer", "onPrepared");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView view = activity.getWebView();
                if (view != null) {
                    view.evaluateJavascript("ReadiumSDK.reader.onAudioPlayerPrepared({ seekBegin: " + startTime + ", playId: " + playId + " })", null);
                }
            }
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("JavaScriptAudioPlayer", "onSeekComplete: position = " + mp.getCurrentPosition());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = mp.getCurrentPosition();
                WebView view = activity.getWebView();
                Log.d("JavaScriptAudioPlayer", "onSeekComplete: position = " + position);
                if (view != null) {
                    // Reports the actual position converted back to seconds, so 2500 ms gives 2.5,
                    // alongside the requested time.
                    view.evaluateJavascript("ReadiumSDK.reader.onAudioPlayerSeeked({ currentTime: " + position / 1000.0 + ", newCurrentTime: " + currentTime + ", playId: " + playId + " })", null);
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("JavaScriptAudioPlayer", "onCompletion");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView view = activity.getWebView();
                if (view != null) {
                    view.evaluateJavascript("ReadiumSDK.reader.onAudioPlayerEnded()", null);
                }
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("JavaScriptAudioPlayer", "onError: what = " + what + ", extra = " + extra);
        // Returning true marks the error as handled, so MediaPlayer doesn't go on to call
        // onCompletion and the script gets no ended event.
        return true;
    }

    @Override
    public void release() {
        if (isPlaying()) {
            stop();
        }
        super.release();
    }
}
