/*
 * Collection helpers that join two arrays, order a map by its values, and present an empty
 * Boolean-valued map as a Set.
 */
package com.bn.nook.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectionUtils {
    /**
     * Set view over a map whose keys are the elements. add puts TRUE, while removal and clear act
     * on the map, and reads go to the map's key set, so changes made through either object show in
     * the other. Only the map is serialized.
     */
    private static class MapBackedSet<E> extends AbstractSet<E> implements Serializable {
        private Map backingMap;
        private transient Set<E> keySet;

        @Override
        public Object[] toArray() {
            return this.keySet.toArray();
        }

        @Override
        public <T> T[] toArray(T[] a) {
            return this.keySet.toArray(a);
        }

        MapBackedSet(Map<E, Boolean> map) {
            this.backingMap = map;
            this.keySet = map.keySet();
        }

        /**
         * The key-set view is transient and is null after default deserialization, so it is taken
         * again from the restored map.
         */
        private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
            stream.defaultReadObject();
            this.keySet = this.backingMap.keySet();
        }

        @Override
        public boolean add(E o) {
            // put returns the previous value, so this is true only when the element was absent.
            return this.backingMap.put(o, Boolean.TRUE) == null;
        }

        @Override
        public void clear() {
            this.backingMap.clear();
        }

        @Override
        public boolean contains(Object o) {
            return this.keySet.contains(o);
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            return this.keySet.containsAll(c);
        }

        @Override
        public boolean equals(Object o) {
            return this.keySet.equals(o);
        }

        @Override
        public int hashCode() {
            return this.keySet.hashCode();
        }

        @Override
        public boolean isEmpty() {
            return this.backingMap.isEmpty();
        }

        @Override
        public Iterator<E> iterator() {
            return this.keySet.iterator();
        }

        @Override
        public boolean remove(Object o) {
            return this.backingMap.remove(o) != null;
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            return this.keySet.retainAll(c);
        }

        @Override
        public int size() {
            return this.backingMap.size();
        }

        @Override
        public String toString() {
            return this.keySet.toString();
        }
    }

    /**
     * If either array is null, the other is returned itself, uncopied. Otherwise a new array of
     * array1's component type holds array1 then array2; for example, [a, b] and [c] give [a, b,
     * c].
     */
    public static <T> T[] concat(T[] array1, T[] array2) {
        if (array1 == null) {
            return array2;
        }
        if (array2 == null) {
            return array1;
        }
        int len1 = array1.length;
        int len2 = array2.length;
        T[] newArray = (T[]) ((Object[]) Array.newInstance(array1.getClass().getComponentType(), len1 + len2));
        System.arraycopy(array1, 0, newArray, 0, len1);
        System.arraycopy(array2, 0, newArray, len1, len2);
        return newArray;
    }

    /**
     * The sort is stable and ascending by value, and the LinkedHashMap keeps that order, so equal
     * values stay in the input's entry-set order. The input map is not changed.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Only an empty map is accepted and anything else throws IllegalArgumentException, so the
     * set's contents are exactly what is added afterwards through it or through the map.
     */
    public static <E> Set<E> newSetFromMap(Map<E, Boolean> map) {
        if (map.isEmpty()) {
            return new MapBackedSet<>(map);
        }
        throw new IllegalArgumentException();
    }
}
