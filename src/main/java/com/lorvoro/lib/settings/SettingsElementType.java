/*
 * Abstract class without members, so it carries no behaviour.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsElementType {
}
