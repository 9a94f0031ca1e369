/*
 * Empty abstract callbacks type in the shop filter-bar package, with no members.
 */
package com.lorvoro.lib.shop.filterbar;

public abstract class ShopCallbacks {

}
