/*
 * Declares an empty abstract class with no members.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsBase {

}
