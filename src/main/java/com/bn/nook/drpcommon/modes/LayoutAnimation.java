/*
 * Animates up to four views around a page by moving one edge of each between a start and an end
 * coordinate as progress grows. The edges come from the views' positions at construction or from
 * two page rectangles via setBounds(). Forward widens the views toward their end edge and shows
 * them; backward narrows them and finish() hides them. Every view change is posted to the UI
 * thread, and the left and right views bound the horizontal span of the top and bottom views.
 */
package com.bn.nook.drpcommon.modes;

import android.graphics.RectF;
import android.view.View;

public class LayoutAnimation extends Animation2
{

    private boolean forward;
    private View leftView;
    private View rightView;
    /**
     * Left and right fields hold x coordinates and top and bottom fields hold y coordinates; one
     * edge of each view travels between its start and end value.
     */
    private int leftViewStart;
    private int leftViewEnd;
    private int rightViewStart;
    private int rightViewEnd;
    private View topView;
    private View bottomView;
    private int topViewStart;
    private int topViewEnd;
    private int bottomViewStart;
    private int bottomViewEnd;

    protected LayoutAnimation(CurlView view, View left, View right, View top, View bottom, boolean forward)
    {
        super(view);
        this.forward = forward;
        leftView = left;
        rightView = right;
        topView = top;
        bottomView = bottom;
        // Only non-null views record bounds, and every later use checks for null first.
        if(left != null)
        {
            leftViewStart = left.getLeft();
            leftViewEnd = left.getRight();
        }
        if(rightView != null)
        {
            rightViewStart = right.getLeft();
            rightViewEnd = right.getRight();
        }
        if(topView != null)
        {
            topViewStart = top.getTop();
            topViewEnd = top.getBottom();
        }
        if(bottomView != null)
        {
            bottomViewStart = bottom.getTop();
            bottomViewEnd = bottom.getBottom();
        }
    }

    /**
     * Writing the size into the layout params keeps it through the next layout pass, which a bare
     * layout() call would not.
     */
    private void setViewWidth(View view, int width)
    {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    private void setViewHeight(View view, int height)
    {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    // Slides the surrounding views in or out in step with the animation progress.
    @Override
    public void animate()
    {
        // The runnable reads progress when it runs on the UI thread, not when it is posted, so a
        // late run applies the newer value.
        view.post(new Runnable() {

            @Override
            public void run()
            {
                if(leftView != null)
                {
                    // Forward moves the right edge from start to end, backward from end to start.
                    // Example: start 0, end 100 and progress 0.25 give 25 forward and 75 backward.
                    leftView.layout(leftView.getLeft(), leftView.getTop(), (int)(forward ? (float)leftViewStart + (float)(leftViewEnd - leftViewStart) * (float)progress : (float)leftViewEnd - (float)(leftViewEnd - leftViewStart) * (float)progress), leftView.getBottom());
                    if(forward)
                        leftView.setVisibility(View.VISIBLE);
                    if(forward)
                        leftView.setAlpha(1.0F);
                }
                if(rightView != null)
                {
                    // The right view's left edge moves the other way, forward from end toward
                    // start, so the view widens as progress grows.
                    rightView.layout((int)(forward ? (float)rightViewEnd - (float)(rightViewEnd - rightViewStart) * (float)progress : (float)rightViewStart + (float)(rightViewEnd - rightViewStart) * (float)progress), rightView.getTop(), rightView.getRight(), rightView.getBottom());
                    if(forward)
                        rightView.setVisibility(View.VISIBLE);
                    if(forward)
                        rightView.setAlpha(1.0F);
                }
                if(topView != null)
                {
                    // The top view spans from the left view's right edge to the right view's left
                    // edge when those exist, and its bottom edge moves like the left view's right
                    // edge.
                    topView.layout(leftView == null ? topView.getLeft() : leftView.getRight(), topView.getTop(), rightView == null ? topView.getRight() : rightView.getLeft(), (int)(forward ? (float)topViewStart + (float)(topViewEnd - topViewStart) * (float)progress : (float)topViewEnd - (float)(topViewEnd - topViewStart) * (float)progress));
                    if(forward)
                        topView.setVisibility(View.VISIBLE);
                    if(forward)
                        topView.setAlpha(1.0F);
                }
                if(bottomView != null)
                {
                    // The bottom view's top edge moves like the right view's left edge: forward
                    // from end toward start.
                    bottomView.layout(leftView == null ? bottomView.getLeft() : leftView.getRight(), (int)(forward ? (float)bottomViewEnd - (float)(bottomViewEnd - bottomViewStart) * (float)progress : (float)bottomViewStart + (float)(bottomViewEnd - bottomViewStart) * (float)progress), rightView == null ? bottomView.getRight() : rightView.getLeft(), bottomView.getBottom());
                    if(forward)
                        bottomView.setVisibility(View.VISIBLE);
                    if(forward)
                        bottomView.setAlpha(1.0F);
                }
            }
        });
    }

    // Snaps the views to their final bounds and hides them when sliding out.
    @Override
    public void finish()
    {
        view.post(new Runnable() {

            @Override
            public void run()
            {
                if(leftView != null)
                {
                    // Final edges ignore progress: forward ends on the end value, and backward
                    // returns to the start value.
                    leftView.layout(leftView.getLeft(), leftView.getTop(), forward ? leftViewEnd : leftViewStart, leftView.getBottom());
                    setViewWidth(leftView, leftView.getWidth());
                    if(!forward)
                        leftView.setVisibility(View.INVISIBLE);
                }
                if(rightView != null)
                {
                    rightView.layout(forward ? rightViewStart : rightViewEnd, rightView.getTop(), rightView.getRight(), rightView.getBottom());
                    setViewWidth(rightView, rightView.getWidth());
                    if(!forward)
                        rightView.setVisibility(View.INVISIBLE);
                }
                if(topView != null)
                {
                    topView.layout(topView.getLeft(), topView.getTop(), topView.getRight(), forward ? topViewEnd : topViewStart);
                    setViewHeight(topView, topView.getHeight());
                    if(!forward)
                        topView.setVisibility(View.INVISIBLE);
                }
                if(bottomView != null)
                {
                    bottomView.layout(bottomView.getLeft(), forward ? bottomViewStart : bottomViewEnd, bottomView.getRight(), bottomView.getBottom());
                    setViewHeight(bottomView, bottomView.getHeight());
                    if(!forward)
                        bottomView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // super.finish() runs right away, so the listener may be notified before the posted layout
        // changes have run.
        super.finish();
    }

    /**
     * Left and top run from the from-rectangle edge to the to-rectangle edge. Right and bottom run
     * from the to-rectangle edge to the from-rectangle edge, matching their reversed direction in
     * animate().
     */
    protected void setBounds(RectF fromPageRect, RectF toPageRect)
    {
        if(leftView != null)
        {
            leftViewStart = (int)fromPageRect.left;
            leftViewEnd = (int)toPageRect.left;
        }
        if(rightView != null)
        {
            rightViewStart = (int)toPageRect.right;
            rightViewEnd = (int)fromPageRect.right;
        }
        if(topView != null)
        {
            topViewStart = (int)fromPageRect.top;
            topViewEnd = (int)toPageRect.top;
        }
        if(bottomView != null)
        {
            bottomViewStart = (int)toPageRect.bottom;
            bottomViewEnd = (int)fromPageRect.bottom;
        }
    }
}
