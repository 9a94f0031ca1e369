package com.lorvoro.lib.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The search settings' enable switch of each search source: its preference key, and whether the
 * source is on (every source is on until the user turns it off).
 */
public class SearchSourceKeys {
    private static final String KEY_PREFIX = "enable_source_";

    private final SharedPreferences preferences;

    public SearchSourceKeys(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPreferenceKey(SearchSource source) {
        return KEY_PREFIX + source.getName();
    }

    public boolean isEnabled(SearchSource source) {
        return preferences.getBoolean(getPreferenceKey(source), true);
    }
}
