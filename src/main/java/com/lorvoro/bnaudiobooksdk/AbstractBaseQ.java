/*
 * Declares an empty abstract class; it adds no fields or methods.
 */
package com.lorvoro.bnaudiobooksdk;

public abstract class AbstractBaseQ {
}
