package com.telsator.reader.dmobjects;

import com.telsator.reader.FlipViewer;

/**
 * Part of the Video class that updates the progress on a regular base (once per
 * second).
 * 
 */
final class ProgressUpdater implements Runnable
{
    private Video video;

    /**
     * Constructor.
     * 
     * @param video
     *            The {@see Video} to do the updating for.
     */
    ProgressUpdater(Video video)
    {
        this.video = video;
    }

    /**
     * Run the updater now.
     */
    public void runNow()
    {
        // Also schedules the next run one second later, like a normal tick.
        run();
    }

    /**
     * Used to stop the updating.
     */
    public void stop()
    {
        // Removes pending posts of this runnable from the video's handler, which ends the
        // once-per-second cycle.
        video.handler.removeCallbacks(this);
    }

    @Override
    public void run()
    {
        FlipViewer.logDebug("Video", "ProgressBarUpdate#run()");
        video.updateProgress();
        // Reposts itself every 1000 ms, so updates continue until stop() is called.
        video.handler.postDelayed(this, 1000);
    }

}
