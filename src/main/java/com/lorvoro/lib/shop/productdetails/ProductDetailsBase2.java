/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.lorvoro.lib.shop.productdetails;

public abstract class ProductDetailsBase2 {

}
