package com.google.android.gms.internal.gcm;

public abstract class c {
    private static final b_2 a = new e_2();
    private static volatile b_2 b = a;

    /**
     * Returns the current factory, which starts as an e_2 instance.
     */
    public static b_2 a() {
        return b;
    }
}
