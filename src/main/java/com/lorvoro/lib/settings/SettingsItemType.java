/*
 * Abstract class declaring no members and providing no behaviour.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsItemType {
}
