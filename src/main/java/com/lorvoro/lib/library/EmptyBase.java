/*
 * Declares an abstract base class with no members and no behavior of its own.
 */
package com.lorvoro.lib.library;

public abstract class EmptyBase {}
