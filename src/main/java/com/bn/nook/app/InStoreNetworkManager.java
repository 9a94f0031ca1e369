package com.bn.nook.app;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Suggests the stores' open Wi-Fi network to the system, so that the device joins it in a store
 * for read in store, and takes the suggestion back. The system calls run off the main thread.
 */
public class InStoreNetworkManager {

    private static final String TAG = "InStoreNetworkManager";

    /** The stores' network, as NookSystemUtils.isAttWifi knows it. */
    public static final String IN_STORE_SSID = "attwifibn";

    private final Context context;

    public InStoreNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addSuggestionInBackground() {
        new Thread(() -> {
            int status = addSuggestion();
            Log.d(TAG, "addNetworkSuggestions: " + status);
        }, TAG).start();
    }

    public void removeNetworkInBackground() {
        new Thread(() -> {
            int status = removeSuggestion();
            Log.d(TAG, "removeNetworkSuggestions: " + status);
        }, TAG).start();
    }

    /** Returns the WifiManager status, or -1 where the system takes no suggestions. */
    int addSuggestion() {
        WifiManager wifiManager = wifiManager();
        if (wifiManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return -1;
        }
        return wifiManager.addNetworkSuggestions(suggestions());
    }

    int removeSuggestion() {
        WifiManager wifiManager = wifiManager();
        if (wifiManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return -1;
        }
        return wifiManager.removeNetworkSuggestions(suggestions());
    }

    private List<WifiNetworkSuggestion> suggestions() {
        return Collections.singletonList(new WifiNetworkSuggestion.Builder().setSsid(IN_STORE_SSID).build());
    }

    private WifiManager wifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
