/*
 * A footer view for the contents list pages that reuses EpdListFooterView and only supplies the
 * contents_page_footer layout through getFooterLayout.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvoro.bnaudiobooksdk.LayoutRes2;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;

public class EpdContentsListFooterView extends EpdListFooterView {
    public EpdContentsListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpdContentsListFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getFooterLayout() {
        return LayoutRes2.contents_page_footer;
    }
}
