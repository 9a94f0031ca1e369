/*
 * Tip overlay that inflates a tips layout and reports touches on its tip text or its touch area to
 * a ReaderOobeListener.
 */
package app.reader.tips;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources2.LayoutRes2;
import app.resources2.ViewIds;

import app.reader.listener.ReaderOobeListener;

public class ReaderOobeTipsView extends FrameLayout implements View.OnTouchListener {

    private TextView tipsText;
    private View touchLayout;
    private boolean touchEnabled = true;
    private ReaderOobeListener listener;

    public ReaderOobeTipsView(Context context, ReaderOobeListener l, boolean supportTouch) {
        super(context);
        listener = l;
        initViews(supportTouch);
    }

    /**
     * supportTouch is stored after inflation. Both views share this view as their touch listener.
     */
    private void initViews(boolean supportTouch) {
        inflate(this.getContext(), LayoutRes2.reader_oobe_rtl_tips_layout, this);
        touchEnabled = supportTouch;
        tipsText = (TextView) findViewById(ViewIds.reader_oobe_tips);
        tipsText.setOnTouchListener(this);
        touchLayout = findViewById(ViewIds.reader_oobe_touch_layout);
        touchLayout.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When touch is enabled, every touch event, not just a tap, calls onTipsTouched and is
        // consumed. Otherwise false lets the event pass on to other handlers.
        if (touchEnabled) {
            listener.onTipsTouched();
            return true;
        }
        return false;
    }
}
