/*
 * A settings row that uses its own account layout and shows a deauthorize button only when a click
 * listener has been assigned. On each bind it looks the button up in the new row view. Only when
 * deauthorizeListener is non-null does it attach the listener and make the button visible.
 */
package com.bn.nook.reader.adeactivation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

public class AdeAccountPreference extends Preference {

    /**
     * Refreshed on every bind, because recycled holders can supply a different row view.
     */
    View deauthorizeView;
    View.OnClickListener  deauthorizeListener;

    public AdeAccountPreference(Context context, AttributeSet attributes, int style) {
        super(context, attributes, style);
        setLayoutResource(LayoutRes2.ade_account_preference);
    }

    public AdeAccountPreference(Context context, AttributeSet attributes) {
        super(context, attributes);
        setLayoutResource(LayoutRes2.ade_account_preference);
    }

    public AdeAccountPreference(Context context) {
        super(context);
        setLayoutResource(LayoutRes2.ade_account_preference);
    }

    /**
     * With no listener, the button's visibility is left exactly as the layout defines it.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        deauthorizeView = holder.itemView.findViewById(ResourceIds.deauthorize_btn);

        if (deauthorizeListener != null) {
            deauthorizeView.setOnClickListener(deauthorizeListener);
            deauthorizeView.setVisibility(View.VISIBLE);
        }
    }
}
