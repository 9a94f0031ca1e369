/*
 * Adapts ExoPlayer to a MediaPlayer-like API: setters store listeners and the data source, and
 * player events are turned back into MediaPlayer listener calls. The expected order is
 * setDataSource, then prepareAsync, which builds a progressive source from the stored Uri and
 * marks a prepare as pending. The first ready state after that posts onPrepared to the main
 * looper. The end state calls onCompletion directly, every playback error arrives as
 * MEDIA_ERROR_UNKNOWN, and reported video sizes are cached for the size getters. Start and pause
 * only toggle playWhenReady.
 */
package mediaplayer

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import com.bn.nook.cloud.iface.Log
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.video.VideoSize

/**
 * MediaPlayer-style wrapper over ExoPlayer; listener callbacks receive null where MediaPlayer passes
 * itself.
 */
class ExoMediaPlayer(context: Context) {
    companion object {
        @JvmStatic
        fun create(context: Context, uri: Uri): ExoMediaPlayer {
            // Prepares at once; the posted onPrepared task reads preparedListener when it runs,
            // not when it is posted.
            val result = ExoMediaPlayer(context)
            result.setDataSource(context, uri)
            result.prepareAsync()
            return result
        }
    }

    private var dataSource: Uri? = null
    private var bufferingListener: MediaPlayer.OnBufferingUpdateListener? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var videoSizeListener: MediaPlayer.OnVideoSizeChangedListener? = null
    private var errorListener: MediaPlayer.OnErrorListener? = null
    private var seekCompleteListener: MediaPlayer.OnSeekCompleteListener? = null

    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Main-looper handler, used only to post onPrepared.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set by prepareAsync and cleared on the first ready state, so later ready states, such as
     * after buffering, do not repeat onPrepared.
     */
    private var preparePending: Boolean = false

    private val player: ExoPlayer
    private val sourceFactory: ProgressiveMediaSource.Factory
    private val playerListener: Player.Listener = object: Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // State 3 reports a pending prepare and state 4 is forwarded; other states are ignored.
            when (playbackState) {
                // media loaded and ready to play
                3 -> if (preparePending) {
                    preparePending = false
                    // Posted rather than called, so onPrepared runs on the main thread after the
                    // current player callback returns.
                    handler.post { preparedListener?.onPrepared(null) }
                }
                // playback reached the end
                4 -> completionListener?.onCompletion(null)
                else -> {}
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Every PlaybackException gives the same code with extra 0, and the Boolean that
            // onError returns is not read.
            errorListener?.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }
    private val videoListener: Player.Listener = object: Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            val width = videoSize.width
            val height = videoSize.height
            // Cached as the fallback for getVideoWidth and getVideoHeight when getVideoFormat() returns null.
            videoWidth = width
            videoHeight = height
            videoSizeListener?.onVideoSizeChanged(null, width, height)
        }
    }

    /**
     * Both listeners are attached here, so events from every later prepare reach them.
     */
    init {
        player = ExoPlayer.Builder(context)
            .build()
        // Media sources built in prepareAsync read their Uri through FileDataSource.
        sourceFactory = ProgressiveMediaSource.Factory(FileDataSource.Factory())

        player.addListener(playerListener)
        player.addListener(videoListener)
    }

    fun setOnSeekCompleteListener(listener: MediaPlayer.OnSeekCompleteListener) {
        seekCompleteListener = listener
    }

    fun setOnVideoSizeChangedListener(listener: MediaPlayer.OnVideoSizeChangedListener) {
        videoSizeListener = listener
    }

    fun setScreenOnWhilePlaying(screenOn: Boolean) {
        Log.d("ExoMediaPlayer", "setScreenOnWhilePlaying ${screenOn} is not supported")
    }

    fun setVideoSurface(surface: Surface?) {
        player.setVideoSurface(surface)
    }

    fun start() {
        // If called before preparation finishes, playback begins once the player becomes ready.
        player.setPlayWhenReady(true)
    }

    fun stop() {
        player.stop()
    }

    fun getCurrentPosition(): Int {
        // ExoPlayer reports milliseconds as a Long, narrowed here to Int as in MediaPlayer.
        return player.getCurrentPosition().toInt()
    }

    fun getDuration(): Int {
        return player.getDuration().toInt()
    }

    fun getVideoHeight(): Int {
        // Prefers getVideoFormat(); otherwise the last size from videoListener, 0 before any report.
        return player.getVideoFormat()?.height ?: videoHeight
    }

    fun getVideoWidth(): Int {
        return player.getVideoFormat()?.width ?: videoWidth
    }

    fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    fun pause() {
        // Keeps the position and the prepared media, so start resumes from here.
        player.setPlayWhenReady(false)
    }

    fun prepareAsync() {
        // Throws NullPointerException if no data source was set; each call builds a new source
        // from the stored Uri.
        player.prepare(sourceFactory.createMediaSource(MediaItem.fromUri(dataSource!!)))
        // onPrepared is posted once the player first reports the ready state after this call.
        preparePending = true
    }

    fun release() {
        player.release()
    }

    /**
     * Drops media items but keeps the listeners and dataSource, so prepareAsync can prepare the
     * same Uri again without setDataSource.
     */
    fun reset() {
        player.stop()
        player.clearMediaItems()
    }

    fun seekTo(position: Int) {
        player.seekTo(position.toLong())
    }

    fun setAudioStreamType2(streamType: Int) {
        // Only STREAM_MUSIC is mapped, with false passed for audio focus handling; other types are
        // only logged.
        if (streamType == AudioManager.STREAM_MUSIC) {
            player.setAudioAttributes(
                AudioAttributes.Builder().setContentType(2).build(),
                false)
        } else {
            Log.d("ExoMediaPlayer", "setAudioStreamType($streamType) is not supported")
        }
    }

    fun setDataSource(context: Context?, uri: Uri?) {
        dataSource = uri
    }

    fun setDataSource(path: String?) {
        dataSource = Uri.parse(path)
    }

    fun setDisplay(surfaceHolder: SurfaceHolder) {
        // Sends video to the holder's surface in place of any surface given to setVideoSurface.
        player.setVideoSurfaceHolder(surfaceHolder)
    }

    fun setLooping(looping: Boolean) {
        player.setRepeatMode(if (looping) 2 else 0)
    }

    fun setOnBufferingUpdateListener(listener: MediaPlayer.OnBufferingUpdateListener) {
        bufferingListener = listener
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        completionListener = listener
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        errorListener = listener
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        preparedListener = listener
    }
}
