/*
 * Runs one step of a profile-creation activity by buying an item and waiting for a broadcast that
 * says the purchase has finished. onActivityCreated reads the item id from the arguments and
 * registers the receiver. The positive button starts the purchase and stays disabled until a
 * broadcast arrives, and the negative button ends the step with a null result. A matching,
 * error-free broadcast reports success to the activity right away while the fragment is resumed;
 * otherwise it sets a flag that onResume acts on.
 */
package com.lorvoro.app.profiles;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.view.ButtonBar;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

public class ProfileAdultVerificationFragment extends Fragment implements View.OnClickListener {

    private ProfileV5CreateBaseActivity activity;
    private ButtonBar buttonBar;
    private String purchaseEan;
    /**
     * The receiver is registered with this filter in onActivityCreated and unregistered in
     * onDestroyView.
     */
    private final IntentFilter purchaseFilter = new IntentFilter("com.bn.nook.intent.action.purchase.complete");

    /**
     * Starts true, so a broadcast that arrives before the first onResume is deferred rather than
     * reported.
     */
    private boolean paused = true;
    /**
     * Set when a successful broadcast arrives while paused; onResume checks it and then reports
     * success.
     */
    private boolean pendingVerified = false;
    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-enables the button for every broadcast with this action, including ones for other
            // items or with errors, because sendPurchaseIntent disabled it.
            buttonBar.setButtonPositiveEnabled(true);
            String ean = intent.getStringExtra("com.bn.intent.extra.purchase.ean");
            Log.d("ProfileAdultVerificationFragment", "onReceive ACTION_BN_DO_PURCHASE ean = " + ean);
            // Only the item this fragment asked for counts; a missing ean extra reads as null and
            // fails the comparison.
            if (purchaseEan.equals(ean)) {
                // The error extra defaults to false, so a broadcast without it counts as success.
                boolean error = intent.getBooleanExtra("com.bn.intent.extra.purchase.error", false);
                if (!error && !getActivity().isFinishing()) {
                    if (paused) {
                        pendingVerified = true;
                    } else {
                        completeVerification();
                    }
                }
            }
        }
    };

    /**
     * Success hands the activity a bundle with adultVerified set to true, while the cancel path in
     * onClick passes null.
     */
    private void completeVerification() {
        Bundle result = new Bundle();
        result.putBoolean("adultVerified", true);
        ((ProfileV5CreateBaseActivity) getActivity()).onStateComplete(result);
    }

    private void sendPurchaseIntent() {
        Log.d("ProfileAdultVerificationFragment", "send ACTION_BN_DO_PURCHASE intent");
        // Stays disabled until the receiver gets the next purchase broadcast.
        buttonBar.setButtonPositiveEnabled(false);
        CloudHandler.purchaseBook(getActivity(), purchaseEan);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ProfileV5CreateBaseActivity) getActivity();
        if (!activity.isInOobe()) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                setHasOptionsMenu(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(StringResources.add_child_profile);
            }
        }
        // The arguments must be set and should carry verifyEan, because the receiver compares
        // every broadcast against this value.
        purchaseEan = getArguments().getString("verifyEan");
        // Registered only after purchaseEan is read, so the receiver always has an id to compare
        // against.
        IntentUtils.registerReceiver(activity, purchaseReceiver, purchaseFilter);
    }

    @Override
    public void onClick(View view) {
        // A null view maps to id 0, which matches neither button, so the click is ignored.
        int id = view != null ? view.getId() : 0;
        if (id == android.R.id.button1) {
            sendPurchaseIntent();
        } else if (id == android.R.id.button2) {
            ((ProfileV5CreateBaseActivity) getActivity()).onStateComplete(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(LayoutRes2.profile_adult_view, container, false);
        buttonBar = (ButtonBar) view.findViewById(ViewIds.button_bar);
        buttonBar.setButtonNegativeOnClickListener(this);
        buttonBar.setButtonPositiveOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // Any exception here is swallowed, for example when the receiver is no longer
            // registered, so tearing down the view still reaches super.onDestroyView.
            activity.unregisterReceiver(purchaseReceiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Delivers a success that arrived while the fragment was paused.
        if (pendingVerified) {
            completeVerification();
        }
    }
}
