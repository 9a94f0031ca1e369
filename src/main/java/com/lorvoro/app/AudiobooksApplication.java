/*
 * Bridges audiobook broadcasts and activity lifecycle events to other components while the
 * sub-application is alive. onCreate creates and registers the broadcast receiver, starts an
 * asynchronous bind to AudioBookEventHandlerService and registers lifecycle callbacks; onDestroy
 * undoes all three. Incoming intents reach the service only after the connection callback has
 * stored the remote sender. Broadcasts that arrive before binding completes, or after the service
 * disconnects, are logged and dropped.
 */
package com.lorvoro.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.audiobook.AudioBookEventHandlerService;
import com.lorvoro.audiobook.IAudiobooksEventSender;

import tb.AudiobookPlayerOverlay;

/**
 * Sub-application that forwards audiobook broadcasts to AudioBookEventHandlerService over a bound
 * interface. It also reports activity resume, pause and stop to the audiobook player overlay.
 */
public class AudiobooksApplication implements NookApplication.SubApp {
    private static final String TAG = "AudiobooksApplication";
    /**
     * Created in onCreate and kept so that onDestroy unregisters the same instance.
     */
    private AudioBookEventReceiver mAudioBookEventReceiver;
    /**
     * Set in onCreate and dereferenced in onDestroy, so onDestroy must not run before onCreate.
     */
    private Application mApp = null;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the receiver
     * checks it before each send.
     */
    private IAudiobooksEventSender mServiceSender = null;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // asInterface turns the raw binder into a typed sender, either the local object or a
            // proxy, depending on where the service runs.
            AudiobooksApplication.this.mServiceSender = IAudiobooksEventSender.Stub.asInterface(binder);
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the sender is cleared; the binding itself remains, so the platform can
            // reconnect and call onServiceConnected again.
            AudiobooksApplication.this.mServiceSender = null;
        }
    };
    /**
     * Only resume, pause and stop are forwarded to the overlay; the remaining callbacks exist to
     * satisfy the interface and do nothing.
     */
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityResumed(@NonNull Activity activity) {
            // It is resume that calls the overlay's onActivityStarted, so the call repeats on
            // every return to the foreground, including after a pause without a stop.
            AudiobookPlayerOverlay.Companion.onActivityStarted(activity);
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityPaused(@NonNull Activity activity) {
            AudiobookPlayerOverlay.Companion.pauseOverlay(activity);
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStopped(@NonNull Activity activity) {
            AudiobookPlayerOverlay.Companion.onActivityStopped(activity);
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    /**
     * Forwards each matching intent, unchanged, to the bound service after logging its action.
     */
    public class AudioBookEventReceiver extends BroadcastReceiver {
        public AudioBookEventReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            Log.d(AudiobooksApplication.TAG, "Received " + intent.getAction() + " action.");
            // Events are dropped, not queued, while no sender is bound, for example between
            // onCreate and the service connecting.
            if (AudiobooksApplication.this.mServiceSender != null) {
                try {
                    AudiobooksApplication.this.mServiceSender.sendEvent(intent);
                } catch (RemoteException e) {
                    Log.e(AudiobooksApplication.TAG, "RemoteException sending event");
                }
            }
        }
    }

    /**
     * Subscribes the receiver to 25 actions, 24 audiobook SDK actions and one provisioning action.
     * An action missing from this list never reaches the service, so a new event type needs a line
     * here.
     */
    private void registerAudioBookEventReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.store.lrp.data");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.store.markasread.data");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.add.bookmark");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.remove.bookmark");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.remove.pending_annotation");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.load.bookmark.list");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.audiobook");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.delete.audiobook");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.play.audiobook");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.hard_stop");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.tag.screen");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.localytics.audiobook.consumed");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.view.details");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.audiobook.chapter.downloaded");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.view.review");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.bookmark.data");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.complete");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.delete.part");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.turn.on.download.by.parts");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.bad.product.data.error");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.download.cancelled");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.download.kickoff.lrp");
        intentFilter.addAction("com.lorvoro.action.PROVISIONED");
        IntentUtils.registerReceiver(context, this.mAudioBookEventReceiver, intentFilter);
    }

    private void unregisterReceivers(Context context) {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must pair with exactly one registration.
        context.unregisterReceiver(this.mAudioBookEventReceiver);
    }

    @Override // com.bn.nook.app.NookApplication.SubApp
    public void onCreate(Application application) {
        this.mApp = application;
        // Created before registration because registerAudioBookEventReceiver reads this field.
        this.mAudioBookEventReceiver = new AudioBookEventReceiver();
        registerAudioBookEventReceiver(application);
        Intent intent = new Intent();
        intent.setClass(application, AudioBookEventHandlerService.class);
        // BIND_AUTO_CREATE starts the service if needed. Binding completes asynchronously.
        application.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
        // Lifecycle callbacks go in last; only activities resumed, paused or stopped after this
        // point reach the overlay.
        application.registerActivityLifecycleCallbacks(this.mLifecycleCallbacks);
    }

    @Override // com.bn.nook.app.NookApplication.SubApp
    public void onDestroy() {
        // Stops broadcasts first, then lifecycle forwarding, then the binding. unbindService does
        // not call onServiceDisconnected, so mServiceSender keeps its last value.
        unregisterReceivers(this.mApp);
        this.mApp.unregisterActivityLifecycleCallbacks(this.mLifecycleCallbacks);
        this.mApp.unbindService(this.mServiceConnection);
    }
}
