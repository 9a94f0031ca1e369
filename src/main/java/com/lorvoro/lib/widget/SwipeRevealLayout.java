package com.lorvoro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose main view (its last child) slides left by a horizontal drag to reveal the view
 * behind it (its first child, such as a delete button). A drag that passes half of the hidden
 * view's width opens the row; a shorter one closes it again.
 */
public class SwipeRevealLayout extends FrameLayout {

    public static final int STATE_CLOSE = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_DRAGGING = 4;

    /** Told each drag state a row passes through. */
    public interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    /** Told when the row has come fully open; subclasses override what they need. */
    public static class SimpleSwipeListener {
        public void onOpened(SwipeRevealLayout view) {
        }
    }

    private final int touchSlop;
    private DragStateChangeListener dragStateChangeListener;
    private SimpleSwipeListener swipeListener;
    private boolean lockDrag;
    private boolean open;
    private boolean stateSetBeforeLayout;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragStateChangeListener(DragStateChangeListener listener) {
        dragStateChangeListener = listener;
    }

    public void setSwipeListener(SimpleSwipeListener listener) {
        swipeListener = listener;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    /** True when the row was opened or closed before it was laid out, so a layout must apply it. */
    public boolean shouldRequestLayout() {
        return stateSetBeforeLayout;
    }

    /** Drops a drag in progress, as when the row is bound to another item. */
    public void resetDrag() {
        dragging = false;
        View main = getMainView();
        if (main != null) {
            main.animate().cancel();
        }
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    private View getMainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getRevealWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void notifyState(int state) {
        if (dragStateChangeListener != null) {
            dragStateChangeListener.onDragStateChanged(state);
        }
        if (state == STATE_OPEN && swipeListener != null) {
            swipeListener.onOpened(this);
        }
    }

    private void moveTo(boolean toOpen, boolean animation) {
        open = toOpen;
        View main = getMainView();
        if (main == null) {
            return;
        }
        if (getWidth() == 0) {
            stateSetBeforeLayout = true;
        }
        float target = toOpen ? -getRevealWidth() : 0;
        main.animate().cancel();
        if (animation) {
            notifyState(toOpen ? STATE_OPENING : STATE_CLOSING);
            main.animate().translationX(target)
                    .withEndAction(() -> notifyState(toOpen ? STATE_OPEN : STATE_CLOSE)).start();
        } else {
            main.setTranslationX(target);
            notifyState(toOpen ? STATE_OPEN : STATE_CLOSE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = getMainView();
        if (main != null && !dragging) {
            main.setTranslationX(open ? -getRevealWidth() : 0);
        }
        stateSetBeforeLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag || getChildCount() < 2) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = getMainView().getTranslationX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    notifyState(STATE_DRAGGING);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag || getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        View main = getMainView();
        int revealWidth = getRevealWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    notifyState(STATE_DRAGGING);
                }
                if (dragging) {
                    float x = startTranslation + event.getX() - downX;
                    main.setTranslationX(Math.max(-revealWidth, Math.min(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveTo(-main.getTranslationX() > revealWidth / 2f, true);
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }
}
