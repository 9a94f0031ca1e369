/*
 * Declares an empty abstract base class with no members.
 */
package com.lorvoro.lib.shop.widget;

public abstract class AbstractWidget {
}
