/*
 * Sets up shop-wide background work when the host application starts. It registers the locker ean
 * cache observers and a content observer on the profile interests URI. Each interests change
 * schedules a shop cache clear broadcast one second later. onDestroy unregisters the interests
 * observer.
 */
package com.lorvoro.lib.shop.common;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import app.entitlements.ProfileUris;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LockerEanCache;

/**
 * ShopApplication - Main Application class entry implementation. Implemented as
 * a SubApp of the NookApplication.
 */
public class ShopApplication implements NookApplication.SubApp {
    private static final String TAG = "ShopApplication";

    private Application mApp;
    private ProfileInterestObserver mContentObserver;


    private class ProfileInterestObserver extends ContentObserver {

        private Handler handler;

        public ProfileInterestObserver() {
            // Passing null to super means onChange arrives on a binder thread. The Handler created
            // here binds to the constructing thread's looper, so the broadcast runs on that
            // thread.
            super(null);
            handler = new Handler();
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Removing the pending run before reposting debounces bursts: changes at 0 ms, 400 ms
            // and 900 ms yield one broadcast at 1900 ms.
            handler.removeCallbacks(myCacheClearRunnable);
            handler.postDelayed(myCacheClearRunnable, 1000L);

        }
    }

    private Runnable myCacheClearRunnable = new Runnable() {
        @Override
        public void run() {
            // Clear the shop cache
            Intent intent = new Intent("com.lorvoro.lib.shop.clear.cache");
            IntentUtils.sendBroadcast(mApp, intent);
        }
    };

    /**
     * Initialize the application
     */
    @Override
    public void onCreate(Application application) {
        mApp = application;
        Log.d(TAG, "+onCreate");
        // register for locker update
        LockerEanCache.getInstance().registerObservers(application);
        registerProfileInterestObserver();
    }

    private void registerProfileInterestObserver() {
        mContentObserver = new ProfileInterestObserver();
        // notifyForDescendants is false, so only changes reported for this exact URI trigger the
        // observer.
        mApp.getApplicationContext().getContentResolver().registerContentObserver(ProfileUris.PROFILE_INTERESTS_URI, false, mContentObserver);
    }

    @Override
    public void onDestroy() {
        mApp.getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserver);
    }
}
