/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.lorvoro.lib.widget;

public abstract class AbstractWidgetBase {

}
