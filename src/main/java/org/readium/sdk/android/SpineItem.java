package org.readium.sdk.android;

/**
 * One entry of a package's spine (reading order): the id of the manifest item it refers to and
 * that item's path, relative to the package's base path.
 */
public class SpineItem {

    private final String idRef;
    private final String href;

    public SpineItem(String idRef, String href) {
        this.idRef = idRef;
        this.href = href;
    }

    public String getIdRef() {
        return idRef;
    }

    public String getHref() {
        return href;
    }
}
