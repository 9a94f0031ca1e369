/*
 * Compact audiobook player bar that shows the current book's cover, title, chapter and listening
 * progress, and offers play/pause, 30-second rewind and skip, and bookmarking with an optional
 * note. Calling stop() binds to PlayerService. Once connected, the view takes the book from the
 * service binder, subscribes to the audio engine's playback events on the main thread and fills
 * its views through updateNowPlaying. Stopped, paused, started, ended and progress events become
 * numbered Messages, and handleMessage uses them to update the play icon, progress bar and chapter
 * text and to notify the registered PlaybackStatusListener. play() unbinds and drops the event
 * subscription. The controls share the book, the chapter lists, chapterIndex and seekPosition, and
 * playback events keep that state current.
 */
package com.lorvoro.bnaudiobooksdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.bn.nook.widget.PopOver;
import com.bumptech.glide.Glide;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.library.model.Audiobook;
import app.library.model.Bookmark;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;
import app.library.model.PlaybackController;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.Chapter;
import io.audioengine.mobile.DownloadStatus;
import io.audioengine.mobile.PlaybackEngine;
import io.audioengine.mobile.PlaybackEvent;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CollapsedPlayer extends LinearLayout implements PlaybackController {
    private static final String TAG = "CollapsedPlayer";
    /**
     * Book held by the player service; null until a connected service returns one, and several
     * actions skip their work while it is null.
     */
    private Audiobook book;
    /**
     * Download items of the book, used for chapter titles and by getNextChapter; stays null until
     * the first updateNowPlaying, and until then updateChapterText does nothing.
     */
    private ArrayList chapterList;
    private Subscription subscription;
    /**
     * Binder from the connected service; set in onServiceConnected and cleared on disconnect or
     * unbind.
     */
    private PlayerService.PlayerBinder binder;
    /**
     * Turns true as soon as a bind is requested in stop(), not when the connection arrives, so
     * binder can still be null while this is true.
     */
    private boolean bound;
    /**
     * Contents items built from the book; chapterIndex is found by looking up the engine's part
     * and chapter in this list.
     */
    private ArrayList chapters;
    private ImageView coverView;
    private InputMethodManager inputMethodManager;
    private EditText noteEditText;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView pausePlayButton;
    private View bookmarkButton;
    private TextView infoView;
    /**
     * True when the inflated layout has a skip or a bookmark button; in showBookmarkPopover it
     * selects the fixed popover dimensions instead of the full display size.
     */
    private boolean hasControls;
    private MessageHandler handler;
    private View addNoteView;
    /**
     * Note popover from the latest showBookmarkPopover call; saveBookmarkNote and
     * discardBookmarkNote dismiss this one.
     */
    private PopOver popover;
    private PlaybackController.PlaybackStatusListener listener;
    private int chapterIndex;
    /**
     * Assigned only in onServiceConnected; methods that check it for null do nothing before the
     * service connects.
     */
    private PlaybackEngine playbackEngine;
    /**
     * Set in onServiceConnected and used by handleTouchDown to start downloads.
     */
    private AudioEngineManager audioBookManager;
    /**
     * Playback position in milliseconds, shared by rewind, fastForward and progress events; each
     * progress update overwrites it, and a value of 0 makes the seek methods read the engine's
     * position first.
     */
    private long seekPosition;
    private View.OnTouchListener touchListener;
    private ServiceConnection serviceConnection;
    /**
     * Subscribed in onServiceConnected; it is assigned after serviceConnection in the constructor,
     * which works because it is read only when the connection callback runs.
     */
    Observer playbackObserver;

    public CollapsedPlayer(Context context, @Nullable AttributeSet attrs) {
        // Delegates with -1 as the default style attribute.
        this(context, attrs, -1);
    }

    public CollapsedPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before initViews, which attaches it to the cover and text wrappers; if
        // it were assigned later, those views would get a null listener.
        this.touchListener = (v, event) -> CollapsedPlayer.this.onPlayerTouch(v, event);
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast requires the service to return a PlayerService.PlayerBinder from
                // onBind.
                CollapsedPlayer.this.binder = (PlayerService.PlayerBinder) service;
                CollapsedPlayer.this.audioBookManager = AudioEngineManager.getInstance();

                try {
                    // If getting the engine throws, the error is only logged, no subscription is
                    // made and playbackEngine keeps its previous value.
                    CollapsedPlayer.this.playbackEngine = AudioEngine.Companion.getInstance().getPlaybackEngine();
                    // Events are observed on the main thread, so onNext can call updateNowPlaying
                    // and stop() directly.
                    CollapsedPlayer.this.subscription = CollapsedPlayer.this.playbackEngine.events()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(CollapsedPlayer.this.playbackObserver);
                } catch (AudioEngineException e) {
                    Log.e(CollapsedPlayer.TAG, " Exception initializing AudioEngine" + e);
                }

                // Runs whether or not the engine setup succeeded and fills the views from the
                // service's book.
                CollapsedPlayer.this.updateNowPlaying();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Resets the same state that play() resets, so a later stop() can bind again.
                CollapsedPlayer.this.binder = null;
                CollapsedPlayer.this.bound = false;
                if (CollapsedPlayer.this.subscription != null && !CollapsedPlayer.this.subscription.isUnsubscribed()) {
                    CollapsedPlayer.this.subscription.unsubscribe();
                }
            }
        };
        this.playbackObserver = new Observer<PlaybackEvent>() {
            @Override
            public void onNext(PlaybackEvent playbackEvent) {
                // Each handled event code maps to a message number: stopped 5, paused 2, started
                // 1, ended 7 and progress 3; handleMessage switches on these numbers.
                if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_STOPPED)) {
                    CollapsedPlayer.this.handler.sendEmptyMessage(5);
                } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_PROGRESS_UPDATE)) {
                    // A fresh Message starts with arg2 at 0, so a progress event without a
                    // duration sets the progress bar's maximum to 0.
                    Message msg = new Message();
                    msg.what = 3;
                    // The chained assignment stores the position, truncated to int milliseconds,
                    // in both arg1 and seekPosition, which keeps the seek methods in step with
                    // playback: a position of 65000 ms gives arg1 = 65000 and seekPosition =
                    // 65000.
                    CollapsedPlayer.this.seekPosition = msg.arg1 = playbackEvent.getPosition().intValue();
                    if (playbackEvent.getDuration() != null) {
                        msg.arg2 = playbackEvent.getDuration().intValue();
                    }
                    CollapsedPlayer.this.handler.sendMessage(msg);
                } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_PAUSED)) {
                    CollapsedPlayer.this.handler.sendEmptyMessage(2);
                } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_STARTED)) {
                    CollapsedPlayer.this.handler.sendEmptyMessage(1);
                } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_ENDED)) {
                    CollapsedPlayer.this.handler.sendEmptyMessage(7);
                } else if (playbackEvent.getCode().equals(PlaybackEvent.PLAYBACK_PREPARING)) {
                    // While a new chapter prepares, the bar is refreshed if bound; otherwise
                    // stop() requests a bind, and the connection callback then calls
                    // updateNowPlaying.
                    if (CollapsedPlayer.this.bound) {
                        CollapsedPlayer.this.updateNowPlaying();
                    } else {
                        CollapsedPlayer.this.stop();
                    }
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are logged with the full stack trace and, when a book is loaded, reported
                // through AudioBookUtils together with the throwable's message.
                Log.e(CollapsedPlayer.TAG, "Collapsed Player Error Occurred During Playback - " + Log.getStackTraceString(throwable));
                if (CollapsedPlayer.this.book != null) {
                    AudioBookUtils.sendDownloadEventNoChapter(NookApplication.getContext(), CollapsedPlayer.this.book.getPublisher(), CollapsedPlayer.this.book.getFilePath(), 8, 501, throwable.getMessage());
                }
            }
        };
        // Inflates the layout and wires the buttons; the view does not bind to the service here,
        // because binding happens only when stop() is called.
        initViews();
    }

    /**
     * Returns the view's top-left corner in screen pixels as [x, y].
     */
    private int[] getScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Builds the note popover for a bookmark: it hides the tab bar, shows the add-note layout and
     * makes the popup touch-modal and dimmed.
     */
    private void showBookmarkPopover(final Bookmark bookmark) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // When the resource flag is on, the popover is not anchored and gets -1 for both width and
        // height; otherwise it stays anchored with its default size.
        boolean useFullScreenContent = getResources().getBoolean(BoolResources.show_full_screen_contents_popup);
        this.popover = PopOver.create(context, PopOver.PopOverStyle.MAIN_V5_NO_BORDER);
        this.popover.setContentLayoutWithWidth(LayoutRes2.view_content_holder, false);
        this.popover.setAnimationStyle(StyleResourceIds.PopupContentAnimation);
        this.popover.setAnchored(!useFullScreenContent);
        if (useFullScreenContent) {
            this.popover.setWidth(-1);
            this.popover.setHeight(-1);
        }
        View contentLayout = this.popover.getContentView().findViewById(AudiobookViewIds.parent_container);
        View tabsLayout = this.popover.getContentView().findViewById(AudiobookViewIds.tab_layout_container);
        tabsLayout.setVisibility(View.GONE);
        // Kept in a field because saveBookmarkNote and discardBookmarkNote hide the keyboard
        // through it, so they work only after this method has run.
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.addNoteView = this.popover.getContentView().findViewById(AudiobookViewIds.layout_add_note);
        this.addNoteView.setVisibility(View.VISIBLE);
        this.popover.setPopupTouchModal(true);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // With controls in the layout the content uses the fixed popover dimensions; without them
        // it takes the full display size, and it keeps its layout size if no WindowManager is
        // returned.
        if (this.hasControls) {
            params.width = context.getResources().getDimensionPixelOffset(DimenResources.content_popover_width);
            params.height = context.getResources().getDimensionPixelOffset(DimenResources.content_popover_height);
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
                params.width = metrics.widthPixels;
                params.height = metrics.heightPixels;
            }
        }
        contentLayout.setLayoutParams(params);
        this.popover.setArrowFlipped(true);
        this.popover.setArrowSide(PopOver.ArrowSide.TOP);
        // Placement is computed against the bottom navigation's profile view; see positionPopover.
        positionPopover(this.popover, this.bookmarkButton, 0);
        this.popover.applyDim();
        // Done and Cancel get handlers only when a bookmark is given.
        if (bookmark != null) {
            setupNoteEditor(bookmark);
        }
    }

    /**
     * Adds a bookmark at the engine's current chapter and second, then shows a confirmation that
     * offers to add a note.
     */
    private void addBookmark() {
        Context context = getContext();
        Chapter chapterInfo = this.playbackEngine.getChapter();
        if (context == null || chapterInfo == null) {
            return;
        }
        // The engine position is in milliseconds and the chapter offset is in whole seconds:
        // 125400 ms becomes 125.
        int currentChapterOffset = ((int) this.playbackEngine.getPosition()) / 1000;
        ChapterPosition chapterPos = new ChapterPosition(chapterInfo.getPart(), chapterInfo.getChapter(), currentChapterOffset);
        Bookmark bookmark = new Bookmark();
        // The start position holds the wall-clock time of creation, not the playback position.
        bookmark.setStartPosition(System.currentTimeMillis());
        bookmark.setTrack(chapterPos);
        bookmark.assignSequence();
        boolean isAdded = false;
        if (this.book != null) {
            // Nothing is added and no popover appears when no book is loaded or when the helper
            // reports that it did not add the bookmark.
            isAdded = AudioBookUtils.addBookmarkIfAbsent(NookApplication.getContext(), this.book, bookmark, true);
        }
        if (isAdded) {
            final PopOver popover = PopOver.create(context, PopOver.PopOverStyle.MAIN_V5);
            popover.setAnchored(false);
            popover.setContentLayoutWithWidth(LayoutRes2.layout_bookmark_add_note_button, false);
            popover.setAnimationStyle(StyleResourceIds.PopupBookmarkAnimation);
            View bookmarkAddedLayout = popover.getContentView().findViewById(AudiobookViewIds.bookmark_added_container);
            final LinearLayout addLayout = (LinearLayout) popover.getContentView().findViewById(AudiobookViewIds.btn_layout_add_note);
            ViewGroup.LayoutParams params = bookmarkAddedLayout.getLayoutParams();
            params.width = context.getResources().getDimensionPixelOffset(DimenResources.bookmark_added_popover_width);
            params.height = context.getResources().getDimensionPixelOffset(DimenResources.bookmark_added_popover_height);
            bookmarkAddedLayout.setLayoutParams(params);
            popover.setPopupTouchModal(true);
            popover.applyDim();
            int[] xyLoc = getScreenLocation(this.bookmarkButton);
            // Aligns the popover's bottom-right corner with the bookmark button's bottom-right
            // corner, raised by the vertical offset: a 60x60 button at (900, 1700), a 300x120
            // popover and a 20 px offset give x = 900 + 60 - 300 = 660 and y = 1700 + 60 - 120 -
            // 20 = 1620.
            showPopoverAtLocation(popover, 0, (xyLoc[0] + this.bookmarkButton.getWidth()) - params.width, (xyLoc[1] + this.bookmarkButton.getHeight()) - params.height
                    - context.getResources().getDimensionPixelOffset(DimenResources.bookmark_added_popover_vertical_offset));
            // Without a tap on "add note" the popover closes after a short delay
            final Runnable r = () -> CollapsedPlayer.this.removeBookmarkAfterTimeout(popover, bookmark);
            // new Handler() uses the calling thread's Looper; the same handler and runnable are
            // passed to the click listener so a tap can cancel the timeout before it fires.
            final Handler h = new Handler();
            addLayout.setOnClickListener(v -> CollapsedPlayer.this.onBookmarkPopoverTapped(popover, h, r, bookmark, v));
            // After 3500 ms the runnable also asks for the pending bookmark to be removed.
            h.postDelayed(r, 3500L);
        }
    }

    /**
     * Starts a download of the current book from offset 0 through the manager set on connection;
     * does nothing when there is no book or context.
     */
    private void handleTouchDown() {
        Context context = getContext();
        if (context != null && this.book != null) {
            this.audioBookManager.startDownload(context, this.book, 0L, false);
        }
    }

    /**
     * Runs the UI side of each playback message; started, paused, stopped and ended reach the
     * status listener, while progress only updates the views.
     */
    private void handleMessage(Message msg) {
        int i = msg.what;
        if (i != 1) {
            if (i != 2) {
                if (i == 7) {
                    // Ended shows the play icon, as paused does.
                    this.pausePlayButton.setImageResource(DrawableResources.ic_play);
                    notifyStatusListener(msg.what);
                } else if (i != 3) {
                    if (i == 5) {
                        // Stopped calls play(), which unbinds from the service and ends the event
                        // subscription before the listener is told.
                        play();
                        notifyStatusListener(msg.what);
                    }
                } else {
                    // Progress recomputes chapterIndex on every update, so a chapter change during
                    // playback reaches the chapter text; arg2 becomes the bar's maximum and arg1
                    // its progress.
                    Chapter chapterInfo = this.playbackEngine.getChapter();
                    this.chapterIndex = AudioBookUtils.getChapterAbsIndex(this.chapters, chapterInfo.getPart(), chapterInfo.getChapter());
                    this.progressBar.setMax(msg.arg2);
                    this.progressBar.setProgress(msg.arg1);
                    updateChapterText();
                }
            } else {
                this.pausePlayButton.setImageResource(DrawableResources.ic_play);
                notifyStatusListener(msg.what);
            }
        } else {
            // Started refreshes chapterIndex and shows the pause icon unless the engine already
            // reports paused.
            Chapter chapterInfo = this.playbackEngine.getChapter();
            this.chapterIndex = AudioBookUtils.getChapterAbsIndex(this.chapters, chapterInfo.getPart(), chapterInfo.getChapter());
            if (!this.playbackEngine.isPaused()) {
                this.pausePlayButton.setImageResource(DrawableResources.ic_pause);
            }
            notifyStatusListener(msg.what);
        }
    }

    /**
     * Handles three cases: when playing it saves the position and pauses, when paused it resumes,
     * and when idle it starts the book's first download item unless the engine is buffering.
     */
    private void togglePlayPause() {
        PlaybackEngine playbackEngine = this.playbackEngine;
        if (playbackEngine != null) {
            if (playbackEngine.isPlaying()) {
                Context context = getContext();
                Chapter chapterInfo = this.playbackEngine.getChapter();
                if (context != null && chapterInfo != null) {
                    // Before pausing, saves the absolute offset in the book, built from the
                    // chapter's part, chapter number and whole seconds, together with the total
                    // duration, and then broadcasts the bookmark data.
                    int currentChapterOffset = ((int) this.playbackEngine.getPosition()) / 1000;
                    if (this.book != null) {
                        AudioBookUtils.storeLrpData(context, this.book.getPublisher(), AudioBookUtils.getTotalDurationSeconds(this.book), AudioBookUtils.computeAbsOffset(this.book, chapterInfo.getPart(), chapterInfo.getChapter(), currentChapterOffset), false);
                    }
                    AudioBookUtils.broadcastBookmarkData(context);
                }
                this.playbackEngine.pause();
                // Pausing closes the reading-time measurement that the resume and start branches
                // open with startCountReadingTime.
                UsageStatisticsUtil.calculateTimeInfo(getContext(), false);
            } else if (this.playbackEngine.isPaused()) {
                this.playbackEngine.resume();
                UsageStatisticsUtil.startCountReadingTime();
                UsageStatisticsUtil.updateStreak(getContext(), false);
            } else {
                if (this.playbackEngine.isBuffering()) {
                    Log.d(TAG, "Content is buffering. Ignore Pause/Play input");
                    return;
                }
                // Nothing loaded yet: start from the first chapter
                Audiobook audiobook = this.book;
                if (audiobook != null) {
                    // Requires at least one download item. Here, as elsewhere in this class, a
                    // DownloadItem's track index stands for a Chapter's part and its track count
                    // for the chapter number.
                    DownloadItem firstChapter = (DownloadItem) audiobook.getDownloadItems().get(0);
                    AudioBookUtils.storeLrpData(getContext(), this.book.getPublisher(), AudioBookUtils.getTotalDurationSeconds(this.book), AudioBookUtils.computeAbsOffset(this.book, firstChapter.getTrackIndex(), firstChapter.getTrackCount(), 0), false);
                    AudioBookUtils.broadcastBookmarkData(getContext());
                    // Playback starts at 0 seconds of that item, after the same position save and
                    // broadcast used when pausing.
                    AudioBookUtils.playFromPosition(this.book, new ChapterPosition(firstChapter.getTrackIndex(), firstChapter.getTrackCount(), 0));
                    UsageStatisticsUtil.startCountReadingTime();
                    UsageStatisticsUtil.updateStreak(getContext(), false);
                }
            }
        }
    }

    // Steps back 30 seconds, moving into the previous chapter when it is downloaded
    private void rewind() {
        // Does nothing before the engine is set in onServiceConnected.
        if (this.playbackEngine != null) {
            // A seekPosition of 0 means no progress event has arrived yet, so the engine's
            // position is used.
            if (this.seekPosition == 0) {
                this.seekPosition = this.playbackEngine.getPosition();
            }
            // A move back into the previous chapter is tried only for a local chapter within its
            // first 30 s; a streaming chapter always seeks within itself.
            if (!isCurrentChapterStreaming() && this.seekPosition <= 30000L) {
                DownloadItem previousChapter = getPreviousChapter();
                // With no book there is no previous chapter, and the rewind is dropped.
                if (previousChapter == null) {
                    return;
                }
                if (isPreviousChapterDownloaded(previousChapter)) {
                    this.seekPosition = ((int) (previousChapter.getSizeBytes() - (30000L - this.seekPosition))) / 1000;
                    AudioBookUtils.playFromPosition(this.book, new ChapterPosition(previousChapter.getTrackIndex(), previousChapter.getTrackCount(), (int) this.seekPosition));
                    UsageStatisticsUtil.startCountReadingTime();
                    UsageStatisticsUtil.updateStreak(getContext(), false);
                } else {
                    this.seekPosition = (int) (this.seekPosition - 30000L);
                    this.playbackEngine.seekTo(this.seekPosition);
                }
            } else {
                // Seeks 30 s back in the same chapter: a seekPosition of 45000 ms becomes 15000 ms
                // and seekTo moves there.
                this.seekPosition = (int) (this.seekPosition - 30000L);
                this.playbackEngine.seekTo(this.seekPosition);
            }
            // For a local chapter while paused, the bar is set here from the new seekPosition
            // against the chapter duration.
            if (!isCurrentChapterStreaming() && this.playbackEngine.isPaused()) {
                this.progressBar.setMax((int) this.playbackEngine.getChapter().getDuration());
                this.progressBar.setProgress((int) this.seekPosition);
            }
        }
    }

    // Steps forward 30 seconds, moving into the next chapter when it is downloaded
    private void fastForward() {
        if (this.playbackEngine != null) {
            if (this.seekPosition == 0) {
                this.seekPosition = this.playbackEngine.getPosition();
            }
            // Milliseconds left in the chapter: a duration of 600000 and a seekPosition of 585000
            // leave 15000.
            long currentPlaybackEnd = this.playbackEngine.getChapter().getDuration() - this.seekPosition;
            if (!isCurrentChapterStreaming() && currentPlaybackEnd <= 30000L) {
                int i = this.chapterIndex;
                DownloadItem nextChapter = getNextChapter();
                // On the last item, or when the next chapter is not downloaded (a null status
                // counts as not downloaded), it seeks 30 s ahead in the current chapter instead.
                if (i + 1 >= this.book.getDownloadItems().size() || isNextChapterNotDownloaded()) {
                    this.seekPosition += 30000L;
                    this.playbackEngine.seekTo(this.seekPosition);
                } else {
                    // Carries the unused part of the 30 s into the next chapter and converts it to
                    // seconds for ChapterPosition: with 15000 ms left, 30000 - 15000 = 15000 ms
                    // gives 15 s into the next item.
                    this.seekPosition = ((int) (30000L - currentPlaybackEnd)) / 1000;
                    AudioBookUtils.playFromPosition(this.book, new ChapterPosition(nextChapter.getTrackIndex(), nextChapter.getTrackCount(), (int) this.seekPosition));
                    UsageStatisticsUtil.startCountReadingTime();
                    UsageStatisticsUtil.updateStreak(getContext(), false);
                }
            } else {
                this.seekPosition += 30000L;
                this.playbackEngine.seekTo(this.seekPosition);
            }
            // For a local chapter while paused, the bar is set here from seekPosition against the
            // chapter duration.
            if (!isCurrentChapterStreaming() && this.playbackEngine.isPaused()) {
                this.progressBar.setMax((int) this.playbackEngine.getChapter().getDuration());
                this.progressBar.setProgress((int) this.seekPosition);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Inflates into this view itself (attach true), so the findViewById calls below find the
        // layout's children.
        LayoutInflater.from(getContext()).inflate(LayoutRes2.collapsed_player_layout, this, true);
        // Messages posted by playbackObserver are routed back into handleMessage.
        this.handler = new MessageHandler(msg -> CollapsedPlayer.this.handleMessage(msg));
        this.bookmarkButton = findViewById(AudiobookViewIds.id_mini_bookmark);
        this.progressBar = (ProgressBar) findViewById(AudiobookViewIds.id_mini_listening_progress);
        // Tints the progress drawable with the listening-progress colour.
        DrawableCompat.setTint(this.progressBar.getProgressDrawable(), ContextCompat.getColor(getContext(), ColorRes.listening_progress_color));
        ((RelativeLayout) findViewById(AudiobookViewIds.id_cover_wrapper)).setOnTouchListener(this.touchListener);
        ((LinearLayout) findViewById(AudiobookViewIds.id_text_wrapper)).setOnTouchListener(this.touchListener);
        this.pausePlayButton = (ImageView) findViewById(AudiobookViewIds.id_mini_play_pause);
        // The button starts with the pause icon, and playback messages switch it later.
        this.pausePlayButton.setImageResource(DrawableResources.ic_pause);
        this.pausePlayButton.setOnClickListener(this::onPlayPauseClick);
        ((ImageView) findViewById(AudiobookViewIds.id_mini_replay)).setOnClickListener(this::onReplayClick);
        this.coverView = (ImageView) findViewById(AudiobookViewIds.id_mini_cover);
        this.titleView = (TextView) findViewById(AudiobookViewIds.id_mini_book_title);
        this.titleView.setSelected(true);
        this.infoView = (TextView) findViewById(AudiobookViewIds.id_mini_book_info);
        // Skip and bookmark buttons are optional in the layout; a missing one simply gets no
        // listener.
        View skipButton = (ImageView) findViewById(AudiobookViewIds.id_mini_skip);
        if (skipButton != null) {
            skipButton.setOnClickListener(this::onSkipClick);
        }
        View view = this.bookmarkButton;
        if (view != null) {
            view.setOnClickListener(this::onBookmarkClick);
        }
        this.hasControls = (skipButton == null && this.bookmarkButton == null) ? false : true;
    }

    /**
     * Counts as streaming when playback is allowed and the current chapter exists but is not fully
     * downloaded; when playback is not allowed this returns false, and the seek methods treat the
     * chapter as local.
     */
    private boolean isCurrentChapterStreaming() {
        return isPlaybackAllowed() && this.playbackEngine.getChapter() != null && this.playbackEngine.getChapter().getDownloadStatus() != DownloadStatus.DOWNLOADED;
    }

    private boolean isNextChapterNotDownloaded() {
        return !"DOWNLOADED".equals(getNextChapterDownloadStatus());
    }

    /**
     * Returns false while the engine is on the first download item; otherwise it returns true only
     * when the manager reports the previous chapter as DOWNLOADED.
     */
    private boolean isPreviousChapterDownloaded(DownloadItem previousChapter) {
        DownloadItem firstChapter = (DownloadItem) this.book.getDownloadItems().get(0);
        Chapter chapterInfo = this.playbackEngine.getChapter();
        return (chapterInfo.getChapter() == firstChapter.getTrackCount() && chapterInfo.getPart() == firstChapter.getTrackIndex()) ? false : true
                && "DOWNLOADED".equals(AudioEngineManager.getInstance().getChapterDownloadState(this.book.getFilePath(), previousChapter.getTrackIndex(), previousChapter.getTrackCount()));
    }

    /**
     * Playback counts as allowed when AudioBookUtils permits streaming for the
     * EpdUtils.isEnabled() state, or when the listening device is reported as ANDROID_AUTO.
     */
    private boolean isPlaybackAllowed() {
        String listeningDevice = DeviceUtils.checkListeningDevice(NookApplication.getContext());
        return AudioBookUtils.isStreamingAllowed(NookApplication.getContext(), EpdUtils.isEnabled()) || "ANDROID_AUTO".equals(listeningDevice);
    }

    /**
     * Needs setupNoteEditor to have run, since that sets noteEditText; a start position of 0 is
     * replaced by the current time before the bookmark is stored with the false flag.
     */
    private void saveBookmarkNote(Bookmark bookmark, View view) {
        bookmark.setNote(this.noteEditText.getText().toString());
        if (bookmark.getStartPosition() == 0) {
            bookmark.setStartPosition(System.currentTimeMillis());
        }
        AudioBookUtils.addBookmarkIfAbsent(NookApplication.getContext(), this.book, bookmark, false);
        this.inputMethodManager.hideSoftInputFromWindow(this.noteEditText.getWindowToken(), 0);
        this.popover.dismiss();
    }

    /**
     * Cancel asks for the pending bookmark to be removed, then hides the keyboard and closes the
     * note popover, the same teardown that saving does.
     */
    private void discardBookmarkNote(Bookmark bookmark, View view) {
        AudioBookUtils.sendRemovePendingAnnotation(NookApplication.getContext(), this.book, bookmark);
        this.inputMethodManager.hideSoftInputFromWindow(this.noteEditText.getWindowToken(), 0);
        this.popover.dismiss();
    }

    /**
     * Timeout path: the confirmation closes and the pending bookmark is removed because no note
     * was requested.
     */
    private void removeBookmarkAfterTimeout(PopOver bookmarkPopover, Bookmark bookmark) {
        bookmarkPopover.dismiss();
        AudioBookUtils.sendRemovePendingAnnotation(NookApplication.getContext(), this.book, bookmark);
    }

    /**
     * Removing the callback stops the timeout from deleting the bookmark once the note popover is
     * open.
     */
    private void onBookmarkPopoverTapped(PopOver bookmarkPopover, Handler handler, Runnable r, Bookmark bookmark, View v) {
        bookmarkPopover.dismiss();
        handler.removeCallbacks(r);
        showBookmarkPopover(bookmark);
    }

    private void onPlayPauseClick(View pausePlayButton) {
        togglePlayPause();
    }

    private void onReplayClick(View v) {
        rewind();
    }

    private void onSkipClick(View v) {
        fastForward();
    }

    private void onBookmarkClick(View v) {
        addBookmark();
    }

    /**
     * Consumes every touch so the wrappers receive the whole gesture; only ACTION_DOWN starts the
     * download.
     */
    private boolean onPlayerTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleTouchDown();
        }
        return true;
    }

    /**
     * Passes the message number on as the status code; nothing happens when no listener is set.
     */
    private void notifyStatusListener(int pausePlay) {
        PlaybackController.PlaybackStatusListener playbackStatusListener = this.listener;
        if (playbackStatusListener != null) {
            playbackStatusListener.onStatusChanged(pausePlay);
        }
    }

    /**
     * Returns without showing anything unless the context is an Activity that contains the bottom
     * navigation's profile view.
     */
    private void positionPopover(PopOver popover, View view, int alternateStyle) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        View anchorView = ((Activity) context).findViewById(AudiobookViewIds.bottom_nav_profile);
        if (anchorView == null) {
            return;
        }
        int[] xyLoc = getScreenLocation(anchorView);
        Rect anchorRect = new Rect(xyLoc[0], xyLoc[1], xyLoc[0] + view.getWidth(), xyLoc[1]);
        popover.setArrowSide(PopOver.ArrowSide.TOP);
        popover.setArrowFlipped(true);
        popover.setContentLeftPadding((int) getContext().getResources().getDimension(DimenResources.bookmark_pop_up_arrow_margin));
        Log.d("LocXY", "" + getContext().getResources().getDimension(DimenResources.bookmark_pop_up_arrow_margin));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Both specs have size 0 and mode UNSPECIFIED, so the content is measured at its natural
        // size.
        popover.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        Log.d("LocXY", metrics.heightPixels + "<- Height  |  MeasureHeight - >" + popover.getContentView().getMeasuredHeight());
        // Holds the height used to lift the popover above the anchor: the measured height, or the
        // shrunken height set below.
        int sizeTest = popover.getContentView().getMeasuredHeight();
        // Shrink the content when it would nearly fill the screen
        if (metrics.heightPixels - popover.getContentView().getMeasuredHeight() < 300) {
            // With a 1800 px screen and 1600 px of content, 200 px remain, so with a 40 px margin
            // the height becomes 1600 - 40 = 1560; content 2000 px tall instead gets 1800 - 40 =
            // 1760.
            ViewGroup.LayoutParams params = popover.getContentView().getLayoutParams();
            if (popover.getContentView().getMeasuredHeight() < metrics.heightPixels) {
                params.height = (int) (popover.getContentView().getMeasuredHeight() - getContext().getResources().getDimension(DimenResources.bookmark_pop_up_arrow_margin));
            } else {
                params.height = (int) (metrics.heightPixels - getContext().getResources().getDimension(DimenResources.bookmark_pop_up_arrow_margin));
            }
            sizeTest = params.height;
            popover.getContentView().setLayoutParams(params);
        }
        // x is this bar's width minus the arrow margin; y places the content's bottom the anchor's
        // height above the anchor's top: an anchor top of 1700, an anchor height of 80 and 1560 px
        // of content give y = 1700 - 1560 - 80 = 60.
        popover.showAtPoint(anchorView, (int) (getWidth() - getContext().getResources().getDimension(DimenResources.bookmark_pop_up_arrow_margin)), (xyLoc[1] - sizeTest) - anchorView.getHeight());
    }

    /**
     * Shows the popover at the given coordinates relative to the activity's content root; does
     * nothing outside an Activity.
     */
    private void showPopoverAtLocation(PopOver popover, int alternateStyle, int locX, int locY) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        View anchorView = ((Activity) context).findViewById(android.R.id.content);
        if (anchorView != null) {
            popover.showAtLocation(anchorView, alternateStyle, locX, locY);
        }
    }

    /**
     * Does nothing until updateNowPlaying has filled chapterList; writes to infoView, or to
     * titleView when the layout has no info view.
     */
    private void updateChapterText() {
        String chapterName;
        if (this.chapterList == null) {
            return;
        }
        TextView chapterNameView = this.infoView;
        if (chapterNameView == null) {
            chapterNameView = this.titleView;
        }
        String title = "";
        int i = this.chapterIndex;
        // chapterIndex, found in the contents list, is used here as a position in the download
        // items; an index past the end or an empty title falls back to a generated name.
        if (i < this.chapterList.size() && !TextUtils.isEmpty(((DownloadItem) this.chapterList.get(i)).getTitle())) {
            title = ((DownloadItem) this.chapterList.get(this.chapterIndex)).getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            // Index 0 gets the introduction string; any other index gets the chapter text
            // formatted with that index, so index 4 gives the chapter string for 4.
            if (this.chapterIndex != 0) {
                chapterName = getContext().getString(ResourceIds.chapter_text, Integer.valueOf(this.chapterIndex));
            } else {
                chapterName = getContext().getString(ResourceIds.chapter_name_introduction);
            }
        } else {
            chapterName = title;
        }
        chapterNameView.setText(chapterName);
    }

    private String getNextChapterDownloadStatus() {
        String nextState;
        int i = this.chapterIndex;
        // Returns null for an index outside the download items.
        if (i < 0 || i >= this.book.getDownloadItems().size()) {
            return null;
        }
        DownloadItem currentChapter = (DownloadItem) this.book.getDownloadItems().get(this.chapterIndex);
        DownloadItem lastChapter = (DownloadItem) this.book.getDownloadItems().get(this.book.getDownloadItems().size() - 1);
        // After the last chapter playback wraps around to the first one
        if (currentChapter.getTrackCount() == lastChapter.getTrackCount() && currentChapter.getTrackIndex() == lastChapter.getTrackIndex()) {
            DownloadItem firstChapter = (DownloadItem) this.book.getDownloadItems().get(0);
            nextState = AudioEngineManager.getInstance().getChapterDownloadState(this.book.getFilePath(), firstChapter.getTrackIndex(), firstChapter.getTrackCount());
        } else {
            // Otherwise the item right after chapterIndex is checked.
            DownloadItem nextChapter = (DownloadItem) this.book.getDownloadItems().get(this.chapterIndex + 1);
            nextState = AudioEngineManager.getInstance().getChapterDownloadState(this.book.getFilePath(), nextChapter.getTrackIndex(), nextChapter.getTrackCount());
        }
        return nextState;
    }

    /**
     * Walks the download items and remembers the one before the engine's current chapter: for
     * items A, B, C it returns A when playing B, A when playing A since there is no earlier item,
     * and C when no item matches. Needs a non-empty list.
     */
    private DownloadItem getPreviousChapter() {
        Audiobook audiobook = this.book;
        if (audiobook == null) {
            return null;
        }
        DownloadItem previousChapter = (DownloadItem) audiobook.getDownloadItems().get(0);
        Chapter currentChapter = this.playbackEngine.getChapter();
        for (Object entry : this.book.getDownloadItems()) {
            DownloadItem item = (DownloadItem) entry;
            if (item.getTrackCount() == currentChapter.getChapter() && item.getTrackIndex() == currentChapter.getPart()) {
                return previousChapter;
            }
            previousChapter = item;
        }
        return previousChapter;
    }

    /**
     * Refreshes everything derived from the service's book: contents items, download items,
     * chapterIndex, the title (the product code), the chapter text and the cover.
     */
    private void updateNowPlaying() {
        if (this.binder != null) {
            // Without a binder, the book already held, if any, is reused.
            this.book = this.binder.getService().getAudiobookProduct();
        }
        if (this.book != null) {
            Chapter chapterInfo = this.playbackEngine.getChapter();
            this.chapters = AudioBookUtils.buildContentsItems(this.book);
            this.chapterList = this.book.getDownloadItems();
            // Uses the engine's current chapter, so playbackEngine has to be set whenever a book
            // is present.
            this.chapterIndex = AudioBookUtils.getChapterAbsIndex(this.chapters, chapterInfo.getPart(), chapterInfo.getChapter());
            this.titleView.setText(this.book.getProductCode());
            updateChapterText();
            Context context = getContext();
            // Glide loads only into a context that IntentUtils accepts; an empty cover path or a
            // load call that throws shows the bundled default cover.
            if (IntentUtils.isValidContext(context)) {
                if (TextUtils.isEmpty(this.book.getCoverPath())) {
                    Glide.with(context).load(DrawableResources.bn_audio_default_cover).into(this.coverView);
                } else {
                    try {
                        Glide.with(context).load(book.getCoverPath()).into(this.coverView);
                    } catch (Exception e) {
                        Log.e(TAG, "Glide load(): " + e);
                        if (getContext() != null) {
                            Glide.with(context).load(DrawableResources.bn_audio_default_cover).into(this.coverView);
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "onServiceConnected: Product received was null");
        }
        PlaybackEngine playbackEngine = this.playbackEngine;
        // When paused, the bar shows the engine's position against the chapter duration right
        // away.
        if (playbackEngine != null && playbackEngine.isPaused()) {
            this.progressBar.setMax((int) this.playbackEngine.getChapter().getDuration());
            this.progressBar.setProgress((int) this.playbackEngine.getPosition());
        }
    }

    /**
     * Fills in any existing note and ties Done to saveBookmarkNote and Cancel to
     * discardBookmarkNote for this bookmark; the noteEditText set here is the field those methods
     * read.
     */
    private void setupNoteEditor(final Bookmark bookmark) {
        this.addNoteView.setVisibility(View.VISIBLE);
        this.noteEditText = (EditText) this.addNoteView.findViewById(AudiobookViewIds.et_bookmark_note);
        if (bookmark.hasNote()) {
            this.noteEditText.setText(bookmark.getNote());
        }
        this.addNoteView.findViewById(AudiobookViewIds.tv_done).setOnClickListener(v -> CollapsedPlayer.this.saveBookmarkNote(bookmark, v));
        this.addNoteView.findViewById(AudiobookViewIds.tv_cancel).setOnClickListener(v -> CollapsedPlayer.this.discardBookmarkNote(bookmark, v));
    }

    // Unbinds from the player service
    @Override
    public void play() {
        // Unbinding is attempted only after a bind was requested; on success the state is reset
        // and the event subscription ended. Any exception, such as unbinding a connection Android
        // does not hold, is only logged and leaves bound true.
        if (this.bound) {
            try {
                getContext().unbindService(this.serviceConnection);
                this.bound = false;
                this.binder = null;
                if (this.subscription != null && !this.subscription.isUnsubscribed()) {
                    this.subscription.unsubscribe();
                }
            } catch (Exception e) {
                Log.e(TAG, "unbindPlayService(): " + e);
            }
        }
    }

    // Binds to the player service
    @Override
    public void stop() {
        // BIND_AUTO_CREATE starts the service if needed. bound turns true as soon as bindService
        // returns, before onServiceConnected runs; an exception is logged and leaves bound false.
        if (!this.bound) {
            try {
                Context context = getContext();
                Intent serviceIntent = new Intent(context, PlayerService.class);
                context.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                this.bound = true;
            } catch (Exception e) {
                Log.e(TAG, "bindPlayService(): " + e);
            }
        }
    }

    /**
     * Returns the item after chapterIndex, or the first item when the current one matches the last
     * item by track index and count or when the index is out of range. chapterList must already be
     * set.
     */
    public DownloadItem getNextChapter() {
        DownloadItem nextChapter = (DownloadItem) this.chapterList.get(0);
        int i = this.chapterIndex;
        if (i >= 0 && i < this.chapterList.size()) {
            DownloadItem currentChapter = (DownloadItem) this.chapterList.get(this.chapterIndex);
            DownloadItem lastChapter = (DownloadItem) this.chapterList.get(this.chapterList.size() - 1);
            if (currentChapter.getTrackCount() != lastChapter.getTrackCount() || currentChapter.getTrackIndex() != lastChapter.getTrackIndex()) {
                return (DownloadItem) this.chapterList.get(this.chapterIndex + 1);
            }
            return nextChapter;
        }
        return nextChapter;
    }

    @Override
    public void setPlaybackStatusListener(PlaybackController.PlaybackStatusListener listener) {
        // Only one listener is kept; a new call replaces it, and passing null turns notifications
        // off.
        this.listener = listener;
    }
}
