/*
 * Maps each live throwable, by identity, to a lazily created thread-safe list. Entries are dropped
 * once their throwable has been collected.
 */
package com.google.android.gms.internal.gcm;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class ThrowableListMap {
    private final ReferenceQueue queue = new ReferenceQueue();
    private final ConcurrentHashMap map = new ConcurrentHashMap(16, 0.75f, 10);

    ThrowableListMap() {
    }

    public final List<Throwable> listFor(Throwable throwable, boolean create) {
        // Drop entries whose throwables have already been collected.
        while (true) {
            Reference reference = this.queue.poll();
            if (reference == null) {
                break;
            }
            this.map.remove(reference);
        }
        // This lookup key has no queue, so it is never enqueued; only the stored key below is
        // registered.
        IdentityThrowableKey key = new IdentityThrowableKey(throwable, null);
        List list = (List) this.map.get(key);
        if (list != null) {
            return list;
        }
        Vector vector = new Vector(2);
        // putIfAbsent settles a race: if another thread stored a list first, that list is returned
        // and this vector is dropped.
        List existing = (List) this.map.putIfAbsent(new IdentityThrowableKey(throwable, this.queue), vector);
        return existing == null ? vector : existing;
    }
}
