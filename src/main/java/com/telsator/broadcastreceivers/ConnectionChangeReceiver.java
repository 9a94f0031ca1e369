/*
 * Forwards network connectivity changes to a ListenerHub as a single connected-or-not flag, read
 * from the active network each time a broadcast arrives.
 */
package com.telsator.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsator.events.ListenerHub;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
	private ListenerHub callback;
	
	public ConnectionChangeReceiver(ListenerHub callback) 
	{
		this.callback = callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The sticky broadcast replayed at registration is ignored, so listeners hear only later
		// changes.
		if (isInitialStickyBroadcast())
			return;
		
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		
		boolean connectionAvailable = false;
		// No active network counts as disconnected.
		if (info != null)
		{
			connectionAvailable = info.isConnected();
			info.getTypeName();
		}
		
		callback.notifyToggleListeners(connectionAvailable);
	}
}
