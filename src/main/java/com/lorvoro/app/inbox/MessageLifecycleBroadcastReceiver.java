/*
 * Observes a LifecycleOwner and listens for new-message broadcasts only between its ON_START and
 * ON_STOP. Each such broadcast updates the bottom bar's push state and then runs the optional
 * callback. The static register methods create an instance that adds itself as an observer and is
 * not stored anywhere else. When feature 30 is on, start and stop are also forwarded to
 * PushNotificationUtils.
 */
package com.lorvoro.app.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.view.BottomBarLayout;

/**
 * A BroadcastReceiver that handles lifecycle methods on a lifecycle aware observer.
 */
public class MessageLifecycleBroadcastReceiver extends BroadcastReceiver implements LifecycleObserver {

    /**
     * Both registration and unregistration go through this one context, captured at construction
     * rather than taken from onReceive.
     */
    private final Context context;
    private BottomBarLayout layout;
    /**
     * Null when created through register; refresh checks for that before running it.
     */
    private Runnable callback;

    private MessageLifecycleBroadcastReceiver(final LifecycleOwner lifecycleOwner, final Context context, final BottomBarLayout layout) {
        this.context = context;
        this.layout = layout;
        // Adding the observer makes the lifecycle deliver any events up to its current state, so
        // an owner that is already started triggers registerMessageCountNotifiers at once.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    private MessageLifecycleBroadcastReceiver(final LifecycleOwner lifecycleOwner, final Context context, final BottomBarLayout layout, final Runnable callback) {
        this.context = context;
        this.layout = layout;
        this.callback = callback;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    public static void register(final LifecycleOwner owner, final Context context, final BottomBarLayout layout) {
        new MessageLifecycleBroadcastReceiver(owner, context, layout);
    }

    public static void registerWithCallback(final LifecycleOwner owner, final Context context, final BottomBarLayout layout, final Runnable callback) {
        new MessageLifecycleBroadcastReceiver(owner, context, layout, callback);
    }

    private void refresh() {
        layout.updatePushState();
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // Only the new-message action triggers a refresh, and this assumes the intent carries an
        // action, since a null action would throw here.
        if (action.equals("com.lorvoro.action.NEW_MESSAGE")) {
            refresh();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void registerMessageCountNotifiers() {
        IntentFilter intentFilter = new IntentFilter("com.lorvoro.action.NEW_MESSAGE");
        // This ON_START registration is undone by the ON_STOP unregistration, so the receiver is
        // active only while the owner is started.
        IntentUtils.registerReceiver(context, this, intentFilter);

        if (NookApplication.hasFeature(30))
            PushNotificationUtils.onStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void unregisterMessageCountNotifiers() {
        context.unregisterReceiver(this);

        if (NookApplication.hasFeature(30))
            PushNotificationUtils.onStop();
    }
}
