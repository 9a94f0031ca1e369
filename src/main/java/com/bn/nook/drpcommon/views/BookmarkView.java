/*
 * Drives a bookmark toggle made of a container ViewGroup whose first child is the ImageView icon.
 * Clicking the icon, or calling bookmarkPage on an unbookmarked page, flips the bookmarked flag,
 * marks the icon selected to match and posts message 900 to the handler. setBookmarked sets the
 * same flag from outside without posting anything. The side, fixed at construction, decides
 * whether the horizontal margin is applied from the right or the left edge in both updateLayout
 * and getMarginPoint.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bn.nook.cloud.iface.Log;

import app.resources4.StringResources;

public class BookmarkView implements View.OnClickListener {
    private boolean bookmarked;
    private ImageView icon;
    private boolean offsetEnabled;
    private int side;
    private int topOffset;
    private Handler handler;
    private String addLabel;
    private String deleteLabel;
    private ViewGroup container;

    /**
     * Child 0 of container must be an ImageView, or the cast fails. The touch listener returns
     * false, so it never consumes a touch.
     */
    public BookmarkView(Context context, ViewGroup container, Handler handler,  boolean pageTurn) {
        // pageTurn true gives side 0, anchored right; false gives side 1, anchored left.
        side = pageTurn ? 0 : 1;
        this.handler = handler;
        this.container = container;
        icon = (ImageView) container.getChildAt(0);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                return false;
            }
        });
        icon.setOnClickListener(this);
        addLabel = context.getResources().getString(StringResources.accessibility_add_bookmark);
        deleteLabel = context.getResources().getString(StringResources.accessibility_delete_bookmark);
    }

    public void showIfBookmarked() {
        if (bookmarked) {
            showIcon();
        }
    }

    /**
     * Only toggles when not yet bookmarked, so repeated calls never remove a bookmark, and going
     * through onClick means the handler is told.
     */
    public void bookmarkPage() {
        showIcon();
        Log.d("BookmarkView", "click !mIsPageBookmarked = " + !bookmarked);
        if (!bookmarked) {
            onClick(icon);
        }
    }

    public void hideContainer() {
        container.setVisibility(View.GONE);
    }

    public void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    public Point getMarginPoint() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        int x;
        if (side == 0) {
            x = params.rightMargin;
        } else {
            x = params.leftMargin;
        }
        return new Point(x, params.topMargin);
    }

    public void hideIcon() {
        // Clearing offsetEnabled makes the next updateLayout ignore topOffset until
        // setOffsetEnabled(true) is called again.
        offsetEnabled = false;
        icon.setVisibility(View.INVISIBLE);
    }

    public void hideIconIfUnbookmarked() {
        if (!bookmarked) {
            hideIcon();
        }
    }

    public void setOffsetEnabled(boolean enabled) {
        offsetEnabled = enabled;
    }

    /**
     * Unlike onClick, this posts no message, and it also switches the container's accessibility
     * description between the delete and add labels.
     */
    public void setBookmarked(boolean isBookmarked) {
        bookmarked = isBookmarked;
        icon.setSelected(bookmarked);
        container.setContentDescription(bookmarked ? deleteLabel : addLabel);
    }

    public void updateLayout(int leftMargin, int topMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With the offset enabled, topMargin 10 and topOffset 40 give 40; with it disabled the
        // floor is 0, so 10 stays 10 and a negative value becomes 0.
        topMargin = Math.max(topMargin, offsetEnabled ? topOffset : 0);
        if (side == 0) {
            // The passed leftMargin becomes the right margin.
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.rightMargin = leftMargin;
        } else {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = leftMargin;
        }
        params.topMargin = topMargin;
        container.setLayoutParams(params);
    }

    public void setTopOffset(int offset) {
        topOffset = offset;
    }

    public void setMarginsEnabled(boolean enabled) {

    }

    public void showIcon() {
        icon.forceLayout();
        // Raises the icon above its siblings in the container before it is shown.
        icon.bringToFront();
        icon.setVisibility(View.VISIBLE);
    }

    /**
     * If handler is null, only the flag and the icon change. The message carries arg1 1 when the
     * page is now bookmarked and 0 when it is not, and the side as arg2. The content description
     * is not updated here.
     */
    public void onClick(View view) {
        boolean flag = !bookmarked;
        bookmarked = flag;
        Log.d("BookmarkView", "onClick mIsPageBookmarked = " + flag);
        Handler handler = this.handler;
        if (handler != null) {
            int dummy;
            if (bookmarked) {
                dummy = 1;
            } else {
                dummy = 0;
            }
            handler.obtainMessage(900, dummy, side).sendToTarget();
        }
        icon.setSelected(bookmarked);
    }
}
