/*
 * Empty abstract class; it declares nothing for subclasses to inherit.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsComponentType {
}
