/*
 * Wraps the audio engine's download and playback engines behind the AudiobooksInterface calls, as
 * a single shared instance. openBook has to run first, because it stores the context and session
 * id and fetches both engines, and the download, delete, move and status calls all rely on them.
 * Download and single-chapter requests are all handled by one shared observer, which turns engine
 * events into broadcasts and stored state through AudioBookUtils. Moves use a second observer that
 * reports progress, completion and errors as intents. Per-content maps hold each book's ean,
 * completed-chapter count, chapter-to-index numbers and one live subscription, and wake and Wi-Fi
 * locks are taken each time a request is submitted.
 */
package com.lorvoro.bnaudiobooksdk;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.library.model.Audiobook;
import app.library.model.AudiobooksBridge;
import app.library.model.AudiobooksInterface;
import app.library.model.DownloadItem;
import app.strings.StringIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.DownloadEngine;
import io.audioengine.mobile.DownloadEvent;
import io.audioengine.mobile.DownloadRequest;
import io.audioengine.mobile.DownloadStatus;
import io.audioengine.mobile.LogLevel;
import io.audioengine.mobile.PlaybackEngine;
import io.audioengine.mobile.PlayerState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;

import debug.DebugConfig;

/**
 * The constructor is private, so getInstance is the only way to obtain this object, and all the
 * per-content state below lives in that one static instance.
 */
public class AudioEngineManager implements AudiobooksInterface {

    private static final String LOG_TAG = "AEManager";
    /**
     * This single observer is subscribed for every download and single-chapter request, on the io
     * scheduler. Its two fields therefore hold whichever content the latest event named, not the
     * content of a particular request.
     */
    Observer downloadObserver = new Observer<DownloadEvent>() {

        // Set by each onNext and read by onError, which gets no event and so has no other way to
        // name the book.
        String contentId;
        String ean;

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            com.bn.nook.cloud.iface.Log.e(LOG_TAG, "DownloadObserver.onError: Error occurred during download: ", e);
            // onError can run before any onNext has set these fields. In that case empty strings
            // are sent, together with 41000 as the error code.
            if (contentId == null) {
                contentId = "";
            }
            if (ean == null) {
                ean = "";
            }
            AudioBookUtils.sendDownloadEvent(context, ean, contentId,
                    null,
                    41000, e.getMessage());
        }

        @Override
        public void onNext(DownloadEvent downloadEvent) {
            contentId = downloadEvent.getContent().getId();
            // The ean comes from the map filled by addAudiobook, addBookmark and deleteDownload.
            // Events for content never registered there are dropped without any broadcast.
            ean = (String) eanByContentId.get(contentId);
            if (ean == null) {
                return;
            }
            // code is this class's own event kind, set below from the engine code: 1 for progress
            // (and for playback-ready), 2 for completed or already downloaded, 3 for paused, 5 for
            // cancelled and 6 for deleted. It stays 0 when nothing should be sent.
            int code = 0;
            int localProgress = 0;
            String downloadPath = null;
            boolean playbackReady = false;
            StringBuilder stringBuilder = new StringBuilder();
            if (downloadEvent.isError()) {
                // A null engine code falls back to 41000, the same code onError uses.
                int error = downloadEvent.getCode() != null ? downloadEvent.getCode() : 41000;
                com.bn.nook.cloud.iface.Log.e(LOG_TAG, "DownloadObserver.onNext: Error Code: " + error + ", Message: " + downloadEvent.getMessage());
                if (error == 41004) {
                    // chapter already downloading ignore.
                    com.bn.nook.cloud.iface.Log.d(LOG_TAG, "Chapter already downloading. Ignore and continue.");
                    AudioBookUtils.removeDownloadState(context, contentId);
                    int chapter = -1;
                    if (downloadEvent.getChapter() != null) {
                        chapter = downloadEvent.getChapter().getChapter();
                    }
                    // Re-registers the ids of the engine's pending requests for this content and
                    // chapter. The chapter stays -1 when the event names none.
                    deleteChapterRequests(ean, contentId, chapter);
                    return;
                }
                // The message is the localized error text, a space and the engine message, with
                // the chapter number appended with no separator. For example, prefix P, message
                // "timeout" and chapter 4 give "P timeout4".
                stringBuilder.append(context.getString(StringIds.error_event_message));
                stringBuilder.append(" ");
                stringBuilder.append(downloadEvent.getMessage());
                if (downloadEvent.getChapter() != null) {
                    stringBuilder.append(downloadEvent.getChapter().getChapter());
                }
                AudioBookUtils.sendDownloadEvent(context, ean, contentId, downloadEvent.getChapter(), error, stringBuilder.toString());
                // After reporting, the content's subscription is dropped, its part-in-progress
                // flag is cleared and the locks are released, so this content gets no further
                // events on that chain.
                onDownloadStopped(downloadEvent);
            } else {
                int totalChapters = 0;
                // chapterCounts holds how many chapters of each book have finished since the entry
                // was created. addAudiobook and addBookmark start it at 0.
                if (chapterCounts.containsKey(downloadEvent.getContent().getId())) {
                    totalChapters = (int) chapterCounts.get(downloadEvent.getContent().getId());
                }
                // Without an engine code the event can't be classified, so nothing is sent for it.
                if (downloadEvent.getCode() == null) {
                    com.bn.nook.cloud.iface.Log.e(LOG_TAG, " Download EventCode is null");
                    return;
                }
                if (downloadEvent.getCode().equals(40000)) {
                    com.bn.nook.cloud.iface.Log.e(LOG_TAG, "DOWNLOAD_STARTED");
                } else if (downloadEvent.getCode().equals(42000)) {
                    code = 1;
                    com.bn.nook.cloud.iface.Log.e(LOG_TAG, "DOWNLOAD_PROGRESS_UPDATE: content: " + downloadEvent.getContentPercentage() + "%, chapter: " + downloadEvent.getChapterPercentage() + "%");
                } else if (downloadEvent.getCode().equals(40003)) {
                    code = 3;
                    com.bn.nook.cloud.iface.Log.e(LOG_TAG, "DOWNLOAD_PAUSED");
                } else if (downloadEvent.getCode().equals(40001)) {
                    code = 2;
                    com.bn.nook.cloud.iface.Log.e(LOG_TAG, "CONTENT_DOWNLOAD_COMPLETED");
                    stringBuilder.append(context.getString(StringIds.download_event_completed_message));
                    com.bn.nook.cloud.iface.Log.d(LOG_TAG, "CONTENT_DOWNLOAD_COMPLETED : " + downloadEvent.getChapter().getChapter());
                    // A chapter number of 0 is replaced in the message by the count from
                    // getDownloadStatus, which is -1 when the content has no entry.
                    if (downloadEvent.getChapter().getChapter() == 0) {
                        stringBuilder.append(context.getString(StringIds.chapters_downloaded, getDownloadStatus(contentId)));
                    } else {
                        stringBuilder.append(context.getString(StringIds.chapters_downloaded, downloadEvent.getChapter().getChapter()));
                    }
                    // Completion clears the stored state, the subscription and the locks before
                    // the event below is sent.
                    onContentCompleted(downloadEvent);
                } else if (downloadEvent.getCode().equals(40002)) {
                    int chapter = -1;
                    if (downloadEvent.getChapter() != null) {
                        chapter = downloadEvent.getChapter().getChapter();
                    }
                    com.bn.nook.cloud.iface.Log.d(LOG_TAG, "CHAPTER_DOWNLOAD_COMPLETED " + chapter);
                    // -1 here means the event carried no chapter. Such an event neither counts
                    // toward the total nor triggers a chapter broadcast.
                    if (chapter < 0) {
                        com.bn.nook.cloud.iface.Log.e(LOG_TAG, "Invalid chapter, maybe downloadEvent.getChapter() returns null?");
                        return;
                    }
                    // With the count starting at 0, the second completed chapter raises it to 2
                    // and sends the playback-ready event exactly once. At that point code becomes
                    // 1, so a second event follows below if the chapter percentage is 100. Other
                    // completions leave code at 0.
                    totalChapters++;
                    chapterCounts.put(downloadEvent.getContent().getId(), totalChapters);
                    if (totalChapters == 2) {
                        playbackReady = true;
                        code = 1;
                        stringBuilder.append(context.getString(StringIds.download_event_playback_ready_message));
                        AudioBookUtils.sendPlaybackReadyEvent(context, ean, contentId, downloadEvent.getChapter(), code, downloadEvent.getContentPercentage(), downloadEngine.getDownloadRoot(downloadEvent.getContent().getId()), true, stringBuilder.toString());
                    }
                    // The chapter-downloaded broadcast goes out for every valid completed chapter,
                    // whatever the count.
                    sendChapterDownloaded(downloadEvent.getContent().getId(), downloadEvent.getChapter().getPart(), downloadEvent.getChapter().getChapter());
                } else if (downloadEvent.getCode().equals(41003)) {
                    code = 2;
                    com.bn.nook.cloud.iface.Log.e(LOG_TAG, "CHAPTER_ALREADY_DOWNLOADED");
                } else if (downloadEvent.getCode().equals(40005)) {
                    code = 6;
                    com.bn.nook.cloud.iface.Log.e(LOG_TAG, "DELETE_COMPLETE");
                    stringBuilder.append(context.getString(StringIds.download_event_removed_message));
                } else if (downloadEvent.getCode().equals(40004)) {
                    code = 5;
                    com.bn.nook.cloud.iface.Log.e(LOG_TAG, "DOWNLOAD_CANCELLED");
                    stringBuilder.append(context.getString(StringIds.download_event_removed_message));
                    onCancelled(downloadEvent);
                }
                // Cancel and delete report no path, 0 progress and not playable. Every other kind
                // reports the engine's download root and a progress value chosen by kind.
                if (code == 6 || code == 5) {
                    downloadPath = null;
                    localProgress = 0;
                    playbackReady = false;
                } else {
                    // Once two chapters have completed, every later event for the book reports it
                    // as playable.
                    if (totalChapters >= 2) {
                        playbackReady = true;
                    }
                    downloadPath = downloadEngine.getDownloadRoot(downloadEvent.getContent().getId());
                    // Progress is 100 for completed kinds and the engine's saved progress (via
                    // getLastPosition) for pauses. Otherwise it is the event's content percentage.
                    if (code == 2) {
                        localProgress = 100;
                    } else if (code == 3) {
                        localProgress = getLastPosition(contentId);
                    } else {
                        localProgress = downloadEvent.getContentPercentage();
                    }
                }
                // Progress events are forwarded only when the current chapter reaches exactly 100
                // percent. For example, a chapter at 60 percent returns here, while one at 100
                // percent is sent with the content percentage as progress.
                if (code == 1) {
                    if (!isComplete(downloadEvent.getChapterPercentage())) {
                        return;
                    }
                }
                // Started events, unrecognised codes and chapter completions other than the second
                // leave code at 0 and send nothing.
                if (code != 0) {
                    AudioBookUtils.sendDownloadErrorEvent(context, ean, contentId, downloadEvent.getChapter(), code, localProgress, downloadPath, playbackReady, stringBuilder.toString());
                }
            }
        }
    };
    /**
     * Follows a content move started by deleteDownload, through the subscription stored for that
     * content.
     */
    Observer moveObserver = new Observer<DownloadEvent>() {

        @Override
        public void onCompleted() {
            Log.d(LOG_TAG, " Move Completed");
        }

        @Override
        public void onError(Throwable e) {
            // A stream error broadcasts a move error with no ean extra and leaves the moving flag
            // as it is.
            Log.e(LOG_TAG, " Move Error " + e.getMessage());
            Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.move.error");
            IntentUtils.sendBroadcast(context, intent);
        }

        @Override
        public void onNext(DownloadEvent event) {
            String ean = (String) eanByContentId.get(event.getContent().getId());
            // Error events and engine code 40204 both end the move as failed. setMoving(false)
            // also clears the pending ean and flag.
            if (event.isError() || event.getCode().equals(40204)) {
                Log.e(LOG_TAG, " Error moving content " + event.getContent().getId() + " : " + event.toString());
                Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.move.error");
                intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", ean);
                IntentUtils.sendBroadcast(context, intent);
                AudioEngineManager.this.setMoving(false);
            } else {
                if (event.getCode().equals(40201)) {
                    int chapterPercentage = event.getChapterPercentage();
                    int currentChapterId = event.getChapter().getChapter();
                    // Chapter and percentage are folded into one number. For example, chapter 3 at
                    // 40 percent gives 3 * 100 + 40 = 340.
                    int progress = currentChapterId * 100 + chapterPercentage;
                    // Blocks the calling thread until the engine's chapter list for the content
                    // emits once.
                    int chapterCount = downloadEngine.getChapters(event.getContent().getId()).toBlocking().first().size();
                    Log.d(LOG_TAG, "moveEvent.getChapterPercentage() = " + chapterPercentage
                            + ", moveEvent.getChapter().getChapter() = " + currentChapterId
                            + ", ean = " + ean
                            + ", progress = " + progress
                            + ", chapterCount = " + chapterCount);
                    Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.move.progress");
                    intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", ean);
                    intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.progress", progress);
                    intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.chapter.count", chapterCount);
                    IntentUtils.sendBroadcast(context, intent);
                } else if (event.getCode().equals(40203)) {
                    // On code 40203 the completion broadcast carries the engine's download root.
                    // The subscription is dropped after the moving flag is cleared.
                    String downloadPath = downloadEngine.getDownloadRoot(event.getContent().getId());
                    Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.move.complete");
                    intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", ean);
                    intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.file.path", downloadPath);
                    IntentUtils.sendBroadcast(context, intent);
                    AudioEngineManager.this.setMoving(false);
                    unsubscribe(event.getContent().getId());
                }
            }
        }
    };
    /**
     * pendingFlag and currentEan are set together by setPending and cleared together by
     * clearPending.
     */
    private boolean pendingFlag;
    private String currentEan;
    /**
     * True while a move runs. It is cleared by the move observer on failure or completion, or by
     * callers through setMoving.
     */
    private boolean moving = false;
    /**
     * Raw maps keyed by content id, with values cast back on every read. This one maps each
     * content id to the ean that every broadcast carries.
     */
    private HashMap eanByContentId = new HashMap<String, String>();
    /**
     * For each content id, a map from chapter number to absolute chapter index, filled only by
     * addBookmark.
     */
    private HashMap partChapterNumbers = new HashMap<String, HashMap<Integer, Integer>>();
    private HashMap chapterCounts = new HashMap<String, Integer>();
    /**
     * Holds at most one live subscription per content id, because every submit and move first
     * unsubscribes the previous one.
     */
    private HashMap subscriptions = new HashMap<String, Subscription>();
    /**
     * Null until openBook runs. isInitialized and stopAll test it before use.
     */
    private Context context;
    /**
     * Both engines are fetched in openBook and stay unset if engine init throws. Several getters
     * return defaults while downloadEngine is null.
     */
    private DownloadEngine downloadEngine;
    private PlaybackEngine playbackEngine;
    private String sessionId;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private static AudioEngineManager instance;

    private AudioEngineManager() {

    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized AudioEngineManager getInstance() {
        if (instance == null) {
            instance = new AudioEngineManager();
        }
        return instance;
    }

    /**
     * Each call releases any held locks and builds fresh ones, so repeated submits don't stack
     * acquisitions.
     */
    private void acquireLocks() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NOOK:AEManager");
        // The wake lock times out by itself after 60 * 10 * 1000 = 600000 ms even if releaseLocks
        // never runs.
        wakeLock.acquire(60 * 10 * 1000L /*10 minutes*/);

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "NOOK:AEManager");
        // Not reference counted, so the single release in releaseLocks frees it no matter how it
        // was acquired.
        wifiLock.setReferenceCounted(false);
        wifiLock.acquire();
    }

    /**
     * Only exactly 100 counts as complete.
     */
    private boolean isComplete(int percentage) {
        return percentage == 100;
    }

    /**
     * Clears the stored download state for the content, then stores again, under the ean, the id
     * of each engine request matching both content id and chapter. A chapter of -1 matches only
     * requests whose chapter is -1.
     */
    private void deleteChapterRequests(String ean, String contentId, int chapter) {
        AudioBookUtils.removeDownloadState(context, contentId);

        List<DownloadRequest> downloadRequests = downloadEngine.downloadRequests();
        if (downloadRequests != null) {
            for (DownloadRequest downloadRequest : downloadRequests) {
                if (downloadRequest.contentId.equals(contentId) && (downloadRequest.chapter == chapter)) {
                    AudioBookUtils.addDownloadRequestId(context, ean, contentId, downloadRequest.id, chapter);
                }
            }
        }
    }

    /**
     * Can run with no locks held. Both fields end null, so the next acquireLocks builds new locks.
     */
    private void releaseLocks() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock = null;
        }
    }

    private void clearPending() {
        this.currentEan = null;
        this.pendingFlag = false;
    }

    /**
     * The absolute-index extra is added only when addBookmark recorded one for this chapter. When
     * the auto_download_audiobooks_in_parts setting is on, the chapter's stored request id is also
     * removed.
     */
    private void sendChapterDownloaded(String contentId, Integer partId, Integer chapName) {
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.audiobook.chapter.downloaded");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.content.id", contentId);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part", partId);
        if (partChapterNumbers.containsKey(contentId)) {
            HashMap map = (HashMap) partChapterNumbers.get(contentId);
            if (map.containsKey(chapName)) {
                intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", (Serializable) map.get(chapName));
            }
        }
        IntentUtils.sendBroadcast(context, intent);
        if (AudioBookUtils.getAudiobookBooleanSetting(context, "auto_download_audiobooks_in_parts", false)) {
            AudioBookUtils.removeDownloadRequestIdForChapter(context, contentId, chapName);
        }
    }

    /**
     * Broadcast by addBookmark right after its single-chapter request is submitted.
     */
    private void sendChapterStarted(String contentId, int partId, int chapName) {
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.chapter.download.started");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.content.id", contentId);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part", partId);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter", chapName);
        IntentUtils.sendBroadcast(context, intent);
    }

    /**
     * Cancels and forgets the content's subscription, and does nothing when none is stored.
     */
    void unsubscribe(String contentId) {
        Log.d(LOG_TAG, "unsubscribeDownloadEventIfExists " + contentId);
        if (subscriptions.containsKey(contentId)) {
            Subscription subscription = (Subscription) subscriptions.get(contentId);
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscriptions.remove(contentId);
        }
    }

    @Override
    public void refresh() {
        Log.d(LOG_TAG, "deleteAllDownloads");
        release();
        if (downloadEngine != null) {
            downloadEngine.deleteAll();
            eanByContentId.clear();
            partChapterNumbers.clear();
            chapterCounts.clear();
            subscriptions.clear();
        }
        if (this.context != null) {
            AudioBookUtils.removeAllDownloadInfo(this.context);
        }
    }

    @Override
    public void release() {
        seekTo(-1L);
    }

    @Override
    public void initialize(Context context) {
        IntentUtils.sendBroadcast(context, new Intent("com.lorvoro.bnaudiobooksdk.restart"));
    }

    @Override
    public void openBook(Context context, String sessionId) {
        LogLevel logLevel;
        this.context = context;
        this.sessionId = sessionId;
        Log.d(LOG_TAG, "mSessionID set = " + !TextUtils.isEmpty(this.sessionId));

        try {
            if (DebugConfig.debugEnabled || AudioBookUtils.isDebuggable(context)) {
                logLevel = LogLevel.VERBOSE;
            } else {
                logLevel = LogLevel.NONE;
            }
            AudioEngine.Companion.init(context, sessionId, logLevel);
            // Grab the download and playback engine instance singletons
            this.downloadEngine = AudioEngine.Companion.getInstance().getDownloadEngine();
            this.playbackEngine = AudioEngine.Companion.getInstance().getPlaybackEngine();
        } catch (AudioEngineException audioEngineException) {
            Log.e(LOG_TAG, "Init: " + "Exception initializing AudioEngine" + audioEngineException);
        }
    }

    @Override
    public void addAudiobook(String ean, String contentId, String license, int partId, int chapter, String downloadPath) {
        Log.d(LOG_TAG, "download: ean = " + ean + ", contentId = " + contentId + ", part " + partId + ", chapter " + chapter);
        eanByContentId.put(contentId, ean);
        unsubscribe(contentId);
        downloadEngine.setDownloadRoot(downloadPath);
        acquireLocks();
        DownloadRequest request = new DownloadRequest(contentId, partId, chapter, license, DownloadRequest.Action.START, DownloadRequest.Type.TO_END_WRAP, false);
        Subscription subscription = downloadEngine.submit(request)
                .onBackpressureLatest()
                .subscribeOn(Schedulers.io())
                .subscribe(downloadObserver);
        subscriptions.put(contentId, subscription);
        Log.d(LOG_TAG, " download - contentId " + contentId + " requestId " + request.id);
        AudioBookUtils.addDownloadRequestId(context, ean, contentId, request.id, chapter);
        if (!chapterCounts.containsKey(contentId)) {
            chapterCounts.put(contentId, 0);
        }
    }

    @Override
    public void saveDownloadItems(String contentId, ArrayList<DownloadItem> items, String license) {
        Log.d(LOG_TAG, "deletePart: contentId: " + contentId);
        for (DownloadItem item : items) {
            DownloadRequest request = new DownloadRequest(contentId, item.getTrackIndex(),
                    item.getTrackCount(), license, DownloadRequest.Action.DELETE, DownloadRequest.Type.SINGLE, false);
            downloadEngine.submit(request);
            Log.d(LOG_TAG, "deletePart: part: " + item.getTrackIndex() + ", chapter: " + item.getTrackCount() + " deleted");
            if (chapterCounts.containsKey(contentId)) {
                int count = (int) chapterCounts.get(contentId);
                chapterCounts.put(contentId, --count);
            }
        }
    }

    @Override
    public void updateBookInfo(String ean, String contentId) {
        Log.d(LOG_TAG, "deleteDownload: " + ean);
        DownloadRequest downloadRequest = new DownloadRequest(ean, contentId, DownloadRequest.Action.DELETE, DownloadRequest.Type.TO_END_WRAP, false);
        downloadEngine.delete(downloadRequest);
        AudioBookUtils.removeDownloadState(context, ean);
        chapterCounts.remove(ean);
        unsubscribe(ean);
    }

    public String getPendingEan() {
        return currentEan;
    }

    /**
     * Blocks on the engine status and returns true only for the DOWNLOADING name. getInstance
     * returns this same object.
     */
    public boolean isDownloading(String contentId) {
        String status = AudioEngineManager.getInstance().getDownloadStateName(contentId);
        return status != null ? status.equals(DownloadStatus.DOWNLOADING.toString()) : false;
    }

    public boolean isSessionIdEmpty() {
        return TextUtils.isEmpty(sessionId);
    }

    public boolean isPending() {
        return pendingFlag;
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * Passing false ends the move and also clears the pending ean and flag.
     */
    public void setMoving(boolean pendingFlag) {
        this.moving = pendingFlag;
        if (!pendingFlag) {
            clearPending();
        }
    }

    @Override
    public boolean isAvailable() {
        Set<String> contentIds = subscriptions.keySet();
        for (String key : contentIds) {
            if (isDownloading(key)) {
                return true;
            }
        }
        return false;
    }

    public void setPending(String ean, boolean isMove) {
        this.currentEan = ean;
        this.pendingFlag = isMove;
    }

    @Override
    public void startPlayback(Context callerContext, Audiobook audiobook, long profileId, boolean isLrpDownloaded, boolean isBookScanningInProgress) {
        AudioBookUtils.setCurrentProfileId(profileId);
        Intent intent = new Intent();
        intent.setClassName(callerContext.getPackageName(), "com.lorvoro.bnaudiobooksdk.PlayerActivity");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", audiobook);
        intent.putExtra("com.bn.intent.extra.is.lrp.downloaded", isLrpDownloaded);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.load.bookmark", isBookScanningInProgress);
        callerContext.startActivity(intent);
    }

    @Override
    public void startDownload(Context callerContext, Audiobook audiobook, long profileId, boolean isBookScanningInProgress) {
        startPlayback(callerContext, audiobook, profileId, true, isBookScanningInProgress);
    }

    @Override
    public void queueDownload(String ean, String contentId, String license) {
        String requestId = null;
        requestId = AudioBookUtils.getDownloadRequestId(context, contentId);
        Log.d(LOG_TAG, "deletePartialDownload: ean " + ean + ", contentId " + contentId + " requestId " + requestId);
        if (!TextUtils.isEmpty(requestId)) {
            DownloadRequest request = downloadEngine.downloadRequest(requestId);
            if (request != null) {
                Log.d(LOG_TAG, "deletePartialDownload: Cancel download");
                request.action = DownloadRequest.Action.DELETE;
            } else {
                Log.d(LOG_TAG, "deletePartialDownload: Delete download");
                request = new DownloadRequest(contentId, license, DownloadRequest.Action.DELETE, DownloadRequest.Type.TO_END_WRAP, false);
            }
            downloadEngine.submit(request);
            releaseLocks();
            AudioBookUtils.removeDownloadState(context, contentId);
        }
        AudioBookUtils.broadcastDownloadEventFull(context, ean, contentId, null, 5, 0, 0,
                null, false, null, false);
        chapterCounts.remove(contentId);
    }

    @Override
    public void deleteDownload(String ean, String contentId, String license) {
        unsubscribe(contentId);
        Subscription subscription = downloadEngine.events(contentId).subscribe(moveObserver);
        subscriptions.put(contentId, subscription);
        eanByContentId.put(contentId, ean);
        downloadEngine.move(contentId, license);
    }

    @Override
    public void pauseDownload(String contentId) {
        if (this.playbackEngine != null && this.playbackEngine.isPlaying() && this.playbackEngine.getContent().getId().equals(contentId)) {
            com.bn.nook.cloud.iface.Log.e(LOG_TAG, "Sending pause playback broadcast");
            IntentUtils.sendBroadcast(context, new Intent("com.lorvoro.bnaudiobooksdk.pause"));
        }
    }

    @Override
    public void cancelDownload(String contentId) {
        if (this.playbackEngine != null && this.playbackEngine.isPaused() && this.playbackEngine.getContent().getId().equals(contentId)) {
            IntentUtils.sendBroadcast(context, new Intent("com.lorvoro.bnaudiobooksdk.resume"));
        }
    }

    @Override
    public int getDownloadStatus(@NonNull String contentId) {
        int withDownloadedChapterCount = -1;
        if (chapterCounts.containsKey(contentId)) {
            withDownloadedChapterCount = (int) chapterCounts.get(contentId);
        }
        return withDownloadedChapterCount;
    }

    @Override
    public void resumePlayback(Context callerContext, Audiobook audiobook, long profileId) {
        AudioBookUtils.setCurrentProfileId(profileId);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.lorvoro.bnaudiobooksdk.PlayerService");
        intent.setAction("com.lorvoro.bnaudiobooksdk.play");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", audiobook);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.position", audiobook.getDurationMs());
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.play.immidately", true);
        IntentUtils.startService(callerContext, intent);

        Intent restartIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.restart.play.audiobook");
        restartIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", audiobook);
        restartIntent.putExtra("com.bn.intent.extra.is.lrp.downloaded", true);
        IntentUtils.sendBroadcast(callerContext, restartIntent);
    }

    @Override
    public boolean isBookDownloaded(String contentId) {
        return this.playbackEngine != null && this.playbackEngine.getContent() != null && this.playbackEngine.getContent().getId().equals(contentId) && (this.playbackEngine.isBuffering() || this.playbackEngine.isPlaying() || this.playbackEngine.isPaused());
    }

    @Override
    public String getBookPath(String contentId, int partId, int chapterId) {
        if (downloadEngine == null) {
            return DownloadStatus.NOT_DOWNLOADED.toString();
        }
        DownloadStatus status = downloadEngine.getStatus(contentId, partId, chapterId).toBlocking().first();
        return status.toString();
    }

    @Override
    public HashMap<Integer, Integer> getTrackSizes(@NonNull String contentId) {
        HashMap<Integer, Integer> sizes = new HashMap<>();
        if (partChapterNumbers.containsKey(contentId)) {
            sizes = (HashMap<Integer, Integer>) partChapterNumbers.get(contentId);
        }
        return sizes;
    }

    @Override
    public void seekTo(long duration) {
        if (this.playbackEngine != null && (this.playbackEngine.isPlaying() || this.playbackEngine.isPaused())) {
            Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.stop");
            if (duration > 0) {
                intent.putExtra("com.bn.intent.extra.profile.id", duration);
            }
            IntentUtils.sendBroadcast(context, intent);
        }
    }

    @Override
    public String getDownloadStateName(String contentId) {
        if (downloadEngine == null) {
            return DownloadStatus.NOT_DOWNLOADED.toString();
        }
        DownloadStatus status = downloadEngine.getStatus(contentId).toBlocking().first();
        return status.toString();
    }

    /**
     * Name of one chapter's download status, as getDownloadStateName gives the book's.
     */
    public String getChapterDownloadState(String contentId, int part, int chapter) {
        if (downloadEngine == null) {
            return DownloadStatus.NOT_DOWNLOADED.toString();
        }
        return downloadEngine.getStatus(contentId, part, chapter).toBlocking().first().toString();
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (this.playbackEngine == null) {
            playing = false;
        } else {
            PlayerState state = this.playbackEngine.getState().toBlocking().first();
            if (state == PlayerState.PLAYING || state == PlayerState.PAUSED || state == PlayerState.STOPPED || (AudiobooksBridge.initialize(context) && state == PlayerState.PREPARING)) {
                playing = true;
            }
        }
        return playing;
    }

    @Override
    public void resetBook(String contentId) {
        setAutoPlay(contentId, false);
    }

    @Override
    public void setAutoPlay(String contentId, boolean pause) {
        if (this.playbackEngine != null && this.playbackEngine.getContent() != null && this.playbackEngine.getContent().getId().equals(contentId)) {
            Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.stop");
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.mark.as.read", pause);
            IntentUtils.sendBroadcast(context, intent);
        }
    }

    @Override
    public int getLastPosition(String contentId) {
        if (downloadEngine == null) {
            return 0;
        } else {
            return downloadEngine.getProgress(contentId).toBlocking().first().intValue();
        }
    }

    @Override
    public void addBookmark(String ean, String contentId, String license, int partId, int chapter, int chapterAbsIndex) {
        Log.d(LOG_TAG, "downloadChapter: ean = " + ean + ", contentId = " + contentId + ", part " + partId + ", chapter " + chapter);
        eanByContentId.put(contentId, ean);
        if (!partChapterNumbers.containsKey(contentId)) {
            partChapterNumbers.put(contentId, new HashMap<Integer, Integer>());
        }
        HashMap<Integer, Integer> chapterPart = (HashMap<Integer, Integer>) partChapterNumbers.get(contentId);
        chapterPart.put(chapter, chapterAbsIndex);
        unsubscribe(contentId);
        DownloadRequest request = new DownloadRequest(contentId, partId, chapter, license, DownloadRequest.Action.START, DownloadRequest.Type.SINGLE, false);
        acquireLocks();
        Subscription subscription = downloadEngine.submit(request)
                .onBackpressureLatest()
                .subscribeOn(Schedulers.io())
                .subscribe(downloadObserver);
        subscriptions.put(contentId, subscription);
        AudioBookUtils.addDownloadRequestId(context, ean, contentId, request.id, chapter);
        sendChapterStarted(contentId, partId, chapter);
        if (!chapterCounts.containsKey(contentId)) {
            chapterCounts.put(contentId, 0);
        }
    }

    @Override
    public void resumeDownload(String downloadPath) {
        downloadEngine.setDownloadRoot(downloadPath);
    }

    /**
     * Points the engine's audio root at the book's files, as resumeDownload does.
     */
    public void setFilePath(String filePath) {
        downloadEngine.setDownloadRoot(filePath);
    }

    @Override
    public boolean isInitialized() {
        return context != null && !isSessionIdEmpty();
    }

    /**
     * With no content on the event, only the locks are released.
     */
    private void onDownloadStopped(DownloadEvent downloadEvent) {
        if (downloadEvent.getContent() != null) {
            unsubscribe(downloadEvent.getContent().getId());
            AudioBookUtils.setDownloadPartInProgress(context, downloadEvent.getContent().getId(), false);
        }
        releaseLocks();
    }

    /**
     * Unlike completion, a cancel leaves the stored download state in place.
     */
    private void onCancelled(DownloadEvent downloadEvent) {
        if (downloadEvent.getContent() != null) {
            unsubscribe(downloadEvent.getContent().getId());
        }
        releaseLocks();
    }

    /**
     * Clears stored state and the subscription before releasing locks. Called before the
     * completion event is broadcast.
     */
    private void onContentCompleted(DownloadEvent downloadEvent) {
        if (downloadEvent.getContent() != null) {
            AudioBookUtils.removeDownloadState(context, downloadEvent.getContent().getId());
            unsubscribe(downloadEvent.getContent().getId());
        }
        releaseLocks();
    }

    @Override
    public void updateBookmark(String ean, String contentId, String license) {
        String requestId = null;
        requestId = AudioBookUtils.getDownloadRequestId(context, contentId);
        Log.d(LOG_TAG, "pauseDownload:  ean: " + ean + " contentId: " + contentId + " requestId: " + requestId);
        if (!TextUtils.isEmpty(requestId)) {
            DownloadRequest request = downloadEngine.downloadRequest(requestId);
            if (request != null) {
                request.action = DownloadRequest.Action.PAUSE;
            } else {
                request = new DownloadRequest(contentId, license, DownloadRequest.Action.PAUSE, DownloadRequest.Type.TO_END_WRAP, false);
            }
            downloadEngine.submit(request);
            releaseLocks();
            AudioBookUtils.removeDownloadState(context, contentId);
        }
    }

    @Override
    public void stopAll() {
        // Only openBook sets the context, and the player service that reloads its content opens
        // the engine as it starts: with no context, no player runs and there is nothing to reload.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.bnaudiobooksdk.reload.browser.content");
        IntentUtils.sendBroadcast(context, intent);
    }
}
