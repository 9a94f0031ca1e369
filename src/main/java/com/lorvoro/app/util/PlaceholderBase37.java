/*
 * Declares an empty abstract class that can only be subclassed, never instantiated.
 */
package com.lorvoro.app.util;

public abstract class PlaceholderBase37 {
}
