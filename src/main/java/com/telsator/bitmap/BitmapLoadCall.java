/*
 * Background task that loads the bitmap at one path, bounded to 54 by 54 pixels, through
 * loadSizedBitmap; tryLoadBitmap queues it on the serial executor together with a
 * BitmapLoadCallback.
 */
package com.telsator.bitmap;

import java.util.concurrent.Callable;

final class BitmapLoadCall implements Callable {

    private ExternalResourceManager manager;
    private String bitmapLocalPath;
    private int maxWidth;
    private int maxHeight;

    BitmapLoadCall( ExternalResourceManager manager, String bitmapLocalPath ) {
        this.manager = manager;
        this.bitmapLocalPath = bitmapLocalPath;
        this.maxWidth = 54;
        this.maxHeight = 54;
    }

    @Override
    public final Object call() {
        return manager.loadSizedBitmap( bitmapLocalPath, maxWidth, maxHeight );
    }

}
