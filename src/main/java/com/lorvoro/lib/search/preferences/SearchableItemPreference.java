/*
 * A checkbox preference drawn with its own layout that also shows an icon given through setIcon.
 * The icon is applied each time the row view is bound.
 */
package com.lorvoro.lib.search.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ImageView;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

public class SearchableItemPreference extends CheckBoxPreference
{

    SearchableItemPreference(Context context)
    {
        super(context);
        setLayoutResource(LayoutRes2.searchable_item_preference);
    }

    protected void onBindView(View view)
    {
        super.onBindView(view);
        android.widget.ImageView iconView = (android.widget.ImageView)view.findViewById(ViewIds.icon);
        // The stored drawable is applied on every bind, so a new icon appears after the next
        // rebind; null leaves the image empty.
        iconView.setImageDrawable(icon);
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    private Drawable icon;
}
