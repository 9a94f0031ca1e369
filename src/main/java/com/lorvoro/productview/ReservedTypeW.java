/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.lorvoro.productview;

public abstract class ReservedTypeW {}
