/*
 * An empty abstract base class that declares no fields or methods.
 */
package com.lorvoro.home.widget.discovery;

public abstract class WidgetLayoutBase {

}
