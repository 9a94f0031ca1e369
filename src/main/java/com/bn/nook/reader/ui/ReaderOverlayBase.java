/*
 * Empty abstract class with no members; it only gives subclasses a shared type.
 */
package com.bn.nook.reader.ui;

public abstract class ReaderOverlayBase {}
