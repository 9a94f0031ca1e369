/*
 * Shows the account's owner name, email and country of residence. When EPD mode is off, it also
 * gives the primary profile a link for requesting account deletion. onCreateView inflates the
 * layout, caches the text views, fills in the country at once and decides whether the deletion
 * rows appear. onActivityCreated then places the title, gets the activity-scoped ProfileViewModel
 * and starts observing account data, which fills in owner and email whenever it arrives. The
 * observer is bound to the view's lifecycle, so updates stop once the view is destroyed.
 */
package com.lorvoro.app.profiles;

import auth.UserData;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.entitlements.ProfileManager;
import style.NookStyle;

import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.SubActionBar;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

public class AccountInfoFragment extends Fragment {


    /**
     * Cached in onCreateView and read by the observer; owner, country and email are set back to
     * null in onDestroyView.
     */
    private TextView ownerView;
    private TextView countryView;
    private TextView emailView;
    private TextView noLongerNeededView;
    private TextView deleteAccountView;
    private ProfileViewModel viewModel;
    /**
     * True when the parent layout shows a visible details container; it decides whether the title
     * goes to the activity or to the sub action bar.
     */
    private boolean hasDetailPane;

    /**
     * Used as the delete view's click listener, so it takes the clicked view although it does not
     * read it; it opens a fixed privacy-request address in the browser.
     */
    private static void openDeletionRequest(View view) {
        String url = "https://privacy-requests.example/dsr/create?type=3";
        CommonLaunchUtils.openInBrowser(url);
    }

    private void observeAccountInfo() {
        // Uses the fragment's view as lifecycle owner. Null data leaves the fields as they are, and the
        // owner is shown as "first last".
        viewModel.getAccountInfo().observe(getViewLifecycleOwner(), new Observer<UserData>() {
            @Override
            public void onChanged(@Nullable UserData userData) {
                if (userData != null) {
                    emailView.setText(userData.getEmail());
                    ownerView.setText(userData.getFirstName() + " " + userData.getLastName());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs getView(), so it can only run after onCreateView has returned the root; a view
        // without a parent makes LayoutModeDetector return false.
        hasDetailPane = LayoutModeDetector.isDetailContainerVisible(getView());
        SubActionBar subActionBar = getView().findViewById(ViewIds.sub_actionbar);
        // In single pane the title goes to the activity's bar and the sub action bar is hidden; in
        // two pane the sub action bar carries the title instead.
        if (!hasDetailPane) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.account_account_title));
            subActionBar.setVisibility(View.GONE);
        } else {
            subActionBar.setSubActionBarTitle(getString(StringResources.account_account_title));
        }
        // Scoped to the activity, so every fragment of that activity shares this ViewModel and its
        // account data.
        viewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        observeAccountInfo();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = getActivity().getLayoutInflater().inflate(
                LayoutRes2.profile_v5_account_info_fragment, viewGroup, false);
        ownerView = rootView.findViewById(ViewIds.owner_content);
        countryView = rootView.findViewById(ViewIds.cor_content);
        emailView = rootView.findViewById(ViewIds.email_content);
        noLongerNeededView = rootView.findViewById(ViewIds.tv_no_longer_needed);
        deleteAccountView = rootView.findViewById(ViewIds.tv_delete_my_account);
        // Both deletion rows start hidden, and only the primary-profile branch below shows them
        // again.
        deleteAccountView.setVisibility(View.GONE);
        noLongerNeededView.setVisibility(View.GONE);
        // The country comes from the device once, at creation; unlike owner and email, it is not
        // updated by the observer.
        countryView.setText(DeviceUtils.getCountryOfResidence(getActivity()));

        if (!EpdUtils.isEnabled()) {
            TextView interactiveAccountHint = rootView.findViewById(ViewIds.account_hint);
            // Turns web URLs in the hint text into links; the movement method is what lets taps on
            // those links open them.
            interactiveAccountHint.setAutoLinkMask(Linkify.WEB_URLS);
            interactiveAccountHint.setMovementMethod(LinkMovementMethod.getInstance());

            ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(getActivity()
                    .getContentResolver());
            // A null profile info counts as not primary, so the deletion rows stay hidden.
            if (profileInfo != null && profileInfo.isPrimary()) {
                deleteAccountView.setVisibility(View.VISIBLE);
                noLongerNeededView.setVisibility(View.VISIBLE);
                deleteAccountView.setOnClickListener(view -> openDeletionRequest(view));
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ownerView = null;
        countryView = null;
        emailView = null;
    }
}
