/*
 * Shows a grid of built-in avatars and saves the chosen one through the activity-scoped
 * ProfileViewModel, either for an existing profile or as the pending avatar of a profile being
 * created. onCreateView switches the host activity into the AVATAR state, and onDestroyView
 * restores the state it found there, so the two calls stay paired. The starting selection comes
 * from the create-time arguments when they are present, and otherwise from the stored profile.
 * Grid taps and the reset link both go through saveAvatar and then updateResetVisibility, whose
 * behaviour depends on the back stack and on the pane layout detected in onActivityCreated.
 */
package com.lorvoro.app.profiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.entitlements.ProfileManager;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.CustomGridView;
import com.lorvoro.view.SubActionBar;
import style.NookStyle;

/**
 * Lets the user pick an avatar for a profile
 */
public class AvatarPickerFragment extends Fragment {

    /**
     * Zero or less means no avatar is chosen yet; grid selections always produce ids of 1 or more.
     */
    private int selectedAvatarId = 0;
    private ProfileManager.ProfileInfo profileInfo;
    /**
     * Profile type used to look up the default avatar code.
     */
    private int avatarType = 0;
    private TextView resetAvatarView;

    private ProfileViewModel viewModel;

    /**
     * Set in onActivityCreated and read by updateResetVisibility.
     */
    private boolean inDualPane;

    /**
     * Captured before switching to AVATAR so onDestroyView can put it back.
     */
    private ProfileV5CreateBaseActivity.ProfileState previousState;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null profile_info makes saveAvatar store only an avatar index in the view model
        // instead of updating a profile.
        profileInfo = getArguments().getParcelable("profile_info");

        ProfileV5CreateBaseActivity activity = (ProfileV5CreateBaseActivity) requireActivity();
        // Scoping to the activity shares the same ProfileViewModel with other fragments of that
        // activity.
        viewModel = new ViewModelProvider(activity).get(ProfileViewModel.class);

        previousState = activity.getState();
        activity.setState(ProfileV5CreateBaseActivity.ProfileState.AVATAR);

        // Create-flow arguments take precedence over the stored profile.
        if (getArguments().containsKey("create_profile_avatar_id")) {
            selectedAvatarId = getArguments().getInt("create_profile_avatar_id");
            avatarType = getArguments().getInt("create_profile_type");
        } else {
            selectedAvatarId = ProfileManager.getAvatarId(profileInfo.getProfileId(), getActivity().getContentResolver());
            avatarType = profileInfo.getType();
        }
        View v = getActivity().getLayoutInflater().inflate(LayoutRes2.profile_v5_select_avatar, container, false);
        resetAvatarView = v.findViewById(ViewIds.reset_avatar);

        // The reset link is shown when an avatar id exists or the local avatar URL lies under
        // ProfileManager.avatarDir; otherwise the type's default avatar is saved with updateDb
        // false.
        if (selectedAvatarId <= 0) {
            if (profileInfo != null && profileInfo.getAvatarLocalUrl() != null
            &&profileInfo.getAvatarLocalUrl().contains(ProfileManager.avatarDir)) {
                resetAvatarView.setVisibility(View.VISIBLE);
            } else {
                resetAvatarView.setVisibility(View.GONE);
                saveAvatar(ProfileManager.getDefaultAvatarCode(avatarType), false);
            }
        } else {
            resetAvatarView.setVisibility(View.VISIBLE);
        }
        final CustomGridView gridView = v.findViewById(ViewIds.avatar_grid);
        gridView.setAdapter(new ProfileAvatarAdapter(getActivity(), ProfileManager.getBuiltInAvatarIds(getActivity())));
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAvatarId = position + 1; // avatar ids start at 1
                saveAvatar(selectedAvatarId, true);
                updateResetVisibility();
            }
        });
        resetAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset saves the type's default code and, unlike the initial default, writes it
                // with updateDb true.
                selectedAvatarId = ProfileManager.getDefaultAvatarCode(avatarType);
                saveAvatar(selectedAvatarId, true);
                updateResetVisibility();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ProfileV5CreateBaseActivity) getActivity()).setState(previousState);
    }

    private void updateResetVisibility() {
        // When fragments are on the back stack, a choice closes the picker; only without a back
        // stack and in dual pane does the reset link stay and get refreshed.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            requireActivity().onBackPressed();
        } else if (inDualPane) {
            if (selectedAvatarId > 0) {
                resetAvatarView.setVisibility(View.VISIBLE);
            } else {
                resetAvatarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a profile the view model updates that profile id, honouring updateDb; without one only
     * the avatar index is recorded.
     */
    private void saveAvatar(int avatarId, boolean updateDb) {
        if (profileInfo != null) {
            viewModel.updateAvatar(profileInfo.getProfileId(), avatarId, updateDb);
        } else {
            viewModel.setAvatarIndex(avatarId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnalyticsManager manager = AnalyticsManager.getInstance();
        manager.tagScreen(getActivity(), AnalyticsTypes.ScreenType.PROFILE_AVATAR);

        // Dual pane is detected by finding a visible details_container among the views of this
        // fragment's parent.
        View v = ((ViewGroup) getView().getParent()).findViewById(ViewIds.details_container);
        inDualPane = v != null && v.getVisibility() == View.VISIBLE;

        SubActionBar actionBar = (SubActionBar) getView().findViewById(ViewIds.sub_actionbar);
        // In single pane the activity title shows the picker title and the sub action bar is
        // hidden.
        if (!inDualPane) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.avatar_picker_title));
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setSubActionBarTitle(getString(StringResources.avatar_picker_title));
        }
    }
}
