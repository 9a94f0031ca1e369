/*
 * Watches both screen broadcasts and audio engine playback events to close the player activity
 * once a book has finished. Construction subscribes to the engine's event stream on the Android
 * main thread. onNext sets playbackEnded when playback ends. A later user-present broadcast then
 * checks that the engine sits paused at chapter 0, position 0 before it records the file path,
 * shows the review prompt and finishes the activity. unsubscribeEvents ends the subscription.
 */
package com.lorvoro.bnaudiobooksdk

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.library.model.Audiobook
import com.bn.nook.cloud.iface.Log
import io.audioengine.mobile.AudioEngine
import io.audioengine.mobile.PlaybackEngine
import io.audioengine.mobile.PlaybackEvent
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ScreenStatusReceiver(private val activity : Activity?, private val product: Audiobook?) : BroadcastReceiver(), Observer<PlaybackEvent> {
    private var playbackEngine : PlaybackEngine? = null
    private val tag = "ScreenStatusReceiver"
    /**
     * Set only by a PLAYBACK_ENDED event and never cleared in this class.
     */
    private var playbackEnded : Boolean
    private var subscription: Subscription? = null
    init {
        playbackEnded = false
        // Any exception is swallowed, leaving playbackEngine and subscription null. Then no events
        // arrive, and the user-present check never passes, because isPaused() comes back null
        // rather than true.
        try {
            playbackEngine = AudioEngine.instance?.playbackEngine
            subscription = playbackEngine?.events()?.observeOn(AndroidSchedulers.mainThread())?.subscribe(this)
            Log.d("ScreenStatusReceiver", "Subscription Init...")
        } catch (e:Exception){}
    }
    override fun onNext(playbackEvent: PlaybackEvent?) {
        // Every event code but PLAYBACK_ENDED is only logged or ignored; none of them changes
        // state.
        if (playbackEvent?.code != null && playbackEvent.code == PlaybackEvent.PLAYBACK_STOPPED) {
            Log.d(tag, " PLAYBACK_STOPPED ")
        } else if (playbackEvent?.code != null && playbackEvent.code == PlaybackEvent.PLAYBACK_PROGRESS_UPDATE) {
            // nothing to do for this event
        } else if (playbackEvent?.code != null && playbackEvent.code == PlaybackEvent.PLAYBACK_PAUSED) {
            Log.d(tag, " PLAYBACK_PAUSED ")
        } else if (playbackEvent?.code != null && playbackEvent.code == PlaybackEvent.PLAYBACK_STARTED) {
            Log.d(tag, " PLAYBACK_STARTED ")
        } else if (playbackEvent?.code != null && playbackEvent.code == PlaybackEvent.SEEK_COMPLETE) {
            Log.d(tag, " SEEK_COMPLETE ")
        } else if (playbackEvent?.code != null && playbackEvent.code == PlaybackEvent.CHAPTER_PLAYBACK_COMPLETED) {
            Log.d(tag, " CHAPTER_PLAYBACK_COMPLETED ")
        } else if (playbackEvent?.code != null && playbackEvent.code == PlaybackEvent.PLAYBACK_ENDED) {
            Log.d(tag, " PLAYBACK_ENDED ")
            playbackEnded = true
        } else if (playbackEvent?.code != null && playbackEvent.code == PlaybackEvent.PLAYBACK_RATE_CHANGE) {
            Log.d(tag, " PLAYBACK_RATE_CHANGE ")
        }
    }
    override fun onCompleted() {
    }

    override fun onError(e: Throwable?) {
    }

    fun unsubscribeEvents() {
        Log.d(tag, " playback unsubscribeEvents called")
        // Skips a subscription that is null or already unsubscribed, so later calls do nothing
        // more.
        if(subscription != null && !subscription!!.isUnsubscribed ) subscription?.unsubscribe()
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action?.equals(Intent.ACTION_SCREEN_OFF)!!) {
            Log.d(tag, "Screen suspended...")
        } else if (intent?.action?.equals(Intent.ACTION_SCREEN_ON)!!) {
        } else if (intent?.action?.equals(Intent.ACTION_USER_PRESENT)!! && playbackEnded) {
            // Playback has ended and is back at the start of the first chapter
            if(playbackEngine?.isPaused() == true && playbackEngine?.getChapter()?.chapter == 0 && playbackEngine?.getPosition() == 0L ) {
                // The file path is set before the review is shown and the activity finishes; a
                // null product passes null for both path and publisher.
                AudioEngineManager.getInstance().setFilePath(product?.filePath)
                AudioBookUtils.showReview(activity, product?.publisher)
                activity?.finish()
            }
        }
    }
}
