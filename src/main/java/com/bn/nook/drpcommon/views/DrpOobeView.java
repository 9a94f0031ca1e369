package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.drp.DrpTipController;

/**
 * The first-run tips of the page reader, shown over the pages. The status is the scene shown,
 * from 1; each tap moves to the next, and a tap on the last of the four scenes marks the tips as
 * seen, which removes the view.
 */
public class DrpOobeView extends FrameLayout {
    private static final int LAST_SCENE = 4;

    private Handler handler;
    private int status = 1;

    public DrpOobeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (status < LAST_SCENE) {
                status++;
            } else if (handler != null) {
                handler.post(() -> {
                    DrpTipController controller = DrpTipController.getInstance();
                    if (controller != null) {
                        controller.markTipShown();
                    }
                });
            }
        }
        return true;
    }
}
