/*
 * Shows a loaded bitmap in the given ImageView as a TiledBitmapDrawable; on failure the view is
 * left unchanged.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telsator.bitmap.ResourceCallback;

final class ImageLoadCallback2 implements ResourceCallback
{
    private ImageView imageView;

    @Override
    public void onFailure()
    {
        // Nothing to do. No image will be displayed.
    }

    @Override
    public void onLoaded(String resourceUrl, Object resource)
    {
        // The resource is cast to Bitmap, so the loader must deliver one.
        Bitmap bitmap = (Bitmap) resource;
        imageView.setImageDrawable(new TiledBitmapDrawable(bitmap));
    }

    ImageLoadCallback2(ImageView imageView)
    {
        this.imageView = imageView;
    }

}
