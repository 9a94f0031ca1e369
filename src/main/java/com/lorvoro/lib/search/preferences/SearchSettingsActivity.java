/*
 * A preference screen limited to the search settings fragment. getIntent adds that fragment and
 * hides the header list, isValidFragment refuses any other fragment name, and onCreate styles the
 * list and the action bar.
 */
package com.lorvoro.lib.search.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import search.settings.SearchSettingsFragment;

import app.resources4.DrawableRes2;

import com.lorvoro.lib.epdcommon.EpdUtils;

import style.NookStyle;

public class SearchSettingsActivity extends PreferenceActivity
{

    public SearchSettingsActivity()
    {
    }

    public Intent getIntent()
    {
        Intent modIntent = super.getIntent();
        // A fragment already named by the launching intent is kept; the search settings fragment
        // is filled in only when none is given.
        if(!modIntent.hasExtra(":android:show_fragment"))
            modIntent.putExtra(":android:show_fragment", fragmentClassName);
        // Headers are suppressed on every call, so the screen opens straight on the fragment.
        modIntent.putExtra(":android:no_headers", true);
        return modIntent;
    }

    protected boolean isValidFragment(String fragmentName)
    {
        // Any other fragment name is refused, so an intent cannot load a different fragment into
        // this activity.
        return fragmentClassName.equals(fragmentName);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        NookStyle.apply(this);
        // The divider is replaced only when EpdUtils reports it is enabled and the layout has a
        // list.
        if(EpdUtils.isEnabled())
        {
            ListView list = (ListView)findViewById(android.R.id.list);
            if(list != null)
            {
                list.setDivider(getResources().getDrawable(DrawableRes2.epd_divider));
                list.setDividerHeight(3);
            }
        }
        if(getActionBar() != null)
        {
            getActionBar().setDisplayOptions(6);
            getActionBar().setNavigationMode(0);
        }
    }

    private static final String fragmentClassName = SearchSettingsFragment.class.getName();

}
