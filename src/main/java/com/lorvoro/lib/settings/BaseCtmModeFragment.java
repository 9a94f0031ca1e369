/*
 * Base fragment that listens for the "action_ctm_mode_CHANGE" broadcast from attach until destroy
 * or detach. Each matching intent goes to onCTMModeChange, which subclasses override. On resume it
 * sets the activity title from getTitleId.
 */
package com.lorvoro.lib.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;

import app.resources4.StringResources;

public class BaseCtmModeFragment extends Fragment {
    protected BroadcastReceiver mReceiver;

    public static final String DATE_FORMAT_AM = "hh:mm a";

    /**
     * Both attach overloads register the receiver. The null check in registerReceiver keeps a
     * second call from registering again.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.registerReceiver();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.registerReceiver();
    }

    protected int getTitleId() {
        return StringResources.settings_glow_light_title;
    }

    /**
     * Does nothing here. Subclasses override it to react to the broadcast intent.
     */
    protected void onCTMModeChange(Intent intent) {

    }

    /**
     * onDestroy and onDetach both unregister. The null check plus resetting the field makes the
     * second call a no-op.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver();
    }

    public void onDetach() {
        super.onDetach();
        this.unregisterReceiver();
    }

    public void onResume() {
        super.onResume();

        Activity activity = this.getActivity();
        if(activity != null) {
            activity.setTitle(this.getTitleId());
        }

    }

    /**
     * The receiver is registered on the host activity, so it only works while getActivity()
     * returns an attached activity.
     */
    protected void registerReceiver() {
        if(this.mReceiver == null) {
            this.mReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if(action.equals("action_ctm_mode_CHANGE")) {
                        BaseCtmModeFragment.this.onCTMModeChange(intent);
                    }

                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_ctm_mode_CHANGE");
            this.getActivity().registerReceiver(this.mReceiver, filter);
        }

    }

    protected void unregisterReceiver() {
        if(this.mReceiver != null) {
            this.getActivity().unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }

    }
}
