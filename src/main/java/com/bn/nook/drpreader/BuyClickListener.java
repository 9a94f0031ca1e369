/*
 * Handles a tap on the reader's buy text. It sets the buy-selected flag in the product-details
 * analytics data, then opens product details for the EAN of the LoadProductInfoTask that created
 * it.
 */
package com.bn.nook.drpreader;

import android.net.Uri;
import android.view.View;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.usage.AnalyticsManager;

class BuyClickListener
  implements View.OnClickListener
{
  final LoadProductInfoTask task;

  BuyClickListener(LoadProductInfoTask task)
  {
    this.task = task;
  }

  public void onClick(View view) {
    if (DrpConstants.debugEnabled) {
      Log.d("DRPReaderActivity", "onClick: launchDetailsActivity: " + this.task.ean);
    }
    AnalyticsManager.getInstance().pdpData.mBuySelected = true;
    LaunchUtils.openProductDetails(this.task.readerActivity, this.task.ean, (Uri) null);
  }
}
