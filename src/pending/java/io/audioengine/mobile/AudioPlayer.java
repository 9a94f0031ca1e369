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

import com.google.android.exoplayer2.decoder.d;

import fi.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import m6.a0_2;
import m6.g_2;
import m6.i0_2;
import m6.n_2;

import p5.c0_2;
import p5.e0_2;
import p5.j_2;
import p5.l0_2;
import p5.m0_2;
import p5.t0_2;
import p5.u0_2;

import app.audio.codec.c;
import app.audio.codec.m_2;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import y6.e_2;

import z6.f0_2;

/**
 * Implements the player listener callbacks and supplies the session, device and speed details that
 * ListeningTracker reads through ListeningSource. Player work is posted to a single handler
 * thread, so posted tasks run in the order they were posted.
 */
class AudioPlayer implements m0_2.a_2, m_2, ListeningSource {

  private final PowerManager powerManager;
  private final AudioManager audioManager;
  private final SharedPreferences prefs;

  private final ListeningTracker listeningTracker;
  private Subscription subscription;
  /**
   * Starts as an empty-id Content so events built before the first loadAndPlay have a non-null
   * content.
   */
  private Content content = Content.builder().id("").build();
  private PlayRequest playRequest;
  private List<Chapter> chapters;
  private Chapter requestedChapter;
  private t0_2 player;
  private AudioEngineConfig config;
  private PlaybackEventBus eventSubject;
  private PlayerStateHolder stateSubject;
  private int lastState;
  private boolean seeking;

  private g_2 mediaSources = new g_2();
  private Chapter currentChapter;
  /**
   * Kept as one Runnable instance so handler.removeCallbacks can cancel a scheduled progress tick.
   */
  private Runnable progressRunnable = this::updateProgress;
  private final HandlerThread handlerThread;
  private final Handler handler;
  private PersistenceEngine persistence;
  private long lastPosition;
  private float speed;
  /**
   * Guards content, playRequest, chapters, requestedChapter and mediaSources between loadAndPlay,
   * updatePlaylist and the prepared callback in B.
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
    this.handlerThread = new HandlerThread("ExampleMediaPlayer");
    handlerThread.start();
    this.handler = new Handler(handlerThread.getLooper());
    listeningTracker = new ListeningTracker(this.config.context(), this);
    if (!isAuthorsDirectApp()) {
      listeningTracker.start();
    }
    // player is null until this posted task runs on the handler thread.
    handler.post(() -> createPlayer(config));
    this.eventSubject = eventSubject;
    this.stateSubject = stateSubject;
    // Starts IDLE, and lastState 1 matches the idle state in z, so the first transition out of
    // idle is compared against it.
    setState(PlayerState.IDLE);
    // player state idle
    this.lastState = 1;
    this.speed = 1.0f;
  }

  /**
   * A null code throws here, because code.equals is called before any null check.
   */
  private PlaybackEvent buildPlaybackEvent(boolean error, Integer code, String message) {
    a_2.a("Building playback event. Getting correct chapter.");
    Chapter chapter;
    // A chapter-complete event (50001) sent mid-list takes its chapter from
    // getCurrentWindowChapter rather than the cached currentChapter.
    if (isPlaylistEnded() || !code.equals(50001)) {
      a_2.a("Getting chapter for code %d", code);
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
        player.g(),
        player.getDuration(),
        player.h(),
        player.m(),
        player.X().a,
        chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED);
  }

  /**
   * Never returns null: an index of -1 or one past the list falls back to the cached chapter, then
   * to an empty Chapter.
   */
  private Chapter getCurrentChapterOrNew() {
    int currentPosition = player.p();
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

  private boolean isAuthorsDirectApp() {
    return config.context().getPackageName().equals("com.findaway.authorsdirect");
  }

  /**
   * Events are built when the handler runs the task, so they report player state at that moment,
   * not at the time of the call.
   */
  private void postEventAsync(boolean error, Integer code, String message) {
    handler.post(() -> emitPlaybackEvent(error, code, message));
  }

  private void setState(PlayerState state) {
    this.stateSubject.setState(state);
  }

  /**
   * Clearing the callback stops the self-rescheduling progress chain from updateProgress.
   */
  private void stopProgressUpdates() {
    handler.removeCallbacks(progressRunnable);
    if (!isAuthorsDirectApp()) {
      listeningTracker.listeningEnded();
    }
  }

  /**
   * A null request counts as restricted, so it needs wifi.
   */
  private boolean canPlayRequest(PlayRequest request) {
    if (request != null && !request.getRestrictToWifi()) {
      return true;
    } else {
      a_2.a("Checking if wifi is connected? %s", isWifiConnected());
      return isWifiConnected();
    }
  }

  private boolean isPlaying() {
    return player.c();
  }

  /**
   * Reschedules itself only while this condition holds, so the chain ends on its own once playback
   * pauses, stops or ends.
   */
  private void updateProgress() {
    // ready and playing, or buffering
    if ((player.getPlaybackState() == 3 && isPlaying())
        || player.getPlaybackState() == 2) {
      Chapter chapter = getCurrentChapter();
      long position = player.getCurrentPosition();
      lastPosition = position;
      long duration = player.getDuration();
      float playbackSpeed = player.X().a;

      if (content != null && chapter != null) {
        eventSubject.emit(new PlaybackEvent(null, false, 50009, "Progress updated.", null, content,
            chapter,
            position, duration, player.h(), player.m(),
            playbackSpeed, chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED));
      }

      // Integer division truncates, e.g. 2999 ms gives 2 s.
      Long positionSeconds = position / 1000;

      // 50010 is sent once per speed change, because speed is updated before the next tick
      // compares again.
      if (playbackSpeed != speed) {
        speed = playbackSpeed;
        eventSubject.emit(new PlaybackEvent(null, false, 50010, "Progress update", null,
            content, getCurrentChapter(), position, duration, player.h(), player.m(),
            playbackSpeed, chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED));
      }

      if (!isAuthorsDirectApp()) {
        listeningTracker.listenToSecond(chapter.getPlaylistToken(), content, chapter, positionSeconds);
      } else {
        a_2.a("Listening tracking has been restricted.");
      }
      a_2.a("Scheduling next update for %d milliseconds", Math.round(1000 / playbackSpeed));
      // The interval shrinks with speed so ticks come about once per second of content: 1.5x gives
      // 667 ms, 2.0x gives 500 ms.
      handler.postDelayed(progressRunnable, Math.round(1000 / playbackSpeed));
    }
  }

  /**
   * Removing first keeps at most one progress chain, so repeated starts cannot double the tick
   * rate.
   */
  private void startProgressUpdates() {
    handler.removeCallbacks(progressRunnable);
    handler.post(progressRunnable);
  }

  private void requestCurrentChapter() {
    a_2.a("getChapter literally called on thread %s", Thread.currentThread().toString());
    a_2.a("Getting current chapter...");
    // Posted, not run inline, so currentChapter changes only when the handler reaches it; reads
    // made earlier see the previous chapter.
    handler.post(this::updateCurrentChapter);
  }

  /**
   * When both checks fail, currentChapter keeps its previous value.
   */
  private void updateCurrentChapter() {
    int currentIndex = player.f();
    u0_2 timeline = player.k();
    if(timeline.q() > 0) {
      currentChapter = (Chapter) player.o();
    } else {
      if(currentIndex >= 0 && mediaSources.W() > 0 && currentIndex < mediaSources.W()) {
        currentChapter = (Chapter) mediaSources.S(currentIndex).getTag();
      }
    }
  }

  private boolean isPlaylistEnded() {
    return !player.k().r() && player.p() == -1;
  }

  void resumeOrWarn() {
    // Downloaded chapters play regardless of the wifi restriction.
    if(getCurrentWindowChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(playRequest)) {
      handler.post(this::playNow);
    } else {
      handler.post(this::sendWifiRestrictedPause);
    }
  }

  private Chapter getCurrentWindowChapter() {
    int currentPosition = player.q();
    List<Chapter> chapters = getChapterList();
    if (currentPosition != -1 && chapters.size() > currentPosition) {
      return chapters.get(currentPosition);
    } else {
      Chapter chapter = getCurrentChapter();
      return chapter != null ? chapter : new Chapter();
    }
  }

  void pauseNow() {
    handler.post(this::disableAudioBecomingNoisy);
  }

  void resume() {
    a_2.a("Resuming...");
    handler.post(this::checkDownloadAndResume);
  }

  void seekToPosition(long ms) {
    handler.post(() -> seekTo(ms));
  }

  /**
   * The seeking flag is set before the seek so that z sends 50008 on the next ready state when it
   * is true. Any exception becomes a 51032 error event.
   */
  void seekToChapter(Chapter chapter, long position, boolean seeking) {
    this.seeking = seeking;
    try {
      u0_2 timeline = player.k();
      a_2.a("Checking %d chapters for current one.", timeline.q());
      for(int i = 0; i < timeline.q(); i++) {
        a_2.a("Checking %s", ((Chapter) timeline.p(i, new u0_2.c(), true).b).friendlyName());
        if(chapter.equals(chapter)) {
          a_2.a("Yes! Seeking to %d, %d", i, position);
          player.b(i, position);
          break;
        } else {
          a_2.a("Nope.");
        }
      }
    } catch (Exception e) {
      a_2.c(e, "Exception while seeking: %s", e.getMessage());
      postEventAsync(true, 51032, e.getMessage());
    }
  }

  private void seekTo(long position) {
    try {
      player.v(position);
    } catch (e0_2 e) {
      a_2.c(e, "Illegal seek position: %s", e.getMessage());
      postEventAsync(true, 51032, String.format("Illegal seek position '%s' in chapter '%s'", position, getCurrentChapter().friendlyName()));
    }
  }

  private void emitPlaybackEvent(boolean error, Integer code, String message) {
    eventSubject.emit(buildPlaybackEvent(error, code, message));
  }

  void setPlaybackSpeed(float speed) {
    l0_2 parameters = new l0_2(speed, 1.0f);
    handler.post(() -> applyPlaybackParameters(parameters));
  }

  private void applyPlaybackParameters(l0_2 parameters) {
    player.i0(parameters);
  }

  /**
   * The handler runs these posts in order: speed, audio focus, noisy handling, then
   * play-when-ready last.
   */
  void startAudio(float speed) {
    setPlaybackSpeed(speed);
    a_2.a("Starting audio!");
    // handle audio focus programmatically according to preference
    a_2.a("We are managing focus. Requesting now...");
    c audioAttributes = new c.b_2().c(1)
        .b(1).a();
    // An unset preference counts as true.
    if (prefs.getBoolean("com.findaway.audioengine.playback.MANAGE_AUDIO_FOCUS", true)) {
      handler.post(() -> requestAudioFocus(audioAttributes));
    } else {
      a_2.a("We are not managing focus. Setting play when ready.");
      handler.post(() -> setPlayWhenReadyOnly(audioAttributes));
    }
    if (prefs.getBoolean("com.findaway.audioengine.playback.MANAGE_BECOMING_NOISY", true)) {
      handler.post(this::enableNoisyReceiver);
    } else {
      handler.post(this::disableNoisyReceiver);
    }
    handler.post(this::setPlayWhenReadyTrue);
  }

  void stopAudio() {
    handler.post(this::stopPlayer);
  }

  void loadAndPlay(Content content, List<Chapter> chapters, Chapter chapter, PlayRequest request) {
    a_2.a("Request to load and play...");
    if ((chapter.getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(request))) {
      a_2.a("Downloaded or streaming allowed. Proceeding...");
      // Stops inserting chapters from the previous load into the list that is cleared below.
      if (subscription != null && !subscription.isUnsubscribed()) {
        subscription.unsubscribe();
      }

      synchronized (lock) {
        a_2.a("Preparing...");
        this.content = content;
        playRequest = request;
        this.chapters = chapters;
        requestedChapter = chapter;
        // Only the requested chapter is added now; B inserts the rest after the prepared timeline
        // arrives.
        mediaSources.K();
        mediaSources.F(buildMediaSource(chapter));
        handler.post(this::prepareSource);
        a_2.a("Added requested chapter and prepared.");
      }
    } else {
      a_2.g("No wifi. Sending restricted error.");
      postEventAsync(true, 31055, "Playback restricted to wifi.");
    }
  }

  void prepareForPlayback() {
    if (getCurrentChapterOrNew().getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(playRequest)) {
      handler.post(this::skipToNext);
    } else {
      handler.post(this::sendWifiRestricted);
    }
  }

  /**
   * Does nothing when the cached chapter equals the argument. A source counts as matching when its
   * content id, part and chapter number all equal the argument's. Each match is removed and
   * rebuilt at the same index, so the list order is kept.
   */
  public void updatePlaylist(Chapter currentChapter) {
    a_2.a("Updating playlist...");
    if (getCurrentChapter() != null && !getCurrentChapter().equals(currentChapter)) {
      a_2.a("Updating chapter %s", currentChapter);
      synchronized (lock) {
        a_2.a("Looping through %d media sources...", mediaSources.W());
        for (int i = 0; i < mediaSources.W(); i++) {
          Chapter tag = (Chapter) mediaSources.S(i).getTag();
          if (tag.getContentId().equals(currentChapter.getContentId()) && tag.getPart() == currentChapter.getPart() && tag.getChapter() == currentChapter.getChapter()) {
            a_2.a("Yes! Updating with %s", currentChapter);
            mediaSources.c0(i);
            mediaSources.E(i, buildMediaSource(currentChapter));
          }
        }
      }
    }
  }

  Observable<PlaybackEvent> observePlaybackEvents() {
    // Buffers every event for slow subscribers; the state stream below keeps only the latest
    // state.
    return eventSubject.observeEvents().onBackpressureBuffer();
  }

  @Nullable
  Chapter getCurrentChapter() {
    Chapter currentChapter = this.currentChapter;
    if (currentChapter == null) {
      return new Chapter();
    }
    return currentChapter;
  }

  List<Chapter> getChapterList() {
    List<Chapter> chapters = new ArrayList<>();
    u0_2 timeline = player.k();
    for (int i = 0; i < timeline.q(); i++) {
      chapters.add((Chapter) timeline.p(i, new u0_2.c(), true).b);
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

  Observable<PlayerState> getStateStream() {
    return stateSubject.observeState().onBackpressureLatest();
  }

  @Override public void a(int i) {

  }

  @Override public void b(l0_2 parameters) {

  }

  @Override
  public void e(j_2 error) {
    a_2.b("Playback Exception type %d: %s", error.a, error.getMessage());
    int type = error.a;
    // Known types all use 51001 and differ only in where the message comes from; any other type
    // uses 51000 with a fallback message.
    Integer code = 51001;
    if (type == 0) {
      a_2.a("ExoPlaybackException: TYPE_SOURCE");
      postEventAsync(true, code, error.f().getMessage());
    } else if (type == 1) {
      a_2.a("ExoPlaybackException: TYPE_RENDERER");
      postEventAsync(true, code, error.e().getMessage());
    } else if (type == 2) {
      a_2.a("ExoPlaybackException: TYPE_UNEXPECTED");
      postEventAsync(true, code, error.g().getMessage());
    } else if (type == 4) {
      a_2.a("ExoPlaybackException: TYPE_OUT_OF_MEMORY");
      postEventAsync(true, code, error.g().getMessage());
    } else if (type == 3) {
      a_2.a("ExoPlaybackException: TYPE_REMOTE");
      postEventAsync(true, code, error.g().getMessage());
    } else {
      a_2.a("ExoPlaybackException: %d", type);
      postEventAsync(true, 51000, error.getMessage() != null ? error.getMessage() : "Unknown ExoPlayer exception occurred.");
    }
  }

  @Override public void onRepeatModeChanged(int repeatMode) {

  }

  @Override public void f(boolean isLoading) {

  }

  @Override
  public void g(int reason) {
    a_2.a("Discontinuity!!");
    requestCurrentChapter();
    // A transition sends 50001 for the finished chapter, then either 50000 or a wifi error
    // followed by stopAudio.
    if (reason == 0) {
      a_2.a("Transition!!");
      postEventAsync(false, 50001, "Chapter playback complete.");
      if(getCurrentChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(playRequest)) {
        postEventAsync(false, 50000, "Playback started.");
      } else {
        postEventAsync(true, 31055, "Playback restricted to wifi.");
        stopAudio();
      }
    } else if (reason == 1) {
      a_2.a("Seek!!");
      // z then sends 50008 when the player next reaches state 3.
      seeking = true;
    } else if (reason == 2) {
      a_2.a("Seek adjustment!!");
    } else if (reason == 4) {
      a_2.a("Internal!!");
    }
  }

  @Override public void t(c0_2 format) {

  }

  @Override public void r(i0_2 trackGroups, x6.g_2 trackSelections) {

  }

  @Override public void o() {

  }

  @Override public void x(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
  }

  @Override public void h(d counters) {

  }

  @Override public void G(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    a_2.g("Sink underrun...");
  }

  @Override public void j(d counters) {

  }

  /**
   * Called each time the player's state changes. Sends the matching playback events and
   * updates the player state.
   */
  @Override
  public void z(boolean playWhenReady, int playbackState) {
    a_2.a("State now %d. Play when ready? %s. Previous state was %d", playbackState,
        playWhenReady, lastState);
    if (playbackState == 1) {
      setState(PlayerState.IDLE);
      handler.removeCallbacks(progressRunnable);
      if (prefs.getBoolean("com.findaway.audioengine.playback.MANAGE_BECOMING_NOISY", true)) {
        handler.post(this::enableBecomingNoisyHandling);
      }
      // 50004 is sent only when dropping from ready (3) to idle while play was still requested.
      if (lastState == 3 && playWhenReady) {
        postEventAsync(false, 50004, "Playback has stopped.");
      }
    } else if (playbackState == 2) {
      a_2.a("Sending event BUFFERING.");
      postEventAsync(false, 50006, "Playback buffering started.");
      setState(PlayerState.BUFFERING);
    } else if (playbackState == 3) {
      // 50007 pairs with the 50006 sent on entering state 2.
      if (lastState == 2) {
          postEventAsync(false, 50007, "Playback buffering ended.");
      }
      if (seeking) {
        a_2.a("Sending SEEK_COMPLETE...");
        postEventAsync(false, 50008, "Playback seek complete.");
        seeking = false;
      }
      if (playWhenReady) {
        a_2.a("Sending event STARTED (playerStateChanged).");
        postEventAsync(false, 50000, "Playback started.");
        setState(PlayerState.PLAYING);
        startProgressUpdates();
      } else {
        a_2.a("Sending event PAUSED.");
        postEventAsync(false, 50003, "Playback paused.");
        setState(PlayerState.PAUSED);
        stopProgressUpdates();
      }
    } else if (playbackState == 4) {
      a_2.a("State ended. Sending playback ended event.");
      // 50002 is sent only when isPlaylistEnded holds; STOPPED is set either way.
      if(isPlaylistEnded()) {
        postEventAsync(false, 50002, "Playback has ended.");
      }
      setState(PlayerState.STOPPED);
      stopProgressUpdates();
    }
    lastState = playbackState;
  }

  @Override
  public AudioEngineInfo getAudioEngineInfo() {
    return new AudioEngineInfo(config.version(), "v4");
  }

  @Override
  public String getPathToEar() {
    String ear;
    try {
      // Bluetooth is checked before wired, so it wins when both report on. Any exception yields
      // "Unknown".
      if (audioManager.isBluetoothA2dpOn()) {
        ear = "Bluetooth";
      } else if (audioManager.isWiredHeadsetOn()) {
        ear = "Wired";
      } else {
        ear = "Speaker";
      }
    } catch (Exception e) {
      a_2.c(e, "Exception getting path to ear: " + e.getMessage());
      ear = "Unknown";
    }
    return ear;
  }

  @Override
  public String getScreenState() {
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
   * The id is generated once and stored under AEListenUUID; later calls return the stored value.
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

  private boolean isWifiConnected() {
    NetworkInfo info =
        ((ConnectivityManager) config.context().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
            ConnectivityManager.TYPE_WIFI);
    return info.isConnected();
  }

  private n_2 buildMediaSource(Chapter chapter) {
    e_2.a_2 dataSource;
    // Anything not DOWNLOADED is fetched over the network with an SDK user agent; downloaded
    // chapters are read through the persistence engine.
    if (!chapter.getDownloadStatus().equals(DownloadStatus.DOWNLOADED)) {
      String agent = String.format("Android SDK %s", config.version());
      dataSource =
          new y6.m_2(f0_2.U(config.context(), agent));
    } else {
      dataSource = new PersistenceEngineFactory(config.context(), persistence);
    }

    return new a0_2.a_2(dataSource)
        .b(chapter)
        .a(Uri.parse(chapter.getUrl()));
  }

  @Override
  public void B(u0_2 timeline, int reason) {
    a_2.a("Timeline changed!");
    // Only reason 0 is handled; other timeline changes are ignored.
    if (reason == 0) {
      a_2.a("PREPARED!");
      synchronized (lock) {
        startAudio(playRequest.getSpeed());
        seekToChapter(requestedChapter, playRequest.getPosition(), false);
        // If chapters does not hold requestedChapter, real is -1 and every other chapter is
        // appended.
        final int real = chapters.indexOf(requestedChapter);
        // Runs on the playback looper. Chapters before the requested one go in at their list index
        // and later ones are appended, so the final order matches chapters. For example, with
        // [A,B,C,D] and C requested (real 2): A at 0 gives [A,C], B at 1 gives [A,B,C], and D
        // appended gives [A,B,C,D].
        subscription =
            Observable.from(chapters).subscribeOn(AndroidSchedulers.from(getPlaybackLooper())).filter(this::isNotRequestedChapter)
                .subscribe(new Observer<Chapter>() {
                  @Override public void onCompleted() {
                  }

                  @Override public void onError(Throwable e) {
                    a_2.c(e, "Exception loading player: %s", e.getMessage());
                  }

                  @Override public void onNext(Chapter chapter) {
                    a_2.a("Inserting %s at %d", chapter.friendlyName(),
                        chapters.indexOf(chapter));
                    if (chapters.indexOf(chapter) < real) {
                      mediaSources.E(chapters.indexOf(chapter),
                          buildMediaSource(chapter));
                    } else {
                      mediaSources.F(buildMediaSource(chapter));
                    }
                  }
                });
      }
    }
  }

  /**
   * Uses equals, so any chapter equal to the requested one is skipped and not inserted twice.
   */
  private Boolean isNotRequestedChapter(Chapter chapter) {
    return !chapter.equals(requestedChapter);
  }

  private void prepareSource() {
    player.a0(mediaSources);
  }

  private void skipToNext() {
    a_2.a("Calling next on Simple ExoPlayer");
    player.t();
  }

  private void sendWifiRestricted() {
    postEventAsync(true, 31055, "Playback restricted to wifi.");
  }

  private void checkDownloadAndResume() {
    a_2.a("Checking current chapter download status...");
    if ((getCurrentChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || canPlayRequest(
        playRequest))) {
      a_2.a("Chapter downloaded or streaming allowed.");
      startAudio(getSpeed());
    } else {
      postEventAsync(true, 31055, "Playback restricted to wifi.");
    }
  }

  private void playNow() {
    player.u();
  }

  private void sendWifiRestrictedPause() {
    postEventAsync(true, 31055, "Playback restricted to wifi.");
  }

  private void disableAudioBecomingNoisy() {
    player.h0(false);
  }

  private void createPlayer(AudioEngineConfig config) {
    a_2.a("Creating ExoPlayer on thread %s", Thread.currentThread().toString());
    player = new t0_2.b_2(config.context()).a();
    player.S(this);
  }

  private void requestAudioFocus(c audioAttributes) {
    player.f0(audioAttributes, true);
  }

  private void setPlayWhenReadyOnly(c audioAttributes) {
    player.f0(audioAttributes, false);
  }

  private void enableNoisyReceiver() {
    player.g0(true);
  }

  private void disableNoisyReceiver() {
    player.g0(false);
  }

  private void enableBecomingNoisyHandling() {
    player.g0(true);
  }

  private void setPlayWhenReadyTrue() {
    player.h0(true);
  }

  private void stopPlayer() {
    player.x();
  }

  long getLastPosition() {
    return lastPosition;
  }

  PlayerStateHolder getStateSubject() {
    return stateSubject;
  }
}
