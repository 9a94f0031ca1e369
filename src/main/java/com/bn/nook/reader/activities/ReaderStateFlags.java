/*
 * Two process-wide on/off flags kept as bits 1 and 2 of one static int shared by all subclasses.
 * Clearing uses -2 and -3, the complements of those bits, so each flag changes without touching
 * the other.
 */
package com.bn.nook.reader.activities;

public abstract class ReaderStateFlags {
    private static int flags = 0;

    protected static void clearFirstFlag() {
        flags &= -2;
    }

    protected static void clearSecondFlag() {
        flags &= -3;
    }

    protected static boolean isFirstFlagSet() {
        return (flags & 1) == 1;
    }

    protected static boolean isSecondFlagSet() {
        return (flags & 2) == 2;
    }

    protected static void setFirstFlag() {
        flags |= 1;
    }

    protected static void setSecondFlag() {
        flags |= 2;
    }
}
