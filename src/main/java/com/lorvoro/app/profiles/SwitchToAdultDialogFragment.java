/*
 * Shows an alert with Later and Set passcode buttons, both of whose actions come from a listener
 * given at creation; cancellation is also reported to that listener. Each time the dialog is
 * built, a boolean setting records that it was shown. The listener is a plain field set in
 * newInstance, so a fragment recreated by the system has none and dismisses itself.
 */
package com.lorvoro.app.profiles;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.input.ViewUtils;
import app.settings.SettingsAccessor;

import com.lorvoro.view.NookAlertDialog;

import app.resources4.StringResources;

public class SwitchToAdultDialogFragment extends DialogFragment {

    public interface SwitchToAdultListener {
        DialogInterface.OnClickListener getLaterListener();
        DialogInterface.OnClickListener getSetPasscodeListener();
        void onCancelled();
    }

    /**
     * Set only by newInstance and not saved in the arguments, so it is null after the system
     * recreates the fragment.
     */
    private SwitchToAdultListener listener;

    public static SwitchToAdultDialogFragment newInstance(SwitchToAdultListener listener) {
        SwitchToAdultDialogFragment fragment = new SwitchToAdultDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancellation is passed on only while a listener is present.
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog diag = null;
        // Written before the listener check, so the flag is set even when the fragment then
        // dismisses itself.
        SettingsAccessor.setBooleanSetting(getActivity(), "setChildProfilePasscodeShown", true);
        if (listener != null) {
            diag = new NookAlertDialog.Builder(getActivity())
                    .setTitle5(StringResources.nook_support_profiles)
                    .setMessageResource(StringResources.switch_to_adult_profile)
                    .setPositiveButton(
                            StringResources.later,
                            listener.getLaterListener())
                    .setNegativeButton(StringResources.set_passcode_text,
                            listener.getSetPasscodeListener())
                    .create();
            // Touches outside the dialog do not cancel it, so onCancel is not reached that way.
            diag.setCanceledOnTouchOutside(false);
            ViewUtils.showDialog(getActivity(), diag);
        } else {
            // Made again by the system after a rotation or a restore, without its listener: there
            // is no dialog to give, so the fragment goes instead of handing back null.
            setShowsDialog(false);
            dismiss();
        }

        return diag;
    }
}
