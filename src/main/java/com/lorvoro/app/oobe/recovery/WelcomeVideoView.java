/*
 * Sizes a VideoView to its clip's aspect ratio. setVideoURI reads the clip's width and height from
 * its metadata before passing the URI on, and onMeasure then shrinks whichever measured side the
 * clip would not fill. Until a URI is set, both sizes are zero and the default measurement stands.
 */
package com.lorvoro.app.oobe.recovery;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class WelcomeVideoView extends VideoView {
    private int videoWidth;
    private int videoHeight;

    public WelcomeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelcomeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMsrSpec, int heightMsrSpec) {
        // getDefaultSize gives the clip size under an UNSPECIFIED spec and the spec's own size
        // under AT_MOST or EXACTLY.
        int width = getDefaultSize(videoWidth, widthMsrSpec);
        int height = getDefaultSize(videoHeight, heightMsrSpec);

        if (videoWidth > 0 && videoHeight > 0) {
            // Ratios are compared by cross-multiplying, and the side the clip does not fill shrinks.
            // Example: a 1920x1080 clip in a 1000x1000 space gives height 1000*1080/1920 = 562,
            // letterboxed within the space.
            if (videoWidth * height > width * videoHeight) {
                Log.e("@@@", "image too tall, correcting");
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < videoHeight * width) {
                Log.e("@@@", "image too wide, correcting");
                width = height * videoWidth / videoHeight;
            } else {
                Log.e("@@@", "aspect ratio is correct: " +
                        width + "/" + height + "=" +
                        videoWidth + "/" + videoHeight);
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void setVideoURI(Uri uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(getContext(), uri);

        String widthStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String heightStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Without size metadata, a 1920x1080 default still gives onMeasure a 16:9 ratio to keep.
        if (widthStr != null && heightStr != null) {
            videoWidth = Integer.parseInt(widthStr);
            videoHeight = Integer.parseInt(heightStr);
        } else {
            // Use defaults
            videoWidth = 1920;
            videoHeight = 1080;
        }

        // The sizes are stored before super.setVideoURI, which requests a new layout, so the next
        // measure uses them.
        super.setVideoURI(uri);
    }
}
