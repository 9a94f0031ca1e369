/*
 * Empty abstract type; it defines no fields or methods.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsEntryType {
}
