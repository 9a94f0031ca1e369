/*
 * Shows a one-off tip about the last-read book and then closes itself. When launched with
 * "current_read_from_bottom_bar_icon" set, it inflates a layout, waits for its anchor view to be
 * laid out, and shows a popover pinned to that anchor. Without that flag, it shows a long toast
 * and finishes at once. The "init_sync_complete" extra chooses between the normal tip and the
 * still-syncing tip. The activity finishes on back, pause, any touch, or popover dismissal.
 */
package com.lorvoro.home.widget.shortcut;

import android.widget.Toast;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.bn.nook.widget.PopOver;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import style.NookStyle;

public class LastReadBookTipActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener {
    private View anchorView;
    /**
     * Defaults to true when the launching intent lacks the extra, so callers that omit it get the
     * normal tip rather than the syncing tip.
     */
    private boolean initSyncComplete;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NookStyle.apply(this);
        Intent intent = getIntent();
        initSyncComplete = intent.getBooleanExtra("init_sync_complete", true);
        if (intent.getBooleanExtra("current_read_from_bottom_bar_icon", false)) {
            setContentView(LayoutRes2.last_read_book_tip);
            View anchor = findViewById(ViewIds.last_read_tip_anchor);
            anchorView = anchor;
            // The anchor's window position and size are only valid after layout, so the popover is
            // deferred to the first global layout callback.
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            PopOver.PopOverStyle popOverStyle = PopOver.PopOverStyle.TIP;
            int tipResId = StringResources.last_read_tip;
            if (!initSyncComplete) {
                tipResId = StringResources.last_read_syncing_tip;
            }
            PopOver.showToast(this, tipResId, Toast.LENGTH_LONG, popOverStyle);
            // The toast outlives the activity, so finishing right away leaves only the toast on
            // screen.
            finish();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first means later layout passes (for example, the one the popover itself
        // causes) cannot show a second popover.
        anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopOver popOver = PopOver.create(LastReadBookTipActivity.this, PopOver.PopOverStyle.TIP);
                popOver.setMessage(LastReadBookTipActivity.this.getString(initSyncComplete ? StringResources.last_read_tip : StringResources.last_read_syncing_tip));
                popOver.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        LastReadBookTipActivity.this.finish();
                    }
                });
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                // The rect is in window coordinates; an anchor at (40, 900) that is 100 wide and
                // 50 high gives Rect(40, 900, 140, 950).
                Rect rect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
                popOver.setMinEdgeDistance(location[0]);
                popOver.showAtRect(anchorView, rect);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen for any reason ends the tip, so it is never found still open on
        // return.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes every touch that reaches the activity and treats it as a request to close.
        finish();
        return true;
    }

}
