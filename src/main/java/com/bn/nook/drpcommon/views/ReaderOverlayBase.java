/*
 * Abstract class with no members; it adds no behaviour.
 */
package com.bn.nook.drpcommon.views;

public abstract class ReaderOverlayBase {}
