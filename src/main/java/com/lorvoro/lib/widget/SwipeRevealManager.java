/*
 * Keeps the open or closed state of swipe-reveal rows per string key, so a recycled layout bound
 * to a new key shows that key's state. attachLayout binds a layout, replays its stored state
 * without animation and routes its drag state changes back here. With mutual exclusion on, each
 * change closes every other row once more than one is open.
 */
package com.lorvoro.lib.widget;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeRevealManager {
    /**
     * Maps a key to its bound layout; attachLayout removes a layout from its old key first, so
     * each layout sits under one key.
     */
    private Map layouts = Collections.synchronizedMap(new HashMap());
    /**
     * Holds the last reported drag state per key, kept after the key's layout is rebound
     * elsewhere.
     */
    private Map states = Collections.synchronizedMap(new HashMap());
    private Set lockedKeys = Collections.synchronizedSet(new HashSet());
    private final Object stateLock = new Object();
    private volatile boolean mutualExclusive = false;

    private void closeOthers(String key, SwipeRevealLayout swipeRevealLayout) {
        synchronized (this.stateLock) {
            // Nothing is closed unless more than one row is open.
            if (countOpen() > 1) {
                // Every other key is marked closed, including keys with no layout bound, so they
                // restore closed when attached later.
                for (Map.Entry entry : (Set<Map.Entry>) this.states.entrySet()) {
                    if (!((String) entry.getKey()).equals(key)) {
                        entry.setValue(SwipeRevealLayout.STATE_CLOSE);
                    }
                }
                for (SwipeRevealLayout otherLayout : (Collection<SwipeRevealLayout>) this.layouts.values()) {
                    if (otherLayout != swipeRevealLayout) {
                        otherLayout.close(true);
                    }
                }
            }
        }
    }

    private int countOpen() {
        int openCount = 0;
        for (Integer num : (Collection<Integer>) this.states.values()) {
            int intValue = num.intValue();
            if (intValue == SwipeRevealLayout.STATE_OPEN || intValue == SwipeRevealLayout.STATE_OPENING) {
                openCount++;
            }
        }
        return openCount;
    }

    private void onDragStateChanged(String key, SwipeRevealLayout swipeRevealLayout, int state) {
        // Stored before closeOthers so the count includes this row: with one other row open, this
        // one turning OPENING makes two and the other closes.
        this.states.put(key, Integer.valueOf(state));
        if (this.mutualExclusive) {
            closeOthers(key, swipeRevealLayout);
        }
    }

    public void attachLayout(SwipeRevealLayout swipeRevealLayout, String key) {
        if (swipeRevealLayout.shouldRequestLayout()) {
            swipeRevealLayout.requestLayout();
        }
        this.layouts.values().remove(swipeRevealLayout);
        this.layouts.put(key, swipeRevealLayout);
        swipeRevealLayout.resetDrag();
        swipeRevealLayout.setDragStateChangeListener(state -> onDragStateChanged(key, swipeRevealLayout, state));
        if (this.states.containsKey(key)) {
            int intValue = ((Integer) this.states.get(key)).intValue();
            // Closed, closing and dragging restore closed. Any other stored value opens the layout
            // without animation.
            if (intValue != SwipeRevealLayout.STATE_CLOSE && intValue != SwipeRevealLayout.STATE_CLOSING && intValue != SwipeRevealLayout.STATE_DRAGGING) {
                swipeRevealLayout.open(false);
            } else {
                swipeRevealLayout.close(false);
            }
        } else {
            // An unseen key starts closed.
            this.states.put(key, SwipeRevealLayout.STATE_CLOSE);
            swipeRevealLayout.close(false);
        }
        swipeRevealLayout.setLockDrag(this.lockedKeys.contains(key));
    }

    /**
     * Takes effect on the next drag state change; rows already open stay open.
     */
    public void setMutualExclusive(boolean mutualExclusive) {
        this.mutualExclusive = mutualExclusive;
    }
}
