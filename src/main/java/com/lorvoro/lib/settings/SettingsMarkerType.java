/*
 * Empty abstract class; subclasses inherit nothing from it.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsMarkerType {

}
