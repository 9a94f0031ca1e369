/*
 * A settings row that opens the reader's account settings when tapped, unless the preference names
 * a fragment to navigate to.
 */
package com.bn.nook.reader.adeactivation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.bn.nook.util.ReaderUtils;

public class AdeActivationPreference extends Preference {
    public AdeActivationPreference(Context context) {
        super(context);
        setupClickListener();
    }

    public AdeActivationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public AdeActivationPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    /**
     * Runs after the super constructor has read the attributes, so any fragment given there is
     * already known. Returning true marks the click handled.
     */
    public void setupClickListener() {
        if (getFragment() == null) {
            setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ReaderUtils.launchAccountSettings(preference.getContext());
                    return true;
                }
            });
        }
    }
}
