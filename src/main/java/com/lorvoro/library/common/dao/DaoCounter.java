/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.lorvoro.library.common.dao;

public abstract class DaoCounter {
}
