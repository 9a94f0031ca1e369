package com.google.android.gms.internal.gcm;

/**
 * The entry that an h_2 looks up by key; the lookups in the tree find none.
 */
public interface k_2 {
}
