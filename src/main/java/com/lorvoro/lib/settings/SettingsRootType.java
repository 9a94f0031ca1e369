/*
 * Empty abstract class that holds no state and defines nothing.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsRootType {

}
