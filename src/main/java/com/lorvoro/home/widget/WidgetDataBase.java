/*
 * Declares an abstract class with no fields or methods, so it has no state or behavior of its own.
 */
package com.lorvoro.home.widget;

public abstract class WidgetDataBase {
}
