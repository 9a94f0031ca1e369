/*
 * A FrameLayout that, from either constructor, inflates player_ui_layout into itself, so declaring
 * it in a layout brings in the player controls as its children; the stored context serves only
 * that inflation.
 */
package com.lorvoro.bnaudiobooksdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {

    private Context context;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateView();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateView();
    }

    private void inflateView() {
        View.inflate(context, LayoutRes2.player_ui_layout, this);
    }
}
