package com.google.android.gms.internal.gcm;

public final class i_2 {
    protected i_2() {
    }

    /**
     * Returns the shared instance held in c, which is initially b.
     */
    public static i_2 a() {
        return c;
    }

    public static final h_2 a = new j_2();
    private static final i_2 b = new i_2();
    private static volatile i_2 c = b;
}
