package com.telsator.reader.dmobjects;

/**
 * An object representing a slide from the DM.
 *
 */
public final class Slide
{
    /**
     * Holds two image URLs. SlideAdapter shows thumbnailUrl on the page and fullscreenUrl in
     * fullscreen; either stays null if never set.
     */
    private String thumbnailUrl;
    
    private String fullscreenUrl;
    

    /**
     * Get thumbnailUrl.
     *
     * @return thumbnailUrl as String.
     */
    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }
    

    /**
     * Get fullscreenUrl.
     *
     * @return fullscreenUrl as String.
     */
    public String getFullscreenUrl()
    {
        return fullscreenUrl;
    }
    

    /**
     * Set thumbnailUrl.
     *
     * @param thumbnailUrl the value to set.
     */
    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }
    

    /**
     * Set fullscreenUrl.
     *
     * @param fullscreenUrl the value to set.
     */
    public void setFullscreenUrl(String fullscreenUrl)
    {
        this.fullscreenUrl = fullscreenUrl;
    }
}
