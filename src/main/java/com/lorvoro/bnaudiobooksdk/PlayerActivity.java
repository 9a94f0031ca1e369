/*
 * Runs the audiobook player screen, built from a PlayerFragment and, in landscape only, a
 * ContentsFragment that it passes chapter, bookmark and download updates between. onCreate gets
 * the AudioEngine playback engine and reads the product and flags from the launching intent. It
 * then either keeps the current playback of the same book or pauses other playback and starts the
 * player service for this one. Finally it registers broadcast receivers and asks once per
 * saved-state lifetime for a last-read-position sync. Receivers registered in onCreate are
 * unregistered in onDestroy through null-guarded helpers. onNewIntent can switch the product or
 * resume playback without recreating the activity.
 */
package com.lorvoro.bnaudiobooksdk;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.ActivityUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkAdapter;
import com.lorvoro.lib.epdcommon.EpdUtils;
import style.NookStyle;

import app.library.model.Audiobook;
import app.library.model.AudiobooksBridge;
import app.library.model.Bookmark;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.PlaybackEngine;

import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity implements ContentsFragment.OnUpdateChapterTitleListener,
        PlayerFragment.OnCurrentPlayingChapterChangeListener, PlayerFragment.OnPassBookmarkToContentsFragmentListener {

    /**
     * Read from a boolean resource in onCreate; only when it is true is contentsFragment looked
     * up, so in portrait that field stays null.
     */
    private boolean isLandscape;
    private PlaybackEngine playbackEngine;
    private PlayerFragment playerFragment;
    private ContentsFragment contentsFragment;
    private Audiobook audiobookProduct;
    private PlaybackEventReceiver playbackReceiver;
    private FinishPlayerReceiver finishReceiver;
    private HomeKeyReceiver homeKeyReceiver;
    private HeadsetReceiver headsetReceiver;
    private Dialog tutorialDialog;
    private boolean isLrpDownloaded;
    private ScreenStatusReceiver screenStatusReceiver;
    private DownloadSettingsReceiver downloadSettingsReceiver;
    /**
     * Becomes true when the read-position-done broadcast arrives and is carried through
     * onSaveInstanceState, so a recreated activity does not send the sync request again.
     */
    private boolean syncLrpChecked = false;

    public void pauseAndShowLoading() {
        this.playerFragment.startLoading();
    }

    @Override
    public void updateChapterTitle(int bookmarkID) {
        this.playerFragment.updateChapterName(bookmarkID);
    }

    @Override
    public void onBookmarkPassed(Bookmark bookmark) {
        this.contentsFragment.onAction(bookmark, BookmarkAdapter.BookmarkMode.VIEW_MODE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style and insets are applied before setContentView; NookStyle is skipped when
        // EpdUtils reports the mode is enabled.
        if (!EpdUtils.isEnabled()) {
            NookStyle.apply(this);
        }
        ActivityUtils.setupInsets(this);
        super.onCreate(savedInstanceState);

        ReaderUtils.finishReader(this);

        setContentView(LayoutRes2.player_activity_layout);
        ActivityUtils.configureStatusBar(PlayerActivity.this);
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.status_bar_color));

        this.isLandscape = getResources().getBoolean(BoolResources.isLandscape);

        // If the engine cannot be obtained, onCreate returns here: no product is read,
        // playerFragment stays null and no receiver is registered, so the later unregister helpers
        // find null fields and do nothing.
        try {
            this.playbackEngine = AudioEngine.Companion.getInstance().getPlaybackEngine();
        } catch (AudioEngineException e) {
            Log.e("PlayerActivity", " Exception initializing AudioEngine" + e);
            return;
        }

        this.audiobookProduct = getIntent().getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product");

        boolean manageDownload = getIntent().getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.manage.download", false);
        // An absent extra counts as downloaded, and the other places that read this extra use the
        // same default of true.
        this.isLrpDownloaded = getIntent().getBooleanExtra("com.bn.intent.extra.is.lrp.downloaded", true);

        playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(AudiobookViewIds.player_holder);

        // A manage-download launch clears its notification; in portrait the request reaches the
        // player fragment as an argument, because landscape has no such handling here.
        if (manageDownload) {
            cancelManageDownloadsNotification();
            if (!this.isLandscape) {
                Bundle manageArgs = new Bundle();
                manageArgs.putBoolean("com.lorvoro.bnaudiobooksdk.extra.manage.download", true);
                playerFragment.setArguments(manageArgs);
            }

        }

        if (isLandscape) {
            contentsFragment = (ContentsFragment) getSupportFragmentManager().findFragmentById(AudiobookViewIds.contents_holder);
        }

        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // The tutorial shows until a dismissal writes false; a missing key counts as not yet seen.
        if (pref.getBoolean("show_tutorial", true)) {
            this.tutorialDialog = TutorialDialog.createTutorialDialog(this);
            this.tutorialDialog.setOnDismissListener(dialog -> onTutorialDismissed(pref, dialog));
        }
        // The same book is already loaded when the engine is playing, paused or buffering and its
        // content id equals this product's file path. In that case the service is restarted only
        // if the intent asks to load a bookmark. Any other case pauses current playback and starts
        // this book.
        if ((playbackEngine.isPlaying() || playbackEngine.isPaused() || playbackEngine.isBuffering()) && playbackEngine.getContent().getId().equals(audiobookProduct.getFilePath())) {
            Bundle args = getIntent().getExtras();
            boolean shouldLoadBook = args.getBoolean("com.lorvoro.bnaudiobooksdk.extra.audiobook.load.bookmark");
            if (shouldLoadBook) {
                // Starting requires either the downloaded flag, which defaults to true, or a true
                // result from AudiobooksBridge.initialize; initialize is called only when the flag
                // is false.
                if (getIntent().getBooleanExtra("com.bn.intent.extra.is.lrp.downloaded", true) || AudiobooksBridge.initialize(PlayerActivity.this)) {
                    playerFragment.startPlayerService(audiobookProduct.getPreviewTrack());
                }
            }
        } else {
            // Other playback is paused before this book starts, and the usage statistics are
            // updated for that stop.
            if (playbackEngine.isPlaying()) {
                playbackEngine.pause();
                UsageStatisticsUtil.calculateTimeInfo(PlayerActivity.this, false);
            }

            if (getIntent().getBooleanExtra("com.bn.intent.extra.is.lrp.downloaded", true) || AudiobooksBridge.initialize(PlayerActivity.this)) {
                playerFragment.startPlayerService(audiobookProduct.getPreviewTrack());
            }
        }
        registerFinishReceiver();
        registerHomeKeyReceiver();
        registerHeadsetReceiver();
        registerPlaybackReceiver();
        registerScreenStatusReceiver();
        registerDownloadSettingsReceiver();
        // The saved flag is restored before the check below, so recreating the activity, including
        // through the restart-play broadcast, does not send a second sync request.
        if (savedInstanceState != null) {
            syncLrpChecked = savedInstanceState.getBoolean("sync_lrp_checked");
        }
        if (!syncLrpChecked) {
            requestLrpSync();
        }
    }

    /**
     * Clears the field first, so onDestroy does not dismiss a dialog that is already closed. The
     * preference is written only while the activity is not destroyed, so a dialog closed by
     * teardown shows again next launch.
     */
    private void onTutorialDismissed(SharedPreferences pref, DialogInterface dialog) {
        this.tutorialDialog = null;
        if (!isDestroyed()) {
            pref.edit().putBoolean("show_tutorial", false).apply();
        }
    }

    /**
     * The headset and home-key receivers exist only when EpdUtils reports the mode is enabled;
     * otherwise their fields stay null and unregistering skips them.
     */
    private void registerHeadsetReceiver() {
        if (!EpdUtils.isEnabled()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        this.headsetReceiver = new HeadsetReceiver();
        IntentUtils.registerReceiver(this, this.headsetReceiver, filter);
    }

    /**
     * Each action listed here is handled by a case in PlaybackEventReceiver.onReceive; an action
     * added to this filter without a case is ignored.
     */
    private void registerPlaybackReceiver() {
        IntentFilter filter = new IntentFilter("com.lorvoro.bnaudiobooksdk.intent.update.bookmark.list");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.chapter.download.started");
        filter.addAction("com.bn.nook.intent.action.do.get.readposition.done");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.play_audiobook_no_output");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.restart.play.audiobook");
        this.playbackReceiver = new PlaybackEventReceiver();
        IntentUtils.registerReceiver(this, this.playbackReceiver, filter);
    }

    private void registerDownloadSettingsReceiver() {
        Log.d("PlayerActivity", "registerDownloadSettingsChangedReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.download_settings_changed");
        // An existing receiver object is reused rather than replaced.
        if (downloadSettingsReceiver == null) {
            downloadSettingsReceiver = new DownloadSettingsReceiver();
        }
        IntentUtils.registerReceiver(this, downloadSettingsReceiver, filter);
    }

    private void registerHomeKeyReceiver() {
        if (!EpdUtils.isEnabled()) {
            return;
        }
        IntentFilter filter = new IntentFilter("com.lorvoro.action.HOME_KEY_PRESSED");
        this.homeKeyReceiver = new HomeKeyReceiver();
        IntentUtils.registerReceiver(this, this.homeKeyReceiver, filter);
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter("com.lorvoro.bnaudiobooksdk.intent.finish_player");
        this.finishReceiver = new FinishPlayerReceiver();
        IntentUtils.registerReceiver(this, this.finishReceiver, filter);
    }

    /**
     * Unregisters any earlier screen receiver first, so repeated calls never leave two registered.
     * The receiver is given the product as it is at this moment.
     */
    private void registerScreenStatusReceiver() {
        unregisterScreenStatusReceiver();
        this.screenStatusReceiver = new ScreenStatusReceiver(this, audiobookProduct);
        IntentFilter screenStatusFilter = new IntentFilter();
        screenStatusFilter.addAction("android.intent.action.SCREEN_OFF");
        screenStatusFilter.addAction("android.intent.action.SCREEN_ON");
        screenStatusFilter.addAction("android.intent.action.USER_PRESENT");
        IntentUtils.registerReceiver(this, this.screenStatusReceiver, screenStatusFilter);
    }

    /**
     * The product's getPublisher value is sent as the ean extra; the same value is what the
     * receiver compares with incoming ean extras.
     */
    private void requestLrpSync() {
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.kickoff.lrp");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", audiobookProduct.getPublisher());
        IntentUtils.sendIntent(PlayerActivity.this, intent);
    }

    private boolean isHomeKeyIntent(Intent intent) {
        // A home-key press counts only while the lock screen is not locked.
        return "com.lorvoro.action.HOME_KEY_PRESSED".equals(intent.getAction()) && !EpdUtils.isLockScreenLocked();
    }

    /**
     * The null check covers an onCreate that returned before the product was read.
     */
    private void saveAndFinish() {
        if (audiobookProduct != null) {
            AudioEngineManager.getInstance().unsubscribe(audiobookProduct.getFilePath());
        }
        finish();
    }

    /**
     * The tutorial dialog is dismissed before the window goes away, and every receiver is
     * unregistered. In EPD mode the product is also unsubscribed from AudioEngineManager.
     */
    @Override
    protected void onDestroy() {
        if (tutorialDialog != null) {
            tutorialDialog.dismiss();
        }
        unregisterFinishReceiver();
        unregisterHomeKeyReceiver();
        unregisterHeadsetReceiver();
        unregisterPlaybackReceiver();
        unregisterScreenStatusReceiver();
        unregisterDownloadSettingsReceiver();
        if (EpdUtils.isEnabled()) {
            saveAndFinish();
        }
        super.onDestroy();
    }

    private void unregisterDownloadSettingsReceiver() {
        Log.d("PlayerActivity", "unRegisterDownloadSettingsChangedReceiver");
        if (this.downloadSettingsReceiver != null) {
            unregisterReceiver(this.downloadSettingsReceiver);
            this.downloadSettingsReceiver = null;
        }
    }

    private void unregisterFinishReceiver() {
        if (this.finishReceiver != null) {
            unregisterReceiver(this.finishReceiver);
            this.finishReceiver = null;
        }
    }

    /**
     * The receiver's event subscriptions are dropped before it is unregistered, and the field is
     * cleared in every case.
     */
    private void unregisterScreenStatusReceiver() {
        if (this.screenStatusReceiver != null) {
            this.screenStatusReceiver.unsubscribeEvents();
            unregisterReceiver(this.screenStatusReceiver);
        }
        this.screenStatusReceiver = null;
    }

    private void unregisterHeadsetReceiver() {
        if (this.headsetReceiver != null) {
            unregisterReceiver(this.headsetReceiver);
            this.headsetReceiver = null;
        }
    }

    private void unregisterPlaybackReceiver() {
        if (this.playbackReceiver != null) {
            unregisterReceiver(this.playbackReceiver);
            this.playbackReceiver = null;
        }
    }

    private void unregisterHomeKeyReceiver() {
        if (this.homeKeyReceiver != null) {
            unregisterReceiver(this.homeKeyReceiver);
            this.homeKeyReceiver = null;
        }
    }

    /**
     * Volume keys refresh the fragment's display but still fall through to default handling, so
     * the system still changes the volume. Media play and pause keys are consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                playerFragment.postVolumeRefresh();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                playerFragment.requestPlayPause();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("PlayerActivity", "onNewIntent: " + intent.getAction());
        // Portrait shows the manage-downloads view directly; in landscape only the notification is
        // cleared.
        if ("com.lorvoro.bnaudiobooksdk.intent.manage.downloads".equals(intent.getAction())) {
            cancelManageDownloadsNotification();
            if (!this.isLandscape) {
                playerFragment.showManageDownloads();
            }
        }
        // The downloaded flag is read from the activity's current intent, not from the new one,
        // because setIntent is not called here.
        if (intent.getExtras() != null
                && intent.getExtras().getBoolean("com.lorvoro.bnaudiobooksdk.extra.audiobook.load.bookmark")
                && getIntent().getBooleanExtra("com.bn.intent.extra.is.lrp.downloaded", true)) {
            this.audiobookProduct = intent.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product");
            playerFragment.setProduct(audiobookProduct);
            playerFragment.startPlayerService(audiobookProduct.getPreviewTrack());
        } else {
            // Without a bookmark request, the service restarts only when the new product's file
            // path differs from the engine's loaded content id; the same book keeps playing
            // untouched.
            Audiobook product = intent.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product");
            if (this.playbackEngine != null && product != null) {
                if (!this.playbackEngine.getContent().getId().equals(product.getFilePath())) {
                    this.audiobookProduct = product;
                    playerFragment.setProduct(product);
                    playerFragment.startPlayerService(product.getPreviewTrack());
                }
            }
        }

        // If this book is loaded and paused, it resumes and reading-time counting restarts, so
        // reopening the screen continues playback.
        if (this.playbackEngine != null && this.playbackEngine.isPaused() && this.playbackEngine.getContent().getId().equals(audiobookProduct.getFilePath())) {
            this.playbackEngine.resume();
            UsageStatisticsUtil.startCountReadingTime();
            UsageStatisticsUtil.updateStreak(this, false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        playerFragment.getPlayerHandler().sendEmptyMessage(1);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so the check in onCreate sees the flag after a configuration change or a
        // recreate.
        outState.putBoolean("sync_lrp_checked", this.syncLrpChecked);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // playerFragment is null when onCreate returned early, which also avoids touching a null
        // engine. In EPD mode with the screen unlocked, leaving the screen pauses playback.
        // Otherwise a playing or paused book only saves and syncs its position.
        if (playerFragment != null) {
            if (EpdUtils.isEnabled() && !EpdUtils.isLockScreenLocked()) {
                playerFragment.pause2();
            } else if (this.playbackEngine.isPaused() || this.playbackEngine.isPlaying()) {
                playerFragment.saveAndSyncPosition();
            }
        }
    }

    @Override
    public void onPlayingChapterChanged(int chapterIndex, int bookmark, int offset, int trackDuration) {
        // Only landscape has a contents fragment to update.
        if (isLandscape) {
            this.contentsFragment.onPlaybackPositionChanged(chapterIndex, bookmark, offset, trackDuration);
        }
    }

    public InputMethodManager getInputMethodManager() {
        return (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    /**
     * Download state goes to the contents fragment when it exists (landscape) and otherwise to the
     * player fragment, never to both.
     */
    private void updateDownloadState(boolean isDownloading) {
        if (contentsFragment != null) {
            contentsFragment.refreshDownloads(isDownloading);
        } else if (playerFragment != null) {
            playerFragment.refreshPartStates(isDownloading);
        }
    }

    /**
     * Cancels the notification with this fixed id; manage-download launches call this from both
     * onCreate and onNewIntent.
     */
    private void cancelManageDownloadsNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1852956382);
    }

    private void updateChapterDownload(String ean, int partNumber, int chapterNumber) {
        if (contentsFragment != null) {
            contentsFragment.observeDownloadStatus(ean, partNumber, chapterNumber);
        } else if (playerFragment != null) {
            playerFragment.observeDownloadStatus(ean, partNumber, chapterNumber);
        }
    }

    private class FinishPlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PlayerActivity", "Received " + intent.getAction());
            PlayerActivity.this.finish();
        }
    }

    /**
     * Called for wired headset plug changes and Bluetooth connection changes, so the fragment
     * re-checks where audio can play.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            playerFragment.checkAudioOutput();
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PlayerActivity", "onReceive " + intent.getAction());
            if (isHomeKeyIntent(intent)) {
                saveAndFinish();
            }
        }
    }

    private class DownloadSettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("PlayerActivity", "DownloadSettingsChangedReceiver onReceive: action = " + action);
            if ("com.lorvoro.bnaudiobooksdk.intent.download_settings_changed".equals(action) && playerFragment != null) {
                playerFragment.refreshDownloadMode();
            }
        }
    }

    private class PlaybackEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PlayerActivity", "onReceive: " + intent);
            String action = intent.getAction();
            switch (action) {
                case "com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event":
                    String ean = intent.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
                    // A missing code is -1 and matches neither branch. Code 2 marks downloading as
                    // started, codes 4 and 7 mark it as stopped, and other codes are ignored, as
                    // are events for other books.
                    int eventCode = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", -1);
                    if (audiobookProduct.getPublisher().equals(ean) && eventCode == 2) {
                        updateDownloadState(true);
                    } else if (audiobookProduct.getPublisher().equals(ean) && (eventCode == 4 || eventCode == 7)) {
                        updateDownloadState(false);
                    }

                    break;
                // Playback is paused before the dialog is shown, but the dialog appears even if
                // nothing was playing.
                case "com.lorvoro.bnaudiobooksdk.intent.play_audiobook_no_output":
                    if (playbackEngine.isPlaying()) {
                        playerFragment.pause2();
                    }
                    playerFragment.showNoAudioOutputDialog();
                    break;
                case "com.lorvoro.bnaudiobooksdk.intent.restart.play.audiobook":
                    // The new intent is installed before recreate, so the next onCreate reads this
                    // broadcast's extras as its launch extras.
                    setIntent(intent);
                    recreate();
                    break;
                case "com.lorvoro.bnaudiobooksdk.intent.update.bookmark.list":
                    // The same list is stored on the product and on each fragment that exists,
                    // keeping every bookmark view in step.
                    ArrayList<Bookmark> bookmarks = intent.getParcelableArrayListExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.list");
                    audiobookProduct.setBookmarks(bookmarks);
                    playerFragment.setBookmarks(bookmarks);
                    if (contentsFragment != null) {
                        contentsFragment.updateBookmarks(bookmarks);
                    }
                    break;
                case "com.lorvoro.bnaudiobooksdk.intent.chapter.download.started":
                    String contentId = intent.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.content.id");
                    int part = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part", -1);
                    int chapter = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter", -1);
                    // Matched by content id against the file path rather than by ean; a part or
                    // chapter left at the default -1 means the broadcast is ignored.
                    if (audiobookProduct.getFilePath().equals(contentId) && part != -1 && chapter != -1) {
                        updateChapterDownload(contentId, part, chapter);
                    }
                    break;
                case "com.bn.nook.intent.action.do.get.readposition.done":
                    String positionEan = intent.getStringExtra("com.bn.intent.extra.getreadposition.ean");
                    String position = intent.getStringExtra("com.bn.intent.extra.getreadposition.value");
                    boolean syncMostRecent = intent.getBooleanExtra("com.bn.intent.extra.syn.lrp.more.recent", true);
                    // The cloud position is checked only for this book, while the activity is not
                    // finishing and the sender marks it as more recent.
                    if (audiobookProduct.getPublisher().equals(positionEan) && !isFinishing() && syncMostRecent) {
                        playerFragment.checkCloudPosition(position);
                    }
                    // The flag and the autoplay request are set whether or not the position was
                    // used, so any reply ends the once-per-instance sync.
                    syncLrpChecked = true;
                    playerFragment.setAutoPlayRequested();
                    break;
            }
        }

    }
}
