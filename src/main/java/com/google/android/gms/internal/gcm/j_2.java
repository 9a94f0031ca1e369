/*
 * Implementation of h_2 that finds nothing: both lookups return null for every key and flag value.
 */
package com.google.android.gms.internal.gcm;

import javax.annotation.Nullable;

final class j_2 implements h_2 {
    j_2() {
    }

    @Override // com.google.android.gms.internal.gcm.h_2
    @Nullable
    public final k_2 a(String key) {
        return null;
    }

    @Override // com.google.android.gms.internal.gcm.h_2
    @Nullable
    public final k_2 zzd(String key, int flags) {
        return null;
    }
}
