/*
 * Runs the background profile work for the activity's SYNC and CREATING states, registering
 * mProfileReceiver for cloud broadcasts, posting steps to a ProfileBehavior executor and handing
 * results back through the activity's onStateComplete. In SYNC it loads the master profile,
 * creating a primary profile if loading fails, then starts a profile sync that ends on a
 * synced-data broadcast or on its own timeout broadcast. In CREATING it parses a protobuf request
 * from the arguments, creates the profile, and on the completion broadcast applies details from
 * the arguments, optionally imports all entitlements, and reports the result. profileId and
 * profileType are shared between the receiver and the background steps. mActivity and taskExecutor
 * are set in onActivityCreated, which runs before onResume calls executeByState.
 */
package com.lorvoro.app.profiles;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.cloud.CloudUtils;
import app.entitlements.ProfileManager;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;

import com.bn.gpb.profile.GpbProfile;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.profile.ProfileProvider;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.view.SafeToast;

/**
 * Fragment that runs the profile sync and creation tasks for the
 * activity's current state.
 */
public class ProfileSetupFragment extends Fragment {

    private static final String TAG = "ProfileSetupFragment";

    /**
     * Set from the completion broadcast (Long.MIN_VALUE when the extra is missing) or from the
     * loaded master profile, and read by the later steps.
     */
    private long profileId;
    /**
     * Assigned only in createProfileOnNetwork from the reloaded profile, then read by
     * handleEntitlementsSet.
     */
    private int profileType;

    /**
     * Keeps sync-done and timeout broadcasts from being acted on until executeSyncProfilesTask has
     * run.
     */
    private boolean syncStarted = false;

    /**
     * The state whose flow executeByState last started; onResume does not start it again.
     */
    private ProfileV5CreateBaseActivity.ProfileState startedState;

    private ProfileBehavior taskExecutor;

    /**
     * For holding the new profile details during the creation process
     */
    ProfileDraft mProposedProfile;

    private ProfileV5CreateBaseActivity mActivity;

    /**
     * One receiver instance serves both flows; each flow registers it with its own IntentFilter.
     */
    private final BroadcastReceiver mProfileReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive : " + intent.getAction());
            final String action = intent.getAction();
            // A failed creation goes to the activity's error handling unless it is finishing; a
            // success continues SYNC with the profile sync and CREATING with the content import.
            if ("com.bn.intent.extra.create.profile.completed".equals(action)) {
                boolean failed = (intent.getBooleanExtra("com.bn.intent.extra.create.profile.failed", false));
                profileId = intent.getLongExtra("com.bn.intent.extra.create.profile.id", Long.MIN_VALUE);
                Log.d(TAG, "Create profile completed intent received, failed=" + failed + ", profileId=" + profileId);

                if (failed) {
                    if (!mActivity.isFinishing()) {
                        mActivity.handleCloudError(intent);
                    }
                } else {
                    if (mActivity.getState() == ProfileV5CreateBaseActivity.ProfileState.SYNC) {
                        executeSyncProfilesTask();
                    }
                    else if (mActivity.getState() == ProfileV5CreateBaseActivity.ProfileState.CREATING) {
                        executeImportContentTask();
                    }
                }
            }
            else if (syncStarted && ("com.bn.nook.intent.action.synced.data".equals(action)
                    || "com.lorvoro.app.profile_sync.timeout".equals(action))) {

                // Unregistering and cancelling the pending timeout mean that, of the sync
                // broadcast and the timeout, only the first completes the state.
                mActivity.unregisterReceiver(mProfileReceiver);

                taskExecutor.cancelTask(mTimeoutRunnable);
                taskExecutor.postTask(() -> notifyStateComplete());

            } else if ("com.bn.nook.intent.action.add.entitlements.done".equals(action)) {
                mActivity.unregisterReceiver(mProfileReceiver);
                taskExecutor.postTask(() -> notifyEntitlementsAdded());
            }
        }

        private void notifyEntitlementsAdded() {
            handleEntitlementsSet(profileId, profileType);
        }

        private void notifyStateComplete() {
            Bundle bundle = new Bundle();
            bundle.putLong("profileId", profileId);
            mActivity.onStateComplete(bundle);
        }
    };

    /**
     * The broadcast it sends is handled by the receiver exactly like a finished sync.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mTimeoutRunnable : run()");
            IntentUtils.sendBroadcast(mActivity, new Intent("com.lorvoro.app.profile_sync.timeout"));
        }
    };

    /**
     * Runs from onResume when the activity's state differs from the one it last started, and
     * whenever the fragment is unhidden. States other than SYNC and CREATING do nothing.
     */
    public void executeByState() {
        final ProfileV5CreateBaseActivity.ProfileState state = mActivity.getState();
        Log.d(TAG, "executeByState state : " + state);
        // Recorded before any work starts so a later onResume in the same state does not start it
        // again.
        startedState = state;
        if (state == ProfileV5CreateBaseActivity.ProfileState.SYNC) {
            executeSyncMasterProfileTask();
        }
        else if (state == ProfileV5CreateBaseActivity.ProfileState.CREATING) {
            executeCreateProfileTask();
        }
    }

    private void executeCreateProfileTask() {

        Log.d(TAG, "executeCreateProfileTask");

        // The create flow waits for creation completion and, when content is imported, for the
        // entitlements-done broadcast.
        final IntentFilter intentFilter = new IntentFilter("com.bn.intent.extra.create.profile.completed");
        intentFilter.addAction("com.bn.nook.intent.action.add.entitlements.done");
        IntentUtils.registerReceiver(mActivity, mProfileReceiver, intentFilter);

        taskExecutor.postTask(() -> createProfileInBackground());
    }

    private void executeImportContentTask() {
        Log.d(TAG, "executeImportContentTask");
        taskExecutor.postTask(()-> createProfileOnNetwork());
    }

    private void executeSyncMasterProfileTask() {
        Log.d(TAG, "executeSyncMasterProfileTask");

        // The completion action is included because a failed master profile load creates a primary
        // profile, whose completion then starts the profile sync.
        final IntentFilter intentFilter = new IntentFilter("com.bn.intent.extra.create.profile.completed");
        intentFilter.addAction("com.bn.nook.intent.action.synced.data");
        intentFilter.addAction("com.lorvoro.app.profile_sync.timeout");
        IntentUtils.registerReceiver(mActivity, mProfileReceiver, intentFilter);

        taskExecutor.postTask(() ->loadMasterProfile());
    }

    private void executeSyncProfilesTask() {

        Log.d(TAG, "executeSyncProfilesTask");

        syncStarted = true;

        taskExecutor.postTask(() -> startSyncTimeout());
    }

    private void createNewProfile(boolean createPrimary,
                                  GpbProfile.CreateAccountProfileRequestV1 createProfileRequest) {

        Log.d(TAG, "generateProfileCreateIntent  createPrimary : " + createPrimary);

        // A primary profile is created as type 0 with a fixed first name; this path may get a null
        // request from loadMasterProfile.
        int profileType;
        String firstName;

        if (createPrimary) {
            profileType = 0;
            firstName = "Hello";
        } else {
            profileType = createProfileRequest.getProfileType();
            firstName = createProfileRequest.getFirstName();
        }

        Log.d(TAG, "Creating new profile, type=" + profileType);
        // The first name is trimmed and the last name left empty; the outcome arrives later as the
        // completion broadcast.
        CloudHandler.createProfile(getContext(), profileType, firstName.trim(), "");
    }

    /**
     * Reports the created profile to the activity.
     */
    private void handleEntitlementsSet(long profileId, long profileType) {
        Log.d(TAG, "handleEntitlementsSet  profileId :"
                + profileId + " profileType : " + profileType);
            Bundle bundle = new Bundle();
            // Only type 2 adds newCreateChild and profileId, e.g. type 2 gives both plus
            // profileType 2, while type 1 gives only profileType 1.
            if(profileType == 2L) {
                bundle.putBoolean("newCreateChild",true);
                bundle.putLong("profileId", profileId);
            }

            bundle.putInt("profileType", (int)profileType);
            // The state is set to CREATING before reporting, whichever path reached here.
            mActivity.setState(ProfileV5CreateBaseActivity.ProfileState.CREATING);
            mActivity.onStateComplete(bundle);
    }

    /*create new profile in background thread*/
    private void createProfileInBackground() {
        GpbProfile.CreateAccountProfileRequestV1 createProfileRequest = null;

        Bundle args = getArguments();

        // A parse failure shows a retry toast, goes back and creates no profile.
        byte[] bytes = args.getByteArray("createProfileGpbBytes");
        try {
            createProfileRequest =  GpbProfile.CreateAccountProfileRequestV1.parseFrom(bytes);
        } catch (Exception e) {
            Log.e(TAG, "executeCreateProfileTask: "+e );
            SafeToast.makeText(mActivity.getApplicationContext(),
                    getResources().getText(StringResources.generic_error_retry), Toast.LENGTH_LONG).show();
            mActivity.onBackPressed();
            return ;
        }

        final ContentResolver cr = mActivity.getContentResolver();

        // The primary profile is created when no profile of type 0 exists yet.
        boolean hasPrimaryProfile = ProfileProvider.hasProfileOfType(cr, 0);
        createNewProfile(!hasPrimaryProfile,createProfileRequest);
    }

    private void onProfileCreated() {
        handleEntitlementsSet(profileId, profileType);
    }
    /**
     * Updates the newly created profile and imports content if requested.
     */
    private void createProfileOnNetwork() {

        Bundle args = getArguments();

        // Read the profile details from the arguments
        String gender = args.getString("profileGender");
        boolean importAllContent = args.getBoolean("importAllContent", false);
        // Missing arguments default to birthday 0 and avatar 0, and a missing gender becomes "O"
        // below.
        long birthdayMillis = args.getLong("profileBirthdayMillis", 0);
        int avatarId = args.getInt("avatarId", 0);

        // Reload the created profile
        final ProfileManager profile = ProfileManager.loadProfileBlocking(mActivity, profileId);

        Log.d(TAG, "Network creation finished, inOobe=" + mActivity.isInOobe());
        Log.d(TAG, "Avatar path is " + profile.getAvatarLocalUrl());

        // Default gender when none was given
        if (gender == null) {
            gender = "O";
        }

        // Refresh the profile type at this point
        profileType = profile.getProfileType();
        // Update profile and avatar
        ProfileProvider.updateProfileDetailsBlocking(mActivity, profileId, null, birthdayMillis, gender, avatarId);
        // Import all locker content if requested; outside OOBE nothing more is done here
        if (importAllContent) {
            Log.d(TAG, "Importing all locker content into new profile");
            CloudUtils.insertAllEntitlements(mActivity, profileId, false, true);
            // Outside OOBE the method returns with the receiver still registered, so the
            // entitlements-done broadcast reports completion through notifyEntitlementsAdded
            // instead.
            if (!mActivity.isInOobe()) {
                return;
            }
        }
        // Otherwise completion is reported right away on the UI thread, after the receiver is
        // released.
        IntentUtils.unregisterReceiver(mActivity, mProfileReceiver);
        mActivity.runOnUiThread(() -> onProfileCreated());
    }

    /**
     * Any exception while loading is taken to mean there is no master profile, so a primary one is
     * created.
     */
    private void loadMasterProfile() {
        try {
            final ProfileManager masterProfileInfo =
                    ProfileManager.loadMasterProfile(mActivity);
            profileId = masterProfileInfo.getProfileId();
            executeSyncProfilesTask();
        } catch(Exception e) {
            Log.d(TAG, "loadMasterProfile "+e.getMessage());
            createNewProfile(true, null);
        }
    }

    private void startSyncTimeout() {
        CloudUtils.syncUserProfilesCategory(mActivity);
        CloudUtils.syncUserProfilesCategory(mActivity);
        // The timeout fires 30000 ms (30 s) after the sync requests unless the sync broadcast
        // cancels it first.
        taskExecutor.postTaskDelayed(mTimeoutRunnable, 30000L);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The existing root view is emptied and refilled; if there is no view yet, the layout is
        // inflated with a null parent.
        final ViewGroup container = (ViewGroup)getView();

        if(container != null) {
            container.removeAllViewsInLayout();
        }

        inflater.inflate(LayoutRes2.profile_setup_layout, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = (ProfileV5CreateBaseActivity) getActivity();
        taskExecutor = new ProfileBehavior();

        // Restores the draft from the keys written in onSaveInstanceState; the last name is not
        // saved and comes back empty.
        if (savedInstanceState != null) {
            mProposedProfile = new ProfileDraft(
                    savedInstanceState.getInt("com.bn.nook.intent.action.create.profile.type"),
                    savedInstanceState.getString("com.bn.intent.extra.create.profile.fname"),
                    ""
            );
        }
        updateActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return getActivity().getLayoutInflater().inflate(
                LayoutRes2.profile_setup_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // On first resume startedState is null, so the current state's flow starts.
        if (mActivity.getState() != startedState) {
            executeByState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mProposedProfile != null) {
            outState.putInt("com.bn.nook.intent.action.create.profile.type", mProposedProfile.type);
            outState.putString("com.bn.intent.extra.create.profile.fname", mProposedProfile.firstName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : " + requestCode + " ResultCode : " + resultCode);
        switch (requestCode) {
            // Request code 50 creates the profile from the saved draft, but only while the
            // activity is not finishing and a draft exists.
            case 50:
                if(!mActivity.isFinishing()){
                    if(mProposedProfile != null)
                        CloudHandler.createProfile(mActivity, mProposedProfile.type,
                                mProposedProfile.firstName, mProposedProfile.lastName);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged : " + hidden);
        updateActionBar();
        if(!hidden) {
            executeByState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Exceptions are ignored because a finished flow may already have unregistered the
        // receiver.
        try {
            mActivity.unregisterReceiver(mProfileReceiver);
        } catch (Exception e) {
        }
    }

    private void updateActionBar() {
        final ActionBar actionBar = mActivity.getActionBar();
        // The action bar is cleared only outside OOBE.
        if (!mActivity.isInOobe() && actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("");
        }
    }

    /**
     * For holding the new profile details during the creation process
     */
    private class ProfileDraft {
        int type;
        String firstName;
        String lastName;

        public ProfileDraft(int type, String firstName, String lastName) {
            this.type = type;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }
}
