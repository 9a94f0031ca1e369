package com.telsator.reader.gui;

import android.graphics.Bitmap;

import com.telsator.bitmap.ResourceCallback;

/** Callback to provide an image resource to the bookmark list. */
final class BookmarkImageCallback implements ResourceCallback {

    private BookmarkViewHolder holder;

    /**
     * Creates a new BookmarkImageCallback
     *
     * @param holder
     *            the ViewHolder containing the value for this image
     */
    public BookmarkImageCallback(BookmarkViewHolder holder) {
        this.holder = holder;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.bitmap.ResourceCallback#onFailure()
     */
    @Override
    public void onFailure() {
        // not implemented
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telsator.bitmap.ResourceCallback#onLoaded(java.lang.String, Object)
     */
    @Override
    public void onLoaded(String id, Object resource) {
        Bitmap image = (Bitmap) resource;
        // Rows are recycled. A load that finishes after the holder has moved to another URL is
        // ignored because the id no longer matches imagePath.
        if (holder.imagePath.equals(id)) {
            holder.thumbnail.setImageBitmap(image);
        }
    }
}
