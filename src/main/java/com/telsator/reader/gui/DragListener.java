package com.telsator.reader.gui;

import android.view.View;

/** Listener that responds to dragging actions of a {@link View}. */
public interface DragListener {

    /**
     * Respond to the start of a drag action.
     *
     * @param view
     *            view being dragged
     * @param xPosition
     *            current x position of the view
     * @param yPosition
     *            current y position of the view
     * @return whether to respond to the drag or not
     */
    boolean onDragStart(View view, float xPosition, float yPosition);

    /**
     * Respond to the moving of a view on the screen during a drag action.
     *
     * @param view
     *            view that is being moved
     * @param xOffset
     *            current x offset of the view
     * @param yOffset
     *            current y offset of the view
     * @return whether the actual movement was performed by the observer or not
     */
    boolean onDragMove(View view, float xOffset, float yOffset);
}
