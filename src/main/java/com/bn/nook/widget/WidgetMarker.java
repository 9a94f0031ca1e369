/*
 * Declares an empty interface that carries no methods or constants.
 */
package com.bn.nook.widget;

public interface WidgetMarker {
}
