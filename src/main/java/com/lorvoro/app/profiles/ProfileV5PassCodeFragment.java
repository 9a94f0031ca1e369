/*
 * Shows a switch for password-protecting purchases. A tap never changes the setting directly: it
 * starts PasswordPurchaseActivity with request code 1. Only a RESULT_OK result flips the stored
 * ShopPreferences flag and sets the switch to match, while any other result undoes the switch's
 * own toggle. onResume resyncs the switch from the stored flag. An activity-scoped
 * ProfileViewModel disables the switch for child profiles. When a detail container is visible the
 * sub action bar shows the title and a back button; otherwise the title goes to the activity's bar
 * and the sub bar is hidden.
 */
package com.lorvoro.app.profiles;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.entitlements.ProfileManager;
import app.shop.product.ShopPreferences;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import style.NookStyle;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.shop.PasswordPurchaseActivity;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SubActionBar;

public class ProfileV5PassCodeFragment extends Fragment {
    private CompoundButton passcodeSwitch;
    private ProfileViewModel viewModel;
    private boolean passcodeSupported;

    private void goBack(View view) {
        // Hands the back action to the host activity.
        getActivity().onBackPressed();
    }

    private void observeViewModel(){
        // The observer is tied to the view lifecycle, so it stops before onDestroyView clears
        // passcodeSwitch.
        viewModel.getProfileStateLive().observe(getViewLifecycleOwner(), new Observer<ProfileManager.ProfileInfo>() {
            @Override
            public void onChanged(@Nullable ProfileManager.ProfileInfo profileInfo) {
                if (profileInfo != null) {
                    passcodeSwitch.setEnabled(!profileInfo.isChild());
                }
            }
        });
    }

    /**
     * Inverts the stored flag and sets the switch to match the new value.
     */
    private void togglePreference() {
        if (ShopPreferences.isPasswordProtected()) {
            ShopPreferences.setPasswordProtected(false);
            passcodeSwitch.setChecked(false);
        } else {
            ShopPreferences.setPasswordProtected(true);
            passcodeSwitch.setChecked(true);
        }
    }

    @Override
    public void onActivityCreated( Bundle instance) {
        super.onActivityCreated(instance);
        // A visible detail container decides where the title and back button go.
        passcodeSupported = LayoutModeDetector.isDetailContainerVisible(getView());
        SubActionBar subActionBar = getView().findViewById(ViewIds.sub_actionbar);
        if( !passcodeSupported){
            NookStyle.setTitleText((AppCompatActivity)getActivity(), getString( StringResources.purchase_passcode_title ) );
            subActionBar.setVisibility(View.GONE);
        } else {
            subActionBar.setSubActionBarTitle(getString( StringResources.purchase_passcode_title ));
            subActionBar.setBackButtonAction(view -> goBack(view));
        }

        // Scoping to the activity shares one model with other fragments of that activity.
        viewModel = new ViewModelProvider(getActivity()).get(ProfileViewModel.class);
        observeViewModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d( "ProfileV5PassCodeFragment", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode );
        if (getActivity() == null || getActivity().isFinishing()) return;
        switch (requestCode) {
            case 1:
                // The view may have been destroyed while the password activity was showing.
                if (passcodeSwitch == null) return;
                if (resultCode == Activity.RESULT_OK) {
                    togglePreference();
                    // A confirmation is shown only when protection has just been turned on.
                    if (passcodeSwitch.isChecked()) {
                        new NookAlertDialog.Builder(getActivity())
                                .setMessageResource(StringResources.settings_password_protect_message_success)
                                .setNegativeButton(android.R.string.ok, (dialog, which) -> dismissDialog(dialog, which))
                                .show3();
                    }
                } else {
                    // A CompoundButton toggles itself before its click listener runs, so a failed
                    // or cancelled check flips it back.
                    passcodeSwitch.setChecked(!passcodeSwitch.isChecked());
                }
                break;
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.profile_v5_passcode_fragment, container, false);
        passcodeSwitch = rootView.findViewById(ViewIds.passcode_switch);
        passcodeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PasswordPurchaseActivity.class );
                intent.setAction("com.lorvoro.lib.shop.action.password");
                // Request code 1 is the case handled in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets onActivityResult detect that the view is gone.
        passcodeSwitch = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch reflects the stored flag every time the fragment becomes visible.
        passcodeSwitch.setChecked(ShopPreferences.isPasswordProtected());
    }

}
