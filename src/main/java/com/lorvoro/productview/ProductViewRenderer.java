/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.lorvoro.productview;

public abstract class ProductViewRenderer {
}
