package com.telsator.sharing;

/**
 * Set from CropImageView touches. Grow also controls whether handles are drawn.
 */
enum DragMode {
    /**
     * No drag is in progress.
     */
    None,
    /**
     * The whole crop area is moved.
     */
    Move,
    /**
     * One or more edges of the crop area are moved.
     */
    Grow
}
