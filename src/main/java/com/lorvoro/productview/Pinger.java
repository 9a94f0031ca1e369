/*
 * Runs a repeating 30-second timer on a Handler that calls onPing on every registered callback
 * while at least one is registered and the network is online. The single instance is created on
 * the main thread and listens to a NetworkMonitor: going offline cancels the pending tick, and
 * coming back online with callbacks present schedules a new one. The first registerCallback starts
 * the timer. Each tick reschedules itself only if callbacks remain, so after the last unregister
 * the pending tick fires once and the chain stops.
 */
package com.lorvoro.productview;

import android.os.Handler;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NetworkMonitor;

import java.util.HashSet;
import java.util.Set;

/**
 * Periodically pings all registered callbacks while the network is not offline.
 */
public class Pinger implements NetworkMonitor.NetworkListener {

    private static Pinger instance;
    private NetworkMonitor networkMonitor;
    private Handler handler;
    // ping interval 30s
    private static final int PING_INTERVAL = 30 * 1000;
    private Set<PingCallback> callbacks = new HashSet<PingCallback>();

    private Pinger() {
        // The Handler binds to the creating thread's looper, which getInstance requires to be the
        // main thread, so pings run there.
        handler = new Handler();
        this.networkMonitor = new NetworkMonitor(NookApplication.getContext(), this);
    }

    public static Pinger getInstance() {
        if (instance == null) {
            if (!DeviceUtils.onMainThread()) {
                throw new IllegalArgumentException("Must create Pinger from main thread.");
            }
            instance = new Pinger();
        }

        return instance;
    }

    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            ping();
        }
    };

    private void ping() {
        this.pingAll();
    }

    private void pingAll() {
        Log.d("Pinger", "doPing, size=" + callbacks.size() + " time=" + System.currentTimeMillis());
        for (PingCallback cb : callbacks) {
            cb.onPing();
        }
        if (callbacks.size() > 0) {
            handler.postDelayed(pingRunnable, PING_INTERVAL);
        }
    }

    @Override
    public void onConnectivityChanged(boolean offline) {
        Log.d("Pinger", "onStateChanged: " + offline);
        if (offline) {
            handler.removeCallbacks(pingRunnable);
        } else {
            if (callbacks.size() != 0) {
                // Removing first keeps at most one tick pending.
                handler.removeCallbacks(pingRunnable);
                handler.postDelayed(pingRunnable, PING_INTERVAL);
            }
        }
    }

    public void registerCallback(PingCallback cb) {
        if (callbacks.size() == 0) {
            handler.removeCallbacks(pingRunnable);
            if (!this.networkMonitor.isOffline()) {
                handler.postDelayed(pingRunnable, PING_INTERVAL);
            }
        }
        callbacks.add(cb);
        Log.d("Pinger", "registerCallback, size=" + callbacks.size());
    }

    public void unregisterCallback(PingCallback cb) {
        callbacks.remove(cb);
        Log.d("Pinger", "unregisterCallback, size=" + callbacks.size());
    }

    public interface PingCallback {
        public void onPing();
    }
}
