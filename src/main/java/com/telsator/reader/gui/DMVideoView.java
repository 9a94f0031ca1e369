/*
 * Letterboxes a video surface inside the frame. setVideoSize stores the source size and asks for a
 * new layout, and onMeasure then shrinks the surface's layout params to the largest size with that
 * ratio that fits. Until both sizes are positive, the surface keeps MATCH_PARENT and fills the
 * frame.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The frame of a page video: a SurfaceView that the PlaybackController draws on, kept at the
 * video's aspect ratio and centred, with room for the controller views above it.
 */
public class DMVideoView extends FrameLayout {

    private final SurfaceView surfaceView;
    private int videoWidth;
    private int videoHeight;

    public DMVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setVideoSize(final int width, final int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The first pass fixes the frame's own size, which the fit below is computed from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            final int frameWidth = getMeasuredWidth();
            final int frameHeight = getMeasuredHeight();
            int width = frameWidth;
            // Fit to the width first, widening to long so the product cannot overflow int. For a
            // 1080x1920 frame and a 1920x1080 video, height is 1080*1080/1920 = 607, which fits.
            // For a 1920x1080 frame and a 1080x1920 video, height would be 3413, so the branch
            // below fits to the height instead: 1080x607.
            int height = (int) ((long) frameWidth * videoHeight / videoWidth);
            if (height > frameHeight) {
                height = frameHeight;
                width = (int) ((long) frameHeight * videoWidth / videoHeight);
            }
            final LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
            if (params.width != width || params.height != height) {
                params.width = width;
                params.height = height;
                surfaceView.setLayoutParams(params);
                // The children are measured again only when the params changed, so a stable size
                // costs one pass.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
