/*
 * Caches one thumbnail row's child views and binding state, stored as the row view's tag by
 * FlipViewerAdapter.
 */
package com.telsator.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class PageViewHolder {
   /**
    * The inflated progress overlay, null until first needed.
    */
   View overlay;
   ProgressBar progressBar;
   int articleId;
   TextView statusText;
   TextView percentageText;
   ImageView image;
   ImageView bullet;
   TextView caption;
   TextView description;
   TextView pageNumber;
   LinearLayout wrapper;
   boolean isFirstPage;
   int spare;
}
