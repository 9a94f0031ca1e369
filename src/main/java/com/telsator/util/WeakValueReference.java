package com.telsator.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak reference to a value of the dictionary, remembering its key.
 * 
 * @param <K>
 *            Key object of the dictionary
 * @param <T>
 *            Value of the dictionary
 */
final class WeakValueReference<K, T> extends WeakReference<T> {
    /** The key of the dictionary */
    final Object key;

    /**
     * Constructor.
     * @param key The key of the dictionary
     * @param value The value of the dictionary
     * @param queue The reference queue
     */
    public WeakValueReference(K key, T value, ReferenceQueue<T> queue) {
        // Registering with the queue makes this reference appear there once the value is
        // collected.
        super(value, queue);
        // The key is held strongly so the stale entry can still be found and removed from the map.
        this.key = key;
    }
}
