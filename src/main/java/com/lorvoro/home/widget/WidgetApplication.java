/*
 * Sub-application hook that, on creation, binds NookHomeWidgetService and listens for
 * ACTION_PVG_GEN_START. That broadcast is sent by
 * ProductViewBitmapGeneratorService.buildCachePath, and receiving it makes this class bind the
 * bitmap generator service with auto-create so the service exists. onDestroy unbinds whatever was
 * bound and unregisters the receiver.
 */
package com.lorvoro.home.widget;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.IntentUtils;

public class WidgetApplication implements NookApplication.SubApp {
    private Application mApp;
    /**
     * Set and cleared by the connections below; a non-null mPVGBinder stops repeat binds of the
     * generator.
     */
    IBinder mNookHomeWidgetBinder;
    IBinder mPVGBinder;
    /**
     * Hold the bindService results; onDestroy unbinds a connection only when its flag is true.
     */
    private boolean mNookHomeWidgetBound;
    private boolean mPVGBound;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Every cache lookup sends this broadcast, so the binder check keeps repeated lookups
            // from issuing new binds while the generator is connected.
            if (intent.getAction().equals("com.lorvoro.home.widget.ACTION_PVG_GEN_START") && WidgetApplication.this.mPVGBinder == null) {
                Intent it = new Intent(WidgetApplication.this.mApp, ProductViewBitmapGeneratorService.class);
                // BIND_AUTO_CREATE creates the service if it is not running.
                WidgetApplication.this.mPVGBound = WidgetApplication.this.mApp.bindService(it, WidgetApplication.this.mPVGServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    };
    ServiceConnection mPVGServiceConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName name, IBinder service) {
            WidgetApplication.this.mPVGBinder = service;
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            WidgetApplication.this.mPVGBinder = null;
        }
    };
    ServiceConnection mNookHomeWidgetServiceConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName name, IBinder service) {
            WidgetApplication.this.mNookHomeWidgetBinder = service;
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            WidgetApplication.this.mNookHomeWidgetBinder = null;
        }
    };

    @Override // com.bn.nook.app.NookApplication.SubApp
    public void onCreate(Application app) {
        this.mApp = app;
        Intent intent = new Intent();
        intent.setClass(app, NookHomeWidgetService.class);
        // Bound for the application's lifetime; the connection only records the binder.
        this.mNookHomeWidgetBound = this.mApp.bindService(intent, this.mNookHomeWidgetServiceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter f = new IntentFilter();
        f.addAction("com.lorvoro.home.widget.ACTION_PVG_GEN_START");
        IntentUtils.registerReceiver(this.mApp, this.mReceiver, f);
    }

    @Override // com.bn.nook.app.NookApplication.SubApp
    public void onDestroy() {
        // Only connections that were bound are unbound.
        if (this.mNookHomeWidgetBound) {
            this.mApp.unbindService(this.mNookHomeWidgetServiceConnection);
            this.mNookHomeWidgetBound = false;
        }
        if (this.mPVGBound) {
            this.mApp.unbindService(this.mPVGServiceConnection);
            this.mPVGBound = false;
        }
        // Nulling the receiver keeps a second onDestroy from unregistering it again, which Android
        // rejects with IllegalArgumentException.
        if (this.mReceiver != null) {
            this.mApp.unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }
    }
}
