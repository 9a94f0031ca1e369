/*
 * Turns a broadcast carrying an "ean" extra into a product-details activity launch for that ean,
 * with no content URI, type 0 and not marked as launched from home.
 */
package com.lorvoro.fava.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.bn.nook.cloud.iface.Log;

public class BuyNowReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent event)
	{
		Log.d("BuyNowReceiver", "onReceive, ean = " + event.getStringExtra("ean"));
		Intent intent = new Intent();
		intent.setAction("com.lorvoro.lib.shop.action.show.details");
		intent.putExtra("product_details_ean", event.getStringExtra("ean"));
		intent.putExtra("product_details_extra_contenturi", (Parcelable) null);
		intent.putExtra("product_details_type", 0);
		intent.putExtra("product_details_launched_from_home", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A receiver's context has no activity task, so NEW_TASK is needed to start an activity
		// from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
