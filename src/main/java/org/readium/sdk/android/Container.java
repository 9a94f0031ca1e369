package org.readium.sdk.android;

/**
 * Abstract type with no members; EPub3.openBook returns it.
 */
public abstract class Container {
}
