/*
 * A RelativeLayout that fills itself at construction by inflating the table-of-contents layout
 * with attachToRoot true, making that layout's views its own children.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.resources6.LayoutIds;

public class TableOfContentView extends RelativeLayout
{

    public TableOfContentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.inflateContent();
    }
    
    private void inflateContent()
    {
        ((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.drp_table_of_content, this, true);
    }
    
}
