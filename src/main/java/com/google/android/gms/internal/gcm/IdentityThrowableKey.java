/*
 * Weak map key that identifies a throwable by object identity rather than equals, and that can be
 * queued once the throwable is collected.
 */
package com.google.android.gms.internal.gcm;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class IdentityThrowableKey extends WeakReference<Throwable> {
    /**
     * Kept after the referent is cleared, so hashCode stays stable and a queued key can still be
     * located for removal.
     */
    private final int identityHash;

    public IdentityThrowableKey(Throwable throwable, ReferenceQueue<Throwable> queue) {
        super(throwable, queue);
        if (throwable == null) {
            throw new NullPointerException("The referent cannot be null");
        }
        this.identityHash = System.identityHashCode(throwable);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == null || obj.getClass() != IdentityThrowableKey.class) {
            return false;
        }
        // A cleared key still equals itself here, which lets the map remove it.
        if (this == obj) {
            return true;
        }
        IdentityThrowableKey other = (IdentityThrowableKey) obj;
        return this.identityHash == other.identityHash && get() == other.get();
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.identityHash;
    }
}
