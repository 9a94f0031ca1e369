/*
 * Binds one chapter row of the contents list: its display name, duration text, and colours and
 * typeface chosen from the chapter's download state and its downloaded flag. It is also an RxJava
 * observer: after bind stores the engine, book id and chapter, subscribeStatus listens on the main
 * thread to the engine's status for the chapter's tracks, and each status updates the chapter's
 * state and restyles the row. Call unsubscribe before subscribing again, since subscribeStatus
 * overwrites the stored subscription.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.bnaudiobooksdk.AudiobookViewIds;
import com.lorvoro.bnaudiobooksdk.BoolResources;
import com.lorvoro.bnaudiobooksdk.ColorRes;
import com.lorvoro.bnaudiobooksdk.ResourceIds;

import app.library.model.DownloadItem;
import app.library.model.DownloadState;

import style.NookStyle;

import groups.BaseViewHolder;

import io.audioengine.mobile.DownloadEngine;
import io.audioengine.mobile.DownloadStatus;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ChapterViewHolder extends BaseViewHolder implements Observer<DownloadStatus> {
    private View itemLayout;
    private TextView durationView;
    private TextView chapterNumberView;
    private TextView currentMarker;
    private ProgressBar progressBar;
    /**
     * The subscription from the last subscribeStatus call, released by unsubscribe.
     */
    private Subscription subscription;
    private DownloadEngine downloadEngine;
    private String bookId;
    /**
     * False whenever the layout has no progress bar; otherwise taken from a resource flag.
     */
    private final boolean showProgress;
    private Context context;
    private DownloadItem chapter;
    /**
     * Read once from the audiobook settings at construction; it changes how untitled chapters are
     * numbered in bind.
     */
    private boolean autoDownloadParts;

    public ChapterViewHolder(@NonNull View itemView, View.OnClickListener listener) {
        super(itemView);
        itemView.setTag(this);
        context = itemView.getContext();
        progressBar = itemView.findViewById(AudiobookViewIds.download_progress);
        currentMarker = itemView.findViewById(AudiobookViewIds.current_chapter_marker);
        chapterNumberView = itemView.findViewById(AudiobookViewIds.tv_chapter_number);
        durationView = itemView.findViewById(AudiobookViewIds.tv_chapter_duration);
        itemLayout = itemView.findViewById(AudiobookViewIds.chapter_item_layout);
        itemView.setOnClickListener(listener);

        if (progressBar != null) {
            showProgress = context.getResources().getBoolean(BoolResources.chapter_item_show_download_progress);
        } else {
            showProgress = false;
        }
        itemView.setOnClickListener(listener);
        autoDownloadParts = AudioBookUtils.getAudiobookBooleanSetting(itemView.getContext(), "auto_download_audiobooks_in_parts", false);
    }

    /**
     * Styles on two axes. DOWNLOADED state selects the default background and duration colours,
     * any other state the not-downloaded ones. getDownloaded true gives the playing marker colour,
     * a selected marker and bold Lato; false gives the marker and text colours of the current
     * state with normal weight.
     */
    private void applyChapterStyle(DownloadItem chapter) {
        if (chapter.getState() == DownloadState.DOWNLOADED) {
            itemLayout.setBackgroundColor(context.getResources().getColor(ColorRes.default_chapter_background_color));
            durationView.setTextColor(context.getResources().getColor(ColorRes.default_chapter_duration_color));
            if (chapter.getDownloaded()) {
                currentMarker.setBackgroundColor(context.getResources().getColor(ColorRes.playing_chapter_marker_color));
                currentMarker.setSelected(true);
                chapterNumberView.setTextColor(context.getResources().getColor(ColorRes.playing_chapter_text_color));
                chapterNumberView.setTypeface(NookStyle.getTypeface("Lato", Typeface.BOLD));
            } else {
                currentMarker.setBackgroundColor(context.getResources().getColor(ColorRes.default_chapter_marker_color));
                currentMarker.setSelected(false);
                chapterNumberView.setTextColor(context.getResources().getColor(ColorRes.default_chapter_text_color));
                chapterNumberView.setTypeface(NookStyle.getTypeface("Lato", Typeface.NORMAL));
            }
        } else {
            itemLayout.setBackgroundColor(context.getResources().getColor(ColorRes.not_downloaded_chapter_background_color));
            durationView.setTextColor(context.getResources().getColor(ColorRes.not_downloaded_chapter_duration_color));
            if (chapter.getDownloaded()) {
                currentMarker.setBackgroundColor(context.getResources().getColor(ColorRes.playing_chapter_marker_color));
                currentMarker.setSelected(true);
                chapterNumberView.setTextColor(context.getResources().getColor(ColorRes.playing_chapter_text_color));
                chapterNumberView.setTypeface(NookStyle.getTypeface("Lato", Typeface.BOLD));
            } else {
                currentMarker.setBackgroundColor(context.getResources().getColor(ColorRes.not_downloaded_chapter_marker_color));
                currentMarker.setSelected(false);
                chapterNumberView.setTextColor(context.getResources().getColor(ColorRes.not_downloaded_chapter_text_color));
                chapterNumberView.setTypeface(NookStyle.getTypeface("Lato", Typeface.NORMAL));
            }
        }
    }

    /**
     * Stores the engine, book id and chapter that subscribeStatus needs. A non-empty title is used
     * as the name. Otherwise, when noTitle or autoDownloadParts is set, position 0 is the
     * introduction and position n is chapter n; in all other cases the number is position + 1, so
     * position 2 reads as chapter 3.
     */
    public void bind(@NonNull DownloadItem chapter, int position, boolean noTitle, DownloadEngine engine, String bookId) {
        this.downloadEngine = engine;
        this.bookId = bookId;
        this.chapter = chapter;

        String chapterName;
        if (!TextUtils.isEmpty(chapter.getTitle())) {
            chapterName = chapter.getTitle();
        } else if (noTitle || autoDownloadParts) {
            if (position == 0) {
                chapterName = context.getString(ResourceIds.chapter_name_introduction);
            } else {
                chapterName = context.getString(ResourceIds.chapter, position);
            }
        } else {
            chapterName = context.getString(ResourceIds.chapter, position + 1);
        }

        // The duration text is formatted from getSizeBytes.
        String duration = AudioBookUtils.formatDuration(chapter.getSizeBytes());
        chapterNumberView.setText(chapterName);
        durationView.setText(duration);
        applyChapterStyle(chapter);

        // Gives the marker the chapter name as its accessibility label.
        currentMarker.setContentDescription(chapterName);
    }

    /**
     * Both progress methods do nothing when showProgress is false; hiding uses INVISIBLE, so the
     * bar keeps its space in the row.
     */
    public void showProgressBar() {
        if (showProgress && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (showProgress && progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the main thread because of observeOn in subscribeStatus. DOWNLOADED and DOWNLOADING
     * map directly, and every other status becomes NOT_DOWNLOADED; the state is written into the
     * shared DownloadItem before the row is restyled.
     */
    @Override
    public void onNext(DownloadStatus downloadStatus) {
        if (downloadStatus == DownloadStatus.DOWNLOADED) {
            chapter.setState(DownloadState.DOWNLOADED);
        } else if (downloadStatus == DownloadStatus.DOWNLOADING) {
            chapter.setState(DownloadState.DOWNLOADING);
        } else {
            chapter.setState(DownloadState.NOT_DOWNLOADED);
        }
        applyChapterStyle(chapter);
    }

    /**
     * Completion and errors leave the row with the style its last status gave it.
     */
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    /**
     * Does nothing until bind has supplied an engine and a chapter.
     */
    public void subscribeStatus() {
        if (this.downloadEngine != null && chapter != null) {
            subscription = this.downloadEngine.getStatus(bookId, chapter.getTrackIndex(), chapter.getTrackCount())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }
    }

    public void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
