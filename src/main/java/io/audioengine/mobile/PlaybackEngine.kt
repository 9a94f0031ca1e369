/*
 * Gives callers one entry point for audiobook playback. Commands are sent on a RequestBus as
 * request objects, which the init block routes to a PlaybackRequestManager. Queries and the event
 * stream go straight to the manager and return at once, so they can still show the state from
 * before a command that was just sent. The audio-focus and becoming-noisy flags are only written
 * to SharedPreferences.
 */
package io.audioengine.mobile

import android.content.SharedPreferences
import timber.log.Timber
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.schedulers.Schedulers

class PlaybackEngine(private val config: AudioEngineConfig) : AEKoinComponent() {

    companion object {
        const val MANAGE_AUDIO_FOCUS = "com.findaway.audioengine.playback.MANAGE_AUDIO_FOCUS"
        const val MANAGE_BECOMING_NOISY = "com.findaway.audioengine.playback.MANAGE_BECOMING_NOISY"
    }

    /**
     * Resolved from Koin on first use, without locking; the first use is in manageAudioFocus or
     * manageBecomingNoisy.
     */
    private val sharedPreferences: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<SharedPreferences>()
    }

    /**
     * The constructor's config is passed to Koin as a parameter when building the manager, so the
     * manager is tied to this engine's configuration.
     */
    private val playbackRequestManager: PlaybackRequestManager by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<PlaybackRequestManager> {
            parametersOf(config)
        }
    }

    private val requestBus: RequestBus by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<RequestBus>()
    }

    /**
     * Both requestBus and playbackRequestManager are resolved here, so they are created while the
     * engine is being constructed. Because of the delay, a getState or getPosition call made just
     * after pause() or seekTo() may still see the old values.
     */
    init {
        // Requests sent on the bus reach the manager on a background thread, slightly delayed.
        requestBus.toObserverable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe(playbackRequestManager)
    }

    fun events(): Observable<PlaybackEvent> {
        return playbackRequestManager.events()
    }

    fun getChapter(): Chapter? {
        return playbackRequestManager.getChapter()
    }

    fun getContent(): Content? {
        return playbackRequestManager.getContent()
    }

    fun getPosition(): Long {
        return playbackRequestManager.getPosition()
    }

    fun getSpeed(): Float {
        return playbackRequestManager.getSpeed()
    }

    fun setSpeed(speed: Float) {
        playbackRequestManager.setSpeed(speed)
    }

    fun getState(): Observable<PlayerState> {
        return playbackRequestManager.getState()
    }

    /**
     * toBlocking().first() blocks the calling thread until the state observable emits, then
     * compares only that first value; any later state changes are ignored.
     */
    fun isBuffering(): Boolean {
        return playbackRequestManager.getState().toBlocking().first() === PlayerState.BUFFERING
    }

    fun isPaused(): Boolean {
        return playbackRequestManager.getState().toBlocking().first() === PlayerState.PAUSED
    }

    fun isPlaying(): Boolean {
        return playbackRequestManager.getState().toBlocking().first() === PlayerState.PLAYING
    }

    /**
     * apply() writes in the background and returns at once; the flag only matters to code that
     * reads MANAGE_AUDIO_FOCUS.
     */
    fun manageAudioFocus(manage: Boolean) {
        sharedPreferences.edit()
                .putBoolean(MANAGE_AUDIO_FOCUS, manage)
                .apply();
    }

    fun manageBecomingNoisy(manage: Boolean) {
        sharedPreferences.edit()
                .putBoolean(MANAGE_BECOMING_NOISY, manage)
                .apply();
    }

    fun nextChapter() {
        val request = NextRequest()
        requestBus.send(request)
    }

    fun pause() {
        val request = PauseRequest()
        Timber.d("Sending pause request to manager.")
        requestBus.send(request)
    }

    /**
     * Returns the manager's shared event stream, not one limited to this request, so subscribers
     * also get events from other requests.
     */
    fun play(playRequest: PlayRequest): Observable<PlaybackEvent>? {
        requestBus.send(playRequest)
        return playbackRequestManager.events()
    }

    fun previousChapter() {
        val request = PreviousRequest()
        requestBus.send(request)
    }

    fun resume() {
        val request = ResumeRequest()
        requestBus.send(request)
    }

    /**
     * Seeking goes through the bus like the other commands, so it takes effect only after the bus
     * delay.
     */
    fun seekTo(position: Long) {
        val request = PositionHolder(position)
        requestBus.send(request)
    }

    fun stop() {
        val request = StopRequest()
        requestBus.send(request)
    }
}
