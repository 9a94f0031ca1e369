/*
 * Runs a three-stage first-use tutorial over the reader: a swipe or edge tap in the forward
 * direction, then one in the backward direction, then a tap on a center area that closes it.
 * initViews needs a non-null OobeInterface, so views made through the AttributeSet constructors
 * stay empty until setOobeInterface is called. configureDirection picks which gesture detector,
 * text and image count as forward from the interface's right-to-left and reversed flags, and the
 * touch listener feeds each touch to the detector for the current stage. Each accepted gesture
 * first asks the interface to move a page, then advances the step, which swaps the hint or shows
 * the center tap.
 */
package com.bn.nook.reader.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;

import app.resources2.DimenIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.reader.listener.OobeInterface;

import app.reader.tips.OobeTipView;

import reader.theme.ReaderCommonUIUtils;

/**
 * The EPub OOBE (Out Of Box Experience)
 */
public class EPubOobeView extends RelativeLayout implements OobeTipView {

    /*
     * State of the Out Of Box Experience (OOBE)
     */
    enum OobeStep {
        /**
         * Ordinals run 0 to 4, and getPageCompleted reports ordinal minus one.
         */
        INIT, FIRST, SECOND, FINISH, DONE
    };

    private View centerTapArea;
    private View centerTapLayout;
    /**
     * forwardDetector and backDetector alias nextPageDetector or previousPageDetector;
     * configureDirection assigns them.
     */
    private GestureDetector forwardDetector;
    private GestureDetector backDetector;
    private GestureDetector nextPageDetector;
    private GestureDetector previousPageDetector;
    private ImageView swipeImage;
    private TextView swipeMessage;
    // OOBE offset. on Swipe, add this much delta to valid area.
    private float swipeOffset = 0;
    private OobeStep step = OobeStep.INIT;
    private View swipeLayout;
    private View touchLayout;
    private OobeInterface oobeInterface;

    /**
     * Resource ids for the hint of each stage, swapped together with the detectors when content is
     * reversed.
     */
    private int forwardTextId;
    private int backTextId;
    private int forwardImageId;
    private int backImageId;

    public EPubOobeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPubOobeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EPubOobeView(Context context, OobeInterface oobeInterface) {
        super(context);
        this.oobeInterface = oobeInterface;
        initViews();
    }

    /**
     *
     * @param next
     *            - true when triggered by a swipe, false when triggered by a tap.
     */
    private void dispatchNavigation(boolean next) {
        // step still holds the stage whose hint was shown, because callers dispatch before
        // advanceStep. Forward is FIRST for normal content and SECOND for reversed content; the
        // other of the two moves backward, and INIT, FINISH or DONE do nothing.
        if ((step == OobeStep.FIRST && !oobeInterface.isReversed()) ||
                step == OobeStep.SECOND && oobeInterface.isReversed()) {
            oobeInterface.moveForward(next);
        } else if (step == OobeStep.FIRST || step == OobeStep.SECOND) {
            oobeInterface.moveBackward(next);
        }
    }

    /**
     * Initialize the view by setting appropriate view groups and images.
     */
    private void initViews() {
        int layout;
        if (oobeInterface.isRightToLeft()) {
            layout = LayoutRes2.reader_oobe_center_layout;
        } else {
            layout = LayoutRes2.reader_oobe_layout;
        }
        View.inflate(getContext(), layout, this);

        nextPageDetector = new GestureDetector(getContext(), new NextPageGestureListener());
        previousPageDetector = new GestureDetector(getContext(),
                new PreviousPageGestureListener());

        swipeLayout = findViewById(ViewIds.reader_oobe_swipe_layout);
        swipeMessage = (TextView) findViewById(ViewIds.reader_oobe_swipe_message);
        swipeImage = (ImageView) findViewById(ViewIds.reader_oobe_swipe_img);
        centerTapLayout = findViewById(ViewIds.reader_oobe_center_tap_layout);
        centerTapArea = findViewById(ViewIds.reader_oobe_center_tap_area);
        centerTapArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // close oobe on touch
                oobeInterface.dismiss();
                // Setting DONE makes getPageCompleted report 3 and makes advanceStep do nothing.
                step = OobeStep.DONE;
            }
        });
        touchLayout = findViewById(ViewIds.reader_oobe_touch_layout);

        swipeOffset = getResources().getDimension(DimenIds.swipe_offset);

        configureDirection();
        advanceStep();
    }

    private boolean isLeftEdge(int xPoint) {
        // Left fifth of the screen widened by swipeOffset: with width 1000 and offset 20, taps
        // below x 220 count.
        return xPoint < (int)(ReaderCommonUIUtils.getScreenWidth() / 5 + swipeOffset);
    }

    private boolean isRightEdge(int xPoint) {
        // Mirror of isLeftEdge: with width 1000 and offset 20, taps above x 780 count.
        return xPoint > (int)(4 * ReaderCommonUIUtils.getScreenWidth() / 5 - swipeOffset);
    }

    private void configureDirection() {

        // configure gesture detectors, images, and text based on direction
        if (oobeInterface.isRightToLeft() == false) {
            forwardDetector = nextPageDetector;
            backDetector = previousPageDetector;
            forwardTextId = StringIds.reader_oobe_swipe_left_text;
            backTextId = StringIds.reader_oobe_swipe_right_text;
            forwardImageId = DrawableRes.reader_oobe_swipe_left;
            backImageId = DrawableRes.reader_oobe_swipe_right;
        } else {
            forwardDetector = previousPageDetector;
            backDetector = nextPageDetector;
            forwardTextId = StringIds.reader_oobe_rtl_swipe_left_text;
            backTextId = StringIds.reader_oobe_rtl_swipe_right_text;
            forwardImageId = DrawableRes.reader_oobe_swipe_right;
            backImageId = DrawableRes.reader_oobe_swipe_left;
        }

        // update direction based on content direction
        if (oobeInterface.isReversed()) {
            GestureDetector tmpDetector = forwardDetector;
            forwardDetector = backDetector;
            backDetector = tmpDetector;

            int tmpText = forwardTextId;
            forwardTextId = backTextId;
            backTextId = tmpText;

            int tmpImage = forwardImageId;
            forwardImageId = backImageId;
            backImageId = tmpImage;
        }
    }

    /**
     * INIT shows the forward hint and moves to FIRST, FIRST shows the backward hint and moves to
     * SECOND, and SECOND shows the center tap and moves to FINISH; FINISH and DONE stay as they
     * are.
     */
    private void advanceStep() {
        switch (step) {
        case INIT:
            showSwipeHint(true);
            step = OobeStep.FIRST;
            break;

        case FIRST:
            showSwipeHint(false);
            step = OobeStep.SECOND;
            break;

        case SECOND:
            showCenterTap();
            step = OobeStep.FINISH;
            break;

        default:
            return;
        }
    }

    private void showCenterTap() {
        swipeLayout.setVisibility(View.GONE);
        // Removing the touch listener stops swipes and taps from moving pages or steps once only
        // the center tap remains.
        touchLayout.setOnTouchListener(null);
        centerTapLayout.setVisibility(View.VISIBLE);
    }

    private void showSwipeHint(final boolean forward) {
        swipeImage.setImageResource(forward ? forwardImageId : backImageId);
        swipeMessage.setText(forward ? forwardTextId : backTextId);

        touchLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector is chosen per event, so it follows whatever configureDirection last
                // assigned.
                GestureDetector detector = forward ? forwardDetector : backDetector;
                // An event the detector reports as unhandled is consumed by touchLayout, and a
                // handled one is passed on.
                return !detector.onTouchEvent(event);
            }
        });
    }

    @Override
    public int getPageCompleted() {
        // INIT gives -1, FIRST 0, SECOND 1, FINISH 2 and DONE 3, measured against getTotalPages of
        // 3.
        return step.ordinal() - 1;
    }

    @Override
    public int getTotalPages() {
        return 3;
    }

    @Override
    public void setOobeInterface(OobeInterface oobeInterface) {
        this.oobeInterface = oobeInterface;
        initViews();
    }

    private class NextPageGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A fling is rejected when it moves more than 200 px vertically and more vertically than
         * horizontally: dy 250 with dx 100 is rejected, dy 250 with dx 300 goes on to the
         * horizontal check.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Swipe up or down - reject fling
            if (Math.abs(e1.getY() - e2.getY()) > 200
                    && Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
                Log.d("EPubOobeView", "GOT INVALID SWIPE");
                return false;
            }
            // Needs a leftward move of more than 50 px; the listener returns false either way.
            if (e1.getX() - e2.getX() > 50) {
                dispatchNavigation(true);
                advanceStep();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isRightEdge((int)e.getX())){
                dispatchNavigation(false);
                advanceStep();
            }
            return false;
        }
    }

    /**
     * Same vertical rejection as NextPageGestureListener, with the direction and edge mirrored.
     */
    private class PreviousPageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Swipe up or down - reject fling
            if (Math.abs(e1.getY() - e2.getY()) > 200
                    && Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
                Log.d("EPubOobeView", "GOT INVALID SWIPE");
                return false;
            }
            // Mirror case: the finger must move right by more than 50 px.
            if (e2.getX() - e1.getX() > 50) {
                dispatchNavigation(true);
                advanceStep();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isLeftEdge((int)e.getX())){
                dispatchNavigation(false);
                advanceStep();
            }
            return false;
        }
    }

}
