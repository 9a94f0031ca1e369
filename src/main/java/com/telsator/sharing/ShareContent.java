package com.telsator.sharing;

/** What to share: a thumbnail, the full page image, a clipped image or just text */
public enum ShareContent {
    /**
     * Every value but TEXT_ONLY sends the image file as a stream.
     */
    THUMBNAIL,
    PAGE_FULL,
    PAGE_CLIPPING,
    TEXT_ONLY,
}
