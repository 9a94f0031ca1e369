/*
 * Builds executors for callers that get an implementation from ExecutorFactoryHolder.getFactory;
 * each method takes a thread factory and a priority, and the pools also take a size.
 */
package com.google.android.gms.internal.gcm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
    ExecutorService newThreadPool(int poolSize, ThreadFactory threadFactory, int priority);

    ScheduledExecutorService newScheduledThreadPool(int poolSize, ThreadFactory threadFactory, int priority);

    ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int priority);
}
