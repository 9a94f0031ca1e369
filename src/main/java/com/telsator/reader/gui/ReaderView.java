package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.telsator.reader.FlipViewer;
import com.telsator.reader.gui.callbacks.ViewListener;

/**
 * The root view of the reader (layout "reader"): holds the page holder and the full-screen
 * views of page objects. Taps and drags on it go to its DragListener; text-selection action
 * modes of its children are wrapped so the ActionModeListener and the flip viewer hear of them.
 */
public class ReaderView extends FrameLayout implements ViewListener {

    /** The flip viewer shown over the pages, if any. */
    public FlipViewer flipViewer;
    ActionModeListener actionModeListener;
    private DragListener dragListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public ReaderView(final Context context) {
        super(context);
    }

    public ReaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** A page object's view (a video) goes full screen over the reader. */
    @Override
    public void onViewAttached(final View view) {
        addView(view);
    }

    @Override
    public void onViewDetached(final View view) {
        removeView(view);
    }

    public void setActionCallback(final ActionModeListener listener) {
        this.actionModeListener = listener;
    }

    public void setDragListener(final DragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public ActionMode startActionModeForChild(final View originalView, final ActionMode.Callback callback, final int type) {
        if (actionModeListener != null) {
            actionModeListener.onPrepareActionMode();
        }
        return super.startActionModeForChild(originalView, new ActionModeCallbackWrapper(this, callback), type);
    }

    /** A tap (no move past the touch slop) goes to onDragStart when the finger lifts; a drag goes to onDragMove. */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        final boolean handled = super.dispatchTouchEvent(event);
        if (dragListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float dx = event.getX() - downX;
                    final float dy = event.getY() - downY;
                    final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        dragging = true;
                        dragListener.onDragMove(this, dx, dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        return dragListener.onDragStart(this, event.getX(), event.getY()) || handled;
                    }
                    break;
                default:
                    break;
            }
        }
        return handled || dragListener != null;
    }
}
