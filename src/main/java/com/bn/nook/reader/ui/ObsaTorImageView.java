/*
 * Acts as a plain ImageView, except that each invalidate() call also asks EpdUtils to refresh this
 * view on the e-ink display with mode 8; postInvalidate only forwards to the superclass.
 */
package com.bn.nook.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class ObsaTorImageView extends ImageView {

    public ObsaTorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObsaTorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        EpdUtils.invalidateView(this, 8);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

}
