/*
 * Shows an embedded video or audio clip on a reader page. A poster image with a play button sits
 * at offsets taken from a VideoItem until the user taps it; then an ExoMediaPlayer is created,
 * prepared asynchronously and drawn into a TextureView surface, with a ReaderMediaControlView seek
 * bar beside it. A poster tap posts PlaybackHandler message 2, which builds the controls and
 * player and starts playback, while message 1 reschedules itself to refresh the progress display.
 * Static path fields carry the last file, its poster and the saved position across instances.
 * Before a new player is created, releaseOtherPlayers releases the players held by other views on
 * the current and cached pages.
 */
package com.bn.nook.reader.enhanced;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDialog;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.ReaderMediaControlView;
import com.bn.nook.util.ErrorInfo;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.NookAlertDialog;

import reader.media.MediaController2;
import reader.media.MediaPageList;
import reader.media.PageOverlay;
import reader.media.VideoItem;

import app.resources3.DrawableIds;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;

import app.support.FileUtils2;

import app.reader.video.EpubVideoInfo;

import mediaplayer.ExoMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The view implements the player, surface and click listener interfaces itself, so one instance
 * receives every prepare, size, completion, error, surface and tap event for its clip. The
 * MediaController2 and PageOverlay methods are the calls the reader uses to pause, seek, reset or
 * clean it up.
 */
public class ReaderVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener, MediaController2, View.OnClickListener, PageOverlay {
    /**
     * Set to mPath by createAndPreparePlayer. resetVideo and resetVideoAndPoster copy it into
     * previousPath, so the next prepare of the same file keeps mPosition instead of zeroing it.
     */
    private static String sharedPath;
    /**
     * Path of the last view that was reset, paused or released. A new view built for the same path
     * and lacking its own poster reuses lastPosterPath instead of extracting a new thumbnail.
     */
    private static String lastPath;
    /**
     * createAndPreparePlayer compares this with sharedPath: when they differ or this is null, the
     * resume position is reset to 0.
     */
    private static String previousPath;
    /**
     * Poster file recorded together with lastPath. The constructor reads it only when lastPath
     * equals the new view's path.
     */
    private static String lastPosterPath;
    private ImageView mPosterView;
    private SeekBar mProgress;
    private ProgressBar mProgressBar;
    private TextureView surface;
    private ImageView button;
    private FrameLayout frameLayout;
    private NookAlertDialog audioWarningDialog;
    /**
     * Created on first use by whichever click, seek or playback path needs it first. Message 1
     * refreshes progress and message 2 prepares and plays.
     */
    private PlaybackHandler mHandler;
    private Surface mSurface;
    /**
     * True while the user drags the seek bar. updateProgress then returns 0 without touching the
     * bar, and the message 1 loop stops rescheduling.
     */
    private boolean seeking;
    private boolean mIsPlaying;
    /**
     * Set by onPrepared. resetFlags clears it together with mIsPlaying so that a recreated player
     * starts from a clean state.
     */
    private boolean mVideoReadyToBePlayed;
    /**
     * Set only by onVideoSizeChanged with a non-zero size. onPrepared calls startPlayback only
     * when this is already true.
     */
    private boolean mVideoSizeKnown;
    private ReaderMediaControlView mMediaCtrl;
    private ExoMediaPlayer mMediaPlayer;
    private RelativeLayout mMainWindow;
    /**
     * Resume position in milliseconds. It is applied by startPlayback, by message 2 and by the
     * deferred seek in onSurfaceTextureAvailable. onCompletion sets it to 0.
     */
    private int mPosition = 0;
    /**
     * Page offsets of the poster box, taken from the VideoItem. xpos is clamped to be non-negative
     * in the constructor.
     */
    private int xpos = 0;
    private int ypos = 0;
    /**
     * Size of the rendered media surface. The control bar's width is also taken from mediaWidth.
     */
    private int mediaWidth = 0;
    private int mediaHeight = 0;
    private int mAudioPosterImage = DrawableIds.audio_poster;
    /**
     * Set by seekTo and togglePlayPause when no Surface exists yet. The deferred action runs once
     * onSurfaceTextureAvailable supplies one, with play taking precedence over seek.
     */
    private boolean needSeekLater = false;
    private boolean needPlayLater = false;
    /**
     * Size of the poster box and play container, as adjusted by computeVideoSize.
     */
    private int width = 0;
    private int height = 0;
    private int posterRes = DrawableIds.video_poster;
    /**
     * Position of the surface, which computeVideoSize centres inside the width by height box.
     */
    private int videoX = 0;
    private int videoY = 0;
    private long startTime = 0L;
    private String videoLocation;
    private Context ctx;
    private String mPath;
    private String mFileName;
    /**
     * True for the audio file endings checked in the constructor, or for every clip when
     * EpdUtils.isEnabled(). Audio clips never get a video surface attached to the player.
     */
    private boolean audioOnly;
    private String mPosterPath;
    /**
     * Passed to setLooping. When true, onCompletion leaves the view untouched.
     */
    private boolean posterOnEnd;
    private boolean showControls;
    /**
     * Shared by formatTime. The builder is cleared before each call because the Formatter appends
     * to it.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mJoinFormatter;

    /**
     * Constructor used for layout inflation. With no VideoItem, the sizes stay 0 and ctx, the path
     * and the formatter stay unset before inflateViews lays out the children.
     */
    public ReaderVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateViews();
    }

    /**
     * Copies placement and source from the VideoItem, chooses a poster, then inflates. The order
     * matters: computeVideoSize needs the offsets and sizes, and inflateViews needs the computed
     * sizes.
     */
    public ReaderVideoView(Context context, VideoItem videoItem, boolean isAudioOnly, boolean isAutoPlay, boolean posterImageOnEnd) {
        super(context);
        this.videoLocation = videoItem.getLocation();
        this.ctx = context;
        this.mPath = videoItem.getPath();
        Log.d("ReaderVideoView", "mPath = " + this.mPath);
        String path = this.mPath;
        if (path != null) {
            // The name keeps its leading slash: "/books/clip.mp4" gives "/clip.mp4". It is used
            // only in log messages.
            this.mFileName = path.substring(path.lastIndexOf("/"));
            if (DebugFlags.enabled) {
                Log.d("ReaderVideoView", " [READER VIDEO VIEW CTOR] " + this.mPath + " vw, vh :" + videoItem.getWidth() + "," + videoItem.getHeight() + " pw,ph :" + videoItem.getDuration() + "," + videoItem.getFrameRate() + " x,y " + videoItem.getOffsetX() + "," + videoItem.getOffsetY());
            }
            // The suffix check is case-sensitive, so "clip.MP3" is not recognised as audio here.
            if (this.mPath.endsWith("mp3") || this.mPath.endsWith("aac") || this.mPath.endsWith("m4a") || this.mPath.endsWith("ogg") || this.mPath.endsWith("wav")) {
                this.audioOnly = true;
            }
            // When EpdUtils.isEnabled() is true, every clip is handled as audio-only whatever its
            // extension, so no video surface is ever attached.
            if (EpdUtils.isEnabled()) {
                this.audioOnly = true;
            }
        } else {
            this.mFileName = "";
        }
        this.xpos = videoItem.getOffsetX();
        // Negative offsets are clamped so the left margins computed later are never negative.
        if (this.xpos < 0) {
            this.xpos = 0;
        }
        this.ypos = videoItem.getOffsetY();
        // height and width come from getFrameRate and getDuration of the item. computeVideoSize
        // then clamps them against the viewport and the media size.
        this.height = videoItem.getFrameRate();
        this.width = videoItem.getDuration();
        this.mediaWidth = videoItem.getWidth();
        this.mediaHeight = videoItem.getHeight();
        computeVideoSize();
        this.mPosterPath = videoItem.getPosterPath();
        String lastPlayedPath = lastPath;
        // A poster from the last released view is reused only for the same path and only when the
        // item supplies none.
        if (lastPlayedPath != null && lastPlayedPath.equals(this.mPath) && TextUtils.isEmpty(this.mPosterPath)) {
            this.mPosterPath = lastPosterPath;
        }
        // manageCurrentMedia runs first because it may extract the media file. The thumbnail
        // extractor needs that file to exist at mPath.
        if (TextUtils.isEmpty(this.mPosterPath)) {
            manageCurrentMedia();
            // This may still be null when no frame could be read or the PNG could not be written.
            // addPosterView then falls back to the audio or video drawable.
            this.mPosterPath = createThumbnailFile(this.mPath);
        }
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO CTOR] poster PATH = " + this.mPosterPath + " is audio: " + this.audioOnly);
            Log.d("ReaderVideoView", " [READER VIDEO CTOR] VIDEO x,y = " + this.videoX + "," + this.videoY + " x,y " + this.xpos + "," + this.ypos);
        }
        this.posterOnEnd = posterImageOnEnd;
        this.showControls = true;
        this.mFormatBuilder = new StringBuilder();
        // The formatter uses the default locale, so digit shapes follow the device setting.
        this.mJoinFormatter = new Formatter(this.mFormatBuilder, Locale.getDefault());
        inflateViews();
    }

    /**
     * Derives the poster box (width, height) and the surface origin (videoX, videoY) from the
     * item's offsets, its requested box and the media size. The result is bounded by the viewport
     * width that getViewportWidth reports.
     */
    private void computeVideoSize() {
        int viewportWidth = getViewportWidth();
        int halfWidth = viewportWidth / 2;
        if (viewportWidth > getViewportHeight()) {
            // In landscape, a box starting left of halfWidth - 112 may only reach the middle of
            // the viewport, otherwise the right edge. Example with viewport 1200 wide: half is
            // 600, so xpos 550 (more than 488) gives 650, while xpos 300 gives 300.
            int availableWidth = this.xpos > halfWidth - 112 ? viewportWidth - this.xpos : halfWidth - this.xpos;
            // When clamped, the box shrinks to the available space, but never past mediaWidth. For
            // example, available 650 and mediaWidth 400 gives width 400.
            if (this.width > availableWidth) {
                this.width = availableWidth;
                if (availableWidth > this.mediaWidth) {
                    this.width = this.mediaWidth;
                }
            }
        } else if (this.width > viewportWidth) {
            this.width = viewportWidth;
        }
        // A missing media height falls back to 65, so later sums and the surface layout never work
        // with 0 or a negative value.
        if (this.mediaHeight <= 0) {
            this.mediaHeight = 65;
        }
        // For video, the box is grown to at least the media size. Its height defaults to
        // mediaHeight + 65, leaving room below the surface where createControls places the control
        // bar.
        if (!this.audioOnly) {
            if (this.width == 0) {
                this.width = this.mediaWidth;
            } else {
                if (this.width < this.mediaWidth) {
                    this.width = this.mediaWidth;
                }
            }
            if (this.height == 0) {
                this.height = this.mediaHeight + 65;
            } else {
                if (this.height < this.mediaHeight) {
                    this.height = this.mediaHeight;
                }
            }
            this.videoX = this.xpos;
            this.videoY = this.ypos;
            // Centres the surface horizontally in a wider box. Example: xpos 100, width 500,
            // mediaWidth 400 gives videoX 150.
            if (this.width > this.mediaWidth) {
                this.videoX += (this.width - this.mediaWidth) / 2;
            }
            // Centres vertically only against the surplus over mediaHeight + 65. Example: height
            // 400 and mediaHeight 300 give a surplus of 35, so videoY = ypos + 17 after integer
            // division.
            if (this.height > this.mediaHeight + 65) {
                this.videoY += (this.height - (this.mediaHeight + 65)) / 2;
            }
        } else {
            this.videoX = this.xpos;
            this.videoY = this.ypos;
            this.width = this.mediaWidth;
            this.height = this.mediaHeight;
        }
    }

    /**
     * Posts to the UI thread because resetVideoAndPoster, which calls this, also runs on the
     * background thread started by cleanupInSlidingMode.
     */
    private void updateSurfaceLayout() {
        ReaderActivity.fromView(this).runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ReaderVideoView.this.mediaWidth, ReaderVideoView.this.mediaHeight);
                layoutParams.leftMargin = ReaderVideoView.this.videoX;
                // The layout is bottom-anchored (gravity BOTTOM), so a top-based videoY is turned
                // into a bottom margin. Example: viewport height 1000, videoY 200 and mediaHeight
                // 300 give bottomMargin 500.
                layoutParams.bottomMargin = ReaderVideoView.this.getViewportHeight() - ReaderVideoView.this.videoY - ReaderVideoView.this.mediaHeight;
                ReaderVideoView.this.surface.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Writes a frame of the video as a PNG next to it, swapping the extension: "/x/clip.mp4"
     * becomes "/x/clip.png". It returns that path, or null when no frame was extracted or the
     * write threw.
     */
    private String createThumbnailFile(String videoPath) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        String imagePath = null;
        if (thumbnail != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect on the output.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String thumbnailPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".png";
            Log.d("ReaderVideoView", "dumpVideoThumbnail: imagePath = " + thumbnailPath);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(new File(thumbnailPath));
                fileOutputStream.write(byteArray);
                imagePath = thumbnailPath;
            } catch (Exception e) {
                Log.e("ReaderVideoView", "dumpVideoThumbnail: " + e.toString());
            } finally {
                // The stream is closed in finally so a failed write still releases the file
                // handle. A close failure is ignored because imagePath was already decided.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException unused) {
                    }
                }
            }
            // The bitmap is recycled only after its bytes were copied into byteArray, which no
            // longer depends on it.
            thumbnail.recycle();
        }
        return imagePath;
    }

    /**
     * Does nothing unless a player exists and is playing. The play button reappears for video
     * always, and for audio only when showPlayButton is true, which is the case for a surface tap.
     */
    private void pausePlayback(boolean showPlayButton) {
        ExoMediaPlayer exoMediaPlayer = this.mMediaPlayer;
        if (exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
            Log.d("ReaderVideoView", "pause: isPlaying? " + this.mMediaPlayer.isPlaying());
            this.mMediaPlayer.pause();
            if (!this.audioOnly || showPlayButton) {
                this.button.setVisibility(View.VISIBLE);
            }
            this.mMediaCtrl.updatePlayPause(false);
            // The control bar is hidden on pause and shown again by the play paths.
            this.mMediaCtrl.setVisibility(View.GONE);
            setKeepScreenOn(false);
        }
    }

    /**
     * Returns the activity's getTotalChapters value, or 0 when fromView finds no ReaderActivity.
     * The margin calculations here and in the layout code use it as the viewport height.
     */
    private int getViewportHeight() {
        ReaderActivity readerActivityFromView = ReaderActivity.fromView(this);
        if (readerActivityFromView == null) {
            return 0;
        }
        return readerActivityFromView.getTotalChapters();
    }

    /**
     * Returns the activity's getChapterCount value, or 0 without an activity. computeVideoSize
     * uses it as the viewport width.
     */
    private int getViewportWidth() {
        ReaderActivity readerActivityFromView = ReaderActivity.fromView(this);
        if (readerActivityFromView == null) {
            return 0;
        }
        return readerActivityFromView.getChapterCount();
    }

    /**
     * Places the poster over the whole width by height box and the play container over the same
     * area, then brings the container to the front so the button sits above the poster. It is
     * called at inflation and whenever playback of this clip is abandoned.
     */
    protected void addPosterView() {
        Log.d("ReaderVideoView", "addPosterView: mFileName = " + this.mFileName);
        // The poster is looked up once in the inflated layout. resetVideoAndPoster nulls it, and
        // onCompletion builds a fresh ImageView instead.
        if (this.mPosterView == null) {
            this.mPosterView = (ImageView) findViewById(ResourceIds.reader_video_poster);
            this.mPosterView.setOnClickListener(this);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.width, this.height);
        layoutParams.leftMargin = this.xpos;
        layoutParams.bottomMargin = getViewportHeight() - this.ypos - this.height;
        this.mPosterView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.mPosterView.setLayoutParams(layoutParams);
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO ADD POSTER VIEW] x,y: " + layoutParams.leftMargin + "," + layoutParams.topMargin);
        }
        String posterPath = this.mPosterPath;
        // The poster file is preferred. Without one, the audio or video drawable is used according
        // to audioOnly.
        if (posterPath != null) {
            this.mPosterView.setImageBitmap(BitmapFactory.decodeFile(posterPath));
        } else if (this.audioOnly) {
            this.mPosterView.setImageResource(this.mAudioPosterImage);
        } else {
            this.mPosterView.setImageResource(this.posterRes);
        }
        // Play paths remove the poster from mMainWindow, so it is added back only when it is not
        // already a child there, which avoids adding it twice.
        if (this.mPosterView.getParent() != this.mMainWindow) {
            this.mMainWindow.addView(this.mPosterView);
        }
        RelativeLayout.LayoutParams playContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        playContainerParams.leftMargin = this.xpos;
        playContainerParams.bottomMargin = getViewportHeight() - this.ypos - this.height;
        playContainerParams.height = this.height;
        playContainerParams.width = this.width;
        this.frameLayout.setLayoutParams(playContainerParams);
        this.button.setVisibility(View.VISIBLE);
        this.frameLayout.bringToFront();
    }

    /**
     * Builds the control bar once per view. When construction throws, mMediaCtrl is left null so
     * the next caller retries.
     */
    protected void createControls() {
        Log.d("ReaderVideoView", "createAndPrepareControls: " + this.mFileName);
        try {
            if (this.mMediaCtrl == null) {
                this.mMediaCtrl = new ReaderMediaControlView(this);
                // Measuring with 0, 0 (UNSPECIFIED) gives the bar a size before it is laid out.
                this.mMediaCtrl.measure(0, 0);
                if (this.audioOnly) {
                    this.mMediaCtrl.disableFullscreen();
                }
                this.mProgress = this.mMediaCtrl.getMediaProgressbar();
                this.mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override // android.widget.SeekBar.OnSeekBarChangeListener
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
                        // Only drags by the user seek. Programmatic setProgress calls from
                        // updateProgress report fromuser false and are ignored.
                        if (fromuser && ReaderVideoView.this.mMediaPlayer != null) {
                            long duration = ReaderVideoView.this.mMediaPlayer.getDuration();
                            // The bar runs 0 to 1000, so progress is a fraction in thousandths.
                            // Example: 250 on a 200000 ms clip gives 50000 ms. The long duration
                            // keeps the product from overflowing int.
                            long position = progress * duration / 1000L;
                            int positionMs = (int) position;
                            String durationInfo = ReaderVideoView.this.formatTime(positionMs) + "/" + ReaderVideoView.this.formatTime((int) duration);
                            Log.d("ReaderVideoView", "onProgressChanged: " + position);
                            ReaderVideoView.this.mMediaPlayer.seekTo(positionMs);
                            ReaderVideoView.this.mMediaCtrl.setMediaDurationInfo(durationInfo);
                        }
                    }

                    @Override // android.widget.SeekBar.OnSeekBarChangeListener
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // The handler is created here too because the user can drag before any
                        // play path has created it.
                        if (ReaderVideoView.this.mHandler == null) {
                            ReaderVideoView.this.mHandler = new PlaybackHandler();
                        }
                        ReaderVideoView.this.mHandler.sendEmptyMessage(1);
                        // Setting seeking and removing pending message 1 stops the one-second
                        // refresh from moving the thumb while the user drags.
                        ReaderVideoView.this.seeking = true;
                        ReaderVideoView.this.mHandler.removeMessages(1);
                    }

                    @Override // android.widget.SeekBar.OnSeekBarChangeListener
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // seeking must be cleared before updateProgress, which otherwise returns
                        // early. The loop is then restarted with message 1.
                        ReaderVideoView.this.seeking = false;
                        ReaderVideoView.this.updateProgress();
                        if (ReaderVideoView.this.mHandler == null) {
                            ReaderVideoView.this.mHandler = new PlaybackHandler();
                        }
                        ReaderVideoView.this.mHandler.sendEmptyMessage(1);
                    }
                });
                this.mProgress.setMax(1000);
                // For video, the bar is as wide as the surface and offset down by mediaHeight. For
                // audio, it takes the full media box at top margin 0, so it covers the area where
                // a poster would be.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.mediaWidth, this.audioOnly ? this.mediaHeight : RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = this.videoX;
                layoutParams.topMargin = !this.audioOnly ? this.mediaHeight : 0;
                this.mMediaCtrl.setLayoutParams(layoutParams);
                this.mMainWindow.addView(this.mMediaCtrl);
                this.mMainWindow.invalidate();
            }
        } catch (Exception e) {
            Log.e("ReaderVideoView", "createAndPrepareControls: " + e.getMessage());
            this.mMediaCtrl = null;
        }
    }

    /**
     * Creates the player if needed, points it at mPath and starts asynchronous preparation, which
     * ends in onPrepared. On any exception, the player is released and nulled, so callers test
     * mMediaPlayer for null afterwards.
     */
    protected void createAndPreparePlayer() {
        Log.d("ReaderVideoView", "createAndPreparePlayer: " + this.mFileName);
        try {
            if (DebugFlags.enabled) {
                this.startTime = System.currentTimeMillis();
            }
            if (this.mMediaPlayer == null) {
                this.mMediaPlayer = new ExoMediaPlayer(getContext());
            }
            // sharedPath is updated before the comparison. The resume position therefore survives
            // only when a reset recorded this same path into previousPath.
            sharedPath = this.mPath;
            if (previousPath == null || !previousPath.equals(sharedPath)) {
                Log.d("ReaderVideoView", "createAndPreparePlayer: Reset current position. " + sharedPath + " prev path = " + previousPath);
                this.mPosition = 0;
            }
            this.mMediaPlayer.setDataSource(this.mPath);
            // Only video gets the surface. mSurface may still be null if the TextureView has not
            // reported onSurfaceTextureAvailable yet.
            if (!this.audioOnly) {
                this.mMediaPlayer.setVideoSurface(this.mSurface);
            }
            // Looping when posterOnEnd is true means completion leaves the view alone (see
            // onCompletion).
            this.mMediaPlayer.setLooping(this.posterOnEnd);
            this.mMediaPlayer.setOnBufferingUpdateListener(this);
            this.mMediaPlayer.setOnCompletionListener(this);
            this.mMediaPlayer.setOnPreparedListener(this);
            this.mMediaPlayer.setOnVideoSizeChangedListener(this);
            this.mMediaPlayer.setOnErrorListener(this);
            this.mMediaPlayer.setOnSeekCompleteListener(this);
            this.mMediaPlayer.setAudioStreamType2(3);
            this.mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("ReaderVideoView", " [READER CREATE AND PREPARE PLAYER] " + e.getMessage());
            if (this.mMediaPlayer != null) {
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
            }
        }
    }

    /**
     * Clears the prepare and play state before a player is recreated. The size flag is left alone
     * for audio-only clips.
     */
    protected void resetFlags() {
        this.mVideoReadyToBePlayed = false;
        if (!this.audioOnly) {
            this.mVideoSizeKnown = false;
        }
        this.mIsPlaying = false;
    }

    /**
     * Inflates the layout into this view, binds the children, places the surface with the same
     * bottom-anchored arithmetic as updateSurfaceLayout and registers the tap and texture
     * listeners. It ends with addPosterView, so a poster shows before any playback.
     */
    protected void inflateViews() {
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO INFLATE VIEW] FOR: " + this.mFileName);
        }
        setGravity(Gravity.BOTTOM);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes2.reader_newvideo_view, this, true);
        this.mProgressBar = (ProgressBar) findViewById(ResourceIds.reader_video_progress);
        this.frameLayout = (FrameLayout) findViewById(ResourceIds.reader_video_play_container);
        this.button = (ImageView) findViewById(ResourceIds.reader_video_play);
        this.surface = (TextureView) findViewById(ResourceIds.reader_video_texture_view);
        this.mMainWindow = (RelativeLayout) findViewById(ResourceIds.abs_main_window);
        this.mMainWindow.setGravity(Gravity.BOTTOM);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.mediaWidth, this.mediaHeight);
        layoutParams.leftMargin = this.videoX;
        layoutParams.bottomMargin = getViewportHeight() - this.videoY - this.mediaHeight;
        this.surface.setLayoutParams(layoutParams);
        this.surface.setOnClickListener(this);
        this.surface.setSurfaceTextureListener(this);
        addPosterView();
    }

    /**
     * Registers this view's path in the media history, extracting the file if it is missing.
     */
    public void manageCurrentMedia() {
        manageMediaFiles(this.mPath);
    }

    /**
     * Keeps a history file of opened media paths, ordered oldest first and capped at 32. It also
     * makes sure the media file exists by asking the settings object to dump media files. An empty
     * path returns at once without touching the history.
     */
    protected void manageMediaFiles(String mediaPath) {
        if (TextUtils.isEmpty(mediaPath)) {
            return;
        }
        List<String> mediaFiles;
        // With no history yet, only this path is recorded, after an attempt to extract it when it
        // is missing.
        if (!FileUtils2.fileExists(ReaderCommonUIUtils.mediaOpenHistoryPath)) {
            if (DebugFlags.enabled) {
                Log.d("ReaderVideoView", " [READER VIDEO MANAGE MEDIA FILES] DUMPING MEDIA FILES: " + mediaPath);
            }
            File file = new File(mediaPath);
            if (!file.exists()) {
                // dumpMediaFiles runs with the settings' current location switched to the video's
                // location and then restored. The reader's own location is therefore unchanged
                // after the call.
                String savedLocation = ReaderActivity.getSettings().getCurrentLocation();
                ReaderActivity.getSettings().setCurrentLocation(this.videoLocation);
                // Up to 3 dump attempts, stopping as soon as the file appears. A file still
                // missing after the third attempt is recorded anyway.
                for (int attempt = 0; attempt < 3; attempt++) {
                    ReaderActivity.getSettings().dumpMediaFiles();
                    if (file.exists()) {
                        break;
                    }
                    if (DebugFlags.enabled) {
                        Log.d("ReaderVideoView", " [READER VIDEO MANAGE MEDIA FILES] MEDIA FILES: " + mediaPath + " NOT FOUND TRYING AGAIN1");
                    }
                }
                ReaderActivity.getSettings().setCurrentLocation(savedLocation);
            }
            mediaFiles = new ArrayList<>();
            mediaFiles.add(mediaPath);
        } else {
            mediaFiles = null;
            try {
                mediaFiles = FileUtils2.readLines(ReaderCommonUIUtils.mediaOpenHistoryPath);
                int listedIndex = -1;
                boolean notListed = true;
                // The match ignores case, and the last matching entry wins if the history holds
                // duplicates.
                for (int i = 0; i < mediaFiles.size(); i++) {
                    if (mediaFiles.get(i).equalsIgnoreCase(mediaPath)) {
                        notListed = false;
                        listedIndex = i;
                    }
                }
                if (notListed) {
                    // When full, the oldest entry (index 0) is dropped, the new path is appended
                    // and the dropped entry's file is deleted from disk. The list therefore stays
                    // at its size instead of growing.
                    if (mediaFiles.size() >= 32) {
                        String oldestFile = mediaFiles.get(0);
                        mediaFiles.remove(0);
                        mediaFiles.add(mediaPath);
                        if (DebugFlags.enabled) {
                            Log.d("ReaderVideoView", " [READER VIDEO MANAGE MEDIA FILES] DELETING MEDIA FILES: " + oldestFile);
                        }
                        String savedLocation = ReaderActivity.getSettings().getCurrentLocation();
                        ReaderActivity.getSettings().setCurrentLocation(this.videoLocation);
                        ReaderActivity.getSettings().dumpMediaFiles();
                        FileUtils2.deletePath(oldestFile);
                        ReaderActivity.getSettings().setCurrentLocation(savedLocation);
                    } else {
                        mediaFiles.add(mediaPath);
                    }
                    if (DebugFlags.enabled) {
                        Log.d("ReaderVideoView", " [READER VIDEO MANAGE MEDIA FILES] DUMPING2 MEDIA FILES: " + mediaPath);
                    }
                    // A newly listed path gets the same up-to-3 extraction retries as the
                    // no-history case.
                    File file = new File(mediaPath);
                    if (!file.exists()) {
                        String savedLocation = ReaderActivity.getSettings().getCurrentLocation();
                        ReaderActivity.getSettings().setCurrentLocation(this.videoLocation);
                        for (int attempt = 0; attempt < 3; attempt++) {
                            ReaderActivity.getSettings().dumpMediaFiles();
                            if (file.exists()) {
                                break;
                            }
                            if (DebugFlags.enabled) {
                                Log.d("ReaderVideoView", " [READER VIDEO MANAGE MEDIA FILES] MEDIA FILES: " + mediaPath + " NOT FOUND TRYING AGAIN");
                            }
                        }
                        ReaderActivity.getSettings().setCurrentLocation(savedLocation);
                    }
                } else {
                    // A path already listed is moved to the end. Example: [a, b, c] opening b
                    // gives [a, c, b].
                    mediaFiles.remove(listedIndex);
                    mediaFiles.add(mediaPath);
                }
            } catch (IOException e) {
                if (DebugFlags.enabled) {
                    Log.d("ReaderVideoView", " [READER MANAGE MEDIA FILES] " + e.getMessage());
                }
            }
        }
        try {
            // The whole list is written back to the history file. Write failures are only logged.
            FileUtils2.writeLines(ReaderCommonUIUtils.mediaOpenHistoryPath, false, mediaFiles);
        } catch (Exception e3) {
            if (DebugFlags.enabled) {
                Log.d("ReaderVideoView", " [READER MANAGE MEDIA FILES] " + e3.getMessage());
            }
        }
    }

    /**
     * Stops and frees the player and sets the field to null. It synchronises on the player so the
     * reset thread and UI callbacks serialise, and rechecks the field inside the block because
     * another caller may already have released it.
     */
    protected void releasePlayer() {
        ExoMediaPlayer exoMediaPlayer = this.mMediaPlayer;
        if (exoMediaPlayer != null) {
            synchronized (exoMediaPlayer) {
                if (this.mMediaPlayer != null) {
                    if (DebugFlags.enabled) {
                        Log.d("ReaderVideoView", " [READER VIDEO RELEASE MEDIA PLAYER] Media Player to be released: " + this.mFileName);
                    }
                    // Pending progress refreshes are removed first so message 1 does not query a
                    // player that is being released.
                    if (this.mHandler != null) {
                        this.mHandler.removeMessages(1);
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    if (this.mMediaPlayer != null) {
                        this.mMediaPlayer.reset();
                    }
                    long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
                    if (DebugFlags.enabled) {
                        Log.d("ReaderVideoView", " [READER VIDEO RELEASE MEDIA PLAYER] Media Player " + this.mFileName + " stopped in : " + currentTimeMillis2 + " ms ");
                    }
                    long currentTimeMillis3 = System.currentTimeMillis();
                    if (this.mMediaPlayer != null) {
                        this.mMediaPlayer.prepareAsync();
                    }
                    long currentTimeMillis4 = System.currentTimeMillis() - currentTimeMillis3;
                    if (DebugFlags.enabled) {
                        Log.d("ReaderVideoView", " [READER VIDEO RELEASE MEDIA PLAYER] Media Player " + this.mFileName + " reset in : " + currentTimeMillis4 + " ms ");
                    }
                    long currentTimeMillis5 = System.currentTimeMillis();
                    if (this.mMediaPlayer != null) {
                        this.mMediaPlayer.release();
                    }
                    this.mMediaPlayer = null;
                    long currentTimeMillis6 = System.currentTimeMillis() - currentTimeMillis5;
                    if (DebugFlags.enabled) {
                        Log.d("ReaderVideoView", " [READER VIDEO RELEASE MEDIA PLAYER] Media Player " + this.mFileName + " released in : " + currentTimeMillis6 + " ms ");
                    }
                }
            }
        }
    }

    /**
     * Before this view creates a player, releases players owned by other views. The current page
     * is checked only when it holds more than one video; the cached page is checked only when it
     * differs from the current page. Without a presenter, it returns at once.
     */
    protected void releaseOtherPlayers() {
        if (ReaderActivity.fromView(this).getReaderPresenter() == null) {
            return;
        }
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO RELEASE OTHER PLAYERS] FOR " + this.mFileName + " tid " + Thread.currentThread().getId());
        }
        MediaPageList currentPage = ReaderActivity.fromView(this).getReaderPresenter().getCurrentPageItem();
        Vector<VideoItem> g = currentPage != null ? currentPage.getVideos() : null;
        if (g != null && g.size() > 1) {
            if (DebugFlags.enabled) {
                Log.d("ReaderVideoView", " [READER VIDEO RELEASE OTHER PLAYERS] Media Player VECTOR SIZE ON CURRENT PAGE: " + g.size());
            }
            for (VideoItem next : g) {
                // This view is skipped so that its own player, about to be prepared, is not
                // released.
                if (next.getReaderVideo() == this) {
                    if (DebugFlags.enabled) {
                        Log.d("ReaderVideoView", " [READER VIDEO RELEASE OTHER PLAYERS] Media Player DO NOT RELEASE: " + this.mFileName);
                    }
                    continue;
                }
                if (next.getReaderVideo() != null && next.getReaderVideo() != this) {
                    if (DebugFlags.enabled) {
                        Log.d("ReaderVideoView", " [READER VIDEO RELEASE OTHER PLAYERS] Media Player RELEASING " + ((ReaderVideoView) next.getReaderVideo()).mFileName);
                    }
                    ((ReaderVideoView) next.getReaderVideo()).hideMediaControls();
                    ((ReaderVideoView) next.getReaderVideo()).saveStateAndRelease();
                    ((ReaderVideoView) next.getReaderVideo()).addPosterView();
                }
            }
        }
        if (ReaderActivity.fromView(this).getReaderPresenter().getCurrentPageCache() != null && ReaderActivity.fromView(this).getReaderPresenter().getCurrentPageCache() != currentPage) {
            Vector<VideoItem> g2 = ReaderActivity.fromView(this).getReaderPresenter().getCurrentPageCache().getVideos();
            if (g2 != null && g2.size() > 0) {
                for (VideoItem next2 : g2) {
                    ReaderVideoView readerVideoView = (ReaderVideoView) next2.getReaderVideo();
                    // On the cached page, only views that still hold a player are released.
                    if (readerVideoView != null && readerVideoView.mMediaPlayer != null) {
                        if (DebugFlags.enabled) {
                            Log.d("ReaderVideoView", " [READER VIDEO RELEASE OTHER PLAYERS] RELEASED PAUSED MEDIA PLAYER FOR  " + readerVideoView.mFileName);
                        }
                        readerVideoView.hideMediaControls();
                        readerVideoView.saveStateAndRelease();
                        readerVideoView.addPosterView();
                    }
                }
            }
            // startReading is called only when a distinct cached page existed.
            ReaderActivity.fromView(this).getReaderPresenter().startReading();
        }
    }

    /**
     * Runs on a new thread because releasePlayer can block. It records the static paths so a later
     * view for the same file reuses its poster and position, then releases the player and clears
     * the flags.
     */
    @Override
    public void resetVideo(boolean pageReformat) {
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                boolean keepPoster = pageReformat;
                Log.d("ReaderVideoView", " resetVideo: " + ReaderVideoView.this.mFileName + ", pageReformat? " + pageReformat);
                ReaderVideoView.previousPath = ReaderVideoView.sharedPath;
                ReaderVideoView.lastPath = ReaderVideoView.this.mPath;
                ReaderVideoView.lastPosterPath = ReaderVideoView.this.mPosterPath;
                ReaderVideoView.this.releasePlayer();
                ReaderVideoView.this.resetFlags();
                String currentPath = EpubVideoInfo.currentPath;
                // When EpubVideoInfo.currentPath names this file, the poster is kept even if
                // pageReformat is false.
                if (currentPath != null && currentPath.equals(ReaderVideoView.this.mPath)) {
                    Log.d("ReaderVideoView", "resetVideo: NOT DELETING VIDEO FILE " + ReaderVideoView.this.mFileName);
                    keepPoster = true;
                }
                // Poster files are deleted through the settings object only when neither
                // pageReformat nor the path match asked to keep them.
                if (!keepPoster) {
                    Log.d("ReaderVideoView", "resetVideo: DELETING POSTER FILE " + ReaderVideoView.this.mFileName);
                    if (ReaderVideoView.this.mPosterPath != null) {
                        ReaderActivity.getSettings().deleteFile(ReaderVideoView.this.mPosterPath);
                    }
                }
                if (pageReformat) {
                    Log.d("ReaderVideoView", " resetVideo: Setting KEEP SCREEN ON = FALSE FOR " + ReaderVideoView.this.mFileName);
                    // setKeepScreenOn touches the view, so it is posted to the UI thread from this
                    // background thread.
                    ReaderActivity.fromView(ReaderVideoView.this).runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            ReaderVideoView.this.setKeepScreenOn(false);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Only sets the control's play/pause state to not playing. The bar's visibility is left
     * unchanged.
     */
    protected void hideMediaControls() {
        ReaderMediaControlView readerMediaControlView = this.mMediaCtrl;
        if (readerMediaControlView != null) {
            readerMediaControlView.updatePlayPause(false);
        }
    }

    /**
     * Toggles playback from the control bar. Without a player, it first releases other views'
     * players, clears the flags and prepares; if preparation failed, it returns.
     */
    @Override
    public void processPlayPauseClick() {
        if (this.mMediaPlayer == null) {
            releaseOtherPlayers();
            resetFlags();
            createAndPreparePlayer();
            if (this.mMediaPlayer == null) {
                return;
            }
        }
        Log.d("ReaderVideoView", "processPlayPauseClick: isPlaying?" + this.mMediaPlayer.isPlaying());
        if (this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
            // Pausing restores the play button for video only. An audio clip keeps it hidden here.
            if (!this.audioOnly) {
                this.button.setVisibility(View.VISIBLE);
            }
            setKeepScreenOn(false);
            return;
        }
        // Starting requires an audio output device. Without one, the no-audio dialog is shown and
        // nothing starts.
        if (!NookSystemUtils.isListeningDeviceAvailable(this.ctx)) {
            getNoAudioDialog().show();
            return;
        }
        ImageView imageView = this.mPosterView;
        if (imageView != null) {
            this.mMainWindow.removeView(imageView);
        }
        // The surface may have been set to GONE by resetVideoAndPoster or for audio, so a video
        // clip makes it visible again before starting.
        if (!this.audioOnly && this.surface.getVisibility() == View.GONE) {
            this.surface.setVisibility(View.VISIBLE);
        }
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO process play/pause] called. Setting KEEP SCREEN ON = true. Play  " + this.mFileName);
        }
        setKeepScreenOn(true);
        this.mMediaPlayer.start();
        this.button.setVisibility(View.GONE);
        if (this.showControls) {
            // After 200 ms, progress is refreshed and the bar is shown. mMediaCtrl is checked
            // because this path can run before createControls built it.
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ReaderVideoView.this.updateProgress();
                    if (ReaderVideoView.this.mMediaCtrl != null) {
                        ReaderVideoView.this.mMediaCtrl.setVisibility(View.VISIBLE);
                    }
                }
            }, 200L);
        }
    }

    /**
     * Records this view's path and poster in the statics before releasing, so a later view for the
     * same file picks them up.
     */
    protected void saveStateAndRelease() {
        lastPath = this.mPath;
        lastPosterPath = this.mPosterPath;
        releasePlayer();
        resetFlags();
    }

    @Override
    public void processFullscreenClick() {
        if (this.audioOnly || this.mMediaPlayer == null) {
            return;
        }
        Log.d("ReaderVideoView", "processFullscreenClick: " + this.mFileName);
        ReaderActivity readerActivityFromView = ReaderActivity.fromView(this);
        Intent intent = new Intent();
        intent.putExtra("current_video_position", this.mMediaPlayer.getCurrentPosition());
        intent.putExtra("current_video_filepath", "file://" + this.mPath);
        intent.setAction("com.encore.intent.action.fullscreenvideo");
        readerActivityFromView.startActivityForResult(intent, 1002);
        // The view is registered as the popup controller before processPlayPauseClick toggles the
        // inline player, which pauses it when it was playing.
        readerActivityFromView.setPopupController(this);
        processPlayPauseClick();
    }

    /**
     * Tears the view down when the page is reset. It saves the position and marks this path in
     * previousPath when a player exists, refreshes the layout, records the statics and releases
     * the player.
     */
    protected void resetVideoAndPoster() {
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO RESET VIDEO AND POSTER] FOR " + this.mFileName);
        }
        ExoMediaPlayer exoMediaPlayer = this.mMediaPlayer;
        if (exoMediaPlayer != null) {
            this.mPosition = exoMediaPlayer.getCurrentPosition();
            previousPath = sharedPath;
        }
        computeVideoSize();
        updateSurfaceLayout();
        lastPath = this.mPath;
        lastPosterPath = this.mPosterPath;
        releasePlayer();
        resetFlags();
        // When this file is EpubVideoInfo.currentPath, the teardown stops after the release,
        // keeping the views and the poster file.
        if (EpubVideoInfo.currentPath != null && EpubVideoInfo.currentPath.equals(this.mPath)) {
            if (DebugFlags.enabled) {
                Log.d("ReaderVideoView", " [READER VIDEO RESET VIDEO AND POSTER] NOT DELETEING VIDEO FILE " + this.mFileName);
            }
            return;
        }
        // The surface and poster are removed on the UI thread because this method runs on a
        // background thread when called from cleanupInSlidingMode.
        if (this.mPosterView != null || this.surface != null) {
            ReaderActivity.fromView(this).runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ReaderVideoView.this.surface.setVisibility(View.GONE);
                    ReaderVideoView.this.mMainWindow.removeView(ReaderVideoView.this.surface);
                    if (ReaderVideoView.this.mPosterView != null) {
                        ReaderVideoView.this.mMainWindow.removeView(ReaderVideoView.this.mPosterView);
                    }
                }
            });
        }
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO RESET VIDEO AND POSTER] DELETING POSTER FILE " + this.mPosterPath);
        }
        // The poster file is not deleted in curl mode.
        if (this.mPosterPath != null && !ReaderActivity.fromView(this).isCurlMode()) {
            ReaderActivity.getSettings().deleteFile(this.mPosterPath);
        }
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO RESET VIDEO AND POSTER] Setting KEEP SCREEN ON = FALSE: " + this.mFileName);
        }
        // Clears the references to the window, controls, formatter, handler and poster on the UI
        // thread. Later calls that reach mMainWindow, mMediaCtrl or formatTime on this instance
        // find them null.
        ReaderActivity.fromView(this).runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ReaderVideoView.this.setKeepScreenOn(false);
                ReaderVideoView.this.mMediaCtrl = null;
                ReaderVideoView.this.mMainWindow = null;
                ReaderVideoView.this.mProgress = null;
                ReaderVideoView.this.mFormatBuilder = null;
                ReaderVideoView.this.mJoinFormatter = null;
                ReaderVideoView.this.mHandler = null;
                ReaderVideoView.this.mPosterView = null;
            }
        });
    }

    /**
     * Pauses and shows the poster, with the play button in front. previousPath is set only when a
     * player exists, so the next prepare of this file resumes at the saved position.
     */
    @Override
    public void pauseVideoPostImage() {
        pause();
        if (this.mMediaPlayer != null) {
            previousPath = this.mPath;
        }
        lastPath = this.mPath;
        lastPosterPath = this.mPosterPath;
        if (this.audioOnly) {
            // Audio clips hide the surface so only the poster remains.
            this.surface.setVisibility(View.GONE);
        }
        Log.d("ReaderVideoView", "pauseVideoPostImage: Keep screen on false for " + this.mPath);
        addPosterView();
        ReaderMediaControlView readerMediaControlView = this.mMediaCtrl;
        if (readerMediaControlView != null) {
            readerMediaControlView.updatePlayPause(false);
            this.mMediaCtrl.setVisibility(View.GONE);
        }
        // The screen flag, the button and the z-order change are posted to the UI thread so they
        // apply after the poster has been re-added.
        ReaderActivity.fromView(this).runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ReaderVideoView.this.setKeepScreenOn(false);
                ReaderVideoView.this.button.setVisibility(View.VISIBLE);
                ReaderVideoView.this.frameLayout.bringToFront();
            }
        });
    }

    /**
     * Updates the seek bar and the time label from the player and returns the position in
     * milliseconds, or 0 with no player, while seeking or when the player throws. Message 1 uses
     * the returned value to time the next tick.
     */
    protected int updateProgress() {
        int position;
        int duration;
        ExoMediaPlayer exoMediaPlayer = this.mMediaPlayer;
        if (exoMediaPlayer == null || this.seeking) {
            return 0;
        }
        try {
            position = exoMediaPlayer.getCurrentPosition();
            duration = this.mMediaPlayer.getDuration();
        } catch (Exception e) {
            Log.w("ReaderVideoView", "setProgress: " + e.getMessage());
            return 0;
        }
        if (duration > 0) {
            // The bar is in thousandths: 45000 ms of 180000 ms gives 250. A duration of 0 or less
            // leaves the bar as it is, avoiding division by zero.
            this.mProgress.setProgress((int) (position * 1000L / duration));
        }
        this.mMediaCtrl.setMediaDurationInfo(formatTime(position) + "/" + formatTime(duration));
        return position;
    }

    /**
     * Hides this view immediately, then runs the full teardown on a background thread.
     */
    @Override
    public void cleanupInSlidingMode() {
        setViewHidden(false);
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                if (DebugFlags.enabled) {
                    Log.d("ReaderVideoView", " [READER VIDEO cleanupVideoViewInSlidingMode] : Thread" + Thread.currentThread().getId() + " vpath = " + ReaderVideoView.this.mFileName);
                }
                ReaderVideoView.this.resetVideoAndPoster();
            }
        }.start();
    }

    /**
     * Passing false sets the view to GONE, and passing true changes nothing. Without ctx (layout
     * constructor), it returns at once.
     */
    protected void setViewHidden(final boolean hidden) {
        if (this.ctx == null) {
            return;
        }
        ReaderActivity.fromView(this).runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    if (!hidden) {
                        ReaderVideoView.this.setVisibility(View.GONE);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from onPrepared. With a saved position, it only seeks and returns, without starting
     * the player or the progress loop. Otherwise it starts playback, hides the button and starts
     * the refresh loop.
     */
    protected void startPlayback() {
        if (DebugFlags.enabled) {
            Log.v("ReaderVideoView", " [READER VIDEO START VIDEO PLAYBACK] FOR:" + this.mFileName + " w = " + this.mediaWidth + " h = " + this.mediaHeight + " thread id " + Thread.currentThread().getId());
        }
        if (this.mMediaPlayer == null) {
            return;
        }
        int position = this.mPosition;
        if (position > 0) {
            this.mMediaPlayer.seekTo(position);
            return;
        }
        this.mMediaPlayer.start();
        this.button.setVisibility(View.GONE);
        if (this.showControls) {
            if (this.mHandler == null) {
                this.mHandler = new PlaybackHandler();
            }
            this.mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Formats milliseconds as h:mm:ss when an hour or more, else mm:ss. Examples: 3725000 gives
     * "1:02:05" and 65000 gives "01:05".
     */
    protected String formatTime(int progress) {
        int seconds = (progress / 1000) % 60;
        int minutes = ((progress / 1000) / 60) % 60;
        int hours = (progress / 1000) / 3600;
        // The Formatter appends to mFormatBuilder, so the builder is emptied first or the text
        // would accumulate across calls.
        this.mFormatBuilder.setLength(0);
        if (hours > 0) {
            return this.mJoinFormatter.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
        }
        return this.mJoinFormatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
    }

    /**
     * Returns the saved resume position, not the player's live position.
     */
    @Override
    public int getCurrentPosition() {
        return this.mPosition;
    }

    public int getLeftMargin() {
        return this.xpos;
    }

    public String getLocation() {
        return this.videoLocation;
    }

    /**
     * The dialog is created once and cached. onSurfaceTextureDestroyed dismisses it and clears the
     * cache.
     */
    @Override
    public NookAlertDialog getNoAudioDialog() {
        if (this.audioWarningDialog == null) {
            this.audioWarningDialog = NookSystemUtils.createNoAudioOutputDialog(this.ctx);
        }
        return this.audioWarningDialog;
    }

    public int getTopMargin() {
        return this.ypos;
    }

    /**
     * Delegates to the control bar only when both the player and the surface exist. Otherwise the
     * request is remembered and replayed by onSurfaceTextureAvailable.
     */
    public void togglePlayPause() {
        Log.d("ReaderVideoView", "togglePlayPause: mMediaPlayer = " + this.mMediaPlayer + ", mSurface = " + this.mSurface + ", mMediaCtrl = " + this.mMediaCtrl);
        if (this.mMediaPlayer != null && this.mSurface != null) {
            this.mMediaCtrl.togglePlayback();
        } else {
            this.needPlayLater = true;
        }
    }

    @Override
    public boolean isPlaying() {
        ExoMediaPlayer exoMediaPlayer = this.mMediaPlayer;
        if (exoMediaPlayer != null) {
            return exoMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override // android.media.MediaPlayer.OnBufferingUpdateListener
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    /**
     * A poster tap starts the prepare-and-play sequence through message 2 after 200 ms, while the
     * spinner is visible. A surface tap pauses a playing clip, or resumes a paused one when an
     * audio output exists.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Log.d("ReaderVideoView", "onClick: v = " + view + ", mFileName = " + this.mFileName);
        if (this.mPosterView != null && view == this.mPosterView) {
            if (!NookSystemUtils.isListeningDeviceAvailable(this.ctx)) {
                getNoAudioDialog().show();
                return;
            }
            // The screen is kept on and the spinner shown immediately, before the delayed message
            // does the slow player setup.
            setKeepScreenOn(true);
            this.mProgressBar.setVisibility(View.VISIBLE);
            if (this.mHandler == null) {
                this.mHandler = new PlaybackHandler();
            }
            ReaderActivity.fromView(this).getPagerView().onMediaPlaybackStarted();
            this.mHandler.sendEmptyMessageDelayed(2, 200L);
            Log.d("ReaderVideoView", "onClick: Click ON POSTER VIEW for " + this.mFileName);
        } else if (view == this.surface || view == this.mPosterView) {
            ExoMediaPlayer exoMediaPlayer = this.mMediaPlayer;
            if (exoMediaPlayer != null) {
                if (exoMediaPlayer.isPlaying()) {
                    // Passing true makes the play button reappear even for audio clips.
                    pausePlayback(true);
                } else if (NookSystemUtils.isListeningDeviceAvailable(this.ctx)) {
                    Log.d("ReaderVideoView", "onClick: CLICKED ON SURFACE VIEW for " + this.mFileName);
                    setKeepScreenOn(true);
                    this.mMediaPlayer.start();
                    this.button.setVisibility(View.GONE);
                    // Resuming restores the bar's playing state and visibility, then restarts the
                    // refresh loop when controls are enabled.
                    this.mMediaCtrl.updatePlayPause(true);
                    this.mMediaCtrl.setVisibility(View.VISIBLE);
                    ReaderActivity.fromView(this).getPagerView().onMediaPlaybackStarted();
                    if (this.showControls) {
                        if (this.mHandler == null) {
                            this.mHandler = new PlaybackHandler();
                        }
                        this.mHandler.sendEmptyMessage(1);
                    }
                } else {
                    getNoAudioDialog().show();
                }
            }
        }
    }

    /**
     * When posterOnEnd is false, restores the poster at the end of playback and resets the
     * position to 0. When it is true the player was set to loop, and nothing happens here.
     */
    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO ON COMPLETION] for " + this.mFileName);
        }
        if (!this.posterOnEnd) {
            // resetVideoAndPoster may have nulled the poster, so a fresh ImageView is built at the
            // box position. Its height is wrap-content (-2) rather than the box height.
            if (this.mPosterView == null) {
                this.mPosterView = new ImageView(this.ctx);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.width, -2);
                layoutParams.leftMargin = this.xpos;
                layoutParams.bottomMargin = getViewportHeight() - this.ypos - this.height;
                this.mPosterView.setLayoutParams(layoutParams);
                this.mPosterView.setImageBitmap(BitmapFactory.decodeFile(this.mPosterPath));
            }
            if (this.mPosterView.getParent() != this.mMainWindow) {
                this.mMainWindow.addView(this.mPosterView);
            }
            this.mPosition = 0;
            hideMediaControls();
            if (DebugFlags.enabled) {
                Log.d("ReaderVideoView", " [READER VIDEO ON COMPLETION] Setting KEEP SCREEN ON = FALSE for " + this.mFileName);
            }
            // The screen flag, play button and z-order are updated on the UI thread because the
            // callback thread is not known here.
            ReaderActivity.fromView(this).runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ReaderVideoView.this.setKeepScreenOn(false);
                    ReaderVideoView.this.button.setVisibility(View.VISIBLE);
                    ReaderVideoView.this.frameLayout.bringToFront();
                }
            });
        }
    }

    /**
     * Releases the player on any playback error and always returns false, reporting the error as
     * unhandled. The error dialog appears only if the release itself throws.
     */
    @Override // android.media.MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        ErrorInfo errorInfo = new ErrorInfo();
        if (DebugFlags.enabled) {
            Log.d("ReaderVideoView", " [READER VIDEO ON ERROR] :  what:" + what + " extra: " + extra + " for " + this.mFileName);
        }
        if (this.mMediaPlayer == null) {
            return false;
        }
        try {
            releasePlayer();
            return false;
        } catch (Exception e) {
            errorInfo.setErrorDescription(e.getMessage());
            if (DebugFlags.enabled) {
                Log.d("ReaderVideoView", " [READER VIDEO ON ERROR] " + e.getMessage());
            }
            ReaderActivity.fromView(this).showErrorDialog("", "This media file cannot be played", false, errorInfo);
            return false;
        }
    }

    /**
     * Marks the player prepared and starts playback only when the video size is already known and
     * playback has not started. mIsPlaying is then set so that a later prepare callback does not
     * start it twice.
     */
    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("ReaderVideoView", " onPrepared: mFileName = " + this.mFileName + ", mIsVideoReadyToBePlayed = " + this.mVideoReadyToBePlayed + ", mIsVideoSizeKnown = " + this.mVideoSizeKnown + ", mIsPlaying = " + this.mIsPlaying);
        this.mVideoReadyToBePlayed = true;
        if (this.mVideoSizeKnown && !this.mIsPlaying) {
            startPlayback();
            this.mIsPlaying = true;
        }
    }

    @Override // android.media.MediaPlayer.OnSeekCompleteListener
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.d("ReaderVideoView", "onSeekComplete");
    }

    /**
     * Wraps the new SurfaceTexture in a Surface, releasing the previous one first. It then runs
     * any deferred play or seek, creating the player and controls when needed.
     */
    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
        Log.d("ReaderVideoView", "onSurfaceTextureAvailable: " + this.mFileName + ", mNeedSeekLater = " + this.needSeekLater + ", mNeedPlayLater = " + this.needPlayLater);
        Surface surface = this.mSurface;
        if (surface != null) {
            surface.release();
        }
        this.mSurface = new Surface(surfaceTexture);
        if (this.needSeekLater || this.needPlayLater) {
            if (this.mMediaPlayer == null) {
                createAndPreparePlayer();
            }
            if (this.mMediaCtrl == null) {
                createControls();
            }
        }
        // A deferred play wins over a deferred seek. The seek flag stays set for a later surface
        // in that case.
        if (this.needPlayLater) {
            togglePlayPause();
            this.needPlayLater = false;
        } else if (this.needSeekLater) {
            this.needSeekLater = false;
            Log.d("ReaderVideoView", "onSurfaceTextureAvailable: seekTo: " + this.mPosition + ", mPosterView = " + this.mPosterView);
            if (this.mMediaPlayer == null) {
                return;
            }
            // The deferred seek jumps to the position saved by seekTo, shows the surface, keeps
            // the bar hidden and refreshes the time label.
            this.mMediaPlayer.seekTo(this.mPosition);
            if (!this.needPlayLater) {
                if (this.surface.getVisibility() == View.GONE) {
                    this.surface.setVisibility(View.VISIBLE);
                }
                this.mMediaCtrl.setVisibility(View.GONE);
            }
            updateProgress();
        }
    }

    /**
     * Releases the Surface, the player and any no-audio dialog. Returning true lets the
     * TextureView release the SurfaceTexture itself.
     */
    @Override // android.view.TextureView.SurfaceTextureListener
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.d("ReaderVideoView", "onSurfaceTextureDestroyed: " + this.mFileName);
        Surface surface = this.mSurface;
        if (surface != null) {
            surface.release();
            this.mSurface = null;
        }
        releasePlayer();
        AppCompatDialog appCompatDialog = this.audioWarningDialog;
        if (appCompatDialog != null) {
            appCompatDialog.dismiss();
            this.audioWarningDialog = null;
        }
        return true;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Sets the size flag only for a non-zero width and height, and does not start playback. A size
     * reported after onPrepared therefore has no effect on the start made there.
     */
    @Override // android.media.MediaPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        if (DebugFlags.enabled) {
            Log.v("ReaderVideoView", " [READER VIDEO ON VIDEO SIZE CHANGED ] called  for " + this.mFileName + " w = " + width + " h = " + height);
        }
        if (width != 0 && height != 0) {
            this.mVideoSizeKnown = true;
        } else if (DebugFlags.enabled) {
            Log.e("ReaderVideoView", " [READER VIDEO ON VIDEO SIZE CHANGED] " + this.mFileName + " invalid video width(" + width + ") or height(" + height + ")");
        }
    }

    /**
     * A pause from outside leaves the play button hidden for audio clips, since showPlayButton is
     * false.
     */
    @Override
    public void pause() {
        pausePlayback(false);
    }

    /**
     * Saves the position, then seeks at once when a surface exists, creating the player if needed.
     * Otherwise it marks the seek for onSurfaceTextureAvailable and removes the poster from the
     * window.
     */
    @Override
    public void seekTo(int position) {
        Log.d("ReaderVideoView", "seekTo: " + position + ", mMediaPlayer = " + this.mMediaPlayer + ", mSurface = " + this.mSurface);
        this.mPosition = position;
        if (this.mSurface != null) {
            if (this.mMediaPlayer == null) {
                createAndPreparePlayer();
            }
            if (this.mMediaPlayer == null) {
                return;
            }
            this.mMediaPlayer.seekTo(position);
            updateProgress();
            // After an immediate seek, the bar is hidden and the play button shown, leaving the
            // clip paused at the new position.
            this.mMediaCtrl.setVisibility(View.GONE);
            this.button.setVisibility(View.VISIBLE);
            return;
        }
        this.needSeekLater = true;
        ImageView imageView = this.mPosterView;
        if (imageView != null) {
            ViewGroup viewGroup = this.mMainWindow;
            if (viewGroup != null) {
                viewGroup.removeView(imageView);
            }
        }
    }

    /**
     * Only stores the position. It takes effect at the next prepare, play or deferred seek.
     */
    @Override
    public void setCurrentPosition(int position) {
        this.mPosition = position;
    }

    /** Message 1 refreshes the progress display, message 2 prepares the player and starts playback. */
    protected class PlaybackHandler extends Handler {

        /**
         * Runs on the looper of the thread that created the handler. The creating paths are click
         * and seek-bar callbacks and startPlayback.
         */
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    try {
                        int updateProgress = ReaderVideoView.this.updateProgress();
                        if (!ReaderVideoView.this.seeking && ReaderVideoView.this.mMediaPlayer != null) {
                            // The delay lines the next tick up with the next whole second of media
                            // time: a position of 12340 ms gives 1000 - 340 = 660 ms. The loop
                            // ends once seeking starts or the player is gone.
                            sendMessageDelayed(obtainMessage(1), 1000 - (updateProgress % 1000));
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        if (DebugFlags.enabled) {
                            Log.v("ReaderVideoView", " [READER VIDEO HANDLER] " + e.getMessage());
                            return;
                        }
                        return;
                    }
                // Builds the controls if missing. Without a player, it releases other views'
                // players, clears the flags, dismisses the reader overlay, registers and extracts
                // the media file, starts the UI timer and prepares.
                case 2:
                    Log.d("ReaderVideoView", "handleMessage: PREPARE_AND_PLAY");
                    if (ReaderVideoView.this.mMediaCtrl == null) {
                        ReaderVideoView.this.createControls();
                    }
                    if (ReaderVideoView.this.mMediaPlayer == null) {
                        ReaderVideoView.this.releaseOtherPlayers();
                        ReaderVideoView.this.resetFlags();
                        ReaderActivity.fromView(ReaderVideoView.this).dismissOverlay();
                        ReaderVideoView.this.manageMediaFiles(ReaderVideoView.this.mPath);
                        ReaderActivity.fromView(ReaderVideoView.this).startUiTimer();
                        ReaderVideoView.this.createAndPreparePlayer();
                    }
                    if (ReaderVideoView.this.mMainWindow != null && ReaderVideoView.this.mPosterView != null) {
                        ReaderVideoView.this.mMainWindow.removeView(ReaderVideoView.this.mPosterView);
                    }
                    if (ReaderVideoView.this.mMediaPlayer != null) {
                        if (!ReaderVideoView.this.audioOnly && ReaderVideoView.this.surface.getVisibility() == View.GONE) {
                            ReaderVideoView.this.surface.setVisibility(View.VISIBLE);
                            Log.d("ReaderVideoView", "handleMessage: PREPARE_AND_PLAY: Set SurfaceView to VISIBLE");
                        }
                        Log.d("ReaderVideoView", "handleMessage: PREPARE_AND_PLAY: Current position = " + ReaderVideoView.this.mPosition);
                        // The saved position is applied here and then cleared. onPrepared's
                        // startPlayback therefore starts the player instead of only seeking.
                        if (ReaderVideoView.this.mPosition > 0) {
                            ReaderVideoView.this.mMediaPlayer.seekTo(ReaderVideoView.this.mPosition);
                            ReaderVideoView.this.mPosition = 0;
                        }
                        ReaderVideoView.this.mMediaCtrl.updatePlayPause(true);
                        ReaderVideoView.this.mMediaCtrl.setVisibility(View.VISIBLE);
                        long duration = ReaderVideoView.this.mMediaPlayer.getDuration();
                        String formatTime = ReaderVideoView.this.formatTime(0);
                        // The label starts at 00:00 against the player's reported duration.
                        ReaderVideoView.this.mMediaCtrl.setMediaDurationInfo(formatTime + "/" + ReaderVideoView.this.formatTime((int) duration));
                        ReaderVideoView.this.mMediaPlayer.start();
                        ReaderVideoView.this.button.setVisibility(View.GONE);
                        ReaderActivity.fromView(ReaderVideoView.this).getPagerView().onMediaPlaybackStarted();
                        if (ReaderVideoView.this.showControls) {
                            sendEmptyMessage(1);
                        }
                    }
                    // The spinner and the play button are hidden on the UI thread whether or not a
                    // player could be created.
                    ReaderActivity.fromView(ReaderVideoView.this).runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            ReaderVideoView.this.mProgressBar.setVisibility(View.INVISIBLE);
                            ReaderVideoView.this.button.setVisibility(View.GONE);
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    }
}
