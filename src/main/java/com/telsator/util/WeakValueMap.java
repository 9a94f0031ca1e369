package com.telsator.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A map whose values are held weakly: a cached value that nothing else keeps may be collected,
 * after which get() answers null for its key.
 */
public class WeakValueMap<K, V> {

    private final HashMap<K, WeakReference<V>> entries = new HashMap<K, WeakReference<V>>();

    public V put(K key, V value) {
        final WeakReference<V> old = entries.put(key, new WeakReference<V>(value));
        return old == null ? null : old.get();
    }

    public V get(K key) {
        final WeakReference<V> ref = entries.get(key);
        if (ref == null) {
            return null;
        }
        final V value = ref.get();
        if (value == null) {
            entries.remove(key);
        }
        return value;
    }
}
