/*
 * Looks up one EAN's product row off the UI thread, then updates the reader activity's sample UI.
 * doInBackground queries the sideload table for fixed-layout books and the products table
 * otherwise; it stores the page count and, for products, maxZoomFixed on the activity, and returns
 * whether the row marks a sample. onPostExecute records that flag on the activity and shows or
 * hides the buy text, attaching a BuyClickListener that reads this task's EAN.
 */
package com.bn.nook.drpreader;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import drm.SideLoadingUtils;
import entitlement.ProductUris;
import app.resources6.ResourceIds;

class LoadProductInfoTask extends AsyncTask<Void, Void, Boolean> {
  final DRPReaderActivity readerActivity;
  /**
   * Also read by BuyClickListener when the buy text is tapped.
   */
  final String ean;

  LoadProductInfoTask(DRPReaderActivity readerActivity, String ean)
  {
    this.readerActivity = readerActivity;
    this.ean = ean;
  }

  protected Boolean doInBackground(Void[] paramArrayOfVoid)
  {
    Cursor cursor = null;
    boolean isSample = false;
    try {
      String[] projection = { "title", "product_type", "publisher", "date_published", "isSample", "page_count" };

      String[] projectionPdp = { "title", "product_type", "publisher", "date_published", "page_count" };

      // The sideload query has no isSample column, so a sideloaded book always returns false and
      // never shows the buy text.
      if (this.readerActivity.isFixedLayout()) {
        cursor = this.readerActivity.getContentResolver().query(SideLoadingUtils.contentUri, projectionPdp, "ean=?", new String[] { this.ean }, null);

        // With no matching row the activity keeps its page count, which onNewIntent reset to 0.
        if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0))
          DRPReaderActivity.setPageCount(this.readerActivity, cursor.getInt(cursor.getColumnIndex("page_count")));
      }
      else
      {
        cursor = this.readerActivity.getContentResolver().query(ProductUris.PRODUCTS_URI, projection, "ean=?", new String[] { this.ean }, null);

        if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
          boolean sample = cursor.getInt(cursor.getColumnIndex("isSample")) == 1;

          // maxZoomFixed and the page count are written on the background thread. onPostExecute
          // handles only the sample flag.
          this.readerActivity.maxZoomFixed = cursor.getInt(cursor.getColumnIndex("product_type")) == 3;
          DRPReaderActivity.setPageCount(this.readerActivity, cursor.getInt(cursor.getColumnIndex("page_count")));
          isSample = sample;
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return isSample;
  }

  /**
   * Samples show the end container, hide page info (GONE) and make the buy text clickable.
   * Other products hide the buy text. Nothing happens without a buy view.
   */
  protected void onPostExecute(Boolean isSample) {
    // The sample flag is stored even when there is no buy view, so onResume's visibility choice
    // follows it.
    DRPReaderActivity.setSample(this.readerActivity, isSample.booleanValue());

    if (DRPReaderActivity.getBuyTextView(this.readerActivity) != null)
      if (isSample.booleanValue())
      {
        this.readerActivity.findViewById(ResourceIds.end_container).setVisibility(View.VISIBLE);
        this.readerActivity.findViewById(ResourceIds.page_info).setVisibility(View.GONE);
        DRPReaderActivity.getBuyTextView(this.readerActivity).setVisibility(View.VISIBLE);
        DRPReaderActivity.getBuyTextView(this.readerActivity).setOnClickListener(new BuyClickListener(this));
      }
      else
      {
        DRPReaderActivity.getBuyTextView(this.readerActivity).setVisibility(View.INVISIBLE);
      }
  }
}
