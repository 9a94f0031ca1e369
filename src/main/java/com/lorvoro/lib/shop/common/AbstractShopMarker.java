/*
 * Declares an empty abstract type with no members or behavior.
 */
package com.lorvoro.lib.shop.common;

public abstract class AbstractShopMarker {
}
