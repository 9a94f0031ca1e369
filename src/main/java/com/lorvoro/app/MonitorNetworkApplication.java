/*
 * Keeps an in-store session in step with Wi-Fi. onCreate registers one receiver for Wi-Fi state
 * and connectivity changes and binds InstoreService, and onDestroy undoes both, so onCreate must
 * run first. A connected Wi-Fi network sends setStoreStatus(1) through the bound sender. A Wi-Fi
 * network that drops while a session is marked active sends setStoreStatus(2). If the sender is
 * not bound yet, mStartInstoreSessionWhenBound holds the start request until the connection
 * callback sends it. Any connected network on a connectivity change also triggers a
 * NETWORK_CONNECTED broadcast.
 */
package com.lorvoro.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.connectivity.instore.IInstoreServiceSender;
import com.lorvoro.connectivity.instore.InstoreService;

public class MonitorNetworkApplication
  implements NookApplication.SubApp
{
  private static final String TAG = "MonitorNetworkApplication";
  private Application mApp;
  private NookConnectivityServiceInitiator mNookConnectivityServiceInitiator;
  /**
   * Null until the bind completes and again after a disconnect; the receiver checks it for null
   * before sending.
   */
  private IInstoreServiceSender mServiceSender = null;
  /**
   * Set only when Wi-Fi connects while unbound; cleared once status 1 is sent or the session is
   * stopped.
   */
  private boolean mStartInstoreSessionWhenBound = false;
  private ServiceConnection mServiceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      MonitorNetworkApplication.this.mServiceSender = IInstoreServiceSender.Stub.asInterface(binder);
      // A session was requested before the service was bound; start it now
      if (MonitorNetworkApplication.this.mStartInstoreSessionWhenBound) {
        MonitorNetworkApplication.this.mStartInstoreSessionWhenBound = false;
        try
        {
          MonitorNetworkApplication.this.mServiceSender.setStoreStatus(1);
        }
        catch (RemoteException e)
        {
          Log.e("MonitorNetworkApplication", "sendCommand: " + e);
        }
      }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      // With the sender cleared, later Wi-Fi connects are deferred through
      // mStartInstoreSessionWhenBound instead of calling a gone binder.
      MonitorNetworkApplication.this.mServiceSender = null;
    }
  };
  
  private void registerNookConnectivityReceiver(Context context)
  {
    this.mNookConnectivityServiceInitiator = new NookConnectivityServiceInitiator();
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.net.wifi.STATE_CHANGE");
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    // One receiver serves both actions; onReceive branches on the action that arrived.
    IntentUtils.registerReceiver(context, this.mNookConnectivityServiceInitiator, filter);
  }
  
  private void unregisterReceivers(Context context)
  {
    // The receiver field is only assigned in registerNookConnectivityReceiver, so this relies on
    // onCreate having run.
    context.unregisterReceiver(this.mNookConnectivityServiceInitiator);
  }
  
  @Override
  public void onCreate(Application application)
  {
    this.mApp = application;
    registerNookConnectivityReceiver(application);
    Intent intent = new Intent();
    intent.setClass(application, InstoreService.class);
    // The sender arrives asynchronously in onServiceConnected, so Wi-Fi events right after startup
    // can find it null and take the deferred path.
    application.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
  }
  
  @Override
  public void onDestroy()
  {
    unregisterReceivers(this.mApp);
    this.mApp.unbindService(this.mServiceConnection);
  }
  
  public class NookConnectivityServiceInitiator
    extends BroadcastReceiver
  {
    private ConnectivityManager connectivityManager;
    /**
     * 1 once a connected Wi-Fi network passes the preference check, 0 after a stop; onReceive only
     * stops a session while it is nonzero.
     */
    private int instoreActive = 0;
    
    public NookConnectivityServiceInitiator() {}
    
    private ConnectivityManager getConnectivityManager(Context context)
    {
      if (this.connectivityManager == null) {
        // The manager is fetched once and reused.
        this.connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
      }
      return this.connectivityManager;
    }
    
    private void possiblyStartInstoreService(NetworkInfo info, String action, Context context)
    {
      // With the preference off, the session is torn down through InStoreUtils and instoreActive
      // is left unchanged.
      if (!NookSystemUtils.isReadInStoreEnabled(context)) {
        Log.d(MonitorNetworkApplication.TAG, "possiblyStartInstoreService : Instore pref is disabled. action: " + action);
        InStoreUtils.disconnectInstore(context);
        return;
      }
      // Callers may pass null; the active network is then used instead.
      if (info == null) {
        info = getConnectivityManager(context).getActiveNetworkInfo();
      }
      // Only a connected Wi-Fi network starts a session.
      if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI) && (info.isConnected()))
      {
        // Set before the bound check, so a later Wi-Fi drop still reaches the stop path even if
        // status 1 was only deferred.
        this.instoreActive = 1;
        Log.d(MonitorNetworkApplication.TAG, "check and start instore connection ");
        if (MonitorNetworkApplication.this.mServiceSender != null) {
          try
          {
            MonitorNetworkApplication.this.mServiceSender.setStoreStatus(1);
            // Clears any pending request so a later onServiceConnected does not send status 1 a
            // second time.
            MonitorNetworkApplication.this.mStartInstoreSessionWhenBound = false;
          }
          catch (RemoteException e)
          {
            Log.e(MonitorNetworkApplication.TAG, "sendCommand: " + e);
          }
        } else {
          // Service not bound yet; start the session once it connects
          MonitorNetworkApplication.this.mStartInstoreSessionWhenBound = true;
        }
      }
    }
    
    private void stopInstoreConnection(Context context)
    {
      if (MonitorNetworkApplication.this.mServiceSender != null)
      {
        Log.d(MonitorNetworkApplication.TAG, "Stop instore connection");
        try
        {
          MonitorNetworkApplication.this.mServiceSender.setStoreStatus(2);
        }
        catch (RemoteException e)
        {
          Log.e(MonitorNetworkApplication.TAG, "sendCommand: " + e);
        }
      }
      // Both flags reset even when unbound, so a bind that completes after the drop does not start
      // a stale session.
      MonitorNetworkApplication.this.mStartInstoreSessionWhenBound = false;
      this.instoreActive = 0;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      Log.d(MonitorNetworkApplication.TAG, "Received " + action + " action.");
      if (action.equals("android.net.wifi.STATE_CHANGE"))
      {
        NetworkInfo networkInfo;
        try
        {
          // If reading the extra throws, the active network is used instead.
          networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
        }
        catch (Exception e)
        {
          networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        }
        if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && (networkInfo.isConnected()))
        {
          // The start path checks the in-store preference again before doing anything.
          possiblyStartInstoreService(networkInfo, action, context);
        }
        else if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && (this.instoreActive != 0))
        {
          NetworkInfo.State state = networkInfo.getState();
          // Example: Wi-Fi goes DISCONNECTED with instoreActive 1, so status 2 is sent and
          // instoreActive becomes 0; a second DISCONNECTED event then finds 0 and is ignored.
          if ((NetworkInfo.State.DISCONNECTED.equals(state)) || (NetworkInfo.State.SUSPENDED.equals(state)) || (NetworkInfo.State.CONNECTING.equals(state))) {
            stopInstoreConnection(context);
          }
        }
        // Returning keeps Wi-Fi events out of the connectivity branch below.
        return;
      }
      if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
      {
        // Any network type counts here, not just Wi-Fi; the cached manager is not used.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected()))
        {
          Intent connectedIntent = new Intent();
          // Sent only on a connected network; losing the network sends nothing.
          connectedIntent.setAction("com.lorvoro.intent.action.NETWORK_CONNECTED");
          IntentUtils.sendBroadcast(context, connectedIntent);
        }
      }
    }
  }
}
