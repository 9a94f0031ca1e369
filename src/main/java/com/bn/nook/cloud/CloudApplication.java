/*
 * Binds the cloud service when the sub-application is created and passes its binder, wrapped as an
 * ICloudIntentSender, to the shared CloudHandler. When the service disconnects, the handler is
 * passed null instead. onCreate must run before any connection callback, because the callbacks
 * read mHandler. onDestroy unbinds and then unregisters the handler.
 */
package com.bn.nook.cloud;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;

/**
 * The cloud sub-application: builds the CloudHandler and hands it the CloudService's intent
 * sender once bound, so the intents it queued meanwhile are sent.
 */
public class CloudApplication
  implements NookApplication.SubApp
{
  private static final String TAG = "CloudApplication";
  private static final String CLOUD_SERVICE = "com.bn.nook.cloud.service.CloudService";
  private Application mApp;
  private CloudHandler mHandler;
  private ServiceConnection mServiceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      Log.d(TAG, "onServiceConnected: " + name);
      CloudApplication.this.mHandler.sendSender(ICloudIntentSender.Stub.asInterface(binder));
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      Log.d(TAG, "onServiceDisconnected: " + name);
      CloudApplication.this.mHandler.sendSender(null);
    }
  };
  
  @Override
  public void onCreate(Application application)
  {
    this.mApp = application;
    this.mHandler = CloudHandler.getInstance(application);
    Intent intent = new Intent();
    intent.setClassName(application, CLOUD_SERVICE);
    // BIND_AUTO_CREATE starts the service if it is not running. The connection callbacks arrive
    // later on the main thread, not during this call.
    application.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
  }
  
  @Override
  public void onDestroy()
  {
    this.mApp.unbindService(this.mServiceConnection);
    this.mHandler.unregister();
  }
}
