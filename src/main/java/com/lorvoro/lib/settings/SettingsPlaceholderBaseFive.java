/*
 * Empty abstract class with no members or behavior shown here.
 */
package com.lorvoro.lib.settings;

public abstract class SettingsPlaceholderBaseFive {}
