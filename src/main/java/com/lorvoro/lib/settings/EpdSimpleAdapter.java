/*
 * Extends SimpleAdapter with an optional blank last row as tall as the screen, so a list can
 * scroll its last partial page to the top. When enabled, the caller's list grows by one copied
 * element. getView draws that final position as an empty View, and isEnabled makes it unclickable.
 */
package com.lorvoro.lib.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class EpdSimpleAdapter extends SimpleAdapter {
    private boolean mAddDummy;
    private int mDummyViewHeight;

    public EpdSimpleAdapter(Context context,
                            List<HashMap<String, Object>> data,
                            int resource, String[] from, int[] to,
                            boolean addDummy) {
        super(context, data, resource, from, to);
        mAddDummy = addDummy;
        if (addDummy) {
            mDummyViewHeight = context.getResources().getDisplayMetrics().heightPixels;
            // Changes the list passed in, which must not be empty here, since data.get(-1) would
            // throw.
            data.add(data.get(data.size() - 1));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mAddDummy) {
            return super.getView(position, convertView, parent);
        }

        if (position == (getCount() - 1)) {
            View view = new View(parent.getContext(), null);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mDummyViewHeight));
            return view;
        } else {
            // convertView is dropped so a recycled blank dummy View is never handed to
            // SimpleAdapter for binding, and every real row is inflated fresh.
            return super.getView(position, null, parent);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        if (!mAddDummy) {
            return true;
        }

        if (position == (getCount() - 1)) {
            return false;
        } else {
            return true;
        }
    }
}
