/*
 * Sets a loaded bitmap as the background of a single view. ProgressivePage uses it to put the page
 * thumbnail behind the download progress views. A failed load leaves the background unchanged.
 */
package com.telsator.reader.issue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.telsator.bitmap.ResourceCallback;

final class ViewBitmapCallback implements ResourceCallback {
    private View view;

    ViewBitmapCallback(View view) {
        this.view = view;
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.bitmap.ResourceCallback#onFailure()
     */
    @Override
    public void onFailure() {
        // Nothing to do.
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.bitmap.ResourceCallback#onLoaded(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public void onLoaded(String resource, Object resultItem) {
        // The cast expects the loader to deliver a Bitmap; any other result type throws a
        // ClassCastException.
        Bitmap bitmap = (Bitmap) resultItem;
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
