/*
 * Shows one text-selection handle: the left image for START, and the right image otherwise. setup
 * inflates the layout, picks the image and installs layout params whose height is handleHeight;
 * setHandleHeight later resizes the view by changing that same params object.
 */
package com.bn.nook.reader.ui.highlight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.resources3.DrawableIds;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

public class HighlightHandleView extends RelativeLayout {

    private ImageView handleImage;
    private HandlePosition handlePosition;
    private int handleHeight;
    private LayoutParams layoutParams;

    public enum HandlePosition {
        END,
        START
    }

    /**
     * The XML constructor leaves handlePosition null and handleHeight 0, so the right-hand image
     * is shown at zero height until setHandleHeight is called.
     */
    public HighlightHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public HighlightHandleView(Context context, int handleHeight, HandlePosition handlePosition) {
        super(context);
        this.handlePosition = handlePosition;
        this.handleHeight = handleHeight;
        setup();
    }

    private void setup() {
        inflate(this.getContext(), LayoutRes2.text_highlight_handle_view, this);
        handleImage = (ImageView) findViewById(ResourceIds.highlight_handle);

        if (handlePosition == HandlePosition.START) {
            handleImage.setImageResource(DrawableIds.reader_text_select_handle_left);
        } else {
            handleImage.setImageResource(DrawableIds.reader_text_select_handle_right);
        }

        // The MATCH_PARENT height is overridden at once by handleHeight; the width wraps the
        // image.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.height = handleHeight;
        setLayoutParams(layoutParams);
    }

    public int getHandleHeight() {
        return handleHeight;
    }

    public void setHandleHeight(int height) {
        handleHeight = height;
        layoutParams.height = handleHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * Drops only the field's reference; the image view stays in the layout.
     */
    public void releaseImageView() {
        this.handleImage = null;
    }
}
