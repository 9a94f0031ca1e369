package com.google.android.gms.internal.gcm;

public abstract class ExecutorFactoryHolder {
    private static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();
    private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

    /**
     * Returns the current factory, which starts as a DefaultExecutorFactory instance.
     */
    public static ExecutorFactory getFactory() {
        return factory;
    }
}
