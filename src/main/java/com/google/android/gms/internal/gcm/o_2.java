package com.google.android.gms.internal.gcm;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each throwable, by identity, to a list, without keeping the throwable reachable.
 */
final class o_2 {
    private final ReferenceQueue b = new ReferenceQueue();
    private final ConcurrentHashMap a = new ConcurrentHashMap(16, 0.75f, 10);

    o_2() {
    }

    public final List<Throwable> a(Throwable throwable, boolean create) {
        // Drop entries whose throwables have already been collected.
        while (true) {
            Reference reference = this.b.poll();
            if (reference == null) {
                break;
            }
            this.a.remove(reference);
        }
        // This probe key has no queue, so it is never enqueued. Only stored keys are.
        p_2 key = new p_2(throwable, null);
        List list = (List) this.a.get(key);
        if (list != null) {
            return list;
        }
        Vector vector = new Vector(2);
        // If another thread stored a list first, putIfAbsent returns that list and this vector is
        // discarded.
        List existing = (List) this.a.putIfAbsent(new p_2(throwable, this.b), vector);
        return existing == null ? vector : existing;
    }
}
