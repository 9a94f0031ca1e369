package com.bn.nook.util;

/**
 * Marks a reader screen that shows its own error dialogs (the book and magazine readers).
 */
public interface ErrorDialogCallback {
}
