/*
 * Wraps an ExoPlayer for chapter-based audio content, turning most load, play, pause, seek and
 * speed requests into tasks posted to a dedicated HandlerThread where the player is built and
 * used. loadAndPlay prepares a playlist holding only the requested chapter; when the player
 * reports the playlist change, onTimelineChanged starts audio, seeks to the requested position and
 * fills in the remaining chapters around it. Player callbacks become PlaybackEvent emissions on
 * the event bus and PlayerState updates on the state holder, while a self-rescheduling progress
 * task emits position updates and feeds the ListeningTracker. Before playback, a chapter that is
 * not downloaded plays only when its request allows non-wifi streaming or wifi is connected.
 */
package io.audioengine.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;




import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;



/**
 * Passed to the ListeningTracker as its ListeningSource, and registered with the player in
 * createPlayer, so its listener callbacks start only once that task has run.
 */
class AudioPlayer implements Player.Listener, AudioRendererEventListener, ListeningSource {

  private final PowerManager powerManager;
  private final AudioManager audioManager;
  private final SharedPreferences prefs;

  private final ListeningTracker listeningTracker;
  /**
   * Inserts the non-requested chapters after a prepare; replaced on each prepared callback and
   * unsubscribed by the next loadAndPlay.
   */
  private Subscription subscription;
  /**
   * Starts as a built Content rather than null, so getContent and early events have an object
   * before the first load.
   */
  private Content content = Content.builder().id("").build();
  private PlayRequest playRequest;
  private List<Chapter> chapters;
  private Chapter requestedChapter;
  /**
   * Null until the createPlayer task posted by the constructor runs; tasks posted later on the
   * same handler run after it, in order.
   */
  private ExoPlayer player;
  private AudioEngineConfig config;
  private PlaybackEventBus eventSubject;
  private PlayerStateHolder stateSubject;
  /**
   * Previous ExoPlayer playback state, compared in onPlayerStateChanged to detect ready-to-idle
   * and buffering-to-ready transitions.
   */
  private int lastState;
  /**
   * Set by seekToChapter or by a seek discontinuity; cleared once SEEK_COMPLETE is sent.
   */
  private boolean seeking;

  /**
   * Playlist given to the player; replaced with a new instance in loadAndPlay, then grown or
   * edited in place by onTimelineChanged and updatePlaylist.
   */
  private ConcatenatingMediaSource mediaSources = new ConcatenatingMediaSource();
  /**
   * Written only by updateCurrentChapter on the handler thread; read through getCurrentChapter.
   */
  private Chapter currentChapter;
  /**
   * One shared instance, so removeCallbacks can find and cancel the pending progress tick.
   */
  private Runnable progressRunnable = this::updateProgress;
  private final HandlerThread handlerThread;
  private final Handler handler;
  private PersistenceEngine persistence;
  /**
   * Set on each progress tick; it stays at the last ticked value while paused or stopped.
   */
  private long lastPosition;
  /**
   * Last speed seen by updateProgress, starting at 1.0; returned by getSpeed and reused when
   * resuming.
   */
  private float speed;
  /**
   * Guards content, playRequest, chapters, requestedChapter and mediaSources between loadAndPlay,
   * updatePlaylist and the prepared callback in onTimelineChanged.
   */
  private final Object lock = new Object();

  AudioPlayer(AudioEngineConfig config, PersistenceEngine persistence,
      SharedPreferences prefs,
      AudioManager audioManager,
      PowerManager powerManager, PlaybackEventBus
      eventSubject, PlayerStateHolder stateSubject) {
    this.config = config;
    this.persistence = persistence;
    this.prefs = prefs;
    this.audioManager = audioManager;
    this.powerManager = powerManager;
    // The player is created and driven on this thread; ExoPlayer.Builder uses the building
    // thread's looper, so its listener callbacks arrive here too.
    this.handlerThread = new HandlerThread("ExampleMediaPlayer");
    handlerThread.start();
    this.handler = new Handler(handlerThread.getLooper());
    listeningTracker = new ListeningTracker(this.config.context(), this);
    // Listening tracking is skipped for one specific host package, checked by isAuthorsDirectApp.
    if (!isAuthorsDirectApp()) {
      listeningTracker.start();
    }
    // Creation is posted, so the player does not exist yet when the constructor returns.
    handler.post(() -> createPlayer(config));
    this.eventSubject = eventSubject;
    this.stateSubject = stateSubject;
    // Starts IDLE, and lastState STATE_IDLE matches the idle state in onPlayerStateChanged, so the first transition out
    // of idle is compared against it.
    setState(PlayerState.IDLE);
    this.lastState = Player.STATE_IDLE;
    this.speed = 1.0f;
  }

  /**
   * Snapshots the player's position, duration, buffer and speed into an event; it reads the
   * player, so it is reached through postEventAsync on the handler thread. The final flag is true
   * whenever the chapter is not downloaded.
   */
  private PlaybackEvent buildPlaybackEvent(boolean error, Integer code, String message) {
    Timber.d("Building playback event. Getting correct chapter.");
    Chapter chapter;
    // A CHAPTER_PLAYBACK_COMPLETED event sent mid-list takes its chapter from
    // getCurrentWindowChapter rather than the cached currentChapter.
    if (isPlaylistEnded() || !code.equals(PlaybackEvent.CHAPTER_PLAYBACK_COMPLETED)) {
      Timber.d("Getting chapter for code %d", code);
      chapter = getCurrentChapter();
    } else {
      chapter = getCurrentWindowChapter();
    }
    return new PlaybackEvent(
        null,
        error,
        code,
        message,
        null,
        content, chapter,
        player.getContentPosition(),
        player.getDuration(),
        player.getBufferedPosition(),
        player.getBufferedPercentage(),
        player.getPlaybackParameters().speed,
        chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED);
  }

  /**
   * Returns the chapter at the player's next window index, which lets prepareForPlayback check the
   * chapter it is about to skip to; when there is no next window or no entry for it, it falls back
   * to getCurrentChapter.
   */
  private Chapter getCurrentChapterOrNew() {
    int currentPosition = player.getNextWindowIndex();
    List<Chapter> chapters = getChapterList();
    if (currentPosition != -1 && chapters.size() > currentPosition) {
      return chapters.get(currentPosition);
    } else {
      Chapter chapter = getCurrentChapter();
      if (chapter != null) {
        return chapter;
      }
      return new Chapter();
    }
  }

  /**
   * Compares the host app's package name with one fixed value; true turns off listening tracking
   * in the constructor, updateProgress and stopProgressUpdates.
   */
  private boolean isAuthorsDirectApp() {
    return config.context().getPackageName().equals("com.findaway.authorsdirect");
  }

  /**
   * The event is built on the handler thread, after any tasks already queued there.
   */
  private void postEventAsync(boolean error, Integer code, String message) {
    handler.post(() -> emitPlaybackEvent(error, code, message));
  }

  private void setState(PlayerState state) {
    this.stateSubject.setState(state);
  }

  /**
   * Cancels the pending tick and, unless tracking is turned off, tells the tracker listening has
   * ended.
   */
  private void stopProgressUpdates() {
    handler.removeCallbacks(progressRunnable);
    if (!isAuthorsDirectApp()) {
      listeningTracker.listeningEnded();
    }
  }

  /**
   * A request that allows non-wifi streaming passes at once; a null request or a wifi-restricted
   * one passes only while wifi is connected. Callers check download status first, so this only
   * decides streaming.
   */
  private boolean canPlayRequest(PlayRequest request) {
    if (request != null && !request.getRestrictToWifi()) {
      return true;
    } else {
      Timber.d("Checking if wifi is connected? %s", isWifiConnected());
      return isWifiConnected();
    }
  }

  private boolean isPlaying() {
    return player.isPlaying();
  }

  /**
   * Runs as progressRunnable on the handler thread. While the player is ready and playing, or
   * buffering, it emits a progress event, reports the whole second to the tracker and reschedules
   * itself; in any other state it returns without rescheduling, which ends the loop until
   * startProgressUpdates posts it again.
   */
  private void updateProgress() {
    if ((player.getPlaybackState() == Player.STATE_READY && isPlaying())
        || player.getPlaybackState() == Player.STATE_BUFFERING) {
      Chapter chapter = getCurrentChapter();
      long position = player.getCurrentPosition();
      lastPosition = position;
      long duration = player.getDuration();
      float playbackSpeed = player.getPlaybackParameters().speed;

      if (content != null && chapter != null) {
        eventSubject.emit(new PlaybackEvent(null, false, PlaybackEvent.PLAYBACK_PROGRESS_UPDATE, "Progress updated.", null, content,
            chapter,
            position, duration, player.getBufferedPosition(), player.getBufferedPercentage(),
            playbackSpeed, chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED));
      }

      // Integer division drops the fraction: 12,345 ms becomes 12 seconds.
      Long positionSeconds = position / 1000;

      // PLAYBACK_RATE_CHANGE is sent once per speed change, because speed is updated before the next tick
      // compares again.
      if (playbackSpeed != speed) {
        speed = playbackSpeed;
        eventSubject.emit(new PlaybackEvent(null, false, PlaybackEvent.PLAYBACK_RATE_CHANGE, "Progress update", null,
            content, getCurrentChapter(), position, duration, player.getBufferedPosition(), player.getBufferedPercentage(),
            playbackSpeed, chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED));
      }

      if (!isAuthorsDirectApp()) {
        listeningTracker.listenToSecond(chapter.getPlaylistToken(), content, chapter, positionSeconds);
      } else {
        Timber.d("Listening tracking has been restricted.");
      }
      // The delay shrinks with speed so ticks stay about one second of audio apart: at 1.5x, 1000
      // / 1.5 rounds to 667 ms; at 2.0x it is 500 ms.
      Timber.d("Scheduling next update for %d milliseconds", Math.round(1000 / playbackSpeed));
      handler.postDelayed(progressRunnable, Math.round(1000 / playbackSpeed));
    }
  }

  /**
   * Removing first keeps at most one tick pending, so repeated ready-and-playing callbacks do not
   * start parallel loops.
   */
  private void startProgressUpdates() {
    handler.removeCallbacks(progressRunnable);
    handler.post(progressRunnable);
  }

  /**
   * Only posts the lookup; currentChapter changes once updateCurrentChapter runs on the handler
   * thread.
   */
  private void requestCurrentChapter() {
    Timber.d("getChapter literally called on thread %s", Thread.currentThread().toString());
    Timber.d("Getting current chapter...");
    handler.post(this::updateCurrentChapter);
  }

  /**
   * Reads the chapter from the current media item's tag, set in buildMediaSource. With an empty
   * timeline it falls back to the source at the current period index; if that index is out of
   * range, currentChapter keeps its previous value.
   */
  private void updateCurrentChapter() {
    int currentIndex = player.getCurrentPeriodIndex();
    Timeline timeline = player.getCurrentTimeline();
    if(timeline.getWindowCount() > 0) {
      currentChapter = (Chapter) player.getCurrentMediaItem().localConfiguration.tag;
    } else {
      if(currentIndex >= 0 && mediaSources.getSize() > 0 && currentIndex < mediaSources.getSize()) {
        currentChapter = (Chapter) mediaSources.getMediaSource(currentIndex).getMediaItem().localConfiguration.tag;
      }
    }
  }

  /**
   * True only when the timeline has windows and none follows the current one; an empty timeline
   * counts as not ended.
   */
  private boolean isPlaylistEnded() {
    return !player.getCurrentTimeline().isEmpty() && player.getNextWindowIndex() == -1;
  }

  /**
   * When the current window's chapter is downloaded or streaming is allowed, it calls
   * player.previous() through playNow; otherwise it sends the wifi-restricted error event.
   */
  void resumeOrWarn() {
    // The check reads the player, which answers only on its own thread, so it runs there too.
    handler.post(() -> {
      if(getCurrentWindowChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(playRequest)) {
        playNow();
      } else {
        sendWifiRestrictedPause();
      }
    });
  }

  /**
   * Maps the current window index into the timeline's chapter list, falling back to
   * getCurrentChapter when that index has no entry.
   */
  private Chapter getCurrentWindowChapter() {
    int currentPosition = player.getCurrentWindowIndex();
    List<Chapter> chapters = getChapterList();
    if (currentPosition != -1 && chapters.size() > currentPosition) {
      return chapters.get(currentPosition);
    } else {
      Chapter chapter = getCurrentChapter();
      return chapter != null ? chapter : new Chapter();
    }
  }

  /**
   * Clears playWhenReady on the handler thread; if the player is ready, onPlayerStateChanged then
   * reports PLAYBACK_PAUSED and stops progress updates.
   */
  void pauseNow() {
    handler.post(this::disableAudioBecomingNoisy);
  }

  /**
   * Both the download/wifi check and the restart run on the handler thread through
   * checkDownloadAndResume.
   */
  void resume() {
    Timber.d("Resuming...");
    handler.post(this::checkDownloadAndResume);
  }

  /**
   * Seeks within the current window only.
   */
  void seekToPosition(long ms) {
    handler.post(() -> seekTo(ms));
  }

  /**
   * The seeking flag is set before the seek so that onPlayerStateChanged sends SEEK_COMPLETE on the next ready state when it
   * is true. Any exception becomes an AUDIO_SEEK_ERROR event.
   */
  void seekToChapter(Chapter chapter, long position, boolean seeking) {
    this.seeking = seeking;
    try {
      Timeline timeline = player.getCurrentTimeline();
      Timber.d("Checking %d chapters for current one.", timeline.getWindowCount());
      // Seeks to the first window whose tag equals the chapter; with no match, no seek happens and
      // no error is sent.
      for(int i = 0; i < timeline.getWindowCount(); i++) {
        // A tag that is not a Chapter throws ClassCastException here, which the catch below turns
        // into an AUDIO_SEEK_ERROR event.
        Object tag = timeline.getWindow(i, new Timeline.Window()).tag;
        Timber.d("Checking %s", ((Chapter) tag).friendlyName());
        if(chapter.equals(tag)) {
          Timber.d("Yes! Seeking to %d, %d", i, position);
          player.seekTo(i, position);
          break;
        } else {
          Timber.d("Nope.");
        }
      }
    } catch (Exception e) {
      Timber.e(e, "Exception while seeking: %s", e.getMessage());
      postEventAsync(true, PlaybackEvent.AUDIO_SEEK_ERROR, e.getMessage());
    }
  }

  /**
   * Only IllegalSeekPositionException is caught; it becomes an AUDIO_SEEK_ERROR naming the
   * position and the current chapter.
   */
  private void seekTo(long position) {
    try {
      player.seekTo(position);
    } catch (IllegalSeekPositionException e) {
      Timber.e(e, "Illegal seek position: %s", e.getMessage());
      postEventAsync(true, PlaybackEvent.AUDIO_SEEK_ERROR, String.format("Illegal seek position '%s' in chapter '%s'", position, getCurrentChapter().friendlyName()));
    }
  }

  private void emitPlaybackEvent(boolean error, Integer code, String message) {
    eventSubject.emit(buildPlaybackEvent(error, code, message));
  }

  /**
   * Pitch stays at 1.0, so only tempo changes; the next progress tick sees the new speed and sends
   * PLAYBACK_RATE_CHANGE.
   */
  void setPlaybackSpeed(float speed) {
    PlaybackParameters parameters = new PlaybackParameters(speed, 1.0f);
    handler.post(() -> applyPlaybackParameters(parameters));
  }

  private void applyPlaybackParameters(PlaybackParameters parameters) {
    player.setPlaybackParameters(parameters);
  }

  /**
   * Every step is posted to the same handler, so they run in this order: speed, audio attributes,
   * becoming-noisy handling, then playWhenReady true, which starts playback once the player is
   * ready.
   */
  void startAudio(float speed) {
    setPlaybackSpeed(speed);
    Timber.d("Starting audio!");
    // handle audio focus programmatically according to preference
    Timber.d("We are managing focus. Requesting now...");
    AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(1)
        .setContentType(1).build();
    // With the preference on, the default, the player is given the attributes with audio focus
    // handling enabled; off, the same attributes are set without it.
    if (prefs.getBoolean("com.findaway.audioengine.playback.MANAGE_AUDIO_FOCUS", true)) {
      handler.post(() -> requestAudioFocus(audioAttributes));
    } else {
      Timber.d("We are not managing focus. Setting play when ready.");
      handler.post(() -> setPlayWhenReadyOnly(audioAttributes));
    }
    // When on, the default, the player pauses itself when audio becomes noisy, such as headphones
    // being unplugged.
    if (prefs.getBoolean("com.findaway.audioengine.playback.MANAGE_BECOMING_NOISY", true)) {
      handler.post(this::enableNoisyReceiver);
    } else {
      handler.post(this::disableNoisyReceiver);
    }
    handler.post(this::setPlayWhenReadyTrue);
  }

  /**
   * Stopping moves the player to idle, which onPlayerStateChanged reports.
   */
  void stopAudio() {
    handler.post(this::stopPlayer);
  }

  /**
   * Runs on the caller's thread: only fields and the new playlist are set here, while prepare is
   * posted. The download/wifi check uses the requested chapter, not the one playing.
   */
  void loadAndPlay(Content content, List<Chapter> chapters, Chapter chapter, PlayRequest request) {
    Timber.d("Request to load and play...");
    if ((chapter.getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(request))) {
      Timber.d("Downloaded or streaming allowed. Proceeding...");
      // Stops inserting chapters from the previous load into the list that is replaced below.
      if (subscription != null && !subscription.isUnsubscribed()) {
        subscription.unsubscribe();
      }

      synchronized (lock) {
        Timber.d("Preparing...");
        this.content = content;
        playRequest = request;
        this.chapters = chapters;
        requestedChapter = chapter;
        // Only the requested chapter is added now;
        // onTimelineChanged inserts the rest after the prepared timeline
        // arrives. A new list, as clearing the one still playing raced with its prepare below:
        // the player then ended the new list once the player thread applied the clear.
        mediaSources = new ConcatenatingMediaSource();
        mediaSources.addMediaSource(buildMediaSource(chapter));
        handler.post(this::prepareSource);
        Timber.d("Added requested chapter and prepared.");
      }
    } else {
      // On refusal no field changes, so the previously loaded content stays in place.
      Timber.w("No wifi. Sending restricted error.");
      postEventAsync(true, 31055, "Playback restricted to wifi.");
    }
  }

  /**
   * Checks the chapter at the next window index, then moves to it with player.next() through
   * skipToNext; otherwise it sends the wifi-restricted error event.
   */
  void prepareForPlayback() {
    // As in resumeOrWarn, the check reads the player, so it runs on the player's thread.
    handler.post(() -> {
      if (getCurrentChapterOrNew().getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(playRequest)) {
        skipToNext();
      } else {
        sendWifiRestricted();
      }
    });
  }

  /**
   * Does nothing when the given chapter equals the one playing. Otherwise every source whose
   * tagged chapter matches on content id, part and chapter number is rebuilt from the given
   * chapter at the same index, so buildMediaSource picks the data source for its current download
   * status.
   */
  public void updatePlaylist(Chapter currentChapter) {
    Timber.d("Updating playlist...");
    if (getCurrentChapter() != null && !getCurrentChapter().equals(currentChapter)) {
      Timber.d("Updating chapter %s", currentChapter);
      synchronized (lock) {
        Timber.d("Looping through %d media sources...", mediaSources.getSize());
        for (int i = 0; i < mediaSources.getSize(); i++) {
          Chapter tag = (Chapter) mediaSources.getMediaSource(i).getMediaItem().localConfiguration.tag;
          if (tag.getContentId().equals(currentChapter.getContentId()) && tag.getPart() == currentChapter.getPart() && tag.getChapter() == currentChapter.getChapter()) {
            Timber.d("Yes! Updating with %s", currentChapter);
            mediaSources.removeMediaSource(i);
            mediaSources.addMediaSource(i, buildMediaSource(currentChapter));
          }
        }
      }
    }
  }

  /**
   * onBackpressureBuffer keeps every event for a slow subscriber instead of dropping any.
   */
  Observable<PlaybackEvent> observePlaybackEvents() {
    return eventSubject.observeEvents().onBackpressureBuffer();
  }

  /**
   * Never returns null: before the first update it returns a new empty Chapter. The field is read
   * once into a local so a write on the handler thread cannot change it between the check and the
   * return.
   */
  @Nullable
  Chapter getCurrentChapter() {
    Chapter currentChapter = this.currentChapter;
    if (currentChapter == null) {
      return new Chapter();
    }
    return currentChapter;
  }

  /**
   * Builds a fresh list from the window tags on each call, so it includes chapters inserted after
   * prepare; it is empty before the first prepare.
   */
  List<Chapter> getChapterList() {
    List<Chapter> chapters = new ArrayList<>();
    Timeline timeline = player.getCurrentTimeline();
    for (int i = 0; i < timeline.getWindowCount(); i++) {
      chapters.add((Chapter) timeline.getWindow(i, new Timeline.Window()).tag);
    }
    return chapters;
  }

  @Nullable
  public Content getContent() {
    return content;
  }

  PlaybackEventBus getEventSubject() {
    return eventSubject;
  }

  Looper getPlaybackLooper() {
    return handler.getLooper();
  }

  /**
   * onBackpressureLatest keeps only the newest state for a slow subscriber.
   */
  Observable<PlayerState> getStateStream() {
    return stateSubject.observeState().onBackpressureLatest();
  }

  @Override public void onAudioSessionIdChanged(int audioSessionId) {

  }

  // Both listener interfaces give this callback: the player keeps no skip-silence state.
  @Override public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
  }

  @Override public void onPlaybackParametersChanged(PlaybackParameters parameters) {

  }

  @Override
  public void onPlayerError(PlaybackException playbackError) {
    // The player reports its errors as ExoPlaybackException.
    ExoPlaybackException error = (ExoPlaybackException) playbackError;
    Timber.e("Playback Exception type %d: %s", error.type, error.getMessage());
    int type = error.type;
    // Known types all use AUDIO_FORMAT_ERROR and differ only in where the message comes from; any other type
    // uses UNKNOWN_PLAYBACK_ERROR with a fallback message.
    Integer code = PlaybackEvent.AUDIO_FORMAT_ERROR;
    if (type == 0) {
      Timber.d("ExoPlaybackException: TYPE_SOURCE");
      postEventAsync(true, code, error.getSourceException().getMessage());
    } else if (type == 1) {
      Timber.d("ExoPlaybackException: TYPE_RENDERER");
      postEventAsync(true, code, error.getRendererException().getMessage());
    } else if (type == 2) {
      Timber.d("ExoPlaybackException: TYPE_UNEXPECTED");
      postEventAsync(true, code, error.getUnexpectedException().getMessage());
    } else if (type == 4) {
      Timber.d("ExoPlaybackException: TYPE_OUT_OF_MEMORY");
      postEventAsync(true, code, error.getUnexpectedException().getMessage());
    } else if (type == 3) {
      Timber.d("ExoPlaybackException: TYPE_REMOTE");
      postEventAsync(true, code, error.getMessage());
    } else {
      Timber.d("ExoPlaybackException: %d", type);
      postEventAsync(true, PlaybackEvent.UNKNOWN_PLAYBACK_ERROR, error.getMessage() != null ? error.getMessage() : "Unknown ExoPlayer exception occurred.");
    }
  }

  @Override public void onRepeatModeChanged(int repeatMode) {

  }

  @Override public void onIsLoadingChanged(boolean isLoading) {

  }

  /**
   * The chapter update is posted before the events below, so on the handler thread it runs first
   * and the events are built after currentChapter has moved on.
   */
  @Override
  public void onPositionDiscontinuity(int reason) {
    Timber.d("Discontinuity!!");
    requestCurrentChapter();
    // A transition sends CHAPTER_PLAYBACK_COMPLETED for the finished chapter, then either PLAYBACK_STARTED or a wifi error
    // followed by stopAudio.
    if (reason == 0) {
      Timber.d("Transition!!");
      postEventAsync(false, PlaybackEvent.CHAPTER_PLAYBACK_COMPLETED, "Chapter playback complete.");
      // Checks the chapter now playing, so a newly reached streamed chapter stops when wifi is
      // required and not connected.
      if(getCurrentWindowChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(playRequest)) {
        postEventAsync(false, PlaybackEvent.PLAYBACK_STARTED, "Playback started.");
      } else {
        postEventAsync(true, 31055, "Playback restricted to wifi.");
        stopAudio();
      }
    } else if (reason == 1) {
      Timber.d("Seek!!");
      // onPlayerStateChanged then sends SEEK_COMPLETE when the player next reaches STATE_READY.
      seeking = true;
    } else if (reason == 2) {
      Timber.d("Seek adjustment!!");
    } else if (reason == 4) {
      Timber.d("Internal!!");
    }
  }

  @Override public void onAudioInputFormatChanged(Format format) {

  }

  @Override public void onTracksChanged(Tracks tracks) {

  }

  @Override public void onRenderedFirstFrame() {

  }

  @Override public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
  }

  @Override public void onAudioEnabled(DecoderCounters counters) {

  }

  @Override public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    Timber.w("Sink underrun...");
  }

  @Override public void onAudioDisabled(DecoderCounters counters) {

  }

  /**
   * Called each time the player's state changes. Sends the matching playback events and
   * updates the player state.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    Timber.d("State now %d. Play when ready? %s. Previous state was %d", playbackState,
        playWhenReady, lastState);
    if (playbackState == Player.STATE_IDLE) {
      setState(PlayerState.IDLE);
      // Cancels the tick directly rather than through stopProgressUpdates, so the tracker is not
      // told that listening ended here.
      handler.removeCallbacks(progressRunnable);
      if (prefs.getBoolean("com.findaway.audioengine.playback.MANAGE_BECOMING_NOISY", true)) {
        handler.post(this::enableBecomingNoisyHandling);
      }
      // PLAYBACK_STOPPED is sent only when dropping from ready to idle while play was still requested.
      if (lastState == Player.STATE_READY && playWhenReady) {
        postEventAsync(false, PlaybackEvent.PLAYBACK_STOPPED, "Playback has stopped.");
      }
    } else if (playbackState == Player.STATE_BUFFERING) {
      Timber.d("Sending event BUFFERING.");
      postEventAsync(false, PlaybackEvent.PLAYBACK_BUFFERING_STARTED, "Playback buffering started.");
      setState(PlayerState.BUFFERING);
    } else if (playbackState == Player.STATE_READY) {
      // PLAYBACK_BUFFERING_ENDED pairs with the PLAYBACK_BUFFERING_STARTED sent on entering STATE_BUFFERING.
      if (lastState == Player.STATE_BUFFERING) {
          postEventAsync(false, PlaybackEvent.PLAYBACK_BUFFERING_ENDED, "Playback buffering ended.");
      }
      if (seeking) {
        Timber.d("Sending SEEK_COMPLETE...");
        postEventAsync(false, PlaybackEvent.SEEK_COMPLETE, "Playback seek complete.");
        seeking = false;
      }
      // playWhenReady alone decides PLAYING versus PAUSED, so pauseNow shows up here as a ready
      // state with playWhenReady false.
      if (playWhenReady) {
        Timber.d("Sending event STARTED (playerStateChanged).");
        postEventAsync(false, PlaybackEvent.PLAYBACK_STARTED, "Playback started.");
        setState(PlayerState.PLAYING);
        startProgressUpdates();
      } else {
        Timber.d("Sending event PAUSED.");
        postEventAsync(false, PlaybackEvent.PLAYBACK_PAUSED, "Playback paused.");
        setState(PlayerState.PAUSED);
        stopProgressUpdates();
      }
    } else if (playbackState == Player.STATE_ENDED) {
      Timber.d("State ended. Sending playback ended event.");
      // PLAYBACK_ENDED is sent only when isPlaylistEnded holds; STOPPED is set either way.
      if(isPlaylistEnded()) {
        postEventAsync(false, PlaybackEvent.PLAYBACK_ENDED, "Playback has ended.");
      }
      setState(PlayerState.STOPPED);
      stopProgressUpdates();
    }
    // Saved last, so the next call compares against this state.
    lastState = playbackState;
  }

  @Override
  public AudioEngineInfo getAudioEngineInfo() {
    return new AudioEngineInfo(config.version(), "v4");
  }

  /**
   * Bluetooth A2DP is checked before the wired headset, so with both on it reports Bluetooth; any
   * exception from the audio manager gives Unknown.
   */
  @Override
  public String getPathToEar() {
    String ear;
    try {
      if (audioManager.isBluetoothA2dpOn()) {
        ear = "Bluetooth";
      } else if (audioManager.isWiredHeadsetOn()) {
        ear = "Wired";
      } else {
        ear = "Speaker";
      }
    } catch (Exception e) {
      Timber.e(e, "Exception getting path to ear: " + e.getMessage());
      ear = "Unknown";
    }
    return ear;
  }

  @Override
  public String getScreenState() {
    // An interactive screen reports On, anything else Off.
    return powerManager.isInteractive() ? "On" : "Off";
  }

  @Override
  public String getSessionId() {
    return config.sessionId();
  }

  @Override
  public Float getSpeed() {
    return speed;
  }

  @Override
  public SystemInfo getSystemInfo() {
    return new SystemInfo(android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);
  }

  /**
   * Creates a random UUID on the first call and stores it in the default shared preferences, which
   * need not be the prefs field; later calls return the stored value.
   */
  @Override
  public String getUuid() {
    String id = PreferenceManager.getDefaultSharedPreferences(config.context())
        .getString("AEListenUUID", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      PreferenceManager.getDefaultSharedPreferences(config.context())
          .edit()
          .putString("AEListenUUID", id)
          .apply();
    }
    return id;
  }

  /**
   * Reports only whether the wifi network is connected, whatever other networks are up.
   */
  private boolean isWifiConnected() {
    NetworkInfo info =
        ((ConnectivityManager) config.context().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
            ConnectivityManager.TYPE_WIFI);
    return info.isConnected();
  }

  /**
   * Chapters that are not downloaded stream over HTTP with a user agent built from the engine
   * version; downloaded ones read through PersistenceEngineFactory. The chapter becomes the media
   * item's tag, which updateCurrentChapter, getChapterList, seekToChapter and updatePlaylist read
   * back.
   */
  private MediaSource buildMediaSource(Chapter chapter) {
    DataSource.Factory dataSource;
    if (!chapter.getDownloadStatus().equals(DownloadStatus.DOWNLOADED)) {
      String agent = String.format("Android SDK %s", config.version());
      dataSource =
          new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(config.context(), agent));
    } else {
      dataSource = new PersistenceEngineFactory(config.context(), persistence);
    }

    return new ProgressiveMediaSource.Factory(dataSource)
        .createMediaSource(new MediaItem.Builder().setUri(Uri.parse(chapter.getUrl())).setTag(chapter).build());
  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    Timber.d("Timeline changed!");
    // Only a playlist change is handled; other timeline changes are ignored.
    if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) {
      Timber.d("PREPARED!");
      synchronized (lock) {
        // Speed and start position come from the stored request, and the seek passes seeking as
        // false.
        startAudio(playRequest.getSpeed());
        seekToChapter(requestedChapter, playRequest.getPosition(), false);
        // Index of the requested chapter in the full list; chapters before it are inserted at
        // their own index and later ones appended. For chapters [A, B, C, D] with C requested,
        // real is 2: A goes to 0 giving [A, C], B to 1 giving [A, B, C], and D is appended giving
        // [A, B, C, D]. This holds because chapters are emitted in list order.
        final int real = chapters.indexOf(requestedChapter);
        // Subscribed on the handler's looper, so the inserts run on the player's thread;
        // loadAndPlay unsubscribes this before replacing the playlist.
        subscription =
            Observable.from(chapters).subscribeOn(AndroidSchedulers.from(getPlaybackLooper())).filter(this::isNotRequestedChapter)
                .subscribe(new Observer<Chapter>() {
                  @Override public void onCompleted() {
                  }

                  @Override public void onError(Throwable e) {
                    Timber.e(e, "Exception loading player: %s", e.getMessage());
                  }

                  @Override public void onNext(Chapter chapter) {
                    Timber.d("Inserting %s at %d", chapter.friendlyName(),
                        chapters.indexOf(chapter));
                    if (chapters.indexOf(chapter) < real) {
                      mediaSources.addMediaSource(chapters.indexOf(chapter),
                          buildMediaSource(chapter));
                    } else {
                      mediaSources.addMediaSource(buildMediaSource(chapter));
                    }
                  }
                });
      }
    }
  }

  /**
   * Uses Chapter.equals, the same test seekToChapter uses to find the requested window.
   */
  private Boolean isNotRequestedChapter(Chapter chapter) {
    return !chapter.equals(requestedChapter);
  }

  /**
   * Prepares whatever mediaSources holds when the task runs, which is the list built by the latest
   * loadAndPlay.
   */
  private void prepareSource() {
    player.prepare(mediaSources);
  }

  private void skipToNext() {
    Timber.d("Calling next on Simple ExoPlayer");
    player.next();
  }

  private void sendWifiRestricted() {
    postEventAsync(true, 31055, "Playback restricted to wifi.");
  }

  /**
   * Restarts at the speed last seen by updateProgress.
   */
  private void checkDownloadAndResume() {
    Timber.d("Checking current chapter download status...");
    if ((getCurrentChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(
        playRequest))) {
      Timber.d("Chapter downloaded or streaming allowed.");
      startAudio(getSpeed());
    } else {
      postEventAsync(true, 31055, "Playback restricted to wifi.");
    }
  }

  private void playNow() {
    player.previous();
  }

  private void sendWifiRestrictedPause() {
    postEventAsync(true, 31055, "Playback restricted to wifi.");
  }

  private void disableAudioBecomingNoisy() {
    player.setPlayWhenReady(false);
  }

  private void createPlayer(AudioEngineConfig config) {
    Timber.d("Creating ExoPlayer on thread %s", Thread.currentThread().toString());
    player = new ExoPlayer.Builder(config.context()).build();
    player.addListener(this);
  }

  private void requestAudioFocus(AudioAttributes audioAttributes) {
    player.setAudioAttributes(audioAttributes, true);
  }

  private void setPlayWhenReadyOnly(AudioAttributes audioAttributes) {
    player.setAudioAttributes(audioAttributes, false);
  }

  private void enableNoisyReceiver() {
    player.setHandleAudioBecomingNoisy(true);
  }

  private void disableNoisyReceiver() {
    player.setHandleAudioBecomingNoisy(false);
  }

  private void enableBecomingNoisyHandling() {
    player.setHandleAudioBecomingNoisy(true);
  }

  private void setPlayWhenReadyTrue() {
    player.setPlayWhenReady(true);
  }

  private void stopPlayer() {
    player.stop();
  }

  /**
   * Position from the last progress tick, in the player's milliseconds.
   */
  long getLastPosition() {
    return lastPosition;
  }

  PlayerStateHolder getStateSubject() {
    return stateSubject;
  }
}
