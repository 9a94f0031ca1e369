/*
 * Stand-in (stubs/): callback type of the native reading engine's SDK, which no registry serves.
 * The engine reports thumbnail progress to it in percent.
 */
package com.draverel.util;

public interface ThumbnailInterface {
    void onProgress(int progress);
}
