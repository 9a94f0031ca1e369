package com.bn.nook.drpreader;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import drm.SideLoadingUtils;
import entitlement.ProductUris;
import app.resources6.ResourceIds;

/**
 * Loads the sample flag, page count and fixed-zoom flag for an EAN off the main thread, then
 * updates the buy link.
 */
class LoadProductInfoTask extends AsyncTask<Void, Void, Boolean> {
  final DRPReaderActivity readerActivity;
  final String ean;

  LoadProductInfoTask(DRPReaderActivity paramDRPReaderActivity, String paramString)
  {
    this.readerActivity = paramDRPReaderActivity;
    this.ean = paramString;
  }

  protected Boolean doInBackground(Void[] paramArrayOfVoid)
  {
    Cursor localCursor = null;
    boolean isSample = false;
    try {
      String[] projection = { "title", "product_type", "publisher", "date_published", "isSample", "page_count" };

      String[] projectionPdp = { "title", "product_type", "publisher", "date_published", "page_count" };

      // The sideload table has no isSample column, so fixed-layout content always counts as not a
      // sample.
      if (this.readerActivity.isFixedLayout()) {
        localCursor = this.readerActivity.getContentResolver().query(SideLoadingUtils.contentUri, projectionPdp, "ean=?", new String[] { this.ean }, null);

        if ((localCursor != null) && (localCursor.moveToFirst()) && (localCursor.getCount() > 0))
          DRPReaderActivity.setPageCount(this.readerActivity, localCursor.getInt(localCursor.getColumnIndex("page_count")));
      }
      else
      {
        localCursor = this.readerActivity.getContentResolver().query(ProductUris.PRODUCTS_URI, projection, "ean=?", new String[] { this.ean }, null);

        if ((localCursor != null) && (localCursor.moveToFirst()) && (localCursor.getCount() > 0)) {
          boolean sample = localCursor.getInt(localCursor.getColumnIndex("isSample")) == 1;

          // Product type 3 turns on maxZoomFixed.
          boolean bool = localCursor.getInt(localCursor.getColumnIndex("product_type")) == 3;
          this.readerActivity.maxZoomFixed = bool;
          DRPReaderActivity.setPageCount(this.readerActivity, localCursor.getInt(localCursor.getColumnIndex("page_count")));
          isSample = sample;
        }
      }
    } finally {
      // Closed in finally, so the cursor is closed even when reading it throws.
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return isSample;
  }

  /**
   * Samples show the end container, hide page info (GONE, 8) and make the buy text clickable.
   * Other products hide the buy text. Nothing happens without a buy view.
   */
  protected void onPostExecute(Boolean paramBoolean) {
    DRPReaderActivity.setSample(this.readerActivity, paramBoolean.booleanValue());

    if (DRPReaderActivity.getBuyTextView(this.readerActivity) != null)
      if (paramBoolean.booleanValue())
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
