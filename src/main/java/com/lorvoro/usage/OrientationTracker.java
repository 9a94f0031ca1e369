package com.lorvoro.usage;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Pair;

/**
 * Utility class to track values for "orientation start value" and "time in portrait" and "time in landscape" and
 * provide a single method (getAndReset) to retrieve and cause a reset of those values
 */

public class OrientationTracker {
    private Activity activity;

    //uptime at which the current measurement started (set in onResume)
    private long momentStart = 1;

    //these values are set to -1 when we start and only updated if onPause was called on the activity
    //when we reset we just set them again to -1
    //so -1 = no value
    private long accumulatedDurationPortrait = -1;
    private long accumulatedDurationLandscape = -1;

    //at beginning we just set to value to -1
    //so -1 = no value as well
    private int orientationAtStart = -1;

    /**
     * Create instance of a tracker and ensure that values are clear
     * @param activityParam the activity to track (calls to activity.getResources()...orientation)
     */
    public OrientationTracker(Activity activityParam) {
        activity = activityParam;
        // All three values start at -1, meaning no data.
        resetInternal();
    }

    /**
     * @return get the current orientation
     */
    private int getOrientationNow() {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Internal helper so the reset code is in a single location
     */
    private void resetInternal() {
        accumulatedDurationPortrait = -1;
        accumulatedDurationLandscape = -1;
        orientationAtStart = -1;
    }

    /**
     * Get current time spent in the different orientations and reset the tracker
     * @return Pair of Long with first value giving the time in portrait and second
     * value the duration in landscape orientation, -1 for no data available
     */
    public Pair<Long, Long> getAndReset() {
        // Either value may be -1 when nothing was measured since the last reset.
        final Pair<Long, Long> value = new Pair<Long, Long> (accumulatedDurationPortrait, accumulatedDurationLandscape);

        resetInternal();

        return value;
    }

    /**
     * Call this method from the activity's onPause
     */
    public void onPause() {
        //get duration
        final long duration = SystemClock.uptimeMillis() - momentStart;

        //get orientation (if we have it)
        final int orientationNow = getOrientationNow();

        final boolean validOrientationNow = (orientationNow == Configuration.ORIENTATION_LANDSCAPE) ||
                (orientationNow == Configuration.ORIENTATION_PORTRAIT);
        // If onResume was never called, or a reset followed the last pause, orientationAtStart is
        // -1 and never matches, so that measurement is dropped.
        final boolean orientationChanged = orientationAtStart != orientationNow;

        // Dropping discards only the current measurement; accumulated durations are kept.
        if (!validOrientationNow || orientationChanged) {
            //orientation unknown or changed: drop the measurement
            orientationAtStart = -1;
        }
        else {
            //all good; -1 means no value yet, so start counting from 0
            if (orientationAtStart == Configuration.ORIENTATION_PORTRAIT) {
                // Example: resumed in portrait at uptime 1000 and paused at 4000 adds 3000 ms. A
                // first measurement counts from 0, not from -1.
                accumulatedDurationPortrait = (accumulatedDurationPortrait == -1 ? 0 : accumulatedDurationPortrait) + duration;
            }
            else {
                accumulatedDurationLandscape = (accumulatedDurationLandscape == -1 ? 0 : accumulatedDurationLandscape) + duration;
            }
        }
    }

    /**
     * Call this method from the activity's onResume
     */
    public void onResume() {
        momentStart = SystemClock.uptimeMillis();
        orientationAtStart = getOrientationNow();
    }
}
