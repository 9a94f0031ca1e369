package org.readium.sdk.android;

/**
 * One entry of a package's spine (reading order): the id of the manifest item it refers to.
 */
public class SpineItem {

    private final String idRef;

    public SpineItem(String idRef) {
        this.idRef = idRef;
    }

    public String getIdRef() {
        return idRef;
    }
}
