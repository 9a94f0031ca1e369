/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.bn.nook.reader.ui;

public abstract class ReaderViewBase {
}
