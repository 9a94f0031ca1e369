/*
 * Declares an empty abstract base class with no members.
 */
package com.lorvoro.lib.shop.productdetails;

public abstract class ProductDetailsBase3 {
}
