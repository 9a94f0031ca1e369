/*
 * A media control bar with play/pause and fullscreen buttons, a seek bar and a duration label,
 * inflated from a layout into this frame. Both buttons share onClick, which dispatches by view id
 * and forwards to the MediaController2. The controller is set only by the single-argument
 * constructor, so togglePlayback and the fullscreen click need that constructor.
 */
package com.bn.nook.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bn.nook.util.NookSystemUtils;

import reader.media.MediaController2;

import app.resources3.DrawableIds;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

public class ReaderMediaControlView extends FrameLayout implements View.OnClickListener {
    private MediaController2 mediaController;
    private SeekBar progressBar;
    private ImageView playPauseButton;
    private ImageView fullscreenButton;
    private TextView durationInfo;

    public ReaderMediaControlView(MediaController2 mediaController) {
        // The context is taken from the controller, which is then kept for every later button
        // action.
        super(mediaController.getContext());
        this.mediaController = mediaController;
        init();
    }

    public ReaderMediaControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReaderMediaControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View.inflate(getContext(), LayoutRes2.media_control_view, this);
        // The bar sizes itself to wrap its content and uses RelativeLayout params for its parent.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(DrawableIds.media_player_bar);

        progressBar = (SeekBar) findViewById(ResourceIds.media_ctl_progress);

        fullscreenButton = (ImageView) findViewById(ResourceIds.media_ctl_fullscreen);
        playPauseButton = (ImageView) findViewById(ResourceIds.media_ctl_play_pause);
        durationInfo = (TextView) findViewById(ResourceIds.media_ctl_duration_info);
        fullscreenButton.setImageResource(DrawableIds.m_fullsize_nav);
        playPauseButton.setImageResource(DrawableIds.m_play);
        playPauseButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
    }

    public void disableFullscreen() {
        if(fullscreenButton != null) {
            // The button is both disabled and given a different icon, so the change is visible as
            // well as blocking clicks.
            fullscreenButton.setEnabled(false);
            fullscreenButton.setImageResource(DrawableIds.ic_media_ringer_off_p);
        }
    }

    public void updatePlayPause(boolean playing) {
        // Every call also rewinds the seek bar to 0, whether playback is starting or stopping.
        playPauseButton.setImageResource(playing ? DrawableIds.m_pause : DrawableIds.m_play);
        progressBar.setProgress(0);
        playPauseButton.invalidate();
        progressBar.invalidate();
    }

    public void togglePlayback() {
        // Only starting playback is blocked: with no listening device available the no-audio
        // dialog is shown and nothing else happens, while pausing is always allowed.
        if(!mediaController.isPlaying() && !NookSystemUtils.isListeningDeviceAvailable(mediaController.getContext())) {
            mediaController.getNoAudioDialog().show();
            return;
        }

        // The icon is chosen from the state before processPlayPauseClick runs, so while playing it
        // switches to the play icon.
        playPauseButton.setImageResource(mediaController.isPlaying() ? DrawableIds.m_play : DrawableIds.m_pause);
        mediaController.processPlayPauseClick();
    }

    public SeekBar getMediaProgressbar() {
        return progressBar;
    }

    public void onClick(View v) {
        int buttonId = v.getId();

        // Clicks from any other view id are ignored.
        if(buttonId == ResourceIds.media_ctl_play_pause) {
            togglePlayback();
        } else if(buttonId == ResourceIds.media_ctl_fullscreen) {
            mediaController.processFullscreenClick();
        }
    }

    public void setMediaDurationInfo(String durationStr) {
        durationInfo.setText(durationStr);
    }
}
