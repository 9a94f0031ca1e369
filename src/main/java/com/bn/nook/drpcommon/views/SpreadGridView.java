/*
 * A GridView that draws and lays out just as its superclass does: onDraw only delegates, the
 * listener interface declares no methods, and setOnFinishDrawingListener stores nothing.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

public class SpreadGridView extends GridView {
        public interface OnFinishDrawingListener {
        }

        public SpreadGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public SpreadGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setOnFinishDrawingListener(OnFinishDrawingListener l) {
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

}
