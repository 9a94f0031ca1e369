/*
 * Delivers an asynchronous thumbnail load result into one row's image, sized by the thumbnail
 * dimensions that FlipViewerAdapter stores in the viewer's spareOffset (width) and spareIndex
 * (height).
 */
package com.telsator.reader;

import android.graphics.Bitmap;

import com.telsator.bitmap.ResourceCallback;

final class BitmapLoadCallback implements ResourceCallback {
      private FlipViewerAdapter adapter;
      private PageViewHolder holder;

      @Override
      public final void onFailure() {
            // On failure the row gets an empty ALPHA_8 bitmap of thumbnail size, so it keeps its
            // dimensions.
            Bitmap bitmap = Bitmap.createBitmap(adapter.viewer.spareOffset, adapter.viewer.spareIndex, android.graphics.Bitmap.Config.ALPHA_8);
            holder.image.setImageBitmap(bitmap);
      }

      BitmapLoadCallback(FlipViewerAdapter adapter, PageViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
      }

      @Override
      public final void onLoaded(String resource, Object data) {
            Bitmap bitmap = (Bitmap)data;
            // Scale the loaded bitmap to the thumbnail height, keeping its aspect ratio
            if (bitmap != null && bitmap.getHeight() != adapter.viewer.spareIndex) {
                  // For example, a 600x900 bitmap with spareIndex 300 becomes 200x300. A null
                  // bitmap is set unchanged.
                  bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * ((float)adapter.viewer.spareIndex / bitmap.getHeight())), adapter.viewer.spareIndex, true);
            }

            holder.image.setImageBitmap(bitmap);
      }
}
