package com.telsator.reader.issue;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.telsator.bitmap.ResourceCallback;
import com.telsator.reader.dmobjects.TiledBitmapDrawable;

/**
 * Sets a loaded bitmap as the background of a page layout.
 * 
 */
final class PageBitmapCallback implements ResourceCallback {
    private FrameLayout layout;

    /*
     * (non-Javadoc)
     * @see com.telsator.bitmap.ResourceCallback#onFailure()
     */
    @Override
    public void onFailure() {
        // Nothing to do.
    }

    PageBitmapCallback(FrameLayout layout) {
        this.layout = layout;
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.bitmap.ResourceCallback#onLoaded(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public void onLoaded(String resource, Object resultItem) {
        // The result is used as a Bitmap. On failure the layout simply stays without a background.
        Bitmap bitmap = (Bitmap) resultItem;
        TiledBitmapDrawable drawable = new TiledBitmapDrawable(bitmap);
        layout.setBackgroundDrawable(drawable);
    }
}
