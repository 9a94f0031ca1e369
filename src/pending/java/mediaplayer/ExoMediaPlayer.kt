package mediaplayer

import a7.i_2
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import com.bn.nook.cloud.iface.Log
import m6.a0_2
import p5.m0_2
import p5.t0_2
import app.audio.codec.c
import y6.o_2

/**
 * MediaPlayer-style wrapper over t0_2; listener callbacks receive null where MediaPlayer passes
 * itself.
 */
class ExoMediaPlayer(context: Context) {
    companion object {
        @JvmStatic
        fun create(context: Context, uri: Uri): ExoMediaPlayer {
            // Order matters: prepareAsync reads dataSource, so the source must be set before it.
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
     * Main-looper handler so onPrepared is always delivered on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private val player: t0_2
    private val sourceFactory: a0_2.a_2
    private val playerListener: m0_2.a_2 = object: m0_2.a_2 {
        override fun z(playWhenReady: Boolean, playbackState: Int) {
            // Only state 4 is forwarded; every other playback state is ignored.
            when (playbackState) {
                // playback reached the end
                4 -> completionListener?.onCompletion(null)
                else -> {}
            }
        }
    }
    private val videoListener: i_2 = object: i_2 {
        override fun c(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            // Cached as the fallback for getVideoWidth and getVideoHeight when Y() returns null.
            videoWidth = width
            videoHeight = height
            videoSizeListener?.onVideoSizeChanged(null, width, height)
        }
    }

    init {
        player = t0_2.b_2(context)
            .a()
        sourceFactory = a0_2.a_2(o_2.a_2())

        // Registered once; both listeners read the nullable listener fields at event time, so
        // setters may run later.
        player.S(playerListener)
        player.U(videoListener)
    }

    fun setOnSeekCompleteListener(listener: MediaPlayer.OnSeekCompleteListener) {
        seekCompleteListener = listener
    }

    fun setOnVideoSizeChangedListener(listener: MediaPlayer.OnVideoSizeChangedListener) {
        videoSizeListener = listener
    }

    fun setScreenOnWhilePlaying(screenOn: Boolean) {
        // Has no effect beyond a debug log.
        Log.d("ExoMediaPlayer", "setScreenOnWhilePlaying ${screenOn} is not supported")
    }

    fun setVideoSurface(surface: Surface?) {
        player.l0(surface)
    }

    fun start() {
        player.h0(true)
    }

    fun stop() {
        player.x()
    }

    fun getCurrentPosition(): Int {
        // Long narrowed to Int; values above Int.MAX_VALUE wrap around.
        return player.getCurrentPosition().toInt()
    }

    fun getDuration(): Int {
        return player.getDuration().toInt()
    }

    fun getVideoHeight(): Int {
        // Prefers Y(); otherwise the last size from videoListener, 0 before any report.
        return player.Y()?.o ?: videoHeight
    }

    fun getVideoWidth(): Int {
        return player.Y()?.n ?: videoWidth
    }

    fun isPlaying(): Boolean {
        return player.s()
    }

    fun pause() {
        player.h0(false)
    }

    fun prepareAsync() {
        // dataSource is still null here unless a setDataSource overload ran first.
        player.a0(sourceFactory.a(dataSource))
        // Posted rather than called inline, so onPrepared runs after prepareAsync returns,
        // independent of any player event.
        handler.post { preparedListener?.onPrepared(null) }
    }

    fun release() {
        player.c0()
    }

    fun reset() {
        player.d(true)
    }

    fun seekTo(position: Int) {
        player.v(position.toLong())
    }

    fun setAudioStreamType2(streamType: Int) {
        // Only STREAM_MUSIC is mapped; other stream types are logged and leave audio settings
        // unchanged.
        if (streamType == AudioManager.STREAM_MUSIC) {
            player.f0(
                c.b_2().b(2).a(),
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
        player.m0(surfaceHolder)
    }

    fun setLooping(looping: Boolean) {
        player.j0(if (looping) 2 else 0)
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
