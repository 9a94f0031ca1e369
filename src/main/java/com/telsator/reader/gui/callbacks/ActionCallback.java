/*
 * Single-method callback that signals an action with no arguments and no result.
 */
package com.telsator.reader.gui.callbacks;

public interface ActionCallback {
    void notifyAction();
}
