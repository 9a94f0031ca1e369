/*
 * Tracks network connectivity through the system ConnectivityManager. The static
 * isNetworkAvailable and the instance method isOffline give one-off answers. The listener
 * constructor also registers a receiver for connectivity broadcasts, which re-checks the active
 * network and notifies the listener only when the state changes; unregister removes that receiver.
 */
package com.bn.nook.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressLint("MissingPermission")
public class NetworkMonitor
{

  /**
   * Holds the last offline value passed to the listener, where true means offline; because it
   * starts false, a first broadcast is reported only if the device is offline.
   */
  private boolean connected = false;
  private final Context context;
  private final ConnectivityManager connectivityManager;
  private NetworkListener listener;
  private BroadcastReceiver receiver;

  public NetworkMonitor(Context context)
  {
    this.context = context;
    this.connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
  }

  public NetworkMonitor(Context context, NetworkListener listener)
  {
    this(context);
    // Throws NullPointerException for a null listener before any receiver is registered.
    listener.getClass();
    this.listener = listener;
    IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    this.receiver = new ConnectivityReceiver();

    IntentUtils.registerReceiver(this.context, this.receiver, filter);
  }

  static boolean isConnected(NetworkMonitor monitor)
  {
    return monitor.connected;
  }

  static NetworkListener getListener(NetworkMonitor monitor)
  {
    return monitor.listener;
  }

  static void setConnected(NetworkMonitor monitor,boolean connected)
  {
    monitor.connected = connected;
  }

  private boolean hasActiveNetwork()
  {
    NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
    if ((networkInfo == null) || (!networkInfo.isConnected()))
      return false;
    return true;
  }

  /**
   * Returns false when the service is unavailable, when there is no active network, or when that
   * network is not connected.
   */
  public static boolean isNetworkAvailable(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null)
      return false;
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if ((networkInfo == null) || (!networkInfo.isConnected()))
      return false;
    return true;
  }

  public boolean isOffline()
  {
    return !hasActiveNetwork();
  }

  /**
   * Does nothing for a monitor built without a listener; any exception from unregistering, such as
   * on a second call, is swallowed.
   */
  public void unregister()
  {
    if (this.receiver == null)
      return;
    try
    {
      this.context.unregisterReceiver(this.receiver);
      return;
    }
    catch (Exception var2_1)
    {
      return;
    }
  }

  public static interface NetworkListener
  {
    void onConnectivityChanged(boolean offline);
  }

  private class ConnectivityReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(Context receiverContext, Intent intent)
    {
      // Connectivity broadcasts flagged as failover are ignored.
      if (("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) && (intent.getBooleanExtra("isFailover", false)))
        return;
      boolean offline = isOffline();
      // Notifies only when the offline state differs from the last one reported.
      if (connected != offline)
      {
        listener.onConnectivityChanged(offline);
        connected = offline;
      }
    }
  }
}
