/*
 * Sub-application hook whose onCreate moves a stored page-turn value into the current animation
 * preference; because the old key is removed, later runs change nothing.
 */
package com.lorvoro.lib.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;

/**
 * Settings sub-application for NookApplication.
 */
public class SettingsApplication implements NookApplication.SubApp {

    private static final String TAG = "SettingsApplication";

    /**
     * A stored 2 becomes the string "2" under pref_drp_animation, and page_turn_pref is removed.
     * An absent key, or one holding -1, leaves both keys untouched. commit writes synchronously.
     */
    public static void upgradePreferenceFromOldVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // upgrade DRP animation
        final int DEFAULT_PAGE_TURNING = -1;
        int page_turn = prefs.getInt("page_turn_pref", DEFAULT_PAGE_TURNING);
        // there's an entry in old preferences
        if (page_turn != DEFAULT_PAGE_TURNING) {
            prefs.edit()
                    .putString("pref_drp_animation", "" + page_turn)
                    .remove("page_turn_pref")
                    .commit(); // disk access.
            Log.i(TAG, "upgrade DRP anim setting: " + page_turn);
        }
    }

    @Override
    public void onCreate(Application app) {
        upgradePreferenceFromOldVersion(app.getApplicationContext());
    }

    @Override
    public void onDestroy() {

    }
}
