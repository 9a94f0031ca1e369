/*
 * Exposes the device's profiles, the current profile, the selected avatar and account data to the
 * UI as LiveData, and posts profile rename, delete and avatar changes as tasks to a
 * ProfileBehavior queue. A content observer on the profile info URI debounces change
 * notifications, re-reads the current profile and starts a reload. Reloads query the client URI on
 * the shared data executor and hand the list back through a main-looper handler, since
 * LiveData.setValue must run on the main thread. The observer is registered in the constructor and
 * unregistered in onCleared.
 */
package com.lorvoro.app.profiles;

import auth.AuthenticationManager;
import auth.UserData;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;

import app.cloud.CloudUtils;
import app.shop.product.InStoreSessionHelper;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.profile.ProfileProvider;
import com.bn.nook.cloud.sync.SyncPrefs;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.LocalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileViewModel extends AndroidViewModel {
    private final MutableLiveData<List<ProfileManager>> profiles = 
        new MutableLiveData<>();
    private final MutableLiveData<UserData> accountInfo = 
        new MutableLiveData<>();
    /**
     * Main-looper handler shared by the observer's debounce and by loadProfiles to deliver results
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());    
    /**
     * One Runnable instance serves every reload, so refreshProfiles always submits the same
     * loadProfiles task to the executor.
     */
    private final Runnable refreshTask = this::loadProfiles;
    private final ContentObserver contentObserver;
    private final ProfileBehavior taskQueue;
    private final AuthenticationManager accountManager;
    private final MutableLiveData<ProfileManager.ProfileInfo> profileState;
    private final MutableLiveData<Integer> selectedAvatar;

    public ProfileViewModel(Application application) {
        super(application);
        
        // The observer's own Handler is bound to the looper of the thread constructing the
        // ViewModel, so onChange is delivered there.
        contentObserver = new ContentObserver(new Handler()) {
            private void updateProfileState() {
                ProfileManager.ProfileInfo currentProfile =
                    ProfileManager.getCurrentProfileInfo2(
                            getApplication().getContentResolver());

                profileState.postValue(currentProfile);
                refreshProfiles();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Debounce: a burst of notifications within 100 ms collapses into one update.
                // Passing null clears every pending message on the shared handler, including any
                // postProfiles delivery queued by loadProfiles, and the update that follows starts
                // a fresh load.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> updateProfileState(), 100);
            }
        };
        taskQueue = new ProfileBehavior();

        profileState = new MutableLiveData<>();
        // Seeded synchronously so observers see a current profile before the first change
        // notification arrives.
        profileState.setValue(ProfileManager.getCurrentProfileInfo2(
                    getApplication().getContentResolver()));

        selectedAvatar = new MutableLiveData<>();
        // Registered only after profileState exists, because the observer callback posts to it;
        // true also matches descendant URIs.
        getApplication().getContentResolver().registerContentObserver(
                ProfileUris.PROFILE_INFO_URI, true, contentObserver);

        // Initialize account manager
        accountManager = AuthenticationManager.create(application);

        // Runs last so the first load starts once every field is assigned.
        refreshProfiles();
    }

    private void postProfiles(ArrayList<ProfileManager> profs) {
        profiles.setValue(profs);
    }

    private void loadProfiles() {
        ArrayList<ProfileManager> list = new ArrayList<>();
        // Rows come sorted by type, then first name. Rows that fromCursor cannot turn into a
        // profile are skipped, and a null cursor yields an empty list.
        Cursor cursor = getApplication().getContentResolver().query(
                ProfileUris.CLIENT_URI,
                ProfileUris.PROFILE_COLUMNS,
                null,
                null,
                "type ASC, firstName ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ProfileManager provProfile = ProfileManager.fromCursor(cursor);
                    if (provProfile != null) {
                        list.add(provProfile);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // This runs on the data executor, so the list is posted to the main thread, where setValue
        // is allowed.
        handler.post(() -> postProfiles(list));
    }

    public void renameProfile(final ProfileManager profile, final String name) {
        taskQueue.postTask(new Runnable() {
            @Override
            public void run() {
                ProfileProvider.updateProfileNameBlocking(
                        getApplication(),
                        profile.getProfileId(),
                        profile.hasUserId(),
                        name);

                // Read after the blocking update. The label is current type, then "2", then the
                // renamed profile's type, and both types index PROFILE_TYPE_TO_STRING, so they
                // must lie in its range.
                ProfileManager.ProfileInfo profileInfo =
                    ProfileManager.getCurrentProfileInfo2(
                            getApplication().getContentResolver());
                // Track profile rename analytics
                AnalyticsManager.reportLibraryModified(
                        "PRENAME",
                        "NA",
                        LocalyticsUtils.PROFILE_TYPE_TO_STRING[profileInfo.getType()] + "2"
                                + LocalyticsUtils.PROFILE_TYPE_TO_STRING[profile.getProfileType()],
                        "NA", 0, 0,
                        "NA");
                if (NookApplication.hasFeature(23)) {
                    EpdUtils.registerStatusBarName(0, profileInfo.getFirstName());
                }
            }
        });
    }

    public void deleteProfile(final ProfileManager profile) {        
        // Id and type are copied before posting, so the queued task never reads the profile object
        // later.
        final long profileId = profile.getProfileId();
        final int profileType = profile.getProfileType();

        taskQueue.postTask(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getApplication().getContentResolver();
                int count = resolver.delete(ProfileUris.CLIENT_URI,
                        "profileId=?",
                        new String[]{String.valueOf(profileId)});

                Log.d("ProfileV5ViewModel",
                        "Deleting profile with id=" + profileId + " count=" + count);

                // When no row matched, nothing is synced, reported or cleared.
                if (count > 0) {
                    CloudUtils.syncUserProfilesCategory(getApplication());
                    // Track profile delete analytics
                    ProfileManager.ProfileInfo profileInfo =
                        ProfileManager.getCurrentProfileInfo2(
                                getApplication().getContentResolver());
                    AnalyticsManager.reportLibraryModified(
                            "PDELETE",
                            "NA",
                            LocalyticsUtils.PROFILE_TYPE_TO_STRING[profileInfo.getType()] + "2"
                                    + LocalyticsUtils.PROFILE_TYPE_TO_STRING[profileType],
                            "NA", 0, 0,
                            "NA");

                    // The in-store session for the deleted profile id is cleared first and then
                    // refreshed.
                    InStoreSessionHelper.clearSession(
                            getApplication().getApplicationContext(), profileId);

                    InStoreSessionHelper.refreshSession(
                            getApplication().getApplicationContext(), profileId);
                }
            }
        });
    }

    public LiveData<UserData> getAccountInfo() {
        // Re-read from the account manager on each call and set synchronously, so callers must be
        // on the main thread.
        accountInfo.setValue(accountManager.getDevice());
        return accountInfo;
    }

    public LiveData<Integer> getAvatarIndex() {
        return selectedAvatar;
    }

    public MutableLiveData<ProfileManager.ProfileInfo> getProfileStateLive() {
        return profileState;
    }

    public LiveData<List<ProfileManager>> getProfiles() {
        return profiles;
    }    
    
    /**
     * With SINGLE_TOP, an instance of the target activity already at the top is reused instead of
     * a new one being stacked.
     */
    public void signOutWithRestart(Context context) {
        Intent intent = new Intent("com.lorvoro.app.action.SIGNOUT_WITH_RESTART_OOBE");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    protected void refreshProfiles() {
        NookApplication.getDataExecutor().execute(refreshTask);
    }

    public void updateAvatar(final long profileId, final int avatarIndex, final boolean report) {
        
        taskQueue.postTask(new Runnable() {
            @Override
            public void run() {

                // The profile is reloaded by id inside the task, so the update uses its stored id
                // and user-id flag.
                ProfileManager profile = ProfileManager.loadProfileBlocking(
                        getApplication(), profileId);

                ProfileProvider.updateProfileAvatarBlocking(getApplication(),
                        profile.getProfileId(), 
                        profile.hasUserId(), 
                        avatarIndex);

                if(report) {
                    int index;
                    // Maps the avatar index to a position in AVATAR_IMAGE_NAMES: -2 gives 0, -1
                    // gives 1, and other values shift up by one, so 3 gives 4.
                    if (avatarIndex == -2 || avatarIndex == -1) {
                        index = avatarIndex + 2;
                    } else {
                        index = avatarIndex + 1;
                    }

                    AnalyticsManager.reportLibraryModified(
                            "PAVATAR",
                            "NA",
                            LocalyticsUtils.PROFILE_TYPE_TO_STRING[profile.getProfileType()] + "2"
                            + LocalyticsUtils.PROFILE_TYPE_TO_STRING[profile.getProfileType()],
                            "NA",
                            0, 0,
                            AnalyticsTypes.AVATAR_IMAGE_NAMES[index]);
                }
            }
        });
    }

    @Override
    public void onCleared() {
        // Stops change callbacks once the ViewModel is discarded; otherwise the observer would
        // stay registered with the application's resolver.
        getApplication().getContentResolver().unregisterContentObserver(contentObserver);
    }

    public void setAvatarIndex(int index) {
        // Uses setValue, so it must be called on the main thread.
        selectedAvatar.setValue(index);
    }
    
    public void clearSyncState() {
        // Check if initial cloud sync is in progress
        if (SyncPrefs.isInitialCloudSync(getApplication()) == true) {
            return;
        }

        // Reached only when no initial cloud sync is in progress, so no extra profile category
        // sync is requested during one.
        CloudUtils.syncUserProfilesCategory(getApplication());
    }
}
