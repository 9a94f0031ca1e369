/*
 * Audio player controls in a focusable popup: a play/pause button, a volume toggle, a volume bar,
 * a progress bar and time labels. A PlayerPresenter is attached through setPlayer, and user input
 * on the views is turned into calls on it. The DialogController setters push player state back
 * into the views. setPageIndex sets the total length and setMode sets the elapsed time, both in
 * milliseconds. Both bars work on a fixed 0..10000 scale. Dismissing the popup closes the player
 * and then notifies the dismiss callback.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.gui.callbacks.ActionCallback;
import com.telsator.reader.gui.callbacks.DialogController;
import com.telsator.reader.media.PlayerPresenter;

/**
 * Audio player controls shown in a {@link PopupWindow}.
 */
public final class AudioControlPopup extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener, SeekBar.OnSeekBarChangeListener, DialogController {
    private ActionCallback dismissListener;
    private PlayerPresenter playerListener = null;
    private View volumeToggleButton;
    private SeekBar volumeBar;
    private View playPauseButton;
    private TextView trackNameText;
    private TextView progressText;
    private SeekBar progressBar;
    private TextView lengthText;
    /**
     * Total length in milliseconds, set by setPageIndex; it is the denominator for the progress
     * bar and the basis for seeking.
     */
    private int position;
    /**
     * Elapsed time in milliseconds, set by setMode and shown in the progress text.
     */
    private int volumeState;

    /**
     * Construct a new AudioControlPopup within the specified context
     */
    public AudioControlPopup(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.audio_control_popup, null, false);

        setContentView(rootView);

        // A focusable popup can take input focus, which its buttons and seek bars need to receive
        // events.
        setFocusable(true);

        setOnDismissListener(this);

        volumeToggleButton = rootView
                .findViewById(R.id.volumeToggleButton);
        volumeBar = (SeekBar) rootView.findViewById(R.id.volumeBar);
        playPauseButton = rootView.findViewById(R.id.audioPlayPauseButton);
        trackNameText = (TextView) rootView.findViewById(R.id.audioTrackName);
        progressText = (TextView) rootView.findViewById(R.id.audioProgressText);
        progressBar = (SeekBar) rootView.findViewById(R.id.audioProgressBar);
        lengthText = (TextView) rootView.findViewById(R.id.audioLengthText);

        // Every conversion in this class assumes this 10000-step scale, so changing it means
        // changing every 10000f below.
        volumeBar.setMax(10000);
        progressBar.setMax(10000);

        volumeBar.setOnSeekBarChangeListener(this);
        progressBar.setOnSeekBarChangeListener(this);

        volumeToggleButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);

        progressBar.setActivated(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget
     * .SeekBar , int, boolean)
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user-made changes reach the player, so setProgress calls from refreshProgressText
        // or setScale never echo back as a seek or a volume change.
        if (seekBar == volumeBar) {
            if (fromUser && playerListener != null) {
                playerListener.setVolume(progress / 10000f);
            }
        } else if (seekBar == progressBar) {
            if (fromUser && playerListener != null) {
                // Maps the bar fraction onto the track length: with position 120000 and progress
                // 2500, the seek target is 30000 ms.
                playerListener.seek((int) (position * (progress / 10000f)));
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.
     * SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget .SeekBar)
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // not implemented
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget
     * .SeekBar )
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // not implemented
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss when under an hour. 3725000 gives 3725 s, 1 h, 62
     * % 60 = 2 min, 5 s, so "1:02:05", and 65000 gives "01:05". Zero or negative input shows
     * "--:--".
     */
    private static String formatTime(int milli) {
        final String dateString;
        if (milli > 0) {
            int second = milli / 1000;
            int hours = second / 3600;
            int minute = second / 60 % 60;
            second = second % 60;
            if (hours != 0) {
                dateString = String.format("%d:%02d:%02d", hours, minute, second);
            } else {
                dateString = String.format("%02d:%02d", minute, second);
            }
        } else {
            dateString = "--:--";
        }
        return dateString;
    }

    private void refreshProgressText() {
        progressText.setText(formatTime(volumeState));
        // Skips a zero length to avoid dividing by zero. For example, 30000 elapsed of 120000 sets
        // the bar to 0.25 × 10000 = 2500.
        if (position > 0 && volumeState > 0) {
            progressBar.setProgress((int) ((float) volumeState / position * 10000f));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.PopupWindow.OnDismissListener#onDismiss()
     */
    @Override
    public final void onDismiss() {
        // The player is closed before the dismiss callback runs; either one may be unset.
        if (playerListener != null) {
            playerListener.close();
        }
        if (dismissListener != null) {
            dismissListener.notifyAction();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View clickedView) {
        if (clickedView == volumeToggleButton) {
            if (playerListener != null) {
                // The activated state is set by setVisible, so an activated toggle mutes and an
                // inactive one unmutes.
                if (volumeToggleButton.isActivated()) {
                    playerListener.mute();
                } else {
                    playerListener.unmute();
                }
            }
        } else if (clickedView == playPauseButton) {
            if (playerListener != null) {
                // The activated state comes from setEnabled: an activated button plays and an
                // inactive one pauses.
                if (playPauseButton.isActivated()) {
                    playerListener.play();
                } else {
                    playerListener.pause();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.reader.gui.callbacks.DialogController#setTitle(java.lang.String)
     */
    @Override
    public final void setTitle(String title) {
        trackNameText.setText(title);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.reader.gui.callbacks.DialogController#setPageIndex(int)
     */
    @Override
    public final void setPageIndex(int newPageIndex) {
        position = newPageIndex;
        // The length label is updated first; the progress bar is then recomputed against the new
        // length.
        lengthText.setText(formatTime(position));
        refreshProgressText();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.reader.gui.callbacks.DialogController#setOffset(int)
     */
    @Override
    public final void setOffset(int offset) {
        // Treats offset as a percentage, so 50 becomes secondary progress 5000 of 10000.
        progressBar.setSecondaryProgress((int) (offset / 100.0f * 10000f));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.reader.gui.callbacks.DialogController#setMode(int)
     */
    @Override
    public final void setMode(int mode) {
        volumeState = mode;
        refreshProgressText();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.reader.gui.callbacks.DialogController#setScale(float)
     */
    @Override
    public final void setScale(float scale) {
        // Scale is a 0..1 volume fraction, so 0.4 sets the bar to 4000.
        volumeBar.setProgress((int) (scale * 10000f));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.reader.gui.callbacks.DialogController#setEnabled(boolean)
     */
    @Override
    public final void setEnabled(boolean enabled) {
        playPauseButton.setActivated(enabled);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.reader.gui.callbacks.DialogController#setVisible(boolean)
     */
    @Override
    public final void setVisible(boolean visible) {
        // The activated state is the inverse of visible, and onClick reads it on the toggle to
        // choose between mute and unmute.
        volumeToggleButton.setActivated(!visible);
        volumeBar.setActivated(!visible);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.reader.gui.callbacks.DialogController#setPlayerListener(com.telsator.
     * com.telsator.reader.media.PlayerPresenter)
     */
    @Override
    public final void setPlayer(PlayerPresenter presenter) {
        // May be null, in which case every control callback does nothing.
        this.playerListener = presenter;
    }

    /**
     * Sets the callback that is notified when this popup is dismissed.
     */
    public final void setListener(ActionCallback listener) {
        this.dismissListener = listener;
    }
}
