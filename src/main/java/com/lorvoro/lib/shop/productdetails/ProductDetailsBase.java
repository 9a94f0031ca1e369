/*
 * Declares an abstract type with no members and no behavior.
 */
package com.lorvoro.lib.shop.productdetails;

public abstract class ProductDetailsBase {
}
