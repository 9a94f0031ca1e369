package org.readium.sdk.android;

/**
 * An opened EPUB file; EPub3.openBook returns it and EPub3.closeBook releases it.
 */
public abstract class Container {

    /** The package (OPF) that the container's rootfile names first. */
    public abstract Package getDefaultPackage();
}
