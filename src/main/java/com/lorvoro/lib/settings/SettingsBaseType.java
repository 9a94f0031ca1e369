/*
 * Abstract class with no members, adding no state or behaviour.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsBaseType {

}
