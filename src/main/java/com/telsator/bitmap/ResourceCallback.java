/*
 * Receives either the loaded resource with its local path, or a bare failure signal.
 */
package com.telsator.bitmap;

public interface ResourceCallback <ResourceType> {

    public void onLoaded( String resourceLocalPath, ResourceType resource );
    public void onFailure();

}
