/*
 * Wraps one long position in a mutable object that callers update in place.
 */
package io.audioengine.mobile;

class PositionHolder {
    long position;

    PositionHolder(long position) {
        this.position = position;
    }
}
