/*
 * Runs an audiobook player screen. It takes the book from the activity intent, gets the playback
 * and download engines from AudioEngine, wires the on-screen controls, and binds to PlayerService
 * to share sleep timer state, the cover bitmap and listening counters. Playback events reach
 * onNext on the main thread, which updates shared fields (playbackPosition, playingChapter,
 * playingPart, chapterDuration) and sends numbered messages through playerHandler to
 * handlePlayerMessage to refresh buttons, progress and chapter name. Contents, bookmark, sleep,
 * speed and volume popovers are built on demand and kept in fields so later events and lifecycle
 * callbacks can update or dismiss them. Downloads and deletions go out as broadcast intents, and
 * the chapter and part states they produce feed the list adapters.
 */
package com.lorvoro.bnaudiobooksdk;

import groups.BaseViewHolder;
import app.cursor.PurchaseDownloadInstallManager;
import app.display.DisplayDimens;
import app.entitlements.ProfileManager;
import app.input.ViewUtils;
import app.library.model.Audiobook;
import app.library.model.AudiobooksBridge;
import app.library.model.Bookmark;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;
import app.library.model.DownloadState;
import app.resources5.StringResources;
import nook.data.SelectionListener;
import style.NookStyle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.cloud.BnCloudUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.bn.nook.widget.EpdRecyclerView;
import com.bn.nook.widget.PopOver;
import com.google.android.material.tabs.TabLayout;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkAdapter;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkSection;
import com.lorvoro.bnaudiobooksdk.contentsui.ChapterAdapter;
import com.lorvoro.bnaudiobooksdk.contentsui.ChapterViewHolder;
import com.lorvoro.bnaudiobooksdk.contentsui.OnPartsChangedListener;
import com.lorvoro.bnaudiobooksdk.contentsui.PartAdapter;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.view.NookAlertDialog;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.Chapter;
import io.audioengine.mobile.DownloadEngine;
import io.audioengine.mobile.DownloadStatus;
import io.audioengine.mobile.PlaybackEngine;
import io.audioengine.mobile.PlaybackEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as the bookmark presenter's callback target, the parts adapter's change listener, the Rx
 * observer of playback events and the PlaybackController's callback interface. All four roles
 * share the fields below, so a change made through one path is seen by the others.
 */
public class PlayerFragment extends Fragment implements BookmarkListPresenter.BookmarkCallbacks, OnPartsChangedListener,
    Observer<PlaybackEvent>, PlayerControlCallbacks {

    /**
     * Static, so the value outlives this fragment instance. onError overwrites it with the latest
     * playback error text, and buildConsumptionBundle reports it as "errorCode".
     */
    public static String lastErrorCode = "NA";
    /**
     * Uptime in milliseconds, stamped in onResume and reported as "stopTime" in the consumption
     * bundle.
     */
    public static long stopTime;

    /**
     * Counts chapter taps in the contents list that actually started playback. It is reset in
     * onCreateView and reported as "TOCCount".
     */
    private int tocCount;
    private boolean pendingSeek;
    /**
     * Kept in the range 0.5 to 3.5 by applyPlaybackSpeed. It is loaded from settings in onStart
     * and pushed to the engine again whenever playback starts.
     */
    private float playbackSpeed;
    /**
     * Set true only when the playback-ended message decides the last chapter has finished.
     * savePosition then stores it with the position, and onAttach clears it.
     */
    private boolean playbackEnded;
    private CountDownTimer sleepTimer;
    /**
     * True while the book details screen is being opened from the more menu. onStop then skips the
     * consumption broadcast, and onResume clears the flag.
     */
    private boolean openingDetails;
    private TextView sleepTimeText;
    private PlaybackEngine playbackEngine;
    private TextView sleepLabelText;
    private Subscription downloadStatusSubscription;
    private DownloadEngine downloadEngine;
    /**
     * 0 means off, 1 to 4 are 15 minute steps, and any larger value means stop at end of chapter.
     * It is the index into getSleepTimerOptionIds, or a seek bar value divided by 15.
     */
    private int sleepTimerIndex;
    private AudioManager audioManager;
    /**
     * The index applySleepTimer last acted on. Setting it to 0 before a call forces
     * applySleepTimer to rebuild the timer even when the index is unchanged.
     */
    private int lastSleepTimerIndex;
    private Subscription eventSubscription;
    /**
     * Length of the playing chapter in milliseconds, copied from progress events. The end of
     * chapter countdown shows chapterDuration - playbackPosition.
     */
    private long chapterDuration;
    private View shareButton;
    private Audiobook product;
    /**
     * Position inside the current chapter in milliseconds, taken from progress events and seeks.
     * onResume resets it to 0 so that updateCurrentPosition rereads it from the engine.
     */
    private long playbackPosition;
    /**
     * Copied from product.getPurchased(). When true, closeAudiobook also asks ReaderUtils to close
     * the activity.
     */
    private boolean launchedFromWidget;
    private MessageHandler playerHandler;
    /**
     * True while the end of chapter sleep option is active. onNext then pauses playback when the
     * chapter completes instead of relying on a countdown.
     */
    private boolean sleepAtChapterEnd;
    private TextView currentSpeedText;
    private PlayerService.PlayerBinder serviceBinder;
    /**
     * Milliseconds left on the sleep countdown. onTick refreshes it every second, and
     * buildConsumptionBundle reports it.
     */
    private long sleepTimeRemaining;
    private PlayerService playerService;
    private View bookmarkButton;
    /**
     * Set as soon as bindService succeeds, before the connection callback arrives, so a second
     * bindPlayService call does nothing.
     */
    private boolean serviceBound;
    private OnCurrentPlayingChapterChangeListener chapterChangeListener;
    private int greyColor;
    private OnPassBookmarkToContentsFragmentListener bookmarkListener;
    private NookAlertDialog lrpDialog;
    private int blackColor;
    /**
     * Read from the "auto_download_audiobooks_in_parts" setting. It selects the parts list and
     * parts adapter over the flat chapter list, and changes how chapter states are computed.
     */
    private boolean downloadInParts;
    public View loadingBar;
    private PartAdapter partsAdapter;
    private ImageView coverImage;
    private LinearLayout toolbar;
    private View sleepPopupAnchor;
    private View tabLayoutContainer;
    private ImageView sleepActiveIcon;
    private TabLayout tabLayout;
    private ImageView sleepInactiveIcon;
    private View chaptersListView;
    private View speedButton;
    private RecyclerView chaptersRecycler;
    private TextView speedText;
    private RecyclerView bookmarksRecycler;
    private ImageView volumeIcon;
    private View contentsButton;
    private SeekBar volumeSeekBar;
    private View addNoteLayout;
    private PopOver volumePopup;
    private ImageView chevronButton;
    private PopOver bookmarkPopup;
    private LinearLayout bookmarksEmptyState;
    private View bookmarksList;
    protected ChapterAdapter playableChaptersAdapter;
    private BookmarkListPresenter bookmarkController;
    private EditText noteEditText;
    private TextView doneButton;
    private TextView playFromBookmarkButton;
    private TextView editNoteButton;
    private NookAlertDialog audioErrorDialog;
    private Intent serviceIntent;
    private PopOver speedPopup;
    private PopOver contentsPopup;
    private TextView editNoteCancelButton;
    private PopOver sleepPopup;
    private String percentCompleteMessage;
    private PlayerActivity activity;
    private String timeRemainingMessage;
    private PlaybackController playbackController;
    private TextView percentCompleteText;
    private TextView timeRemainingText;
    private TextView percentRemainingText;
    private ProgressBar listeningProgress;
    private boolean shareDisabled;
    protected SeekBar playbackProgress;
    private boolean isTablet;
    protected TextView timeLeftText;
    private boolean isLandscape;
    protected TextView timeRightText;
    /**
     * Total book length in seconds. It is the denominator for percent complete and the base for
     * time remaining.
     */
    private long bookDuration;
    protected TextView bookTitleText;
    private ArrayList<BookmarkSection> parts;
    /**
     * Seconds left in the whole book, recomputed in updateCurrentPosition.
     */
    private long timeRemaining;
    protected TextView chapterNameText;
    private ArrayList<DownloadItem> chapters;
    private int percentComplete;
    protected ImageView playPauseButton;
    /**
     * Absolute chapter index, as computed by AudioBookUtils.getChapterAbsIndex across parts. It is
     * used to look up chapter titles and to detect the last chapter.
     */
    private int currentChapterIndex;
    /**
     * Tab last selected in the contents popover, 0 for chapters and 1 for bookmarks. A reopened
     * popover selects it again.
     */
    private int tabPosition = 0;
    /**
     * Chooses which text the combined percent/time label shows. toggleProgressText flips it.
     */
    private boolean showRemainingTime = true;
    /**
     * Formats speeds with at most two decimals, so 1.25 prints as "1.25" and 1.0 prints as "1".
     */
    private DecimalFormat speedFormat = new DecimalFormat("#.##");
    private Handler mainHandler = new Handler();
    /**
     * -1 means the cover has not been requested from the service yet. coverUpdater uses the other
     * values as its retry count.
     */
    private int bitmapRetryCount = -1;
    /**
     * Set by the first progress event. Before that, pause2 does not save the position and an audio
     * format error is ignored.
     */
    private boolean playbackStarted = false;
    /**
     * autoActionDone and autoPlayRequested together make checkAutoPlay save and sync the position
     * at most once after setAutoPlayRequested.
     */
    private boolean autoActionDone = false;
    private boolean autoPlayRequested = false;

    // Loads the cover from the player service, retrying while the bitmap is not yet available
    Runnable coverUpdater = new Runnable() {
        @Override
        public void run() {
            coverImage = (ImageView) getView().findViewById(AudiobookViewIds.id_cover);
            coverImage.setImageResource(DrawableResources.bn_audio_default_cover);
            // On the first run it drops any old cover in the service and asks for this product's
            // cover, then falls through to check whether the bitmap is already there.
            if (bitmapRetryCount == -1) {
                bitmapRetryCount = 0;
                if (playerService != null) {
                    playerService.clearCover();
                    if (product != null) {
                        playerService.loadCover(product);
                    }
                }
            }
            if (playerService != null && playerService.getOriginalCover() != null) {
                Log.d("PlayerFragment", "player service running, got the bitmap");
                coverImage.setImageBitmap(playerService.getOriginalCover());
                bitmapRetryCount = 0;
            } else if (bitmapRetryCount < 3) {
                Log.d("PlayerFragment", "bitmap not available retrying - " + bitmapRetryCount);
                mainHandler.postDelayed(PlayerFragment.this.coverUpdater, 500L);
                bitmapRetryCount++;
            } else {
                // With no service bound, no new run is posted, so the default cover stays until
                // onResume posts the runnable again.
                if (playerService != null) {
                    Log.d("PlayerFragment",
                        "bitmap not available request download after 1.5 sec only once - " + bitmapRetryCount);
                    playerService.loadCover(product);
                    bitmapRetryCount = 1;
                    mainHandler.postDelayed(PlayerFragment.this.coverUpdater, 1500L);
                }
                coverImage.setImageResource(DrawableResources.bn_audio_default_cover);
            }
        }
    };

    /**
     * Receives per-chapter download events in flat chapter mode; setupChaptersList registers it
     * with the download manager. It only toggles the progress bar on the matching row of the
     * chapters list.
     */
    private SelectionListener downloadListener = new SelectionListener() {
        @Override
        public void onItemEvent(String contentId, DownloadItem chapter, int downloadStatus) {
            int chapterIndex = -1;
            // Matches the event to a row by track count. The first download item whose
            // getTrackCount equals the event chapter's wins, and its index is used as the row
            // position.
            for (int i = 0; i < product.getDownloadItems().size(); i++) {
                if (product.getDownloadItems().get(i).getTrackCount() == chapter.getTrackCount()) {
                    chapterIndex = i;
                    break;
                }
            }
            // An unmatched chapter is reported as a download event with codes 8 and 501 and
            // otherwise ignored.
            if (chapterIndex < 0) {
                AudioBookUtils.sendDownloadEventNoChapter(NookApplication.getContext(), product.getPublisher(),
                    product.getFilePath(), 8, 501,
                    "onDownloadChapter: Unable to find proper chapter from the Adapter. chapter = " + chapter);
                Log.w("PlayerFragment",
                    "onDownloadChapter: Unable to find proper chapter from the Adapter. chapter = " + chapter);
                return;
            }
            // No chapters list exists unless the contents popover is open, because dismissing it
            // clears chaptersRecycler.
            if (chaptersRecycler == null) {
                return;
            }
            ChapterViewHolder holder = (ChapterViewHolder) chaptersRecycler.findViewHolderForLayoutPosition(chapterIndex);
            // Rows that are scrolled off screen have no view holder, so their progress bar is not
            // updated here.
            if (holder == null) {
                Log.w("PlayerFragment", "onDownloadChapter: null ChapterViewHolder");
                return;
            }
            // The progress bar shows only while the chapter is NOT_DOWNLOADED or DOWNLOADING;
            // every other state hides it.
            if (chapter.getState() != DownloadState.NOT_DOWNLOADED && chapter.getState() != DownloadState.DOWNLOADING) {
                holder.hideProgressBar();
            } else {
                holder.showProgressBar();
            }
        }

        @Override
        public void onStateUpdate(String contentId, nook.data.DownloadState downloadState) {
        }
    };

    private int lastPercent = -1;
    private String lastRemainingSeconds = "XX";
    private int playingChapter = -1;
    private int lastChapter = -1;
    private int playingPart = -1;
    private int lastPart = -1;
    private Handler handler = new Handler();
    private Runnable showLoadingRunnable = this::showLoading;

    private BroadcastReceiver volumeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateVolumeIcon();
            refreshVolumeSeekBar();
        }
    };

    /**
     * Handles a tap on a chapter row in either list mode. The outcome is a no-network toast, a
     * download offer or message, or playback of the chosen chapter from its start.
     */
    View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (activity == null) {
                return;
            }
            DownloadItem chapter = null;
            BookmarkSection part;
            if (downloadInParts) {
                // In parts mode the row's view holder carries both the part position and the
                // chapter position within that part. Either one can be out of range, which leaves
                // chapter null.
                BaseViewHolder holder = (ChapterViewHolder) view.getTag();
                if (parts != null && parts.size() > holder.getPartPosition()) {
                    part = parts.get(holder.getPartPosition());
                    if (part.getItemList() != null && part.getItemList().size() > holder.getChapterPosition()) {
                        chapter = (DownloadItem) part.getItemList().get(holder.getChapterPosition());
                    }
                } else {
                    part = null;
                }
            } else {
                // In flat mode an adapter position past the end falls back to the last chapter.
                int adapterPosition = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
                chapter = adapterPosition < chapters.size()
                    ? chapters.get(adapterPosition)
                    : chapters.get(chapters.size() - 1);
                part = null;
            }
            boolean downloaded = chapter != null && chapter.getState() == DownloadState.DOWNLOADED;
            // Streaming needs a network only for chapters that are not downloaded, so a downloaded
            // chapter plays even offline.
            if (!downloaded && playbackController.isStreamingEnabled()
                    && !NookSystemUtils.isNetworkConnected()) {
                Toast.makeText(activity, activity.getString(ResourceIds.stream_no_network), Toast.LENGTH_LONG).show();
            } else if (!playbackController.isStreamingEnabled() && !downloaded) {
                // Without streaming, a tap on a chapter of a part that is not downloaded offers
                // the part download when online. Any other case only shows the not-downloaded
                // message.
                if (part != null && part.getStatus() == DownloadState.NOT_DOWNLOADED) {
                    if (NookSystemUtils.isNetworkConnected()) {
                        onPartDownloadRequested(part);
                    } else {
                        Toast.makeText(activity, activity.getString(ResourceIds.part_download_no_network),
                            Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(ResourceIds.chapter_not_downloaded),
                        Toast.LENGTH_SHORT).show();
                }
            } else {
                // The absolute index is set before playback starts so the chapter name updates at
                // once, without waiting for the first playback event.
                currentChapterIndex = AudioBookUtils.getChapterAbsIndex(parts, chapter.getTrackIndex(), chapter.getTrackCount());
                updateChapterName(currentChapterIndex);
                if (contentsPopup != null) {
                    contentsPopup.dismiss();
                }
                // startLoading pauses the engine and blocks touches. The playback-started message
                // calls stopLoading, which re-enables them.
                startLoading();
                playChapter(new ChapterPosition(chapter.getTrackIndex(), chapter.getTrackCount(), 0));
                // Switching chapters cancels an end of chapter sleep timer, since it belonged to
                // the chapter being left.
                reload();
                tocCount++;
            }
        }
    };

    private ServiceConnection playerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceBinder = (PlayerService.PlayerBinder) binder;
            playerService = serviceBinder.getService();
            // Restore the sleep timer kept by the service: first is the remaining time, second the timer index
            Pair<Long, Integer> sleepState = playerService.getSleepTimerState();
            // Setting lastSleepTimerIndex to 0 in the branches below makes applySleepTimer treat
            // the restored index as a change and rebuild the countdown or the end of chapter
            // display.
            if (sleepState.first != null && sleepState.second != null) {
                // Time still left resumes the countdown from the remaining time. For example,
                // 600000 with index 2 restarts a 10 minute countdown shown under the 30 minute
                // option.
                if (sleepState.first > 0L) {
                    sleepTimerIndex = sleepState.second;
                    lastSleepTimerIndex = 0;
                    sleepTimeRemaining = sleepState.first;
                    applySleepTimer();
                } else if (sleepState.second > 4) {
                    sleepTimerIndex = sleepState.second;
                    lastSleepTimerIndex = 0;
                    applySleepTimer();
                } else if (sleepState.first == 0L && sleepState.second == 0) {
                    sleepTimerIndex = 0;
                    lastSleepTimerIndex = 0;
                    sleepTimeRemaining = 0L;
                    setSleepTimerActive(false);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service connection is lost unexpectedly. An explicit unbind
            // clears these fields itself in unbindPlayService.
            serviceBinder = null;
            playerService = null;
        }
    };

    /**
     * Blocks the calling thread until the download engine emits the book's first overall status.
     */
    private DownloadStatus getDownloadStatus() {
        return downloadEngine.getStatus(product.getFilePath()).toBlocking().first();
    }

    private void onEditNoteCancelClicked(Bookmark bookmark, View view) {
        // closeNoteEditor also drops the pending annotation in the non e-paper layout. The e-paper
        // branch only ends the loading state it started.
        closeNoteEditor(bookmark);
        if (EpdUtils.isEnabled()) {
            stopLoading();
        }
    }

    /**
     * E-paper variant of the sleep picker: a fixed-size radio group whose option order matches
     * getSleepTimerOptionIds. The checked radio sits at sleepTimerIndex, and a change goes to
     * onSleepOptionChecked.
     */
    private void showEpdSleepTimerPopup(PopOver sleepTimerPopup, View anchor) {
        int width = activity.getResources().getDimensionPixelSize(DimenResources.player_sleep_popover_width);
        int height = activity.getResources().getDimensionPixelSize(DimenResources.player_sleep_popover_height);
        sleepTimerPopup.setContentLayoutWithSize(LayoutRes2.player_sleep_layout, width, height);
        RadioGroup sleepGroup = (RadioGroup) sleepTimerPopup.getContentView().findViewById(AudiobookViewIds.sleep_timer_group);
        ArrayList<Integer> sleepTimerList = getSleepTimerOptionIds();
        if (sleepTimerList != null && sleepTimerList.size() > 0) {
            sleepGroup.check(sleepTimerList.get(sleepTimerIndex));
            sleepGroup.setOnCheckedChangeListener((group, checkedId) -> onSleepOptionChecked(sleepTimerList, group, checkedId));
            sleepTimerPopup.setPopupTouchModal(true);
            sleepTimerPopup.applyDim();
            sleepTimerPopup.setArrowFlipped(true);
            sleepTimerPopup.setAnchorAbove(true);
            sleepTimerPopup.showAtViewAnimated(anchor, false);
        }
    }

    /**
     * Looks the list up once per popover. The id depends on the list mode, and
     * onContentsPopupDismissed clears the cached view so the next popover's list is found.
     */
    private RecyclerView getChaptersRecycler(View view) {
        if (chaptersRecycler == null) {
            chaptersRecycler = (RecyclerView) view.findViewById(
                downloadInParts ? AudiobookViewIds.rv_download_in_parts : AudiobookViewIds.rv_chapters);
        }
        return chaptersRecycler;
    }

    private void onPlayFromBookmarkClicked(Bookmark bookmark, View view) {
        // The note editor is closed before playback so the pending annotation is cleared. The
        // bookmark's stored ChapterPosition is then played through the service.
        closeNoteEditor(bookmark);
        playChapter(bookmark.getTrack());
    }

    /**
     * Touch-screen sleep picker built on a seek bar whose values are minutes. On release the value
     * snaps to a step, is turned into a timer index and remaining time, is sent to the service and
     * is applied locally.
     */
    private void showSleepTimerPopup(PopOver sleepTimerPopup, View anchor) {
        if (activity == null) {
            return;
        }
        if (DeviceUtils.isOrientationLandscape(activity) && !DeviceUtils.isInAndroidMultiWindow(activity)) {
            int width = activity.getResources().getDimensionPixelSize(DimenResources.size_400dp);
            sleepTimerPopup.setContentLayoutWithSize(LayoutRes2.player_sleep_layout, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            sleepTimerPopup.setContentLayoutWithWidth(LayoutRes2.player_sleep_layout, false);
        }
        SeekBar sleepSeekBar = (SeekBar) sleepTimerPopup.getContentView().findViewById(AudiobookViewIds.id_sleep_seekbar);
        tintSeekBar(sleepSeekBar);
        sleepSeekBar.setThumb(activity.getResources().getDrawable(DrawableResources.ic_thumb_seekbar));
        // The tick label view gets the thumb offset so its labels line up with the thumb
        // positions.
        int offset = sleepSeekBar.getThumbOffset();
        ((CustomTickText) sleepTimerPopup.getContentView().findViewById(AudiobookViewIds.custom_tick_text))
            .setThumbOffset(offset);
        sleepSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("CustomSeek", "my current index : " + seekBar.getProgress());
                // Snap the thumb to the nearest 15 minute step
                sleepTimerIndex = seekBar.getProgress();
                // Snapping example: releasing at 20 gives 15, at 40 gives 45, and at 95 gives the
                // bar maximum (end of chapter). A value of 0 matches no branch and stays 0, which
                // means off.
                if (sleepTimerIndex > 0 && sleepTimerIndex <= 7) {
                    sleepTimerIndex = 0;
                } else if (sleepTimerIndex > 7 && sleepTimerIndex <= 22) {
                    sleepTimerIndex = 15;
                } else if (sleepTimerIndex > 22 && sleepTimerIndex <= 37) {
                    sleepTimerIndex = 30;
                } else if (sleepTimerIndex > 37 && sleepTimerIndex <= 52) {
                    sleepTimerIndex = 45;
                } else if (sleepTimerIndex > 52 && sleepTimerIndex <= 90) {
                    sleepTimerIndex = 60;
                } else if (sleepTimerIndex > 90) {
                    sleepTimerIndex = seekBar.getMax();
                }
                seekBar.setProgress(sleepTimerIndex);
                // At the maximum, the remaining time is what is left of the playing chapter, read
                // from the engine. The index, maximum divided by 15, lands above 4, so
                // applySleepTimer treats it as end of chapter.
                if (sleepTimerIndex == seekBar.getMax()) {
                    sleepTimerIndex = sleepTimerIndex / 15;
                    sleepTimeRemaining = playbackEngine.getChapter().getDuration() - playbackEngine.getPosition();
                } else {
                    // For example, 45 becomes index 3, which is 3 × 900000 ms = 2700000 ms, or 45
                    // minutes.
                    sleepTimerIndex = sleepTimerIndex / 15;
                    sleepTimeRemaining = sleepTimerIndex * 900000;
                }
                if (playerService != null) {
                    playerService.setSleepTimer(sleepTimerIndex);
                }
                applySleepTimer();
            }
        });
        // The thumb starts at the current step, for example index 2 starts at 30.
        sleepSeekBar.setProgress(sleepTimerIndex * 15);
        sleepTimerPopup.setPopupTouchModal(true);
        // On tablets with the docked volume seek bar showing, the popover points at the tapped
        // view. Otherwise it animates from the sleep area anchor.
        if (DeviceUtils.isTablet()) {
            if (volumeSeekBar != null && volumeSeekBar.getVisibility() == View.VISIBLE) {
                sleepTimerPopup.setArrowFlipped(true);
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                sleepTimerPopup.showAtPoint(anchor, location[0] + anchor.getWidth() / 2, location[1]);
            } else {
                sleepTimerPopup.showAtViewAnimated(sleepPopupAnchor, true);
            }
        } else {
            sleepTimerPopup.showAtViewAnimated(sleepPopupAnchor, true);
        }
        sleepTimerPopup.applyDim();
    }

    /**
     * Fills the contents popover's chapter area for the active list mode and returns the container
     * to show; the other container is hidden. Adapters are reused between openings unless
     * setProduct or a mode change has cleared them.
     */
    private View setupChaptersList(PopOver popover) {
        View partsListView = popover.getContentView().findViewById(AudiobookViewIds.view_parts_list);
        View chaptersView = popover.getContentView().findViewById(AudiobookViewIds.view_chapters_list);
        RecyclerView recycler = getChaptersRecycler(popover.getContentView());
        // Parts mode binds PartAdapter, which also gets this fragment as its parts listener and
        // the shared chapter click listener.
        if (downloadInParts) {
            hideViews(chaptersView);
            if (partsAdapter == null) {
                partsAdapter = new PartAdapter(activity, parts, this, chapterClickListener, product.getFilePath(),
                    downloadEngine);
            }
            // Only the e-paper recycler type gets a page footer and page-key handling on the
            // popover.
            if (recycler instanceof EpdRecyclerView) {
                EpdListFooterView footer = (EpdListFooterView) popover.getContentView().findViewById(AudiobookViewIds.parts_footer);
                partsAdapter.setFooterView(footer);
                EpdRecyclerView epdRecycler = (EpdRecyclerView) recycler;
                bindPageKeys(contentsPopup, epdRecycler);
                attachFooter(footer, epdRecycler);
            }
            // Item statuses are refreshed and the playing chapter is marked before the adapter is
            // attached, so the first bind shows current data.
            AudioBookUtils.refreshItemStatuses(parts);
            updatePlayingChapterInParts();
            recycler.setAdapter(partsAdapter);
            recycler.setLayoutManager(new LinearLayoutManager(activity));
            return partsListView;
        }
        hideViews(partsListView);
        if (playableChaptersAdapter == null) {
            playableChaptersAdapter = new ChapterAdapter(product.getDownloadItems(), product.getFilePath(), downloadEngine);
        }
        // Per-chapter download callbacks are registered only in flat mode. In parts mode,
        // observeDownloadStatus drives the updates instead.
        downloadListener.setIds(product.getPublisher());
        PurchaseDownloadInstallManager.getInstance().registerCallback(activity, downloadListener);
        if (recycler instanceof EpdRecyclerView) {
            EpdListFooterView footer = (EpdListFooterView) popover.getContentView().findViewById(AudiobookViewIds.chapter_footer);
            EpdRecyclerView epdRecycler = (EpdRecyclerView) recycler;
            bindPageKeys(contentsPopup, epdRecycler);
            attachFooter(footer, epdRecycler);
        }
        updatePlayingChapter();
        playableChaptersAdapter.setClickListener(chapterClickListener);
        recycler.setAdapter(playableChaptersAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        return chaptersView;
    }

    private void onEditNoteClicked(View view) {
        enableNoteEditing();
        showNoteEditControls();
    }

    private void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles only key-down events. Next and previous page keys turn the recycler page, update its
     * footer and are consumed; every other key is passed on.
     */
    private static boolean onPageKey(EpdRecyclerView recycler, View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (EpdUtils.isNextPageKey(keyCode)) {
                recycler.goNextPage();
            } else if (EpdUtils.isPreviousPageKey(keyCode)) {
                recycler.goPreviousPage();
            }
            if (EpdUtils.isNextPageKey(keyCode) || EpdUtils.isPreviousPageKey(keyCode)) {
                recycler.updateFooterPage();
                return true;
            }
        }
        return false;
    }

    private void onCloseClicked(View view) {
        // The close confirmation appears unless the user turned it off; the setting defaults to
        // showing it.
        if (!AudioBookUtils.getAudiobookBooleanSetting(activity, "audiobook_show_player_close_dialog_pref", true)) {
            closeAudiobook();
        } else {
            showCloseDialog();
        }
    }

    /**
     * Asks before downloading a part that is not yet downloaded. It refuses with a toast while any
     * part download for this book is in progress. The size shown is
     * AudioBookUtils.parseRuntimeToOffset of the part title, formatted by
     * Formatter.formatFileSize.
     */
    private void showPartNotDownloadedDialog(BookmarkSection part) {
        if (activity == null) {
            return;
        }
        if (AudioBookUtils.isPartDownloadInProgress(activity, part.getBook().getFilePath())) {
            Toast.makeText(activity, activity.getString(ResourceIds.part_download_in_progress), Toast.LENGTH_SHORT).show();
            return;
        }
        int partNumber = part.getPosition();
        new NookAlertDialog.Builder(activity)
            .setTitle4(activity.getString(ResourceIds.chapter_not_downloaded_title, partNumber))
            .setMessage2(activity.getString(ResourceIds.chapter_not_downloaded_msg, partNumber,
                Formatter.formatFileSize(NookApplication.getContext(),
                    AudioBookUtils.parseRuntimeToOffset(part.getTitle()))))
            .setPositiveButton(ResourceIds.chapter_not_downloaded_pos_button,
                (dialog, which) -> onDownloadPartConfirmed(part, dialog, which))
            .setNegativeButton(ResourceIds.cancel_button, (dialog, which) -> dialog.dismiss())
            .show3();
    }

    private void onMinimizeClicked(View view) {
        goBack();
    }

    private void onListeningProgressClicked(View view) {
        togglePercentRemaining();
    }

    /**
     * Adds a bookmark at the current playback point. If it is new, a small popover offers to add a
     * note and closes itself after a delay.
     */
    private void handleBookmarkClick(View view) {
        if (activity == null) {
            return;
        }
        Chapter currentChapter = playbackEngine.getChapter();
        if (currentChapter == null) {
            return;
        }
        // The cast binds before the division, so the millisecond position is truncated to int and
        // then to whole seconds. For example, 125400 ms becomes 125 s.
        int currentPositionSeconds = (int) playbackEngine.getPosition() / 1000;
        ChapterPosition currentPosition = new ChapterPosition(currentChapter.getPart(), currentChapter.getChapter(),
            currentPositionSeconds);
        Bookmark bookmark = new Bookmark();
        // Start and end are both set to the wall-clock time of creation; the playback location
        // itself is the track set next.
        bookmark.setStartPosition(System.currentTimeMillis());
        bookmark.setEndPosition(System.currentTimeMillis());
        bookmark.setTrack(currentPosition);
        bookmark.assignSequence();
        // Returns false when a bookmark already exists at the same location. In that case no
        // popover is shown.
        boolean bookmarkAdded = AudioBookUtils.addBookmarkIfAbsent(activity, product, bookmark, true);
        // Progress and the end of chapter countdown are refreshed from the engine while the
        // bookmark is created.
        updateProgress((int) playbackEngine.getPosition(), (int) playbackEngine.getChapter().getDuration());
        Log.e("PlayerFragment", "handleBookmarkClick - updateSleepTimer");
        updateSleepTimer();
        if (bookmarkPopup != null) {
            bookmarkPopup.dismiss();
        }
        if (bookmarkAdded) {
            PopOver popover = EpdUtils.isEnabled()
                ? PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5_NO_BORDER)
                : PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
            bookmarkPopup = popover;
            popover.setAnchored(false);
            popover.setContentLayoutWithWidth(LayoutRes2.layout_bookmark_add_note_button, false);
            popover.setAnimationStyle(StyleResourceIds.PopupBookmarkAnimation);
            View addedContainer = popover.getContentView().findViewById(AudiobookViewIds.bookmark_added_container);
            LinearLayout addNoteButton = (LinearLayout) popover.getContentView().findViewById(AudiobookViewIds.btn_layout_add_note);
            ViewGroup.LayoutParams params = addedContainer.getLayoutParams();
            // The container is sized from dimension resources. The same params then center the
            // popover horizontally: x = (bottom bar width - popover width) / 2, for example (1080
            // - 600) / 2 = 240.
            params.width = activity.getResources().getDimensionPixelOffset(DimenResources.bookmark_added_popover_width);
            params.height = activity.getResources().getDimensionPixelOffset(DimenResources.bookmark_added_popover_height);
            addedContainer.setLayoutParams(params);
            popover.setPopupTouchModal(true);
            popover.applyDim();
            int[] anchorWindowPosition;
            // E-paper centers the popover vertically on the cover image. Otherwise its bottom sits
            // a fixed offset above the bottom of the bookmark button.
            if (EpdUtils.isEnabled()) {
                anchorWindowPosition = getScreenLocation(coverImage);
            } else {
                anchorWindowPosition = getScreenLocation(bookmarkButton);
            }
            addedContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(metrics);
            }
            if (EpdUtils.isEnabled()) {
                showPopupAtLocation(popover, Gravity.NO_GRAVITY,
                    (getView().findViewById(AudiobookViewIds.parent_bottom_bar).getWidth() - params.width) / 2,
                    anchorWindowPosition[1] + coverImage.getHeight() / 2 - params.height / 2);
            } else {
                showPopupAtLocation(popover, Gravity.NO_GRAVITY,
                    (getView().findViewById(AudiobookViewIds.parent_bottom_bar).getWidth() - params.width) / 2,
                    anchorWindowPosition[1] + bookmarkButton.getHeight() - params.height
                        - activity.getResources().getDimensionPixelOffset(DimenResources.bookmark_added_popover_vertical_offset));
            }
            popover.applyDim();
            Handler delayHandler = new Handler();
            // The timeout dismisses the popover and drops the pending annotation for this
            // bookmark. Tapping add note removes this callback so that a note can still be
            // written.
            Runnable delayRunnable = () -> onBookmarkPopupTimeout(bookmark);
            addNoteButton.setOnClickListener(v -> onAddNoteClicked(popover, delayHandler, delayRunnable, bookmark, v));
            if (EpdUtils.isEnabled()) {
                // The popover stays 5 s on e-paper and 3.5 s otherwise.
                delayHandler.postDelayed(delayRunnable, 5000L);
            } else {
                delayHandler.postDelayed(delayRunnable, 3500L);
            }
        } else {
            Log.d("PlayerFragment", "Bookmark already exists with same Location");
        }
    }

    private void onPercentRemainingClicked(View view) {
        togglePercentRemaining();
    }

    /**
     * Non-cancelable choice between the local position and the one from the cloud. Only the
     * positive button moves playback, to the cloud position.
     */
    private void showLrpConflictDialog(ChapterPosition currentPosition, ChapterPosition cloudPosition) {
        if (activity == null) {
            return;
        }
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle4(activity.getString(ResourceIds.lrp_conflict_title))
            .setMessage2(buildLrpConflictMessage(currentPosition, cloudPosition));
        builder.setNegativeButton(activity.getString(ResourceIds.lrp_conflict_neg_button),
            (dialog, which) -> dismissLrpDialog(dialog, which));
        builder.setPositiveButton(activity.getString(ResourceIds.lrp_conflict_pos_button),
            (dialog, which) -> onLrpConflictAccepted(cloudPosition, dialog, which));
        builder.create().show();
    }

    /**
     * Builds the contents popover with tabs for chapters and bookmarks. It is shown full screen or
     * anchored to the tapped view, depending on a boolean resource. A non-null bookmark opens the
     * note editor for it immediately.
     */
    private void showContentsPopup(View view, Bookmark bookmark) {
        if (activity == null) {
            return;
        }
        // Only one contents popover exists at a time; the old one is dismissed before its field is
        // replaced.
        if (contentsPopup != null) {
            contentsPopup.dismiss();
        }
        PopOver popover = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5_NO_BORDER);
        boolean showFullScreen = activity.getResources().getBoolean(BoolResources.show_full_screen_contents_popup);
        contentsPopup = popover;
        popover.setAnchored(!showFullScreen);
        if (showFullScreen) {
            popover.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popover.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (view.getId() != AudiobookViewIds.id_bookmark) {
            popover.setContentLeftPadding(view.getWidth());
        }
        popover.setContentLayoutWithWidth(LayoutRes2.view_content_holder, true);
        popover.setAnimationStyle(StyleResourceIds.PopupContentAnimation);
        if (showFullScreen) {
            popover.getContentView().setPadding(0, 0, 0, 0);
        }
        if (activity != null) {
            // A new bookmark presenter is made for each popover, since it works on this popover's
            // views.
            bookmarkController = new BookmarkListPresenter(activity, popover, product,
                (footer, recycler) -> attachFooter(footer, recycler));
            bookmarkController.setCallbacks(this);
        }
        toolbar = (LinearLayout) popover.getContentView().findViewById(AudiobookViewIds.toolbar);
        tabLayoutContainer = popover.getContentView().findViewById(AudiobookViewIds.tab_layout_container);
        tabLayout = (TabLayout) popover.getContentView().findViewById(AudiobookViewIds.tab_layout);
        chevronButton = (ImageView) popover.getContentView().findViewById(AudiobookViewIds.btn_chevron);
        bookmarksEmptyState = (LinearLayout) popover.getContentView().findViewById(AudiobookViewIds.view_bookmarks_empty_state_container);
        bookmarksList = popover.getContentView().findViewById(AudiobookViewIds.view_bookmarks_list);
        chaptersListView = setupChaptersList(popover);
        bookmarksRecycler = bookmarkController.getBookmarkList();
        addNoteLayout = popover.getContentView().findViewById(AudiobookViewIds.layout_add_note);
        showViews(chaptersListView);
        hideViews(bookmarksList, addNoteLayout);
        // Tab 0 shows the chapter list and tab 1 the bookmark list, with an empty state when the
        // book has no bookmarks. Each switch rebinds page keys to the visible e-paper list and
        // records the selection in tabPosition.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    tabPosition = 0;
                    showViews(chaptersListView);
                    AudioBookUtils.broadcastTagScreen(activity, "audiobookContents");
                    hideViews(bookmarksList, addNoteLayout);
                    if (EpdUtils.isEnabled()) {
                        showLoading();
                    }
                    if (chaptersRecycler instanceof EpdRecyclerView) {
                        bindPageKeys(contentsPopup, (EpdRecyclerView) chaptersRecycler);
                    }
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    tabPosition = 1;
                    AudioBookUtils.broadcastTagScreen(activity, "audiobookBookmarks");
                    showViews(bookmarksList);
                    hideViews(chaptersListView, addNoteLayout);
                    if (product.getBookmarks() != null && !product.getBookmarks().isEmpty()) {
                        showViews(bookmarksRecycler);
                        hideViews(bookmarksEmptyState);
                    } else {
                        showViews(bookmarksEmptyState);
                        hideViews(bookmarksRecycler);
                    }
                    if (bookmarkController.getBookmarkList() instanceof EpdRecyclerView) {
                        bindPageKeys(contentsPopup, (EpdRecyclerView) bookmarkController.getBookmarkList());
                    }
                    if (EpdUtils.isEnabled()) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Reselects the tab used last time, which also runs the listener above to set visibility.
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        if (tab != null) {
            tab.select();
        }
        View contentLayout = popover.getContentView().findViewById(AudiobookViewIds.parent_container);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = activity.getResources().getDimensionPixelOffset(DimenResources.content_popover_width);
        params.height = activity.getResources().getDimensionPixelOffset(DimenResources.content_popover_height);
        contentLayout.setLayoutParams(params);
        popover.setPopupTouchModal(true);
        // Dismissal releases the chapter list and clears contentsPopup, so the next opening builds
        // everything again.
        popover.setOnDismissListener(() -> onContentsPopupDismissed());
        if (showFullScreen) {
            popover.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                ViewUtils.getStatusBarHeight(activity));
        } else {
            popover.setArrowSide(PopOver.ArrowSide.TOP);
            popover.setArrowFlipped(true);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Anchored to the bookmark button, the popover points at the button's center and is
            // raised by the maximum bookmark popover height.
            if (view.getId() == AudiobookViewIds.id_bookmark) {
                popover.showAtPoint(view, location[0] + view.getWidth() / 2,
                    (int) (location[1] - activity.getResources().getDimension(DimenResources.bookmark_pop_over_max_height)));
            } else {
                // For other anchors the content is measured first. x = left - width / 2 + 1.5 ×
                // anchor width; for example, a left of 100, a popover width of 600 and an anchor
                // width of 80 give -80. y = top - measured height.
                popover.getContentView().measure(0, 0);
                DeviceUtils.getWidth(getActivity());
                int popWidth = popover.getContentView().getMeasuredWidth();
                popover.showAtPoint(view,
                    location[0] - popWidth + popWidth / 2 + (view.getWidth() + view.getWidth() / 2),
                    location[1] - popover.getContentView().getMeasuredHeight());
            }
        }
        popover.applyDim();
        if (bookmark != null) {
            applyBookmarkAction(bookmark, BookmarkAdapter.BookmarkMode.EDIT_MODE, false);
        }
        popover.getContentView().findViewById(AudiobookViewIds.btn_back)
            .setOnClickListener(v -> onContentsBackClicked(popover, v));
        chevronButton.setOnClickListener(v -> popover.dismiss());
        // On e-paper, opening the chapter tab without a bookmark shows the loading bar after a
        // delay taken from DisplayDimens.getPageHeightMax(). hideLoading removes that pending
        // call.
        if (EpdUtils.isEnabled() && bookmark == null) {
            handler.postDelayed(showLoadingRunnable, DisplayDimens.getPageHeightMax());
        }
    }

    private void onReplayClicked(View view) {
        // The controller skips back from the last known position in the chapter.
        playbackController.replay(playbackPosition);
    }

    private void onPlayPauseClicked(View view) {
        playbackController.togglePlayPause();
    }

    private void onSkipClicked(View view) {
        playbackController.skip(playbackPosition);
    }

    private void showLoading() {
        if (loadingBar != null) {
            loadingBar.requestLayout();
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread through playerHandler. Each message number is sent by onNext for one
     * playback event kind; number 4 has no case here and is ignored.
     */
    private void handlePlayerMessage(Message message) {
        if (activity == null) {
            return;
        }
        switch (message.what) {
            case 1: { // playback started
                stopLoading();
                // The button shows pause unless the engine reports paused and not playing; a
                // second check below switches back to play while the engine is not yet playing.
                if (!playbackEngine.isPaused() || playbackEngine.isPlaying()) {
                    playPauseButton.setImageResource(DrawableResources.ic_pause);
                    playPauseButton.setContentDescription(activity.getString(ResourceIds.pause_button_content_dsc));
                }
                // The saved speed is applied again whenever playback starts, so a new chapter or
                // service start keeps it.
                playbackEngine.setSpeed(playbackSpeed);
                Chapter chapter = playbackEngine.getChapter();
                // An index past the chapter count falls back to 0. An index equal to the count is
                // kept, which fits lists whose first track count is 1.
                if ((currentChapterIndex = AudioBookUtils.getChapterAbsIndex(parts, chapter.getPart(), chapter.getChapter()))
                        > chapters.size()) {
                    currentChapterIndex = 0;
                }
                updateCurrentPosition();
                updateProgress((int) playbackEngine.getPosition(), (int) playbackEngine.getChapter().getDuration());
                if (!playbackEngine.isPlaying()) {
                    playPauseButton.setImageResource(DrawableResources.ic_play);
                    playPauseButton.setContentDescription(activity.getString(ResourceIds.play_button_content_dsc));
                }
                checkAutoPlay();
                break;
            }
            case 2: // playback paused
                updateCurrentPosition();
                playPauseButton.setImageResource(DrawableResources.ic_play);
                playPauseButton.setContentDescription(activity.getString(ResourceIds.play_button_content_dsc));
                break;
            case 3: // progress update
                // The controller decides when progress events may move the UI. The pending seek
                // flag and auto-play check run either way.
                if (playbackController.canUpdateProgress()) {
                    updateCurrentPosition();
                    updateProgress(message.arg1, message.arg2);
                }
                pendingSeek = false;
                checkAutoPlay();
                break;
            case 5: // playback stopped
                playPauseButton.setImageResource(DrawableResources.ic_play);
                playPauseButton.setContentDescription(activity.getString(ResourceIds.play_button_content_dsc));
                break;
            case 6: // chapter complete
                // Skipped in landscape and while the activity is finishing or changing
                // configuration. The chapter name is refreshed through a post, and the flat list's
                // playing marker is moved.
                if (!isLandscape && activity != null && !activity.isFinishing() && !activity.isChangingConfigurations()) {
                    try {
                        playerHandler.post(() -> refreshChapterName());
                    } catch (IllegalStateException e) {
                        Log.e("PlayerFragment", " IllegalStateException setting chapter name, Is activity finishing? " + e);
                        return;
                    }
                    if (playableChaptersAdapter != null) {
                        updatePlayingChapter();
                        playableChaptersAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 7: { // playback ended
                Log.d("PlayerFragment", currentChapterIndex + " - Current Chapter" + product.getDownloadItems().size());
                // Continues only at the real end of the book. Either currentChapterIndex + 1
                // equals the item count, or the first item has track count 1 and the index equals
                // the count. For 10 items, index 9 always ends, and index 10 ends only in the
                // second case.
                if (currentChapterIndex + 1 != product.getDownloadItems().size()
                        && (product.getDownloadItems().get(0).getTrackCount() != 1
                        || currentChapterIndex != product.getDownloadItems().size())) {
                    break;
                }
                updatePercentComplete();
                // percentComplete is forced to 100 after updatePercentComplete, so the consumption
                // bundle reports 100%.
                percentComplete = 100;
                playbackEnded = true;
                // The engine is released and the activity finished before the consumed broadcast.
                // The broadcast is sent only if activity is still set after finish().
                AudioEngineManager.getInstance().release();
                activity.finish();
                if (activity != null) {
                    AudioBookUtils.broadcastAudiobookConsumed(activity, buildConsumptionBundle());
                }
                break;
            }
            case 8: { // speed changed
                // The speed is read back from the engine. An open speed popover is rebuilt only
                // when the listening device is reported as "ANDROID_AUTO".
                playbackSpeed = playbackEngine.getSpeed();
                updateSpeedButtonText();
                String listeningDevice = DeviceUtils.checkListeningDevice(activity);
                if (speedPopup != null && speedPopup.isShowing() && "ANDROID_AUTO".equals(listeningDevice)) {
                    showSpeedPopup(speedText);
                }
                break;
            }
            default:
                break;
        }
    }

    private void onPrevChapterClicked(View view) {
        playbackController.previousChapter();
    }

    private void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void onNextChapterClicked(View view) {
        playbackController.nextChapter();
    }

    /**
     * Edit mode shows done and cancel and hides the play and edit buttons; showNoteViewControls
     * does the reverse.
     */
    private void showNoteEditControls() {
        playFromBookmarkButton.setVisibility(View.GONE);
        editNoteButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        editNoteCancelButton.setVisibility(View.VISIBLE);
    }

    private void showMoreMenu(View anchor) {
        if (activity == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(activity, anchor);
        // Share is added by title only outside e-paper, on tablets and when sharing is allowed.
        // onMoreMenuItemClicked matches it by that title.
        if (!EpdUtils.isEnabled() && DeviceUtils.isTablet() && !shareDisabled) {
            popup.getMenu().add(activity.getString(ResourceIds.share));
        }
        popup.setOnMenuItemClickListener(item -> onMoreMenuItemClicked(popup, item));
        popup.inflate(MenuResources.more_menu);
        popup.show();
    }

    private void onShareClicked(View view) {
        shareBook();
    }

    private void showNoteViewControls() {
        playFromBookmarkButton.setVisibility(View.VISIBLE);
        editNoteButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        editNoteCancelButton.setVisibility(View.GONE);
    }

    /**
     * progress is a millisecond position, because updateProgress sets the seek bar maximum to the
     * chapter duration in milliseconds. A paused engine sends no progress events, so the UI and
     * the end of chapter countdown are updated here directly.
     */
    private void handleSeekTo(int progress) {
        if (!playbackController.canSeek()) {
            return;
        }
        if (playbackEngine != null) {
            long position = progress;
            playbackEngine.seekTo(position);
            playbackPosition = position;
            if (playbackEngine.isPaused()) {
                updateProgress(progress, (int) playbackEngine.getChapter().getDuration());
                updateCurrentPosition();
                Log.e("PlayerFragment", "handleSeekTo - updateSleepTimer ");
                updateSleepTimer();
            }
        }
    }

    private void onContentsClicked(View view) {
        showContentsPopup(view, null);
    }

    /**
     * Warns before a download on a device that has cellular but no Wi-Fi connection. Confirming
     * leads to the normal part or chapter download dialog, not straight to the download.
     */
    private void showCellularOnlyDialog(BookmarkSection part, int chapterIndex, long size) {
        if (activity == null) {
            return;
        }
        String message = activity.getString(StringResources.cellular_only_dialog_message,
            Formatter.formatFileSize(activity, size));
        new NookAlertDialog.Builder(activity)
            .setTitle5(StringResources.cellular_only_dialog_title)
            .setMessage2(message)
            .setPositiveButton(ResourceIds.btn_download,
                (dialog, which) -> onCellularDownloadConfirmed(part, chapterIndex, size, dialog, which))
            .setNegativeButton(ResourceIds.dismiss_button, (dialog, which) -> dialog.dismiss())
            .create()
            .show();
    }

    private void shareBook() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, AudioBookUtils.buildProductUrl(product));
        // The share button stays disabled until onActivityResult returns from the chooser, which
        // blocks double launches.
        startActivityForResult(Intent.createChooser(sharingIntent, "Share URL"), 0);
        if (shareButton != null) {
            shareButton.setEnabled(false);
        }
    }

    private void reopenContentsPopup() {
        showContentsPopup(contentsButton, null);
    }

    /**
     * Coordinates are relative to the activity content view. Nothing is shown once the fragment
     * has detached.
     */
    private void showPopupAtLocation(PopOver popover, int gravity, int x, int y) {
        if (activity != null) {
            View appView = activity.findViewById(android.R.id.content);
            if (appView != null) {
                popover.showAtLocation(appView, gravity, x, y);
            }
        }
    }

    private void onSleepClicked(View view) {
        sleepPopup = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
        if (EpdUtils.isEnabled()) {
            showEpdSleepTimerPopup(sleepPopup, view);
        } else {
            showSleepTimerPopup(sleepPopup, view);
        }
    }

    private void updateSleepTimeText() {
        // Shows the time left in the chapter, for example 600000 - 150000 ms shows as minus 7:30
        // if formatDuration renders minutes and seconds.
        sleepTimeText.setText(String.format("-%s", AudioBookUtils.formatDuration(chapterDuration - playbackPosition)));
    }

    /**
     * The active state shows the filled icon and the countdown text. On e-paper the label is
     * hidden; on other devices it is greyed.
     */
    private void setSleepTimerActive(boolean active) {
        if (active) {
            hideViews(sleepInactiveIcon);
            showViews(sleepActiveIcon, sleepTimeText);
            if (sleepLabelText != null) {
                if (EpdUtils.isEnabled()) {
                    sleepLabelText.setVisibility(View.GONE);
                } else {
                    sleepLabelText.setTextColor(greyColor);
                }
            }
        } else {
            hideViews(sleepActiveIcon, sleepTimeText);
            showViews(sleepInactiveIcon);
            if (sleepLabelText != null) {
                if (EpdUtils.isEnabled()) {
                    sleepLabelText.setVisibility(View.VISIBLE);
                } else {
                    sleepLabelText.setTextColor(blackColor);
                }
            }
        }
    }

    private void onSpeedClicked(View view) {
        if (EpdUtils.isEnabled()) {
            showEpdSpeedPopup(view);
        } else {
            showSpeedPopup(view);
        }
    }

    private void resetSleepTimerUi() {
        setSleepTimerActive(false);
        if (sleepPopup != null && sleepPopup.isShowing()) {
            sleepPopup.dismiss();
        }
    }

    // Index 0 is off, 1 to 4 are 15 minute steps, anything above means end of chapter
    private void applySleepTimer() {
        // Acts only when the index differs from the last applied one. Any running countdown is
        // cancelled before the new state is set up.
        if (sleepTimerIndex != lastSleepTimerIndex) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            if (sleepTimerIndex == 0) {
                sleepAtChapterEnd = false;
                lastSleepTimerIndex = 0;
                setSleepTimerActive(false);
            } else if (sleepTimerIndex <= 4) {
                sleepAtChapterEnd = false;
                setSleepTimerActive(true);
                sleepTimeText.setText(String.format("-%s", AudioBookUtils.formatDuration(sleepTimeRemaining)));
                sleepTimer = new CountDownTimer(sleepTimeRemaining, 1000L) {
                    @Override
                    public void onFinish() {
                        sleepTimer.cancel();
                        lastSleepTimerIndex = 0;
                        sleepTimerIndex = 0;
                        setSleepTimerActive(false);
                        if (playbackEngine.isPlaying()) {
                            playbackEngine.pause();
                            UsageStatisticsUtil.calculateTimeInfo(getActivity2(), false);
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        sleepTimeRemaining = millisUntilFinished;
                        // Remaining time is tracked on every tick even while the controller hides
                        // the sleep text.
                        if (playbackController.isSleepTimerVisible()) {
                            sleepTimeText.setText(String.format("-%s", AudioBookUtils.formatDuration(millisUntilFinished)));
                        }
                    }
                }.start();
            } else {
                sleepAtChapterEnd = true;
                sleepTimeText.setText(String.format("-%s", AudioBookUtils.formatDuration(chapterDuration - playbackPosition)));
                updateCurrentPosition();
                setSleepTimerActive(true);
            }
        }
        lastSleepTimerIndex = sleepTimerIndex;
    }

    /**
     * E-paper speed popover: a horizontal preset list plus plus and minus buttons that step by
     * 0.1, each going through applyPlaybackSpeed.
     */
    private void showEpdSpeedPopup(View view) {
        if (activity == null) {
            return;
        }
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
        int width = activity.getResources().getDimensionPixelSize(DimenResources.player_speed_popover_width);
        int height = activity.getResources().getDimensionPixelSize(DimenResources.player_speed_popover_height);
        speedPopup = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
        speedPopup.setContentLayoutWithSize(LayoutRes2.player_speed_layout, width, height);
        speedPopup.setPopupTouchModal(true);
        currentSpeedText = (TextView) speedPopup.getContentView().findViewById(AudiobookViewIds.currentSpeedView);
        updateSpeedText();
        RecyclerView recycler = (RecyclerView) speedPopup.getContentView().findViewById(AudiobookViewIds.preset_option);
        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        SpeedAdapter adapter = new SpeedAdapter(activity, playbackSpeed, v -> onPresetSpeedClicked(recycler, v));
        adapter.setSpeed(playbackSpeed);
        recycler.setAdapter(adapter);
        ((ImageView) speedPopup.getContentView().findViewById(AudiobookViewIds.increaseSpeed))
            .setOnClickListener(v -> increaseSpeed(adapter, v));
        ((ImageView) speedPopup.getContentView().findViewById(AudiobookViewIds.decreaseSpeed))
            .setOnClickListener(v -> decreaseSpeed(adapter, v));
        speedPopup.showAtViewAnimated(speedButton, true);
        speedPopup.applyDim();
    }

    /**
     * editMode receives the isOrientationChange flag from applyBookmarkAction. When it is false,
     * the whole contents popover is dismissed after the note is abandoned.
     */
    private void onNoteCancelClicked(Bookmark bookmark, boolean editMode, View view) {
        AudioBookUtils.sendRemovePendingAnnotation(activity, product, bookmark);
        closeNoteEditor(bookmark);
        bookmarkController.refresh();
        hideViews(addNoteLayout);
        showViews(tabLayoutContainer, chevronButton, bookmarksList);
        if (!editMode) {
            dismissContentsPopup();
        }
    }

    /**
     * Touch-screen speed popover. A seek bar value p maps to 0.5 + 0.1 × p, so p = 5 gives 1.0 and
     * p = 15 gives 2.0. The preset row scrolls to the same position.
     */
    private void showSpeedPopup(View view) {
        if (activity == null) {
            return;
        }
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
        speedPopup = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
        if (DeviceUtils.isTablet() && !DeviceUtils.isInAndroidMultiWindow(activity)) {
            int width = activity.getResources().getDimensionPixelSize(DimenResources.size_400dp);
            speedPopup.setContentLayoutWithSize(LayoutRes2.player_speed_layout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            speedPopup.setContentLayoutWithWidth(LayoutRes2.player_speed_layout, false);
        }
        SeekBar speedSeekbar = (SeekBar) speedPopup.getContentView().findViewById(AudiobookViewIds.id_speed_seekbar);
        RecyclerView recycler = (RecyclerView) speedPopup.getContentView().findViewById(AudiobookViewIds.preset_option);
        setupSpeedPresets(speedPopup.getContentView());
        tintSeekBar(speedSeekbar);
        speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("PlayerSpeed", "getProcess----" + seekBar.getProgress());
                // Speed changes take effect while dragging, not only on release; release applies
                // the same value again.
                playbackSpeed = seekBar.getProgress() * 0.1F + 0.5F;
                applyPlaybackSpeed(playbackSpeed);
                String speedString = activity.getString(ResourceIds.speed_setting, speedFormat.format(playbackSpeed));
                ((TextView) speedPopup.getContentView().findViewById(AudiobookViewIds.play_back_speed_text))
                    .setText(speedString);
                recycler.getAdapter().notifyDataSetChanged();
                recycler.getLayoutManager().scrollToPosition(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyPlaybackSpeed(seekBar.getProgress() * 0.1F + 0.5F);
                recycler.getAdapter().notifyDataSetChanged();
                recycler.getLayoutManager().scrollToPosition(seekBar.getProgress());
            }
        });
        // Reverse mapping with truncation: a speed of 1.25 gives round(0.75) × 10 = 7.5, which
        // becomes 7, so the thumb shows 1.2.
        speedSeekbar.setProgress((int) (roundSpeed(playbackSpeed - 0.5F) * 10.0));
        speedSeekbar.setThumb(activity.getResources().getDrawable(DrawableResources.ic_thumb_seekbar));
        speedPopup.setPopupTouchModal(true);
        recycler.getAdapter().notifyDataSetChanged();
        recycler.getLayoutManager().scrollToPosition(speedSeekbar.getProgress());
        String speedString = activity.getString(ResourceIds.speed_setting, speedFormat.format(playbackSpeed));
        ((TextView) speedPopup.getContentView().findViewById(AudiobookViewIds.play_back_speed_text)).setText(speedString);
        // Placement follows the same rule as the sleep popover: point at the tapped view when the
        // docked volume bar is showing, otherwise animate from the speed button.
        if (DeviceUtils.isTablet()) {
            if (volumeSeekBar != null && volumeSeekBar.getVisibility() == View.VISIBLE) {
                speedPopup.setArrowFlipped(true);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                speedPopup.showAtPoint(view, location[0] + view.getWidth() / 2, location[1]);
            } else {
                speedPopup.showAtViewAnimated(speedButton, true);
            }
        } else {
            speedPopup.showAtViewAnimated(speedButton, true);
        }
        speedPopup.applyDim();
    }

    private void onNoteDoneClicked(Bookmark bookmark, boolean editMode, View view) {
        // A bookmark without an end time gets the current time before it is saved.
        if (bookmark.getEndPosition() == 0L) {
            bookmark.setEndPosition(System.currentTimeMillis());
        }
        saveBookmarkNote(bookmark);
        closeNoteEditor(bookmark);
        bookmarkController.refresh();
        hideViews(addNoteLayout);
        showViews(tabLayoutContainer, chevronButton, bookmarksList);
        if (!editMode) {
            dismissContentsPopup();
        }
        if (EpdUtils.isEnabled()) {
            stopLoading();
        }
    }

    /**
     * Shows a volume popover only when no docked volume seek bar is visible. Touch-screen tablets
     * outside multi-window get none, since they show the volume control inline.
     */
    private void showVolumePopup(View view) {
        if (activity == null) {
            return;
        }
        if (volumePopup != null) {
            volumePopup.dismiss();
        }
        if (volumeSeekBar != null && volumeSeekBar.getVisibility() == View.VISIBLE) {
            return;
        }
        boolean isMultiWindow = activity.isInMultiWindowMode();
        if (!EpdUtils.isEnabled() && isTablet && !isMultiWindow) {
            return;
        }
        PopOver popover = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
        volumePopup = popover;
        if (EpdUtils.isEnabled()) {
            popover.setContentFromLayout(LayoutRes2.player_volume_layout);
        } else {
            popover.setContentLayoutWithWidth(LayoutRes2.player_volume_layout, false);
        }
        setupVolumeSeekBar((SeekBar) popover.getContentView().findViewById(AudiobookViewIds.id_volume_seekbar));
        refreshVolumeSeekBar();
        popover.setPopupTouchModal(true);
        popover.showAtViewAnimated(volumeIcon, true);
        popover.setOnDismissListener(() -> onVolumePopupDismissed());
        popover.getContentView().setFocusableInTouchMode(true);
        // Hardware volume keys refresh the seek bar and icon. The listener returns false so the
        // keys still change the volume.
        popover.getContentView().setOnKeyListener((v, keyCode, event) -> onVolumePopupKey(v, keyCode, event));
        popover.applyDim();
        updateVolumeIcon();
    }

    private void refreshVolume() {
        refreshVolumeSeekBar();
        updateVolumeIcon();
    }

    private void hideViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void clearSleepTimerUi() {
        setSleepTimerActive(false);
    }

    /**
     * The radio's position in the option list becomes the index. For example, the third option
     * gives index 2 and 1800000 ms. The end of chapter option also gets a time, but
     * applySleepTimer ignores it for indexes above 4.
     */
    private void onSleepOptionChecked(ArrayList<Integer> sleepTimerList, RadioGroup group, int checkedId) {
        sleepTimerIndex = sleepTimerList.indexOf(checkedId);
        if (playerService != null) {
            playerService.setSleepTimer(sleepTimerIndex);
        }
        sleepTimeRemaining = sleepTimerIndex * 900000;
        applySleepTimer();
    }

    private void hideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (EpdUtils.isEnabled()) {
            handler.removeCallbacks(showLoadingRunnable);
        }
    }

    private void onTakeMeThere(ChapterPosition target, DialogInterface dialog, int which) {
        playChapter(target);
        dialog.dismiss();
    }

    /**
     * The order defines the index meaning used everywhere: off, 15, 30, 45 and 60 minutes, then
     * end of chapter.
     */
    private ArrayList<Integer> getSleepTimerOptionIds() {
        ArrayList<Integer> sleepTimerList = new ArrayList<>();
        sleepTimerList.add(AudiobookViewIds.id_off);
        sleepTimerList.add(AudiobookViewIds.id_15_minutes);
        sleepTimerList.add(AudiobookViewIds.id_30_minutes);
        sleepTimerList.add(AudiobookViewIds.id_45_minutes);
        sleepTimerList.add(AudiobookViewIds.id_60_minutes);
        sleepTimerList.add(AudiobookViewIds.id_end_of_chapter);
        return sleepTimerList;
    }

    /**
     * E-paper only: fills the bookmark detail panel and wires its buttons. VIEW_MODE starts
     * read-only; any other mode starts editable.
     */
    private void setupBookmarkDetails(Bookmark bookmark, BookmarkAdapter.BookmarkMode mode, boolean isOrientationChange) {
        if (activity == null) {
            return;
        }
        hideViews(tabLayoutContainer, toolbar);
        playFromBookmarkButton = (TextView) addNoteLayout.findViewById(AudiobookViewIds.play_from_bookmark_button);
        editNoteButton = (TextView) addNoteLayout.findViewById(AudiobookViewIds.edit_note_button);
        editNoteCancelButton = (TextView) addNoteLayout.findViewById(AudiobookViewIds.edit_note_cancel);
        ImageView closeButton = (ImageView) addNoteLayout.findViewById(AudiobookViewIds.close_button);
        TextView bookTitle = (TextView) addNoteLayout.findViewById(AudiobookViewIds.book_title);
        TextView currentChapter = (TextView) addNoteLayout.findViewById(AudiobookViewIds.book_chapter);
        TextView bookPlayTime = (TextView) addNoteLayout.findViewById(AudiobookViewIds.book_play_time);
        TextView bookmarkedTime = (TextView) addNoteLayout.findViewById(AudiobookViewIds.bookmarked_time);
        bookTitle.setText(product.getProductCode());
        currentChapter.setText(activity.getString(ResourceIds.current_chapter, bookmark.getTrack().getChapter()));
        // The stored track position is in seconds and is multiplied by 1000 for formatting.
        bookPlayTime.setText(AudioBookUtils.formatDuration(bookmark.getTrack().getPosition() * 1000));
        bookmarkedTime.setText(AudioBookUtils.formatDateShort(bookmark.getStartPosition()));
        if (closeButton != null) {
            closeButton.setOnClickListener(view -> onNoteCloseClicked(bookmark, view));
        }
        if (editNoteCancelButton != null) {
            editNoteCancelButton.setOnClickListener(view -> onEditNoteCancelClicked(bookmark, view));
        }
        if (playFromBookmarkButton != null) {
            playFromBookmarkButton.setOnClickListener(view -> onPlayFromBookmarkClicked(bookmark, view));
        }
        if (editNoteButton != null) {
            editNoteButton.setOnClickListener(view -> onEditNoteClicked(view));
        }
        if (mode == BookmarkAdapter.BookmarkMode.VIEW_MODE) {
            disableNoteEditing();
            showNoteViewControls();
        } else {
            showNoteEditControls();
        }
        // A fresh edit, not an orientation change, pads the top by the status bar height.
        if (mode == BookmarkAdapter.BookmarkMode.EDIT_MODE && !isOrientationChange) {
            addNoteLayout.findViewById(AudiobookViewIds.top_space).getLayoutParams().height =
                ViewUtils.getStatusBarHeight(activity);
        }
    }

    private void onDownloadPartConfirmed(BookmarkSection part, DialogInterface dialog, int which) {
        downloadPart(part);
        dialog.dismiss();
    }

    /**
     * Marks every chapter of the part at that list index, and the part itself, as not downloaded.
     * The parts list is then redrawn.
     */
    private void markPartNotDownloaded(int partIndex) {
        if (parts != null && parts.size() > 0) {
            BookmarkSection partToDelete = parts.get(partIndex);
            for (DownloadItem chapter : partToDelete.getItemList()) {
                chapter.setState(DownloadState.NOT_DOWNLOADED);
            }
            partToDelete.setStatus(DownloadState.NOT_DOWNLOADED);
            if (partsAdapter != null) {
                partsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void attachFooter(EpdListFooterView footer, EpdRecyclerView recycler) {
        recycler.setFooterView(footer);
        footer.setPageInterface(recycler);
    }

    /**
     * The downloaded flag doubles as the playing marker in the flat list. The previous playing
     * chapter is cleared first and the current one set second, so the mark stays when both are the
     * same chapter.
     */
    private void updatePlayingChapter() {
        for (DownloadItem chapter : chapters) {
            if (chapter.getTrackIndex() == lastPart && chapter.getTrackCount() == lastChapter) {
                chapter.setDownloaded(false);
            }
            if (chapter.getTrackIndex() == playingPart && chapter.getTrackCount() == playingChapter) {
                chapter.setDownloaded(true);
            }
        }
    }

    /**
     * Page keys are routed to whichever e-paper list was bound last.
     */
    private void bindPageKeys(PopOver popover, EpdRecyclerView recycler) {
        if (popover == null) {
            return;
        }
        popover.getContentView().setFocusableInTouchMode(true);
        popover.getContentView().setOnKeyListener((v, keyCode, event) -> onPageKey(recycler, v, keyCode, event));
    }

    private void onLrpDownloadConfirmed(DialogInterface dialog, int which) {
        // Downloads the part that holds the chapter now loaded in the engine.
        launchDownloadPart();
        dialog.dismiss();
    }

    /**
     * Same playing-marker update as updatePlayingChapter, applied to the chapters inside every
     * part.
     */
    private void updatePlayingChapterInParts() {
        if (parts != null && parts.size() > 0) {
            Iterator<BookmarkSection> iterator = parts.iterator();
            while (iterator.hasNext()) {
                for (DownloadItem chapter : iterator.next().getItemList()) {
                    if (chapter.getTrackIndex() == lastPart && chapter.getTrackCount() == lastChapter) {
                        chapter.setDownloaded(false);
                    }
                    if (chapter.getTrackIndex() == playingPart && chapter.getTrackCount() == playingChapter) {
                        chapter.setDownloaded(true);
                    }
                }
            }
        }
    }

    private void setupSpeedPresets(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AudiobookViewIds.preset_option);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        SeekBar speedSeekbar = (SeekBar) view.findViewById(AudiobookViewIds.id_speed_seekbar);
        // The preset adapter receives the seek bar so a preset tap can move it.
        recyclerView.setAdapter(new PlaybackSpeedPresetAdapter(this, recyclerView, speedSeekbar));
    }

    private void tintProgress(ProgressBar progressBar) {
        if (activity == null) {
            return;
        }
        DrawableCompat.setTint(progressBar.getProgressDrawable(), ContextCompat.getColor(activity, ColorRes.waikawa_grey));
    }

    private void onDownloadNextPartConfirmed(int part, DialogInterface dialog, int which) {
        downloadNextPart(part);
        dialog.dismiss();
    }

    private void tintSeekBar(SeekBar seekBar) {
        tintProgress(seekBar);
        // Both the progress drawable and a wrapped copy of the thumb are tinted the same grey.
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity, DrawableResources.seekbar_thumb_drawable));
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(activity, ColorRes.waikawa_grey));
        seekBar.setThumb(wrappedDrawable);
    }

    private void updateSpeedButtonText() {
        if (activity == null) {
            return;
        }
        String playbackSpeedString = activity.getString(ResourceIds.speed_setting, speedFormat.format(playbackSpeed));
        speedText.setText(playbackSpeedString);
    }

    /**
     * The new volume is applied only when the drag ends. The bar's maximum equals the music
     * stream's maximum index, so progress values are stream volume steps.
     */
    private void setupVolumeSeekBar(SeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        if (!EpdUtils.isEnabled()) {
            tintProgress(seekBar);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (!EpdUtils.isEnabled()) {
                    setVolumeIcon(DrawableResources.ic_volume_active);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, bar.getProgress(), 0);
                updateVolumeIcon();
            }
        });
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    private void onDownloadChapterConfirmed(DialogInterface dialog, int which) {
        downloadCurrentChapter();
        dialog.dismiss();
    }

    private void updateBookTitle() {
        if (bookTitleText != null && product != null) {
            bookTitleText.setText(product.getProductCode());
        }
    }

    private void setupPlaybackController() {
        (playbackController = new PlaybackController()).attach(this);
        playbackController.setBook(product);
    }

    private void updateVolumeIcon() {
        setVolumeIcon(getVolumeIconRes());
    }

    private void setupWindowButtons(View view) {
        View minimizeButton = view.findViewById(AudiobookViewIds.id_minimize);
        if (minimizeButton != null) {
            minimizeButton.setOnClickListener(this::onMinimizeClicked);
        }
        View closeButton = view.findViewById(AudiobookViewIds.id_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClicked);
        }
    }

    /**
     * A dialog whose window is already gone throws IllegalArgumentException on dismiss; it is
     * logged and ignored here.
     */
    private static void dismissLrpDialog(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Log.e("PlayerFragment", " Caught exception when dismissing lrp dialog " + e);
        }
    }

    private void setVolumeIcon(@DrawableRes int resId) {
        // While a volume popover exists, its icon is updated too; on e-paper that lookup targets
        // the main view's volume icon again.
        if (volumePopup != null) {
            (EpdUtils.isEnabled()
                ? (ImageView) getView().findViewById(AudiobookViewIds.id_volume)
                : (ImageView) volumePopup.getContentView().findViewById(AudiobookViewIds.id_popover_volume))
                .setImageResource(resId);
        }
        volumeIcon.setImageResource(resId);
    }

    private void saveBookmarkNote(Bookmark bookmark) {
        if (activity == null) {
            return;
        }
        // Rebuilt with the typed note and a new start time, then stored through the same call used
        // for new bookmarks. The final argument differs: false here, true in handleBookmarkClick.
        AudioBookUtils.addBookmarkIfAbsent(activity, product, buildUpdatedBookmark(bookmark), false);
    }

    private void setupVolumeControls(View view) {
        volumeIcon = (ImageView) view.findViewById(AudiobookViewIds.id_volume);
        updateVolumeIcon();
        View volumeButton = view.findViewById(AudiobookViewIds.id_bottom_volume_item);
        if (volumeButton != null) {
            // Layouts with a bottom volume item open the popover from it; otherwise the icon
            // itself is the trigger. The docked seek bar may be absent, which setupVolumeSeekBar
            // accepts.
            volumeButton.setOnClickListener(this::showVolumePopup);
        } else {
            volumeIcon.setOnClickListener(this::showVolumePopup);
        }
        setupVolumeSeekBar(volumeSeekBar = (SeekBar) view.findViewById(AudiobookViewIds.id_volume_seekbar));
        refreshVolumeSeekBar();
    }

    private void onLrpConflictAccepted(ChapterPosition cloudPosition, DialogInterface dialog, int which) {
        try {
            playChapter(cloudPosition);
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Log.e("PlayerFragment", " Caught exception when dismissing lrp dialog " + e);
        }
    }

    private void refreshVolumeSeekBar() {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        if (volumePopup != null) {
            ((SeekBar) volumePopup.getContentView().findViewById(AudiobookViewIds.id_volume_seekbar))
                .setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    private void onCloseDialogConfirmed(CheckBox showTipAgainCheckBox, NookAlertDialog dialog, View view) {
        // A checked "show tip again" box stores false, so later closes skip the dialog.
        boolean showDialog = !showTipAgainCheckBox.isChecked();
        AudioBookUtils.setAudiobookBooleanSetting(activity, "audiobook_show_player_close_dialog_pref", showDialog);
        dialog.dismiss();
        closeAudiobook();
    }

    private boolean hasAudioOutput() {
        // Any device name other than "None" counts as an audio output.
        return !DeviceUtils.checkListeningDevice(activity).equals("None");
    }

    /**
     * Equal only when part, chapter and position in seconds all match; a one-second difference is
     * a conflict.
     */
    private boolean isSamePosition(ChapterPosition first, ChapterPosition second) {
        return first.getPart() == second.getPart() && first.getChapter() == second.getChapter()
            && first.getPosition() == second.getPosition();
    }

    private void onBookmarkPopupTimeout(Bookmark bookmark) {
        if (bookmarkPopup != null) {
            bookmarkPopup.dismiss();
        }
        AudioBookUtils.sendRemovePendingAnnotation(NookApplication.getContext(), product, bookmark);
    }

    private void onCellularDownloadConfirmed(BookmarkSection part, int chapterIndex, long size,
                                             DialogInterface dialog, int which) {
        if (part != null) {
            showPartNotDownloadedDialog(part);
        } else {
            showLrpNotDownloadedDialog(chapterIndex, size);
        }
        dialog.dismiss();
    }

    /**
     * True when no part has DOWNLOADED status, including an empty parts list. Parts that are only
     * partly downloaded do not count.
     */
    private boolean isNothingDownloaded() {
        boolean nothingDownloaded = true;
        for (BookmarkSection part : parts) {
            if (part.getStatus().equals(DownloadState.DOWNLOADED)) {
                nothingDownloaded = false;
            }
        }
        return nothingDownloaded;
    }

    private void onAddNoteClicked(PopOver popover, Handler delayHandler, Runnable delayRunnable, Bookmark bookmark,
                                  View view) {
        // Cancelling the timeout keeps the pending annotation alive for the note. Portrait opens
        // the contents popover in note mode; landscape hands the bookmark to the activity.
        popover.dismiss();
        delayHandler.removeCallbacks(delayRunnable);
        if (!isLandscape) {
            showContentsPopup(bookmarkButton, bookmark);
        } else {
            bookmarkListener.onBookmarkPassed(bookmark);
        }
    }

    private void closeAudiobook() {
        // The engine's state for this book is reset before leaving the screen.
        AudioEngineManager.getInstance().resetBook(product.getFilePath());
        goBack();
        if (launchedFromWidget) {
            ReaderUtils.closeActivity(activity);
        }
    }

    // Releases the chapter list so it is rebuilt the next time the popup opens
    private void onContentsPopupDismissed() {
        // Clears the recycler's adapter and the cached views, so the next popover looks up its own
        // list.
        if (chaptersListView != null) {
            chaptersRecycler.setAdapter(null);
            chaptersRecycler = null;
            chaptersListView = null;
        }
        contentsPopup = null;
    }

    /**
     * Flips the combined label between the percent and time messages built in
     * updateCurrentPosition.
     */
    private void toggleProgressText() {
        if (showRemainingTime) {
            percentRemainingText.setText(percentCompleteMessage);
            showRemainingTime = false;
        } else {
            percentRemainingText.setText(timeRemainingMessage);
            showRemainingTime = true;
        }
    }

    private String buildLrpConflictMessage(ChapterPosition currentPosition, ChapterPosition cloudPosition) {
        // Both positions are stored in seconds and converted to milliseconds for formatting.
        return activity.getString(ResourceIds.lrp_conflict_message, currentPosition.getChapter(),
            AudioBookUtils.formatDuration(currentPosition.getPosition() * 1000), cloudPosition.getChapter(),
            AudioBookUtils.formatDuration(cloudPosition.getPosition() * 1000));
    }

    private void onContentsBackClicked(PopOver popover, View view) {
        if (EpdUtils.isEnabled()) {
            hideLoading();
        }
        popover.dismiss();
    }

    private Bookmark buildUpdatedBookmark(Bookmark existing) {
        // Keeps the local id, track, end time and sequence. The start time becomes now and the
        // note comes from the editor.
        return new Bookmark(existing.getLocalId(), existing.getTrack(), System.currentTimeMillis(), existing.getEndPosition(),
            noteEditText.getText().toString(), existing.getSequence());
    }

    private void disableNoteEditing() {
        noteEditText.setEnabled(false);
        noteEditText.setClickable(false);
    }

    private void openContentsPopup() {
        showContentsPopup(contentsButton, null);
    }

    /**
     * Sends part.getPosition() - 1 as the part number, so the part at position 3 goes out as 2.
     */
    private void downloadPart(BookmarkSection part) {
        if (activity == null) {
            return;
        }
        int partNumber = part.getPosition();
        Log.d("PlayerFragment", "downloadChapter: Launch download for content id " + product.getFilePath()
            + " part " + partNumber);
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", product);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", partNumber - 1);
        activity.sendBroadcast(intent);
    }

    private void refreshChapterName() {
        updateChapterName(currentChapterIndex);
    }

    private void launchDownloadPart() {
        if (activity == null) {
            return;
        }
        // Only one part download at a time: a running one blocks this request with a toast.
        if (AudioBookUtils.isPartDownloadInProgress(activity, product.getFilePath())) {
            Toast.makeText(activity, activity.getString(ResourceIds.part_download_in_progress), Toast.LENGTH_SHORT).show();
            return;
        }
        Chapter chapter = playbackEngine.getChapter();
        // The item id found for the engine's current part and chapter is sent minus one, the same
        // as downloadPart.
        int part = AudioBookUtils.findItemIdForChapter(parts, chapter.getPart(), chapter.getChapter());
        Log.d("PlayerFragment", "launchDownloadPartIntent: Launch download for content id " + product.getFilePath()
            + " part " + part);
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", product);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", part - 1);
        activity.sendBroadcast(intent);
    }

    /**
     * Share is matched by title because it was added without an id. After one use the first menu
     * item is disabled; errors there are only printed.
     */
    private boolean onMoreMenuItemClicked(PopupMenu popup, MenuItem item) {
        int id = item.getItemId();
        if (activity.getString(ResourceIds.share).equals(item.getTitle()) && !shareDisabled) {
            shareBook();
            try {
                popup.getMenu().getItem(0).setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (id == AudiobookViewIds.action_view_details) {
            openingDetails = true;
            AudiobooksBridge.viewBookDetails(activity, product.getPublisher());
            return true;
        }
        if (id == AudiobookViewIds.action_close_audiobook) {
            // The position is saved without syncing. The service is unbound only if playback is
            // paused, so active playback keeps its binding.
            savePosition(false);
            closeAudiobook();
            if (playbackEngine.isPaused()) {
                unbindPlayService();
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike downloadPart, the value from findItemIndex is sent as it is, without subtracting one.
     */
    private void downloadNextPart(int chapterIndex) {
        if (activity == null) {
            return;
        }
        int part = AudioBookUtils.findItemIndex(parts, chapterIndex + 1);
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", product);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", part);
        activity.sendBroadcast(intent);
    }

    private void onPresetSpeedClicked(RecyclerView recycler, View view) {
        // Preset p maps to 0.5 + 0.5 × p: 0 gives 0.5, 1 gives 1.0, and 6 gives 3.5.
        applyPlaybackSpeed(recycler.getChildLayoutPosition(view) * 0.5F + 0.5F);
        updateSpeedText();
    }

    private double roundSpeed(double speed) {
        // Rounds to two decimals, for example 0.7500001 becomes 0.75, so float noise does not skew
        // the seek bar mapping.
        return Math.round(speed * 100.0) / 100.0;
    }

    /**
     * Requests one chapter by its part and chapter numbers instead of a whole part.
     */
    private void downloadCurrentChapter() {
        if (activity == null) {
            return;
        }
        Chapter chapter = playbackEngine.getChapter();
        Log.d("PlayerFragment", "downloadChapter: Launch download for content id " + product.getFilePath());
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", product);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part", chapter.getPart());
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter", chapter.getChapter());
        activity.sendBroadcast(intent);
    }

    private void increaseSpeed(SpeedAdapter adapter, View view) {
        // Steps by 0.1 below the cap; applyPlaybackSpeed clamps the result, so 3.45 becomes 3.5.
        if (playbackSpeed < 3.5F) {
            Log.e("PlayerFragment", "incSpeedView mCurrentSpeed  " + playbackSpeed);
            applyPlaybackSpeed(playbackSpeed + 0.1F);
            updateSpeedText();
            adapter.setSpeed(playbackSpeed);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * allDownloaded marks every chapter DOWNLOADED. Otherwise parts mode asks the engine for each
     * chapter, blocking per chapter, and flat mode marks every chapter NOT_DOWNLOADED.
     */
    private void updateChapterStates(boolean allDownloaded) {
        for (DownloadItem chapter : chapters) {
            if (allDownloaded) {
                chapter.setState(DownloadState.DOWNLOADED);
                continue;
            }
            if (downloadInParts) {
                DownloadStatus status = downloadEngine.getStatus(product.getFilePath(), chapter.getTrackIndex(),
                    chapter.getTrackCount()).toBlocking().first();
                if (status == DownloadStatus.DOWNLOADED) {
                    chapter.setState(DownloadState.DOWNLOADED);
                    continue;
                }
                if (status == DownloadStatus.DOWNLOADING) {
                    chapter.setState(DownloadState.DOWNLOADING);
                    continue;
                }
                chapter.setState(DownloadState.NOT_DOWNLOADED);
                continue;
            }
            chapter.setState(DownloadState.NOT_DOWNLOADED);
        }
    }

    private void enableNoteEditing() {
        noteEditText.setEnabled(true);
        noteEditText.setClickable(true);
    }

    private void decreaseSpeed(SpeedAdapter adapter, View view) {
        if (playbackSpeed > 0.5F) {
            Log.e("PlayerFragment", "decSpeedView mCurrentSpeed  " + playbackSpeed);
            applyPlaybackSpeed(playbackSpeed - 0.1F);
            updateSpeedText();
            adapter.setSpeed(playbackSpeed);
            adapter.notifyDataSetChanged();
        }
    }

    // Displays the percent complete only when it changed since the last time
    private void updatePercentComplete() {
        // Skips the text and bar update when the percent is unchanged. lastPercent starts at -1 so
        // the first call always draws.
        if (lastPercent != percentComplete) {
            if (percentCompleteText != null) {
                percentCompleteText.setText(percentCompleteMessage);
            }
            if (!showRemainingTime) {
                if (percentRemainingText != null) {
                    percentRemainingText.setText(percentCompleteMessage);
                }
            }
            listeningProgress.setProgress(percentComplete);
            lastPercent = percentComplete;
        }
    }

    private void closeNoteEditor(Bookmark bookmark) {
        // On e-paper the whole contents popover closes. Elsewhere the pending annotation is
        // dropped and the bookmark list returns. Either way the bookmark tab is selected and the
        // keyboard hidden.
        if (EpdUtils.isEnabled()) {
            contentsPopup.dismiss();
            stopLoading();
        } else {
            AudioBookUtils.sendRemovePendingAnnotation(activity, product, bookmark);
            hideViews(addNoteLayout);
            showViews(tabLayout, chevronButton, bookmarksList);
        }
        TabLayout.Tab bookmarkTab = tabLayout.getTabAt(1);
        if (bookmarkTab != null) {
            bookmarkTab.select();
        }
        noteEditText.setText("");
        if (activity == null) {
            return;
        }
        activity.getInputMethodManager().hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }

    private void onVolumePopupDismissed() {
        volumePopup = null;
    }

    private void updateSpeedText() {
        // Only the e-paper speed popover sets currentSpeedText, so this does nothing until that
        // popover has been opened.
        if (currentSpeedText != null) {
            String speedString = activity.getString(ResourceIds.speed_setting, speedFormat.format(playbackSpeed));
            currentSpeedText.setText(speedString);
        }
    }

    // Maps an offset in seconds from the start of the book to a chapter position
    private ChapterPosition positionFromSeconds(long seconds, Audiobook book) {
        // Takes each item's getSizeBytes() / 1000 as its length in seconds and walks until the
        // running total reaches seconds. For items of 600, 900 and 1200 s and seconds = 1000, the
        // totals are 600 and then 1500. That selects the second item at 900 - (1500 - 1000) = 400
        // s.
        long durationSoFar = 0L;
        DownloadItem returnChapter = null;
        for (DownloadItem chapter : book.getDownloadItems()) {
            if (durationSoFar >= seconds) {
                break;
            }
            durationSoFar += chapter.getSizeBytes() / 1000L;
            returnChapter = chapter;
        }
        if (returnChapter == null) {
            returnChapter = book.getDownloadItems().get(0);
        }
        int startPosition = (int) (returnChapter.getSizeBytes() / 1000L - (durationSoFar - seconds));
        return new ChapterPosition(returnChapter.getTrackIndex(), returnChapter.getTrackCount(), startPosition);
    }

    private boolean onVolumePopupKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            postVolumeRefresh();
        }
        return false;
    }

    /**
     * Returns screen coordinates as {x, y}.
     */
    private int[] getScreenLocation(View anchor) {
        int[] anchorWindowPosition = new int[2];
        anchor.getLocationOnScreen(anchorWindowPosition);
        return anchorWindowPosition;
    }

    private void onNoteCloseClicked(Bookmark bookmark, View view) {
        // On e-paper, closing keeps the popover open and returns to the bookmark list with the
        // toolbar; elsewhere closeNoteEditor handles it.
        if (EpdUtils.isEnabled()) {
            noteEditText.setText("");
            if (activity == null) {
                return;
            }
            activity.getInputMethodManager().hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
            hideViews(addNoteLayout);
            showViews(tabLayoutContainer, bookmarksList, toolbar);
        } else {
            closeNoteEditor(bookmark);
        }
    }

    @Override
    public void onBookmarkLongPressed(int type) {
        bookmarkController.showContextMenu(activity, type);
    }

    /**
     * The message names chapterIndex, but the positive button downloads the engine's current
     * chapter through downloadCurrentChapter.
     */
    @Override
    public void showDownloadRemainingChaptersDialog(int chapterIndex) {
        if (activity == null) {
            return;
        }
        new NookAlertDialog.Builder(activity)
            .setTitle5(ResourceIds.lrp_not_downloaded_title)
            .setMessage2(activity.getString(ResourceIds.download_remaining_chapters_msg, chapterIndex))
            .setPositiveButton(ResourceIds.lrp_not_downloaded_pos_button,
                (dialog, which) -> onDownloadChapterConfirmed(dialog, which))
            .setNegativeButton(ResourceIds.dismiss_button, (dialog, which) -> dialog.dismiss())
            .create()
            .show();
    }

    @Override
    public void onPartDownloadRequested(BookmarkSection part) {
        // -1 as the chapter index marks this as a part request; the size comes from the part
        // title.
        promptDownload(part, -1, AudioBookUtils.parseRuntimeToOffset(part.getTitle()));
    }

    /**
     * Collects listening statistics for the consumed broadcast. It reads and then resets the
     * service counters, so it must run while the service is bound. Returns null when any reference
     * is null, for example with no bound service.
     */
    public Bundle buildConsumptionBundle() {
        Bundle extras = new Bundle();
        try {
            extras.putString("ean", product.getPublisher());
            extras.putLong("stopTime", stopTime);
            extras.putInt("bookmarksCount", product.getBookmarks() == null ? 0 : product.getBookmarks().size());
            extras.putInt("chapterCount", chapters.size());
            extras.putString("contentID", product.getFilePath());
            extras.putString("errorCode", lastErrorCode);
            extras.putString("orientation", AudioBookUtils.getDeviceOrientation(activity, isTablet));
            // Speed is reported as a percent string, for example 1.25 gives "125.0%".
            extras.putString("playbackSpeed", playbackSpeed * 100.0F + "%");
            // The timer is reported in minutes as index × 15, for example 2 gives "30", or as "End
            // of Chapter".
            extras.putString("sleepTimerSelected", sleepAtChapterEnd ? "End of Chapter" : "" + sleepTimerIndex * 15);
            extras.putString("sleepTimerTime",
                AudioBookUtils.formatDuration(sleepAtChapterEnd ? chapterDuration - playbackPosition : sleepTimeRemaining));
            extras.putInt("TOCCount", tocCount);
            extras.putString("timeListening", Long.toString(playerService.getListeningSeconds()));
            extras.putInt("timeListeningRaw", (int) playerService.getListeningSeconds());
            extras.putString("consumed", percentComplete + "%");
            extras.putInt("chaptersStreamed", playerService.getStreamedChapterCount());
            extras.putInt("chaptersLocal", playerService.getLocalChapterCount());
            // The counters were read above, so they can be reset now
            playerService.resetPlaybackCounters();
            return extras;
        } catch (NullPointerException npe) {
            Log.e("PlayerFragment", "getContentConsumed: ", npe);
            return null;
        }
    }

    /**
     * E-paper variant of the position conflict dialog, with both positions shown in bold. Only
     * "take me there" moves playback, and touches outside do not close it.
     */
    public void showChangePositionDialog(ChapterPosition currentPosition, ChapterPosition cloudPosition) {
        if (activity == null) {
            return;
        }
        String currentPositionString = activity.getString(ResourceIds.change_position_dialog_chapter_string_format,
            currentPosition.getChapter(), AudioBookUtils.formatDuration(currentPosition.getPosition() * 1000));
        String cloudPositionString = activity.getString(ResourceIds.change_position_dialog_chapter_string_format,
            cloudPosition.getChapter(), AudioBookUtils.formatDuration(cloudPosition.getPosition() * 1000));
        String chapterString = activity.getString(ResourceIds.chapter_text, cloudPosition.getChapter());
        SpannableStringBuilder messageSpannable = NookStyle.buildStyledText(
            activity.getString(ResourceIds.change_position_dialog_content, currentPositionString, cloudPositionString,
                chapterString),
            new String[]{currentPositionString, cloudPositionString}, "lato", Typeface.BOLD);
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity,
            StyleResourceIds.Theme_Nook_V5_Dialog_LRPDialog);
        builder.setTitle5(ResourceIds.change_position_dialog_title).setMessage2(messageSpannable);
        builder.setPositiveButton(ResourceIds.change_position_dialog_take_me_there,
                (dialog, which) -> onTakeMeThere(cloudPosition, dialog, which))
            .setNegativeButton(ResourceIds.change_position_dialog_stay_here, (dialog, which) -> dialog.dismiss());
        NookAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public MessageHandler getPlayerHandler() {
        return playerHandler;
    }

    /**
     * Called after the user deletes a part. The part is marked locally, a delete intent carries
     * the deleted chapter list, and playback pauses if the playing chapter was among them. On
     * e-paper the activity closes once nothing is left downloaded.
     */
    @Override
    public void onPartUpdated(int partIndex, List<DownloadItem> downloads) {
        if (activity == null) {
            return;
        }
        markPartNotDownloaded(partIndex);
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.delete.part");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.content.id", product.getFilePath());
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.license", product.getLanguage());
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", product.getPublisher());
        intent.putParcelableArrayListExtra("com.lorvoro.bnaudiobooksdk.extra.chapter.list", (ArrayList) downloads);
        intent.putExtra("all_parts_deleted", isNothingDownloaded());
        IntentUtils.sendIntent(activity, intent);
        pauseIfChapterDeleted(downloads);
        if (isNothingDownloaded() && EpdUtils.isEnabled()) {
            activity.finish();
        }
    }

    @DrawableRes
    protected int getVolumeIconRes() {
        // Thresholds are absolute music stream steps, not percentages: 0 is mute, 1 to 5 low, 6 to
        // 10 mid, and above 10 high.
        int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeLevel == 0) {
            return DrawableResources.ic_volume_mute;
        }
        if (volumeLevel <= 5) {
            return DrawableResources.ic_volume_low;
        }
        if (volumeLevel <= 10) {
            return DrawableResources.ic_volume_mid;
        }
        return DrawableResources.ic_volume_high;
    }

    public void showLrpNotDownloadedDialog(int chapterIndex, long size) {
        String lrpDialogMessage;
        // Chapter 0 is named as the introduction. Otherwise the chapter's title is used, or its
        // number when the title is empty or the index is past the list.
        if (chapterIndex == 0) {
            lrpDialogMessage = activity.getString(ResourceIds.lrp_not_downloaded_msg_chapter_begin,
                getString(ResourceIds.chapter_name_introduction),
                Formatter.formatFileSize(NookApplication.getContext(), size));
        } else {
            String chapterTitle;
            if (chapters != null && chapterIndex < chapters.size()) {
                chapterTitle = chapters.get(chapterIndex).getTitle();
            } else {
                chapterTitle = null;
            }
            lrpDialogMessage = TextUtils.isEmpty(chapterTitle)
                ? activity.getString(ResourceIds.lrp_not_downloaded_msg, chapterIndex,
                    Formatter.formatFileSize(NookApplication.getContext(), size))
                : activity.getString(ResourceIds.lrp_not_downloaded_msg_chapter_name, chapterTitle,
                    Formatter.formatFileSize(NookApplication.getContext(), size));
        }
        if (activity == null) {
            return;
        }
        // Only one such dialog is shown at a time; an older one still showing is dismissed.
        if (lrpDialog != null && lrpDialog.isShowing()) {
            lrpDialog.dismiss();
        }
        (lrpDialog = new NookAlertDialog.Builder(activity)
            .setTitle5(ResourceIds.lrp_not_downloaded_title)
            .setMessage2(lrpDialogMessage)
            .setPositiveButton(ResourceIds.lrp_not_downloaded_pos_button,
                (dialog, which) -> onLrpDownloadConfirmed(dialog, which))
            .setNegativeButton(ResourceIds.dismiss_button, (dialog, which) -> dialog.dismiss())
            .create()).show();
    }

    /**
     * With output present, any open no-output dialog is closed; without it, playback pauses and
     * the dialog is shown.
     */
    public void checkAudioOutput() {
        if (hasAudioOutput()) {
            if (audioErrorDialog != null) {
                audioErrorDialog.dismiss();
                audioErrorDialog = null;
            }
        } else {
            pause2();
            showNoAudioOutputDialog();
        }
    }

    public void showDownloadNextPartDialog(int part) {
        if (activity == null) {
            return;
        }
        String message = activity.getString(ResourceIds.download_next_part_dialog_content, part);
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity);
        builder.setTitle5(ResourceIds.download_next_part_dialog_title).setMessage2(message);
        builder.setPositiveButton(ResourceIds.download_next_part_dialog_download_now,
                (dialog, which) -> onDownloadNextPartConfirmed(part, dialog, which))
            .setNegativeButton(ResourceIds.cancel_button, (dialog, which) -> dialog.dismiss());
        NookAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void showEmptyView() {
        bookmarksRecycler.setVisibility(View.GONE);
        bookmarksEmptyState.setVisibility(View.VISIBLE);
    }

    public void showCloseDialog() {
        if (activity == null) {
            return;
        }
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(LayoutRes2.dialog_close_player, null, false);
        // The dialog uses its own okay and cancel views instead of builder buttons, and its window
        // does not dim what is behind it.
        builder.setTitle5(ResourceIds.player_close_dialog_title).setView2(dialogView);
        CheckBox showTipAgainCheckBox = (CheckBox) dialogView.findViewById(AudiobookViewIds.show_tip_again);
        TextView okayButton = (TextView) dialogView.findViewById(AudiobookViewIds.okay);
        TextView cancelButton = (TextView) dialogView.findViewById(AudiobookViewIds.cancel);
        NookAlertDialog dialog = builder.create();
        okayButton.setOnClickListener(view -> onCloseDialogConfirmed(showTipAgainCheckBox, dialog, view));
        cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    @Override
    public void startPlayback() {
        if (hasAudioOutput()) {
            // An engine that is neither paused nor buffering has nothing to resume, so the service
            // is started at the product's preview track (where the event service starts it).
            if (!playbackEngine.isPaused() && !playbackEngine.isBuffering()) {
                startPlayerService(product.getPreviewTrack());
            } else {
                // A paused or buffering engine resumes in place and usage tracking restarts.
                playbackEngine.resume();
                UsageStatisticsUtil.startCountReadingTime();
                UsageStatisticsUtil.updateStreak(getActivity2(), false);
            }
        } else {
            showNoAudioOutputDialog();
        }
        playPauseButton.setContentDescription(activity.getString(ResourceIds.play_button_content_dsc));
    }

    public void checkCloudPosition(String cloudPositionStamp) {
        // A non-empty stamp other than "0" is parsed to an absolute offset and mapped to a chapter
        // position. A negative offset ignores the stamp. Without a usable stamp, the preview track
        // is compared with the main track instead.
        boolean empty = TextUtils.isEmpty(cloudPositionStamp);
        ChapterPosition cloudPosition = null;
        ChapterPosition currentPosition;
        if (!empty && !cloudPositionStamp.equals("0")) {
            long position = AudioBookUtils.parseAbsOffset(cloudPositionStamp);
            if (position >= 0L) {
                cloudPosition = positionFromSeconds(position, product);
                currentPosition = product.getMainTrack();
            } else {
                currentPosition = null;
            }
        } else if (product.getPreviewTrack() != null) {
            cloudPosition = product.getPreviewTrack();
            currentPosition = product.getMainTrack();
        } else {
            currentPosition = null;
        }
        // A dialog appears only when both positions exist and differ. For example, cloud (1, 3,
        // 120) against main (1, 3, 118) asks the user.
        if (cloudPosition != null && currentPosition != null && !isSamePosition(cloudPosition, currentPosition)) {
            if (EpdUtils.isEnabled()) {
                showChangePositionDialog(currentPosition, cloudPosition);
            } else {
                showLrpConflictDialog(currentPosition, cloudPosition);
            }
            return;
        }
        Log.d("PlayerFragment", "Cloud position empty or same as current position. Ignore!");
    }

    public void startLoading() {
        if (activity == null) {
            return;
        }
        playbackEngine.pause();
        UsageStatisticsUtil.calculateTimeInfo(getActivity2(), false);
        // Loading also blocks every touch on the window until stopLoading clears the flag.
        showLoading();
        // Block touches while loading
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void setCurrentChapterIndex(int index) {
        this.currentChapterIndex = index;
    }

    public void showManageDownloads() {
        // Posted so the contents popover opens after the view is attached and measured.
        getView().post(() -> openContentsPopup());
    }

    @Override
    public void playChapter(ChapterPosition target) {
        if (hasAudioOutput()) {
            startPlayerService(target);
        } else {
            showNoAudioOutputDialog();
        }
    }

    public void showNoAudioOutputDialog() {
        if (activity == null) {
            return;
        }
        stopLoading();
        if (audioErrorDialog == null) {
            NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity);
            builder.setTitle5(ResourceIds.audiobook_play_error_title)
                .setMessageResource(ResourceIds.audiobook_play_error_no_audio_output_message);
            builder.setPositiveButton(ResourceIds.dismiss_button, (dialog, which) -> dialog.dismiss());
            (audioErrorDialog = builder.create()).setCanceledOnTouchOutside(true);
        }
        audioErrorDialog.show();
    }

    @Override
    public void updateCurrentPosition() {
        if (activity == null) {
            return;
        }
        Chapter chapter = playbackEngine.getChapter();
        // Converts the chapter-relative position in seconds to an offset in seconds from the start
        // of the book.
        long userPositionSeconds = AudioBookUtils.computeAbsOffset(product, chapter.getPart(),
            chapter.getChapter(), (int) playbackPosition / 1000);
        timeRemaining = bookDuration - userPositionSeconds;
        int currentPercent = percentComplete = AudioBookUtils.computeProgressPercent(userPositionSeconds, bookDuration);
        percentCompleteMessage = activity.getString(ResourceIds.percent_complete_message, currentPercent);
        updatePercentComplete();
        updateChapterName(currentChapterIndex);
        // A zero position, as after onResume, is replaced by the engine's own position.
        if (playbackPosition == 0L) {
            playbackPosition = (int) playbackEngine.getPosition();
        }
        updateProgress((int) playbackPosition, (int) playbackEngine.getChapter().getDuration());
        Log.e("PlayerFragment", "updateCurrentPosition - updateSleepTimer");
        updateSleepTimer();
        // Listeners and adapters are told only when the part or chapter changed since the last
        // call; the last values are then updated.
        if (lastChapter != playingChapter || lastPart != playingPart) {
            chapterChangeListener.onPlayingChapterChanged(lastPart, lastChapter, playingPart, playingChapter);
            if (downloadInParts) {
                if (partsAdapter != null) {
                    updatePlayingChapterInParts();
                    partsAdapter.notifyDataSetChanged();
                }
            } else if (playableChaptersAdapter != null) {
                updatePlayingChapter();
                playableChaptersAdapter.notifyDataSetChanged();
            }
            lastChapter = playingChapter;
            lastPart = playingPart;
        }
        String remainingDuration = AudioBookUtils.formatDuration(timeRemaining * 1000L);
        String remainingHour;
        String remainingMinute;
        // Splits formatted time into hours and minutes by length. If formatDuration gives
        // "1:05:09", hours are "1" and minutes "05". A five-character "34:56" gives minutes "34"
        // and hours "0".
        if (remainingDuration.length() > 6) {
            remainingHour = remainingDuration.substring(0, remainingDuration.length() - 6);
            remainingMinute = remainingDuration.substring(remainingDuration.length() - 5, remainingDuration.length() - 3);
        } else {
            if (remainingDuration.length() > 3) {
                remainingMinute = remainingDuration.substring(0, remainingDuration.length() - 3);
            } else {
                remainingMinute = "00";
            }
            remainingHour = "0";
        }
        // Despite its name, lastRemainingSeconds holds the minute part. The text is rebuilt only
        // when that changes, and its initial "XX" forces the first build.
        if (!lastRemainingSeconds.equals(remainingMinute)) {
            timeRemainingMessage = activity.getString(ResourceIds.time_remaining_message, remainingHour, remainingMinute);
            if (timeRemainingText != null) {
                timeRemainingText.setText(timeRemainingMessage);
            }
            if (showRemainingTime) {
                if (percentRemainingText != null) {
                    percentRemainingText.setText(timeRemainingMessage);
                }
            }
            lastRemainingSeconds = remainingMinute;
        }
    }

    public void pauseIfChapterDeleted(List<DownloadItem> deletedItems) {
        // Pauses only if the engine's current part and chapter appear in the deleted list.
        Chapter current = playbackEngine.getChapter();
        for (DownloadItem deletedChapter : deletedItems) {
            if (current.getPart() == deletedChapter.getTrackIndex() && current.getChapter() == deletedChapter.getTrackCount()) {
                pause2();
                break;
            }
        }
    }

    public void saveAndSyncPosition() {
        savePosition(true);
    }

    public void savePosition(boolean sync) {
        if (activity == null) {
            return;
        }
        // Saves only when the engine holds this product's content, so another book's position is
        // never stored under this one. The stored offset is in seconds from the book start.
        if (product != null && playbackEngine != null && product.getFilePath().equals(playbackEngine.getContent().getId())) {
            Chapter chapter = playbackEngine.getChapter();
            if (chapter != null) {
                int position = (int) playbackEngine.getPosition() / 1000;
                AudioBookUtils.storeLrpData(activity, product.getPublisher(),
                    AudioBookUtils.getTotalDurationSeconds(product),
                    AudioBookUtils.computeAbsOffset(product, chapter.getPart(), chapter.getChapter(), position),
                    playbackEnded);
                if (sync) {
                    AudioBookUtils.syncLastReadPosition(activity);
                }
            }
        }
    }

    protected void togglePercentRemaining() {
        if (percentRemainingText == null) {
            return;
        }
        // Posted so the toggle runs after any pending handler work.
        playerHandler.post(() -> toggleProgressText());
    }

    public void stopLoading() {
        if (activity == null) {
            return;
        }
        hideLoading();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void promptDownload(BookmarkSection part, int chapterIndex, long size) {
        NetworkInfo networkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Goes straight to the download dialog when Wi-Fi is connected or the device has no
        // cellular support. In airplane mode it opens Wi-Fi settings; otherwise it shows the
        // cellular warning first.
        if (networkInfo != null && networkInfo.isConnected() || !DeviceUtils.isCellularSupportedDevice(activity)) {
            if (part != null) {
                showPartNotDownloadedDialog(part);
            } else {
                showLrpNotDownloadedDialog(chapterIndex, size);
            }
        } else if (BnCloudUtils.isAirplaneModeOn(activity)) {
            CommonLaunchUtils.startWifiSettings(activity, false);
        } else {
            showCellularOnlyDialog(part, chapterIndex, size);
        }
    }

    public void unbindPlayService() {
        // onServiceDisconnected is not called on an explicit unbind, so the service references are
        // cleared here. A running local countdown is stopped and reset to off; unbind errors are
        // logged.
        if (serviceBound) {
            if (activity != null) {
                try {
                    activity.unbindService(playerServiceConnection);
                    serviceBound = false;
                    serviceBinder = null;
                    playerService = null;
                    if (sleepTimer != null) {
                        sleepTimer.cancel();
                        lastSleepTimerIndex = 0;
                        sleepTimerIndex = 0;
                        setSleepTimerActive(false);
                    }
                } catch (Exception e) {
                    Log.d("PlayerFragment", "unbindPlayService(): " + e);
                }
            }
        }
    }

    protected void updateChapterName(int chapterIndex) {
        if (chapterNameText != null && activity != null) {
            String chapterTitle = "";
            // An index past the list or an empty title falls back to a numbered label, or to the
            // introduction label for index 0.
            if (chapterIndex < chapters.size()) {
                DownloadItem chapter = chapters.get(chapterIndex);
                if (!TextUtils.isEmpty(chapter.getTitle())) {
                    chapterTitle = chapter.getTitle();
                }
            }
            if (TextUtils.isEmpty(chapterTitle)) {
                if (chapterIndex != 0) {
                    chapterTitle = activity.getString(ResourceIds.current_chapter, chapterIndex);
                } else {
                    chapterTitle = activity.getString(ResourceIds.chapter_name_introduction);
                }
            }
            chapterNameText.setText(chapterTitle);
        }
    }

    @Override
    public void applyBookmarkAction(Bookmark bookmark, BookmarkAdapter.BookmarkMode mode, boolean isOrientationChange) {
        AudioBookUtils.broadcastTagScreen(activity, "addNote");
        showViews(addNoteLayout);
        hideViews(tabLayoutContainer, chevronButton, chaptersListView, bookmarksList);
        TextView cancelButton = (TextView) addNoteLayout.findViewById(AudiobookViewIds.tv_cancel);
        (noteEditText = (EditText) addNoteLayout.findViewById(AudiobookViewIds.et_bookmark_note))
            .setOnFocusChangeListener(new NoteFocusChangeListener());
        noteEditText.requestFocus();
        doneButton = (TextView) addNoteLayout.findViewById(AudiobookViewIds.tv_done);
        if (EpdUtils.isEnabled()) {
            setupBookmarkDetails(bookmark, mode, isOrientationChange);
        }
        if (bookmark.hasNote()) {
            noteEditText.setText(bookmark.getNote());
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> onNoteCancelClicked(bookmark, isOrientationChange, view));
            if (EpdUtils.isEnabled()) {
                stopLoading();
            }
        }
        if (doneButton != null) {
            doneButton.setOnClickListener(view -> onNoteDoneClicked(bookmark, isOrientationChange, view));
        }
    }

    public void updateSleepTimer() {
        // Only the end of chapter mode is refreshed here; the countdown modes update in their own
        // onTick.
        if (sleepAtChapterEnd) {
            playbackController.markSkipTime();
            sleepTimeText.setText(String.format("-%s", AudioBookUtils.formatDuration(chapterDuration - playbackPosition)));
        }
    }

    public void applyPlaybackSpeed(float speed) {
        // Clamps to 0.5 to 3.5, for example 3.6 becomes 3.5. The value is then saved to settings,
        // shown on the button and sent to the engine.
        if (speed > 3.5F) {
            playbackSpeed = 3.5F;
        } else if (speed < 0.5F) {
            playbackSpeed = 0.5F;
        } else {
            playbackSpeed = speed;
        }
        AudioBookUtils.setPlaybackSpeed(activity, playbackSpeed);
        updateSpeedButtonText();
        playbackEngine.setSpeed(playbackSpeed);
    }

    // Cancels an end of chapter sleep timer
    @Override
    public void reload() {
        if (sleepTimerIndex > 4) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            sleepAtChapterEnd = false;
            lastSleepTimerIndex = 0;
            sleepTimerIndex = 0;
            sleepTimeRemaining = 0L;
            playerHandler.post(() -> clearSleepTimerUi());
        }
    }

    @Override
    public void dismissContentsPopup() {
        if (contentsPopup != null) {
            contentsPopup.dismiss();
        }
    }

    @Override
    public void pause2() {
        if (playbackStarted) {
            saveAndSyncPosition();
        }
        playbackEngine.pause();
        UsageStatisticsUtil.calculateTimeInfo(getActivity2(), false);
        updateProgress((int) playbackEngine.getPosition(), (int) playbackEngine.getChapter().getDuration());
        Log.e("PlayerFragment", "pausePlayBack - updateSleepTimer ");
        updateSleepTimer();
        playPauseButton.setContentDescription(activity.getString(ResourceIds.pause_button_content_dsc));
    }

    @Override
    public void setPlaybackPosition(long position) {
        playbackPosition = position;
    }

    /**
     * Parts mode only: recomputes chapter states, rolls them up into part statuses, clears the
     * in-progress flag and redraws the list.
     */
    public void refreshPartStates(boolean allDownloaded) {
        if (activity == null) {
            return;
        }
        if (downloadInParts && partsAdapter != null) {
            updateChapterStates(allDownloaded);
            AudioBookUtils.refreshItemStatuses(parts);
            AudioBookUtils.setDownloadPartInProgress(activity, product.getFilePath(), false);
            partsAdapter.notifyDataSetChanged();
        }
    }

    public void startPlayerService(ChapterPosition target) {
        if (activity == null) {
            return;
        }
        // The service is told whether to play at once, based on whether an audio output exists
        // now.
        boolean playImmediately = hasAudioOutput();
        (serviceIntent = new Intent(activity, PlayerService.class)).setAction("com.lorvoro.bnaudiobooksdk.play");
        serviceIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", product);
        serviceIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.position", target);
        serviceIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.play.immidately", playImmediately);
        Log.e("PlayerFragment", "Starting PlayerService for playback");
        IntentUtils.logEvent("PlayerFragment: Starting PlayerService for playback");
        // Started as a foreground service where needed, so playback continues outside this screen.
        IntentUtils.startForegroundServiceCompat(activity, serviceIntent);
    }

    public void bindPlayService() {
        // BIND_AUTO_CREATE creates the service if needed; the connection callback fills in
        // playerService later.
        if (!serviceBound) {
            if (activity != null) {
                try {
                    activity.bindService(new Intent(activity, PlayerService.class), playerServiceConnection,
                        Context.BIND_AUTO_CREATE);
                    serviceBound = true;
                } catch (Exception e) {
                    Log.d("PlayerFragment", "bindPlayService(): " + e);
                }
            }
        }
    }

    @Override
    public void updateProgress(int position, int duration) {
        // A zero duration falls back to the duration of the current chapter in the product
        if (duration == 0) {
            int chapterIndex = currentChapterIndex;
            // When the first item's track count is 1, currentChapterIndex is treated as one-based,
            // so index 3 reads item 2. The item's getSizeBytes() is then used as the duration.
            if (product.getDownloadItems().get(0).getTrackCount() == 1) {
                chapterIndex--;
            }
            if (chapterIndex >= 0 && chapterIndex < product.getDownloadItems().size()) {
                duration = (int) product.getDownloadItems().get(chapterIndex).getSizeBytes();
            }
        }
        // The position is capped at the duration so the remaining time never goes negative.
        if (position > duration) {
            position = duration;
        }
        playbackProgress.setMax(duration);
        playbackProgress.setProgress(position);
        timeLeftText.setText(AudioBookUtils.formatDuration(position));
        timeRightText.setText(String.format("-%s", AudioBookUtils.formatDuration(duration - position)));
    }

    public void observeDownloadStatus(String contentId, int part, int chapter) {
        // Only one download subscription is kept; a new request replaces the old one.
        if (downloadStatusSubscription != null) {
            downloadStatusSubscription.unsubscribe();
        }
        downloadStatusSubscription = downloadEngine.getStatus(contentId, part, chapter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<DownloadStatus>() {
                @Override
                public void onNext(DownloadStatus status) {
                    // In parts mode each status updates the chapter and part states. The list is
                    // redrawn while downloading, and also when the last chapter of the part
                    // finishes, which clears the in-progress flag.
                    boolean lastChapterInPart = AudioBookUtils.isLastChapterOfPart(parts, part, chapter);
                    if (downloadInParts) {
                        AudioBookUtils.updateChapterStatus(parts, part, chapter, status);
                        AudioBookUtils.refreshItemStatuses(parts);
                        if (partsAdapter != null && status == DownloadStatus.DOWNLOADING) {
                            partsAdapter.notifyDataSetChanged();
                        } else if (status == DownloadStatus.DOWNLOADED && lastChapterInPart && partsAdapter != null) {
                            AudioBookUtils.setDownloadPartInProgress(activity, product.getFilePath(), false);
                            partsAdapter.notifyDataSetChanged();
                        }
                    }
                    // When the chapter now loaded in the engine finishes downloading, playback is
                    // restarted through the service. A paused engine resumes at its position in
                    // seconds; a playing one starts over at 0.
                    if (playbackEngine.getChapter().getPart() == part
                            && playbackEngine.getChapter().getChapter() == chapter
                            && status == DownloadStatus.DOWNLOADED) {
                        if (playbackEngine.isPaused()) {
                            Log.d("PlayerFragment", "Resume playback as current chapter is downloaded now");
                            int position = (int) playbackEngine.getPosition() / 1000;
                            playChapter(new ChapterPosition(part, chapter, position));
                        } else {
                            Log.d("PlayerFragment", "Restart playback as current chapter is downloaded now");
                            playChapter(new ChapterPosition(part, chapter, 0));
                        }
                    }
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        // The part download is marked in progress only when the parts adapter exists.
        if (partsAdapter != null) {
            if (activity != null) {
                AudioBookUtils.setDownloadPartInProgress(activity, product.getFilePath(), true);
            }
        }
    }

    public void checkAutoPlay() {
        // One-shot: after setAutoPlayRequested, the first started or progress message saves and
        // syncs the position once.
        if (!autoActionDone && autoPlayRequested) {
            saveAndSyncPosition();
            autoActionDone = true;
        }
    }

    @Override
    public PlayerActivity getActivity2() {
        return activity;
    }

    @Override
    public void onJumpToBookmark(Bookmark bookmark) {
        playbackController.playFromBookmark(bookmark);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareButton != null) {
            shareButton.setEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the context is not a PlayerActivity, which makes most methods
        // return early. The two listener interfaces are required and throw if missing.
        if (context instanceof PlayerActivity) {
            activity = (PlayerActivity) context;
        }
        if (!(context instanceof OnCurrentPlayingChapterChangeListener)) {
            throw new RuntimeException(context.toString() + " must implement OnCurrentPlayingChapterChangeListener");
        }
        chapterChangeListener = (OnCurrentPlayingChapterChangeListener) context;
        if (!(context instanceof OnPassBookmarkToContentsFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnPassBookmarkToContentsFragmentListener");
        }
        bookmarkListener = (OnPassBookmarkToContentsFragmentListener) context;
        playbackEnded = false;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity, only the inflated view is returned with nothing wired.
        View view = inflater.inflate(LayoutRes2.fragment_player, container, false);
        if (activity == null) {
            return view;
        }
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playerHandler = new MessageHandler(message -> handlePlayerMessage(message));
        product = activity.getIntent().getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product");
        // If the engine cannot be created, the error is reported with codes 9 and 504, a toast is
        // shown and the activity finishes.
        try {
            AudioEngine.Companion companion = AudioEngine.Companion;
            playbackEngine = companion.getInstance().getPlaybackEngine();
            downloadEngine = companion.getInstance().getDownloadEngine();
        } catch (AudioEngineException e) {
            Log.e("PlayerFragment", " Exception initializing AudioEngine" + e);
            if (product != null) {
                AudioBookUtils.sendDownloadEventNoChapter(NookApplication.getContext(), product.getPublisher(),
                    product.getFilePath(), 9, 504, " Exception initializing AudioEngine" + e);
            }
            Toast.makeText(activity, activity.getString(ResourceIds.engine_initialization_error), Toast.LENGTH_LONG).show();
            activity.finish();
            return view;
        }
        if (product != null) {
            launchedFromWidget = product.getPurchased();
        }
        Log.d("PlayerFragment", "mLaunchFromWidget = " + launchedFromWidget);
        isTablet = DeviceUtils.isTablet();
        isLandscape = activity.getResources().getBoolean(BoolResources.isLandscape);
        downloadInParts = AudioBookUtils.getAudiobookBooleanSetting(activity, "auto_download_audiobooks_in_parts", false);
        tocCount = 0;
        if (!isTablet) {
            IntentUtils.setRequestedOrientation(activity, 1);
        }
        loadingBar = view.findViewById(AudiobookViewIds.loading_bar);
        // Shows loading when the engine is idle, or when it holds content other than this book.
        if (!playbackEngine.isPlaying() && !playbackEngine.isPaused() && !playbackEngine.isBuffering()
                || !playbackEngine.getContent().getId().equals(product.getFilePath())) {
            startLoading();
        }
        greyColor = ContextCompat.getColor(activity, ColorRes.waikawa_grey);
        blackColor = ContextCompat.getColor(activity, ColorRes.black);
        setupWindowButtons(view);
        sleepPopupAnchor = view.findViewById(AudiobookViewIds.id_sleep);
        (sleepInactiveIcon = (ImageView) view.findViewById(AudiobookViewIds.id_sleep_inactive_icon))
            .setOnClickListener(this::onSleepClicked);
        (sleepActiveIcon = (ImageView) view.findViewById(AudiobookViewIds.id_sleep_active_icon))
            .setOnClickListener(this::onSleepClicked);
        sleepTimeText = (TextView) view.findViewById(AudiobookViewIds.id_sleep_time);
        sleepLabelText = (TextView) view.findViewById(AudiobookViewIds.id_sleep_label);
        setSleepTimerActive(false);
        sleepTimerIndex = 0;
        speedButton = view.findViewById(AudiobookViewIds.id_speed);
        (speedText = (TextView) view.findViewById(AudiobookViewIds.id_speed_text)).setOnClickListener(this::onSpeedClicked);
        setupVolumeControls(view);
        view.findViewById(AudiobookViewIds.id_more).setOnClickListener(this::showMoreMenu);
        listeningProgress = (ProgressBar) view.findViewById(AudiobookViewIds.id_listening_progress);
        if (!EpdUtils.isEnabled()) {
            tintProgress(listeningProgress);
        }
        listeningProgress.setOnClickListener(this::onListeningProgressClicked);
        percentCompleteText = (TextView) view.findViewById(AudiobookViewIds.id_percent_complete);
        timeRemainingText = (TextView) view.findViewById(AudiobookViewIds.id_time_remaining);
        percentRemainingText = (TextView) view.findViewById(AudiobookViewIds.id_percent_complete_time_remaining);
        if (percentRemainingText != null) {
            percentRemainingText.setOnClickListener(this::onPercentRemainingClicked);
        }
        bookTitleText = (TextView) view.findViewById(AudiobookViewIds.id_book_title);
        updateBookTitle();
        TextView authorText = (TextView) view.findViewById(AudiobookViewIds.id_author);
        if (authorText != null) {
            authorText.setText(product.getAuthor());
        }
        TextView narratorText = (TextView) view.findViewById(AudiobookViewIds.id_narrator);
        if (narratorText != null) {
            narratorText.setText(product.getNarrator());
        }
        playbackProgress = (SeekBar) view.findViewById(AudiobookViewIds.id_playback_progress);
        if (!EpdUtils.isEnabled()) {
            tintSeekBar(playbackProgress);
        }
        timeLeftText = (TextView) view.findViewById(AudiobookViewIds.id_time_left);
        timeRightText = (TextView) view.findViewById(AudiobookViewIds.id_time_right);
        chapterNameText = (TextView) view.findViewById(AudiobookViewIds.id_chapter_name);
        view.findViewById(AudiobookViewIds.id_replay).setOnClickListener(this::onReplayClicked);
        (playPauseButton = (ImageView) view.findViewById(AudiobookViewIds.id_play_pause))
            .setOnClickListener(this::onPlayPauseClicked);
        view.findViewById(AudiobookViewIds.id_skip).setOnClickListener(this::onSkipClicked);
        View previousChapterButton = view.findViewById(AudiobookViewIds.id_prev_chapter);
        if (previousChapterButton != null) {
            previousChapterButton.setOnClickListener(this::onPrevChapterClicked);
        }
        View nextChapterButton = view.findViewById(AudiobookViewIds.id_next_chapter);
        if (nextChapterButton != null) {
            nextChapterButton.setOnClickListener(this::onNextChapterClicked);
        }
        if (playbackEngine.isPlaying()) {
            playPauseButton.setImageResource(DrawableResources.ic_pause);
            playPauseButton.setContentDescription(activity.getString(ResourceIds.pause_button_content_dsc));
        } else {
            playPauseButton.setImageResource(DrawableResources.ic_play);
            playPauseButton.setContentDescription(activity.getString(ResourceIds.play_button_content_dsc));
        }
        shareButton = view.findViewById(AudiobookViewIds.id_share);
        View shareSpace = view.findViewById(AudiobookViewIds.id_share_space);
        shareDisabled = ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver()).isChild();
        if (shareButton != null && shareSpace != null && !shareDisabled) {
            shareButton.setVisibility(View.VISIBLE);
            shareSpace.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(this::onShareClicked);
        }
        (bookmarkButton = view.findViewById(AudiobookViewIds.id_bookmark)).setOnClickListener(this::handleBookmarkClick);
        contentsButton = view.findViewById(AudiobookViewIds.id_contents);
        if (contentsButton != null) {
            contentsButton.setOnClickListener(this::onContentsClicked);
        }
        playbackProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handleSeekTo(seekBar.getProgress());
            }
        });
        // Parts and chapters are rebuilt from the product and shared with the adapters created
        // later.
        parts = AudioBookUtils.buildContentsItems(product);
        chapters = product.getDownloadItems();
        // An idle engine starts from the preview track's chapter; a running engine reports the
        // chapter it is playing.
        if (!playbackEngine.isPlaying() && !playbackEngine.isPaused()) {
            currentChapterIndex = product.getPreviewTrack().getChapter();
        } else {
            Chapter chapter = playbackEngine.getChapter();
            currentChapterIndex = AudioBookUtils.getChapterAbsIndex(parts, chapter.getPart(), chapter.getChapter());
        }
        bookDuration = AudioBookUtils.getTotalDurationSeconds(product);
        playableChaptersAdapter = null;
        setupPlaybackController();
        updateCurrentPosition();
        // When streaming is off and the extra says the current chapter is not downloaded, a
        // download prompt replaces the loading state. The prompt covers a chapter in parts mode
        // and the remaining chapters otherwise.
        boolean lrpDownloaded = activity.getIntent().getBooleanExtra("com.bn.intent.extra.is.lrp.downloaded", true);
        if (!playbackController.isStreamingEnabled() && !lrpDownloaded) {
            stopLoading();
            if (downloadInParts) {
                promptChapterDownload(currentChapterIndex);
            } else {
                showDownloadRemainingChaptersDialog(currentChapterIndex);
            }
        }
        // A part download flag left set while the engine reports the book's download as paused is
        // cleared, so new part requests are not blocked.
        if (AudioEngineManager.getInstance().getDownloadStateName(product.getFilePath()).equals(DownloadStatus.PAUSED.toString())
                && AudioBookUtils.isPartDownloadInProgress(activity, product.getFilePath())) {
            AudioBookUtils.setDownloadPartInProgress(activity, product.getFilePath(), false);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Popovers and the pending cover retry are cleared before the fragment is destroyed.
        if (volumePopup != null) {
            volumePopup.dismiss();
        }
        if (bookmarkPopup != null) {
            bookmarkPopup.dismiss();
        }
        if (contentsPopup != null) {
            contentsPopup.dismiss();
        }
        try {
            mainHandler.removeCallbacks(coverUpdater);
        } catch (Exception e) {
            // ignored
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every queued message and posted runnable on playerHandler, so none run against a
        // destroyed view.
        playerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing activity makes the many activity == null guards stop later callbacks.
        activity = null;
    }

    @Override
    public void onError(Throwable e) {
        Log.e("PlayerFragment", "Error Occurred During Playback - " + Log.getStackTraceString(e));
        // The last error text is kept for the consumption bundle and reported with codes 8 and
        // 501.
        lastErrorCode = e.toString();
        AudioBookUtils.sendDownloadEventNoChapter(NookApplication.getContext(), product.getPublisher(),
            product.getFilePath(), 8, 501, e.getMessage());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playbackEngine == null) {
            return;
        }
        // Binding here restores the sleep timer from the service. The cover check starts 500 ms
        // later, and resetting playbackPosition makes updateCurrentPosition read the engine.
        bindPlayService();
        mainHandler.postDelayed(coverUpdater, 500L);
        stopTime = SystemClock.uptimeMillis();
        playbackPosition = 0L;
        updateCurrentPosition();
        updateBookTitle();
        openingDetails = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playbackEngine == null) {
            return;
        }
        // Events are observed on the main thread and subscribed before the product check, so
        // onStop can always unsubscribe.
        eventSubscription = playbackEngine.events().observeOn(AndroidSchedulers.mainThread()).subscribe(this);
        if (product == null) {
            if (activity != null) {
                activity.finish();
                return;
            }
        }
        if (activity == null) {
            return;
        }
        // Chapter states are computed unless the device is a tablet in landscape. Both paths block
        // on the download engine.
        if (!isTablet || !isLandscape) {
            if (getDownloadStatus() == DownloadStatus.DOWNLOADED) {
                updateChapterStates(true);
            } else {
                updateChapterStates(false);
            }
        }
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("com.lorvoro.bnaudiobooksdk.extra.manage.download", false)) {
            showManageDownloads();
        }
        AudioBookUtils.broadcastPlayerOpened(activity, product.getPublisher());
        IntentUtils.registerReceiverCompat(activity, volumeChangeReceiver,
            new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        AudioBookUtils.broadcastTagScreen(activity, "audiobookPlayer");
        // The saved speed is loaded on each start; the engine receives it on the next started
        // message.
        playbackSpeed = AudioBookUtils.getPlaybackSpeed(activity);
        updateSpeedButtonText();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playbackEngine == null) {
            return;
        }
        // The consumed broadcast is built before the unbind below, because the bundle reads and
        // resets the service counters.
        if (!openingDetails) {
            AudioBookUtils.broadcastAudiobookConsumed(activity, buildConsumptionBundle());
        }
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
        if (downloadStatusSubscription != null && !downloadStatusSubscription.isUnsubscribed()) {
            downloadStatusSubscription.unsubscribe();
        }
        unbindPlayService();
        if (activity != null) {
            activity.unregisterReceiver(volumeChangeReceiver);
        }
        if (sleepPopup != null && sleepPopup.isShowing()) {
            sleepPopup.dismiss();
        }
        if (audioErrorDialog != null) {
            audioErrorDialog.dismiss();
            audioErrorDialog = null;
        }
    }

    @Override
    public void promptChapterDownload(int chapterIndex) {
        try {
            AudioBookUtils.refreshItemStatuses(parts);
            if (product.getDownloadItems().get(chapterIndex).getState() == DownloadState.DOWNLOADED
                    || product.getDownloadItems().get(chapterIndex).getState() == DownloadState.DOWNLOADING) {
                return;
            }
        } catch (Exception e) {
            // ignored
        }
        Chapter chapter = playbackEngine.getChapter();
        int partNumber = AudioBookUtils.findItemIdForChapter(parts, chapter.getPart(), chapterIndex);
        long partDuration;
        if (partNumber != -1) {
            try {
                // An item id above 0 is read at id - 1 and 0 stays 0. For example, id 3 reads
                // parts[2]. Any failure, or no id, falls back to the whole book duration.
                int partIndex = partNumber > 0 ? partNumber - 1 : partNumber;
                partDuration = AudioBookUtils.parseRuntimeToOffset(parts.get(partIndex).getTitle());
            } catch (Exception e) {
                partDuration = product.getDurationMs();
            }
        } else {
            partDuration = product.getDurationMs();
        }
        promptDownload(null, chapterIndex, partDuration);
    }

    protected void setBookmarks(ArrayList<Bookmark> bookmarks) {
        // The presenter is updated only while a contents popover exists.
        product.setBookmarks(bookmarks);
        if (bookmarkController != null) {
            bookmarkController.setBookmarks(product.getBookmarks());
            bookmarkController.refresh();
        }
    }

    @Override
    public void hideEmptyView() {
        bookmarksEmptyState.setVisibility(View.GONE);
        bookmarksRecycler.setVisibility(View.VISIBLE);
    }

    public void refreshDownloadMode() {
        downloadInParts = AudioBookUtils.getAudiobookBooleanSetting(activity, "auto_download_audiobooks_in_parts", false);
        // A mode change while the contents popover is open rebuilds it, with a post, for the new
        // list type.
        if (contentsPopup != null && getView() != null) {
            getView().post(() -> reopenContentsPopup());
        }
    }

    @Override
    public void onNext(PlaybackEvent event) {
        // Maps engine events to handler messages: 5 stopped, 3 progress, 2 paused, 1 started, 4
        // seek complete, 6 chapter complete, 7 ended and 8 speed change. The shared position
        // fields are written here before the message runs.
        if (event.getCode().equals(PlaybackEvent.PLAYBACK_STOPPED)) {
            Log.d("PlayerFragment", " PLAYBACK_STOPPED ");
            playerHandler.sendEmptyMessage(5);
        } else if (event.getCode().equals(PlaybackEvent.PLAYBACK_PROGRESS_UPDATE)) {
            int nextPartNumber = AudioBookUtils.findItemIdForChapter(parts, event.getChapter().getPart(),
                event.getChapter().getChapter());
            // The service decides from each progress event whether the next part still needs
            // downloading and prompts when it does.
            if (playerService != null && playerService.shouldShowNextPartNotification(event, nextPartNumber)) {
                Log.d("PlayerFragment", "Next part not downloaded, show download dialog");
                showDownloadNextPartDialog(nextPartNumber);
            }
            playbackController.onPlaybackEvent(event);
            Message message = new Message();
            message.what = 3;
            // arg1 carries the position in milliseconds. arg2 carries the chapter duration only
            // when the event has one; otherwise it stays 0 and updateProgress falls back to the
            // item size.
            playbackPosition = message.arg1 = event.getPosition().intValue();
            playingChapter = event.getChapter().getChapter();
            playingPart = event.getChapter().getPart();
            if (event.getDuration() != null) {
                chapterDuration = message.arg2 = event.getDuration().intValue();
            }
            playerHandler.sendMessage(message);
            if (sleepAtChapterEnd && playbackController.isSleepTimerVisible()) {
                Log.e("PlayerFragment", "PLAYBACK_PROGRESS_UPDATE - updateSleepTimer");
                playerHandler.post(() -> updateSleepTimeText());
            }
            playbackStarted = true;
        } else if (event.getCode().equals(PlaybackEvent.PLAYBACK_PAUSED)) {
            Log.d("PlayerFragment", " PLAYBACK_PAUSED ");
            playingChapter = event.getChapter().getChapter();
            playingPart = event.getChapter().getPart();
            playerHandler.sendEmptyMessage(2);
        } else if (event.getCode().equals(PlaybackEvent.PLAYBACK_STARTED)) {
            Log.d("PlayerFragment", " PLAYBACK_STARTED ");
            playerHandler.sendEmptyMessage(1);
        } else if (event.getCode().equals(PlaybackEvent.SEEK_COMPLETE)) {
            Log.d("PlayerFragment", " SEEK_COMPLETE ");
            playerHandler.sendEmptyMessage(4);
        } else if (event.getCode().equals(PlaybackEvent.CHAPTER_PLAYBACK_COMPLETED)) {
            Log.d("PlayerFragment", " CHAPTER COMPLETE ");
            playerHandler.sendEmptyMessage(6);
            playerHandler.post(this::updateCurrentPosition);
            // With the end of chapter timer set, the timer resets at chapter end and playback
            // pauses 1 s later.
            if (sleepAtChapterEnd) {
                sleepAtChapterEnd = false;
                lastSleepTimerIndex = 0;
                sleepTimerIndex = 0;
                playerHandler.post(() -> resetSleepTimerUi());
                playerHandler.postDelayed(this::pause2, 1000L);
            }
        } else if (event.getCode().equals(PlaybackEvent.PLAYBACK_ENDED)) {
            Log.d("PlayerFragment", " PLAYBACK ENDED ");
            playerHandler.sendEmptyMessage(7);
        } else if (event.getCode().equals(PlaybackEvent.PLAYBACK_RATE_CHANGE)) {
            Log.d("PlayerFragment", " PLAYBACK SPEED CHANGED ");
            playerHandler.sendEmptyMessage(8);
        } else if (event.getCode().equals(PlaybackEvent.AUDIO_FORMAT_ERROR)) {
            // Format errors close the player only after playback has started.
            if (playbackStarted) {
                goBack();
            } else {
                Log.d("PlayerFragment", "Error before playback start. Ignore");
            }
        }
    }

    public void requestPlayPause() {
        playbackController.togglePlayPause();
    }

    public void postVolumeRefresh() {
        playerHandler.post(() -> refreshVolume());
    }

    /**
     * Replacing the book rebuilds parts and chapters and drops both adapters, so the next contents
     * popover creates them from the new data.
     */
    public void setProduct(Audiobook book) {
        product = book;
        parts = AudioBookUtils.buildContentsItems(book);
        chapters = product.getDownloadItems();
        playableChaptersAdapter = null;
        partsAdapter = null;
    }

    /** The chapter position that startPlayback plays from. */
    public void setChapterPosition(ChapterPosition position) {
        product.setMainTrack(position);
    }

    /**
     * Arms checkAutoPlay for a single save and sync on the next started or progress message.
     */
    public void setAutoPlayRequested() {
        autoPlayRequested = true;
    }

    /**
     * Called by updateCurrentPosition each time the playing part or chapter changes, with the
     * previous and new values.
     */
    public interface OnCurrentPlayingChapterChangeListener {
        void onPlayingChapterChanged(int previousPart, int previousChapter, int currentPart, int currentChapter);
    }

    /**
     * Used in landscape, where adding a note passes the bookmark to the activity instead of
     * opening the contents popover.
     */
    public interface OnPassBookmarkToContentsFragmentListener {
        void onBookmarkPassed(Bookmark bookmark);
    }

    /**
     * Shows the soft keyboard when the note field gains focus. The request is posted so it runs
     * after the focus change completes.
     */
    private class NoteFocusChangeListener implements View.OnFocusChangeListener {
        private void showKeyboard(View view) {
            if (activity == null) {
                return;
            }
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Log.d("PlayerFragment", "Note focus change, now: " + hasFocus);
            if (hasFocus) {
                view.post(() -> showKeyboard(view));
            }
        }
    }
}
