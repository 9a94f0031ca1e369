/*
 * Lookup interface that returns a possibly null k_2 for a string key.
 */
package com.google.android.gms.internal.gcm;

import javax.annotation.Nullable;

public interface h_2 {
    @Nullable
    k_2 a(String key);

    @Nullable
    k_2 zzd(String key, int flags);
}
