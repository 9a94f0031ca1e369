/*
 * A GridView subclass whose constructors pass straight through to GridView and whose onDraw draws
 * exactly as the superclass does.
 */
package com.bn.nook.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

public class SpreadGridView extends GridView {

    public interface OnFinishDrawingListener {
    }

    public SpreadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpreadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setOnFinishDrawingListener(OnFinishDrawingListener listener) {
    }
}
