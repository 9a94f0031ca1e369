/*
 * Persistent retry queue for requests whose callers do not wait for a response. enqueue stores a
 * request in FnfRequestStore and, for a new entry, takes a wake lock and a Wi-Fi lock that stay
 * held until onResult releases a pair. start creates a single-thread scheduler and a RequeueTask
 * thread that binds to the service, waits up to about five seconds for it, then schedules a
 * Requeuer for each stored entry, which resends it through BnCloudRequestClient.execute4. onResult
 * deletes entries that succeeded and retries failures with a growing delay until the attempt count
 * passes ten; stop shuts the scheduler down and releases all locks. The singleton is created by
 * init, and start, stop, clearService and retry scheduling synchronize on it.
 */
package com.bn.cloud;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;

import com.bn.cloud.CloudApi.BnCloudServiceException;

import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FireAndForgetQueue {

    /**
     * Set by init; start, stop, clearService and onResult lock on it, so they need it to be
     * non-null.
     */
    private static FireAndForgetQueue instance = null;
    private Context context;
    /**
     * Set by the listener on connect and cleared on disconnect; Requeuer reads it once into a
     * local.
     */
    private volatile BnCloudRequestClient service = null;

    private volatile boolean enabled = false;
    private volatile boolean running = false;
    /**
     * Counts acquireLocks calls not yet matched by releaseLocks, and is used to spot drift from
     * the wake lock's own count.
     */
    private int lockCount = 0;
    private FnfRequestStore store = null;
    private volatile ScheduledExecutorService executor = null;
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;

    private FireAndForgetQueue(Context context) {
        this.context = context;
        this.store = new FnfRequestStore(context);
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BnCloudRequest-FnF");
        // With reference counting, each acquire needs its own release, and releaseAllLocks relies
        // on that by looping until the wake lock is no longer held.
        this.wakeLock.setReferenceCounted(true);

        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wm.createWifiLock("BnCloudRequest-FnF");
        this.wifiLock.setReferenceCounted(true);
    }

    /**
     * The queue gets its client only here: bindService discards the object that connect returns,
     * so service stays null until the connection completes.
     */
    private BnCloudRequestClient.ServiceListener listener = new BnCloudRequestClient.ServiceListener() {

        @Override
        public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient client) {
            service = client;
        }

        @Override
        public void onServiceDisconnectedBnCloudRequestSvc() {
            clearService();
            Log.e("BnCloudRequest-FnF", "onServiceDisconnectedBnCloudRequestSvc");
            CrashTracker.leaveBreadcrumb("BnCloudRequest-FnF onServiceDisconnectedBnCloudRequestSvc");
        }
    };

    private void acquireLocks() {
        lockCount++;
        wakeLock.acquire();
        wifiLock.acquire();
    }

    private void bindService() {
        try {
            BnCloudRequestClient.connect(context, listener);
        } catch (BnCloudServiceException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void clearService() {
        synchronized (instance) {
            service = null;
        }
    }

    /**
     * Delay in seconds: attempts times 60 plus 0 to 11 seconds of jitter. For example, attempt 3
     * with nextInt() of -29 gives -29 % 12 = -5, jitter 5, so 185 seconds.
     */
    private int randomDelay(int min) {
        Random r = new Random(System.currentTimeMillis());
        int jitter = r.nextInt() % 12;
        int delayTime = min * 60 + (jitter < 0 ? -jitter : jitter);
        return delayTime;
    }

    /**
     * On later calls only the context field is replaced; the store and locks keep the context they
     * were built with.
     */
    public static void init(Context context) {
        if (instance == null) {
            // instance is assigned before start(), because start synchronizes on it.
            instance = new FireAndForgetQueue(context);
            instance.start();
        } else {
            instance.setContext(context);
        }
    }

    public static FireAndForgetQueue getInstance() {
        return instance;
    }

    private void releaseAllLocks() {
        while (releaseLocks());
    }

    /**
     * Releases one wake and Wi-Fi lock pair and returns true if the wake lock is held; otherwise
     * it resets a nonzero lockCount to 0 and returns false, which ends releaseAllLocks' loop.
     */
    private boolean releaseLocks() {
        if (wakeLock.isHeld()) {
            lockCount--;
            wakeLock.release();
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            return true;
        } else if (lockCount != 0) {
            Log.d("BnCloudRequest-FnF", "Mismatch in lock count!");
            lockCount = 0;
        }
        return false;
    }

    private void removeFromStore(long itemId) {
        this.store.delete(itemId);
    }

    /**
     * Does nothing while already running. The executor is created before the RequeueTask thread
     * starts, so requeueAll has something to schedule on.
     */
    private void start() {
        synchronized(instance) {
            if (!this.running) {
                this.running = true;
                this.executor = Executors.newScheduledThreadPool(1);
                Thread requeueThread = new Thread(new RequeueTask());
                requeueThread.start();
            }
        }
    }

    private void stop() {
        synchronized (instance) {
            if (this.running) {
                this.running = false;
                // shutdownNow drops scheduled retries; their entries stay in the store and are
                // requeued on the next start.
                this.executor.shutdownNow();
                this.executor = null;
                releaseAllLocks();
            }
        }
    }

    /**
     * Only stores the request; sending happens when a Requeuer picks it up. A duplicate returns
     * its existing id without taking another lock pair.
     */
    public long enqueue(BnCloudRequest request) {
        Log.d("BnCloudRequest-FnF", "Adding request " + request.getCommand());
        FnfRequestStore.InsertResult result = this.store.insert(request);
        if (result.isNew) {
            acquireLocks();
        }
        return result.id;
    }

    /**
     * Acts only on a change of value; enabling after a stop rebinds and requeues every stored
     * entry.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (this.enabled) {
                start();
            } else {
                stop();
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void onResult(long itemId, boolean success) {
        // One lock pair is released whatever the outcome, matching the pair taken before the
        // request was sent.
        releaseLocks();
        if (success) {
            Log.d("BnCloudRequest-FnF", "Request " + itemId + " succeeded, removing from database");
            removeFromStore(itemId);
        } else {
            int attempts = this.store.incrementAttempts(itemId);
            // Once incrementAttempts returns more than 10 the entry is dropped; otherwise a retry
            // waits randomDelay(attempts) seconds, and it is scheduled only while enabled and the
            // executor exists.
            if (attempts > 10) {
                Log.d("BnCloudRequest-FnF", "Attempts exhausted for request " + itemId + ", removing from database");
                removeFromStore(itemId);
            } else if (this.enabled) {
                Log.d("BnCloudRequest-FnF", "Retry # " + attempts +
                   " for request " + itemId);
                Requeuer r = new Requeuer(itemId);
                synchronized (instance) {
                    if (this.executor != null) {
                        this.executor.schedule(r, randomDelay(attempts), TimeUnit.SECONDS);
                    }
                }
            }
            // While disabled, a failure also stops the scheduler, which releases all remaining
            // locks.
            if (!enabled) {
                Log.d("BnCloudRequest-FnF", "Lost connection, stopping executor");
                stop();
            }
        }
    }


    private class Requeuer implements Runnable {

        private long requestId;

        public Requeuer(long id) {
            requestId = id;
        }

        @Override
        public void run() {
            FnfRequestStore.FnfEntry request = FireAndForgetQueue.this.store.get(requestId);
            // service is copied to a local so that a disconnect between the check and execute4
            // cannot null it mid-call.
            BnCloudRequestClient client = service;
            if (request != null && client == null) {
                // Not connected: the entry stays in the store and is resent on the next start.
                Log.d("BnCloudRequest-FnF", "No service for item " + requestId);
            } else if (request != null) {
                try {
                    // The lock pair taken here is released by onResult; if execute4 throws, it is
                    // released at once instead.
                    holdLocks(FireAndForgetQueue.this);
                    client.execute4(request.getRequest());
                } catch (BnCloudServiceException e) {
                    Log.d("BnCloudRequest-FnF", "Exception enqueuing request", e);
                    releaseIfHeld(FireAndForgetQueue.this);
                }
            } else {
                Log.d("BnCloudRequest-FnF", "Requeuer failed to fetch item " + requestId);
            }
        }
    }

    private class RequeueTask implements Runnable {

        private void requeueAll(List<FnfRequestStore.FnfEntry> items) {
            for (FnfRequestStore.FnfEntry item : items) {
                Requeuer r = new Requeuer(item.getId());
                Log.d("BnCloudRequest-FnF", "Requeuing item " + item.getId());
                // Every entry is scheduled one second out on the single executor thread, so they
                // are sent one after another.
                FireAndForgetQueue.getExecutor(FireAndForgetQueue.this).schedule(r, 1L, TimeUnit.SECONDS);
            }
        }

        private List<FnfRequestStore.FnfEntry> loadPending() {
            return FireAndForgetQueue.getStore(FireAndForgetQueue.this).getAll();
        }

        /**
         * Retries the bind only while it keeps throwing and polls service once a second for at
         * most five passes, so it gives up after about five seconds.
         */
        private boolean waitForHandler() {
            if (service != null) {
                // Connected already
                return true;
            }

            int i = 0;
            boolean bound = false;
            while (i++ < 5) {
                if (!bound) {
                    try {
                        connectService(FireAndForgetQueue.this);
                        bound = true;
                    } catch (RuntimeException e) {
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (service != null) {
                    return true;
                }
            }
            Log.d("BnCloudRequest-FnF", "Failed to get handler to service");
            return false;
        }

        @Override
        public void run() {
            // Without a connection nothing is requeued; the entries stay stored for a later start.
            if (!waitForHandler()) {
                return;
            }
            FireAndForgetQueue parent = peekInstance();
            // Checking running under the instance lock keeps stop from nulling the executor while
            // entries are being scheduled.
            synchronized(parent) {
                if(FireAndForgetQueue.isRunning(FireAndForgetQueue.this)) {
                    List<FnfRequestStore.FnfEntry> all = loadPending();
                    requeueAll(all);
                }
            }
        }

    }

    private static FnfRequestStore getStore(FireAndForgetQueue queue) {
        return queue.store;
    }

    private static ScheduledExecutorService getExecutor(FireAndForgetQueue queue) {
        return queue.executor;
    }

    private static boolean isRunning(FireAndForgetQueue queue) {
        return queue.running;
    }

    private static void holdLocks(FireAndForgetQueue queue) {
        queue.acquireLocks();
    }

    private static void connectService(FireAndForgetQueue queue) {
        queue.bindService();
    }

    private static boolean releaseIfHeld(FireAndForgetQueue queue) {
        return queue.releaseLocks();
    }

    private static FireAndForgetQueue peekInstance() {
        return instance;
    }

}
