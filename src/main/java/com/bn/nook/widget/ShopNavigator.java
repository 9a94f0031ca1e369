/*
 * Declares an empty abstract class, which can only be instantiated through a subclass.
 */
package com.bn.nook.widget;

public abstract class ShopNavigator {
}
