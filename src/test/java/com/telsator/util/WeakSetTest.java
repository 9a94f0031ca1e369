/*
 * Checks that a listener may remove itself from the weak set while the set is being iterated: both
 * listeners still run once, and afterwards only the second is left in the set.
 */
package com.telsator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WeakSetTest {

    @Test
    public void aListenerMayRemoveItselfWhileTheSetIsNotified() {
        final WeakSet<Runnable> listeners = new WeakSet<Runnable>();
        final List<String> called = new ArrayList<String>();
        Runnable first = new Runnable() {
            @Override
            public void run() {
                called.add("first");
                listeners.remove(this);
            }
        };
        Runnable second = new Runnable() {
            @Override
            public void run() {
                called.add("second");
            }
        };
        listeners.add(first);
        listeners.add(second);

        // first removes itself during this loop, which must neither throw nor skip second.
        for (Runnable listener : listeners) {
            listener.run();
        }

        assertEquals(2, called.size());
        assertFalse(listeners.toSet().contains(first));
        assertEquals(1, listeners.toSet().size());
    }
}
