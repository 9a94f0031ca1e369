/*
 * Holds one shared default count, 15, as a mutable static field.
 */
package com.lorvoro.home.widget;

public abstract class WidgetConstants {
    public static int defaultCount = 15;
}
