/*
 * Stand-in (stubs/): callback type of the native reading engine's SDK, which no registry serves.
 * The engine hands the media that a page holds (images, posters, audio, video) to it.
 */
package com.draverel.util;

public interface VideoInterface {
    void setImage(String path, int x, int y, int w, int h);

    void setPosterImage(String path);

    void setAudio(double position);

    void setVideo(String path, int x, int y, int w, int h, int posterWidth, int posterHeight, int pageOrder);
}
