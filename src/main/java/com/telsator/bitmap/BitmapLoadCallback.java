/*
 * Receives what a BitmapLoadCall returned and forwards it to the caller's ResourceCallback. A
 * non-null bitmap goes to onLoaded with the stored path. Null, which loadSizedBitmap returns when
 * the file is missing or decoding or scaling fails, goes to reportLoadFailure, which logs and
 * calls onFailure.
 */
package com.telsator.bitmap;

import android.graphics.Bitmap;

import com.telsator.executor.ResultCallback;

final class BitmapLoadCallback implements ResultCallback {

    private ExternalResourceManager manager;
    private ResourceCallback<Bitmap> callback;
    private String bitmapLocalPath;

    BitmapLoadCallback( ExternalResourceManager manager, ResourceCallback<Bitmap> callback, String bitmapLocalPath ) {
        this.manager = manager;
        this.callback = callback;
        this.bitmapLocalPath = bitmapLocalPath;
    }

    @Override
    public final void onResult( Object bitmapResult ) {
        final Bitmap bitmap = (Bitmap)bitmapResult;
        if( bitmap != null ) {
            callback.onLoaded( bitmapLocalPath, bitmap );
        } else {
            ExternalResourceManager.reportLoadFailure( bitmapLocalPath, callback );
        }

    }

}
