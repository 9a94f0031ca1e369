package com.telsator.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set that holds its members weakly: a listener that nothing else keeps is dropped by the
 * garbage collector and no longer notified. Iteration runs over a snapshot, so members may add or
 * remove themselves while being notified.
 */
public class WeakSet<T> implements Iterable<T> {

    private final Set<T> members = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

    public synchronized boolean add(T member) {
        return members.add(member);
    }

    public synchronized boolean remove(T member) {
        return members.remove(member);
    }

    /** The live members at this moment, in a set of their own. */
    public synchronized Set<T> toSet() {
        return new LinkedHashSet<T>(members);
    }

    @Override
    public Iterator<T> iterator() {
        return toSet().iterator();
    }
}
