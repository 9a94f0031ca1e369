/*
 * Animates a position from a start to an end over a fixed duration. startScroll records the
 * parameters, and each computeOffset call derives currentPos from the elapsed animation time. With
 * EPD enabled the motion is linear; otherwise an exponential ease-out curve is used.
 */
package com.bn.nook.reader.swipe;

import android.content.Context;
import android.view.animation.AnimationUtils;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class SwipeScroller {
    private int duration;
    private long startTime;
    private int startPos;
    private int finalPos;
    private int currentPos;
    private float distance;
    private float timeScale;
    private float curveFactor;
    private float normalizeFactor;
    private boolean finished = true;

    protected SwipeScroller(Context context) {
    }

    /**
     * The curve is scaled so that input 1 maps to 1. On EPD it stays the identity, since
     * curveFactor and normalizeFactor are both 1.
     */
    private float interpolate(float input) {
        input *= curveFactor;
        if (!EpdUtils.isEnabled()) {
            if (input < 1.0F) {
                input -= 1.0F - (float) Math.exp((double) (-input));
            } else {
                input = 0.36787945F + 0.63212055F *
                        (1.0F - (float) Math.exp((double) (1.0F - input)));
            }
        }
        return input * normalizeFactor;
    }

    protected boolean computeOffset() {
        if (finished) {
            return false;
        } else {
            // Example: startScroll(0, _, 300, _, 250) on EPD; at 125 ms, 125 × (1/250) = 0.5
            // interpolates to 0.5, giving currentPos 150; from 250 ms on it is 300 and finished.
            int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
            int x;
            if (timePassed < duration) {
                x = timePassed;
                float sc = interpolate(x * this.timeScale);
                currentPos = startPos + Math.round(sc * distance);
            } else {
                currentPos = finalPos;
                finished = true;
            }

            return true;
        }
    }

    protected final void setFinished(boolean responsibleForFinished) {
        finished = responsibleForFinished;
    }

    protected final int getCurrentPos() {
        return currentPos;
    }

    protected void startScroll(
            int start, int ignoreCurrPos, int distance,
            int ignoreDuration, int duration
    ) {
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        startPos = start;
        finalPos = start + distance;
        this.distance = (float) (distance);
        timeScale = 1.0F / (float) this.duration;
        curveFactor = (EpdUtils.isEnabled()) ? 1.0F : 10.0F;
        normalizeFactor = 1.0F;
        // normalizeFactor must be 1 before this call, because interpolate multiplies by it; the
        // division then makes interpolate(1.0) return exactly 1.
        normalizeFactor = 1.0F / interpolate(1.0F);
    }
}
