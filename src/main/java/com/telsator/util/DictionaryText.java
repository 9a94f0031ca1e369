package com.telsator.util;

import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map implementation with weak values.
 * 
 * @param <K>
 *            the type of keys in this map
 * @param <V>
 *            the type of values in this map
 */
public final class DictionaryText<K, V> implements Map<K, V> {
	/**
	 * The HashMap corresponding to the DictionaryText.
	 */
	private final HashMap<K, WeakValueReference<K, V>> map = new HashMap<K, WeakValueReference<K, V>>();
	/**
	 * The ReferenceQueue that stores the current references.
	 */
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	/**
	 * Expunge stale entries in the HashMap.
	 */
	private void expungeStaleEntries() {
		// Drains references whose values were collected. An entry is removed only if it still
		// holds that same reference, so a newer value put under the key is kept.
		for (Object x; (x = queue.poll()) != null;) {
			@SuppressWarnings("unchecked")
			WeakValueReference<K, V> reference = (WeakValueReference<K, V>) x;
			if (map.get(reference.key) == reference) {
				map.remove(reference.key);
			}
		}
	}

	/**
	 * Clear the map.
	 */
	@Override
	public void clear() {
		// The queue is not drained; references queued later fail the identity check and are
		// ignored.
		this.map.clear();
	}

	/**
	 * Check whether the key is present in the map.
	 * 
	 * @param key
	 *            The key to check
	 * @return true if the key is present in the map
	 */
	@Override
	public boolean containsKey(Object key) {
		// Can be true for a key whose value has been collected; get then returns null.
		return this.map.containsKey(key);
	}

	/**
	 * Unsupported
	 * 
	 * @param value
	 *            value not used
	 * @throws UnsupportedOperationException when used.
	 */
	@Override
	@Deprecated
	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException("Not implemented.");
	}

	/**
	 * Unsupported
	 * @throws UnsupportedOperationException when used.
	 * @return nothing 
	 */
	@Override
	@Deprecated
	public Set<Map.Entry<K, V>> entrySet() {
		throw new UnsupportedOperationException("Not implemented.");
	}

	/**
	 * Get the corresponding value of a specific key.
	 * 
	 * @param key
	 *            The key corresponds to the value
	 * @return The Value in the map. Return null if it is empty
	 */
	@Override
	public V get(Object key) {
		WeakValueReference<K, V> reference = this.map.get(key);
		return reference != null ? reference.get() : null;
	}

	/**
	 * Check whether the map is empty.
	 * 
	 * @return true if the map is empty
	 */
	@Override
	public boolean isEmpty() {
		// Stale entries are not expunged first, so this can be false while every value is gone.
		return this.map.isEmpty();
	}

	/**
	 * Get set of keys for this map.
	 * 
	 * @return The set of the key of the map
	 */
	@Override
	public Set<K> keySet() {
		// Live view of the backing keys, which may include keys whose values were collected.
		return this.map.keySet();
	}

	/**
	 * Puts the specified value into the map
	 * 
	 * @param key
	 * 			The key to put
	 * @param value
	 *            the value to place into the map
	 * @return the previous value for the key
	 */
	@Override
	public V put(K key, V value) {
		// Expunging first keeps dead references from piling up between puts.
		this.expungeStaleEntries();
		WeakValueReference<K, V> reference = new WeakValueReference<K, V>(key, value,
				this.queue);
		reference = this.map.put(key, reference);
		// Null means either no previous entry or a previous value that was already collected.
		return reference != null ? reference.get() : null;
	}

	/**
	 * Puts the specified values in the specific map
	 * 
	 * @param map
	 *            map containing the map to place into this map
	 */
	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		this.expungeStaleEntries();
		for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
			// Goes through put so each value gets its own weak reference registered with the
			// queue.
			this.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Remove a value of a specific key
	 * 
	 * @param key
	 *            key of the removed value
	 * @return The value of the removed entry
	 */
	@Override
	public V remove(Object key) {
		this.expungeStaleEntries();
		WeakValueReference<K, V> reference = this.map.remove(key);
		return reference != null ? reference.get() : null;
	}

	/**
	 * Get the size of the corresponding map
	 * 
	 * @return The number of entries in the map after the expunge stale entries
	 */
	@Override
	public int size() {
		this.expungeStaleEntries();
		// A value collected but not yet enqueued is still counted.
		return this.map.size();
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException when used.
	 * @return nothing
	 */
	@Override
	@Deprecated
	public Collection<V> values() {
		throw new UnsupportedOperationException("Not implemented.");
	}

}
