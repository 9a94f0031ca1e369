/*
 * Resource callback that shows a loaded bitmap on an ActiveArea's image view, wrapped in a
 * TiledBitmapDrawable; a failed load leaves the view unchanged.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.bitmap.ResourceCallback;

final class ImageLoadCallback implements ResourceCallback {
    private ActiveArea activeArea;

    ImageLoadCallback(ActiveArea activeArea) {
        this.activeArea = activeArea;
    }

    @Override
    public void onLoaded(String key, Object result) {
        // A result of any other type throws ClassCastException.
        Bitmap bitmap = (Bitmap) result;

        TiledBitmapDrawable tbd = new TiledBitmapDrawable(bitmap);
        activeArea.imageView.setImageDrawable(tbd);
    }

    @Override
    public void onFailure() {
        // Ignored
    }
}
