/*
 * Abstract type with no fields or methods of its own.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsNodeType {
}
