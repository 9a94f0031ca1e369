/*
 * Stand-in (stubs/): callback type of the native reading engine's SDK, which no registry serves.
 * The engine reports a document error to it by a message.
 */
package com.draverel.util;

public interface ErrorInterface {
    void onError(String message);
}
