/*
 * Sets a loaded bitmap as the background of a scroll area's content layout. The bitmap is tiled
 * and offset by the bgX and bgY values computed when the scroll area was laid out, so the tiling
 * begins where the content starts.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.graphics.drawable.InsetDrawable;

import com.telsator.bitmap.ResourceCallback;

final class ScrollBackgroundCallback implements ResourceCallback
{
    private ScrollArea scrollArea;

    private int bgX;

    private int bgY;

    @Override
    public void onFailure()
    {
        // Nothing needs to be done when a scroll background has failed to load.
    }

    @Override
    public void onLoaded(String resourceUrl, Object resource)
    {
        final Bitmap background = (Bitmap) resource;

        TiledBitmapDrawable tiledBackground = new TiledBitmapDrawable(background);
        // The inset moves the tiled image right by bgX and down by bgY, with zero right and bottom
        // insets.
        InsetDrawable backgroundDrawable = new InsetDrawable(tiledBackground,
                bgX, bgY, 0, 0);
        scrollArea.content.setBackgroundDrawable(backgroundDrawable);

    }

    ScrollBackgroundCallback(ScrollArea scrollArea, int bgX, int bgY)
    {
        this.scrollArea = scrollArea;
        this.bgX = bgX;
        this.bgY = bgY;
    }

}
