package com.telsator.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Weakly referenced collection of elements, kept as keys of a WeakHashMap.
 * 
 * @param <Type>
 *            Generic type of the elements stored in the request
 */
public final class RequestHelper<Type> implements Iterable<Type> {
	/** Internal map contains listener callbacks */
	private WeakHashMap<Type, Object> map = new WeakHashMap<Type, Object>();

	/**
	 * Creates a set containing all listeners.
	 * 
	 * @return A set containing all elements from the listeners collection
	 */
	public final Set<Type> toSet() {
		// Copies the keys into a strong snapshot that later adds, removes or collection do not
		// change.
		return new HashSet<Type>(map.keySet());
	}

	/**
	 * Adds the listener to the callbacks.
	 * 
	 * @param element
	 *            The listener to add.
	 */
	public final void add(Type element) {
		// Keys are held weakly, so an element nobody else references can drop out without remove.
		// Equal elements are stored once.
		map.put(element, null);
	}

	/**
	 * Removes the listener from the callbacks.
	 * 
	 * @param element
	 *            The listener to remove
	 */
	public final void remove(Type element) {
		map.remove(element);
	}

	/**
	 * Return a clone of the set.<br/>
	 * This is done to prevent issues when elements are
	 * changed/added/or deleted during the iterating of the set.
	 * 
	 * @return Iterator of the current set.
	 */
	@Override
	public final Iterator<Type> iterator() {
		final Set<Type> set = this.toSet();
		return set.iterator();
	}
}
