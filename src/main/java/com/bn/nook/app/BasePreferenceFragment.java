/*
 * Base for preference screens that sets the activity title on each resume unless the dual-panel
 * resource flag is set, and restyles the preference list once its view exists. When
 * EpdUtils.isEnabled() is true the list gets a white background, no padding and a drawable
 * divider. Otherwise it gets a RecyclerView item decoration instead. Subclasses supply only the
 * title text.
 */
package com.bn.nook.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.widget.CustomLinearLayoutManager;
import com.bn.nook.widget.EpdListLayoutManager;
import com.lorvoro.lib.epdcommon.EpdUtils;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Get the name of the fragment to set in the action bar
     */
    public abstract String getFragmentTitle();

    @Override
    public void onResume() {
        super.onResume();
        // With the default updateActionBarTitle, a true settings_dual_panel resource leaves the
        // title untouched, and false sets it.
        if (updateActionBarTitle()) {
            getActivity().setTitle(getFragmentTitle());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView listView = getListView();
        if (EpdUtils.isEnabled())
        {
            // An existing EpdListLayoutManager is kept; any other layout manager is replaced with
            // CustomLinearLayoutManager.
            if (!(listView.getLayoutManager() instanceof EpdListLayoutManager))
            {
                listView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
            }

            listView.setBackgroundResource(resources.Colors.solid_white);
            listView.setPadding(0, 0, 0, 0);
            final Drawable dividerDrawable = view.getResources().getDrawable(resources.Drawables.epd_preference_divider);
            setDivider(dividerDrawable);
            // PreferenceFragmentCompat takes this height in pixels, so the drawable divider is
            // drawn 2 px tall.
            setDividerHeight(2);
        }
        else
        {
            listView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
            listView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // The divider here comes from the item decoration added above, so the fragment's own
            // divider is cleared and given zero height.
            setDivider(null);
            setDividerHeight(0);
        }
        // Set after either branch, so every screen gets the same gradient behind the list.
        view.setBackground(getResources().getDrawable(resources.Drawables.bn_bg_gradient_main));
    }

    /**
     * Defines if this fragment's title should be updated in the action bar.
     */
    public boolean updateActionBarTitle() {
        // Subclasses can override this to force title updates; the default is the inverse of the
        // settings_dual_panel boolean resource.
        return !getResources().getBoolean(app.resources4.BooleanRes.settings_dual_panel);
    }
}
