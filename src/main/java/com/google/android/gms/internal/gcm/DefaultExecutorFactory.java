/*
 * Builds the executors used by the gcm package, each wrapped so that callers cannot cast it back
 * and reconfigure it.
 */
package com.google.android.gms.internal.gcm;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {
    DefaultExecutorFactory() {
    }

    @Override // com.google.android.gms.internal.gcm.ExecutorFactory
    @NonNull
    public final ExecutorService newThreadPool(int poolSize, ThreadFactory threadFactory, int priority) {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never exceeds
        // poolSize threads; extra tasks wait in the queue.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        // With core time-out allowed, threads idle for 60 seconds exit, so an idle pool holds no
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }

    @Override // com.google.android.gms.internal.gcm.ExecutorFactory
    @NonNull
    public final ScheduledExecutorService newScheduledThreadPool(int poolSize, ThreadFactory threadFactory, int priority) {
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, threadFactory));
    }

    @Override // com.google.android.gms.internal.gcm.ExecutorFactory
    @NonNull
    public final ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int priority) {
        // A pool of size 1 runs its tasks one at a time, in submission order.
        return newThreadPool(1, threadFactory, 9);
    }
}
