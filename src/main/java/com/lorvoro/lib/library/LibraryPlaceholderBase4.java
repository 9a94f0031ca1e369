/*
 * Declares an empty abstract class containing no fields, constructors or methods.
 */
package com.lorvoro.lib.library;

public abstract class LibraryPlaceholderBase4 {

}
