/*
 * Coordinates one audiobook's playback between a PlayerView2 and the audio engine's playback and
 * download engines. attach must run before setBook, because setBook reads the view's activity.
 * Both must run before the transport methods, which read the book, its chapter list and the
 * engines. Skip, rewind, fast-forward and toggle read the current chapter from the playback engine
 * and pick a neighbouring chapter from the list when needed. They then drive the view through
 * playChapter, reload and setPosition, and while paused also through updateProgress and
 * refreshPlayState. Outside streaming mode a chapter that is not downloaded produces a
 * not-downloaded error on the view instead of playing, and on EPD devices two timestamp fields
 * limit toasts and skip prompts to one per minute.
 */
package com.lorvoro.bnaudiobooksdk;

import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkSection;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.library.model.Audiobook;
import app.library.model.Bookmark;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.Chapter;
import io.audioengine.mobile.DownloadEngine;
import io.audioengine.mobile.DownloadStatus;
import io.audioengine.mobile.PlaybackEngine;
import io.audioengine.mobile.PlaybackEvent;

import java.util.ArrayList;

public class PlayerPresenter {
    private PlayerView2 view;
    private Audiobook book;
    /**
     * Raw list of DownloadItem entries in play order; elements are cast on use, and several
     * methods call get(0) or get(size - 1), so the list must be non-empty once setBook has run.
     */
    private ArrayList chapters;
    /**
     * Contents items built from the book; they turn a part and chapter into the absolute index the
     * view highlights, and locate the part that holds a bookmark.
     */
    private ArrayList parts;
    /**
     * Read from the audiobook setting in setBook, defaulting to false; when true, part-level
     * errors and part downloads replace the chapter-level ones.
     */
    private boolean autoDownloadInParts;
    /**
     * Both engines stay null if attach cannot obtain them; the public transport methods check
     * playbackEngine for null before using it.
     */
    private DownloadEngine downloadEngine;
    private PlaybackEngine playbackEngine;
    /**
     * Epoch milliseconds of the last allowed toast; starting at 0 makes the first cooldown check
     * pass, since now minus 0 is far above 60000.
     */
    private long lastToastTime = 0;
    /**
     * Same role for skip prompts; it can also be set from outside through markSkipTime.
     */
    private long lastSkipTime = 0;

    /**
     * Returns the chapter after the one playing and wraps to the first: with five chapters, index
     * 4 is not below 4, so get(0) is returned.
     */
    private DownloadItem getNextChapter() {
        Chapter chapter = playbackEngine.getChapter();
        int index = AudioBookUtils.findChapterIndex(chapters, chapter.getPart(), chapter.getChapter());
        if (index < chapters.size() - 1) {
            return (DownloadItem) chapters.get(index + 1);
        } else {
            return (DownloadItem) chapters.get(0);
        }
    }

    /**
     * Walks the list, keeping the item seen just before the current one. If the current chapter is
     * first, the initial get(0) is returned, so unlike getNextChapter there is no wrap to the end.
     * If nothing matches, the loop ends on the last item.
     */
    private DownloadItem getPreviousChapter() {
        DownloadItem previousChapter = (DownloadItem) chapters.get(0);
        Chapter chapter = playbackEngine.getChapter();
        for (DownloadItem item : (ArrayList<DownloadItem>) chapters) {
            // Track count pairs with the engine's chapter number and track index with its part,
            // the same pairing used when ChapterPosition values are built below.
            if (item.getTrackCount() == chapter.getChapter() && item.getTrackIndex() == chapter.getPart()) {
                break;
            }
            previousChapter = item;
        }
        return previousChapter;
    }

    /**
     * True only when streaming mode is on (see isAndroidAutoMode) and the current chapter exists
     * but is not downloaded; callers use it to skip chapter-crossing jumps and paused-state
     * refreshes.
     */
    private boolean isStreaming() {
        return isAndroidAutoMode()
               && this.playbackEngine.getChapter() != null
               && this.playbackEngine.getChapter().getDownloadStatus() != DownloadStatus.DOWNLOADED;
    }

    /**
     * The item is used only for the status lookup; the last-chapter check looks at the chapter now
     * playing, so fast-forwarding near the end of the final chapter seeks inside it rather than
     * wrapping to the first.
     */
    private boolean isNextDownloaded(DownloadItem item) {
        DownloadItem last = (DownloadItem) chapters.get(chapters.size() - 1);
        Chapter chapter = this.playbackEngine.getChapter();
        if (chapter.getChapter() == last.getTrackCount() && chapter.getPart() == last.getTrackIndex()) {
            return false;
        }
        String status = AudioEngineManager.getInstance().getChapterDownloadState(book.getFilePath(), item.getTrackIndex(), item.getTrackCount());
        // The manager reports state as a string; constant-first equals also gives false for a null
        // status.
        return "DOWNLOADED".equals(status);
    }

    /**
     * Mirrors isNextDownloaded: it returns false while on the first chapter, so rewinding there
     * stays in the current chapter.
     */
    private boolean isPreviousDownloaded(DownloadItem item) {
        DownloadItem first = (DownloadItem) chapters.get(0);
        Chapter chapter = this.playbackEngine.getChapter();
        if (chapter.getChapter() == first.getTrackCount() && chapter.getPart() == first.getTrackIndex()) {
            return false;
        }
        String status = AudioEngineManager.getInstance().getChapterDownloadState(book.getFilePath(), item.getTrackIndex(), item.getTrackCount());
        return "DOWNLOADED".equals(status);
    }

    /**
     * Returns true if more than a minute has passed since the last toast time was recorded.
     */
    private boolean isToastCooldownOver() {
        return System.currentTimeMillis() - lastToastTime > 60000; // 60 seconds
    }

    /**
     * Returns true if more than a minute has passed since the last skip time was recorded.
     */
    private boolean isSkipCooldownOver() {
        return System.currentTimeMillis() - lastSkipTime > 60000;  // 60 seconds
    }

    /**
     * Sets the last time a toast was shown to now.
     */
    private void markToastTime() {
        lastToastTime = System.currentTimeMillis();
    }

    /**
     * On EPD devices, allows a toast at most once a minute; always allowed elsewhere.
     */
    public boolean canShowToast() {
        if (!EpdUtils.isEnabled())
            return true;
        // Checking also uses up the slot, because a true result stamps the time: calls at t, t +
        // 30 s and t + 61 s return true, false, true. Call it only when the toast will really be
        // shown.
        boolean cooldownOver = isToastCooldownOver();
        if (cooldownOver) {
            markToastTime();
        }
        return cooldownOver;
    }

    /**
     * On EPD devices, allows a skip prompt at most once a minute; always allowed elsewhere.
     */
    public boolean canShowSkipPrompt() {
        if (!EpdUtils.isEnabled())
            return true;
        // Same one-minute gate as canShowToast, with the time recorded through the public
        // markSkipTime.
        boolean cooldownOver = isSkipCooldownOver();
        if (cooldownOver) {
            markSkipTime();
        }
        return cooldownOver;
    }

    public void skipToNext() {
        if (this.playbackEngine != null) {
            // The next chapter wraps to the first after the last; it starts at offset 0 and the
            // view reloads before its position is reset.
            DownloadItem item = getNextChapter();
            view.playChapter(new ChapterPosition(item.getTrackIndex(), item.getTrackCount(), 0));
            view.reload();
            view.setPosition(0);
            // Only a paused player that is not streaming gets its progress bar and play icon
            // refreshed here, as 0 against the current chapter's duration.
            if (!isStreaming() && this.playbackEngine.isPaused()) {
                view.updateProgress(0, (int) this.playbackEngine.getChapter().getDuration());
                view.refreshPlayState();
            }
        }
    }

    public void togglePlayback() {
        // Without an activity there is no view to update, so nothing happens.
        if (view.getActivity2() == null) {
            return;
        }

        // isPlayable may show a not-downloaded error on the view before returning false.
        if (!isPlayable()) {
            return;
        }

        if (this.playbackEngine != null) {
            if (playbackEngine.isPlaying()) {
                view.pause2();
            } else {
                view.play();
            }
        }
    }

    public void skipToPrevious() {
        if (this.playbackEngine != null) {
            // The previous chapter of the first chapter is the first chapter itself, so this
            // restarts it at 0.
            DownloadItem item = getPreviousChapter();
            view.playChapter(new ChapterPosition(item.getTrackIndex(), item.getTrackCount(), 0));
            view.reload();
            view.setPosition(0);
            if (!isStreaming() && this.playbackEngine.isPaused()) {
                view.updateProgress(0, (int) this.playbackEngine.getChapter().getDuration());
                view.refreshPlayState();
            }
        }
    }

    /**
     * position is the current offset in milliseconds, and each step is 30000 ms.
     */
    public void rewind(long position) {
        if (this.playbackEngine != null) {
            long positionToSeek;
            // Within the first 30 s of a chapter, and when not streaming, the jump may cross into
            // the previous chapter.
            if (!isStreaming() && position <= 30000) {
                //previous chapter
                DownloadItem item = getPreviousChapter();
                boolean isPreviousDownloaded = isPreviousDownloaded(item);
                if (isPreviousDownloaded) {
                    // The start offset given to ChapterPosition is the previous item's
                    // getSizeBytes() minus the shortfall 30000 - position, cast to int and then
                    // divided by 1000 in integer math; setPosition later receives the same value.
                    positionToSeek = (int) (item.getSizeBytes() - (30000 - position)) / 1000;
                    view.playChapter(new ChapterPosition(item.getTrackIndex(), item.getTrackCount(), (int) positionToSeek));
                    view.reload();
                } else {
                    // Only the in-chapter seek is gated by isPlayable; the previous-chapter branch
                    // above is not.
                    if (!isPlayable()) {
                        return;
                    }
                    positionToSeek = (int) (position - 30000);
                    playbackEngine.seekTo(positionToSeek);
                }
            } else {
                // Any other case
                if (!isPlayable()) {
                    return;
                }
                // Example: position 45000 seeks to 15000.
                positionToSeek = (int) (position - 30000);
                playbackEngine.seekTo(positionToSeek);
            }
            view.setPosition(positionToSeek);
            // Same paused-only refresh as in skipToNext, using the new offset.
            if (!isStreaming() && this.playbackEngine.isPaused()) {
                view.updateProgress((int) positionToSeek, (int) this.playbackEngine.getChapter().getDuration());
                view.refreshPlayState();
            }
        }
    }

    public void fastForward(long position) {
        if (this.playbackEngine != null) {
            // The playability check comes before any chapter-boundary logic, so an unplayable
            // chapter stops here with only the error shown.
            if (!isPlayable()) {
                return;
            }
            // end is the milliseconds left in the chapter: duration 600000 at position 590000
            // gives end 10000.
            long end = playbackEngine.getChapter().getDuration() - position;
            long positionToSeek = position + 30000;
            // With 30 s or less left, and when not streaming, the jump may move into the next
            // chapter.
            if (!isStreaming() && end <= 30000) {
                //next chapter
                DownloadItem item = getNextChapter();
                boolean nextDownloaded = isNextDownloaded(item);
                if (nextDownloaded) {
                    // The cast binds before the division, so the leftover 30000 - end milliseconds
                    // become whole seconds: end 10000 gives 20000 / 1000 = 20 as the next
                    // chapter's start.
                    int nextStart = (int) (30000 - end) / 1000;
                    view.playChapter(new ChapterPosition(item.getTrackIndex(), item.getTrackCount(), nextStart));
                    view.reload();
                    // The view receives the same leftover in milliseconds, 20000 in that example.
                    positionToSeek = 30000 - end;
                } else {
                    // If the next chapter is missing, or the current one is last, playback stays
                    // here and seeks ahead by 30000.
                    playbackEngine.seekTo(positionToSeek);
                }
            } else {
                // Any other case
                playbackEngine.seekTo(positionToSeek);
            }
            view.setPosition(positionToSeek);
            if (!isStreaming() && this.playbackEngine.isPaused()) {
                view.updateProgress((int) positionToSeek, (int) this.playbackEngine.getChapter().getDuration());
                view.refreshPlayState();
            }
        }
    }

    public void onPlaybackEvent(PlaybackEvent event) {
        // A streaming event outside streaming mode is handled as an error: the chapter is
        // highlighted, playback pauses, listening time is recorded, and a part or chapter error is
        // shown depending on the setting.
        if (!isAndroidAutoMode() && event.isStreaming()) {
            int index = AudioBookUtils.getChapterAbsIndex(parts, event.getChapter().getPart(), event.getChapter().getChapter());
            view.highlightChapter(index);
            playbackEngine.pause();
            UsageStatisticsUtil.calculateTimeInfo(view.getActivity2(), false);
            if (autoDownloadInParts) {
                view.showPartNotDownloadedError(index);
            } else {
                view.showNotDownloadedError(index);
            }
        }
    }

    /**
     * Must run first: setBook and isAndroidAutoMode read the view, and the transport methods need
     * the engines. Failures are logged and leave the engines null.
     */
    public void attach(PlayerView2 playerView) {
        this.view = playerView;
        try {
            this.playbackEngine = AudioEngine.Companion.getInstance().getPlaybackEngine();
            this.downloadEngine = AudioEngine.Companion.getInstance().getDownloadEngine();
        } catch (Exception ex) {
            Log.e("PlayerFragmentPresenter", " Error getting Player Engine Instance");
        }
    }

    public boolean isPlayable() {
        // Stays NOT_DOWNLOADED when there is no engine or chapter, which leads to false below.
        DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;
        if (this.playbackEngine != null && playbackEngine.getChapter() != null) {
            if (this.downloadEngine != null) {
                // toBlocking().first() waits on the calling thread for the download engine's first
                // status emission.
                status = downloadEngine.getStatus(book.getFilePath(), playbackEngine.getChapter().getPart(),
                        playbackEngine.getChapter().getChapter()).toBlocking().first();
            } else {
                // Without a download engine, the chapter's own status is used.
                status = playbackEngine.getChapter().getDownloadStatus();
            }
        }
        // In streaming mode any status is playable; otherwise anything short of DOWNLOADED fails.
        if (!isAndroidAutoMode() && status != DownloadStatus.DOWNLOADED) {
            // With no chapter to point at, this returns false without showing an error.
            if (this.playbackEngine == null || playbackEngine.getChapter() == null) {
                return false;
            }
            Chapter chapter = playbackEngine.getChapter();
            int index = AudioBookUtils.getChapterAbsIndex(parts, chapter.getPart(), chapter.getChapter());
            if (autoDownloadInParts) {
                view.showPartNotDownloadedError(index);
            } else {
                view.showNotDownloadedError(index);
            }
            return false;
        }
        return true;
    }

    /**
     * True when streaming is allowed for this activity and EPD state, or when the listening device
     * reports ANDROID_AUTO; this single check stands for streaming mode across the class.
     */
    public boolean isAndroidAutoMode(){
        final String mode = DeviceUtils.checkListeningDevice(view.getActivity2());
        return AudioBookUtils.isStreamingAllowed(view.getActivity2(), EpdUtils.isEnabled()) ||
               "ANDROID_AUTO".equals(mode);
    }

    /**
     * Shows loading, queries the selected chapter's status synchronously, then takes the first
     * matching outcome: no-network toast, play, part download, or not-downloaded toast.
     */
    public void onChapterSelected(Bookmark bookmark) {
        view.showLoading();
        DownloadStatus status = downloadEngine.getStatus(book.getFilePath(),
                bookmark.getTrack().getPart(),
                bookmark.getTrack().getChapter()).toBlocking().first();
        // This toast branch applies only when the chapter is not downloaded, streaming mode is on
        // and checkConnectivityOrShowDialog returns false.
        if (status != DownloadStatus.DOWNLOADED && isAndroidAutoMode() &&
                !NookSystemUtils.checkConnectivityOrShowDialog(view.getActivity2())) {
                Toast.makeText(view.getActivity2(),
                    view.getActivity2().getString(ResourceIds.stream_no_network),
                    Toast.LENGTH_LONG).show();
        } else if (isAndroidAutoMode() || status == DownloadStatus.DOWNLOADED) {
            // Reached when streaming mode has connectivity, or when the chapter is already
            // downloaded.
            view.playChapter(bookmark.getTrack());
        } else if (autoDownloadInParts){
            // In part mode the whole part containing the bookmark is downloaded; a null result
            // means no part holds it, and nothing further happens.
            BookmarkSection part = AudioBookUtils.findItemForPosition(bookmark.getTrack(), parts);
            if (part != null) {
                if (NookSystemUtils.checkConnectivityOrShowDialog(view.getActivity2())) {
                    view.downloadPart(part);
                } else {
                    Toast.makeText(view.getActivity2(),
                            view.getActivity2().getString(ResourceIds.part_download_no_network),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else{
            // In chapter mode, a chapter that is not downloaded only produces a short toast.
            Toast.makeText(view.getActivity2(),
                    view.getActivity2().getString(ResourceIds.chapter_not_downloaded),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the last skip time to now.
     */
    public void markSkipTime() {
        lastSkipTime = System.currentTimeMillis();
    }

    public void setBook(Audiobook book) {
        this.book = book;
        // parts and chapters are rebuilt from the new book on every call; attach must have run,
        // because the setting lookup below goes through the view's activity.
        this.parts = AudioBookUtils.buildContentsItems(book);

        this.chapters = this.book.getDownloadItems();
        autoDownloadInParts = AudioBookUtils.getAudiobookBooleanSetting(view.getActivity2(),
                "auto_download_audiobooks_in_parts", false);
    }
}
