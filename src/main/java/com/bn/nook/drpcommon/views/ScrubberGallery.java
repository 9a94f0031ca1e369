package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scrubber's strip of page thumbnails, a spinner whose children the reader unbinds when it
 * closes. The first commit holds no concrete strip; this is the type the reader recognises.
 */
public abstract class ScrubberGallery extends AbsSpinner {
    public ScrubberGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
