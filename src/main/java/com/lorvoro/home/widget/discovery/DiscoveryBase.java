/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.lorvoro.home.widget.discovery;

public abstract class DiscoveryBase {
}
