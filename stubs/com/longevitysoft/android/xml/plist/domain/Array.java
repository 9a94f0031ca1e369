/*
 * Stand-in for the Android plist parser library (com.longevitysoft.android.xml.plist), which no
 * package registry serves: only the members the reader calls, written from those callers.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A plist array. */
public class Array extends PListObject implements Iterable<PListObject> {

    private final List<PListObject> items = new ArrayList<PListObject>();

    public Array() {
        super(PListObjectType.ARRAY);
    }

    public void add(PListObject item) {
        items.add(item);
    }

    public PListObject get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<PListObject> iterator() {
        return items.iterator();
    }
}
