/*
 * Empty abstract class with no members, state or behavior.
 */
package com.lorvoro.app;

public abstract class WestburyTag {
}
