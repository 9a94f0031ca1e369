package com.google.android.gms.internal.gcm;

/**
 * What f_2 keeps to hand its messages to; nothing reads it yet.
 */
interface g_2 {
}
