package com.google.android.gms.internal.gcm;

public final class i_2 {
    protected i_2() {
    }

    /**
     * Returns the shared instance, which is initially DEFAULT_INSTANCE.
     */
    public static i_2 getInstance() {
        return instance;
    }

    public static final h_2 a = new j_2();
    private static final i_2 DEFAULT_INSTANCE = new i_2();
    private static volatile i_2 instance = DEFAULT_INSTANCE;
}
