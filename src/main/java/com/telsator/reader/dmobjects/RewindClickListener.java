package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

/**
 * Listener for the rewind-button click.
 * 
 */
final class RewindClickListener implements View.OnClickListener
{
    private Video video;

    /**
     * Constructor.
     * 
     * @param video
     *            The {@see Video} to go backward in.
     */
    RewindClickListener(Video video)
    {
        this.video = video;
    }

    @Override
    public void onClick(View v)
    {
        FlipViewer.logDebug("Video", "Rewind#onClick()");
        // Jumps back 5000 ms. Under 5 seconds in, a negative target is passed to seekTo unchanged.
        Video.seekTo(video, video.player.getCurrentPosition() - 5000);
        // Refreshes the progress right away instead of waiting for the next one-second tick.
        video.hideTimer.runNow();
    }
}
