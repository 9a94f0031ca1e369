/*
 * Runs audiobook playback as a media browser service: start intents, media session callbacks and
 * package broadcasts drive the shared PlaybackEngine. The engine's event stream in turn updates
 * the media session state, the custom-view playback notification and a part-download notification.
 * onCreate must run first: it obtains the engine, subscribes to its events and player state,
 * creates the MediaSessionCompat and registers PlayerServiceReceiver. initializePlayback then runs
 * for the play action from onStartCommand; it loads the book, cover and contents items and issues
 * the PlayRequest. Most handlers share audiobookProduct, chapterIndex, notificationBuilder and the
 * playbackStateBuilder that buildPlaybackActions recreates. Positions are saved through
 * AudioBookUtils on pause, stop, book switch and book end, and sleep timers, 30-second skips
 * across chapters, speed cycling and statistics bundles build on the same state.
 */
package com.lorvoro.bnaudiobooksdk;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import app.library.model.Audiobook;
import app.library.model.AudiobooksManager;
import app.library.model.Bookmark;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;
import app.library.model.DownloadState;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.Chapter;
import io.audioengine.mobile.DownloadEngine;
import io.audioengine.mobile.DownloadStatus;
import io.audioengine.mobile.PlayRequest;
import io.audioengine.mobile.PlaybackEngine;
import io.audioengine.mobile.PlaybackEvent;
import io.audioengine.mobile.PlayerState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import app.settings.SettingsAccessor;

/**
 * Media browser service that plays audiobooks, keeps the media session in sync and shows
 * the playback and download notifications.
 */
public class PlayerService extends MediaBrowserServiceCompat {
    //-----------------------------------------------------------------------------
    // Constants and Members
    //-----------------------------------------------------------------------------

    private static final String TAG = "PlayerService";
    /**
     * Channel IDs for the two notification channels; createNotificationChannels creates each only
     * when getNotificationChannel reports it missing, and the notification builders bind playback
     * and download notifications to them.
     */
    private static String playbackChannelId = "com.lorvoro.bnaudiobooksdk.notifications.playback";
    private static String downloadChannelId = "com.lorvoro.bnaudiobooksdk.notifications.download";
    /**
     * Constant true, so showPlaybackNotification calls startForeground and stopPlaybackWithMark
     * calls stopForeground; the notify and cancel branches beside them run only if this constant
     * is changed.
     */
    private static final boolean useForegroundService = true;

    /**
     * Book currently loaded, null until a play intent or a redelivered start intent supplies it
     * through its parcelable extra.
     */
    private Audiobook audiobookProduct;
    /**
     * Added to chapterIndex in onChapterCompleted when picking the next ChapterEntry;
     * onStartCommand sets it to 1 only for a redelivered intent whose first download item reports
     * a track count of 0, and to 0 otherwise.
     */
    private int partOffset = 0;
    private String bookTitle;
    /**
     * ID of the ongoing playback notification, shared by startForeground, notify, cancel and
     * isPlaybackNotificationShown; the download notification is posted under a separate literal ID
     * so the two never replace each other.
     */
    private Integer notificationId = 1852956547;
    /**
     * Builder of the main notification, replaced by refreshNotification.
     * showPlaybackNotification(false) and the onPlayback handlers edit and repost its content
     * views, so it must be set before any of them run.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private MediaSessionCompat mediaSession;
    /**
     * True while the engine has content loaded, started or paused; onTaskRemoved stops playback
     * only when it is set.
     */
    private boolean hasActivePlayback = false;
    /**
     * Set by handlePlaybackEnded so that the next PLAYBACK_STARTED immediately pauses the rewound
     * book instead of letting it play.
     */
    private boolean startPaused;
    /**
     * Once the book has ended, the position-saving steps in pausePlayback, stopPlaybackWithMark
     * and initializePlayback are skipped so the end-of-book record is kept; a normal
     * PLAYBACK_STARTED clears it.
     */
    private boolean playbackEnded;
    /**
     * Read from every start intent with a default of true; when streaming is not allowed, the
     * initial notification and the play call go ahead only if this is true.
     */
    private boolean isLrpDownloaded;
    /**
     * Switches the bookmark custom action to its clicked icon for two seconds after a bookmark
     * action.
     */
    private boolean bookmarked = false;
    /**
     * Chapters counted as streamed or local since the last statistics bundle; buildStatsBundle
     * reports both and then resets them.
     */
    private int streamedChapters = 0;
    private int localChapters = 0;
    /**
     * Last chapter number counted by onPlaybackStarted. The initial -1 matches no chapter, so the
     * first start is counted; stopPlaybackWithMark puts it back to -1.
     */
    private int currentChapterNumber = -1;
    private int lastChapterNumber = 0;
    /**
     * Set from getChapterAbsIndex when playback is initialized or started, to 0 when a finished
     * book restarts paused, and to the engine's chapter number in onChapterCompleted; titles and
     * next/previous lookups read it.
     */
    private int chapterIndex; // index of the current chapter
    /**
     * Bitmap drawn in the notifications. originalCover keeps the downloaded image so
     * onConfigurationChanged can derive cover again, and it is null when the bundled default cover
     * is in use.
     */
    private Bitmap cover;
    private Bitmap originalCover;
    /**
     * The book's DownloadItems, indexed by chapterIndex for titles, restart and next-chapter
     * lookup; chapterEntries holds one ChapterEntry per item for download-state tracking.
     */
    private ArrayList chapterList;
    private ArrayList chapterEntries;
    /**
     * Media IDs opened from the browser during the current auto session; reportAutoViewedSession
     * reports its size and empties it.
     */
    private HashSet openedEans;
    private AudioBooksSource mediaBrowserContent;
    /**
     * True from onGetRoot until reportAutoViewedSession reports, so each session is reported once.
     */
    private boolean autoViewActive = false;
    private PlayerServiceReceiver playerReceiver;
    private Subscription playbackEventsSubscription;
    private Subscription playerStateSubscription;
    /**
     * Recreated by buildPlaybackActions whenever an action icon changes; updatePlaybackState and
     * the search-error path write into it so the custom actions stay attached to every published
     * state.
     */
    private PlaybackStateCompat.Builder playbackStateBuilder;
    private MediaMetadataCompat.Builder metadataBuilder;
    private PlaybackEngine playbackEngine;
    /**
     * Latest state pushed by the engine's getState stream; onPlay treats IDLE as nothing loaded
     * and starts a book instead of resuming.
     */
    private PlayerState playerState = PlayerState.IDLE;
    /**
     * Set when PLAYBACK_PREPARING arrives; an AUDIO_FORMAT_ERROR is reported and stops playback
     * only once this is true.
     */
    private boolean preparing = false;
    /**
     * Created by buildMainNotification; onPlaybackStarted wires pauseIntent to the play/pause
     * button and onPlaybackPaused wires resumeIntent.
     */
    private PendingIntent pauseIntent;
    private PendingIntent resumeIntent;
    private PendingIntent mediaButtonIntent;
    private CountDownTimer sleepTimer;
    /**
     * Milliseconds left on the timed sleep timer, written each second by onTick and zeroed by
     * resetSleepTimer.
     */
    private long sleepTimerRemaining;
    /**
     * Sleep selection: 0 is off, 1 to 4 are 15-minute steps (3 gives 45 minutes), and any larger
     * value pauses at the end of the chapter.
     */
    private int sleepTimerIndex;
    /**
     * Previous selection; setSleepTimer restarts the timer only when a new index differs from it.
     */
    private int lastSleepTimerIndex;
    private boolean endOfChapterSleep;
    /**
     * Icon of the speed custom action, chosen by setSpeedIcon from the rounded speed.
     */
    private int speedIconRes = DrawableResources.ic_speed_1x;
    /**
     * Two-second timer that restores the bookmark icon; it is cancelled before a new one starts
     * and when playback stops.
     */
    private CountDownTimer playbackTimer = null;
    /**
     * Contents items built from the book, used to map a part and chapter to an absolute index or
     * an item ID.
     */
    private ArrayList partsList;
    /**
     * Value of the auto_download_audiobooks_in_parts setting read in onCreate; when false,
     * shouldShowNextPartNotification never returns true.
     */
    private boolean autoDownloadParts;
    /**
     * Uptime in ms at the last PLAYBACK_STARTED; lastUpdateTime holds the uptime of the last pause
     * after it, or 0, and getListeningSeconds takes their difference.
     */
    private long playbackStartTime;
    private long lastUpdateTime;

    //-----------------------------------------------------------------------------
    // Create and run services
    //-----------------------------------------------------------------------------

    private final IBinder binder = new PlayerBinder();

    /**
     * Local binder handed to in-process binds, giving the caller the service instance and its
     * public getters directly.
     */
    class PlayerBinder extends Binder {
        PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Media browser clients bind with SERVICE_INTERFACE and receive the framework's browser
     * binder; any other bind receives PlayerBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        } else {
            return this.binder;
        }
    }

    /**
     * Only a media browser unbind may close the auto-viewed session; reportAutoViewedSession
     * decides whether it does.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(intent.getAction())) {
            reportAutoViewedSession();
        }
        return super.onUnbind(intent);
    }

    /**
     * Only a cover loaded from a path is derived again for the new configuration and reposted;
     * with the default cover originalCover is null and nothing changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (originalCover != null) {
            cover = applyUiModeToCover(originalCover, newConfig);
            refreshNotification();
        }
    }

    /**
     * Returns null for a null bitmap and otherwise returns the given bitmap.
     */
    private static Bitmap applyUiModeToCover(Bitmap bitmapOriginal, Configuration config) {
        if (bitmapOriginal == null) {
            return null;
        }
        int uiMode = config.uiMode;
        return bitmapOriginal;
    }

    //-----------------------------------------------------------------------------/
    // Service lifecycle
    //-----------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        IntentUtils.logDebug("PlayerService: onCreate");

        // initialize and validate the AudioEngine
        try {
            // The engine must exist before anything else here, because the subscriptions below
            // dereference playbackEngine. A failure stops the service and returns before any
            // subscription, session or receiver is made, which is why onDestroy checks each of
            // them for null.
            if (!AudioEngineManager.getInstance().isInitialized()) {
                initializeAudioEngine();
            }
            playbackEngine = AudioEngine.Companion.getInstance().getPlaybackEngine();
        } catch (AudioEngineException ae) {
            Log.e(TAG, " Exception initializing AudioEngine" + ae);
            stopSelf();
            return;
        }

        // If the engine is already playing audio, set the status
        hasActivePlayback = (playbackEngine != null && (playbackEngine.isPlaying() || playbackEngine.isPaused()));

        // Channels must exist before any notification is built against their IDs.
        createNotificationChannels();

        // Read once per service creation; a later change to the setting applies the next time the
        // service is created.
        autoDownloadParts = AudioBookUtils.getAudiobookBooleanSetting(NookApplication.getContext(), "auto_download_audiobooks_in_parts", false);

        // Map the PlaybackEvents to notifications
        Log.d(TAG, "Subscribing to playback events.");
        // Events are observed on the main thread, so the handlers below run on the same thread as
        // the service lifecycle methods and can share fields without locking.
        playbackEventsSubscription = playbackEngine.events()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PlaybackEvent>() {
                    @Override
                    public void onNext(PlaybackEvent playbackEvent) {

                        // Dispatches on the event code; each branch updates local state and the
                        // notification, and all codes then reach the common session-state update
                        // at the end.
                        if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_PREPARING)) {
                            Log.d(TAG, "PLAYBACK_PREPARING");
                            onPlaybackPreparing(playbackEvent);
                        } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_STARTED)) {
                            Log.d(TAG, "PLAYBACK_STARTED");
                            // A start resets the listening clock; clearing lastUpdateTime makes
                            // getListeningSeconds measure from this start to now.
                            playbackStartTime = SystemClock.uptimeMillis();
                            lastUpdateTime = 0;
                            onPlaybackStarted(playbackEvent);
                            updateMediaMetadata();
                            hasActivePlayback = true;
                        } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_PAUSED)) {
                            Log.d(TAG, "PLAYBACK_PAUSED");
                            // The pause time closes the measured listening span.
                            lastUpdateTime = SystemClock.uptimeMillis();
                            onPlaybackPaused(playbackEvent);
                            hasActivePlayback = true;
                        } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_STOPPED)) {
                            Log.d(TAG, "PLAYBACK_STOPPED");
                            hasActivePlayback = false;
                            onPlaybackStopped();
                        } else if (playbackEvent.getCode().equals(PlaybackEvent.CHAPTER_PLAYBACK_COMPLETED)) {
                            Log.d(TAG, "CHAPTER_COMPLETED");
                            onChapterCompleted();
                        } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_ENDED)) {
                            Log.d(TAG, "PLAYBACK_ENDED");
                            handlePlaybackEnded();
                        } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_PROGRESS_UPDATE)) {
                            // When streaming is not permitted and this update comes from a stream,
                            // the chapter is not on the device: playback pauses with a toast and
                            // the reading-time span is closed.
                            if (!isStreamingAllowed() && playbackEvent.isStreaming()) {
                                Log.d(TAG, " Playback is from streaming. Chapter not downloaded. Stop and throw a dialog.");
                                Toast.makeText(PlayerService.this, R.string.chapter_not_downloaded, Toast.LENGTH_LONG).show();
                                playbackEngine.pause();
                                UsageStatisticsUtil.calculateTimeInfo(PlayerService.this, false);
                            }
                            // While EpdUtils.isEnabled is false, a missing playback notification
                            // is reposted from notificationBuilder on the next progress tick.
                            if (!EpdUtils.isEnabled()) {
                                if(!isPlaybackNotificationShown()) {
                                    showPlaybackNotification(false);
                                }
                            }
                            if (!EpdUtils.isEnabled()) {
                                // Maps the playing part and chapter to a contents item ID; itemId
                                // + 1 is the part named in the download notification.
                                int itemId = AudioBookUtils.findItemIdForChapter(partsList, playbackEvent.getChapter().getPart(), playbackEvent.getChapter().getChapter());
                                boolean isPartDownloaded = shouldShowNextPartNotification(playbackEvent, itemId);
                                if (isPartDownloaded) {
                                    Log.d(TAG, "Next part not downloaded, show download notification");
                                    showDownloadNotification(itemId + 1);
                                }
                            }
                        } else if (playbackEvent.getCode().equals(PlaybackEvent.AUDIO_FORMAT_ERROR)) {
                            Log.d(TAG, "AUDIO_FORMAT_ERROR");
                            // Format errors are reported through the download event helper and
                            // stop playback only after preparation began; earlier ones are only
                            // logged.
                            if (preparing) {
                                AudioBookUtils.sendDownloadEventNoChapter(NookApplication.getContext(), audiobookProduct.getPublisher(), audiobookProduct.getFilePath(),
                                        8, 501, "Audio format error: " + playbackEvent.getMessage());
                                stopPlayback();
                            } else {
                                Log.d(TAG, "Error before playback prepare. Ignore");
                            }
                        } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_RATE_CHANGE)) {
                            // A rate change from any source updates the speed icon, and
                            // buildPlaybackActions replaces the state builder so the new icon is
                            // in the state published below.
                            capPlaybackSpeed();
                            buildPlaybackActions();
                        }

                        // Every event, including codes without a branch above, republishes the
                        // session state; codes not listed in updatePlaybackState map to playing.
                        updatePlaybackState(playbackEvent.getCode());
                    }

                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted: EventSubscription");
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // The book may not be loaded yet, so the error event is sent only when
                        // there is one.
                        if (audiobookProduct != null) {
                            AudioBookUtils.sendDownloadEventNoChapter(NookApplication.getContext(), audiobookProduct.getPublisher(), audiobookProduct.getFilePath(),
                                    8, 501,
                                    "Error observing playback events: %s" + e.getMessage());
                        }
                        Log.e(TAG, "Error observing playback events: " + e.getMessage());
                        e.printStackTrace();
                    }
                });

        // This stream is not moved to the main thread, so playerState is written on whichever
        // thread the engine emits from.
        playerStateSubscription = playbackEngine.getState().subscribe(new Observer<PlayerState>() {
            @Override
            public void onNext(PlayerState playerState) {
                PlayerService.this.playerState = playerState;
                Log.d(TAG, "PlayerState changed to " + playerState);
            }

            @Override
            public void onCompleted() {
                // Do nothing.
            }

            @Override
            public void onError(Throwable ae) {
                Log.e(TAG, "Error getting PlayerState" + ae);
            }
        });

        // Broadcast PendingIntent for media button presses, handed to the session constructor;
        // FLAG_IMMUTABLE is set because recent Android versions require a mutability flag on every
        // PendingIntent.
        mediaButtonIntent = PendingIntent.getBroadcast(NookApplication.getContext(), 0, new Intent(Intent.ACTION_MEDIA_BUTTON),
                PendingIntent.FLAG_IMMUTABLE);
        // Empty until initializePlayback sets it from getProductCode, so a notification built
        // before a book loads shows no title.
        bookTitle = "";

        // Create a MediaSession
        mediaSession = new MediaSessionCompat(this, "PlayerService", null, mediaButtonIntent);
        // The callback receives transport controls and media buttons from controllers; the flags
        // ask the session to route both to it.
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(null);
        // Must run before updatePlaybackState, which writes into the playbackStateBuilder created
        // here.
        buildPlaybackActions();
        metadataBuilder = new MediaMetadataCompat.Builder();
        // Publishing the token lets browser clients attach controllers to this session, and the
        // first published state is STATE_NONE.
        setSessionToken(mediaSession.getSessionToken());
        updatePlaybackState(PlaybackEvent.NO_CURRENT_CONTENT);
        mediaSession.setActive(true);

        // Loads the browsable items now so the first onLoadChildren and voice searches can be
        // served from them.
        mediaBrowserContent = new AudioBooksSource();
        mediaBrowserContent.refresh();

        // Registered last, after the engine and session exist, since the receiver's actions call
        // into both.
        registerPlayerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand - Intent action " + intent.getAction());
        IntentUtils.logDebug("PlayerService: onStartCommand Intent action " + intent.getAction());

        // Media button intents delivered to the service are forwarded to the session, which hands
        // them to onMediaButtonEvent; for other actions this call does nothing.
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        // A redelivered intent restores the book from its extras. partOffset becomes 1 only when
        // the first download item reports zero tracks, e.g. items with track counts [0, 1, 2] give
        // 1 and [1, 2] give 0.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            audiobookProduct = intent.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product");
            if ((audiobookProduct != null) && (audiobookProduct.getDownloadItems() != null) && (audiobookProduct.getDownloadItems().size() > 0)
                    && (audiobookProduct.getDownloadItems().get(0).getTrackCount()) == 0) {
                partOffset = 1;
            } else {
                partOffset = 0;
            }
        }

        // createNotificationChannels normally set the manager already in onCreate; this covers the
        // case where it is still null.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Defaults to true, so a start intent without the extra lets playback proceed even when
        // streaming is disallowed.
        isLrpDownloaded = intent.getBooleanExtra("com.bn.intent.extra.is.lrp.downloaded", true);
        if (intent.getAction() != null) {
            // Only the play action loads a book; other actions are only logged here after the
            // media button forwarding above.
            if (intent.getAction().equals("com.lorvoro.bnaudiobooksdk.play")) {
                initializePlayback(intent);
            } else {
                Log.e(TAG, "Not initializing playback as intent is not to play");
            }
        } else {
            Log.e(TAG, "onStartCommand: Intent or action null.");
        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated until a new
        // start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        String action = rootIntent.getAction();
        // Swiping the task away stops active playback unless the root intent carries the
        // show-all-annotations action.
        boolean isTestMode = (action != null && action.equalsIgnoreCase("com.bn.nook.reader.action.showallannotations")) ? true : false;
        if (hasActivePlayback && !isTestMode) {
            stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Player Service Destroyed");
        // Both engine subscriptions are released so the engine no longer calls into a destroyed
        // service; the per-chapter download subscriptions are released next.
        if (playbackEventsSubscription != null && !playbackEventsSubscription.isUnsubscribed()) {
            Log.d(TAG, "Unsubscribing from playback events.");
            playbackEventsSubscription.unsubscribe();
        }

        if (playerStateSubscription != null && !playerStateSubscription.isUnsubscribed()) {
            playerStateSubscription.unsubscribe();
        }

        // cancel any subscriptions
        unsubscribeDownloads();

        // Releasing the session disconnects its controllers; the broadcast receiver is
        // unregistered last.
        if (mediaSession != null) {
            mediaSession.release();
        }
        unregisterPlayerReceiver();
    }

    //-----------------------------------------------------------------------------
    // Android Auto
    //-----------------------------------------------------------------------------

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String s, int i, @Nullable Bundle bundle) {
        // Every browser connection starts a new auto-viewed analytics session and receives the
        // single root ID "1000", which onLoadChildren serves.
        startAutoSession();
        Bundle rootBundle = new Bundle();
        rootBundle.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        rootBundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        rootBundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);
        return new MediaBrowserServiceCompat.BrowserRoot("1000", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // MediaBrowserServiceCompat requires sendResult or detach before onLoadChildren returns
        // and throws IllegalStateException otherwise. When registerListener returns false the
        // items are not ready yet, so the result is detached and sendMediaItems sends it later
        // from the listener. Any parent other than the root has no children and gets null.
        try {
            if (parentId.equals("1000")) {
                if (!mediaBrowserContent.registerListener(loaded -> sendMediaItems(result, loaded))) {
                    result.detach();
                }
            } else {
                result.sendResult(null);
            }
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Exception when loading media items: " + ex);
        }
    }

    //-----------------------------------------------------------------------------
    // Notifications and playback interface
    //-----------------------------------------------------------------------------

    private void createNotificationChannels() {
        // Stores the shared notificationManager. Both channels get high importance, no badge, no
        // bubbles and public lockscreen visibility, and a channel that already exists is left
        // untouched.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (useForegroundService) {
            // Create a notification channel for Playback Notification
            NotificationChannel playbackNotificationChannel = notificationManager.getNotificationChannel(playbackChannelId);
            if (playbackNotificationChannel == null) {
                playbackNotificationChannel = new NotificationChannel(playbackChannelId, "Playback", NotificationManager.IMPORTANCE_HIGH);
                playbackNotificationChannel.setDescription("Playback controls");
                playbackNotificationChannel.setShowBadge(false);
                playbackNotificationChannel.setAllowBubbles(false);
                playbackNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(playbackNotificationChannel);
            }
            if (notificationManager.getNotificationChannel(downloadChannelId) == null) {
                // Create a separate channel for download notification
                NotificationChannel downloadNotificationChannel = new NotificationChannel(downloadChannelId, "Download", NotificationManager.IMPORTANCE_HIGH);
                downloadNotificationChannel.setDescription("Manage Downloads");
                downloadNotificationChannel.setShowBadge(false);
                downloadNotificationChannel.setAllowBubbles(false);
                downloadNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(downloadNotificationChannel);
            }
        }
    }

    /**
     * Called by buildStatsBundle after it reads the counts, so each bundle reports only chapters
     * started since the previous one.
     */
    public void resetPlaybackCounters() {
        streamedChapters = 0;
        localChapters = 0;
    }

    /**
     * Opens the engine through AudiobooksManager with the device session key; onCreate calls this
     * only when AudioEngineManager reports the engine is not yet initialized.
     */
    private void initializeAudioEngine() {
        String consumerKey = DeviceManager.getSessionKey(NookApplication.getContext());
        AudiobooksManager.openBook(NookApplication.getContext(), consumerKey);
    }

    // Called when new content playback is initiated (i.e., playback intent received)
    private void initializePlayback(Intent intent) {
        // Store the previous book's progress
        if (audiobookProduct != null && !playbackEnded) {
            // Before switching books, the old book's position is saved. The engine position in ms
            // is cast to int and divided, so 125,400 ms gives 125 s, and computeAbsOffset turns
            // part, chapter and seconds into an offset within the whole book.
            Chapter chapter = playbackEngine.getChapter();
            int intermediatePositionSeconds = (int) playbackEngine.getPosition() / 1000;
            AudioBookUtils.storeLrpData(this, audiobookProduct.getPublisher(),
                    AudioBookUtils.getTotalDurationSeconds(audiobookProduct),
                    AudioBookUtils.computeAbsOffset(audiobookProduct, chapter.getPart(), chapter.getChapter(), intermediatePositionSeconds), false);

        }

        // Precondition: the intent carries both the product and the start-position extras; neither
        // is checked for null before use.
        audiobookProduct = intent.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product");
        // One ChapterEntry per download item, taking the track index as part and the track count
        // as chapter; every place in this class that turns a DownloadItem into a ChapterPosition
        // uses the same pairing.
        chapterEntries = new ArrayList();
        for (DownloadItem item : audiobookProduct.getDownloadItems()) {
            chapterEntries.add(new ChapterEntry(item.getTrackIndex(), item.getTrackCount(), item.getSizeBytes()));
        }

        partsList = AudioBookUtils.buildContentsItems(audiobookProduct);
        chapterList = audiobookProduct.getDownloadItems();
        ChapterPosition startPosition = intent.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.position");
        bookTitle = audiobookProduct.getProductCode();
        loadCover(audiobookProduct);

        // Absolute index of the start chapter within partsList, read by the notification titles
        // and the next/previous lookups.
        chapterIndex = AudioBookUtils.getChapterAbsIndex(partsList, startPosition.getPart(), startPosition.getChapter());

        Log.e(TAG, "initializePlayback - isLRPDownloaded " + isLrpDownloaded + " isStreamingAllowed " + isStreamingAllowed());
        IntentUtils.logDebug("PlayerService: initializePlayback - isLRPDownloaded " + isLrpDownloaded + " isStreamingAllowed " + isStreamingAllowed());
        // show an initial playback notification
        if (isStreamingAllowed() || isLrpDownloaded) {
            Log.e(TAG, "initializePlayback - showInitialPlayerNotification");
            IntentUtils.logDebug("PlayerService: showInitialPlayerNotification");
            showPlaybackNotification(true);
        }

        // With the play_immidately extra false, the book is loaded and the notification may be
        // shown, but nothing plays and the no-output broadcast tells listeners so.
        boolean playImmediately = intent.getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.play.immidately", true);
        if (playImmediately) {
            float speed = AudioBookUtils.getPlaybackSpeed(NookApplication.getContext());
            // The start position is in seconds and PlayRequest takes milliseconds, so 95 s becomes
            // 95,000; speed is the saved playback speed.
            PlayRequest playRequest = new PlayRequest(audiobookProduct.getLanguage(), audiobookProduct.getFilePath(), startPosition.getPart(), startPosition.getChapter(),
                    (startPosition.getPosition()) * 1000, speed, false);

            // Reset sleep timer
            if (sleepTimerIndex > 4) {
                endOfChapterSleep = false;
                resetSleepTimer();
            }

            // The engine is asked to play only if streaming is allowed or isLrpDownloaded is true;
            // otherwise the book stays loaded without playing.
            if (isStreamingAllowed() || isLrpDownloaded) {
                playbackEngine.play(playRequest);
                UsageStatisticsUtil.startCountReadingTime();
                UsageStatisticsUtil.updateStreak(this, false);
            }

            // Builds the full notification with its button intents; it is posted now only if the
            // engine already reports playing, and later events post it otherwise.
            refreshNotification();
        } else {
            sendBroadcast(new Intent("com.lorvoro.bnaudiobooksdk.intent.play_audiobook_no_output"));
        }
    }

    /**
     * An empty cover path selects the bundled default bitmap at once. Otherwise Glide loads the
     * image asynchronously and the cover fields change only when onResourceReady runs, without a
     * repost, so the image appears the next time a notification view is built.
     */
    public void loadCover(Audiobook audiobookProduct) {
        // load the cover image for the notification
        if (TextUtils.isEmpty(audiobookProduct.getCoverPath())) {
            originalCover = null;
            cover = BitmapFactory.decodeResource(this.getResources(), DrawableResources.bn_audio_default_cover);
        } else {
            try {
                Glide.with(PlayerService.this).asBitmap().load(audiobookProduct.getCoverPath()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        originalCover = resource;
                        cover = applyUiModeToCover(originalCover, getResources().getConfiguration());
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Glide load(): " + e);
                originalCover = null;
                cover = BitmapFactory.decodeResource(getResources(), DrawableResources.bn_audio_default_cover);
            }
        }
    }

    /**
     * forceBuild true posts a fresh notification from buildPlaybackNotification, with no click
     * actions, as initializePlayback does before playback starts; false reposts
     * notificationBuilder, which must already be set. startForeground errors are logged, not
     * thrown.
     */
    private void showPlaybackNotification(boolean forceBuild) {
        if (useForegroundService) {
            try {
                startForeground(notificationId, (forceBuild ? buildPlaybackNotification() : notificationBuilder).build());
            } catch (Exception ex) {
                Log.d(TAG, "startForeground error : ", ex);
            }
        } else {
            notificationManager.notify(notificationId, (forceBuild ? buildPlaybackNotification() : notificationBuilder).build());
        }
    }

    /**
     * Posted under its own fixed ID, so a new download notification replaces the previous one and
     * never the playback notification.
     */
    private void showDownloadNotification(int partNumber) {
        notificationManager.notify(1852956382, buildDownloadNotification(partNumber).build());
    }

    /**
     * Rebuilds notificationBuilder with fresh pause and resume intents and the current title,
     * chapter and cover, but reposts only while the engine plays; paused callers repost after
     * changing the button themselves.
     */
    private void refreshNotification() {
        notificationBuilder = buildMainNotification();
        if (playbackEngine.isPlaying()) {
            showPlaybackNotification(false);
        }
    }

    /**
     * Called on each PLAYBACK_STARTED. The artwork URI goes through AndroidAutoCoverImageProvider
     * when the book has a cover path and points at the default drawable otherwise, and the
     * duration is that of the current chapter, not the whole book.
     */
    private void updateMediaMetadata() {
        if (audiobookProduct != null) {
            Uri artworkUri = audiobookProduct.getCoverPath() != null ? AndroidAutoCoverImageProvider.buildCoverUri(Uri.parse(audiobookProduct.getCoverPath())) : getDefaultCoverUri();

            mediaSession.setMetadata(metadataBuilder
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audiobookProduct.getProductCode())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, audiobookProduct.getAuthor())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artworkUri.toString())
                    .putString( MediaMetadataCompat.METADATA_KEY_MEDIA_ID, audiobookProduct.getPublisher())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playbackEngine.getChapter().getDuration())
                    .putLong("android.media.extra.DOWNLOAD_STATUS", 2)
                    .build());
        }
    }

    private Uri getDefaultCoverUri() {
        Resources resources = getApplicationContext().getResources();
        Uri.Builder builder = new Uri.Builder().scheme("android.resource");
        int defaultCover = DrawableResources.bn_audio_default_cover;
        return builder.authority(resources.getResourcePackageName(defaultCover))
                .appendPath(resources.getResourceTypeName(defaultCover))
                .appendPath(resources.getResourceEntryName(defaultCover))
                .build();
    }

    /**
     * Maps engine event codes to session states. Any code not listed is reported as playing. NO_CURRENT_CONTENT
     * is passed only from onCreate, to publish an initial state of none. Position is in ms, with
     * the engine speed, so controllers can advance the position themselves.
     */
    private void updatePlaybackState(int playbackEventCode) {
        long songPosition = playbackEngine.getPosition();
        float playbackSpeed = playbackEngine.getSpeed();
        int playbackState;
        switch (playbackEventCode) {
            case PlaybackEvent.NO_CURRENT_CONTENT:
                playbackState = PlaybackStateCompat.STATE_NONE;
                break;
            case PlaybackEvent.PLAYBACK_PREPARING:
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case PlaybackEvent.PLAYBACK_STARTED:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PlaybackEvent.PLAYBACK_PAUSED:
                playbackState = PlaybackStateCompat.STATE_PAUSED;
                break;
            case PlaybackEvent.PLAYBACK_PROGRESS_UPDATE:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PlaybackEvent.PLAYBACK_STOPPED:
                playbackState = PlaybackStateCompat.STATE_NONE;
                break;
            case PlaybackEvent.UNKNOWN_PLAYBACK_ERROR:
                playbackState = PlaybackStateCompat.STATE_ERROR;
                break;
            case PlaybackEvent.PLAYBACK_ENDED:
                playbackState = PlaybackStateCompat.STATE_NONE;
                break;
            default:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
        }

        // setActions advertises the standard transport actions; the custom actions were already
        // added to this same builder by buildPlaybackActions.
        playbackStateBuilder
                .setState(playbackState, songPosition, playbackSpeed)
                .setActions(getSupportedActions());
        mediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    /**
     * Position of the current chapter and second within the whole book, from computeAbsOffset;
     * buildStatsBundle turns it into the consumed percentage. Requires a loaded book and a current
     * chapter.
     */
    private long getConsumedPosition() {
        Chapter chapter = playbackEngine.getChapter();
        int intermediatePositionSeconds = (int) playbackEngine.getPosition() / 1000;
        return AudioBookUtils.computeAbsOffset(audiobookProduct, chapter.getPart(), chapter.getChapter(), intermediatePositionSeconds);
    }

    /**
     * Uses the item's own title when the list has a non-empty one at that index. Otherwise index 0
     * gives the introduction string and any other index formats current_chapter with the
     * chapterIndex field; an index past the list end, e.g. 12 for 10 items, skips the list lookup.
     */
    private String getChapterTitle(int chapter) {
        if (chapterList != null && chapter < chapterList.size()) {
            DownloadItem ce = (DownloadItem) chapterList.get(chapter);
            if (!TextUtils.isEmpty(ce.getTitle())) {
                return ce.getTitle();
            }
        }

        if (chapter != 0) {
            return getString(R.string.current_chapter, Integer.valueOf(chapterIndex));
        }
        return getString(R.string.chapter_name_introduction);
    }

    //-----------------------------------------------------------------------------
    // MediaSessionCallback
    //-----------------------------------------------------------------------------

    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        // Handles the four custom actions that buildPlaybackActions publishes, each also bumping
        // its auto-viewed analytics counter; unknown actions are only logged.
        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {
            Log.d(TAG, "mMediaSessionCallback --- onCustomAction :" + action);
            switch (action) {
                case "com.lorvoro.bnaudiobooksdk.playback.action.rew.30":
                    seekBackward();
                    AnalyticsManager.getAutoViewedData().mSkipBackCount++;
                    break;
                case "com.lorvoro.bnaudiobooksdk.playback.action.ff.30":
                    seekForward();
                    AnalyticsManager.getAutoViewedData().mSkipForwardCount++;
                    break;
                case "com.lorvoro.bnaudiobooksdk.playback.action.speed":
                    // A speed change rebuilds the actions so the new speed icon goes out with the
                    // next published state.
                    cycleSpeedStep();
                    buildPlaybackActions();
                    AnalyticsManager.getAutoViewedData().mPlaySpeedCount++;
                    break;
                case "com.lorvoro.bnaudiobooksdk.playback.action.bookmark":
                    // The bookmark icon switches to its clicked form for 2,000 ms; a second press
                    // within that window cancels the old timer first, so only one restore runs.
                    bookmarked = true;
                    buildPlaybackActions();
                    if (playbackTimer != null) {
                        playbackTimer.cancel();
                    }

                    //restore bookmark icon
                    playbackTimer = new CountDownTimer(2000, 2000) {
                        public void onTick(long millisUntilFinished) {}

                        public void onFinish() {
                            bookmarked = false;
                            buildPlaybackActions();
                            playbackTimer.cancel();
                        }
                    };

                    playbackTimer.start();
                    addBookmark();
                    AnalyticsManager.getAutoViewedData().mBookMarkCount++;
                    break;
                default:
                    Log.d(TAG, "Unsupported Action: " + action);
            }
        }

        // Without a loaded book, buttons fall through to the default handling. With one, only
        // key-down events are handled here and consumed by returning true; next and previous keys
        // seek 30 seconds instead of changing chapter, and other keys fall through.
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {

            Log.d(TAG, "onMediaButtonEvent --- MediaButtonAction : " + mediaButtonIntent.getAction());
            String intentAction = mediaButtonIntent.getAction();
            if (audiobookProduct == null) {
                return super.onMediaButtonEvent(mediaButtonIntent);
            }

            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                Log.d(TAG, "KeyEvent: " + keyEvent);

                if (keyEvent != null) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        int keyCode = keyEvent.getKeyCode();

                        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                            resumePlayback();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            pausePlayback();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                            stopPlayback();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                            seekForward();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                            seekBackward();
                            return true;
                        }
                    }
                }
            }
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The media ID is the value getPublisher returns for a book. A request for the book
            // that is already playing or paused returns at once, so a repeated request from a
            // controller does not restart it.
            if ((audiobookProduct != null) && (audiobookProduct.getPublisher().equals(mediaId)) && (playbackEngine != null && (playbackEngine.isPaused() || playbackEngine.isPlaying()))) {
                Log.d(TAG, "onPlayFromMediaId Same ean already playing");
                return;
            }

            Log.d(TAG, "onPlayFromMediaId " + mediaId + " Extras " + extras);
            // Looks the product up by ID; with no local file and streaming not allowed, a download
            // is started before playback is requested.
            ParcelableProduct product = ProductUtils.getParcelableProductByEan(PlayerService.this, mediaId);

            if (TextUtils.isEmpty(product.getLocalFilePath()) && !AudioBookUtils.isStreamingAllowed(PlayerService.this, EpdUtils.isEnabled())) {
                Log.d(TAG, " Product Not downloaded and Streaming is not Allowed. Initiate download");
                // Initiate download.
                ProductUtils.startProductDownload(PlayerService.this, product, null);
            }
            // The new book is started through ProductUtils.playAudiobookPreview, and the reader
            // screen is then told to finish.
            ProductUtils.playAudiobookPreview(PlayerService.this, product);

            super.onPlayFromMediaId(mediaId, extras);

            IntentUtils.sendBroadcastIntent(PlayerService.this, new Intent("com.bn.intent.action.FINISH_READER"));
            AnalyticsManager.getAutoViewedData().mOpenedCount++;
            // openedEans exists only after onGetRoot has run, so opens before any browser
            // connection are not recorded.
            if (openedEans != null) {
                openedEans.add(mediaId);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Log.d(TAG, "MediaSessionCallback --- onPlayFromSearch " + query);

            // The query is lowercased and stripped of an app-name phrase, so "Play Dune on Reader"
            // becomes "play dune "; findMediaIdForQuery trims it before matching titles.
            String searchQuery = removeAppNameFromQuery(query.toLowerCase());
            String mediaId = findMediaIdForQuery(searchQuery);
            if (mediaId != null) {
                // A match on the book already loaded resumes it in place instead of reopening it.
                if ((audiobookProduct != null) && (audiobookProduct.getPublisher().equals(mediaId)) && (playbackEngine != null && (playbackEngine.isPaused() || playbackEngine.isPlaying()))) {
                    playbackEngine.resume();
                    UsageStatisticsUtil.startCountReadingTime();
                    UsageStatisticsUtil.updateStreak(PlayerService.this, false);
                } else {
                    onPlayFromMediaId(mediaId, extras);
                }
            } else {
                // No match: the session reports STATE_ERROR at position 0 with an app-error
                // message for the controller to show.
                Log.e(TAG, "Content not found for " + searchQuery + " Setting error ");
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_ERROR, 0, 1.0f)
                        .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, getString(R.string.play_by_search_error))
                        .setActions(getSupportedActions());
                mediaSession.setPlaybackState(playbackStateBuilder.build());
            }
        }

        @Override
        public void onPlay() {
            Log.d(TAG, "MediaSessionCallback --- onPlay");
            // IDLE means nothing is loaded in the engine: the current book is reopened by its ID,
            // or without a book the "Recent" search resolves to the first browsable item.
            if (playerState != PlayerState.IDLE) {
                resumePlayback();
            } else {
                if (audiobookProduct != null) {
                    onPlayFromMediaId(audiobookProduct.getPublisher(), new Bundle());
                } else {
                    onPlayFromSearch("Recent", new Bundle());
                }
            }

            // Increment play count
            if (playbackEngine != null) {
                if (playbackEngine.isPaused()) {
                    AnalyticsManager.getAutoViewedData().mPlayCount++;
                }
            }
        }

        @Override
        public void onPause() {
            Log.d(TAG, "MediaSessionCallback --- onPause");

            // Statistics are sent before pausing, while getListeningSeconds still measures up to
            // now.
            sendContentConsumedStats(PlayerService.this);
            pausePlayback();
            Log.e(TAG, " Listening device " + DeviceUtils.checkListeningDevice(PlayerService.this));

            // Increment pause count
            if (playbackEngine != null) {
                if (playbackEngine.isPlaying()) {
                    AnalyticsManager.getAutoViewedData().mPauseCount++;
                }
            }
            reportAutoViewedSession();
        }

        @Override
        public void onPrepare() {
            super.onPrepare();
        }

        @Override
        public void onPrepareFromMediaId(String mediaId, Bundle extras) {
            super.onPrepareFromMediaId(mediaId, extras);
        }

        @Override
        public void onPrepareFromSearch(String query, Bundle extras) {
            super.onPrepareFromSearch(query, extras);
        }

        @Override
        public void onSeekTo(long position) {
            Log.d(TAG, "MediaSessionCallback --- onSeekTo " + position);
            Chapter chapter = playbackEngine.getChapter();
            if (playbackEngine != null && playbackEngine.getChapter() != null) {
                AudioBookUtils.playFromPosition(audiobookProduct, new ChapterPosition(chapter.getPart(), chapter.getChapter(), ((int) position / 1000)));
                UsageStatisticsUtil.startCountReadingTime();
                UsageStatisticsUtil.updateStreak(PlayerService.this, false);
            }

        }

        @Override
        public void onSkipToNext() {
            Log.d(TAG, "MediaSessionCallback --- onSkipToNext");
            // Chapter skips go straight to the engine; unlike the 30-second seeks, they do not
            // check download state here.
            skipToNextChapter();
            AnalyticsManager.getAutoViewedData().mChapterForwardCount++;
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "MediaSessionCallback --- onSkipToPrevious");
            skipToPreviousChapter();
            AnalyticsManager.getAutoViewedData().mChapterBackCount++;
        }

        @Override
        public void onStop() {
            super.onStop();
            Log.d(TAG, "MediaSessionCallback --- onStop");
            // Statistics are sent while the book is still loaded, since stopPlayback ends the
            // service.
            sendContentConsumedStats(PlayerService.this);
            stopPlayback();
        }
    };

    /**
     * buildStatsBundle returns null without a book or when a value is missing, and then nothing is
     * broadcast.
     */
    private void sendContentConsumedStats(Context context) {
        Bundle stats = buildStatsBundle();
        if (stats != null) {
            AudioBookUtils.broadcastAudiobookConsumed(context, stats);
        }
    }

    /**
     * Pauses, closes the reading-time span, saves the position within the whole book unless it has
     * ended, then broadcasts bookmark data so pending bookmarks are stored; does nothing without
     * an engine.
     */
    private void pausePlayback() {
        if (playbackEngine != null) {
            playbackEngine.pause();
            UsageStatisticsUtil.calculateTimeInfo(this, false);

            Chapter chapter = playbackEngine.getChapter();
            if (chapter != null && audiobookProduct != null && !playbackEnded) {
                int intermediatePositionSeconds = (int) playbackEngine.getPosition()/1000;
                AudioBookUtils.storeLrpData(NookApplication.getContext(), audiobookProduct.getPublisher(),
                        AudioBookUtils.getTotalDurationSeconds(audiobookProduct),
                        AudioBookUtils.computeAbsOffset(audiobookProduct, chapter.getPart(), chapter.getChapter(), intermediatePositionSeconds), false);
            }
            // make sure bookmark are saved.
            AudioBookUtils.broadcastBookmarkData(this);
        }
    }

    /**
     * Replays the loaded book from the first download item at position 0 with the saved speed;
     * does nothing without a book, a chapter list or an engine.
     */
    private void restartPlayback() {
        if (audiobookProduct == null || chapterList == null || playbackEngine == null) return;

        float speed = AudioBookUtils.getPlaybackSpeed(NookApplication.getContext());
        DownloadItem firstItem = (DownloadItem) this.chapterList.get(0);
        PlayRequest playRequest = new PlayRequest(audiobookProduct.getLanguage(), audiobookProduct.getFilePath(), firstItem.getTrackIndex(),
                firstItem.getTrackCount(), 0, speed, false);

        playbackEngine.play(playRequest);
        UsageStatisticsUtil.startCountReadingTime();
        UsageStatisticsUtil.updateStreak(PlayerService.this, false);
    }

    private void skipToNextChapter() {
        if (playbackEngine != null) {
            playbackEngine.nextChapter();
        }
    }

    private void skipToPreviousChapter() {
        if (playbackEngine != null) {
            playbackEngine.previousChapter();
        }
    }

    /**
     * Plain stop: profile ID -1 and not marked as read.
     */
    private void stopPlayback() {
        stopPlaybackWithMark(-1, false);
    }

    /**
     * Full teardown: saves the final position through broadcastStoreLrp with the mark-as-read flag
     * and profile ID, stops the engine, and drops the foreground notification. It then clears the
     * sleep and bookmark timers and the chapter counters and stops the service, so callers must
     * not expect the service to keep running.
     */
    private void stopPlaybackWithMark(long profileId, boolean markAsRead) {
        if (playbackEngine != null) {
            // A paused engine is resumed before its position is read and it is stopped.
            if (playbackEngine.isPaused()) {
                playbackEngine.resume();
            }
            UsageStatisticsUtil.startCountReadingTime();
            UsageStatisticsUtil.updateStreak(this, false);

            Chapter chapter = playbackEngine.getChapter();
            if (chapter != null) {
                if (audiobookProduct != null && !playbackEnded) {
                    int intermediatePositionSeconds = (int) playbackEngine.getPosition() / 1000;
                    Log.d(TAG, " Store LRP Data : markAsRead = " + markAsRead);
                    AudioBookUtils.broadcastStoreLrp(NookApplication.getContext(), audiobookProduct.getPublisher(),
                            AudioBookUtils.getTotalDurationSeconds(audiobookProduct),
                            AudioBookUtils.computeAbsOffset(audiobookProduct, chapter.getPart(), chapter.getChapter(), intermediatePositionSeconds),
                            markAsRead, profileId);
                }
                AudioBookUtils.broadcastBookmarkData(NookApplication.getContext());
            }
            playbackEngine.stop();
            UsageStatisticsUtil.calculateTimeInfo(this, false);
        }
        // stopForeground(true) also removes the playback notification; the download notification
        // is cancelled only in the other branch.
        if (useForegroundService) {
            Log.e(TAG, "StopPlayback - stopForeground");
            IntentUtils.logDebug("PlayerService: StopPlayback - stopForeground");
            stopForeground(true);
        } else {
            notificationManager.cancel(notificationId);
            notificationManager.cancel(1852956382);
        }
        resetSleepTimer();
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        lastChapterNumber = 0;
        currentChapterNumber = -1;
        Log.e(TAG, "StopPlayback - stopSelf");
        IntentUtils.logDebug("PlayerService: StopPlayback - stopSelf");
        stopSelf();
    }

    /**
     * Checks whether a notification with the playback id is currently posted, so the PLAYBACK_PROGRESS_UPDATE handler
     * reposts it only when it is missing.
     */
    private boolean isPlaybackNotificationShown() {
        boolean notificationPosted = false;
        if (notificationManager != null) {
            for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
                if (sbn.getId() == notificationId) {
                    notificationPosted = true;
                    break;
                }
            }
        }
        return notificationPosted;
    }

    /**
     * Resumes and restarts the reading-time count and streak; does nothing without an engine.
     */
    private void resumePlayback() {
        if (playbackEngine != null) {
            playbackEngine.resume();
            UsageStatisticsUtil.startCountReadingTime();
            UsageStatisticsUtil.updateStreak(this, false);
        }
    }

    /**
     * Builds a bookmark at the current part, chapter and whole second, stamped with wall-clock ms
     * as its start position. addBookmarkIfAbsent returns false for a bookmark at an existing
     * location, which is only logged; requires playbackEngine and audiobookProduct to be set.
     */
    private void addBookmark() {
        Chapter chapter = playbackEngine.getChapter();
        if (chapter != null) {
            int positionSeconds = (int) playbackEngine.getPosition() / 1000;
            ChapterPosition position = new ChapterPosition(chapter.getPart(), chapter.getChapter(), positionSeconds);
            Bookmark bookmark = new Bookmark();
            bookmark.setStartPosition(System.currentTimeMillis());
            bookmark.setTrack(position);
            if (AudioBookUtils.addBookmarkIfAbsent(this, audiobookProduct, bookmark, false)) {
                Toast.makeText(this, R.string.bookmark_added, Toast.LENGTH_LONG).show();
            } else {
                Log.d(TAG, "Bookmark already exists with same Location");
            }
        }
    }

    /**
     * At the end of the book it saves an end-of-book record (offset 1, final flag true), clears
     * the sleep selection and reloads the first chapter at 0 s. startPaused makes the resulting
     * PLAYBACK_STARTED pause at once and set chapterIndex to 0, and playbackEnded keeps later
     * pause and stop paths from overwriting the saved record.
     */
    private void handlePlaybackEnded() {
        Log.d(TAG, "======== Playback Ended ======= ");
        playbackEnded = true;
        startPaused = true;
        lastSleepTimerIndex = 0;
        sleepTimerIndex = 0;
        ChapterEntry firstChapter = (ChapterEntry) chapterEntries.get(0);
        AudioBookUtils.storeLrpData(this, audiobookProduct.getPublisher(), AudioBookUtils.getTotalDurationSeconds(audiobookProduct), 1, true);
        AudioBookUtils.playFromPosition(audiobookProduct, new ChapterPosition(firstChapter.getPart2(), firstChapter.getChapter2(), 0));
        UsageStatisticsUtil.startCountReadingTime();
        UsageStatisticsUtil.updateStreak(this, false);
    }

    // Android Auto support
    private void buildPlaybackActions() {
        // Creates a new state builder each time, so the four custom actions reflect the current
        // bookmarked flag and speedIconRes; controllers see the change only after the next
        // updatePlaybackState call.
        playbackStateBuilder = new PlaybackStateCompat.Builder();
        playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.lorvoro.bnaudiobooksdk.playback.action.rew.30", getString(R.string.rew), DrawableResources.ic_baseline_replay_30)
                .build());
        playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.lorvoro.bnaudiobooksdk.playback.action.ff.30", getString(R.string.ff), DrawableResources.ic_baseline_forward_30)
                .build());
        playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.lorvoro.bnaudiobooksdk.playback.action.bookmark", getString(R.string.bookmark), (bookmarked ? DrawableResources.ic_baseline_bookmark_clicked : DrawableResources.ic_baseline_bookmark))
                .build());
        playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.lorvoro.bnaudiobooksdk.playback.action.speed", getString(R.string.bottom_bar_speed_label), speedIconRes)
                .build());
    }

    private long getSupportedActions() {
        // One fixed mask, set by updatePlaybackState and by the search-error path.
        long supportedActions = (PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_PREPARE | PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH);

        return supportedActions;
    }

    // Removes a trailing "on <app>" phrase from a voice search query
    private String removeAppNameFromQuery(String query) {
        // Phrases are checked in order and only the first contained one is removed, every
        // occurrence of it, so "dune on reader" becomes "dune "; the loop bound 4 matches the
        // array length.
        String[] appPhrases = {"on eb reader", "on reader", "on example books reader", "on example books"};
        for (int i = 0; i < 4; i++) {
            String phrase = appPhrases[i];
            if (query.contains(phrase)) {
                return query.replace(phrase, "");
            }
        }
        return query;
    }

    /**
     * An empty or "recent" query returns the loaded book's ID, or else the first browsable item's.
     * Otherwise the first item whose title contains the trimmed query, ignoring case, wins; with
     * no match the same fallback applies only while the item list is non-empty, so an empty list
     * gives null and a search error.
     */
    private String findMediaIdForQuery( String query) {
        String mediaId = null;
        List<MediaBrowserCompat.MediaItem> mediaItemList = mediaBrowserContent.getItems();

        if (query.isEmpty() || query.equalsIgnoreCase("Recent")) {
            if (audiobookProduct != null) {
                mediaId = audiobookProduct.getPublisher();
            } else if (!mediaItemList.isEmpty()) {
                mediaId = mediaItemList.get(0).getDescription().getMediaId();
            }
            return mediaId;
        }

        for (MediaBrowserCompat.MediaItem currentItem : mediaItemList) {
            MediaDescriptionCompat description = currentItem.getDescription();

            String title = description.getTitle() != null ? description.getTitle().toString() : null;
            if (title != null && title.toLowerCase().contains(query.trim().toLowerCase())) {
                return description.getMediaId();
            }
        }

        if (!mediaItemList.isEmpty()) {
            if (audiobookProduct != null) {
                mediaId = audiobookProduct.getPublisher();
            } else {
                mediaId = mediaItemList.get(0).getDescription().getMediaId();
            }
        }

        return mediaId;
    }
    //-----------------------------------------------------------------------------
    // Speed
    //-----------------------------------------------------------------------------

    private void cycleSpeedStep() {
        // Rounds the engine speed to the nearest half step, wraps 3.0 and above back to 0 and adds
        // 0.5. So 1.2 rounds to 1.0 and becomes 1.5, and 2.8 rounds to 3.0 and wraps to 0.5; the
        // new speed is applied, saved and given its icon.
        if (playbackEngine != null) {
            float currentSpeed = (float) Math.round(playbackEngine.getSpeed() * 2.0f) / 2.0f;
            if (currentSpeed >= 3.f) {
                currentSpeed = 0.f;
            }
            currentSpeed = currentSpeed + 0.5f;

            setSpeedIcon(currentSpeed);
            playbackEngine.setSpeed(currentSpeed);
            AudioBookUtils.setPlaybackSpeed(this, currentSpeed);
        }
    }

    /**
     * Only picks the icon: the engine speed is rounded to a half step and capped at 3.0 for
     * display, so 3.4 shows the 3x icon, while the engine's own speed is not changed here.
     */
    private void capPlaybackSpeed() {
        if (playbackEngine != null) {
            float rightNow = (float) Math.round(playbackEngine.getSpeed() * 2.0f) / 2.0f;
            if (rightNow > 3.f) {
                rightNow = 3.f;
            }

            setSpeedIcon(rightNow);
        }
    }
    /**
     * Matches exact half-step values only; any other value, such as 0.0 from rounding 0.2, leaves
     * the previous icon in place.
     */
    private void setSpeedIcon(float speed) {
        if (speed == 0.5f) {
            speedIconRes = DrawableResources.ic_speed_05x;
        } else if (speed == 1.0f) {
            speedIconRes = DrawableResources.ic_speed_1x;
        } else if (speed == 1.5f) {
            speedIconRes = DrawableResources.ic_speed_15x;
        } else if (speed == 2.0f) {
            speedIconRes = DrawableResources.ic_speed_2x;
        } else if (speed == 2.5f) {
            speedIconRes = DrawableResources.ic_speed_25x;
        } else if (speed == 3.0f) {
            speedIconRes = DrawableResources.ic_speed_3x;
        }
    }

    //-----------------------------------------------------------------------------
    // Chapter Handling
    //-----------------------------------------------------------------------------

    private boolean isChapterStreamingOnly() {
        // True when streaming is allowed and the current chapter is not fully downloaded; in that
        // case the 30-second seeks stay within the chapter.
        return isStreamingAllowed() && (playbackEngine.getChapter() != null && playbackEngine.getChapter().getDownloadStatus() != DownloadStatus.DOWNLOADED);
    }

    /**
     * A null status, returned for an out-of-range chapterIndex, also counts as not downloaded.
     */
    private boolean hasNextPartNotDownloaded() {
        return !"DOWNLOADED".equals(getNextChapterStatus());
    }

    /**
     * When chapterIndex is on the last download item, the first item's state is checked instead,
     * wrapping around; otherwise the item after chapterIndex is checked. Returns
     * AudioEngineManager's status string, or null for an out-of-range index.
     */
    private String getNextChapterStatus() {
        if (this.chapterIndex < 0 || this.chapterIndex >= audiobookProduct.getDownloadItems().size()) return null;

        DownloadItem currentChapterEntry = audiobookProduct.getDownloadItems().get(this.chapterIndex);
        DownloadItem lastChapterEntry = audiobookProduct.getDownloadItems().get(audiobookProduct.getDownloadItems().size() - 1);
        String status = null;
        if (currentChapterEntry.getTrackCount() == lastChapterEntry.getTrackCount() && currentChapterEntry.getTrackIndex() == lastChapterEntry.getTrackIndex()) {
            DownloadItem firstChapterEntry = audiobookProduct.getDownloadItems().get(0);
            status = AudioEngineManager.getInstance().getChapterDownloadState(audiobookProduct.getFilePath(), firstChapterEntry.getTrackIndex(), firstChapterEntry.getTrackCount());
        } else {
            DownloadItem nextChapterEntry = audiobookProduct.getDownloadItems().get(this.chapterIndex + 1);
            status = AudioEngineManager.getInstance().getChapterDownloadState(audiobookProduct.getFilePath(), nextChapterEntry.getTrackIndex(), nextChapterEntry.getTrackCount());
        }
        return status;
    }

    /**
     * Returns false when the engine is on the first download item, since nothing precedes it;
     * otherwise reports whether the given item's state is DOWNLOADED.
     */
    private boolean isPreviousChapterDownloaded(DownloadItem firstChapter) {
        DownloadItem firstChapterEntry = audiobookProduct.getDownloadItems().get(0);
        Chapter currentChapter = playbackEngine.getChapter();
        if (currentChapter.getChapter() == firstChapterEntry.getTrackCount() && currentChapter.getPart() == firstChapterEntry.getTrackIndex()) {
            // if current playing chapter is first chapter, no need to check downloaded status of previous chapter.
            return false;
        } else {
            String status = null;
            status = AudioEngineManager.getInstance().getChapterDownloadState(audiobookProduct.getFilePath(), firstChapter.getTrackIndex(), firstChapter.getTrackCount());
            return "DOWNLOADED".equals(status);
        }
    }

    /**
     * Walks the download items to the one the engine is playing and returns the item before it.
     * For items [A, B, C], B gives A and A gives A, since previous starts at the first item, and
     * if nothing matches the last item C is returned.
     */
    private DownloadItem findPreviousChapter() {
        DownloadItem previous;
        previous = audiobookProduct.getDownloadItems().get(0);
        DownloadItem current;

        Chapter currentChapter = playbackEngine.getChapter();
        for (int i = 0; i < audiobookProduct.getDownloadItems().size(); i++) {
            current = audiobookProduct.getDownloadItems().get(i);
            if (current.getTrackCount() == currentChapter.getChapter() && current.getTrackIndex() == currentChapter.getPart()) {
                return previous;
            }
            previous = current;
        }
        return previous;
    }

    /**
     * Returns null only without a list, and the first item for an out-of-range chapterIndex. When
     * chapterIndex is below the current item's track count, the item at chapterIndex itself is
     * returned; otherwise it returns the first item when the current one is last, and the
     * following item if not.
     */
    public DownloadItem getNextChapter() {
        if (this.chapterList == null)
            return null;

        DownloadItem nextChapter = (DownloadItem) this.chapterList.get(0);
        if (this.chapterIndex < 0 || this.chapterIndex >= chapterList.size()) return nextChapter;

        DownloadItem currentChapterEntry = (DownloadItem) this.chapterList.get(this.chapterIndex);
        DownloadItem lastChapterEntry = (DownloadItem) this.chapterList.get((this.chapterList.size() - 1));
        if (this.chapterIndex < currentChapterEntry.getTrackCount()) {
            nextChapter = (DownloadItem) this.chapterList.get(this.chapterIndex);
        } else {
            if (currentChapterEntry.getTrackCount() == lastChapterEntry.getTrackCount() && currentChapterEntry.getTrackIndex() == lastChapterEntry.getTrackIndex()) {
                nextChapter = (DownloadItem) this.chapterList.get(0);
            } else {
                nextChapter = (DownloadItem) this.chapterList.get(this.chapterIndex + 1);
            }
        }
        return nextChapter;
    }

    /**
     * Streaming is allowed by the app setting for the current device type, or whenever the
     * listening device is ANDROID_AUTO.
     */
    private boolean isStreamingAllowed() {
        String listeningDevice = DeviceUtils.checkListeningDevice(this);
        return AudioBookUtils.isStreamingAllowed(this, EpdUtils.isEnabled()) || "ANDROID_AUTO".equals(listeningDevice);
    }

    //-----------------------------------------------------------------------------
    // Player Receiver
    //-----------------------------------------------------------------------------

    private void registerPlayerReceiver() {
        // The actions that the notification buttons and other app components send to this service;
        // PlayerServiceReceiver dispatches on the same strings.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.reload.browser.content");
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.pause");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.resume");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.replay");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.stop");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.bookmark");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.update.bookmark.list");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.download.part");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.restart");

        playerReceiver = new PlayerServiceReceiver();

        // A registration failure is logged and the service goes on without broadcast control.
        try {
            IntentUtils.registerReceiver(this, playerReceiver, intentFilter);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error occurred while registering PlayerServiceReceiver", e);
        }
    }

    private void unregisterPlayerReceiver() {
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
        }
    }

    /**
     * Routes broadcast actions to the service's methods; a null action is ignored and unlisted
     * actions fall through the switch.
     */
    public class PlayerServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "PlayerServiceReceiver onReceive --- action : " + intent.getAction());

            if (intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case "com.lorvoro.bnaudiobooksdk.restart":
                    restartPlayback();
                    break;
                case "com.lorvoro.bnaudiobooksdk.intent.download.part":
                    // The download button was used: the download notification is cancelled and
                    // CLOSE_SYSTEM_DIALOGS collapses the notification shade.
                    notificationManager.cancel(1852956382);
                    IntentUtils.sendBroadcastIntent(PlayerService.this, new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                    break;
                case "com.lorvoro.bnaudiobooksdk.pause":
                    Log.e(TAG, "PlayerServiceReceiver INTENT_ACTION_PAUSE");
                    pausePlayback();
                    break;
                case "com.lorvoro.bnaudiobooksdk.replay":
                   seekBackward();
                    break;
                case "com.lorvoro.bnaudiobooksdk.stop":
                    // Missing extras give the same stop as stopPlayback: not marked as read,
                    // profile ID -1.
                    boolean isProductCompleted = intent.getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.mark.as.read", false);
                    long currentProfileId = intent.getLongExtra("com.bn.intent.extra.profile.id", -1);
                    stopPlaybackWithMark(currentProfileId, isProductCompleted);
                    break;
                case "com.lorvoro.bnaudiobooksdk.resume":
                    resumePlayback();
                    break;
                case "com.lorvoro.bnaudiobooksdk.bookmark":
                    addBookmark();
                    break;
                case "com.lorvoro.bnaudiobooksdk.intent.update.bookmark.list":
                    if (audiobookProduct != null) {
                        // Keeps the in-memory bookmark list current, so buildStatsBundle counts
                        // its new size.
                        audiobookProduct.setBookmarks(intent.getParcelableArrayListExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.list"));
                    }
                    break;
                case "com.lorvoro.bnaudiobooksdk.reload.browser.content":
                    reloadMediaBrowserContent();
                    break;
                // Audio output is about to switch to the speaker, for example when headphones are
                // unplugged; only statistics are sent here.
                case "android.media.AUDIO_BECOMING_NOISY":
                    sendContentConsumedStats(context);
                    break;
            }
        }
    }

    /**
     * Clears and reloads the browsable items, then notifies root "1000" once loading finishes so
     * that connected browsers call onLoadChildren again.
     */
    private void reloadMediaBrowserContent() {
        Log.d(TAG, "reloadMediaBrowserContent");
        mediaBrowserContent.reset();
        mediaBrowserContent.refresh();
        mediaBrowserContent.registerListener(this::notifyChildrenReloaded);
    }

    /**
     * Notifies whatever the loaded flag says; if loading failed, the browsers' next request
     * receives null from sendMediaItems.
     */
    private Unit notifyChildrenReloaded(Boolean loaded) {
        Log.d(TAG, "reloadMediaBrowserContent: notify children changed");
        notifyChildrenChanged("1000");
        return Unit.INSTANCE;
    }


    /**
     * Listener for a pending onLoadChildren: sends the items and records their count, or null when
     * loading failed. Returns Unit because the listener is a Kotlin function type.
     */
    private Unit sendMediaItems(Result<List<MediaBrowserCompat.MediaItem>> result, Boolean loaded) {
        if (loaded) {
            List<MediaBrowserCompat.MediaItem> mediaItemList = mediaBrowserContent.getItems();
            AnalyticsManager.getAutoViewedData().mTotalItems = mediaItemList.size();
            result.sendResult(mediaItemList);
        } else {
            result.sendResult(null);
        }

        return Unit.INSTANCE;
    }

    //-----------------------------------------------------------------------------
    // PlaybackEventListener
    //-----------------------------------------------------------------------------
    @SuppressLint("RestrictedApi")
    private void onPlaybackPreparing(PlaybackEvent playbackEvent) {
        // While the engine prepares, both views show the play icon with no click action, so the
        // button does nothing until PLAYBACK_STARTED attaches pauseIntent. notificationBuilder
        // must already exist, as set by refreshNotification during initializePlayback.
        Log.d(TAG, "======== Playback Preparing ======= ");
        RemoteViews notificationSmallView = notificationBuilder.getContentView();
        int id_notification_cover = R.id.id_notification_cover;
        notificationSmallView.setImageViewBitmap(id_notification_cover, cover);
        int id_notification_play_pause = R.id.id_notification_play_pause;
        int ic_play = DrawableResources.ic_play;
        notificationSmallView.setImageViewResource(id_notification_play_pause, ic_play);
        notificationSmallView.setOnClickPendingIntent(id_notification_play_pause, null);
        notificationBuilder.setCustomContentView(notificationSmallView);
        RemoteViews notificationBigView = notificationBuilder.getBigContentView();
        notificationBigView.setImageViewBitmap(id_notification_cover, cover);
        notificationBigView.setImageViewResource(id_notification_play_pause, ic_play);
        notificationBigView.setOnClickPendingIntent(id_notification_play_pause, null);
        notificationBuilder.setCustomBigContentView(notificationBigView);
        // From now on an AUDIO_FORMAT_ERROR stops playback.
        preparing = true;
        showPlaybackNotification(false);
    }

    @SuppressLint("RestrictedApi")
    private void onPlaybackStarted(PlaybackEvent playbackEvent) {
        Log.d(TAG, "======== Playback Started ======= ");

        // After handlePlaybackEnded the rewound book must not play, so this start becomes a pause
        // and chapterIndex is set to 0. Otherwise chapterIndex follows the engine's part and
        // chapter and the ended flag is cleared.
        if (startPaused) {
            startPaused = false;
            playbackEngine.pause();
            UsageStatisticsUtil.calculateTimeInfo(this, false);
            chapterIndex = 0;
        } else {
            Chapter chapter = playbackEngine.getChapter();
            this.chapterIndex = AudioBookUtils.getChapterAbsIndex(partsList, chapter.getPart(), chapter.getChapter());
            playbackEnded = false;
        }

        // Counts a chapter once, as streamed or local per the event, when its number differs from
        // the last one counted; starts on chapters 3, 3 and 4 add two.
        if (playbackEngine.getChapter() != null) {
            lastChapterNumber = playbackEngine.getChapter().getChapter();
            if (lastChapterNumber != currentChapterNumber) {
                currentChapterNumber = lastChapterNumber;
                if (Boolean.TRUE.equals(playbackEvent.isStreaming())) {
                    streamedChapters++;
                } else {
                    localChapters++;
                }
            }
        }
        // Both views get the cover, the chapter title and the pause icon wired to pauseIntent
        // before the notification is reposted.
        RemoteViews notificationSmallView = notificationBuilder.getContentView();
        int id_notification_cover = R.id.id_notification_cover;
        notificationSmallView.setImageViewBitmap(id_notification_cover, cover);
        notificationSmallView.setTextViewText(R.id.id_notification_chapter, getChapterTitle(chapterIndex));
        int id_notification_play_pause = R.id.id_notification_play_pause;
        int ic_pause = DrawableResources.ic_pause;
        notificationSmallView.setImageViewResource(id_notification_play_pause, ic_pause);
        notificationSmallView.setOnClickPendingIntent(id_notification_play_pause, pauseIntent);
        notificationBuilder.setCustomContentView(notificationSmallView);
        RemoteViews notificationBigView = notificationBuilder.getBigContentView();
        notificationBigView.setImageViewBitmap(id_notification_cover, cover);
        notificationBigView.setTextViewText(R.id.id_notification_chapter, getChapterTitle(chapterIndex));
        notificationBigView.setImageViewResource(id_notification_play_pause, ic_pause);
        notificationBigView.setOnClickPendingIntent(id_notification_play_pause, pauseIntent);
        notificationBuilder.setCustomBigContentView(notificationBigView);
        showPlaybackNotification(false);
    }

    @SuppressLint("RestrictedApi")
    private void onPlaybackPaused(PlaybackEvent playbackEvent) {
        Log.d(TAG, "======== Playback Paused ======= ");

        // refreshNotification rebuilds the views with pause icons, so both are switched to the
        // play icon and resumeIntent afterwards; bookmark data is broadcast after the repost.
        refreshNotification();

        RemoteViews notificationSmallView = notificationBuilder.getContentView();
        int id_notification_cover = R.id.id_notification_cover;
        notificationSmallView.setImageViewBitmap(id_notification_cover, cover);
        int id_notification_play_pause = R.id.id_notification_play_pause;
        int ic_play = DrawableResources.ic_play;
        notificationSmallView.setImageViewResource(id_notification_play_pause, ic_play);
        notificationSmallView.setOnClickPendingIntent(id_notification_play_pause, resumeIntent);
        notificationBuilder.setCustomContentView(notificationSmallView);
        RemoteViews notificationBigView = notificationBuilder.getBigContentView();
        notificationBigView.setImageViewBitmap(id_notification_cover, cover);
        notificationBigView.setImageViewResource(id_notification_play_pause, ic_play);
        notificationBigView.setOnClickPendingIntent(id_notification_play_pause, resumeIntent);
        notificationBuilder.setCustomBigContentView(notificationBigView);

        showPlaybackNotification(false);
        AudioBookUtils.broadcastBookmarkData(this);
    }

    private void onPlaybackStopped() {
        Log.d(TAG, "======== Playback Stopped ======= ");
        if (hasActivePlayback) {
            stopPlayback();
        }
    }

    @SuppressLint("RestrictedApi")
    private void onChapterCompleted() {
        Log.d(TAG, "======== Chapter Completed ======= ");

        // Without streaming, the next chapter must already be on the device. Unless chapterIndex
        // equals the last entry's chapter, the entry at chapterIndex + partOffset is checked, and
        // playback pauses with a toast when its state is not DOWNLOADED.
        if (!isStreamingAllowed()) {
            if (this.chapterIndex != ((ChapterEntry) chapterEntries.get(chapterEntries.size() - 1)).getChapter2()) {
                if (this.chapterIndex >= 0 && this.chapterIndex <  chapterEntries.size()) {
                    ChapterEntry nextChapter = (ChapterEntry) chapterEntries.get(this.chapterIndex + partOffset);
                    if (!"DOWNLOADED".equals(AudioEngineManager.getInstance().getChapterDownloadState(audiobookProduct.getFilePath(), nextChapter.getPart2(), nextChapter.getChapter2()))) {
                        playbackEngine.pause();
                        UsageStatisticsUtil.calculateTimeInfo(this, false);
                        Toast.makeText(NookApplication.getContext(), getString(R.string.next_chapter_not_downloaded), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // pause shortly after the chapter ends when the end-of-chapter sleep timer is set
        Handler handler = new Handler();
        // With the end-of-chapter sleep selection, pauseAtChapterEnd runs one second after the
        // chapter completes.
        Runnable runnable = this::pauseAtChapterEnd;
        if (endOfChapterSleep) {
            handler.postDelayed(runnable, 1000);
        }

        // chapterIndex now takes the engine's chapter number, which getChapterTitle and the
        // next-chapter lookups read.
        this.chapterIndex = playbackEngine.getChapter().getChapter();

        // Only the cover and chapter text change here; the play/pause button keeps its current
        // icon and intent.
        RemoteViews notificationSmallView = notificationBuilder.getContentView();
        int id_notification_cover = R.id.id_notification_cover;
        notificationSmallView.setImageViewBitmap(id_notification_cover, cover);
        int id_notification_chapter = R.id.id_notification_chapter;
        notificationSmallView.setTextViewText(id_notification_chapter, getChapterTitle(this.chapterIndex));
        notificationBuilder.setCustomContentView(notificationSmallView);
        RemoteViews notificationBigView = notificationBuilder.getBigContentView();
        notificationBigView.setImageViewBitmap(id_notification_cover, cover);
        notificationBigView.setTextViewText(id_notification_chapter, getChapterTitle(this.chapterIndex));
        notificationBuilder.setCustomBigContentView(notificationBigView);

        showPlaybackNotification(false);
    }

    /**
     * Moves 30 s back. With a streaming-only chapter or more than 30,000 ms into the chapter it
     * seeks in place, e.g. 45,000 ms to 15,000 ms. Nearer the start it jumps into the previous
     * item, if downloaded, at a second derived from that item's getSizeBytes value minus the part
     * of the 30 s not covered; otherwise it seeks in place.
     */
    private void seekBackward() {
        // Without a loaded book the engine still receives a plain 30 s seek back.
        if (playbackEngine == null || audiobookProduct == null) {
            if (playbackEngine != null) {
                long currentChapterPos = playbackEngine.getPosition();
                playbackEngine.seekTo(currentChapterPos - 30000L);
            }
            return;
        }

        long currentChapterPos = playbackEngine.getPosition();
        if (isChapterStreamingOnly() || currentChapterPos > 30000L) {
            playbackEngine.seekTo(currentChapterPos - 30000L);
        } else {
            DownloadItem previousChapter = findPreviousChapter();
            if (isPreviousChapterDownloaded(previousChapter)) {
                int destinationPositionSeconds = (int) (previousChapter.getSizeBytes() - (30000L - currentChapterPos)) / 1000;
                AudioBookUtils.playFromPosition(audiobookProduct, new ChapterPosition(previousChapter.getTrackIndex(), previousChapter.getTrackCount(), destinationPositionSeconds));
                UsageStatisticsUtil.startCountReadingTime();
                UsageStatisticsUtil.updateStreak(this, false);
            } else {
                playbackEngine.seekTo(currentChapterPos - 30000L);
            }
        }
    }

    /**
     * Moves 30 s forward, seeking in place when a streaming-only chapter is playing or more than
     * 30,000 ms remain. Otherwise the overflow carries into the next item if it exists and is
     * downloaded: a 600,000 ms chapter at 590,000 ms leaves 10,000 ms, so playback restarts 20 s
     * into the next chapter. Failing that, it seeks in place.
     */
    private void seekForward() {
        if (playbackEngine == null || audiobookProduct == null) {
            return;
        }

        long currentPosition = playbackEngine.getPosition();
        long currentChapterRemaining = playbackEngine.getChapter().getDuration() - currentPosition;

        if (isChapterStreamingOnly() || currentChapterRemaining > 30000L) {
            playbackEngine.seekTo(currentPosition + 30000L);
        } else {
            int nextChapterIndex = chapterIndex + 1;
            DownloadItem nextChapter = getNextChapter();
            // nextChapterIndex must lie within the download items, so the last item never carries
            // the overflow into another item.
            if (nextChapter != null && nextChapterIndex < audiobookProduct.getDownloadItems().size() && !hasNextPartNotDownloaded()) {
                int destinationPositionSeconds = (int) (30000L - currentChapterRemaining) / 1000;
                AudioBookUtils.playFromPosition(audiobookProduct, new ChapterPosition(nextChapter.getTrackIndex(), nextChapter.getTrackCount(), destinationPositionSeconds));
                UsageStatisticsUtil.startCountReadingTime();
                UsageStatisticsUtil.updateStreak(this, false);
            } else {
                if (nextChapter != null) {
                    playbackEngine.seekTo(currentPosition + 30000L);
                }
            }
        }
    }

    /**
     * Returns the remaining milliseconds and the selection index, for a screen restoring its sleep
     * timer display.
     */
    public Pair<Long, Integer> getSleepTimerState() {
        return new Pair<>(sleepTimerRemaining, sleepTimerIndex);
    }

    /**
     * Cancels a running timer and clears the remaining time and both indexes; endOfChapterSleep is
     * left as it is.
     */
    private void resetSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        sleepTimerRemaining = 0;
        sleepTimerIndex = 0;
        lastSleepTimerIndex = 0;
    }

    public int getStreamedChapterCount() {
        return streamedChapters;
    }

    public int getLocalChapterCount() {
        return localChapters;
    }

    /**
     * Choosing the current selection again does nothing, while a different one cancels any running
     * timer. Index 1 to 4 starts a timer of index × 15 minutes ticking each second, so 2 gives
     * 1,800,000 ms; above 4 turns on end-of-chapter mode, and 0 turns both off.
     */
    public void setSleepTimer(int sleepMinutes) {
        sleepTimerIndex = sleepMinutes;
        if (sleepMinutes != lastSleepTimerIndex) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            if (sleepTimerIndex == 0) {
                endOfChapterSleep = false;
                lastSleepTimerIndex = 0;
            } else if (sleepTimerIndex <= 4) {
                endOfChapterSleep = false;
                sleepTimer = new CountDownTimer((sleepTimerIndex * 15 * 60000), 1000) {
                    public void onTick(long millisUntilFinished) {
                        sleepTimerRemaining = millisUntilFinished;
                    }

                    // When time runs out, playback pauses if it is playing and the selection
                    // returns to off.
                    public void onFinish() {
                        if (playbackEngine.isPlaying()) {  // pause any current playback first
                            playbackEngine.pause();
                            UsageStatisticsUtil.calculateTimeInfo(PlayerService.this, false);
                        }

                        resetSleepTimer();
                    }
                };
                sleepTimer.start();
            } else {
                endOfChapterSleep = true;
            }
        }
        lastSleepTimerIndex = sleepTimerIndex;
    }

    /**
     * Subscribes each ChapterEntry's observer to its chapter's download status on the main thread,
     * so that entry's downloadState follows the engine; each subscription is kept on its entry for
     * unsubscribeDownloads.
     */
    private void downloadSubscriptionsForParts() {
        DownloadEngine downloadEngine;
        try {
            downloadEngine = AudioEngine.Companion.getInstance().getDownloadEngine();
        } catch (AudioEngineException ae) {
            Log.e(TAG, " Exception initializing AudioEngine" + ae);
            return;
        }
        for (ChapterEntry entry : (ArrayList<ChapterEntry>) chapterEntries) {
            entry.setSubscription(downloadEngine.getStatus(audiobookProduct.getFilePath(), entry.getPart2(), entry.getChapter2())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entry.getStatusObserver()));
        }
    }

    /**
     * Needs a loaded book, since chapterEntries is built by initializePlayback; entries without a
     * live subscription are skipped.
     */
    private void unsubscribeDownloads() {
        if (audiobookProduct == null) return;
        for (ChapterEntry entry : (ArrayList<ChapterEntry>) chapterEntries) {
            if (entry.getSubscription() != null && !entry.getSubscription().isUnsubscribed()) {
                entry.getSubscription().unsubscribe();
            }
        }
    }

    /**
     * Tapping the notification opens PlayerActivity with the book, and the replay, pause and
     * bookmark buttons send package-scoped broadcasts to PlayerServiceReceiver. From
     * Build.VERSION_CODES.S on, the collapsed layout has no buttons, so they are wired there only
     * on older versions. Also stores pauseIntent and resumeIntent for the onPlayback handlers.
     */
    private NotificationCompat.Builder buildMainNotification() {

        final int widgetLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            widgetLayout = LayoutRes.playback_notification_collapsed;
        } else {
            widgetLayout = LayoutRes.playback_notification_small;
        }
        RemoteViews smallNotificationView = new RemoteViews(getPackageName(), widgetLayout);
        RemoteViews largeNotificationView = new RemoteViews(this.getPackageName(), LayoutRes.playback_notification_big);

        // Start the player when the notification is clicked
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", audiobookProduct);
        PendingIntent playerPendingIntent = PendingIntent.getActivity(this, 0, playerIntent, IntentUtils.getFlags(true));
        Intent replayIntent = new Intent("com.lorvoro.bnaudiobooksdk.replay");
        replayIntent.setPackage(getPackageName());
        // The four broadcasts share request code 200 but differ in action, so each gets its own
        // PendingIntent instead of replacing another.
        PendingIntent replayPending = PendingIntent.getBroadcast(getApplicationContext(), 200, replayIntent, IntentUtils.getFlags(true));

        Intent pauseReceiverIntent = new Intent("com.lorvoro.bnaudiobooksdk.pause");
        pauseReceiverIntent.setPackage(getPackageName());
        pauseIntent = PendingIntent.getBroadcast(getApplicationContext(), 200, pauseReceiverIntent, IntentUtils.getFlags(true));
        Intent bookmarkReceiverIntent = new Intent("com.lorvoro.bnaudiobooksdk.bookmark");
        bookmarkReceiverIntent.setPackage(getPackageName());
        PendingIntent bookmarkPending = PendingIntent.getBroadcast(getApplicationContext(), 200, bookmarkReceiverIntent, IntentUtils.getFlags(true));
        Intent resumeReceiverIntent = new Intent("com.lorvoro.bnaudiobooksdk.resume");
        resumeReceiverIntent.setPackage(getPackageName());
        resumeIntent = PendingIntent.getBroadcast(getApplicationContext(), 200, resumeReceiverIntent, IntentUtils.getFlags(true));

        smallNotificationView.setTextViewText(R.id.id_notification_title, bookTitle);
        smallNotificationView.setTextViewText(R.id.id_notification_chapter, getChapterTitle(chapterIndex));
        smallNotificationView.setImageViewBitmap(R.id.id_notification_cover, cover);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            smallNotificationView.setImageViewResource(R.id.id_notification_replay, DrawableResources.ic_replay);
            smallNotificationView.setOnClickPendingIntent(R.id.id_notification_replay, replayPending);
            smallNotificationView.setImageViewResource(R.id.id_notification_play_pause, DrawableResources.ic_pause);
            smallNotificationView.setOnClickPendingIntent(R.id.id_notification_play_pause, pauseIntent);
            smallNotificationView.setImageViewResource(R.id.id_notification_bookmark, DrawableResources.ic_bookmark_add);
            smallNotificationView.setOnClickPendingIntent(R.id.id_notification_bookmark, bookmarkPending);
        }

        largeNotificationView.setTextViewText(R.id.id_notification_title, bookTitle);
        largeNotificationView.setTextViewText(R.id.id_notification_chapter, getChapterTitle(chapterIndex));
        largeNotificationView.setImageViewBitmap(R.id.id_notification_cover, cover);
        largeNotificationView.setImageViewResource(R.id.id_notification_replay, DrawableResources.ic_replay);
        largeNotificationView.setOnClickPendingIntent(R.id.id_notification_replay, replayPending);
        largeNotificationView.setImageViewResource(R.id.id_notification_play_pause, DrawableResources.ic_pause);
        largeNotificationView.setOnClickPendingIntent(R.id.id_notification_play_pause, pauseIntent);
        largeNotificationView.setImageViewResource(R.id.id_notification_bookmark, DrawableResources.ic_bookmark_add);
        largeNotificationView.setOnClickPendingIntent(R.id.id_notification_bookmark, bookmarkPending);

        // Ongoing, silent and alerting once, so the frequent reposts during playback make no sound
        // or vibration.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, playbackChannelId)
                .setContentIntent(playerPendingIntent).
                        setCustomContentView(smallNotificationView).
                        setCustomBigContentView(largeNotificationView).
                        setVisibility(NotificationCompat.VISIBILITY_PUBLIC).
                        setAutoCancel(false).
                        setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSilent(true)
                .setOngoing(true);
        builder.setSmallIcon(IconResources.ic_notification_transparent);
        builder.setColor(getResources().getColor(ColorRes.waikawa_grey));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder;
    }
    /**
     * Initial notification posted by showPlaybackNotification(true) before playback starts: same
     * layouts, title, chapter and cover as the main one, but with a play icon and no content or
     * button intents.
     */
    private NotificationCompat.Builder buildPlaybackNotification() {

        final int widgetLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            widgetLayout = LayoutRes.playback_notification_collapsed;
        } else {
            widgetLayout = LayoutRes.playback_notification_small;
        }
        RemoteViews smallNotificationView = new RemoteViews(getPackageName(), widgetLayout);
        RemoteViews largeNotificationView = new RemoteViews(this.getPackageName(), LayoutRes.playback_notification_big);

        smallNotificationView.setTextViewText(R.id.id_notification_title, bookTitle);
        smallNotificationView.setTextViewText(R.id.id_notification_chapter, getChapterTitle(chapterIndex));
        smallNotificationView.setImageViewBitmap(R.id.id_notification_cover, cover);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            smallNotificationView.setImageViewResource(R.id.id_notification_replay, DrawableResources.ic_replay);
            smallNotificationView.setImageViewResource(R.id.id_notification_play_pause, DrawableResources.ic_play);
            smallNotificationView.setImageViewResource(R.id.id_notification_bookmark, DrawableResources.ic_bookmark_add);
        }

        largeNotificationView.setTextViewText(R.id.id_notification_title, bookTitle);
        largeNotificationView.setTextViewText(R.id.id_notification_chapter, getChapterTitle(chapterIndex));
        largeNotificationView.setImageViewBitmap(R.id.id_notification_cover, cover);
        largeNotificationView.setImageViewResource(R.id.id_notification_replay, DrawableResources.ic_replay);
        largeNotificationView.setImageViewResource(R.id.id_notification_play_pause, DrawableResources.ic_play);
        largeNotificationView.setImageViewResource(R.id.id_notification_bookmark, DrawableResources.ic_bookmark_add);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, playbackChannelId).
                setCustomContentView(smallNotificationView).
                setCustomBigContentView(largeNotificationView).
                setAutoCancel(false).
                setOnlyAlertOnce(false)
                .setSilent(true)
                .setNotificationSilent()
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true);

        builder.setSmallIcon(IconResources.ic_notification_transparent);
        builder.setColor(getResources().getColor(ColorRes.waikawa_grey));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder;
    }


    /**
     * Offers part nextPartNum for download. The download button broadcasts the book and the part's
     * item index from findItemIndex, and the manage button opens PlayerActivity on the downloads
     * view. Tapping cancels it, and it is posted on the download channel.
     */
    private NotificationCompat.Builder buildDownloadNotification(int nextPartNum) {

        RemoteViews smallNotificationView = new RemoteViews(getPackageName(), LayoutRes.download_notification_small);
        RemoteViews largeNotificationView = new RemoteViews(getPackageName(), LayoutRes.download_notification_big);

        int partNum = AudioBookUtils.findItemIndex(partsList, nextPartNum);

        Intent downloadChapterIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
        downloadChapterIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", audiobookProduct);
        downloadChapterIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", partNum);
        downloadChapterIntent.setPackage(getPackageName());
        PendingIntent downloadNextPartIntent = PendingIntent.getBroadcast(this, 200, downloadChapterIntent, IntentUtils.getDefaultFlags());

        // Intent to listen to download action and move user to managed downloads page.
        Intent downloadIntent = new Intent(this, PlayerActivity.class);
        downloadIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", audiobookProduct);
        downloadIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.manage.download", true);
        downloadIntent.setAction("com.lorvoro.bnaudiobooksdk.intent.manage.downloads");
        PendingIntent downloadPendingIntent = PendingIntent.getActivity(this, 200, downloadIntent, IntentUtils.getDefaultFlags());

        smallNotificationView.setTextViewText(R.id.id_title, getString(R.string.notification_almost_finished, nextPartNum));
        smallNotificationView.setTextViewText(R.id.id_body, getString(R.string.notification_keep_listening));
        largeNotificationView.setTextViewText(R.id.id_title, getString(R.string.notification_almost_finished, nextPartNum));
        largeNotificationView.setTextViewText(R.id.id_body, getString(R.string.notification_keep_listening));
        largeNotificationView.setOnClickPendingIntent(R.id.id_btn_download, downloadNextPartIntent);
        largeNotificationView.setOnClickPendingIntent(R.id.id_btn_manage_download, downloadPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, downloadChannelId).
                setCustomContentView(smallNotificationView).
                setCustomBigContentView(largeNotificationView).
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC).
                setStyle(new NotificationCompat.DecoratedCustomViewStyle()).
                setAutoCancel(true).
                setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSilent(true).
                setOnlyAlertOnce(true);

        builder.setSmallIcon(IconResources.ic_notification_transparent);
        builder.setColor(getResources().getColor(ColorRes.waikawa_grey));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder;
    }

    //-----------------------------------------------------------------------------
    // PlayerFragment support
    //-----------------------------------------------------------------------------

    public Audiobook getAudiobookProduct() {
        return audiobookProduct;
    }

    /**
     * Drops both bitmaps; notification views built after this get a null cover until loadCover
     * runs again.
     */
    public void clearCover() {
        originalCover = null;
        cover = null;
    }

    //-----------------------------------------------------------------------------
    // Server statistics
    //-----------------------------------------------------------------------------

    public boolean shouldShowNextPartNotification(PlaybackEvent playbackEvent, int itemId) {
        // True only when streaming is disallowed, parts auto-download is on, the chapter is the
        // last of its part, exactly 300 whole seconds remain and the next item is not downloaded;
        // 1,800,000 ms at 1,500,400 ms gives 1800 - 1500 = 300. Statuses are refreshed through
        // short-lived download subscriptions first, and itemId -1 gives false.
        if (isStreamingAllowed()) return false;
        boolean isPartDownloaded = false;
        if (autoDownloadParts && AudioBookUtils.isLastChapterOfPart(partsList, playbackEvent.getChapter().getPart(), playbackEvent.getChapter().getChapter())) {
            int timeLeft = (int) playbackEvent.getChapter().getDuration() / 1000 - playbackEvent.getPosition().intValue() / 1000;
            if (timeLeft == 300) {
                downloadSubscriptionsForParts();
                AudioBookUtils.refreshItemStatuses(partsList);
                unsubscribeDownloads();
                isPartDownloaded = (itemId != -1) && !AudioBookUtils.isItemDownloaded(partsList, itemId + 1);
            }
        }
        return isPartDownloaded;
    }

    /**
     * Runs after a completed chapter when end-of-chapter sleep is set; it also turns the selection
     * off, so it applies to one chapter end only.
     */
    private void pauseAtChapterEnd() {
        playbackEngine.pause();
        UsageStatisticsUtil.calculateTimeInfo(this, false);
        endOfChapterSleep = false;
        lastSleepTimerIndex = 0;
        sleepTimerIndex = 0;
    }

    public long getListeningSeconds() {
        // elapsed time from playback start to the last pause, or to now while still playing
        if (lastUpdateTime > 0 && lastUpdateTime > playbackStartTime) {
            // A start at 10,000 ms uptime and a pause at 70,000 ms give 60 s; a lastUpdateTime of
            // 0, set by every start, selects the running branch below.
            return (lastUpdateTime - playbackStartTime) / 1000;
        }
        return (SystemClock.uptimeMillis() - playbackStartTime) / 1000;
    }

    /**
     * Returns null without a book, or when any value it reads is missing, since the
     * NullPointerException is caught. Building a bundle resets the streamed and local chapter
     * counters. Speed is reported as a percentage, so 1.5 gives "150.0%", and a sleep index of 2
     * gives "30".
     */
    public Bundle buildStatsBundle() {
        if (audiobookProduct == null) {
            return null;
        }
        try {
            Bundle b = new Bundle();
            b.putString("ean", audiobookProduct.getPublisher());
            b.putLong("stopTime", 0);
            b.putInt("bookmarksCount", (audiobookProduct.getBookmarks() == null ? 0 : audiobookProduct.getBookmarks().size()));
            b.putInt("chapterCount", chapterEntries.size());
            b.putString("contentID", audiobookProduct.getFilePath());
            b.putString("errorCode", "NA");
            b.putString("orientation", AudioBookUtils.getDeviceOrientation(NookApplication.getContext(), DeviceUtils.isTablet()));
            b.putString("playbackSpeed", AudioBookUtils.getPlaybackSpeed(NookApplication.getContext()) * 100 + "%");
            b.putString("sleepTimerSelected", (endOfChapterSleep ? "End of Chapter" : "" + sleepTimerIndex * 15));
            b.putString("sleepTimerTime", AudioBookUtils.formatDuration(sleepTimerRemaining));
            b.putInt("TOCCount", 0);
            b.putString("timeListening", Long.toString(getListeningSeconds()));
            b.putInt("timeListeningRaw", (int)getListeningSeconds());
            long consumedPosition = getConsumedPosition();
            long totalDuration = AudioBookUtils.getTotalDurationSeconds(audiobookProduct);
            b.putString("consumed", AudioBookUtils.computeProgressPercent(consumedPosition, totalDuration) + "%");
            b.putInt("chaptersStreamed", getStreamedChapterCount());
            b.putInt("chaptersLocal", getLocalChapterCount());
            resetPlaybackCounters();
            return b;
        } catch (NullPointerException ne) {
            Log.e(TAG, "getContentConsumed: ", ne);
            return null;
        }
    }

    /**
     * Runs on every browser connection: records the analytics start time, empties the opened-book
     * set and stores the connection time under lastConnectionDateAndroidAuto.
     */
    private void startAutoSession() {
        AnalyticsManager.getAutoViewedData().setStartTime();
        if (openedEans == null) {
            openedEans = new HashSet();
        } else {
            openedEans.clear();
        }
        autoViewActive = true;
        SettingsAccessor.setLongSetting(NookApplication.getContext(), "lastConnectionDateAndroidAuto", new Date().getTime());
    }

    /**
     * Reports only an active session, and only once the listening device is no longer
     * ANDROID_AUTO, so an unbind while still connected that way keeps the session open.
     */
    private void reportAutoViewedSession() {
        String listeningDevice = DeviceUtils.checkListeningDevice(this);
        if (autoViewActive && !"ANDROID_AUTO".equals(listeningDevice)) {
            AnalyticsManager.getAutoViewedData().mOpenedBooksCount = openedEans.size();
            openedEans.clear();
            autoViewActive = false;
            AnalyticsManager.reportAutoViewed();
        }
    }

    public Bitmap getOriginalCover() {
        return originalCover;
    }

    // Download state of one chapter of the current audiobook
    private class ChapterEntry {
        /**
         * Download-status subscription for this chapter, set by downloadSubscriptionsForParts and
         * released by unsubscribeDownloads.
         */
        private Subscription subscription;
        /**
         * DOWNLOADED and DOWNLOADING map to the matching DownloadState and any other status to
         * NOT_DOWNLOADED; completion and errors are ignored, leaving the last state.
         */
        private Observer<DownloadStatus> statusObserver = new Observer<DownloadStatus>() {
            @Override
            public void onNext(DownloadStatus status) {
                if (status == DownloadStatus.DOWNLOADED) {
                    downloadState = DownloadState.DOWNLOADED;
                } else if (status == DownloadStatus.DOWNLOADING) {
                    downloadState = DownloadState.DOWNLOADING;
                } else {
                    downloadState = DownloadState.NOT_DOWNLOADED;
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        /**
         * Part and chapter numbers taken from a DownloadItem's track index and track count;
         * getPart2 and getChapter2 return them.
         */
        private int part;
        private int chapter;
        private long sizeBytes;
        private DownloadState downloadState;

        /**
         * Starts as NOT_DOWNLOADED until the status observer reports otherwise.
         */
        public ChapterEntry(int part, int chapter, long sizeBytes) {
            this.part = part;
            this.chapter = chapter;
            this.sizeBytes = sizeBytes;
            downloadState = DownloadState.NOT_DOWNLOADED;
        }

        public int getChapter2() {
            return chapter;
        }

        public Subscription getSubscription() {
            return subscription;
        }

        public Observer<DownloadStatus> getStatusObserver() {
            return statusObserver;
        }

        public int getPart2() {
            return part;
        }

        public void setSubscription(Subscription subscription) {
            this.subscription = subscription;
        }
    }

}
